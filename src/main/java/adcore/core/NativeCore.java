/*
 * Holds the SDK's process-wide context and configuration in one shared instance; init only stores
 * both fields, and a later call overwrites them.
 */
package adcore.core;

import android.content.Context;

import com.mob.adsdk.AdConfig;

/**
 * SDK的底层核心；没有本地库，由Java实现，初始化只保存上下文和配置
 */
public class NativeCore {

    public static final NativeCore INSTANCE = new NativeCore();

    public Context context;
    public AdConfig config;

    public static NativeCore getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AdConfig config) {
        this.context = context;
        this.config = config;
    }
}
