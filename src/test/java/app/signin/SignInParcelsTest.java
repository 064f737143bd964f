/*
 * Checks the sign-in parcel types and their binder glue against the SafeParcel format. Objects
 * that are written and read back keep their fields, and every creator skips field IDs it does not
 * know. The callbacks stub passes transaction 8 to onSignInResponse and refuses code 2, while the
 * service proxy sends signIn as transaction 12 carrying the request and the callbacks' binder. The
 * written helper serialises a Parcelable and rewinds the parcel, so each read starts at its
 * beginning.
 */
package app.signin;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.base.zac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SignInParcelsTest {

    private static Parcel written(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        // Reading starts at the current data position, which sits at the end after writing, so
        // without this rewind the creator would read nothing.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void accountListComesBackAsItWent() {
        Parcel first = written(new AccountListResult(Arrays.asList("a@shop.example", "b@shop.example"), "shop"));
        // Writing the object that the first parcel produced tests the full round trip. The second
        // parcel is then read by hand: the account list comes first, then the "shop" string, each
        // located through its own field header.
        Parcel second = written(AccountListResult.CREATOR.createFromParcel(first));
        SafeParcelReader.validateObjectHeader(second);
        int accounts = SafeParcelReader.readHeader(second);
        assertEquals(Arrays.asList("a@shop.example", "b@shop.example"), SafeParcelReader.createStringList(second, accounts));
        assertEquals("shop", SafeParcelReader.createString(second, SafeParcelReader.readHeader(second)));
    }

    @Test
    public void signInResponseComesBackAsItWent() {
        SignInResponse back = SignInResponse.CREATOR.createFromParcel(
                written(new SignInResponse(1, new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED), null)));
        assertEquals(1, back.versionCode);
        assertEquals(ConnectionResult.SIGN_IN_REQUIRED, back.getConnectionResult().getErrorCode());
        assertNull(back.getResolveResult());
    }

    @Test
    public void unknownFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the position that finishObjectHeader uses to fill in the
        // length once the fields are written. Fields 40 and 41 are unknown here, so each creator
        // should read only field 1, the version code 3.
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 40, "from a newer service", false);
        SafeParcelWriter.writeInt(parcel, 1, 3);
        SafeParcelWriter.writeInt(parcel, 41, 77);
        SafeParcelWriter.finishObjectHeader(parcel, header);
        parcel.setDataPosition(0);
        assertEquals(3, SignInResponse.CREATOR.createFromParcel(parcel).versionCode);
        // All three creators read the same parcel, so the position is reset before each one.
        parcel.setDataPosition(0);
        assertEquals(3, AuthAccountRequest.CREATOR.createFromParcel(parcel).versionCode);
        parcel.setDataPosition(0);
        assertEquals(3, ((SignInResultData) new SignInResultCreator().createFromParcel(parcel)).versionCode);
    }

    @Test
    public void onlyTheSignInResponseReachesTheCallbacks() throws Exception {
        SignInResponse[] received = new SignInResponse[1];
        SignInCallbacksStub callbacks = new SignInCallbacksStub() {
            @Override
            public void onSignInResponse(SignInResponse response) {
                received[0] = response;
            }
        };
        Parcel data = Parcel.obtain();
        // The interface token must match the descriptor that the stub enforces before it
        // dispatches the call.
        data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        zac.zad(data, new SignInResponse(1, new ConnectionResult(ConnectionResult.SUCCESS), null));
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        assertTrue(callbacks.transact(8, data, reply, 0));
        reply.setDataPosition(0);
        // readException throws if the stub wrote an exception into the reply, so getting past it
        // means the callback ran without one.
        reply.readException();
        assertEquals(ConnectionResult.SUCCESS, received[0].getConnectionResult().getErrorCode());

        Parcel unknown = Parcel.obtain();
        unknown.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        unknown.setDataPosition(0);
        // The stub does not handle code 2, so transact returns false and no callback is called.
        assertFalse(callbacks.transact(2, unknown, Parcel.obtain(), 0));
    }

    @Test
    public void signInSendsTheRequestAndCallbacksAsCall12() throws Exception {
        Object[] sent = new Object[3];
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The fake service enforces the service descriptor, then reads the request and the
                // callbacks' binder in the order the proxy wrote them. Writing no exception into
                // the reply lets the proxy's own reply check pass.
                data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
                sent[0] = code;
                sent[1] = zac.zaa(data, AuthAccountRequest.CREATOR);
                sent[2] = data.readStrongBinder();
                reply.writeNoException();
                return true;
            }
        };
        SignInCallbacksStub callbacks = new SignInCallbacksStub() {
            @Override
            public void onSignInResponse(SignInResponse response) {
            }
        };
        new SignInServiceProxy(service).signIn(new AuthAccountRequest(2, null), callbacks);
        assertEquals(12, sent[0]);
        assertEquals(2, ((AuthAccountRequest) sent[1]).versionCode);
        // The proxy must pass the stub's own binder, which is checked by identity rather than by
        // equality.
        assertSame(callbacks.asBinder(), (IBinder) sent[2]);
    }
}
