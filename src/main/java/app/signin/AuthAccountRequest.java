/*
 * Parcelable sign-in request that pairs a version code with a zat request, written with field id 1
 * for the version and id 2 for the zat. AuthAccountRequestCreator reads them back, and
 * SignInServiceProxy.signIn sends an instance to the remote service.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import com.google.android.gms.common.internal.zat;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AuthAccountRequest> CREATOR = new AuthAccountRequestCreator();
    final zat accountRequest;
    final int versionCode;

    /**
     * Package-private, so only code in this package, such as the creator, can build instances.
     */
    AuthAccountRequest(int versionCode, zat accountRequest) {
        this.versionCode = versionCode;
        this.accountRequest = accountRequest;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(dest, 2, this.accountRequest, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, beginWrite);
    }
}
