/*
 * Hosts one child fragment in an inflated layout, with a loading view and an error view stacked
 * over it. onCreateView inflates the layout and calls initViews, which creates both overlay views.
 * showChildFragment and showError use those views, so they work only after onCreateView. Callers
 * register a retry task. It runs on resume while no child is set, and on a tap on the error view,
 * and it should end by calling showChildFragment or showError. Hidden-state changes and visibility
 * hints are passed on to the current child.
 */
package com.mob.adsdk.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mob.adsdk.R;

import adcore.util.StringCodec;

public class ContainerFragment extends Fragment {
    /**
     * Bundle key under which newInstanceWithColor stores the colour and onCreate reads it.
     */
    public static final String ARG_BACKGROUND_COLOR = StringCodec.decode("<7[/2/,");

    public int backgroundColor;

    public View loadingView;
    public View errorView;
    public TextView errorTextView;
    public Runnable retryTask;
    public Fragment childFragment;

    public static ContainerFragment newInstance() {
        return new ContainerFragment();
    }

    public static ContainerFragment newInstanceWithColor(int backgroundColor) {
        Bundle args = new Bundle();
        args.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        ContainerFragment fragment = new ContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments backgroundColor keeps its default 0, a transparent colour int, and
            // that value is still applied to the error view.
            backgroundColor = getArguments().getInt(ARG_BACKGROUND_COLOR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here; initViews adds the two overlays after its existing
        // children, so they draw above the child container.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.d2_fragment_draw_video, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (childFragment != null) {
            childFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume with no child shown starts the load again, for example the first time the
        // fragment appears or after an error.
        if (childFragment == null && this.retryTask != null) {
            this.retryTask.run();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (childFragment != null) {
            childFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public void showChildFragment(Fragment fragment) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        childFragment = fragment;
        // commitNowAllowingStateLoss swaps the child at once and does not throw if state was
        // already saved.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.d2_draw_video_container, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * The current childFragment is left in place; the error view simply covers it.
     */
    public void showError(String msg) {
        loadingView.setVisibility(View.GONE);
        errorTextView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    public void setRetryTask(Runnable task) {
        this.retryTask = task;
    }

    public final void initViews(ViewGroup container) {
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.d2_view_loading, container, false);
        container.addView(loadingView);

        errorView = LayoutInflater.from(getActivity()).inflate(R.layout.d2_view_error, container, false);
        errorTextView = errorView.findViewById(R.id.error_tip);
        errorView.setVisibility(View.GONE);
        // The colour read in onCreate applies here, because onCreate runs before onCreateView.
        errorView.setBackgroundColor(backgroundColor);
        container.addView(errorView);
        // Tapping the error view retries the load
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a task a tap does nothing. The error view stays visible under the
                // loading view until the task calls showChildFragment or showError.
                if (retryTask != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    retryTask.run();
                }
            }
        });
    }

}
