/*
 * Shows a single pantry fragment under a back button. The button and the system back key both give
 * the fragment's handleBackPressed the first chance and leave the screen only when it returns
 * false. On a fresh start the fragment is added with its class name as tag, and after recreation
 * it is looked up by that tag.
 */
package com.dalronix.recipes;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.fragments.PantryFragment;

public class PantryActivity extends OrientationActivity implements View.OnClickListener {
    private PantryFragment pantryFragment;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean hasSaveInstance = (savedInstanceState!=null);

        setContentView(R.layout.activity_pantry);
        setupViews();
        showPantryFragment(hasSaveInstance);
    }

    private void setupViews() {
        rootView = ViewFinder.findView(this, R.id.root);
        ViewFinder.findView(this, R.id.back).setOnClickListener(this);
    }

    /**
     * Only a fresh start commits a transaction; after recreation the reference is just refreshed
     * from the fragment manager.
     */
    private void showPantryFragment(boolean hasSaveInstance) {
        pantryFragment = null;
        if(hasSaveInstance){
            try {
                pantryFragment = (PantryFragment) getFragmentManager().findFragmentByTag(PantryFragment.class.getName());
            } catch (Exception e) {
            }
        }
        if (pantryFragment == null) {
            pantryFragment = PantryFragment.newInstance();
        }
        if(!hasSaveInstance){
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (!pantryFragment.isAdded()) {
                ft.add(R.id.fragment_container, pantryFragment, PantryFragment.class.getName());
            } else {
                ft.show(pantryFragment);
            }
            ft.commit();
        }
    }

      @Override
      public void onClick(View v) {
          switch (v.getId()) {
              case R.id.back:{
                  // Same rule as onBackPressed: a null fragment, or one that does not handle the
                  // press, lets the activity finish.
                  if (pantryFragment == null || !pantryFragment.handleBackPressed()) {
                      finish();
                  }
                  break;
              }
          }
      }

    @Override
    public void onBackPressed() {
        if(pantryFragment == null || !pantryFragment.handleBackPressed()){
            super.onBackPressed();
        }
    }
}
