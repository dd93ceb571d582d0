/*
 * Runs the app's home screen. In landscape it builds a sliding menu, and in portrait a drawer with
 * a collapsing app bar. It keeps two fragments, the tabbed recipe list and the saved recipes, at
 * positions given by MainTab ordinals. It switches between them with hide/show fragment
 * transactions, driven by nav clicks, back presses and incoming intents. The fragment index, home
 * touch mode and page title go into the instance state and are read back in onCreate before
 * setupViews builds the fragments. A playable ad is preloaded and offered through the take-a-break
 * nav item, an exit ad may appear on a double back press, and onDestroy releases the ads, the
 * video player, the fragment list and Glide's memory cache.
 */
package com.dalronix.recipes;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldedor.playableads.listeners.AdConfigTask;
import com.beldedor.playableads.listeners.PlayableEventListener;
import com.beldedor.playableads.listeners.PlayableListener;
import com.bumptech.glide.Glide;
import com.norbelor.lib.thread.UiThread;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.IntCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.ads.InterstitialAdManager;
import com.dalronix.recipes.dialog.LoadingDialog;
import com.dalronix.recipes.dialog.RatingDialog;
import com.dalronix.recipes.dialog.UpdateDialog;
import com.dalronix.recipes.fragments.SavedRecipesFragment;
import com.dalronix.recipes.fragments.TabbedRecipeFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.AdHelper;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.RatingHintTrigger;
import com.dalronix.recipes.nativelib.RecipeMainHandle;
import com.dalronix.recipes.nativelib.VersionChecker;
import com.dalronix.recipes.player.FullScreenVideoController;
import com.dalronix.recipes.service.NotificationService;

import java.util.ArrayList;
import java.util.Date;

/**
 * The landscape flag decides which nav widget setupViews creates: slidingMenu in landscape,
 * drawerLayout otherwise. The other one stays null, so every nav method checks the flag before
 * touching either.
 */
public class MainActivity extends AdActivity implements DialogInterface.OnDismissListener, DrawerLayout.DrawerListener, View.OnClickListener, PlayableListener, SlidingMenu.c, SlidingMenu.e, SlidingMenu.g, TabbedRecipeFragment.TabSelectionListener {
    private static final String TAG2 = MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;

    /**
     * Seven icons for the take-a-break nav item; updateBreakButton indexes this array with
     * playGameIconIndex, so the stored index must stay within 0..6.
     */
    private static final int[] playGameIcons = new int[]{
            R.drawable.play_game_icon0,
            R.drawable.play_game_icon1,
            R.drawable.play_game_icon2,
            R.drawable.play_game_icon3,
            R.drawable.play_game_icon4,
            R.drawable.play_game_icon5,
            R.drawable.play_game_icon6
    };
    /**
     * Set by onLoadFailed; updateBreakButton consumes it by starting a new load and clearing it,
     * so a failed load is retried at the next nav refresh.
     */
    private boolean adErrorShown;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinatorLayout;
    /**
     * -1 means no icon chosen yet; onCreate reads the stored index once, then calls
     * advancePlayGameAdIndex so the preference moves on for the next instance.
     */
    private int playGameIconIndex = -1;
    private SlidingMenu slidingMenu;
    private TextView headerTitle;
    private View searchButton;
    private View search2Button;
    private View appWallButton;
    private boolean appWallEnabled;
    /**
     * The add order in setupFragments must match the MainTab ordinals, because showFragment and
     * onBackPressed index this list by ordinal.
     */
    private ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    private int currentFragmentIndex;
    private View navContainer;
    private View navMenuTipView;
    private InterstitialAdManager exitAdManager;
    private String pageTitle;
    /**
     * Sliding-menu touch mode applied when the all-recipes fragment is shown in landscape; it is
     * saved and restored with the instance state.
     */
    private int homeTouchMode;
    private FullScreenVideoController player;
    private AdConfigTask interstitialAd;
    private LoadingDialog adLoadingDialog;

