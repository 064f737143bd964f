package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AccountListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        Parcel parcel2 = parcel;
        // Fields are read until the parcel position reaches this value.
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel2);
        // Missing fields stay null.
        ArrayList list = null;
        String str = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel2);
            int fieldId = SafeParcelReader.getFieldId(readHeader);
            // Id 1 holds the list and id 2 the name, matching writeToParcel. Any other id goes to
            // the skip branch so that later fields still line up.
            if (fieldId == 1) {
                list = SafeParcelReader.createStringList(parcel2, readHeader);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel2, readHeader);
            } else {
                str = SafeParcelReader.createString(parcel2, readHeader);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel2, validateObjectHeader);
        return new AccountListResult(list, str);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AccountListResult[i];
    }
}
