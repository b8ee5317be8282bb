/*
 * Defines the contract each ad-platform adapter implements: initialization plus one load or
 * fragment method per ad format, each reporting through its own callback interface.
 * ProviderFactory creates adapters with Class.newInstance, so each needs an accessible no-argument
 * constructor. Loaded splash and reward-video ads expose prices and win/loss notifications through
 * BiddingAd. Banner, draw-video and native-express results are handed over as the SDK's public
 * AdSdk types, and loaders such as BannerLoader implement the callback interfaces.
 */
package adcore.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mob.adsdk.AdSdk;

import adcore.config.AdSettings;

import java.util.List;

/**
 * 广告平台适配器：每个平台一个实现，由ProviderFactory按类名创建。
 * 回调可以在任意线程发生，SDK负责切回UI线程
 */
public abstract class AdProvider {

    /**
     * 是否需要在SDK初始化时同步等待平台初始化完成
     */
    public abstract boolean isSyncInit();

    /**
     * 是否要拿到OAID之后才能初始化
     */
    public abstract boolean needsOaid();

    /**
     * Receives the platform's own settings plus the SDK-wide InitParams, and reports the outcome
     * through onSuccess or through onFailure with a text reason.
     */
    public abstract void init(Context context, AdSettings.ProviderConfig config, InitParams params, InitCallback callback);

    /**
     * maxWidth and maxHeight bound the banner rendered into container; BannerAdCallback.onAdLoad
     * hands back an AdSdk.BannerAd.
     */
    public abstract void loadBannerAd(Activity activity, AdSettings.AdSource source, ViewGroup container,
                                      float maxWidth, float maxHeight, BannerAdCallback callback);

    /**
     * Loads an interstitial of the given width; InterstitialAdCallback.onAdLoad carries no ad
     * object, so the caller never holds one to show.
     */
    public abstract void loadInterstitialAd(Activity activity, AdSettings.AdSource source, float width,
                                            InterstitialAdCallback callback);

    /**
     * Uses the same callback as loadInterstitialAd but takes no width, for the full-screen form.
     */
    public abstract void loadFullScreenInterstitialAd(Activity activity, AdSettings.AdSource source,
                                                      InterstitialAdCallback callback);

    /**
     * count is the number of draw-video ads requested. They arrive together as a list in
     * DrawVideoAdCallback.onAdLoad, and later events name each ad by its id.
     */
    public abstract void loadDrawVideoAd(Activity activity, AdSettings.AdSource source, int count,
                                         DrawVideoAdCallback callback);

    public abstract void loadDrawVideoEntry(Activity activity, AdSettings.AdSource source, DrawVideoEntryCallback callback);

    /**
     * Returns a Fragment that the caller hosts itself; playback events reach
     * DrawVideoFragmentCallback together with the current loadSize.
     */
    public abstract Fragment getDrawVideoFragment(Activity activity, AdSettings.AdSource source,
                                                  DrawVideoFragmentCallback callback);

    /**
     * Like getHorizontalVideoFragment, this variant reports only errors back; everything else
     * happens inside the returned Fragment.
     */
    public abstract Fragment getDrawVideoListFragment(AdSettings.AdSource source, DrawVideoListCallback callback);

    public abstract Fragment getHorizontalVideoFragment(AdSettings.AdSource source, HorizontalVideoCallback callback);

    /**
     * @param bidding 是否为竞价请求
     * @param timeout timeout[0]为true时SDK已按超时处理，之后的加载结果不再回调
     */
    public abstract void loadRewardVideoAd(Activity activity, AdSettings.AdSource source, boolean bidding, boolean[] timeout,
                                           String adId, String userId, RewardVideoAdCallback callback);

    /**
     * @param remaining 剩余的加载时间，毫秒
     */
    public abstract void loadSplashAd(Activity activity, AdSettings.AdSource source, boolean bidding, ViewGroup container,
                                      View customLogo, int remaining, SplashListener listener);

    /**
     * Each NativeExpressAd delivered in onAdLoad is later identified by adId in the show, click,
     * close and error events.
     */
    public abstract void loadNativeExpressAd(Activity activity, AdSettings.AdSource source, float width, int count,
                                             NativeExpressAdCallback callback);

