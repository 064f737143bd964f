/*
 * Handles incoming binder calls under the ISignInCallbacks descriptor, decoding each call's
 * arguments from the parcel by transaction code. zaa matches the code, passes each argument type's
 * CREATOR to zac.zaa in order and casts the results, then calls zac.zab on the parcel. Only for
 * code 8 does it hand the SignInResponse to onSignInResponse. An instance of this class is a
 * SignInCallbacks, so it can be passed to SignInServiceProxy.signIn.
 */
package app.signin;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.base.zab;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    // Only the sign-in response (code 8) is passed on; the other calls are read and dropped
    @Override
    protected final boolean zaa(int code, Parcel parcel, Parcel reply, int flags) {
        // Arguments must be read in the order the caller wrote them. For example, code 7 reads the
        // Status first and then the GoogleSignInAccount.
        switch (code) {
            case 3: {
                ConnectionResult connectionResult = (ConnectionResult) zac.zaa(parcel, ConnectionResult.CREATOR);
                SignInResultData signInResultData = (SignInResultData) zac.zaa(parcel, SignInResultData.CREATOR);
                zac.zab(parcel);
                break;
            }
            case 4: {
                Status status = (Status) zac.zaa(parcel, Status.CREATOR);
                zac.zab(parcel);
                break;
            }
            case 6: {
                Status status = (Status) zac.zaa(parcel, Status.CREATOR);
                zac.zab(parcel);
                break;
            }
            case 7: {
                Status status = (Status) zac.zaa(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) zac.zaa(parcel, GoogleSignInAccount.CREATOR);
                zac.zab(parcel);
                break;
            }
            case 8: {
                SignInResponse signInResponse = (SignInResponse) zac.zaa(parcel, SignInResponse.CREATOR);
                zac.zab(parcel);
                onSignInResponse(signInResponse);
                break;
            }
            case 9: {
                AccountListResult accountListResult = (AccountListResult) zac.zaa(parcel, AccountListResult.CREATOR);
                zac.zab(parcel);
                break;
            }
            // An unhandled code returns false without touching the reply.
            default:
                return false;
        }
        // Every handled code writes a no-exception reply and returns true, even one whose
        // arguments are dropped.
        reply.writeNoException();
        return true;
    }
}