    @Override
    public void onTabSelected(int position, byte type, CharSequence title) {
        if (landscape) {
            if (position == 0) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
        } else {
            if (type == 0) {
                pageTitle = getDateTitle();
            } else {
                pageTitle = getResources().getString(R.string.tasty_recipes);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the ad loading dialog matters here. Its dismissal, by the user or by
        // onLoaded/onLoadFailed, cancels the pending timeout so adTimeoutTask cannot fire for a
        // dialog that is already gone.
        if (dialog == adLoadingDialog || dialog.equals(adLoadingDialog)) {
            UiThread.removeCallbacks(adTimeoutTask);
            adLoadingDialog = null;
        }
    }

    private enum MainTab {
        ALL_RECIPES_FRAGMENT, SAVED_RECIPE_FRAGMENT
    }

    /**
     * Posted for 10 000 ms when take-a-break starts a load; if it runs first, the load is handled
     * as failed, which closes the dialog and shows the error toast.
     */
    private Runnable adTimeoutTask = new Runnable() {
        @Override
        public void run() {
            onLoadFailed();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isSplashAdEnabled(boolean isItITimeForAd) {
        return AdHelper.isSplashAdEnabled(isItITimeForAd);
    }

    @Override
    protected boolean shouldShowSplashAd(boolean isItITimeForAd) {
        Intent intent = getIntent();
        // The splash ad is requested only when the launch intent carries no EXTRA_MAIN_FROM or
        // carries 0 for it.
        short from = intent.getShortExtra("EXTRA_MAIN_FROM", (short) 0);
        return from == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkVersion();

        super.onCreate(savedInstanceState);

        boolean hasSaveInstance = savedInstanceState != null;

        // The exit ad manager exists only when exit ads are enabled; showExitAdAndFinish and
        // onDestroy both check it for null.
        if (AdHelper.isExitingAdEnabled()) {
            exitAdManager = new InterstitialAdManager(AdHelper.getExitingAdPlacements(), (byte) 7);
            exitAdManager.start(this);
        }
        //init params
        {
            // The default is the all-recipes fragment. A saved state overrides the index, touch
            // mode and title, while a fresh start uses full-screen touch mode and today's date as
            // the title.
            currentFragmentIndex = MainTab.ALL_RECIPES_FRAGMENT.ordinal();
            if (hasSaveInstance) {
                homeTouchMode = savedInstanceState.getInt(KEY_HOME_TOUCH_MODE);
                currentFragmentIndex = savedInstanceState.getInt(KEY_CURRENT_FRAGMENT_INDEX, MainTab.ALL_RECIPES_FRAGMENT.ordinal());
                pageTitle = savedInstanceState.getString(KEY_VIEW_PAGE_TITLE);
            } else {
                homeTouchMode = SlidingMenu.TOUCHMODE_FULLSCREEN;
                pageTitle = getDateTitle();
            }

            // The playable ad reports back through this activity's PlayableListener methods below.
            // The null check keeps one instance per activity.
            if (interstitialAd == null) {
                interstitialAd = new AdConfigTask(this, getString(R.string.playable_ads_placement));
                interstitialAd.setListener(this);
                interstitialAd.setDebugMode(false);
            }

            // Preloading happens only in portrait, which matches updateBreakButton showing the
            // take-a-break item only in portrait.
            if (!interstitialAd.isReady() && !landscape) {
                interstitialAd.load();
            }

            if (playGameIconIndex == -1) {
                playGameIconIndex = AppPreferences.getInstance(this).getPlayGameAdIndex();
                AppPreferences.getInstance(this).advancePlayGameAdIndex();
            }
        }

        // setupViews reads currentFragmentIndex through setupFragments, so the saved index must be
        // restored before this call.
        setupViews(hasSaveInstance);

        // A rating request from the launch intent is honoured only on a fresh start, and the flag
        // is reset on the intent so the same intent does not open the dialog again.
        if (!hasSaveInstance && getIntent().getBooleanExtra("extra_show_rate", false)) {
            getIntent().putExtra("extra_show_rate", false);
            RatingHintTrigger trigger = (RatingHintTrigger) getIntent().getSerializableExtra("extra_show_rate_trigger");
            new RatingDialog(this, false, trigger).show();
        }
        // Sends NotificationService this action on every creation, including recreations.
        startService(new Intent(this, NotificationService.class).setAction("com.dalronix.recipes.action.RECOMMENDATION_COMPENSATION"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops inline playback and pauses the full-screen player, but only if one was ever
        // created through getPlayer.
        AppUtils.stopVideoPlayback(true);
        if (player != null) player.pauseCurrentPlayer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused activity handles the same extras as onCreate, with the rating request taking
        // precedence. Note that the rate flag is reset on the activity's stored intent, which
        // onNewIntent does not replace.
        if (intent.getBooleanExtra("extra_show_rate", false)) {
            getIntent().putExtra("extra_show_rate", false);
            RatingHintTrigger trigger = (RatingHintTrigger) intent.getSerializableExtra("extra_show_rate_trigger");
            new RatingDialog(this, false, trigger).show();
        } else if (intent.getBooleanExtra("extra_is_lesson", false)) {
            // Logs the lesson id, or 0 when absent. After showFragment(0) currentFragment is the
            // TabbedRecipeFragment, which makes the cast on the following line valid.
            Analytics.get().logNotifyLessonClick(intent.getLongExtra("com.dalronix.recipes.extra.LESSON.ID", 0));
            //show lesson page
            showFragment(MainTab.ALL_RECIPES_FRAGMENT.ordinal(), false);
            ((TabbedRecipeFragment) currentFragment).selectTab(TabbedRecipeFragment.TabType.COURSE_FRAGMENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 10001 can ask for the rating dialog through the same
        // extras used by the launch intent.
        if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("extra_show_rate", false)) {
                RatingHintTrigger trigger = (RatingHintTrigger) data.getSerializableExtra("extra_show_rate_trigger");
                new RatingDialog(this, false, trigger).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.norbelor.stats.PageTracker.onPageResume("");
        // Sidebar analytics restart on resume if the nav is still open, pairing with
        // endScreenSidebar in onStop. updateNavTip rereads its preference on each resume.
        if (!landscape && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            Analytics.get().logScreenSidebar();
        } else if (landscape && slidingMenu.b()) {
            Analytics.get().logScreenSidebar();
        }
        updateNavTip();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!landscape && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            Analytics.get().endScreenSidebar();
        } else if (landscape && slidingMenu.b()) {
            Analytics.get().endScreenSidebar();
        }
    }

    /**
     * Either 0 or 1: the first back press on the home fragment sets it to 1, and a runnable posted
     * for 2000 ms sets it back to 0.
     */
    private int backPressCount = 0;

    @Override
    public void onBackPressed() {
        // An open nav is closed first. On the all-recipes fragment, the first press shows the exit
        // tip and arms the two-second window, and a second press inside it shows the exit ad and
        // finishes. On the saved fragment, back clicks the recipes nav item, which returns home
        // instead of leaving.
        if (isNavOpen()) {
            closeNav();
            return;
        }
        if (currentFragment == fragments.get(MainTab.ALL_RECIPES_FRAGMENT.ordinal())){
            if (backPressCount == 1) {//actual press twice to back
                showExitAdAndFinish();
            }
            if (backPressCount == 0) {
                backPressCount = 1;
                Toast.makeText(this, R.string.tip_exit_app, Toast.LENGTH_SHORT).show();
                UiThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 2000);
            }
        } else {
            ViewFinder.findView(this, R.id.recipes_ll).callOnClick();
        }
    }

    /**
     * Landscape registers this activity as the sliding menu's listeners and sets its content and
     * menu layouts; portrait wires the drawer, app bar and nav container instead. setupFragments
     * runs last because showFragment uses headerTitle, searchButton, search2Button, appWallButton
     * and the nav items found here.
     */
    private void setupViews(boolean hasSaveInstance) {
        if (landscape) {
            slidingMenu = (SlidingMenu) ViewFinder.findView(this, R.id.sliding_menu);
            slidingMenu.setOnOpenedListener(this);
            slidingMenu.setOnClosedListener(this);
            slidingMenu.setChangedListener(this);
            slidingMenu.setContent(R.layout.activity_main_content);
            slidingMenu.setMenu(R.layout.nav_drawer_view);
            ViewFinder.findView(this, R.id.nav_close).setOnClickListener(this);
        } else {
            drawerLayout = (DrawerLayout) ViewFinder.findView(this, R.id.drawer);
            drawerLayout.addDrawerListener(this);
            appBarLayout = (AppBarLayout) ViewFinder.findView(this, R.id.all_recipe_container);
            coordinatorLayout = (CoordinatorLayout) ViewFinder.findView(this, R.id.coordinator_layout);
            navContainer = ViewFinder.findView(this, R.id.nav_container);
            navContainer.setOnClickListener(this);
            ViewFinder.findView(navContainer, R.id.nav_top_img).setOnClickListener(this);
        }
        // Read once; both this visibility and the later ones in showFragment depend on it.
        appWallEnabled = RecipeMainHandle.create(false,null,false).appWallEnabled();
        navMenuTipView = ViewFinder.findView(this, R.id.nav_menu_tip_view);
        headerTitle = (TextView) ViewFinder.findView(this, R.id.header_title);
        tabLayout = (TabLayout) ViewFinder.findView(this, R.id.tab_layout);
        ((TextView) ViewFinder.findView(this, R.id.version)).setText("");
        ViewFinder.findView(this, R.id.open_nav).setOnClickListener(this);
        searchButton = ViewFinder.findView(this, R.id.search);
        searchButton.setOnClickListener(this);
        search2Button = ViewFinder.findView(this, R.id.search2);
        search2Button.setOnClickListener(this);
        appWallButton = ViewFinder.findView(this, R.id.app_wall);
        appWallButton.setOnClickListener(this);
        appWallButton.setVisibility(!appWallEnabled?View.GONE:View.VISIBLE);

        ViewFinder.findView(this, R.id.recipes_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.pantry_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.my_save_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.settings_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.rate_us_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.feedback_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.about_ll).setOnClickListener(this);
        ViewFinder.findView(this, R.id.take_a_break_ll).setOnClickListener(this);

        setupFragments(hasSaveInstance);
    }

    /**
     * After recreation the fragment manager may already hold fragments tagged with their class
     * names. Those are reused so none is added twice, and new ones are created only when missing.
     * The main fragment gets the listener and tab layout on every call, because a fragment rebuilt
     * by the manager does not keep them.
     */
    private void setupFragments(boolean hasSaveInstance) {
        if (fragments == null) {
            fragments = new ArrayList<>(MainTab.values().length);
        }
        fragments.clear();

        TabbedRecipeFragment mainFrag = null;
        Fragment savedFrag = null;

        if (hasSaveInstance) {
            mainFrag = (TabbedRecipeFragment) getFragmentManager().findFragmentByTag(TabbedRecipeFragment.class.getName());
            savedFrag = getFragmentManager().findFragmentByTag(SavedRecipesFragment.class.getName());
        }

        if (mainFrag == null) {
            mainFrag = new TabbedRecipeFragment();
            // A lesson notification at first launch preselects the course tab before the fragment
            // is added.
            if (!hasSaveInstance && getIntent().getBooleanExtra("extra_is_lesson", false)) {
                Analytics.get().logNotifyLessonClick(getIntent().getLongExtra("com.dalronix.recipes.extra.LESSON.ID", 0));
                //show lesson page
                mainFrag.selectTab(TabbedRecipeFragment.TabType.COURSE_FRAGMENT);
            }
        }
        mainFrag.setTabSelectionListener(this);
        mainFrag.setTabLayout(tabLayout);
        fragments.add(mainFrag);

        if(savedFrag == null) savedFrag = new SavedRecipesFragment();
        fragments.add(savedFrag);

        showFragment(currentFragmentIndex, hasSaveInstance);
    }

    /**
     * After recreation every added fragment is hidden, since currentFragment is still null while
     * the manager may have restored several. Otherwise only the current one is hidden. The target
     * is looked up by its class-name tag first, so an instance already in the manager is shown
     * rather than added again.
     */
    private void showFragment(int index, boolean hasSaveInstance) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (hasSaveInstance) {
            for (Fragment f : fragments) {
                if (f.isAdded()) {
                    ft.hide(f);
                }
            }
        } else {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
        }

        Fragment fragment = getFragmentManager().findFragmentByTag(fragments.get(index).getClass().getName());
        if (fragment == null) fragment = fragments.get(index);
        currentFragment = fragment;
        if (!fragment.isAdded()) {
            ft.add(R.id.fragment_container, fragment, fragment.getClass().getName());
        } else {
            ft.show(fragment);
        }
        ft.commit();

        currentFragmentIndex = index;

        // refreshNavItems resets every item to its normal look, and in portrait closes the drawer,
        // before the branch below highlights the chosen item. Example: index 1 shows the header
        // title and search2, hides search, app wall and tabs, and in portrait collapses the app
        // bar.
        refreshNavItems();
        if (index == MainTab.ALL_RECIPES_FRAGMENT.ordinal()) {
            headerTitle.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            appWallButton.setVisibility(!appWallEnabled?View.GONE:View.VISIBLE);
            search2Button.setVisibility(View.GONE);
            setNavItemSelected(ViewFinder.findView(this, R.id.recipes_ll), R.drawable.recipes_active);
            if (landscape) {
                slidingMenu.setTouchModeAbove(homeTouchMode);
            }
            ViewFinder.findView(this, R.id.tab_layout).setVisibility(View.VISIBLE);
        } else if (index == MainTab.SAVED_RECIPE_FRAGMENT.ordinal()) {
            headerTitle.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            appWallButton.setVisibility(View.GONE);
            search2Button.setVisibility(View.VISIBLE);
            if (landscape) {
                slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            } else {
                collapseAppBar();
            }
            setNavItemSelected(ViewFinder.findView(this, R.id.my_save_ll), R.drawable.save_2);
            ViewFinder.findView(this, R.id.tab_layout).setVisibility(View.GONE);
        }
    }

    private String getDateTitle() {
        // Uses the device's short date format for the current day.
        return DateFormat.getDateFormat(getApplicationContext()).format(new Date());
    }

    private void collapseAppBar() {
        // Collapses by passing the app bar's behavior a fling of -1000 vertical velocity marked as
        // consumed; nothing happens when the layout params carry no behavior.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.onNestedFling(coordinatorLayout, appBarLayout, null, 0, -1000f, true);
        }
    }

    private final static String KEY_HOME_TOUCH_MODE = "KEY_HOME_TOUCH_MODE";
    private final static String KEY_CURRENT_FRAGMENT_INDEX = "KEY_CURRENT_FRAGMENT_INDEX";
    private final static String KEY_VIEW_PAGE_TITLE = "KEY_VIEW_PAGE_TITLE";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HOME_TOUCH_MODE, homeTouchMode);
        outState.putInt(KEY_CURRENT_FRAGMENT_INDEX, currentFragmentIndex);
        outState.putString(KEY_VIEW_PAGE_TITLE, pageTitle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        homeTouchMode = savedInstanceState.getInt(KEY_HOME_TOUCH_MODE);
        currentFragmentIndex = savedInstanceState.getInt(KEY_CURRENT_FRAGMENT_INDEX);
        pageTitle = savedInstanceState.getString(KEY_VIEW_PAGE_TITLE);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        Analytics.get().logScreenSidebar();
        AppUtils.stopVideoPlayback(true);
        refreshNavigation();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        Analytics.get().endScreenSidebar();
        refreshNavigation();
    }

    @Override
    public void g() {
        Analytics.get().logScreenSidebar();
        refreshNavigation();
    }

    @Override
    public void e_() {
        // Ends the sidebar screen and refreshes the nav items, like onDrawerClosed.
        Analytics.get().endScreenSidebar();
        refreshNavigation();
    }

    @Override
    public void a(int position) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Lets callers check for a player without creating one, unlike getPlayer, which creates it
     * lazily on first call.
     */
    public boolean hasPlayer() {
        return player != null;
    }

    public FullScreenVideoController getPlayer() {
        if (player == null) {
            player = FullScreenVideoController.create(this);
        }
        return player;
    }

    public void openNav() {
        if (landscape) {
            slidingMenu.c(true);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeNav() {
        if (landscape) {
            slidingMenu.b(true);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    public boolean isNavOpen() {
        // Each branch reads only the nav widget that exists for the current orientation, so the
        // null one is never touched.
        return (!landscape && drawerLayout.isDrawerOpen(GravityCompat.START)) ||
                (landscape && slidingMenu.b());
    }

    public void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Items that open another screen or dialog close the nav first. The recipes and saved
        // items go through showFragment, which closes the portrait drawer itself through
        // refreshNavItems.
        switch (v.getId()) {
            case R.id.open_nav: {
                openNav();
                break;
            }
            case R.id.search:
            case R.id.search2: {
                openSearch();
                break;
            }
            case R.id.app_wall: {
                startActivity(new Intent(this, AppWallActivity.class));
                break;
            }
            case R.id.not_really: {
                //just close this activity
                finish();
                break;
            }
            case R.id.recipes_ll: {
                showFragment(MainTab.ALL_RECIPES_FRAGMENT.ordinal(), false);
                break;
            }
            case R.id.pantry_ll: {
                closeNav();
                startActivity(new Intent(this, PantryActivity.class));
                break;
            }
            case R.id.my_save_ll: {
                showFragment(MainTab.SAVED_RECIPE_FRAGMENT.ordinal(), false);
                break;
            }
            case R.id.settings_ll: {
                closeNav();
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            }
            case R.id.rate_us_ll: {
                closeNav();
                new RatingDialog(this, true, RatingHintTrigger.NONE).show();
                break;
            }
            case R.id.feedback_ll: {
                Analytics.get().logActionFeedback(true, RatingHintTrigger.NONE);
                closeNav();
                AppUtils.sendFeedbackEmail(this);
                break;
            }
            case R.id.take_a_break_ll: {
                // A ready ad is shown at once. Otherwise any earlier timeout is cancelled, a new
                // load starts, a loading dialog opens and the 10-second timeout is armed;
                // onLoaded, onLoadFailed or the timeout then closes the dialog.
                if (interstitialAd.isReady()) {
                    showInterstitialAd();
                } else {
                    UiThread.removeCallbacks(adTimeoutTask);
                    interstitialAd.load();
                    adLoadingDialog = new LoadingDialog(this);
                    adLoadingDialog.setOnDismissListener(this);
                    adLoadingDialog.show();
                    UiThread.postDelayed(adTimeoutTask, 1000 * 10);
                }
                break;
            }
            case R.id.nav_close: {
                closeNav();
                break;
            }
        }
    }

    private void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show("cp_inter");
        }
    }

    /**
     * Resets every item to its normal colour and icon so that only the item later passed to
     * setNavItemSelected stands out. In portrait it also closes the drawer.
     */
    private void refreshNavItems() {
        if (!landscape) {//hide nav
            closeNav();
        }
        setNavItemNormal(ViewFinder.findView(this, R.id.recipes_ll), R.drawable.recipes);
        setNavItemNormal(ViewFinder.findView(this, R.id.pantry_ll), R.drawable.search_pantry);
        setNavItemNormal(ViewFinder.findView(this, R.id.my_save_ll), R.drawable.save_1);
        setNavItemNormal(ViewFinder.findView(this, R.id.rate_us_ll), R.drawable.rate);
        setNavItemNormal(ViewFinder.findView(this, R.id.feedback_ll), R.drawable.feedback);
        setNavItemNormal(ViewFinder.findView(this, R.id.about_ll), R.drawable.about);
        refreshNavigation();
    }

    private void setNavItemNormal(View container, int iconId) {
        ((TextView) ViewFinder.findView(container, R.id.nav_item_tv)).setTextColor(getResources().getColor(R.color.word_dark2));
        ((ImageView) ViewFinder.findView(container, R.id.nav_item_icon)).setImageResource(iconId);
    }

    private void setNavItemSelected(View container, int iconId) {
        ((TextView) ViewFinder.findView(container, R.id.nav_item_tv)).setTextColor(getResources().getColor(R.color.main_word_select));
        ((ImageView) ViewFinder.findView(container, R.id.nav_item_icon)).setImageResource(iconId);
    }

    private void checkVersion() {
        // A packId of 0 shows nothing. Any other value opens the update dialog, and a packId of 2
        // also makes that dialog non-cancelable.
        VersionChecker.create().check(1049, new IntCallback() {
            @Override
            public void onResult(int packId) {
                if (packId != 0) {
                    UpdateDialog dialog = new UpdateDialog(MainActivity.this, packId, MainActivity.this);
                    if (packId == 2)
                        dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    private void showExitAdAndFinish() {
        // The ad from getFacebookAd is preferred over getAdMobAd, and at most one is shown. The
        // activity finishes in every case, including when no ad is available.
        if (exitAdManager != null && AdHelper.isExitingAdEnabled()) {
            if (exitAdManager.getFacebookAd() != null) {
                exitAdManager.getFacebookAd().show();
            } else if (exitAdManager.getAdMobAd() != null) {
                exitAdManager.getAdMobAd().show();
            }
        }
        finish();
    }

    /**
     * Portrait only; reads isLockScreenRedTipActive, while updateSettingsTip reads
     * isLockScreenRedTipVisible for the settings item.
     */
    private void updateNavTip() {
        if (!landscape) {
            boolean show = AppPreferences.getInstance(this).isLockScreenRedTipActive();
            if (navMenuTipView != null) navMenuTipView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateSettingsTip() {
        if (!landscape) {
            boolean show = AppPreferences.getInstance(this).isLockScreenRedTipVisible();
            ViewFinder.findView(ViewFinder.findView(this, R.id.settings_ll), R.id.nav_item_tip_view).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The item appears only in portrait, when AdHelper.isHomeSpiritEnabled is true and the
     * interstitial reports ready. A pending failure triggers one reload here, and the item stays
     * hidden unless isReady already returns true.
     */
    private void updateBreakButton() {
        boolean show = false;
        if (AdHelper.isHomeSpiritEnabled() && !landscape) {
            if (adErrorShown) {
                interstitialAd.load();
                adErrorShown = false;
            }
            setNavItemNormal(ViewFinder.findView(this, R.id.take_a_break_ll), playGameIcons[playGameIconIndex]);
            show = interstitialAd.isReady();
        }
        ViewFinder.findView(this, R.id.take_a_break_ll).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on every nav open, close and fragment switch, so the tips and the break item reflect
     * current preferences and ad state.
     */
    private void refreshNavigation() {
        updateSettingsTip();
        updateBreakButton();
        updateNavTip();
    }

    @Override
    public void onLoaded() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
            UiThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, 1500);
        }
        adLoadingDialog = null;
    }

    @Override
    public void onLoadFailed() {
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
            Toast.makeText(this, R.string.play_game_ad_error_tip, Toast.LENGTH_SHORT).show();
        }
        adErrorShown = true;
        adLoadingDialog = null;
    }

    @Override
    public void onClicked() {
        Analytics.get().logHomeSpiritAdClick();
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onPlayed() {
        Analytics.get().logHomeSpiritAdShow();
    }

    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.setListener((PlayableEventListener) null);
            interstitialAd.destroy();
        }
        interstitialAd = null;
        UiThread.removeCallbacks(adTimeoutTask);
        if (adLoadingDialog != null) {
            adLoadingDialog.dismiss();
        }
        if (exitAdManager != null) {
            exitAdManager.destroy();
            exitAdManager = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }

        Glide.get(getApplicationContext()).clearMemory();
        super.onDestroy();
    }
}
