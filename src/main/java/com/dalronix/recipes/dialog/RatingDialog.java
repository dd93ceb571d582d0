/*
 * Runs a small rating flow in one dialog: a hint screen asks whether the user likes the app, "yes"
 * swaps to a rating screen and "not really" to a feedback screen, each with its own action and
 * close buttons. currentState tracks which screen is up so screen start and end events go to
 * Analytics on each switch, on window focus changes and on dismiss. The score and feedback actions
 * also turn off the rate reminder, and every dismiss marks the prompt as shown today.
 */
package com.dalronix.recipes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.RatingHintTrigger;

public class RatingDialog extends Dialog implements View.OnClickListener {

    /**
     * Being final with constant initializers lets these serve as case labels in logFocusChange.
     */
    private final int hintState = 1;
    private final int ratingState = 2;
    private final int feedbackState = 3;
    /**
     * 0 means no screen is open; logFocusChange does nothing in that state.
     */
    private int currentState = 0;

    /**
     * Passed with trigger to the hint and rate analytics calls.
     */
    private boolean autoShown;
    // the first focus change after show() is not logged
    private boolean ignoreFocus = true;
    private RatingHintTrigger trigger;
    /**
     * Kept from the constructor and used for the feedback email; other calls use getContext().
     */
    private Context context;


    public RatingDialog(Context context, boolean autoShow, RatingHintTrigger trigger) {
        super(context, R.style.dialog);

        this.context = context;
        this.autoShown = autoShow;
        this.trigger = trigger;

        setContentView(R.layout.layout_rate_dialog);

        ViewFinder.findView(getWindow(), R.id.not_really).setOnClickListener(this);
        ViewFinder.findView(getWindow(), R.id.yes).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        Analytics.get().logScreenRatingHint(autoShown, trigger);
        // Set after super.show() so the hint screen counts as open; ignoreFocus is reset because
        // the start event was just logged.
        currentState = hintState;
        ignoreFocus = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_really:
                Analytics.get().endScreenRatingHint();
                Analytics.get().logScreenFeedback();

                // The feedback and close buttons are found in the layout from the start but get
                // listeners only once their screen is shown.
                currentState = feedbackState;

                ViewFinder.findView(getWindow(), R.id.rate_not_really).setVisibility(View.VISIBLE);
                ViewFinder.findView(getWindow(), R.id.score_us_rl).setVisibility(View.GONE);

                ViewFinder.findView(getWindow(), R.id.feedback).setOnClickListener(this);
                ViewFinder.findView(getWindow(), R.id.not_really_close).setOnClickListener(this);
                break;
            case R.id.yes:
                Analytics.get().endScreenRatingHint();
                Analytics.get().logScreenRating();

                currentState = ratingState;

                ViewFinder.findView(getWindow(), R.id.rate_yes).setVisibility(View.VISIBLE);
                ViewFinder.findView(getWindow(), R.id.score_us_rl).setVisibility(View.GONE);

                ViewFinder.findView(getWindow(), R.id.score).setOnClickListener(this);
                ViewFinder.findView(getWindow(), R.id.yes_close).setOnClickListener(this);
                break;
            case R.id.not_really_close:
                Analytics.get().endScreenFeedback();
                // Zeroed before dismiss so dismiss's logFocusChange(false) sends no second end
                // event.
                currentState = 0;
                dismiss();
                break;
            case R.id.feedback:
                Analytics.get().endScreenFeedback();
                Analytics.get().logActionFeedback(false, trigger);
                AppPreferences.getInstance(getContext()).disableRateReminder();
                currentState = 0;
                dismiss();

                // Sent after dismiss, using the constructor's context rather than getContext().
                AppUtils.sendFeedbackEmail(context);
                break;
            case R.id.yes_close:
                Analytics.get().endScreenRating();
                currentState = 0;
                dismiss();
                break;
            case R.id.score:
                Analytics.get().endScreenRating();
                Analytics.get().logActionRate(autoShown, trigger);
                AppPreferences.getInstance(getContext()).disableRateReminder();
                currentState = 0;
                dismiss();

                AppUtils.openPlayStore(getContext());
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!ignoreFocus) {
            // Losing focus ends the current screen's event and regaining it starts that event
            // again.
            logFocusChange(hasFocus);
        } else {
            ignoreFocus = false;
        }
    }

    private void logFocusChange(boolean hasFocus) {
        // With currentState 0 no case matches, so nothing is logged.
        switch (currentState) {
            case hintState:
                if (hasFocus) {
                    Analytics.get().logScreenRatingHint(autoShown, trigger);
                } else {
                    Analytics.get().endScreenRatingHint();
                }
                break;
            case ratingState:
                if (hasFocus) {
                    Analytics.get().logScreenRating();
                } else {
                    Analytics.get().endScreenRating();
                }
                break;
            case feedbackState:
                if (hasFocus) {
                    Analytics.get().logScreenFeedback();
                } else {
                    Analytics.get().endScreenFeedback();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // If the dialog closes other than through its close or action buttons, currentState still
        // names a screen and this ends that screen's event.
        super.dismiss();
        logFocusChange(false);
        // Runs on every dismiss, whichever screen was open.
        AppPreferences.getInstance(getContext()).markRateShownToday();
    }
}
