/*
 * Rebuilds an AccountListResult by walking the SafeParcel fields that
 * AccountListResult.writeToParcel wrote.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class AccountListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ArrayList accounts = null;
        String name = null;
        // Fields are read until the end offset taken from the object header. A field that never
        // appears leaves its value null, and a repeated id keeps the last value read.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                accounts = SafeParcelReader.createStringList(parcel, header);
            } else if (fieldId != 2) {
                // Unknown ids are skipped using their header, so later fields still line up.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                name = SafeParcelReader.createString(parcel, header);
            }
        }
        // The read position is checked against the end offset before the object is built.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountListResult(accounts, name);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AccountListResult[size];
    }
}
