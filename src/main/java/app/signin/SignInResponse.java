/*
 * Parcelable answer to a sign-in request, holding a version code, a ConnectionResult and a zav
 * result. writeToParcel uses ids 1, 2 and 3 for these, and SignInResponseCreator reads the same
 * ids back. SignInCallbacksStub receives one in its code 8 branch.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    /**
     * versionCode is package-visible and has no getter; only the two result fields are exposed.
     */
    final int versionCode;
    private final ConnectionResult connectionResult;
    private final zav resolveResult;

    /**
     * All fields are final and set once here. Because the constructor is package-private, code
     * outside the package gets instances by unparceling through CREATOR.
     */
    SignInResponse(int versionCode, ConnectionResult connectionResult, zav resolveResult) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.resolveResult = resolveResult;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getResolveResult() {
        return this.resolveResult;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(dest, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, this.resolveResult, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, beginWrite);
    }
}
