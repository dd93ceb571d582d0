/*
 * Defines the base view states (progress, empty, error, content) and the start/stop lifecycle that
 * the other contracts extend.
 */
package com.dalronix.recipes.contract;

public interface BaseContract {
    interface BaseView {
        void showProgress();

        void hideProgress();

        void showEmpty();

        void showError();

        void showContent();

    }

    interface BasePresenter {
        void start();

        void stop();

    }
}
