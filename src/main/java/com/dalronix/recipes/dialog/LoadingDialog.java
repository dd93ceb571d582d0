/*
 * Shows a loading dialog whose animation starts as soon as it is built; tapping the background
 * layout closes it.
 */
package com.dalronix.recipes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
    public LoadingDialog(Context context){
        super(context, R.style.dialog);

        setContentView(R.layout.dialog_loading);
        ((AnimationDrawable)ViewFinder.findView(getWindow(), R.id.loading).getBackground()).start();
        ViewFinder.findView(getWindow(), R.id.loading_background_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.loading_background_layout:
                dismiss();
                break;
        }
    }
}
