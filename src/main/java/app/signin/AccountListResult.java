/*
 * Parcelable holder for a list of strings and a name, written in the SafeParcel layout with field
 * id 1 for the list and id 2 for the name. AccountListResultCreator reads those ids back into a
 * new instance. SignInCallbacksStub reads this type through CREATOR in its code 9 branch.
 */
package app.signin;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class AccountListResult extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AccountListResult> CREATOR = new AccountListResultCreator();
    private final List accounts;
    private final String name;

    public AccountListResult(List accounts, String name) {
        this.accounts = accounts;
        this.name = name;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        int beginWrite = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeStringList(dest, 1, this.accounts, false);
        SafeParcelWriter.writeString(dest, 2, this.name, false);
        SafeParcelWriter.finishObjectHeader(dest, beginWrite);
    }
}
