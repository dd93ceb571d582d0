/*
 * Shows pager pages as fragments that are found again by the tag getItemTag gives each position. A
 * page leaving the pager is detached, not removed, so instantiateItem can find it by tag and
 * reattach it instead of calling getItem. All adds, attaches and detaches in one pager update go
 * into one transaction, begun lazily by instantiateItem or destroyItem and committed in
 * finishUpdate. setPrimaryItem moves menu visibility and the user-visible hint to the current
 * page, and no pager state is saved or restored.
 */
package com.dalronix.recipes.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentSwitcherAdapter extends PagerAdapter {
	
	private static final String TAG = FragmentSwitcherAdapter.class.getSimpleName();

	/**
	 * Called only when the manager holds no fragment under the position's tag.
	 */
	public abstract Fragment getItem(int position);
    
    private final FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;
    
    public FragmentSwitcherAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
    
    @Override
    public void startUpdate(ViewGroup container) {
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first change in an update begins the shared transaction, and finishUpdate commits
        // it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        
        // Do we already have this fragment? 
        String name = getItemTag(position);
        // If the tag finds a fragment, it is reattached. Otherwise a new one is added to the
        // container under the same tag, so the tag must map to the same position every time.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            currentTransaction.attach(fragment);
        }else{
	     	fragment = getItem(position);
	     	currentTransaction.add(container.getId(), fragment,
	     			getItemTag(position));
        }

        // Pages other than the primary one start with their menu hidden and, from API 15, a false
        // user-visible hint; setPrimaryItem turns these on later.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            if (Build.VERSION.SDK_INT >= 15) {
                fragment.setUserVisibleHint(false);
            }            
        }
        
        return fragment;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        
        // Detaching keeps the fragment in the manager under its tag, so instantiateItem can
        // reattach it.
        currentTransaction.detach((Fragment) object);
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Nothing changes when the same fragment is set as primary again. Otherwise the old
        // primary loses its menu and hint, and the new one gets them.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                if (Build.VERSION.SDK_INT >= 15) {
                    currentPrimaryItem.setUserVisibleHint(false);
                }
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                if (Build.VERSION.SDK_INT >= 15) {
                    fragment.setUserVisibleHint(true);
                }
            }
            currentPrimaryItem = fragment;
        }
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        try {
			if (currentTransaction != null) {
			    // commitAllowingStateLoss lets the commit go ahead after the activity has saved
			    // its state; any exception is logged rather than thrown.
			    currentTransaction.commitAllowingStateLoss();
			    currentTransaction = null;
			}		
		} catch (Exception e) {
			Log.e(TAG, "Exception in finishUpdate, error=>" + e.toString());
		}
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page's view is the fragment's root view.
        return ((Fragment) object).getView() == view;
    }
    
    @Override
    public Parcelable saveState() {
        // Returns no state, and restoreState ignores what it is given.
        return null;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    /**
     * Being package-private, it can only be implemented by subclasses in this package.
     */
    abstract String getItemTag(int position);
}
