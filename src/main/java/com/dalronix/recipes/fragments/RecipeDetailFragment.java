/*
 * Shows one recipe's detail page: name, HTML description, source link, ingredients and directions,
 * ad slots, comments, favorite and share actions, and an optional course-day panel. A
 * RecipeDetailPresenter holds the recipe data, and nearly every getter here delegates to it. The
 * overridden hooks inflateTopAd, inflateBottomAd, addFragments or restoreFragments, updateUi and
 * bindDetails build and fill the page. Full mode, used on action-bar screens or when fromType is
 * 1, lists every ingredient and direction in child RecipeStepsFragments. Summary mode shows counts
 * and a first step, with a link to DetailsActivity. Course day and status live in the arguments
 * bundle so that a recreated fragment reads them back.
 */
package com.dalronix.recipes.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.CommentActivity;
import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TakePhotoActivity;
import com.dalronix.recipes.ads.AppPreferences;
import com.dalronix.recipes.dialog.LoadingDialog;
import com.dalronix.recipes.dialog.RatingDialog;
import com.dalronix.recipes.html.ListTagHandler;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.nativelib.RatingHintTrigger;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.presenters.RecipeDetailPresenter;
import com.dalronix.recipes.widget.NativeAdContainer;

public class RecipeDetailFragment extends BaseDetailsFragment {

	private static final String TAG7 = RecipeDetailFragment.class.getSimpleName();

	/**
	 * Created in onCreate and released and cleared in onDestroy; most methods assume it is
	 * non-null.
	 */
	private RecipeDetailPresenter presenter;

	private TextView nameText;
	private TextView infoText;
	private TextView sourceText;
	private TextView ingredientsTitle;
	private TextView directionsTitle;
	private TextView ingredientsText;
	private TextView directionsText;
    private TextView dayText;
    private TextView reachedDayText;

	private RecipeStepsFragment ingredientsFragment;
	private RecipeStepsFragment directionsFragment;

	private SkipPageFragment skipPageFragment;

	private TextView authorText;

	private View rootView;

    private View finishRecipeView;
    private View giveUpView;
    private TextView currentDayIcon;
	private View okIconView;
	/**
	 * Zero-based course day; the label shows it plus one.
	 */
	private byte currentDay;
	/**
	 * Course status of the recipe; 1 is the finished state, which disables the finish button.
	 */
	private byte currentStatus;
	/**
	 * Restored from saved state and passed on to the photo-sharing screen after request 1004
	 * succeeds.
	 */
	private String tempFilePath;
	private int lessonRecipeSize;
	private LoadingDialog progressDialog;

