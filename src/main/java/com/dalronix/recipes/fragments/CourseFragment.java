/*
 * Shows the course screen. It starts in a loading state and creates a LessonPresenter, then
 * switches to one of two views depending on which callback arrives. onListChanged fills a vertical
 * lesson list through GridRecipeAdapter. onLessonLoaded hides that list and shows a child
 * CourseProgressFragment in the progress container. The inflated view is kept in cachedView, so a
 * re-creation without saved state reuses the same widgets and adapter binding. The show and hide
 * methods toggle the loading animation, no-network panel and server-error panel. The retry buttons
 * reload through the same presenter, which is stopped in onDestroy together with the adapter
 * release.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.norbelor.nativelib.ListChange;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.GridRecipeAdapter;
import com.dalronix.recipes.contract.LessonContract;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.LessonDetailsHandle;
import com.dalronix.recipes.nativelib.LessonProgress;
import com.dalronix.recipes.presenters.LessonPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CourseFragment extends Fragment implements View.OnClickListener, LessonContract.LessonView {
    private static final String TAG = CourseFragment.class.getSimpleName();

    private ViewGroup noNetView;
    private ViewGroup serverErrorView;
    private ImageView loadingView;
    private RecyclerView courseList;
    private GridRecipeAdapter courseAdapter;
    private ViewGroup progressContainer;
    private CourseProgressFragment progressFragment;
    private boolean isTablet;
    /**
     * Root view from the last inflation. onCreateView returns it unchanged when there is no saved
     * state, so the view fields, click listeners and adapter binding all carry over.
     */
    private View cachedView;
    private LessonContract.LessonPresenter courseLoader;
    /**
     * Set by loadCourse and cleared only in onCreate. Together with the courseLoader null check,
     * it keeps onActivityCreated from starting a second load.
     */
    private boolean loadStarted;
    /**
     * Strong reference to the last loaded lesson, read by logScreenView for the details event.
     */
    private LessonProgress lesson;
    /**
     * Weak wrapper around the same lesson object. onResume uses it to tell whether lesson content
     * is showing.
     */
    private WeakReference<LessonProgress> lessonRef;
    /**
     * Built from the handler passed to onLessonLoaded and unwrapped at once to hand it to the
     * progress fragment.
     */
    private WeakReference<LessonDetailsHandle> handleRef;
    /**
     * True after a non-empty list arrives and false after a single lesson loads. logScreenView
     * picks its analytics event from it.
     */
    private boolean showingLessonList;
    /**
     * Wall-clock time in milliseconds after which onResume asks the presenter to reload. It is set
     * only in loadCourse.
     */
    private long refreshDeadline;

    public static CourseFragment newInstance() {
        return new CourseFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseAdapter = new GridRecipeAdapter(getActivity(), AppUtils.ScreenType.COURSE_SCREEN);
        isTablet = AppUtils.checkTablet(getActivity());
        loadStarted = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With a non-null savedInstanceState the layout is always inflated again, and every view
        // field is rebound to the new hierarchy.
        if (cachedView != null && savedInstanceState == null) {
            view = cachedView;
        } else {
            view = inflater.inflate(R.layout.fragment_course, container, false);
            noNetView = (ViewGroup) ViewFinder.findView(view, R.id.no_net_view);
            serverErrorView = (ViewGroup) ViewFinder.findView(view, R.id.server_error_view);
            loadingView = (ImageView) ViewFinder.findView(view, R.id.loading);
            ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
            ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);
            ViewFinder.findView(view, R.id.contact_support).setOnClickListener(this);
            courseList = (RecyclerView) ViewFinder.findView(view, R.id.course_list_rv);
            courseList.setLayoutManager(new LinearLayoutManager(getActivity()));
            courseList.setAdapter(courseAdapter);
            courseAdapter.attachToRecyclerView(courseList);
            progressContainer = (ViewGroup) ViewFinder.findView(view, R.id.course_progress_container);

            cachedView = view;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore, the child manager already holds the progress fragment under its
        // class-name tag. Finding it here lets onLessonLoaded update it instead of adding a second
        // one.
        if (savedInstanceState != null) {
            progressFragment = (CourseProgressFragment)
                    getChildFragmentManager().findFragmentByTag(CourseProgressFragment.class.getSimpleName());
        }
        // Only the first onActivityCreated starts loading. Later calls keep the presenter that is
        // already running.
        if (!loadStarted && courseLoader == null) {
            loadCourse();
        }
    }

    /**
     * Shows the loading animation, then creates the presenter, attaches this fragment as its view
     * and starts it. Results come back through onListChanged, onLessonLoaded or the show
     * callbacks.
     */
    private void loadCourse() {
        showProgress();
        loadStarted = true;
        courseLoader = new LessonPresenter(getActivity());
        courseLoader.attachView(this);

        courseLoader.start();

        // reload on resume once an hour has passed
        refreshDeadline = System.currentTimeMillis() + 3600000L;
    }

    @Override
    public void onListChanged(ArrayList<ListChange> changes, CompoundList list) {
        // A null or empty list counts as a failure. showError then picks the no-network or
        // server-error panel from current connectivity.
        if (list == null || list.count() == 0) {
            showError();
        } else {
            courseList.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
            if (courseList.getLayoutManager() == null) {
                courseList.setLayoutManager(new LinearLayoutManager(getActivity()));
            }

            courseAdapter.setData(changes, list);

            // Going back to the list removes any lesson progress child. commitAllowingStateLoss
            // lets this run even if the callback arrives after state was saved.
            if (progressFragment != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(progressFragment);
                transaction.commitAllowingStateLoss();
                progressFragment = null;
            }
            showingLessonList = true;
        }
    }

    /**
     * Replaces the list with one lesson: it either updates the existing CourseProgressFragment or
     * creates one. A new fragment is added under its class-name tag, which is the tag
     * onActivityCreated searches after a restore.
     */
    @Override
    public void onLessonLoaded(LessonProgress lesson, LessonDetailsHandle handler) {
        this.lesson = lesson;
        this.handleRef = new WeakReference<LessonDetailsHandle>(handler);
        courseList.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        lessonRef = new WeakReference<LessonProgress>(lesson);
        if (progressFragment != null) {
            //has on going course
            progressFragment.setCourseData(lesson.getName(), lesson.getRecipe()
                    , lesson.getRecipePictures(), lesson.getDay(), lesson.getStatus());
            // handleRef was just built from the handler parameter, which is still referenced, so
            // get() returns that handler here.
            progressFragment.setLessonHandle(handleRef.get());
        } else {
            //need to create start course progress
            progressFragment = CourseProgressFragment.newInstance();
            progressFragment.setCourseData(lesson.getName(), lesson.getRecipe()
                    , lesson.getRecipePictures(), lesson.getDay(), lesson.getStatus());
            progressFragment.setLessonHandle(handleRef.get());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.course_progress_container, progressFragment
                    , CourseProgressFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
        showingLessonList = false;
    }

    /**
     * Sends the list event while the list is shown. Otherwise it sends the details event with the
     * lesson id and day, or nothing if no lesson has loaded yet.
     */
    public void logScreenView() {
        if (showingLessonList) {
            Analytics.get().logScreenLessonList();
        } else {
            if (lesson != null) {
                Analytics.get().logScreenLessonDetails(lesson.getId(), lesson.getDay());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This branch means nothing is on screen yet: the adapter is empty and no lesson is held.
        // Only the no-network panel is toggled to match connectivity, and no reload starts here.
        if ((courseAdapter == null || courseAdapter.getItemCount() == 0)
                && (lessonRef == null || lessonRef.get() == null)) {
            if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
                showEmpty();
            } else {
                hideNoNetView();
            }
        } else if (courseLoader != null) {
            // With content shown, a reload happens once the deadline from loadCourse has passed.
            // For example, a load at time t followed by a resume at t + 3,600,001 ms calls
            // loadData.
            if (System.currentTimeMillis() > refreshDeadline) {
                courseLoader.loadData();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * showContent first clears the loading and error states, then the no-network panel is shown.
     * The null check covers calls made before onCreateView.
     */
    @Override
    public void showEmpty() {
        showContent();
        if (noNetView != null) {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetView() {
        if (noNetView != null) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        showContent();
        if (!NetworkUtils.isConnectedOrConnecting(getActivity())) {
            showEmpty();
        } else if (serverErrorView != null) {
            serverErrorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideServerErrorView() {
        if (serverErrorView != null) {
            serverErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showContent() {
        hideProgress();
        hideNoNetView();
        hideServerErrorView();
    }

    @Override
    public void showProgress() {
        hideNoNetView();
        hideServerErrorView();
        if (loadingView != null) {
            courseList.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingView.getBackground()).start();
        }
    }

    @Override
    public void hideProgress() {
        if (loadingView != null) {
            ((AnimationDrawable) loadingView.getBackground()).stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (courseLoader != null) {
            courseLoader.stop();
            courseLoader = null;
        }
        if (courseAdapter != null) {
            courseAdapter.release();
            courseAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // When online, both retry buttons show progress again and reload through the existing
        // presenter. When offline, the no-net retry does nothing, while the server-error retry
        // switches to the no-network panel.
        switch (v.getId()) {
            case R.id.try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetView();
                    hideServerErrorView();
                    showProgress();
                    courseLoader.loadData();
                }
                break;
            case R.id.server_error_try_again_bt:
                if (NetworkUtils.isConnectedOrConnecting(getActivity())) {
                    hideNoNetView();
                    hideServerErrorView();
                    showProgress();
                    courseLoader.loadData();
                } else {
                    showEmpty();
                }
                break;

            case R.id.contact_support:
                AppUtils.sendFeedbackEmail(getActivity());
                break;
        }
    }
}
