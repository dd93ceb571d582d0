/*
 * Hosts one RecipeDetailFragment inside the layout given to AdActivity through getLayoutId. New
 * intents and the back key are routed to that fragment. Video playback stops on every pause, and
 * the share directory is deleted when the activity is destroyed.
 */
package com.dalronix.recipes;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.norbelor.lib.io.FileUtils;
import com.dalronix.recipes.fragments.RecipeDetailFragment;
import com.dalronix.recipes.image.AppUtils;

public class DetailsActivity extends AdActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.layout_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment into R.id.fragment itself,
        // so it is added only on a fresh start to avoid a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment, RecipeDetailFragment.newInstance(getIntent(), (byte) 2));
            transaction.commit();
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
        RecipeDetailFragment detail = (RecipeDetailFragment) getFragmentManager().findFragmentById(R.id.fragment);
        if (detail != null) {
            detail.handleIntent(intent);
        }
    }

    /**
     * super.onBackPressed is not called, so leaving the screen is up to the fragment's exitScreen;
     * if no fragment is found, back does nothing.
     */
    @Override
    public void onBackPressed() {
        RecipeDetailFragment detail = (RecipeDetailFragment) getFragmentManager().findFragmentById(R.id.fragment);
        if (detail != null) {
            detail.exitScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.deleteFile(AppUtils.getShareDirectory(this));
    }
}
