package app.signin;

import android.os.IInterface;

/**
 * ISignInCallbacks: the calls that the sign-in service makes back to the app.
 */
public interface SignInCallbacks extends IInterface {
    void onSignInResponse(SignInResponse response);
}
