/*
 * Re-exports the splash drawable's resource ID from the generated R class.
 */
package res;

import com.fentalio.dqt.R;

/**
 * 图片资源ID
 */
public final class DrawableIds {
    public static final int splash = R.drawable.splash;
}
