/*
 * Base for fragments whose layout holds a loading image, a no-network view and a server-error
 * view, and which show these states over the content. Subclasses give the layout through
 * getLayoutResId, and onCreateView inflates it and looks up the three views. Any of those views
 * may be absent, so each show and hide method checks for null. showContent hides all three,
 * showError chooses between no-network and server error from current connectivity, and onResume
 * repeats that check unless isStatusEnabled is overridden to return false.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.contract.BaseContract;
import com.dalronix.recipes.image.AppUtils;

public abstract class BaseStatusFragment extends Fragment implements BaseContract.BaseView {
    private static final String TAG = BaseStatusFragment.class.getSimpleName();

    /**
     * Read from AppUtils.checkTablet in onCreate, so it holds its value from onCreateView on.
     */
    protected boolean isTablet;

    protected ImageView loadingView;
    protected View noNetView;
    protected View serverErrorView;

    abstract int getLayoutResId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = AppUtils.checkTablet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View mainView = inflater.inflate(getLayoutResId(), container, false);
        noNetView = ViewFinder.findView(mainView, R.id.no_net_view);
        serverErrorView = ViewFinder.findView(mainView, R.id.server_error_view);
        loadingView = (ImageView) ViewFinder.findView(mainView, R.id.loading);
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusEnabled()) {
            // With no connection, showContent first hides progress and both error views, and then
            // showEmpty shows only the no-network view.
            if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
                showContent();
                showEmpty();
            } else {
                hideNoNetwork();
            }
        }
    }

    protected boolean isStatusEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Stops the loading animation and hides the status views before the view is torn down.
        showContent();
        super.onDestroyView();
    }

    @Override
    public void showEmpty() {
        // The server error is hidden first, so the no-network view replaces it rather than showing
        // alongside it.
        hideServerError();
        if (noNetView != null) {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetwork() {
        if (noNetView != null) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
            showEmpty();
        } else {
            hideNoNetwork();
            if (serverErrorView != null) {
                serverErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideServerError() {
        if (serverErrorView != null) {
            serverErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgress() {
        if (loadingView != null) {
            // The loading image's background must be an AnimationDrawable, or the cast throws; the
            // frame animation started here is stopped in hideProgress before the image is hidden.
            loadingView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) loadingView.getBackground();
            frameAnimation.start();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingView != null) {
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) loadingView.getBackground();
            frameAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContent() {
        hideProgress();
        hideNoNetwork();
        hideServerError();
    }
}
