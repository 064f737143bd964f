package app.signin;

import U0.K_2;

import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = V0.b_2.r(parcel2);
        // Missing fields keep their defaults: 0 for versionCode, null for both results.
        int i = 0;
        R0.a_2 connectionResult = null;
        K_2 resolveAccountResponse = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = V0.b_2.l(parcel2);
            int fieldId = V0.b_2.i(readHeader);
            // Ids 1, 2 and 3 must match SignInResponse.writeToParcel. Any other id goes to the
            // skip branch so that later fields still line up.
            if (fieldId == 1) {
                i = V0.b_2.n(parcel2, readHeader);
            } else if (fieldId == 2) {
                connectionResult = (R0.a_2) V0.b_2.c(parcel2, readHeader, R0.a_2.CREATOR);
            } else if (fieldId != 3) {
                V0.b_2.q(parcel2, readHeader);
            } else {
                resolveAccountResponse = (K_2) V0.b_2.c(parcel2, readHeader, K_2.CREATOR);
            }
        }
        V0.b_2.h(parcel2, validateObjectHeader);
        return new SignInResponse(i, connectionResult, resolveAccountResponse);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInResponse[i];
    }
}
