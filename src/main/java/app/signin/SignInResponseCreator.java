/*
 * Rebuilds a SignInResponse by dispatching each field header by id until the end offset.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Absent fields keep their defaults: version 0, a null ConnectionResult and a null zav.
        int versionCode = 0;
        ConnectionResult connectionResult = null;
        zav resolveAccountResponse = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // The chain tests ids 1 and 2, then sends every id except 3 to the skip branch, so id
            // 3 lands in the last else. For example, id 4 is skipped, while id 3 builds the zav
            // through zav.CREATOR.
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                resolveAccountResponse = (zav) SafeParcelReader.createParcelable(parcel, header, zav.CREATOR);
            }
        }
        // The response is built only after the position is checked against the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInResponse(versionCode, connectionResult, resolveAccountResponse);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInResponse[size];
    }
}
