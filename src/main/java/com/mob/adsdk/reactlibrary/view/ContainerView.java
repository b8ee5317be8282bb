package com.mob.adsdk.reactlibrary.view;

import android.content.Context;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that sizes its children itself on every frame, so views added outside the React
 * layout pass still get measured and placed.
 */
public class ContainerView extends ViewGroup {

    private boolean mDetached;
    private Choreographer.FrameCallback mFrameCallback;

    public ContainerView(Context context) {
        super(context);
        // Fake layout: measure and lay out children on every frame until detached, again once
        // re-attached
        Choreographer.getInstance().postFrameCallback(mFrameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                // Each child is forced to exactly this view's measured size. Before this view has
                // been measured, that is 0 by 0.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
                    child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                }
                // Global layout listeners fire every frame, even though no real layout pass ran.
                getViewTreeObserver().dispatchOnGlobalLayout();
                // The loop stops only after detach. A frame already posted still runs once more.
                if (!mDetached) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDetached) {
            mDetached = false;
            // A frame posted before the detach may still be pending: one loop runs, not two.
            Choreographer.getInstance().removeFrameCallback(mFrameCallback);
            Choreographer.getInstance().postFrameCallback(mFrameCallback);
        }
    }

    /**
     * Children stay while detached, so a re-attached view still shows its ad. The view managers
     * release them when React Native drops the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are laid out in the frame callback
    }

}
