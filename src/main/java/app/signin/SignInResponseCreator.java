package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.internal.zav;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel2);
        // Missing fields keep their defaults: 0 for versionCode, null for both results.
        int i = 0;
        ConnectionResult connectionResult = null;
        zav resolveAccountResponse = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel2);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // Ids 1, 2 and 3 must match SignInResponse.writeToParcel. Any other id goes to the
            // skip branch so that later fields still line up.
            if (fieldId == 1) {
                i = SafeParcelReader.readInt(parcel2, readHeader);
            } else if (fieldId == 2) {
                connectionResult = (ConnectionResult) SafeParcelReader.createParcelable(parcel2, readHeader, ConnectionResult.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel2, readHeader);
            } else {
                resolveAccountResponse = (zav) SafeParcelReader.createParcelable(parcel2, readHeader, zav.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel2, validateObjectHeader);
        return new SignInResponse(i, connectionResult, resolveAccountResponse);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInResponse[i];
    }
}
