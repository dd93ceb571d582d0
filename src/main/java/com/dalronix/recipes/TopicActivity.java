/*
 * Shows one topic, read from intent extras, in a TopicFragment under a header image and title, on
 * top of AdActivity's ad handling. onCreate sizes the title bar for the status bar and, in
 * portrait only, wires the collapsing toolbar and a scroll behavior that fades the image cover and
 * title. readIntent fills the fields the fragment receives through setTopic, and onNewIntent
 * repeats this for a reused instance. Leaving after a notification launch opens MainActivity
 * first.
 */
package com.dalronix.recipes;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.fragments.TopicFragment;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.SearchSource;

public class TopicActivity extends AdActivity implements View.OnClickListener {

    private final static String TAG3 = TopicActivity.class.getSimpleName();
    private View backView;

    private TextView titleView;
    private ImageView topicImage;
    private View titleContainer;
    private View fragmentContainer;
    private int title_height;
    private TopicFragment mTopicFragment;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private View backButton;
    private View mTopicImgCover;
    private Toolbar mToolbar;
    private int collapsingHeight;
    private int dTy = 0;
    private String topic;
    private String caption;
    private String title;
    private String text;
    private String listImage;
    private boolean fromNotify = false;
    private boolean skipNotifyLog = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // 设置头部布局
        super.onCreate(savedInstanceState);
        boolean isInstanceStateSaved = savedInstanceState != null;

        backView = ViewFinder.findView(this, R.id.back_1);
        backView.setOnClickListener(this);
        titleView = (TextView) ViewFinder.findView(this, R.id.title_tv);
        topicImage = (ImageView) ViewFinder.findView(this, R.id.topic_img);
        titleContainer = ViewFinder.findView(this, R.id.title_container);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        // The title bar height includes the status bar. With a 56px title dimension and a 24px
        // status bar it is 80px, and the 24px top padding keeps the title below the status bar.
        title_height = getResources().getDimensionPixelSize(R.dimen.topic_title_height) + statusBarHeight;
        ViewGroup.LayoutParams lp = titleContainer.getLayoutParams();

        lp.height = title_height;
        titleContainer.setPadding(0, statusBarHeight, 0, 0);
        titleContainer.setLayoutParams(lp);

        fragmentContainer = ViewFinder.findView(this, R.id.fragment_container);
        // Landscape layouts get no collapsing toolbar, so these views and the scroll behavior
        // exist only in portrait; mTopicImgCover stays null in landscape.
        if(!landscape){
            mCollapsingToolbarLayout = (CollapsingToolbarLayout) ViewFinder.findView(this,R.id.collapsing_toolbar);
            collapsingHeight = getResources().getDimensionPixelSize(R.dimen.collapsing_toolbar_height);
            mToolbar = (Toolbar) ViewFinder.findView(this,R.id.tool_bar);
            mTopicImgCover = ViewFinder.findView(this,R.id.topic_img_cover);
            backButton = ViewFinder.findView(this, R.id.back_2);
            backButton.setOnClickListener(this);
            ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
            layoutParams.height = title_height;
            mToolbar.setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0);
            backButton.setLayoutParams(params);

