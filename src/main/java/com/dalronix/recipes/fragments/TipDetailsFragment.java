/*
 * Shows the detail screen for a single tip or lifestyle post on top of BaseDetailsFragment,
 * delegating almost every base-class query to a presenter. The presenter is a TipDetailPresenter,
 * or a LifeStyleDetailPresenter for lifestyle content, and is chosen from the arguments in
 * onCreate. updateIntent reloads on a background thread and, when the content type changes, builds
 * a new presenter there and hands it to swapPresenter, which installs it on the main thread.
 * onDestroy releases the presenter and clears it to null, and both the background task and
 * swapPresenter treat null as "fragment gone". updateViews redraws the tip header, learned button,
 * ads and text list whenever the base class binds or refreshes.
 */
package com.dalronix.recipes.fragments;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.lib.util.BackgroundExecutor;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.CommentActivity;
import com.dalronix.recipes.MainActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.html.ListTagHandler;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.ClickThrottle;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CommentList;
import com.dalronix.recipes.presenters.LifeStyleDetailPresenter;
import com.dalronix.recipes.presenters.TipDetailPresenter;
import com.dalronix.recipes.widget.NativeAdContainer;

import java.util.ArrayList;

public class TipDetailsFragment extends BaseDetailsFragment {
    /**
     * Volatile because the background task in updateIntent reads it while the main thread writes
     * it in swapPresenter and onDestroy.
     */
    private volatile TipDetailPresenter presenter;
    /**
     * Selects the ad position, the share link path and whether the learned button is shown. It is
     * reassigned when the presenter is swapped.
     */
    private boolean lifeStyle = false;

    private TextView titleView;
    private ViewGroup textList;

    private View learnedIcon;
    private View learnedButton;
    private TextView learnedText;
    private View finishedView;
    /**
     * Marks that the tip has been read. updateViews reloads it from presenter.isFinished(), and
     * tapping the learned button sets it to true.
     */
    boolean learned;

