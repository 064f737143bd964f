package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * The descriptor must equal the one the remote side uses for this interface.
 */
public abstract class SignInCallbacksStub extends b1.b_2 implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only the sign-in response (code 8) is passed on; the other calls are read and dropped
    @Override
    protected final boolean t(int i, Parcel parcel, Parcel reply, int i2) {
        // Codes 3, 4, 6, 7 and 9 still read their arguments, then reply without error. Any other
        // code, including 1, 2 and 5, returns false.
        switch (i) {
            case 3: {
                R0.a_2 connectionResult = (R0.a_2) b1.c_2.a(parcel, R0.a_2.CREATOR);
                SignInResultData signInResultData = (SignInResultData) b1.c_2.a(parcel, SignInResultData.CREATOR);
                // Runs after all arguments are read and before the callback, so onSignInResponse
                // only sees a fully read call.
                b1.c_2.b(parcel);
                break;
            }
            case 4: {
                Status status = (Status) b1.c_2.a(parcel, Status.CREATOR);
                b1.c_2.b(parcel);
                break;
            }
            case 6: {
                Status status2 = (Status) b1.c_2.a(parcel, Status.CREATOR);
                b1.c_2.b(parcel);
                break;
            }
            case 7: {
                Status status3 = (Status) b1.c_2.a(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) b1.c_2.a(parcel, GoogleSignInAccount.CREATOR);
                b1.c_2.b(parcel);
                break;
            }
            case 8: {
                SignInResponse signInResponse = (SignInResponse) b1.c_2.a(parcel, SignInResponse.CREATOR);
                b1.c_2.b(parcel);
                // The only code that reaches the subclass; the response may hold null fields.
                onSignInResponse(signInResponse);
                break;
            }
            case 9: {
                AccountListResult accountListResult = (AccountListResult) b1.c_2.a(parcel, AccountListResult.CREATOR);
                b1.c_2.b(parcel);
                break;
            }
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
