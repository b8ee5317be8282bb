/*
 * Produces a 32-character lowercase hex id from a random UUID with its dashes removed.
 */
package adcore.util;

import java.util.UUID;

public final class AdIds {

    private AdIds() {
    }

    //每次广告请求的唯一标识
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
