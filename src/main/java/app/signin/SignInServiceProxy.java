/*
 * Client-side proxy for the ISignInService descriptor. signIn writes the request and the callbacks
 * into the parcel from zaa() and passes that parcel with code 12 to zac.
 */
package app.signin;

import com.google.android.gms.internal.base.zac;
import com.google.android.gms.internal.base.zaa;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ISignInService
 */
public final class SignInServiceProxy extends zaa implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(AuthAccountRequest authAccountRequest, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = zaa();
        // The request is written before the callbacks, and the receiving side must read them in
        // that order.
        zac.zad(data, authAccountRequest);
        zac.zae(data, callbacks);
        zac(12, data);
    }
}
