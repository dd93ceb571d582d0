/*
 * Shows the app wall by hosting a single AppWallFragment under a back button that closes the
 * activity. On a fresh start the fragment is added with its class name as tag. After recreation
 * the fragment manager restores it on its own, so no transaction runs and the tag lookup only
 * refills the wallFragment field.
 */
package com.dalronix.recipes;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.fragments.AppWallFragment;

public class AppWallActivity extends OrientationActivity implements View.OnClickListener {
    private AppWallFragment wallFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall);
        bindBackButton();
        showWallFragment(savedInstanceState != null);
    }

    private void bindBackButton() {
        ViewFinder.findView(this, R.id.back).setOnClickListener(this);
    }

    /**
     * The tag lookup and its catch cover a restored state where the tagged fragment is missing or
     * of another type; in both cases a new instance is created instead.
     */
    private void showWallFragment(boolean savedInstance) {
        wallFragment = null;
        if (savedInstance) {
            try {
                wallFragment = (AppWallFragment) getFragmentManager().findFragmentByTag(AppWallFragment.class.getName());
            } catch (Exception e) {
            }
        }
        if (wallFragment == null) {
            wallFragment = AppWallFragment.newInstance();
        }

        // The transaction runs only on a fresh start, because adding again after recreation would
        // place a second copy over the restored fragment.
        if (!savedInstance) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (!wallFragment.isAdded()) {
                transaction.add(R.id.fragment_container, wallFragment, AppWallFragment.class.getName());
            } else {
                transaction.show(wallFragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            default:
                return;
        }
    }
}