	/**
	 * Mutates the given intent: it parses id and type from its data Uri, adds them only when an id
	 * was found, always adds the source byte, and then uses the intent's extras as the fragment
	 * arguments.
	 */
	public static RecipeDetailFragment newInstance(Intent intent, byte from) {

		RecipeDetailFragment fragment = new RecipeDetailFragment();

		String id = AppUtils.getUriId(intent.getData());
		String type = AppUtils.getUriType(intent.getData());
		if(!TextUtils.isEmpty(id)) {
			intent.putExtra("id", id);
			intent.putExtra("type", type);
		}
		intent.putExtra("extra_from", from);

		fragment.setArguments(intent.getExtras());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Built before super.onCreate so that it already exists if the base class calls overrides
		// such as onLoadArguments, which use it.
		if(presenter == null) {
			presenter = new RecipeDetailPresenter(this);
		}

		super.onCreate(savedInstanceState);

		// Bundle.getByte returns 0 for a missing key, so a fresh launch starts at day 0 and status
		// 0.
		currentDay = getArguments().getByte("EXTRA_CURRENT_DAY");
        currentStatus = getArguments().getByte("EXTRA_CURRENT_STATUS", (byte) 0);
        lessonRecipeSize = getArguments().getInt("EXTRA_LESSON_RECIPE_SIZE", 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuse the cached view unless it has to be built again
		View view;
		// A saved state, a view not yet marked ready or a missing cache forces a rebuild; the
		// created flag records which path was taken and is checked again in onActivityCreated.
		if(!viewReady || rootView == null || savedInstanceState != null) {
			created = true;
			view = super.onCreateView(inflater, container, savedInstanceState);
			rootView = view;
		} else {
			created = false;
			view = rootView;
		}

		return view;
	}

    /**
     * Updates only on action-bar screens once a recipe is loaded; true refreshes the directions
     * list, and false refreshes the ingredients and their servings.
     */
    public void refreshDescribeFragments(boolean refreshDirections) {
        if(isActionBarScreen() && presenter.getRecipe2() != null) {
            if(refreshDirections){
                if(directionsFragment != null){
                    directionsFragment.setItems(presenter.getDirections());
                }
            }else{
                if(ingredientsFragment != null){
                    ingredientsFragment.setItems(presenter.getIngredients());
                    ingredientsFragment.setServings(presenter.getServings());
                }
            }

        }
    }
    /**
     * Ends the detail analytics screen, passes any rating-hint request back through the activity
     * result, and finishes the activity.
     */
    public void exitScreen() {
        Analytics.get().endScreenRecipeDetail();

        Intent intent = new Intent();

        // Show hint only for newly created favorite
        if(AppPreferences.getInstance(getActivity()).shouldShowRate() && presenter.isNewlyFavorited()) {
            // The intent carries the rating extras and, when the branch below runs, the
            // MainActivity extras as well.
            RatingHintTrigger trigger = (presenter.isNewlyFavorited() ? RatingHintTrigger.ADDED_AS_FAVORTE : RatingHintTrigger.CHECKED_INGREDIENTS_DIRECTIONS);
            intent.putExtra("extra_show_rate", true);
            intent.putExtra("extra_show_rate_trigger", trigger);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        // With no neighbouring recipe to swipe to but swiping enabled, it opens MainActivity with
        // the short 1 so the user lands back on the main screen.
        if(!presenter.hasAdjacentRecipe() && presenter.canSwipe()) {
            intent.putExtra("EXTRA_MAIN_FROM", (short)1);
            intent.setClass(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        getActivity().finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored only when set, so a restore reads null rather than an empty path.
        if(!TextUtils.isEmpty(tempFilePath)){
            outState.putString("SAVE_KEY_TEMP_FILE_PATH", tempFilePath);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(created || savedInstanceState != null){
            if(savedInstanceState != null){
                // Brings back the temporary photo path so a pending request 1004 result can still
                // use it after recreation.
                tempFilePath = savedInstanceState.getString("SAVE_KEY_TEMP_FILE_PATH");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1003 is the CommentActivity started from the add-comment button; its name and
        // text are posted through the presenter.
        if(requestCode == 1003 && resultCode == Activity.RESULT_OK && data != null){

            String name = data.getStringExtra("extra_comment_name");
            String comment = data.getStringExtra("extra_comment_text");

            presenter.postComment(name, comment);
		} else if (requestCode == 1004){
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            // Opens the photo-share screen only when the capture succeeded and a temp path exists,
            // passing the recipe name and id.
            if(resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(tempFilePath)) {
                Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
                intent.putExtra("extra_share_photo_path", tempFilePath);
                intent.putExtra("extra_share_photo_recipe_name", getActionBarName());
                intent.putExtra("extra_share_photo_recipe_id", getVideoTitle());
                startActivity(intent);
            }
            if(progressDialog != null){
                progressDialog.dismiss();
            }
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        // Logs the detail source each time the fragment becomes visible, guarded because the
        // presenter is cleared in onDestroy.
        if (presenter != null) {
            presenter.logDetailSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Both the in-page and action-bar save buttons toggle the favorite state.
		case R.id.details_save:
		case R.id.action_bar_save:
			presenter.toggleFavorite();

			break;

		case R.id.action_bar_back:
			exitScreen();
			break;

		case R.id.give_up:
			// The details handle and its referent may both be absent, so each use checks both
			// before calling into it.
			if(detailsHandle != null && detailsHandle.get() != null){
				detailsHandle.get().quitLesson();
			}
			AppUtils.exitCurrentScreen();
			try{
				if(playerController != null) {
					playerController.release();
				}
			}catch (Exception e){}
			break;

		case R.id.finish_recipe:
			if(detailsHandle != null && detailsHandle.get() != null){
				detailsHandle.get().finishAssignment();
			}

			break;

		case R.id.directions_more:
		case R.id.info_more:
		case R.id.ingredients_more:

			// On action-bar screens the full content is already on the page, so the more links act
			// only in summary mode, where they open DetailsActivity for this recipe id.
			if(!isActionBarScreen()) {

				Intent intent = new Intent(getActivity(), DetailsActivity.class);
				intent.putExtra("extra_details_from_daily", getVideoTitle());
				startActivity(intent);
			}
			break;
		case R.id.details_share:
		case R.id.action_bar_share:
			// Records the share with the presenter, then shares text that carries the recipe id
			// twice in the link.
			presenter.shareRecipe();
			AppUtils.shareText(getActivity(), getString(R.string.share_text) + "https://share.example/recipe/tp/recipe/" + getVideoTitle() + "/view.html?id=" + getVideoTitle());
			break;
		case R.id.add_comment:
			Intent intent = new Intent(getActivity(), CommentActivity.class);
			intent.putExtra("extra_user_name", presenter.getMyName());
	        // The result comes back to onActivityResult under request code 1003.
	        startActivityForResult(intent, 1003);
			break;

        case R.id.to_left_page:
            presenter.gotoPrevious();
            break;
        case R.id.to_right_page:
            presenter.gotoNext();
            break;

		default:
			break;
		}
	}

	@Override
	public void onScrolled(int x, int y, int oldx, int oldy) {

		// Each section counts as seen only when scrolling down (oldy below y) and the bottom of
		// the visible area, y plus the scroll height, passes that section's height. Example:
		// ingredients height 800, scroll height 500, y 350 gives 850 > 800, so ingredients are
		// marked seen. Tablets skip the ingredients check because the ingredients sit in the side
		// group.
		int first = getIngredientsHeight();
		int second = getDirectionsHeight();
		int third = getScrollHeight();

		if(!isTablet && isActionBarScreen() && !presenter.isIngredientsSeen() && ingredientsFragment.getView() != null && oldy< y && y + third> first) {
			presenter.markIngredientsSeen();
		}

		if(isActionBarScreen() && !presenter.isDirectionsSeen() && directionsFragment.getView() != null && oldy< y && y + third> second) {
			presenter.markDirectionsSeen();
		}

		super.onScrolled(x, y, oldx, oldy);
	}

	@Override
	protected void scrollToNextAd() {
        // Reaching the end of the page loads the next batch of comments.
        presenter.loadNextComments();
	}

	@Override
	protected CommentList getComments() {
		return presenter.getComments();
	}

	@Override
	protected boolean isContentReady() {
		return presenter.isReady();
	}

	@Override
	protected String getLookCountText() {
		return presenter.getVideoPlayCount();
	}

	@Override
	protected boolean hasComments() {
		// Always true, so in updateUi only scrollToComment decides whether the ad loads.
		return true;
	}

	@Override
	protected boolean isVideo() {
		return true;
	}

	@Override
	protected boolean hasAdSlot() {
		// Since && binds tighter than ?:, the course panel's own ad setting is used only when
		// fromType is 1 and the handle and its referent exist; otherwise the presenter decides.
		return fromType == 1 && detailsHandle != null && detailsHandle.get() != null? detailsHandle.get().adEnabled():presenter.isAdEnabled();
	}

	@Override
	protected boolean isSaved() {
		return presenter.isFavorite();
	}

	@Override
	protected String getCommentCountText() {
		// The count is read from the presenter's current comment list each time, so it follows
		// loadNextComments.
		return String.valueOf(presenter.getComments().count());
	}

	@Override
	protected String getSaveCountText() {
		return String.valueOf(presenter.getCollectedNumber());
	}
	@Override
	protected String getShareCountText() {
		return String.valueOf(presenter.getSharedCount());
	}

	@Override
	protected String getAuthor() {
		return presenter.getAuthor();
	}

	@Override
	protected String getTabTitle() {
		return getResources().getString(R.string.details_tab_recipe_title);
	}

	@Override
	protected String getActionBarName() {
		return presenter.getName();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	protected void addFragments(FragmentTransaction ft) {

		//add recipe fragment Ingredients
		ingredientsFragment = RecipeStepsFragment.newInstance(R.layout.fragment_ingredients, R.id.describe_layout, false, fromType);
		// On tablets the ingredients go into the side group; on phones they go inline above the
		// ad.
		ft.add(isTablet ? R.id.side_group : R.id.ingredients_fragment, ingredientsFragment);

		//add recipe fragment directions
		directionsFragment = RecipeStepsFragment.newInstance(R.layout.fragment_directions, R.id.describe_layout, true, fromType);
		ft.add(R.id.directions_fragment, directionsFragment);

        // The previous and next page links exist only outside the course flow (fromType 1), built
        // from the neighbours' names and images.
        if(fromType != 1) {
            //add skip page fragment
            skipPageFragment = SkipPageFragment.newInstance(presenter.getPreviousName(), presenter.getNextName(),
                    presenter.getPreviousImage(), presenter.getNextImage());
            ft.add(R.id.skip_page_fragment, skipPageFragment);
        }
	}

	@Override
	protected boolean restoreFragments(FragmentManager fm) {

		// Looks up the same container ids that addFragments used, so each lookup matches its
		// layout.
		if(!isTablet) {
			ingredientsFragment = (RecipeStepsFragment) fm.findFragmentById(R.id.ingredients_fragment);
		} else {
			ingredientsFragment = (RecipeStepsFragment) fm.findFragmentById(R.id.side_group);
		}

		directionsFragment = (RecipeStepsFragment) fm.findFragmentById(R.id.directions_fragment);
        skipPageFragment = (SkipPageFragment) fm.findFragmentById(R.id.skip_page_fragment);

		// Only the directions fragment decides whether the restore succeeds; ingredients and skip
		// page may come back null.
		return directionsFragment != null;
	}

	@Override
	protected ScreenType getScreenType() {
		return ScreenType.SCREEN_DETAIL_RECIPE;
	}

	@Override
	protected void playVideo() {
		presenter.playVideo();
	}

	@Override
	protected String getImageUrl() {
		return presenter.getImage();
	}

	@Override
	protected String getVideoUrl() {
		return presenter.getVideo();
	}

	@Override
	protected String getVideoTitle() {
		return presenter.getId();
	}

	@Override
	protected void onLoadArguments(Bundle arguments, Bundle savedInstanceState) {
		presenter.init(arguments, savedInstanceState);
	}

	/**
	 * Stops early if the base update fails, then fills every section from the presenter; it
	 * depends on the views found in inflateTopAd and inflateBottomAd.
	 */
	@Override
	public boolean updateUi() {
		if(!super.updateUi()) {
			return false;
		}

		nameText.setText(getActionBarName());
        if(fromType == 1){

            // The course panel is inflated from its ViewStub only in the course flow, so these
            // views stay null otherwise, which updateRecipeStatus checks.
            View giveUpStub = ((ViewStub)ViewFinder.findView(getView(), R.id.course_finish_give_up_view)).inflate();
            currentDayIcon = (TextView)ViewFinder.findView(giveUpStub, R.id.current_day_icon);
            finishRecipeView = ViewFinder.findView(giveUpStub, R.id.finish_recipe);
			okIconView = ViewFinder.findView(giveUpStub, R.id.ok_icon);
            giveUpView = ViewFinder.findView(giveUpStub, R.id.give_up);
            // The day is shown one-based: currentDay 0 displays as day 1.
            currentDayIcon.setText(getString(R.string.course_current_day, (currentDay + 1)));
            giveUpView.setOnClickListener(this);
            // A finished recipe (status 1) gets a disabled, restyled finish button with no click
            // listener, and its icons are hidden.
            if(currentStatus == 1) {
				finishRecipeView.setBackgroundResource(R.drawable.finish_recipe_finished_button_bg);
				finishRecipeView.setEnabled(false);
				okIconView.setVisibility(View.GONE);
				currentDayIcon.setVisibility(View.GONE);
			}else{
				finishRecipeView.setOnClickListener(this);
                finishRecipeView.setBackgroundResource(R.drawable.finish_recipe_bg);
				finishRecipeView.setEnabled(true);
				okIconView.setVisibility(View.VISIBLE);
				currentDayIcon.setVisibility(View.VISIBLE);
			}
        }

		if(isTablet) {
			// Tablets show the side group and hide the second ad container.
			sideGroup.setVisibility(View.VISIBLE);
			adContainer2.setVisibility(View.GONE);
		}
		
		if(hasAdSlot() && (!scrollToComment || !hasComments())) {
			if(adWidget == null) {
				adWidget = new NativeAdContainer(getActivity(), adContainer);
			}

            adWidget.loadAd(getAdPosition());

        } else {
			adContainer.setVisibility(View.GONE);
		}
		
		// Full mode fills the child lists and gives the ingredients title an empty count; summary
		// mode shows counts, a summary, the first direction and the day texts bound in
		// inflateBottomAd.
		if(isActionBarScreen() || fromType == 1) {

			if(directionsFragment != null) {
				directionsFragment.setItems(presenter.getDirections());
			}
			if(ingredientsFragment != null) {
				ingredientsFragment.setItems(presenter.getIngredients());
				ingredientsFragment.setServings(presenter.getServings());
			}
			ingredientsTitle.setText(getResources().getString(R.string.details_tab_ingredients, ""));

		} else {

			ingredientsTitle.setText(getResources().getString(R.string.details_tab_ingredients, presenter.getIngredientCount()));
			ingredientsText.setText(presenter.getIngredientSummary());

			directionsTitle.setText(getString(R.string.details_tab_directions, presenter.getDirectionCount()));
			directionsText.setText(presenter.getFirstDirection());

			dayText.setText(presenter.getTastyDays());
			reachedDayText.setText(getString(R.string.details_tab_reached_day, presenter.getTastyDays()));
		}

		String infoDesc = presenter.getText2();
		if(TextUtils.isEmpty(infoDesc)) {
			infoText.setVisibility(View.GONE);
		} else {
			// Description HTML is parsed with the list tag handler, and its links are made
			// clickable in the text's own colour.
			infoText.setText(Html.fromHtml(infoDesc, null, new ListTagHandler()));
			infoText.setVisibility(View.VISIBLE);
			infoText.setMovementMethod(LinkMovementMethod.getInstance());
			infoText.setLinkTextColor(infoText.getCurrentTextColor());
		}

		if(isTablet) {
			String author = getAuthor();
			if(!TextUtils.isEmpty(author)) {
				authorText.setVisibility(View.VISIBLE);
				authorText.setText(getResources().getString(R.string.details_author_by, author));
			} else {
				authorText.setVisibility(View.GONE);
			}
		}
		String source = presenter.getSource();
		if(TextUtils.isEmpty(source)) {
			sourceText.setVisibility(View.GONE);
		} else {
			// Wraps the source name in an italic link to the source URL, then renders it like the
			// description.
			String html = String.format("<em>Source: <a href=\"%1$s\">%2$s</a></em>", presenter.getSourceUrl(), source);
			sourceText.setText(Html.fromHtml(html, null, new ListTagHandler()));

			sourceText.setVisibility(View.VISIBLE);
			sourceText.setMovementMethod(LinkMovementMethod.getInstance());
			sourceText.setLinkTextColor(sourceText.getCurrentTextColor());
		}
		
        // Both child fragments must be present by this point, since they are dereferenced here
        // without a null check.
        ingredientsFragment.setRecipeInfo(getActionBarName(), getVideoTitle());
        directionsFragment.setRecipeInfo(getActionBarName(), getVideoTitle());
        return true;
	}

	@Override
	protected View inflateTopAd(LayoutInflater inflater, View container) {

		// Finds the text views used by updateUi and bindDetails; the author view is looked up only
		// on tablets.
		View layout = inflater.inflate(R.layout.fragment_details_recipe_above_ad, null);

		nameText = (TextView) ViewFinder.findView(layout, R.id.info_name);
		infoText = (TextView) ViewFinder.findView(layout, R.id.info_text);
		sourceText = (TextView) ViewFinder.findView(layout, R.id.info_source);

		if(isTablet) {
			authorText = (TextView) ViewFinder.findView(layout, R.id.details_author2);
		}

		View moreInfo = ViewFinder.findView(layout, R.id.info_more);
		View ingredentsTab = ViewFinder.findView(layout, R.id.tab_ingredients);
		View directionsTab = ViewFinder.findView(layout, R.id.tab_directions);
		ingredientsTitle = (TextView) ViewFinder.findView(layout, R.id.ingredients_title);
		ingredientsText = (TextView) ViewFinder.findView(layout, R.id.tab_ingredients_text);
		View ingredientsMore = ViewFinder.findView(layout, R.id.ingredients_more);
		View ingredientsFragment = ViewFinder.findView(layout, R.id.ingredients_fragment);
		directionsTitle = (TextView) ViewFinder.findView(layout, R.id.directions_title);
		directionsText = (TextView) ViewFinder.findView(layout, R.id.tab_directions_text);

		// Full mode hides the tabs and more links, and hides the inline ingredients container on
		// tablets, where the ingredients live in the side group.
		if(isActionBarScreen() || fromType == 1) {
			moreInfo.setVisibility(View.GONE);
			ingredentsTab.setVisibility(View.GONE);
			directionsTab.setVisibility(View.GONE);
			ingredientsMore.setVisibility(View.GONE);

			ingredientsFragment.setVisibility(isTablet ? View.GONE: View.VISIBLE);
		}

		return layout;
	}

    @Override
	protected View inflateBottomAd(LayoutInflater inflater, View container) {

		View layout = inflater.inflate(R.layout.fragment_details_recipe_below_ad, null);
		View tab = ViewFinder.findView(layout, R.id.details_tab_day);
		View directions = ViewFinder.findView(layout, R.id.directions_fragment);
		// Full mode shows the directions fragment; summary mode shows the day tab and binds the
		// day texts that only summary mode sets.
		if(isActionBarScreen() || fromType == 1) {
			tab.setVisibility(View.GONE);
			directions.setVisibility(View.VISIBLE);
		} else {
			tab.setVisibility(View.VISIBLE);
			directions.setVisibility(View.GONE);

			ViewFinder.findView(layout, R.id.more_recipes).setOnClickListener(this);

			dayText = (TextView) ViewFinder.findView(layout, R.id.day);
			reachedDayText = (TextView) ViewFinder.findView(layout, R.id.reached_day);
		}

		return layout;
	}

	@Override
	protected byte getAdPosition() {
		// Outside the course flow, when the handle and its referent exist, the placement comes
		// from the handle; in every other case it is 1.
		return (byte)(fromType != 1 && detailsHandle != null && detailsHandle.get() != null ? detailsHandle.get().adPlacementId() : 1);
	}

	@Override
	protected byte getAdType(boolean strech) {
		// Outside the course flow, when the handle exists, the video placement comes from the
		// handle if its video ad is enabled, else -1; otherwise the presenter supplies it.
		return fromType != 1 && detailsHandle != null && detailsHandle.get() != null ? detailsHandle.get().videoAdEnabled(strech) ? detailsHandle.get().videoAdPlacementId(strech) : (byte)-1 : presenter.getVideoAdPlacement(strech);
	}

	public void handleIntent(Intent intent) {
        presenter.handleIntent(intent);
    }

	/**
	 * Like exitScreen without the rating result or the adjacency check: it opens MainActivity
	 * whenever swiping is allowed, then finishes.
	 */
	public void returnToMain() {
        if(presenter.canSwipe()) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_FROM", (short) 1);
            intent.setClass(getActivity(), MainActivity.class);
            startActivity(intent);
        }

        getActivity().finish();
    }

	public void updateRecipeStatus(Recipe recipe, byte status, byte currentDay){
		Bundle arguments = getArguments();
		if(arguments != null){
			// Written into the arguments so a recreated fragment reads the new status in onCreate.
			arguments.putByte("EXTRA_CURRENT_STATUS", status);
		}
		// Updates the UI only when the course panel was inflated in updateUi.
		if(finishRecipeView != null) {
			this.currentStatus = status;
			this.currentDay = currentDay;

			// Swaps in the new recipe and refreshes the details only when its id differs from the
			// one shown.
			if(presenter != null && !recipe.getId().equals(presenter.getId())) {
				presenter.setRecipe(recipe);
				presenter.refreshDetails(false);
			}
			finishRecipeView.setBackgroundResource(status == 1 ? R.drawable.finish_recipe_finished_button_bg : R.drawable.finish_recipe_bg);
			finishRecipeView.setEnabled(status != 1);
			finishRecipeView.setOnClickListener(this);
			okIconView.setVisibility(status == 1 ? View.GONE : View.VISIBLE);
			currentDayIcon.setVisibility(status != 1 ?  View.VISIBLE : View.GONE);
			currentDayIcon.setText(getString(R.string.course_current_day, (currentDay + 1)));
			// Keeps the save icon, the presenter's favorite flag and the save count in line with
			// the given recipe.
			if (recipe.getFavorite()) {
				saveImage.setBackgroundResource(R.drawable.save_4);
				presenter.setFavorite(true);
			} else {
				saveImage.setBackgroundResource(isTablet ? R.drawable.details_save : R.drawable.save_3);
				presenter.setFavorite(false);
			}
			saveCount.setText(String.valueOf(recipe.getCollectedNumber()));
		}
	}

    public void onItemPositionSelected(int itemPosition) {
        Analytics.get().endScreenRecipeDetail();
		// Shows the rating dialog in place, then records the selected position in the arguments.
		if(AppPreferences.getInstance(getActivity()).shouldShowRate() && presenter.isNewlyFavorited()) {
			RatingHintTrigger trigger = (presenter.isNewlyFavorited()? RatingHintTrigger.ADDED_AS_FAVORTE : RatingHintTrigger.CHECKED_INGREDIENTS_DIRECTIONS);
			new RatingDialog(getActivity(), false, trigger).show();
		}
        getArguments().putInt("extra_item_position", itemPosition);
    }

    public void setArgumentsFrom(Intent intent) {
        // Merges the intent's extras into the arguments, overwriting any keys that already exist.
        getArguments().putAll(intent.getExtras());
    }
	@Override
	public boolean bindDetails(boolean sync) {
		// Rebinds the text and refills the child lists with populateItems, plus the skip-page
		// neighbours when that fragment exists.
		if(!super.bindDetails(sync)) {
			return false;
		}

		nameText.setText(getActionBarName());

		String infoDesc = presenter.getText2();
		if(TextUtils.isEmpty(infoDesc)) {
			infoText.setVisibility(View.GONE);
		} else {
			infoText.setText(Html.fromHtml(infoDesc, null, new ListTagHandler()));
			infoText.setVisibility(View.VISIBLE);
			infoText.setMovementMethod(LinkMovementMethod.getInstance());
			infoText.setLinkTextColor(infoText.getCurrentTextColor());
		}

		if(isTablet) {
			String author = getAuthor();
			if(!TextUtils.isEmpty(author)) {
				authorText.setVisibility(View.VISIBLE);
				authorText.setText(getResources().getString(R.string.details_author_by, author));
			} else {
				authorText.setVisibility(View.GONE);
			}
		}
		String source = presenter.getSource();
		if(TextUtils.isEmpty(source)) {
			sourceText.setVisibility(View.GONE);
		} else {
			String html = String.format("<em>Source: <a href=\"%1$s\">%2$s</a></em>", presenter.getSourceUrl(), source);
			sourceText.setText(Html.fromHtml(html, null, new ListTagHandler()));

			sourceText.setVisibility(View.VISIBLE);
			sourceText.setMovementMethod(LinkMovementMethod.getInstance());
			sourceText.setLinkTextColor(sourceText.getCurrentTextColor());
		}

		ingredientsFragment.populateItems(LayoutInflater.from(getActivity()), presenter.getIngredients());
		ingredientsFragment.setServings(presenter.getServings());
		directionsFragment.populateItems(LayoutInflater.from(getActivity()), presenter.getDirections());

        if(skipPageFragment != null){
            skipPageFragment.setPageInfo(presenter.getPreviousName(), presenter.getNextName(),
                    presenter.getPreviousImage(), presenter.getNextImage());
        }

		return true;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter and clears it, so a later onCreate builds a new one and onStart's
        // guard skips logging.
        if(presenter != null){
            presenter.release();
            presenter = null;
        }
    }
}
