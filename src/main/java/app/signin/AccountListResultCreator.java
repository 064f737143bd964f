package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AccountListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = V0.b_2.r(parcel2);
        // Missing fields stay null.
        ArrayList list = null;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = V0.b_2.l(parcel2);
            int fieldId = V0.b_2.i(readHeader);
            // Id 1 holds the list and id 2 the name, matching writeToParcel. Any other id goes to
            // the skip branch so that later fields still line up.
            if (fieldId == 1) {
                list = V0.b_2.e(parcel2, readHeader);
            } else if (fieldId != 2) {
                V0.b_2.q(parcel2, readHeader);
            } else {
                str = V0.b_2.d(parcel2, readHeader);
            }
        }
        V0.b_2.h(parcel2, validateObjectHeader);
        return new AccountListResult(list, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AccountListResult[i];
    }
}
