/*
 * Holds a single no-op step that can be called between initialization and ad work.
 */
package adcore.util;

/**
 * SDK初始化完成后、执行广告任务前的钩子
 */
public final class InitHooks {

    private InitHooks() {
    }

    public static void afterInit() {
        //当前没有需要在初始化之后执行的任务
    }
}