    /**
     * Modifies the given intent itself. When its data URI yields an id, the "id" and "lifestyle"
     * extras are added; "extra_from" is always added. The intent's full extras then become the
     * fragment arguments. For example, a lifestyle URI with an id gives lifestyle=true, so
     * onCreate picks the lifestyle presenter.
     */
    public static TipDetailsFragment fromIntent(Intent intent, byte from) {
        TipDetailsFragment fragment = new TipDetailsFragment();
        String id = AppUtils.getUriId(intent.getData());
        boolean  isLifeStyle = AppUtils.isLifestyleUri(intent.getData());
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("id", id);
            intent.putExtra("lifestyle", isLifeStyle);
        }
        intent.putExtra("extra_from", from);
        fragment.setArguments(intent.getExtras());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any one of three signals selects lifestyle mode: a lifestyle id extra, the lifestyle
        // flag, or the NON_RECIPE byte equal to 4. A missing byte reads as 0.
        String postId = getArguments().getString("extra_life_style_id");
        boolean isLifeStyle = getArguments().getBoolean("lifestyle");
        boolean isNonRecipe = getArguments().getByte("com.dalronix.recipes.extra.NON_RECIPE.TIP") == 4;
        if (TextUtils.isEmpty(postId) && !isLifeStyle && !isNonRecipe) {
            lifeStyle = false;
            if (presenter == null) {
                presenter = new TipDetailPresenter(this);
            }
        } else {
            lifeStyle = true;
            if (presenter == null) {
                presenter = new LifeStyleDetailPresenter(this);
            }
        }
        // The presenter is assigned before super.onCreate. Any override the base class calls
        // during its own onCreate therefore already finds one.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 is the request code onClick uses to start CommentActivity. A cancelled result or a
        // missing intent posts nothing.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK && data != null) {
            String userName = data.getStringExtra("extra_comment_name");
            String comment = data.getStringExtra("extra_comment_text");
            this.presenter.postComment(userName, comment);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.presenter != null) {
            this.presenter.logTipDetailsScreen();
        }
    }

    @Override
    public void onClick(View v) {
        // The throttle gates the whole handler, super.onClick included, so a throttled tap has no
        // effect at all.
        if (ClickThrottle.isClickAllowed()) {
            super.onClick(v);
            switch (v.getId()) {
                case R.id.details_save:
                case R.id.action_bar_save: {
                    this.presenter.toggleFavorite();
                    break;
                }
                case R.id.details_comments:
                case R.id.add_comment: {
                    Intent intent = new Intent(getActivity(), CommentActivity.class);
                    intent.putExtra("extra_user_name", this.presenter.getMyName());
                    startActivityForResult(intent, 1006);
                    break;
                }
                case R.id.action_bar_back: {
                    goBack();
                    break;
                }
                case R.id.details_share:
                case R.id.action_bar_share: {
                    this.presenter.shareTip();
                    // The shared text is the formatted title followed by a link whose path depends
                    // on lifeStyle. The presenter id from getVideoTitle appears twice in it, once
                    // as a path segment and once as the id query value.
                    String text = getString(R.string.share_tip_text, this.presenter.getTitle()) +
                            (lifeStyle ? "https://share.example/recipe/tp/lifestyle/" : "https://share.example/recipe/tp/tip/") + getVideoTitle() +
                            "/view.html?id=" + getVideoTitle();
                    AppUtils.shareText(getActivity(), text);
                    break;
                }
                case R.id.learned_background: {
                    // One-way: once learned, further taps are ignored. The styling below matches
                    // what updateViews applies for the learned state on tablet and on phone.
                    if (!learned) {
                        learned = true;
                        Analytics.get().logActionTipLearned(getVideoTitle());
                        this.presenter.finishTipReading();
                        if (isTablet) {
                            learnedButton.setBackgroundResource(R.drawable.skill_learned_bg);
                            learnedText.setTextColor(getResources().getColor(R.color.learned_bg_color));
                            learnedIcon.setBackgroundResource(R.drawable.ipad_learned3);
                        } else {
                            learnedButton.setBackgroundColor(getResources().getColor(R.color.details_learned_finish_background));
                            learnedText.setTextColor(Color.WHITE);
                            learnedIcon.setVisibility(View.GONE);
                        }
                        finishedView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * This screen adds no child fragments, so it also reports nothing to restore.
     */
    @Override
    protected void addFragments(FragmentTransaction transaction) {
    }

    @Override
    protected boolean restoreFragments(FragmentManager fragmentManager) {
        return false;
    }

    @Override
    protected ScreenType getScreenType() {
        return ScreenType.SCREEN_DETAIL_TIP;
    }

    public void onBack() {
        goBack();
    }

    /**
     * Ends the presenter's screen session first. A trackable presenter also opens MainActivity
     * with EXTRA_MAIN_FROM as short 1, and the activity is finished either way.
     */
    public void goBack() {
        this.presenter.endTipDetailsScreen();
        if (this.presenter.isTrackable()) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_MAIN_FROM", (short) 1);
            intent.setClass(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    protected String getLookCountText() {
        return this.presenter.getVideoPlayedTimes();
    }

    @Override
    protected String getImageUrl() {
        return this.presenter.getImage();
    }

    @Override
    protected String getVideoUrl() {
        return this.presenter.getVideo();
    }

    /**
     * Returns the presenter's id, not a title. Sharing and the learned analytics event use it as
     * the content id.
     */
    @Override
    protected String getVideoTitle() {
        return this.presenter.getId();
    }

    @Override
    protected boolean isContentReady() {
        return this.presenter.isLoaded();
    }

    @Override
    protected void onLoadArguments(Bundle arguments, Bundle savedInstanceState) {
        this.presenter.loadFromBundle(arguments, savedInstanceState);
    }

    /**
     * Views are redrawn only when the base update succeeds, and that result is passed on to the
     * caller.
     */
    @Override
    public boolean updateUi() {
        if (!super.updateUi()) {
            return false;
        }
        updateViews();
        return true;
    }

    /**
     * Builds the tip-specific header and caches the learned and text views that updateViews and
     * onClick use. It must run before either of them touches those fields. The more button is
     * hidden on action-bar screens and clickable otherwise.
     */
    @Override
    protected View inflateTopAd(LayoutInflater inflater, View rootView) {
        View specificView = inflater.inflate(R.layout.fragment_details_tip, null);
        this.learnedButton = ViewFinder.findView(specificView, R.id.learned_background);
        learnedButton.setOnClickListener(this);
        this.learnedIcon = ViewFinder.findView(specificView, R.id.tip_learned_icon);
        this.finishedView = ViewFinder.findView(specificView, R.id.tip_learned_finish);

        this.learnedText = (TextView) ViewFinder.findView(specificView, R.id.tip_learned);
        this.titleView = (TextView) ViewFinder.findView(specificView, R.id.tip_title);
        this.textList = (ViewGroup) ViewFinder.findView(specificView, R.id.tip_text_list);

        View moreButton = ViewFinder.findView(specificView, R.id.more_tip);
        if (isActionBarScreen()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }
        return specificView;
    }

    @Override
    protected View inflateBottomAd(LayoutInflater inflater, View rootView) {
        return null;
    }

    @Override
    protected byte getAdPosition() {
        return lifeStyle ? (byte) 15 : (byte) 3;
    }

    @Override
    protected byte getAdType(boolean isStart) {
        return this.presenter.getVideoAdPlacement(isStart);
    }

    /**
     * Reads the learned state from the presenter and then redraws everything. Lifestyle content
     * hides the learned button. On tablets the main ad container and divider are hidden and any ad
     * goes into the side container. On phones the main container is hidden when there is no ad
     * slot or when scrolling to comments, since hasComments is always true here. Ad widgets are
     * created once and reused.
     */
    private void updateViews() {
        this.learned = this.presenter.isFinished();
        if (lifeStyle) {
            this.learnedButton.setVisibility(View.GONE);
        } else {
            this.learnedButton.setVisibility(View.VISIBLE);
        }
        if (isTablet) {
            this.groupLine.setVisibility(View.GONE);
            this.adContainer.setVisibility(View.GONE);
            if (!hasAdSlot()) {
                this.adContainer2.setVisibility(View.GONE);
            } else {
                if (null == sideAdWidget) {
                    sideAdWidget = new NativeAdContainer(getActivity(), adContainer2);
                }
                sideAdWidget.loadAd(getAdPosition());
            }
            this.learnedButton.setBackgroundResource(this.learned ? R.drawable.skill_learned_bg : R.drawable.ad_cta_bg);
            this.learnedText.setTextColor(this.learned ? getResources().getColor(R.color.learned_bg_color) : getResources().getColor(R.color.ad_stroke_color));
            this.learnedIcon.setBackgroundResource(this.learned ? R.drawable.ipad_learned3 : R.drawable.ipad_learned);
        } else {
            if (!hasAdSlot() || (scrollToComment && hasComments())) {
                this.adContainer.setVisibility(View.GONE);
            } else {
                if (null == adWidget) {
                    adWidget = new NativeAdContainer(getActivity(), adContainer);
                }
                adWidget.loadAd(getAdPosition());
            }
            this.learnedButton.setBackgroundColor(this.learned ? getResources().getColor(R.color.details_learned_finish_background) : getResources().getColor(R.color.button_yellow));
            this.learnedText.setTextColor(this.learned ? Color.WHITE : getResources().getColor(R.color.word_dark2));
            this.learnedIcon.setVisibility(this.learned ? View.GONE : View.VISIBLE);
        }
        this.finishedView.setVisibility(this.learned ? View.VISIBLE : View.GONE);
        this.titleView.setText(this.presenter.getTitle());
        // The text list is rebuilt from scratch on every call, so repeated binds never duplicate
        // items. With three texts, three items are added and only the first has no separator line.
        this.textList.removeAllViews();
        ArrayList<String> texts = this.presenter.getTexts();
        for (int i = 0; i < texts.size(); i++) {
            this.textList.addView(createTipItem(LayoutInflater.from(getActivity()), texts.get(i), i == 0));
        }
    }

    // Reloads from a new intent, swapping the presenter when the content switches between tip and lifestyle.
    public void updateIntent(final Intent intent) {
        String postId = AppUtils.getUriId(intent.getData());
        final boolean isLifeStyle = AppUtils.isLifestyleUri(intent.getData());
        // A missing byte extra counts as 0, so only an explicit 4 forces lifestyle mode.
        final boolean isNonRecipe = intent.getByteExtra("com.dalronix.recipes.extra.NON_RECIPE.TIP", (byte) 0) == 4;
        if (!TextUtils.isEmpty(postId)) {
            intent.putExtra("id", postId);
            intent.putExtra("lifestyle", isLifeStyle);
        }
        intent.putExtra("extra_from", this.fromType);
        // Merges into the existing arguments. Keys absent from the new intent keep their old
        // values, and the same merged bundle is later passed to a new presenter's loadFromBundle.
        getArguments().putAll(intent.getExtras());
        // Loading runs off the main thread. Only the presenter swap goes back to the main thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // onDestroy releases and clears the presenter; a task that runs after it does nothing.
                final TipDetailPresenter current = presenter;
                if (null == current) {
                    return;
                }
                // Lifestyle is chosen when the URI carries an id and is a lifestyle URI, or when
                // the NON_RECIPE byte is 4. Unlike onCreate, the "extra_life_style_id" extra is
                // not consulted here.
                if ((!TextUtils.isEmpty(postId) && isLifeStyle) || isNonRecipe) {
                    // The current screen session is ended before any reload, so each content
                    // change is logged as a new session.
                    current.endTipDetailsScreen();
                    if (current instanceof LifeStyleDetailPresenter) {
                        // The presenter is already the right type, so it reloads in place from the
                        // intent and starts logging a new screen.
                        current.loadFromIntent(intent);
                        current.logTipDetailsScreen();
                    } else {
                        // The old presenter is released on the main thread when it is replaced. The
                        // new one loads from the merged arguments with no saved state.
                        TipDetailPresenter next = new LifeStyleDetailPresenter(TipDetailsFragment.this);
                        next.loadFromBundle(getArguments(), null);
                        swapPresenter(next, true, true);
                    }
                } else {
                    current.endTipDetailsScreen();
                    if (current instanceof LifeStyleDetailPresenter) {
                        // Switching from lifestyle to tip needs a plain TipDetailPresenter, built
                        // and loaded here on the background thread.
                        TipDetailPresenter next = new TipDetailPresenter(TipDetailsFragment.this);
                        next.loadFromBundle(getArguments(), null);
                        // If no tip was loaded, the view refresh and logTipDetailsScreen are
                        // skipped, so no new screen session is logged.
                        swapPresenter(next, false, null != next.getTip());
                    } else {
                        // Tip to tip keeps the same presenter and reloads it from the intent.
                        current.loadFromIntent(intent);
                        current.logTipDetailsScreen();
                    }
                }
            }
        });
    }

    // Replaces the presenter on the main thread; once onDestroy has run, the new one is released instead.
    private void swapPresenter(final TipDetailPresenter next, final boolean isLifeStyle, final boolean refresh) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (null == presenter) {
                    next.release();
                    return;
                }
                // The old presenter is released only after the destroyed check, so exactly one of
                // old or new gets released on each path. lifeStyle is updated here so
                // getAdPosition, sharing and updateViews follow the new content type.
                presenter.release();
                presenter = next;
                lifeStyle = isLifeStyle;
                if (refresh) {
                    next.logTipDetailsScreen();
                    // Passing false to bindDetails runs the base binding, and on success
                    // updateViews redraws with the new presenter.
                    bindDetails(false);
                }
            }
        });
    }

    /**
     * Same pattern as updateUi: the tip views are refreshed only after the base binding succeeds.
     */
    @Override
    public boolean bindDetails(boolean visible) {
        if (!super.bindDetails(visible)) {
            return false;
        }
        updateViews();
        return true;
    }

    @Override
    protected void scrollToNextAd() {
        // Despite the method name, this loads the next page of comments through the presenter.
        this.presenter.loadMoreComments();
    }

    @Override
    protected void playVideo() {
        this.presenter.playVideo();
    }

    @Override
    protected CommentList getComments() {
        return this.presenter.getComments();
    }

    @Override
    protected boolean hasComments() {
        // Always true, so in updateViews a pending scroll to comments alone hides the phone ad
        // container.
        return true;
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected boolean hasAdSlot() {
        return this.presenter.isAdEnabled();
    }

    @Override
    protected boolean isSaved() {
        return this.presenter.isFavorite();
    }

    @Override
    protected String getCommentCountText() {
        // The count comes from the presenter's current CommentList, so it reflects whatever
        // comments have loaded so far.
        return String.valueOf(this.presenter.getComments().count());
    }

    @Override
    protected String getSaveCountText() {
        return String.valueOf(this.presenter.getCollectedNumber());
    }

    @Override
    protected String getShareCountText() {
        return String.valueOf(this.presenter.getSharedCount());
    }

    @Override
    protected String getAuthor() {
        return this.presenter.getAuthor();
    }

    @Override
    protected String getTabTitle() {
        return getResources().getString(R.string.details_tab_tip_title);
    }

    @Override
    protected String getActionBarName() {
        return this.presenter.getTitle();
    }

    /**
     * The text is parsed as HTML, with ListTagHandler handling list tags. Links become tappable
     * through LinkMovementMethod and take the normal text colour. Only the first item hides its
     * separator line.
     */
    private View createTipItem(LayoutInflater inflater, String text, boolean firstLine) {
        View view = inflater.inflate(R.layout.tip_details_item, null);
        TipItemHolder holder = new TipItemHolder(view);
        if (firstLine) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.textView.setText(Html.fromHtml(text, null, new ListTagHandler()));
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.textView.setLinkTextColor(holder.textView.getCurrentTextColor());
        return view;
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the presenter is released and set to null. Pending
        // background tasks and queued swaps check that null to know the fragment is gone.
        super.onDestroy();
        if (null != this.presenter) {
            this.presenter.release();
            this.presenter = null;
        }
    }

    /**
     * Finds the separator line and text view of one inflated item. It is used only inside
     * createTipItem.
     */
    private class TipItemHolder {
        private View lineView;
        private TextView textView;

        TipItemHolder(View itemView) {
            this.lineView = (View) ViewFinder.findView(itemView, R.id.tip_line);
            this.textView = (TextView) ViewFinder.findView(itemView, R.id.tip_text);
        }
    }
}
