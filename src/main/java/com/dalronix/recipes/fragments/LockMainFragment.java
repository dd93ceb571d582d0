/*
 * Shows two child pages in a swipeable pager with a page indicator: the recipe page at index 0 and
 * the recipe list at index 1. After a state restore it looks up the existing child fragments by
 * their adapter tags and creates new ones only where none is found. While the user swipes it fades
 * both pages' backgrounds. When the list page is showing, it records the lock-screen guide as
 * finished and asks the recipe page to refresh its guide.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.rd.PageIndicatorView;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.adapter.LockFragmentAdapter;
import com.dalronix.recipes.adapter.TabPagerAdapter;
import com.dalronix.recipes.image.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LockMainFragment extends Fragment implements
        ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    /**
     * Keys are enum ordinals and values are pager positions: LOCK_RECIPE_FRAGMENT (ordinal 1) maps
     * to 0 and LOCK_RECIPE_LIST_FRAGMENT (ordinal 2) maps to 1.
     */
    private HashMap<Integer, Integer> pageIndexes;
    private LockFragmentAdapter adapter;
    private PageIndicatorView pageIndicator;
    /**
     * A page to jump to when the view is first built; only a fresh, non-restored setup uses it and
     * then resets it.
     */
    private LockFragmentType pendingPage = LockFragmentType.LOCK_NONE_FRAGMENT;

    /**
     * LOCK_NONE_FRAGMENT holds ordinal 0, so a page's index in the fragments list is its ordinal
     * minus 1.
     */
    public enum LockFragmentType {
        LOCK_NONE_FRAGMENT,
        LOCK_RECIPE_FRAGMENT,
        LOCK_RECIPE_LIST_FRAGMENT
    }

    public enum LockGuideState {
        LOCK_GUIDE_STATE_NONE,
        LOCK_GUIDE_STATE_DISPLAYED,
        LOCK_GUIDE_STATE_FINISH
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onActivityCreated because initFragments reads it to find
        // restored children.
        pageIndexes = new HashMap<>();
        pageIndexes.put(LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal(), 0);
        pageIndexes.put(LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal(), 1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-null bundle means the child manager may already hold the pages from before.
        boolean restore = (savedInstanceState != null);

        initFragments(restore);
        setupViewPager(getView(), restore);
    }

    /**
     * Fills the fragments list in pager order (recipe page, then list page) and wraps it in a new
     * adapter on the child fragment manager.
     */
    private void initFragments(boolean restore) {
        if (fragments == null) {
            fragments = new ArrayList<>(LockFragmentType.values().length);
        } else {
            fragments.clear();
        }

        FragmentManager fm = getChildFragmentManager();

        LockRecipeFragment recipeFragment = null;
        RecipeListFragment recipeListFragment = null;
        // restore
        if (restore) {
            // If a tag lookup fails or the cast throws, the exception is only logged and that page
            // stays null, so a new instance replaces it below.
            try {
                recipeFragment = pageIndexes.get(LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal()) != null ?
                        (LockRecipeFragment) fm.findFragmentByTag(LockFragmentAdapter.tagForPosition(pageIndexes.get(LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal()))) : null;

                recipeListFragment = pageIndexes.get(LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal()) != null ?
                        (RecipeListFragment) fm.findFragmentByTag(LockFragmentAdapter.tagForPosition(pageIndexes.get(LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal()))) : null;

            } catch (Exception e) {
                Log.e("LockMainFragment","exception occur while restore fragment in viewpager,error: "+e);
            }
        }

        //Recipe fragment
        if (recipeFragment == null) {
            recipeFragment = LockRecipeFragment.newInstance();
        }

        fragments.add(recipeFragment);

        // recipe List fragment
        if (recipeListFragment == null) {
            recipeListFragment = RecipeListFragment.newInstance();
        }

        fragments.add(recipeListFragment);

        adapter = new LockFragmentAdapter(fm, fragments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.lock_main_fragment_layout, container, false);
        return v;
    }

    void setupViewPager(View root, boolean restore) {
        viewPager = (ViewPager) ViewFinder.findView(root, R.id.view_pager);

        // Already set when called from onActivityCreated; this covers a call made before
        // initFragments has run.
        if (adapter == null) {
            initFragments(restore);
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // A restored pager keeps its own current page, so the pending jump is applied only on a
        // fresh setup.
        if (!restore) {
            if (pendingPage != LockFragmentType.LOCK_NONE_FRAGMENT) {
                viewPager.setCurrentItem(pageIndexes.get(pendingPage.ordinal()), true);
                pendingPage = LockFragmentType.LOCK_NONE_FRAGMENT;
            }
        }

        pageIndicator = (PageIndicatorView) ViewFinder.findView(root, R.id.lock_page_indicator_view);
        pageIndicator.setViewPager(viewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // Both conditions together accept positions 0 and 1, which covers every position this
        // two-page pager reports.
        if (position == (LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal() - 1)
                || position == (LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal() - 1)) {
            RecipeListFragment recipeListFragment =
                    (RecipeListFragment) fragments.get(LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal() - 1);
            // At position 1 (list page settled) alpha is 1.0; at position 0 it follows the swipe,
            // so halfway to the list gives 0.5.
            float alpha = (position == (LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal() - 1)) ? 1.0f : positionOffset;
            if (recipeListFragment != null) {
                recipeListFragment.setBackgroundAlpha(alpha);
            }
            LockRecipeFragment recipeFragment =
                    (LockRecipeFragment) fragments.get(LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal() - 1);
            if (recipeFragment != null) {
                recipeFragment.setBackgroundAlpha(alpha);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        checkGuideFinished();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Hidden fragments skip the guide check; onHiddenChanged repeats it once the fragment is
        // shown again.
        if (!isHidden()) {
            checkGuideFinished();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaves the current screen only if this fragment was visible when it stopped.
        if (!isHidden()) {
            AppUtils.exitCurrentScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        if (!isHidden()) {
            checkGuideFinished();
        }
    }

    private void checkGuideFinished() {
        // Without a pager the page counts as 0, which never matches the list page.
        int page = viewPager != null ? viewPager.getCurrentItem() : 0;
        // Turns the pager position into an enum ordinal: current item 1 becomes 2, which matches
        // LOCK_RECIPE_LIST_FRAGMENT.
        page += 1;
        if (page == LockFragmentType.LOCK_RECIPE_LIST_FRAGMENT.ordinal()) {
            AppPreferences.getInstance(getActivity()).setLockScreenGuideState(LockGuideState.LOCK_GUIDE_STATE_FINISH.ordinal());
            LockRecipeFragment recipeFragment =
                (LockRecipeFragment) fragments.get(LockFragmentType.LOCK_RECIPE_FRAGMENT.ordinal() - 1);
            if (recipeFragment != null) {
                recipeFragment.updateGuide();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (pageIndexes != null) {
            pageIndexes.clear();
            pageIndexes = null;
        }

        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }

        // Detaches the adapter from the pager before clearing it, so the pager no longer holds the
        // cleared adapter.
        viewPager.setAdapter(null);
        adapter.clear();
        adapter = null;
        
        super.onDestroy();
    }


}
