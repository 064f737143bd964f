/*
 * Parcelable result of a sign-in step, holding a version code, an integer result code and an
 * optional Intent, written as ids 1, 2 and 3. SignInResultCreator reads it back.
 * SignInCallbacksStub reads it in its code 3 branch after a ConnectionResult.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResultData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResultData> CREATOR = new SignInResultCreator();
    final int versionCode;
    private Intent data;
    private int resultCode;

    /**
     * Argument order is version, result code, then Intent, unlike the field declaration order.
     */
    SignInResultData(int versionCode, int resultCode, Intent data) {
        this.versionCode = versionCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, this.versionCode);
        SafeParcelWriter.writeInt(dest, 2, this.resultCode);
        SafeParcelWriter.writeParcelable(dest, 3, this.data, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, beginWrite);
    }
}
