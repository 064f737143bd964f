/*
 * Rebuilds an AuthAccountRequest, reading fields up to the end offset given by the object header.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.zat;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults apply when a field is absent: version 0 and a null request.
        int versionCode = 0;
        zat accountRequest = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            // Id 1 is versionCode and id 2 is the zat request, matching writeToParcel. Any other
            // id goes to the skip branch.
            if (fieldId == 1) {
                versionCode = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // The nested request is built through zat.CREATOR, which reads its own layout.
                accountRequest = (zat) SafeParcelReader.createParcelable(parcel, header, zat.CREATOR);
            }
        }
        // The request is constructed only after the read position is checked against the end
        // offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AuthAccountRequest(versionCode, accountRequest);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AuthAccountRequest[size];
    }
}
