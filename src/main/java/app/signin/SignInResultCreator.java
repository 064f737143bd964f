/*
 * Rebuilds a SignInResultData using ids 1, 2 and 3 for the version, result code and Intent, the
 * same ids SignInResultData.writeToParcel writes.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Missing fields default to version 0, result code 0 and a null Intent.
        int versionCode = 0;
        Intent intent = null;
        int resultCode = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    resultCode = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    intent = (Intent) SafeParcelReader.createParcelable(parcel, header, Intent.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The constructor takes version, result code, then Intent, which differs from the order
        // the locals are declared here.
        return new SignInResultData(versionCode, resultCode, intent);
    }

    @Override
    public final Object[] newArray(int size) {
        // Arrays are typed SignInResultData to match the objects createFromParcel returns.
        return new SignInResultData[size];
    }
}
