package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class SignInResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value, in any order.
        int validateObjectHeader = V0.b_2.r(parcel2);
        // A field missing from the parcel keeps its default: 0 for both codes, null for the
        // Intent.
        int i = 0;
        Intent intent = null;
        int i2 = 0;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = V0.b_2.l(parcel2);
            switch (V0.b_2.i(readHeader)) {
                // Ids 1, 2 and 3 must match SignInResultData.writeToParcel. Any other id goes to
                // the default branch.
                case 1:
                    i = V0.b_2.n(parcel2, readHeader);
                    break;
                case 2:
                    i2 = V0.b_2.n(parcel2, readHeader);
                    break;
                case 3:
                    intent = (Intent) V0.b_2.c(parcel2, readHeader, Intent.CREATOR);
                    break;
                default:
                    V0.b_2.q(parcel2, readHeader);
                    break;
            }
        }
        V0.b_2.h(parcel2, validateObjectHeader);
        return new SignInResultData(i, i2, intent);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInResultData[i];
    }
}
