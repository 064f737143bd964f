/*
 * Re-exports layout resource IDs from the generated R class as plain int constants, which code
 * such as the data-binding test uses to pick the layout to inflate.
 */
package res;

import com.fentalio.dqt.R;

/**
 * 布局资源ID
 */
public final class LayoutIds {
    /**
     * activityMain and ACTIVITY_H5 both resolve to R.layout.activity_h5, so either constant
     * selects the same layout.
     */
    public static final int activityMain = R.layout.activity_h5;
    public static final int errorView = R.layout.error_view;
    public static final int ACTIVITY_H5 = R.layout.activity_h5;
    public static final int COMMAND_RESULT_ITEM = R.layout.command_result_item;
    public static final int DIALOG_CHOOSE_DEVICE = R.layout.dialog_choose_device;
    public static final int DIALOG_CHOOSE_DEVICE_ITEM = R.layout.dialog_choose_device_item;
    public static final int DIALOG_SIGNATURE = R.layout.dialog_signature;
    public static final int DIALOG_UPDATE = R.layout.dialog_update;
    public static final int PROGRESS_BAR = R.layout.progress_bar;
    public static final int PROGRESS_LAYOUT = R.layout.progress_layout;
}
