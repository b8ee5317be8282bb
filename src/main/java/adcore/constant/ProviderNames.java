/*
 * Provider name constants, matched against a source's provider field in the configuration.
 */
package adcore.constant;

/**
 * 广告平台名，与服务端配置中的平台名一致
 */
public final class ProviderNames {

    public static final String GDT = "gdt";

    //错误码6000的错误信息在全角冒号之后携带真实错误码的平台
    public static final String CODE_IN_MESSAGE_PREFIX = GDT;

    private ProviderNames() {
    }
}