            View mTopic_cover = ViewFinder.findView(this,R.id.topic_cover);
            ViewGroup.LayoutParams layoutParams1 = mTopic_cover.getLayoutParams();
            layoutParams1.height = title_height;
            mTopic_cover.setLayoutParams(layoutParams1);
            // dTy is the span between the expanded and collapsed header heights over which the
            // fade runs, e.g. 300 − 80 = 220px.
            dTy = collapsingHeight - title_height;
            onLoadOk();
        }
        // skipNotifyLog is true only during this first readIntent of a recreated activity, so a
        // notification click logged before recreation is not logged again.
        skipNotifyLog = isInstanceStateSaved;
        readIntent(getIntent());
        skipNotifyLog = false;
        mTopicFragment = null;
        // After recreation the fragment manager restores the fragment under its class-name tag, so
        // it is looked up instead of added. A failed lookup falls back to a new instance.
        if (isInstanceStateSaved) {
            try {
                mTopicFragment = (TopicFragment) getFragmentManager().findFragmentByTag(TopicFragment.class.getName());
            } catch (Exception ex) {
            }
        }
        if (mTopicFragment == null) {
            mTopicFragment = TopicFragment.newInstance();
        }

        if (!isInstanceStateSaved) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!mTopicFragment.isAdded()) {
                transaction.add(R.id.fragment_container, mTopicFragment, mTopicFragment.getClass().getName());
            } else {
                transaction.show(mTopicFragment);
            }
            transaction.commit();
        }
        mTopicFragment.setTopic(topic,caption, title, text);
    }

    /**
     * This method is private and unrelated to AdActivity's private method of the same name. It
     * sets TopicScrollBehavior on the fragment container, so it needs fragmentContainer to be
     * found first.
     */
    private void onLoadOk() {
        AppBarLayout.ScrollingViewBehavior behavior = new TopicScrollBehavior();
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fragmentContainer.getLayoutParams();
        params.setBehavior(behavior);

    }
    class TopicScrollBehavior extends AppBarLayout.ScrollingViewBehavior{
        public TopicScrollBehavior() {
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return super.layoutDependsOn(parent, child, dependency);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child,  View dependency) {
            boolean changed = super.onDependentViewChanged(parent, child, dependency);
            // The fade follows the container's distance below the title bar, clamped at 0. With
            // title_height 80 and dTy 220, a container top of 190 gives top 110, ratio 0.5, cover
            // alpha 0.35 and title alpha 0.5. At top 300 the ratio is 1 and both are transparent;
            // at ratio 0 the cover is 0.7 and the title opaque.
            int top = fragmentContainer.getTop() - title_height;
            if(top < 0)
                top = 0;
            float ratio = top*1.0f/dTy;
            mTopicImgCover.setAlpha((float) ((1-ratio) * 0.7));
            titleContainer.setAlpha(1-ratio);
            return changed;
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        if (mTopicFragment != null) {
            mTopicFragment.setTopic(topic, caption, title, text);
        }
    }

    private void readIntent(Intent intent) {
        // Every extra is reread, so a new intent that lacks one of them sets the old value to
        // null.
        fromNotify = intent.getBooleanExtra("extra_is_from_notify", false);
        topic = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC");
        caption = intent.getStringExtra("com.dalronix.recipes.extra.CAPTION");
        title = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.TITLE");
        text = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.TEXT");
        listImage = intent.getStringExtra("com.dalronix.recipes.extra.TOPIC.LIST_IMAGE");
        if (fromNotify && topic != null && !skipNotifyLog) {
            Analytics.get().logNotifyTopicClick(topic);
        }

        AppUtils.loadImage(this, topicImage, listImage, R.drawable.image_regular);
        // Landscape shows the title extra in the title view; portrait shows the caption.
        if (landscape) {
            titleView.setText(title);
        } else {
            titleView.setText(caption);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_1:
            case R.id.back_2:
                // For a notification launch, MainActivity is started before finishing, from both
                // back buttons and from onBackPressed.
                if (fromNotify) {
                    onShowOk();
                }
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.switchScreen(AppUtils.ScreenType.TOPIC_LIST_SCREEN, new SearchSource[0]);
        // Screen logging is paired: the start here and the end in onStop both happen only when
        // topic is non-null.
        if (topic != null) {
            Analytics.get().logScreenTopicDetails(topic);
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        if (topic != null) {
            Analytics.get().endScreenTopicDetails();
        }
    }

    @Override
    public void onBackPressed() {
        if (fromNotify) {
            onShowOk();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void onShowOk() {
        Intent intent = new Intent(this, MainActivity.class);
        // The value is stored as a short, so it is only found through getShortExtra.
        intent.putExtra("EXTRA_MAIN_FROM", (short) 2);
        startActivity(intent);
    }
}
