/*
 * Shows a one-button dialog with a course subtitle and a progress line, and reports a confirm
 * press to a CourseFinishListener. The constructor builds every view; a click on the registered
 * button ends in dismiss, which drops the listener so it is called at most once.
 */
package com.dalronix.recipes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

public class CourseFinishDialog extends Dialog implements View.OnClickListener {
    private CourseFinishListener listener;

    public CourseFinishDialog(Context context, String title, int progress, int allProgress, CourseFinishListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;

        setContentView(R.layout.dialog_course_finish_layout);

        // The subtitle template takes the title; the finish template takes progress then
        // allProgress, for example 3 and 10.
        String template = context.getString(R.string.course_subtitle_text);
        String text = String.format(template, title);
        TextView textView = (TextView) ViewFinder.findView(getWindow(), R.id.course_subtitle_text);
        textView.setText(text);

        template = context.getString(R.string.course_finish_text);
        text = String.format(template, progress, allProgress);
        textView = (TextView) ViewFinder.findView(getWindow(), R.id.course_finish_text);
        textView.setText(text);

        View button = ViewFinder.findView(getWindow(), R.id.course_yes_button);
        button.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Cleared before closing so no callback can fire after the dialog is dismissed.
        listener = null;
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.course_yes_button:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;

            default:
                break;
        }

        dismiss();
    }
}
