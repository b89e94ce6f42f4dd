// Stand-in for StateView (com.github.nukc.stateview; not served): an overlay on a view that shows a retry
// layout (showRetry) or nothing (showContent), and reports clicks on the retry layout.
package com.github.nukc.stateview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.core.widget.NestedScrollView;

public class StateView extends FrameLayout {

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    /** For Kotlin callers writing StateView.Companion.inject(...). */
    public static final class Companion {
        private Companion() {
        }

        public static StateView inject(ViewGroup parent) {
            return StateView.inject(parent);
        }

        public static StateView inject(View view) {
            return StateView.inject(view);
        }
    }

    private int retryResource;
    private View retryView;
    private OnRetryClickListener onRetryClickListener;

    public StateView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public static StateView inject(ViewGroup parent) {
        return inject((View) parent);
    }

    /**
     * A FrameLayout or RelativeLayout gets the StateView as a full-size child on top. Any other view
     * is put, in its place in its parent, into a FrameLayout that holds it and the StateView.
     */
    public static StateView inject(View view) {
        StateView stateView = new StateView(view.getContext());
        ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewParent parent = view.getParent();
        boolean overlays = (view instanceof FrameLayout || view instanceof RelativeLayout) && !(view instanceof ScrollView)
                && !(view instanceof HorizontalScrollView) && !(view instanceof NestedScrollView);
        if (overlays || !(parent instanceof ViewGroup)) {
            if (!(view instanceof ViewGroup)) throw new IllegalStateException("the view has no parent to hold a StateView");
            ((ViewGroup) view).addView(stateView, full);
        } else {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(view);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            group.removeViewAt(index);
            FrameLayout box = new FrameLayout(view.getContext());
            box.addView(view, full);
            box.addView(stateView, full);
            group.addView(box, index, params);
        }
        return stateView;
    }

    public int getRetryResource() {
        return retryResource;
    }

    public void setRetryResource(int retryResource) {
        if (retryResource != this.retryResource && retryView != null) {
            removeView(retryView);
            retryView = null;
        }
        this.retryResource = retryResource;
    }

    public OnRetryClickListener getOnRetryClickListener() {
        return onRetryClickListener;
    }

    public void setOnRetryClickListener(OnRetryClickListener onRetryClickListener) {
        this.onRetryClickListener = onRetryClickListener;
    }

    /** Shows the retry layout (inflated on first use) over the content. */
    public void showRetry() {
        if (retryView == null && retryResource != 0) {
            retryView = LayoutInflater.from(getContext()).inflate(retryResource, this, false);
            retryView.setOnClickListener(v -> {
                if (onRetryClickListener != null) onRetryClickListener.onRetryClick();
            });
            addView(retryView);
        }
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void showContent() {
        setVisibility(GONE);
    }
}
