/*
 * Answers each ad request on the main looper using only its arguments: a source without a
 * placement id, or a missing container, gets error 6000 and the "no ad" message, and anything else
 * gets a coloured box view along with the matching load, show, click and close callbacks. The
 * reward and splash ads record their win and loss notices in NOTICES, and the splash dismisses
 * itself 3000 ms after show unless Skip comes first.
 */
package adcore.provider.gdt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mob.adsdk.AdSdk;

import adcore.config.AdSettings;
import adcore.provider.AdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the GDT ad network's adapter (an ad service, not rebuilt): answers each call from its arguments,
 * shows a plain ad view, and tells the events through the callbacks it is handed.
 */
public class GdtProvider extends AdProvider {

    /** Win/loss notices of the bidding ads, e.g. "win gdt-reward-bid 50" or "loss gdt-reward 50". */
    public static final List<String> NOTICES = Collections.synchronizedList(new ArrayList<String>());

    static final int ERROR_CODE = 6000;
    /** The network's "no ad" message: its own detail code follows the full-width colon. */
    static final String NO_AD = "no ad for this placement\uFF1A5004";
    static final String CLOSE = "\u00D7";
    static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;
    static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    // one background colour per ad type
    static final int BANNER = 0xFF1565C0;        // blue
    static final int INTERSTITIAL = 0xFF6A1B9A;  // purple
    static final int FULL_SCREEN = 0xFFAD1457;   // pink
    static final int REWARD = 0xFFC62828;        // red
    static final int SPLASH = 0xFF00838F;        // cyan
    static final int DRAW_VIDEO = 0xFF2E7D32;    // green
    static final int NATIVE = 0xFFE65100;        // orange
    static final int ENTRY = 0xFF827717;         // olive
    static final int DRAW_PAGE = 0xFF4E342E;     // brown
    static final int LIST_PAGE = 0xFF283593;     // indigo
    static final int HORIZONTAL = 0xFF37474F;    // blue grey

    private static final AtomicInteger COUNTER = new AtomicInteger();

    final Handler handler = new Handler(Looper.getMainLooper());

    public GdtProvider() {
    }

    @Override
    public boolean isSyncInit() {
        return true;
    }

    @Override
    public boolean needsOaid() {
        return false;
    }

