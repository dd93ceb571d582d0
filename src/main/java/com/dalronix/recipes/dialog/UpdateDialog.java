/*
 * Shows an update prompt by reusing the rating dialog layout with another background and title.
 * updateType 2 makes it forced: the left button then calls the caller's listener instead of
 * closing, and pressing update opens the store without dismissing. Analytics gets the update
 * screen start on show and focus gain, and its end on dismiss and focus loss.
 */
package com.dalronix.recipes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;

public class UpdateDialog extends Dialog implements View.OnClickListener {

    private boolean forced = false;
    // the first focus change after show() is not logged
    private boolean ignoreFocus = true;

    public UpdateDialog(Context context, int updateType, View.OnClickListener listener) {
        super(context, R.style.dialog);

        setContentView(R.layout.layout_rate_dialog);

        // Any other updateType, for example 1, gives the optional prompt whose left button reads
        // "later".
        forced = updateType == 2;

        ViewFinder.findView(getWindow(), R.id.score_us_rl).setBackgroundResource(R.drawable.update_bg);
        ((TextView) ViewFinder.findView(getWindow(), R.id.dialog_des)).setText(R.string.update_title);

        Button btn = (Button) ViewFinder.findView(getWindow(), R.id.not_really);
        btn.setText(forced ? R.string.update_exit : R.string.update_later);
        if (forced) {
            // The caller decides what exit does; this dialog's onClick never sees the button in
            // this case.
            btn.setOnClickListener(listener);
        } else {
            btn.setOnClickListener(this);
        }

        btn = (Button) ViewFinder.findView(getWindow(), R.id.yes);
        btn.setText(R.string.update_update);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_really:
                // Reached only for the optional prompt, since a forced prompt's button uses the
                // caller's listener.
                dismiss();
                break;
            case R.id.yes:
                Analytics.get().logActionUpdate(forced);
                AppUtils.openPlayStore(getContext());
                // A forced prompt stays up after opening the store, so it is still showing when
                // the user returns.
                if (!forced) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        ignoreFocus = true;
        Analytics.get().logScreenUpdate(forced);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        Analytics.get().endScreenUpdate(forced);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!ignoreFocus) {
            if (hasFocus) {
                Analytics.get().logScreenUpdate(forced);
            } else {
                Analytics.get().endScreenUpdate(forced);
            }
        } else {
            ignoreFocus = false;
        }
    }
}
