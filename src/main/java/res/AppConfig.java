package res;

/**
 * 功能开关
 */
public final class AppConfig {
    /** 欢迎页显示 logo */
    public static final boolean showLogo = true;
    /** 选择图片优先使用系统照片选择器 */
    public static final boolean photoPickerEnabled = true;
    /** 允许页面通过 setFullScreen 开启全屏 */
    public static final boolean fullScreenEnabled = true;
}
