/*
 * decode makes no checks, so a null argument returns null.
 */
package adcore.util;

/**
 * SDK中字符串常量的解码入口；这里不做解码，原样返回
 */
public final class StringCodec {

    private StringCodec() {
    }

    public static String decode(String s) {
        return s;
    }
}