    /**
     * Mutable set of SDK-wide settings passed to every adapter's init; oaid stays null until
     * setOaid is called.
     */
    public static class InitParams {

        public boolean multiProcess;
        public boolean debug;
        public String oaid;

        public void setMultiProcess(boolean multiProcess) {
            this.multiProcess = multiProcess;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setOaid(String oaid) {
            this.oaid = oaid;
        }
    }

    /**
     * Outcome of one adapter init; failures give a text reason rather than a numeric code.
     */
    public interface InitCallback {

        void onSuccess();

        void onFailure(String reason);

    }

    /**
     * 竞价广告共有的部分：平台出价和广告位底价
     */
    public interface BiddingAd {

        //平台的竞价出价，非竞价广告为0
        int getECPM();

        //广告源配置的价格
        int getBaseEcpm();

        /**
         * Notifications back to the platform after an auction; the loss form also carries a reason
         * code and a winner string.
         */
        void sendWinNotification(int price);

        void sendLossNotification(int price, int reason, String winner);

    }

    /**
     * A splash ad that has loaded but is not yet shown. show places it into a container of the
     * caller's choosing, so loading and display can happen at different times.
     */
    public interface SplashAd extends BiddingAd {

        void show(Activity activity, ViewGroup container);

    }

    /**
     * A reward video handed over in onAdLoad and shown later in the given Activity.
     */
    public interface RewardVideoAd extends BiddingAd {

        void show(Activity activity);

    }

    /**
     * onAdLoad delivers a SplashAd for the caller to show; the other methods report its display,
     * clicks and dismissal, or an error code with a message.
     */
    public interface SplashListener {

        void onAdLoad(SplashAd ad);

        void onAdShow();

        void onAdClick();

        void onAdDismiss();

        void onError(int code, String msg);

    }

    /**
     * Banner events carry no ad id; BannerLoader adds its own adId before passing them to the app.
     */
    public interface BannerAdCallback {

        void onAdLoad(AdSdk.BannerAd ad);

        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String msg);

    }

    /**
     * 插屏和全屏广告，加载成功后由平台自行展示
     */
    public interface InterstitialAdCallback {

        void onAdLoad();

        void onAdShow();

        void onAdClick();

        void onAdClose();

        void onError(int code, String msg);

    }

    public interface DrawVideoEntryCallback {

        void onLoad(AdSdk.DrawVideoEntry entry);

        void onClick(int satisfied);

        void onError(int code, String msg);

    }

    /**
     * onReward and onVideoComplete are separate events, as are onAdLoad and onVideoCached.
     */
    public interface RewardVideoAdCallback {

        void onAdLoad(RewardVideoAd ad);

        void onVideoCached();

        void onAdShow();

        void onAdClick();

        void onVideoComplete();

        void onReward();

        void onAdClose();

        void onError(int code, String msg);

    }

    /**
     * Events after onAdLoad name the individual ad by adId, since one load can return several ads.
     */
    public interface DrawVideoAdCallback {

        void onAdLoad(List<AdSdk.DrawVideoAd> ads);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onVideoStart(String adId);

        void onVideoPause(String adId);

        void onVideoResume(String adId);

        void onVideoComplete(String adId);

        //adId为null时表示加载失败
        void onError(String adId, int code, String msg);

    }

    public interface NativeExpressAdCallback {

        void onAdLoad(List<AdSdk.NativeExpressAd> ads);

        void onAdShow(String adId);

        void onAdClick(String adId);

        void onAdClose(String adId);

        //adId为null时表示加载失败
        void onError(String adId, int code, String msg);

    }

    /**
     * Every video event carries loadSize, onVideoError adds playTime, and onError reports a string
     * code instead of an int.
     */
    public interface DrawVideoFragmentCallback {

        void onLoad();

        void onVideoStart(String adId, int loadSize);

        void onVideoPause(String adId, int loadSize);

        void onVideoResume(String adId, int loadSize);

        void onVideoComplete(String adId, int loadSize);

        void onVideoError(String adId, int loadSize, int playTime);

        void onVideoShow(String adId, int loadSize);

        void onError(String errCode);

    }

    public interface DrawVideoListCallback {

        void onError(int code, String msg);

    }

    public interface HorizontalVideoCallback {

        void onError(int code, String msg);

    }
}
