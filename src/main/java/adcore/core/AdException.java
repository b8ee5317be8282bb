/*
 * An exception that carries a numeric error code as well as its message, read through getCode.
 */
package adcore.core;

/**
 * 带错误码的广告异常
 */
public class AdException extends Exception {

    public final int code;

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
