/*
 * Floating image ad laid over an Activity; the view stays hidden until its image loads, then shows
 * and reports onShow. A tap reports onClick and opens the configured page in WebActivity. The
 * corner button hides and detaches the view and reports onClose, and a failed image load reports
 * onError. Touch handling tells taps from drags by the system touch slop: during a drag the view
 * follows the finger inside its parent, and on release it animates to the nearer side edge. load
 * must run before the view can appear, since every one of these paths reads the fields it sets.
 */
package adcore.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.adsdk.AdSdk;
import com.mob.adsdk.activity.WebActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import adcore.config.FloatViewConfig;

/**
 * 浮窗广告：图片 + 右上角关闭按钮，可拖动，松手后吸附到最近的左右边缘
 */
public class FloatAdView extends FrameLayout {

    private final Activity activity;
    private final ImageView imageView;
    private final int touchSlop;
    /**
     * Gap kept from the left or right parent edge when snapping; it is 0 until setAttachMargin is
     * called.
     */
    private int attachMargin;
    private FloatViewConfig config;
    private AdSdk.FloatViewListener listener;
    // 拖动状态
    private float downRawX, downRawY, startX, startY;
    /**
     * Set only after movement passes touchSlop in the current gesture; on release it decides
     * between snapping and clicking.
     */
    private boolean dragging;

    public FloatAdView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        // Hidden until the image finishes loading, so an empty frame never shows.
        setVisibility(GONE);

        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView close = new TextView(activity);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        close.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        // Semi-transparent black circle behind the close glyph.
        bg.setColor(0x80000000);
        close.setBackground(bg);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is removed from its parent before onClose is reported, so the listener
                // sees the ad already gone.
                setVisibility(GONE);
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(FloatAdView.this);
                }
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        // 20dp converted to pixels for the square close button, anchored at the top end corner.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
                // A missing config or page still reports the click, but opens nothing.
                if (config != null && config.getPage() != null) {
                    WebActivity.startActivity(FloatAdView.this.activity, config.getPage());
                }
            }
        });
    }

    public void setAttachMargin(int margin) {
        this.attachMargin = margin;
    }

    /**
     * Stores config and listener before the image request starts, because the loading callbacks
     * and the click and close handlers read them; config must not be null.
     */
    public void load(String sid, FloatViewConfig config, AdSdk.FloatViewListener listener) {
        this.config = config;
        this.listener = listener;
        ImageLoader.getInstance().displayImage(config.getImageUrl(), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Visibility changes only on success, so after a failure the view stays GONE.
                setVisibility(VISIBLE);
                if (FloatAdView.this.listener != null) {
                    FloatAdView.this.listener.onShow();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The message is the failure type, plus the cause's message when there is one, for
                // example IO_ERROR followed by the cause text.
                String msg = String.valueOf(failReason.getType());
                if (failReason.getCause() != null) {
                    msg += ": " + failReason.getCause().getMessage();
                }
                reportError(msg);
            }
        });
    }

    /**
     * 吸附到父容器最近的左/右边缘，距边缘 attachMargin，y 限制在父容器内
     */
    public void attachToEdge() {
        // Nothing happens while the view is detached.
        if (!(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        // Picks the side by comparing centers. In a 1080-wide parent, a 200-wide view at x=400 has
        // its center at 500, below 540, so it snaps left to attachMargin; at x=500 the center is
        // 600, so it snaps right to 880 minus attachMargin.
        float x = getX() + getWidth() / 2f < parent.getWidth() / 2f
                ? attachMargin : parent.getWidth() - getWidth() - attachMargin;
        // y is only clamped into the parent, so the vertical position is kept unless the view
        // hangs past the top or bottom.
        animate().x(x).y(clamp(getY(), parent.getHeight() - getHeight())).setDuration(200).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 在关闭按钮上按下后开始拖动，也由本 View 接管
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Records the start on every down, including one on the close button, but returns
            // false so the child still gets the down and can be clicked.
            startDrag(ev);
            return false;
        }
        // Once a move passes the slop, returning true takes the gesture from the child: later
        // events come to onTouchEvent, and the close button receives a cancel.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && updateDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startDrag(ev);
        } else if (action == MotionEvent.ACTION_MOVE) {
            updateDrag(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag ends in a snap whether it ends by up or by cancel; a cancel without a drag
            // does nothing, and only an up without a drag counts as a tap.
            if (dragging) {
                attachToEdge();
            } else if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            dragging = false;
        }
        // Always consuming keeps the rest of the gesture coming here, so the click listener fires
        // only through the explicit performClick on an undragged release.
        return true;
    }

    private void startDrag(MotionEvent ev) {
        // Stops any running snap animation so the drag starts from where the view actually is.
        animate().cancel();
        downRawX = ev.getRawX();
        downRawY = ev.getRawY();
        startX = getX();
        startY = getY();
        dragging = false;
    }

    /** 超过 touchSlop 后开始拖动，返回是否在拖动 */
    private boolean updateDrag(MotionEvent ev) {
        float dx = ev.getRawX() - downRawX;
        float dy = ev.getRawY() - downRawY;
        // Once set, dragging stays set until the next down or release, so drifting back inside the
        // slop keeps the drag going.
        if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
            dragging = true;
            // Stops ancestors such as scrolling containers from taking over the gesture mid-drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragging && getParent() instanceof View) {
            View parent = (View) getParent();
            // The new position is the start position plus the finger offset, clamped so the view
            // stays fully inside the parent.
            setX(clamp(startX + dx, parent.getWidth() - getWidth()));
            setY(clamp(startY + dy, parent.getHeight() - getHeight()));
        }
        return dragging;
    }

    private void reportError(String msg) {
        if (listener != null) {
            // Load errors pass a null ad id and code -1.
            listener.onError(null, -1, msg);
        }
    }

    /**
     * Limits value to the range 0 to max, treating a negative max as 0: clamp(-5, 300) is 0,
     * clamp(350, 300) is 300, and clamp(50, -20) is 0 when the view is larger than its parent.
     */
    private static float clamp(float value, float max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
