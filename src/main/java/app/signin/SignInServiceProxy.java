package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ISignInService
 */
public final class SignInServiceProxy extends b1.a_2 implements IInterface {
    /**
     * Must use the same descriptor as SignInCallbacksStub's remote side.
     */
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(AuthAccountRequest authAccountRequest, SignInCallbacks callbacks) throws RemoteException {
        Parcel obtainParcel = c();
        // The argument order, request then callbacks, must match the order the service reads them
        // in.
        b1.c_2.c(obtainParcel, authAccountRequest);
        b1.c_2.d(obtainParcel, callbacks);
        // Transaction code 12 selects sign-in on the service.
        t(12, obtainParcel);
    }
}
