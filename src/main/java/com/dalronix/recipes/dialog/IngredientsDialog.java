/*
 * Shows a lesson's ingredients in a list and lets the user start the lesson or put it off. The
 * constructor fills the subtitle with the lesson name, sizes and binds the list, and wires both
 * buttons to onClick. Only the start button reports back, passing the stored lesson and position
 * to the IngredientsStartListener before dismiss clears them.
 */
package com.dalronix.recipes.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.IngredientsAdapter;
import com.dalronix.recipes.nativelib.Lesson;

public class IngredientsDialog extends Dialog implements View.OnClickListener {

    private Lesson lesson;
    /**
     * Passed through unchanged to onStart; its meaning is set by the caller.
     */
    private int position;
    private TextView subtitleText;
    private RecyclerView recyclerView;
    private IngredientsStartListener listener;

    public IngredientsDialog(Activity activity, Lesson lesson, int position, IngredientsStartListener listener) {
        super(activity, R.style.dialog);
        this.lesson = lesson;
        this.position = position;
        this.listener = listener;

        setContentView(R.layout.dialog_ingredients_layout);

        String text = String.format(activity.getString(R.string.ingredients_dialog_subtitle), lesson.getName());
        subtitleText = (TextView) ViewFinder.findView(getWindow(), R.id.ingredients_subtitle_text);
        subtitleText.setText(text);

        recyclerView = (RecyclerView) ViewFinder.findView(getWindow(), R.id.ingredients_recycler_view);

        IngredientsAdapter adapter = new IngredientsAdapter(activity, lesson.getIngredients());
        int itemCount = adapter.getItemCount();
        // short lists shrink the list to fit their items
        if (itemCount < 6) {
            // Example: 3 items give a height of 3 item heights; 6 or more keep the layout's own
            // height, so the list scrolls.
            int dimension = activity.getResources().getDimensionPixelOffset(R.dimen.ingredients_item_height);
            recyclerView.getLayoutParams().height = itemCount * dimension;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        View button = ViewFinder.findView(getWindow(), R.id.ingredients_hold_on_button);
        button.setOnClickListener(this);

        // Both buttons share onClick; the hold-on button only reaches the dismiss at its end.
        button = ViewFinder.findView(getWindow(), R.id.ingredients_start_button);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ingredients_start_button:
                if (listener != null) {
                    // Runs before dismiss, which would otherwise have nulled lesson and listener.
                    listener.onStart(lesson, position);
                }
                break;

            default:
                break;
        }

        dismiss();
    }

    @Override
    public void dismiss() {
        // Releases the lesson and listener once closed; a later click finds a null listener and
        // only dismisses.
        super.dismiss();
        lesson = null;
        listener = null;
    }
}
