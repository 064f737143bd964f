package app.signin;

import U0.I_2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelled with field ids 1 versionCode and 2 accountRequest. AuthAccountRequestCreator must use
 * the same ids.
 */
public final class AuthAccountRequest extends V0.a_2 {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new AuthAccountRequestCreator();
    final I_2 accountRequest;
    final int versionCode;

    AuthAccountRequest(int versionCode2, I_2 authAccountRequest) {
        this.versionCode = versionCode2;
        this.accountRequest = authAccountRequest;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = V0.c_2.a(dest);
        V0.c_2.g(dest, 1, this.versionCode);
        // accountRequest may be null and is written as such.
        V0.c_2.j(dest, 2, this.accountRequest, flags, false);
        V0.c_2.b(dest, beginWrite);
    }
}
