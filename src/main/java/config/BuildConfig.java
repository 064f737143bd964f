package config;

/**
 * 构建配置：这是调试构建
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
