package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import com.google.android.gms.common.internal.zat;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel2);
        // A missing versionCode stays 0, and a missing request stays null.
        int i = 0;
        zat accountRequest = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel2);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // Id 1 is versionCode and id 2 is the zat request, matching writeToParcel. Any other
            // id goes to the skip branch.
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel2, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel2, readHeader);
            } else {
                accountRequest = (zat) SafeParcelReader.createParcelable(parcel2, readHeader, zat.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel2, validateObjectHeader);
        return new AuthAccountRequest(i, accountRequest);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AuthAccountRequest[i];
    }
}
