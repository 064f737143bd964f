/*
 * Maps string resource IDs from the generated R class to int constants that callers pass to
 * resource lookups. The IDs are loosely grouped by feature: permission prompts, settings and
 * cancel buttons, page load errors, calendar actions, location, Wi-Fi, the system browser, the
 * exit hint, image saving, scan results, PDF saving and dialog text. Each constant holds only an
 * ID, so the text itself and its translations live in the string resources.
 */
package res;

import com.fentalio.dqt.R;

/**
 * 字符串资源ID
 */
public final class StringResources {
    public static final int versionPrefix = R.string.version_prefix;
    /**
     * One string per kind of permission, with permissionUnknown as the remaining case for a
     * permission that matches none of the named kinds.
     */
    public static final int permissionLocation = R.string.permission_location;
    public static final int permissionCamera = R.string.permission_camera;
    public static final int permissionStorage = R.string.permission_storage;
    public static final int permissionCalendar = R.string.permission_calendar;
    public static final int permissionPhoneState = R.string.permission_phone_state;
    public static final int permissionUnknown = R.string.permission_unknown;
    /**
     * The prefix and suffix constants come in pairs, here and for the exit hint, so the resource
     * texts alone decide how the two halves read once a caller joins them around its own part.
     */
    public static final int permissionDialogPrefix = R.string.permission_dialog_prefix;
    public static final int permissionDialogSuffix = R.string.permission_dialog_suffix;
    public static final int permissionRationale = R.string.permission_rationale;
    public static final int goToSettings = R.string.go_to_settings;
    public static final int cancel = R.string.cancel;
    public static final int dataClearReload = R.string.data_clear_reload;
    public static final int loadTimeout = R.string.load_timeout;
    public static final int addCalendarFailed = R.string.add_calendar_failed;
    public static final int checkCalendarFailed = R.string.check_calendar_failed;
    public static final int deleteCalendarFailed = R.string.delete_calendar_failed;
    public static final int openCalendarFailed = R.string.open_calendar_failed;
    public static final int noFileCallback = R.string.no_file_callback;
    /**
     * Three separate location messages keep a missing permission, a permission turned off and a
     * location service turned off apart from one another.
     */
    public static final int locationNoPermission = R.string.location_no_permission;
    public static final int locationPermissionOff = R.string.location_permission_off;
    public static final int locationServiceOff = R.string.location_service_off;
    public static final int wifiEnabling = R.string.wifi_enabling;
    public static final int wifiScanning = R.string.wifi_scanning;
    public static final int wifiUnavailable = R.string.wifi_unavailable;
    public static final int noBrowser = R.string.no_browser;
    public static final int openBrowserFailed = R.string.open_browser_failed;
    public static final int browserKernelChanged = R.string.browser_kernel_changed;
    public static final int exitHintPrefix = R.string.exit_hint_prefix;
    public static final int exitHintSuffix = R.string.exit_hint_suffix;
    public static final int imageDataEmpty = R.string.image_data_empty;
    public static final int imageDecodeFailed = R.string.image_decode_failed;
    public static final int saveImageSuccess = R.string.save_image_success;
    public static final int saveImageFailed = R.string.save_image_failed;
    public static final int scanResultEmpty = R.string.scan_result_empty;
    public static final int pdfSaved = R.string.pdf_saved;
    public static final int pdfSaveFailed = R.string.pdf_save_failed;
    public static final int dialogOk = R.string.dialog_ok;
    public static final int geolocationPrompt = R.string.geolocation_prompt;
}
