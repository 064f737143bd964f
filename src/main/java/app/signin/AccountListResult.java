package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcelled with field ids 1 accounts and 2 name. AccountListResultCreator must use the same ids.
 */
public final class AccountListResult extends V0.a_2 {
    public static final Parcelable.Creator<AccountListResult> CREATOR = new AccountListResultCreator();
    private final List accounts;
    private final String name;

    public AccountListResult(List list, String str) {
        this.accounts = list;
        this.name = str;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        List list = this.accounts;
        int beginWrite = V0.c_2.a(dest);
        // accounts is written as-is, so a null list comes back as null.
        V0.c_2.l(dest, 1, list, false);
        V0.c_2.k(dest, 2, this.name, false);
        V0.c_2.b(dest, beginWrite);
    }
}
