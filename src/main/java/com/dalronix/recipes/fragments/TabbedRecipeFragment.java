/*
 * Hosts the main tabbed pager of recipe screens. On a fresh start, onCreate takes the tab order
 * from RecipeMainHandle, keeps the ids this device allows, and maps each id to its page position
 * in tabIndexMap. onSaveInstanceState saves that order so a recreated fragment reuses it.
 * onActivityCreated builds one child page per id, reusing restored children on recreation, then
 * binds the pager, an optional TabLayout and this page listener. Page changes, resume and unhide
 * report the current tab's screen through AppUtils, and selectTab moves the pager at once or holds
 * the request until the pager is bound.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.TabPagerAdapter;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.AppUtils.ScreenType;
import com.dalronix.recipes.nativelib.DailySource;
import com.dalronix.recipes.nativelib.RecipeMainHandle;

import java.util.ArrayList;
import java.util.HashMap;

public class TabbedRecipeFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Key is a TabType ordinal and value a page position; only ids that have a case in onCreate
     * get an entry. Example: order {0, 1, 9} gives DAILY→0, RECIPE_LIST→1, ALL_COMPOUND→2.
     */
    private HashMap<Integer, Integer> tabIndexMap;
    /**
     * Page fragments in pager order, refilled on each buildPages call.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Tab requested through selectTab before the pager had an adapter; NONE_FRAGMENT means no
     * request is waiting.
     */
    private TabType pendingTab = TabType.NONE_FRAGMENT;
    private TabSelectionListener tabSelectionListener;
    /**
     * True after a fresh start until the first report of the daily, course or all tab, so the
     * daily screen is entered with APP_LAUNCH once and with TAB_SWITCHING afterwards.
     */
    private boolean appLaunch = false;
    private boolean freshStart = false;

    /**
     * Tab ids in page order, so entry i is the id of page i; restored from the bundle under
     * SAVE_STATE_TAB_ORDERS on recreation.
     */
    private byte[] tabOrders;

    /**
     * If the pager has no adapter yet, the request is kept and applied in bindViewPager. A tab
     * that this device does not show (courses and all on tablets) leaves the current one.
     */
    public void selectTab(TabType tabType) {
        pendingTab = tabType;
        if (viewPager != null && viewPager.getAdapter() != null) {
            // NONE_FRAGMENT, or a tab missing from this device's order, has no key, so the pager
            // stays where it is but the request is still cleared.
            if (tabIndexMap.containsKey(pendingTab.ordinal()))
                viewPager.setCurrentItem(tabIndexMap.get(pendingTab.ordinal()), true);
            pendingTab = TabType.NONE_FRAGMENT;
        }
    }

    public void setTabSelectionListener(TabSelectionListener listener) {
        this.tabSelectionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            appLaunch = true;
            freshStart = true;
            // The handle is created with the tablet flag, and only its tab order is used here.
            RecipeMainHandle mainHandle = RecipeMainHandle.create(AppUtils.checkTablet(getActivity()), null, false);
            ArrayList<Byte> order = mainHandle.getTabsOrder();
            ArrayList<Object> os = new ArrayList<>();
            // Tablets keep tab ids 0..7, phones keep 0..9
            for (int i = 0; i < order.size(); i++) {
                // Example: a phone order {0, 8, 1, 9} keeps all four ids, while on a tablet 8 and
                // 9 fall outside 0..7 and only {0, 1} remains.
                if (AppUtils.checkTablet(getActivity())) {
                    if (order.get(i) >= 0 && order.get(i) <= 7) {
                        os.add(order.get(i));
                    }
                } else {
                    if (order.get(i) >= 0 && order.get(i) <= 9) {
                        os.add(order.get(i));
                    }
                }
            }
            // The kept ids are copied into a byte array so onSaveInstanceState can store them with
            // putByteArray; the cast unboxes each Byte held as Object.
            tabOrders = new byte[os.size()];
            for (int i = 0; i < os.size(); i++) {
                tabOrders[i] = (byte) os.get(i);
            }
        } else {
            tabOrders = savedInstanceState.getByteArray("SAVE_STATE_TAB_ORDERS");
        }

        // Maps each tab type's ordinal to its page position
        tabIndexMap = new HashMap<>();
        for (int i = 0; i < tabOrders.length; i++) {
            switch (tabOrders[i]) {
                case 0:
                    tabIndexMap.put(TabType.DAILY_FRAGMENT.ordinal(), i);
                    break;
                case 1:
                    tabIndexMap.put(TabType.RECIPE_LIST_FRAGMENT.ordinal(), i);
                    break;
                case 2:
                    tabIndexMap.put(TabType.TIP_LIST_FRAGMENT.ordinal(), i);
                    break;
                case 4:
                    tabIndexMap.put(TabType.LIFE_STYLE_FRAGMENT.ordinal(), i);
                    break;
                case 8:
                    tabIndexMap.put(TabType.COURSE_FRAGMENT.ordinal(), i);
                    break;
                case 9:
                    tabIndexMap.put(TabType.ALL_COMPOUND_FRAGMENT.ordinal(), i);
                    break;
                case 5:
                    tabIndexMap.put(TabType.RECIPE_KID_FRIENDLY_LIST_FRAGMENT.ordinal(), i);
                    break;
                case 6:
                    tabIndexMap.put(TabType.RECIPE_HEALTHY_LIST_FRAGMENT.ordinal(), i);
                    break;
                case 7:
                    tabIndexMap.put(TabType.RECIPE_VEGETARIAN_LIST_FRAGMENT.ordinal(), i);
                    break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so its pages may already exist
        // in the child fragment manager.
        boolean isRetainedFragment = savedInstanceState != null;
        buildPages(isRetainedFragment);
        bindViewPager(getView(), isRetainedFragment);
    }

    /**
     * Refills fragments and builds a new pagerAdapter from tabOrders. When isResume is true, each
     * page type that has a position in tabIndexMap is first looked up in the child fragment
     * manager, using the tag TabPagerAdapter.makeFragmentTag gives for that position. Any page
     * still null is then created with newInstance. Titles come from string resources in the same
     * loop, so titles[i] labels page i.
     */
    private void buildPages(boolean isResume) {
        if (fragments == null)
            fragments = new ArrayList<>(TabType.values().length);
        else
            fragments.clear();
        AllCompoundFragment allKindsCompoundFragment = null;
        DailyFragment dailyFragment = null;
        CourseFragment courseFragment = null;
        RecipeListFragment2 recipeListFragment = null;
        TipListFragment tipListFragment = null;
        LifeStyleListFragment lifeStyleListFragment = null;
        KidsFriendlyListFragment kidsFriendlyListFragment = null;
        HealthyListFragment healthyListFragment = null;
        VegetarianListFragment vegetarianListFragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (isResume) {
            // Reuse the pages the fragment manager restored
            try {
                if (tabIndexMap.get(TabType.ALL_COMPOUND_FRAGMENT.ordinal()) != null)
                    allKindsCompoundFragment = (AllCompoundFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.ALL_COMPOUND_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.DAILY_FRAGMENT.ordinal()) != null)
                    dailyFragment = (DailyFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.DAILY_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.COURSE_FRAGMENT.ordinal()) != null)
                    courseFragment = (CourseFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.COURSE_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.RECIPE_LIST_FRAGMENT.ordinal()) != null)
                    recipeListFragment = (RecipeListFragment2) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.RECIPE_LIST_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.TIP_LIST_FRAGMENT.ordinal()) != null)
                    tipListFragment = (TipListFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.TIP_LIST_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.LIFE_STYLE_FRAGMENT.ordinal()) != null)
                    lifeStyleListFragment = (LifeStyleListFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.LIFE_STYLE_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.RECIPE_KID_FRIENDLY_LIST_FRAGMENT.ordinal()) != null)
                    kidsFriendlyListFragment = (KidsFriendlyListFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.RECIPE_KID_FRIENDLY_LIST_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.RECIPE_HEALTHY_LIST_FRAGMENT.ordinal()) != null)
                    healthyListFragment = (HealthyListFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.RECIPE_HEALTHY_LIST_FRAGMENT.ordinal())));
                if (tabIndexMap.get(TabType.RECIPE_VEGETARIAN_LIST_FRAGMENT.ordinal()) != null)
                    vegetarianListFragment = (VegetarianListFragment) fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(tabIndexMap.get(TabType.RECIPE_VEGETARIAN_LIST_FRAGMENT.ordinal())));
            } catch (Exception e) {
                Log.e("AllRecipeFragment", "exception occur while restore fragment in viewpager,error: " + e);
            }
        }
        String[] titles = new String[tabOrders.length];
        for (int i = 0; i < tabOrders.length; i++) {
            switch (tabOrders[i]) {
                case 0:
                    if (dailyFragment == null)
                        dailyFragment = DailyFragment.newInstance();
                    fragments.add(dailyFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_today);
                    break;
                case 1:
                    if (recipeListFragment == null)
                        recipeListFragment = RecipeListFragment2.newInstance();
                    fragments.add(recipeListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_recipe);
                    break;
                case 2:
                    if (tipListFragment == null)
                        tipListFragment = TipListFragment.newInstance();
                    fragments.add(tipListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_tip);
                    break;
                case 4:
                    if (lifeStyleListFragment == null)
                        lifeStyleListFragment = LifeStyleListFragment.newInstance();
                    fragments.add(lifeStyleListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_life_style);
                    break;
                case 8:
                    if (courseFragment == null)
                        courseFragment = CourseFragment.newInstance();
                    fragments.add(courseFragment);
                    titles[i] = getActivity().getString(R.string.tab_course);
                    break;
                case 9:
                    if (allKindsCompoundFragment == null)
                        allKindsCompoundFragment = AllCompoundFragment.newInstance();
                    fragments.add(allKindsCompoundFragment);
                    titles[i] = getActivity().getString(R.string.tab_all);
                    break;
                case 5:
                    if (kidsFriendlyListFragment == null) {
                        kidsFriendlyListFragment = KidsFriendlyListFragment.newInstance();
                    }
                    fragments.add(kidsFriendlyListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_recipe_kid_friendly);
                    break;
                case 6:
                    if (healthyListFragment == null) {
                        healthyListFragment = HealthyListFragment.newInstance();
                    }
                    fragments.add(healthyListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_recipe_healthy);
                    break;
                case 7:
                    if (vegetarianListFragment == null) {
                        vegetarianListFragment = VegetarianListFragment.newInstance();
                    }
                    fragments.add(vegetarianListFragment);
                    titles[i] = getActivity().getString(R.string.tab_tile_recipe_vegetarian);
                    break;
            }
        }
        // The adapter uses the same child fragment manager that was searched above, so restored
        // pages are found again under their position tags.
        pagerAdapter = new TabPagerAdapter(fragmentManager, fragments, titles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        return inflater.inflate(R.layout.all_recipe_container, container, false);
    }

    /**
     * Called from onActivityCreated after buildPages, so pagerAdapter is normally already set; the
     * view passed in must already hold view_pager, so this runs after onCreateView.
     */
    void bindViewPager(View view, boolean resume) {
        viewPager = (ViewPager) ViewFinder.findView(view, R.id.view_pager);
        if (pagerAdapter == null) {
            buildPages(resume);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // The TabLayout is linked only if setTabLayout was called before this runs; passing true
        // to setupWithViewPager keeps its tabs in step with adapter changes.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager, true);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // A pending request is applied only on a fresh bind; on recreation it is neither applied
        // nor cleared.
        if (!resume && pendingTab != TabType.NONE_FRAGMENT) {
            if (tabIndexMap.containsKey(pendingTab.ordinal()))
                viewPager.setCurrentItem(tabIndexMap.get(pendingTab.ordinal()), true);
            pendingTab = TabType.NONE_FRAGMENT;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The listener gets the position, the page's raw tab id and its title, and then the new
        // screen is reported; moving to any tab other than id 0 calls stopVideoPlayback(true).
        if (tabSelectionListener != null) {
            tabSelectionListener.onTabSelected(i, tabOrders[i], pagerAdapter.getPageTitle(i));
        }
        reportCurrentScreen();
        // Tab id 0 is the daily tab
        if (tabOrders[i] != 0) {
            AppUtils.stopVideoPlayback(true);
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the filtered order lets onCreate rebuild tabIndexMap without RecipeMainHandle, so
        // page positions still match the tags of the restored child pages.
        outState.putByteArray("SAVE_STATE_TAB_ORDERS", tabOrders);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports only while visible; onHiddenChanged does the same when the fragment is shown
        // again, and onStop calls exitCurrentScreen under the same condition.
        if (!isHidden()) {
            reportCurrentScreen();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isHidden()) {
            AppUtils.exitCurrentScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            reportCurrentScreen();
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /**
     * Reads the pager's current page, or page 0 before the pager exists, and reports the screen
     * for that page's tab id. Example: with tabOrders {1, 0} and the pager on page 1, the id is 0,
     * so enterDailyScreen gets APP_LAUNCH the first time and TAB_SWITCHING after that. The course
     * tab also calls logScreenView on its page, found through tabIndexMap.
     */
    private void reportCurrentScreen() {
        int position = 0;
        if (viewPager != null) {
            position = viewPager.getCurrentItem();
        }
        switch (tabOrders[position]) {
            case 0:
                AppUtils.enterDailyScreen(appLaunch ? DailySource.APP_LAUNCH : DailySource.TAB_SWITCHING);
                appLaunch = false;
                break;
            case 1:
                AppUtils.switchScreen(ScreenType.RECIPE_LIST_SCREEN);
                break;
            case 2:
                AppUtils.switchScreen(ScreenType.TIP_LIST_SCREEN);
                break;
            case 4:
                AppUtils.switchScreen(ScreenType.LIFE_STYLE_LIST_SCREEN);
                break;
            case 8:
                AppUtils.switchScreen(ScreenType.COURSE_SCREEN);
                CourseFragment courseFragment = (CourseFragment) fragments.get(tabIndexMap.get(TabType.COURSE_FRAGMENT.ordinal()));
                if (courseFragment != null) {
                    courseFragment.logScreenView();
                }
                appLaunch = false;
                break;
            case 9:
                AppUtils.switchScreen(ScreenType.ALL_KIND_COMPOUND_LIST_SCREEN);
                appLaunch = false;
                break;
            case 5:
                AppUtils.switchScreen(ScreenType.RECIPE_KIDS_FRIENDLY_LIST_SCREEN);
                break;
            case 6:
                AppUtils.switchScreen(ScreenType.RECIPE_HEALTHY_LIST_SCREEN);
                break;
            case 7:
                AppUtils.switchScreen(ScreenType.RECIPE_VEGETARIAN_SCREEN);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (tabIndexMap != null) {
            tabIndexMap.clear();
            tabIndexMap = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        // The pager drops its adapter before releaseFragments is called on that adapter.
        viewPager.setAdapter(null);
        pagerAdapter.releaseFragments();
        pagerAdapter = null;
        super.onDestroy();
    }

    /**
     * Ordinals are used only as in-memory tabIndexMap keys, which onCreate rebuilds each time; the
     * saved state stores tab ids, not ordinals. NONE_FRAGMENT marks that no selection is pending.
     */
    public enum TabType {
        NONE_FRAGMENT,
        DAILY_FRAGMENT,
        COURSE_FRAGMENT,
        RECIPE_LIST_FRAGMENT,
        TIP_LIST_FRAGMENT,
        LIFE_STYLE_FRAGMENT,
        RECIPE_KID_FRIENDLY_LIST_FRAGMENT,
        RECIPE_HEALTHY_LIST_FRAGMENT,
        RECIPE_VEGETARIAN_LIST_FRAGMENT,
        ALL_COMPOUND_FRAGMENT
    }

    /**
     * Called from onPageSelected with the page position, that page's tab id from tabOrders, and
     * the pager's title for it.
     */
    public interface TabSelectionListener {
        void onTabSelected(int position, byte id, CharSequence title);
    }
}
