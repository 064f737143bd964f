/*
 * Re-exports two colour resource IDs from the generated R class as constants.
 */
package res;

import com.fentalio.dqt.R;

/**
 * 颜色资源ID
 */
public final class ColorIds {
    public static final int barDefault = R.color.bar_default;
    public static final int barError = R.color.bar_error;
}
