/*
 * String constants naming slot types as they appear in a slot's type field in the server
 * configuration. VIDEO sits beside them as the type used for the reward check.
 */
package adcore.constant;

/**
 * 广告位类型，与服务端配置中广告位的type一致
 */
public final class AdType {

    public static final String BANNER = "banner";
    public static final String INTERSTITIAL = "interstitial";
    public static final String FULL_SCREEN_INTERSTITIAL = "full_screen_interstitial";
    public static final String DRAW_VIDEO = "draw_video";
    public static final String DRAW_VIDEO_ENTRY = "draw_video_entry";
    public static final String DRAW_VIDEO_PAGE = "draw_video_page";
    public static final String HORIZONTAL_VIDEO = "horizontal_video";
    public static final String REWARD_VIDEO = "reward_video";
    public static final String SPLASH = "splash";
    public static final String NATIVE_EXPRESS = "native_express";
    //激励视频的服务端奖励校验
    public static final String VIDEO = "video";

    private AdType() {
    }
}
