package app.signin;

import U0.I_2;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthAccountRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = V0.b_2.r(parcel2);
        // A missing versionCode stays 0, and a missing request stays null.
        int i = 0;
        I_2 accountRequest = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = V0.b_2.l(parcel2);
            int fieldId = V0.b_2.i(readHeader);
            // Id 1 is versionCode and id 2 is the I_2 request, matching writeToParcel. Any other
            // id goes to the skip branch.
            if (fieldId == 1) {
                i = V0.b_2.n(parcel2, readHeader);
            } else if (fieldId != 2) {
                V0.b_2.q(parcel2, readHeader);
            } else {
                accountRequest = (I_2) V0.b_2.c(parcel2, readHeader, I_2.CREATOR);
            }
        }
        V0.b_2.h(parcel2, validateObjectHeader);
        return new AuthAccountRequest(i, accountRequest);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AuthAccountRequest[i];
    }
}
