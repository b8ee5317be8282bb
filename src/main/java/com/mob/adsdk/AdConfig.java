/*
 * Plain holder of SDK start-up settings, filled through Builder or through setters. Builder writes
 * straight into one AdConfig and build returns that same object, so using the builder after build
 * changes the config already returned. Fields left unset stay null or false.
 */
package com.mob.adsdk;

/**
 * SDK的初始化配置
 */
public class AdConfig {

    public String appId;
    public String userId;
    public boolean multiProcess;
    public boolean debug;
    public boolean test;

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isMultiProcess() {
        return multiProcess;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    //多进程使用WebView时，每个进程要用各自的数据目录
    public boolean isWebViewSetDataDirectorySuffix() {
        // Mirrors multiProcess, so enabling multiProcess also turns this on.
        return multiProcess;
    }

    public static class Builder {

        public final AdConfig config = new AdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder userId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder multiProcess(boolean multiProcess) {
            config.multiProcess = multiProcess;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder test(boolean test) {
            config.test = test;
            return this;
        }

        public AdConfig build() {
            return config;
        }
    }
}
