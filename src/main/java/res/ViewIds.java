/*
 * Re-exports view IDs from the generated R class for the full-screen frame, the web view, the
 * welcome screen, the error screen with its reload and ping controls, and the signature pad with
 * its save and confirm buttons.
 */
package res;

import com.fentalio.dqt.R;

/**
 * 控件ID
 */
public final class ViewIds {
    public static final int fullScreenLayout = R.id.fullScreenLayout;
    public static final int webView = R.id.webView;
    public static final int welcomeLayout = R.id.welcomeLayout;
    public static final int logo = R.id.logo;
    public static final int versionText = R.id.versionText;
    public static final int footerText = R.id.footerText;
    public static final int errorLayout = R.id.errorLayout;
    public static final int reloadButton = R.id.reloadButton;
    public static final int pingButton = R.id.pingButton;
    public static final int pingResultList = R.id.pingResultList;
    public static final int pingText = R.id.pingText;
    public static final int signPad = R.id.signPad;
    public static final int signSave = R.id.signSave;
    public static final int signConfirm = R.id.signConfirm;
}