    @Override
    public void init(Context context, AdSettings.ProviderConfig config, InitParams params, InitCallback callback) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            callback.onFailure("no appId");
        } else {
            callback.onSuccess();
        }
    }

    @Override
    public void loadBannerAd(final Activity activity, final AdSettings.AdSource source, final ViewGroup container,
                             final float maxWidth, final float maxHeight, final BannerAdCallback callback) {
        handler.post(() -> {
            if (noAd(source) || container == null) {
                callback.onError(ERROR_CODE, NO_AD);
                return;
            }
            final Banner banner = new Banner();
            banner.view = adView(activity, BANNER, callback::onAdClick, CLOSE, () -> {
                detach(banner.view);
                callback.onAdClose();
            });
            container.addView(banner.view, new ViewGroup.LayoutParams(size(activity, maxWidth), size(activity, maxHeight)));
            callback.onAdLoad(banner);
            callback.onAdShow();
        });
    }

    @Override
    public void loadInterstitialAd(Activity activity, AdSettings.AdSource source, float width,
                                   InterstitialAdCallback callback) {
        float w = width > 0 ? width : 300;
        loadDialogAd(activity, source, INTERSTITIAL, px(activity, w), px(activity, w * 1.5f), callback);
    }

    @Override
    public void loadFullScreenInterstitialAd(Activity activity, AdSettings.AdSource source,
                                             InterstitialAdCallback callback) {
        loadDialogAd(activity, source, FULL_SCREEN, MATCH, MATCH, callback);
    }

    private void loadDialogAd(final Activity activity, final AdSettings.AdSource source, final int color,
                              final int width, final int height, final InterstitialAdCallback callback) {
        handler.post(() -> {
            if (noAd(source)) {
                callback.onError(ERROR_CODE, NO_AD);
                return;
            }
            callback.onAdLoad();
            showDialog(activity, color, width, height, callback::onAdClick, callback::onAdClose);
            callback.onAdShow();
        });
    }

    @Override
    public void loadDrawVideoAd(Activity activity, final AdSettings.AdSource source, final int count,
                                final DrawVideoAdCallback callback) {
        handler.post(() -> {
            if (noAd(source)) {
                callback.onError(null, ERROR_CODE, NO_AD);
                return;
            }
            List<AdSdk.DrawVideoAd> ads = new ArrayList<AdSdk.DrawVideoAd>();
            for (int i = 0; i < count; i++) {
                ads.add(new DrawVideo(newId(source), callback));
            }
            callback.onAdLoad(ads);
        });
    }

    @Override
    public void loadNativeExpressAd(Activity activity, final AdSettings.AdSource source, final float width,
                                    final int count, final NativeExpressAdCallback callback) {
        handler.post(() -> {
            if (noAd(source)) {
                callback.onError(null, ERROR_CODE, NO_AD);
                return;
            }
            List<AdSdk.NativeExpressAd> ads = new ArrayList<AdSdk.NativeExpressAd>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeExpress(newId(source), width, callback));
            }
            callback.onAdLoad(ads);
        });
    }

    @Override
    public void loadDrawVideoEntry(Activity activity, final AdSettings.AdSource source,
                                   final DrawVideoEntryCallback callback) {
        handler.post(() -> {
            if (noAd(source)) {
                callback.onError(ERROR_CODE, NO_AD);
                return;
            }
            final String id = newId(source);
            callback.onLoad(new AdSdk.DrawVideoEntry() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public void render(ViewGroup wrap) {
                    wrap.addView(adView(wrap.getContext(), ENTRY, () -> callback.onClick(1), null, null),
                            new ViewGroup.LayoutParams(MATCH, MATCH));
                }
            });
        });
    }

    @Override
    public Fragment getDrawVideoFragment(Activity activity, AdSettings.AdSource source,
                                         DrawVideoFragmentCallback callback) {
        if (noAd(source)) {
            callback.onError(String.valueOf(ERROR_CODE));
            return null;
        }
        AdFragment fragment = AdFragment.create(DRAW_PAGE);
        fragment.adId = newId(source);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public Fragment getDrawVideoListFragment(AdSettings.AdSource source, DrawVideoListCallback callback) {
        if (noAd(source)) {
            callback.onError(ERROR_CODE, NO_AD);
            return null;
        }
        return AdFragment.create(LIST_PAGE);
    }

    @Override
    public Fragment getHorizontalVideoFragment(AdSettings.AdSource source, HorizontalVideoCallback callback) {
        if (noAd(source)) {
            callback.onError(ERROR_CODE, NO_AD);
            return null;
        }
        return AdFragment.create(HORIZONTAL);
    }

    @Override
    public void loadRewardVideoAd(Activity activity, final AdSettings.AdSource source, final boolean bidding,
                                  final boolean[] timeout, String adId, String userId,
                                  final RewardVideoAdCallback callback) {
        handler.post(() -> {
            if (noAd(source)) {
                callback.onError(ERROR_CODE, NO_AD);
            } else if (timeout == null || !timeout[0]) { // after a timeout the SDK no longer wants the ad
                callback.onAdLoad(new RewardAd(source, bidding, callback));
                callback.onVideoCached();
            }
        });
    }

    @Override
    public void loadSplashAd(Activity activity, final AdSettings.AdSource source, final boolean bidding,
                             final ViewGroup container, View customLogo, int remaining,
                             final SplashListener listener) {
        handler.post(() -> {
            if (noAd(source) || container == null) {
                listener.onError(ERROR_CODE, NO_AD);
            } else {
                listener.onAdLoad(new Splash(source, bidding, container, listener));
            }
        });
    }

    // ---- helpers ----

    static boolean noAd(AdSettings.AdSource source) {
        return source == null || TextUtils.isEmpty(source.getPlacementId());
    }

    static String newId(AdSettings.AdSource source) {
        return source.getPlacementId() + "-" + COUNTER.incrementAndGet();
    }

    static int px(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** dp to px; a size <= 0 means match parent. */
    static int size(Context context, float dp) {
        return dp > 0 ? px(context, dp) : MATCH;
    }

    static void detach(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /** Wraps a task so that it runs at most once. */
    static Runnable once(final Runnable task) {
        final boolean[] done = new boolean[1];
        return () -> {
            if (!done[0]) {
                done[0] = true;
                task.run();
            }
        };
    }

    /**
     * The plain ad view: a coloured box with a bold white "Ad" centred, a tap on it runs onClick; with a closeText,
     * a small control in the top-right corner runs onClose.
     */
    static FrameLayout adView(Context context, int color, final Runnable onClick, String closeText,
                              final Runnable onClose) {
        FrameLayout box = new FrameLayout(context);
        box.setBackgroundColor(color);
        box.setClickable(true);
        if (onClick != null) {
            box.setOnClickListener(v -> onClick.run());
        }
        TextView label = new TextView(context);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        box.addView(label, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.CENTER));
        if (closeText != null) {
            TextView close = new TextView(context);
            close.setText(closeText);
            close.setTextColor(Color.WHITE);
            close.setBackgroundColor(0x99000000);
            close.setGravity(Gravity.CENTER);
            close.setMinWidth(px(context, 28));
            close.setPadding(px(context, 6), 0, px(context, 6), 0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WRAP, px(context, 28), Gravity.TOP | Gravity.END);
            lp.topMargin = px(context, 8);
            lp.setMarginEnd(px(context, 8));
            box.addView(close, lp);
            close.setOnClickListener(v -> onClose.run());
        }
        return box;
    }

    /** Shows the ad view in a dialog; dismissing it (close control, back, dismiss()) runs onClose once. */
    static Dialog showDialog(Activity activity, int color, int width, int height, Runnable onClick, Runnable onClose) {
        boolean fullScreen = width == MATCH && height == MATCH;
        final Dialog dialog = fullScreen
                ? new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) : new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(adView(activity, color, onClick, CLOSE, dialog::dismiss),
                new ViewGroup.LayoutParams(width, height));
        final Runnable close = once(onClose);
        dialog.setOnDismissListener(d -> close.run());
        dialog.show();
        if (fullScreen && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(MATCH, MATCH);
        }
        return dialog;
    }

    // ---- the ads ----

    static final class Banner implements AdSdk.BannerAd {
        View view;

        @Override
        public void setRefreshInterval(int interval) {
            // a stand-in shows one ad and does not refresh it
        }

        @Override
        public void destroy() {
            detach(view);
        }
    }

    static final class DrawVideo implements AdSdk.DrawVideoAd {
        final String id;
        final DrawVideoAdCallback callback;
        View view;

        DrawVideo(String id, DrawVideoAdCallback callback) {
            this.id = id;
            this.callback = callback;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getImgUrl() {
            return null;
        }

        @Override
        public int getVideoDuration() {
            return 15;
        }

        @Override
        public void render(ViewGroup wrap) {
            detach(view);
            view = adView(wrap.getContext(), DRAW_VIDEO, () -> callback.onAdClick(id), null, null);
            wrap.addView(view, new ViewGroup.LayoutParams(MATCH, MATCH));
            shown(() -> {
                callback.onAdShow(id);
                callback.onVideoStart(id);
            });
        }

        @Override
        public void startVideo() {
            callback.onVideoStart(id);
        }

        @Override
        public void pauseVideo() {
            callback.onVideoPause(id);
        }

        @Override
        public void resumeVideo() {
            callback.onVideoResume(id);
        }

        @Override
        public void stopVideo() {
            callback.onVideoComplete(id);
        }

        @Override
        public void destroy() {
            detach(view);
        }
    }

    static final class NativeExpress implements AdSdk.NativeExpressAd {
        final String id;
        final float width;
        final NativeExpressAdCallback callback;
        View view;

        NativeExpress(String id, float width, NativeExpressAdCallback callback) {
            this.id = id;
            this.width = width;
            this.callback = callback;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void render(ViewGroup wrap) {
            detach(view);
            Context context = wrap.getContext();
            view = adView(context, NATIVE, () -> callback.onAdClick(id), CLOSE, () -> {
                detach(view);
                callback.onAdClose(id);
            });
            float height = width > 0 ? width * 9 / 16 : 180;
            wrap.addView(view, new ViewGroup.LayoutParams(size(context, width), px(context, height)));
            shown(() -> callback.onAdShow(id));
        }

        @Override
        public void destroy() {
            detach(view);
        }
    }

    /** An ad put on screen is told shown a main-looper turn later, once it is drawn. */
    static void shown(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Prices and win/loss notices shared by the reward and splash ads. */
    abstract static class Bid implements BiddingAd {
        final AdSettings.AdSource source;
        final boolean bidding;

        Bid(AdSettings.AdSource source, boolean bidding) {
            this.source = source;
            this.bidding = bidding;
        }

        @Override
        public int getECPM() {
            return bidding ? source.getEcpm() : 0;
        }

        @Override
        public int getBaseEcpm() {
            return source.getEcpm();
        }

        @Override
        public void sendWinNotification(int price) {
            NOTICES.add("win " + source.getPlacementId() + " " + price);
        }

        @Override
        public void sendLossNotification(int price, int reason, String winner) {
            NOTICES.add("loss " + source.getPlacementId() + " " + price);
        }
    }

    static final class RewardAd extends Bid implements RewardVideoAd {
        final RewardVideoAdCallback callback;

        RewardAd(AdSettings.AdSource source, boolean bidding, RewardVideoAdCallback callback) {
            super(source, bidding);
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            showDialog(activity, REWARD, MATCH, MATCH, callback::onAdClick, callback::onAdClose);
            shown(() -> {
                callback.onAdShow();
                callback.onVideoComplete(); // the "video" plays at once
                callback.onReward();
            });
        }
    }

    final class Splash extends Bid implements SplashAd {
        final ViewGroup loadContainer;
        final SplashListener listener;
        View view;

        Splash(AdSettings.AdSource source, boolean bidding, ViewGroup loadContainer, SplashListener listener) {
            super(source, bidding);
            this.loadContainer = loadContainer;
            this.listener = listener;
        }

        @Override
        public void show(Activity activity, ViewGroup container) {
            ViewGroup target = container != null ? container : loadContainer;
            // the Skip control and the countdown both end the splash; only the first one counts
            final Runnable dismiss = once(() -> {
                detach(view);
                listener.onAdDismiss();
            });
            view = adView(target.getContext(), SPLASH, listener::onAdClick, "Skip", dismiss);
            target.addView(view, new ViewGroup.LayoutParams(MATCH, MATCH));
            shown(listener::onAdShow);
            handler.postDelayed(dismiss, 3000);
        }
    }

    /** The page returned for the video pages; a stand-in: the callback is not kept across a state restore. */
    public static class AdFragment extends Fragment {
        int color = DRAW_PAGE;
        String adId;
        DrawVideoFragmentCallback callback;

        public AdFragment() {
        }

        static AdFragment create(int color) {
            AdFragment fragment = new AdFragment();
            fragment.color = color;
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final DrawVideoFragmentCallback cb = callback;
            View view = adView(inflater.getContext(), color,
                    cb == null ? null : () -> cb.onVideoPause(adId, 1), null, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(MATCH, MATCH));
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (callback != null) {
                callback.onLoad();
                callback.onVideoShow(adId, 1);
                callback.onVideoStart(adId, 1);
            }
        }
    }
}
