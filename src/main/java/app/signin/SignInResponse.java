package app.signin;

import U0.K_2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled with field ids 1 versionCode, 2 connectionResult and 3 resolveResult.
 * SignInResponseCreator must use the same ids.
 */
public final class SignInResponse extends V0.a_2 {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    final int versionCode;
    private final R0.a_2 connectionResult;
    private final K_2 resolveResult;

    /**
     * Either result may be null, since the creator leaves missing fields null.
     */
    SignInResponse(int i, R0.a_2 connectionResult2, K_2 resolveAccountResponse) {
        this.versionCode = i;
        this.connectionResult = connectionResult2;
        this.resolveResult = resolveAccountResponse;
    }

    /**
     * May return null if field 2 was absent from the parcel.
     */
    public final R0.a_2 getConnectionResult() {
        return this.connectionResult;
    }

    public final K_2 getResolveResult() {
        return this.resolveResult;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = V0.c_2.a(dest);
        V0.c_2.g(dest, 1, this.versionCode);
        V0.c_2.j(dest, 2, this.connectionResult, flags, false);
        V0.c_2.j(dest, 3, this.resolveResult, flags, false);
        V0.c_2.b(dest, beginWrite);
    }
}
