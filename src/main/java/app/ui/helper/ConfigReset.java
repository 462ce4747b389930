/*
 * Sets SdkConfigLoader's readiness and feature flags back to false, so a new config request starts
 * from cleared state.
 */
package app.ui.helper;

/**
 * 重新请求配置前清除上一次配置的状态。
 */
public class ConfigReset {

    public static void reset() {
        SdkConfigLoader.configReady = false;
        SdkConfigLoader.isRoleReport = false;
        SdkConfigLoader.isClientAdReport = false;
        SdkConfigLoader.isNoNetwork = false;
        SdkConfigLoader.isCrashLog = false;
    }
}
