/*
 * Hosts a TipDetailsFragment in R.id.fragment within the layout given by getLayoutId. The fragment
 * is built from the launch intent only on first creation, because the FragmentManager restores it
 * afterwards. New intents are forwarded to the existing fragment, back presses go to its onBack,
 * and video playback is stopped on every pause.
 */
package com.dalronix.recipes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.dalronix.recipes.fragments.TipDetailsFragment;
import com.dalronix.recipes.image.AppUtils;

public class TipDetailsActivity extends AdActivity {

    @Override
	protected int getLayoutId() {
        return R.layout.layout_details;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			TipDetailsFragment fragment = TipDetailsFragment.fromIntent(getIntent(), (byte) 2);
			ft.add(R.id.fragment, fragment);
			ft.commit();
		}
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.stopVideoPlayback(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        FragmentManager fm = getFragmentManager();
        // The fragment is found by container id because it was added without a tag. If it is
        // missing, the new intent is ignored.
        TipDetailsFragment tdf = (TipDetailsFragment) fm.findFragmentById(R.id.fragment);
        if (tdf != null) {
            tdf.updateIntent(intent);
        }
    }

	@Override
	public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        TipDetailsFragment tdf = (TipDetailsFragment) fm.findFragmentById(R.id.fragment);
        // Back handling is left entirely to the fragment. super.onBackPressed is never called, so
        // with no fragment a back press does nothing here.
        if (tdf != null) {
            tdf.onBack();
        }
    }

}
