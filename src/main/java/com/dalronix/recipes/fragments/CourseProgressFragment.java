/*
 * Shows an ongoing lesson: a horizontal strip of recipe pictures sized to the screen width, a
 * finish button in one end-of-course state, and a child RecipeDetailFragment for the current day.
 * The parent supplies data through setCourseData and setLessonHandle, before or after the view
 * exists. pendingUpdate records that data arrived, so onActivityCreated can apply it once the
 * views are ready. updateLayout does all the drawing and either updates the existing detail
 * fragment or creates and adds one. Confirming the finish dialog calls finishLesson on the handle.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.DailyAdapter;
import com.dalronix.recipes.dialog.CourseFinishDialog;
import com.dalronix.recipes.dialog.CourseFinishListener;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.LessonDetailsHandle;
import com.dalronix.recipes.nativelib.Recipe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CourseProgressFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = CourseProgressFragment.class.getSimpleName();

    private RecyclerView recipeList;
    private View finishCourseButton;
    private DailyAdapter pictureAdapter;
    private int pictureSize;
    private RecipeDetailFragment detailFragment;
    private boolean isTablet;
    /**The following info will determine the layout of this screen*/
    private String courseName;
    private ArrayList<String> recipePictures;
    private Recipe recipe;
    private byte currentDay;
    private ArrayList<Byte> recipeStatuses;
    /**
     * Held weakly, so every use checks get() for null before passing the handle on.
     */
    private WeakReference<LessonDetailsHandle> lessonHandleRef;

    /**
     * True from onCreate and after each setCourseData, until updateLayout runs.
     */
    private boolean pendingUpdate;

    public static CourseProgressFragment newInstance() {
        return new CourseProgressFragment();
    }

    /**
     * Also passes the handle straight to an existing detail fragment, without waiting for the next
     * redraw.
     */
    public void setLessonHandle(LessonDetailsHandle handle) {
        lessonHandleRef = new WeakReference<LessonDetailsHandle>(handle);
        if (detailFragment != null) {
            detailFragment.setDetailsHandle(handle);
        }
    }

    /**
     * Stores the data and redraws only once onCreateView has set recipeList. Earlier calls leave
     * the drawing to onActivityCreated.
     */
    public void setCourseData(String courseName, Recipe recipe, ArrayList<String> recipePictures,
                              byte currentDay, ArrayList<Byte> status) {
        this.courseName = courseName;
        this.recipe = recipe;
        this.recipePictures = recipePictures;
        this.recipeStatuses = status;
        this.currentDay = currentDay;
        pendingUpdate = true;

        if (recipeList != null) {
            updateLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pictureAdapter = new DailyAdapter(getActivity());
        isTablet = AppUtils.checkTablet(getActivity());
        pendingUpdate = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_progress, container, false);
        recipeList = (RecyclerView) ViewFinder.findView(view, R.id.recipe_pictures_rv);
        recipeList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recipeList.setAdapter(pictureAdapter);
        finishCourseButton = ViewFinder.findView(view, R.id.finish_course);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After a restore, the detail fragment is found by its tag, so updateLayout updates it
        // rather than adding a second one.
        if (savedInstanceState != null) {
            detailFragment = (RecipeDetailFragment)
                    getChildFragmentManager().findFragmentByTag(RecipeDetailFragment.class.getSimpleName());
        }

        // recipe stays null until setCourseData is called, for example on a restored instance
        // whose fields were not saved. Drawing then waits for that call.
        if (recipe != null && pendingUpdate) {
            updateLayout();
        }
    }

    /**
     * Needs setCourseData to have run, because recipePictures, recipeStatuses and recipe are read
     * without null checks. currentDay must also be a valid index into recipeStatuses.
     */
    private void updateLayout() {
        //setup recipe pictures
        int screenWidth = AppUtils.getScreenWidth(getActivity());
        int pictureMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.course_progress_recipe_pictures_margin);
        int itemMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.course_progress_recipe_picture_item_margin);
        // The strip holds at most 7 slots, and fewer pictures get wider slots.
        int pictureCount = 7;
        if (7 > recipePictures.size()) {
            pictureCount = recipePictures.size();
        }
        int overFlowSize = DisplayUtils.dpToPx(getActivity(), 6.0F);
        // Worked example: a screen width of 1080, margin 16, item margin 8, 7 pictures and an
        // overflow of 18 px gives (1080 - 32 - 48 - 18) / 7 = 140 by integer division. The row
        // height then becomes 158.
        int pictureWidth = (screenWidth - 2 * pictureMargin - (pictureCount - 1) * itemMargin - overFlowSize) / pictureCount;
        pictureSize = pictureWidth + overFlowSize;
        pictureAdapter.setDimensions(pictureWidth, pictureSize, itemMargin);
        ViewGroup.LayoutParams params = recipeList.getLayoutParams();
        params.height = pictureSize;
        recipeList.setLayoutParams(params);
        pictureAdapter.setData(recipePictures, recipeStatuses, currentDay);

        // The finish button replaces the strip when currentDay equals the status count minus 2,
        // that day's status is 1, and the last status is not 1. For example, with 8 statuses this
        // is day 6 at status 1 with the last entry not 1.
        if (currentDay == recipeStatuses.size() - 2
                && 1 == recipeStatuses.get(currentDay)
                && 1 != recipeStatuses.get(recipeStatuses.size() - 1)) {
            //show finish course button
            finishCourseButton.setVisibility(View.VISIBLE);
            recipeList.setVisibility(View.GONE);
            // The click listener is attached only on this path, when the button becomes visible.
            finishCourseButton.setOnClickListener(this);
        } else {
            //hide finish course button
            finishCourseButton.setVisibility(View.GONE);
            recipeList.setVisibility(View.VISIBLE);
        }

        if (detailFragment != null) {
            if (lessonHandleRef != null && lessonHandleRef.get() != null) {
                detailFragment.setDetailsHandle(lessonHandleRef.get());
            }
            detailFragment.updateRecipeStatus(recipe, recipeStatuses.get(currentDay), currentDay);
        } else {
            // The first draw creates the detail fragment from an Intent carrying the recipe id,
            // the day, that day's status and the status count minus one. For example, 8 statuses
            // send 7.
            Intent intent = new Intent();
            intent.putExtra("extra_details_from_course", recipe.getId());
            intent.putExtra("EXTRA_CURRENT_DAY", currentDay);
            intent.putExtra("EXTRA_CURRENT_STATUS", recipeStatuses.get(currentDay));
            intent.putExtra("EXTRA_LESSON_RECIPE_SIZE", recipeStatuses.size() - 1);
            detailFragment = RecipeDetailFragment.newInstance(intent, (byte) 1);
            if (lessonHandleRef != null && lessonHandleRef.get() != null) {
                detailFragment.setDetailsHandle(lessonHandleRef.get());
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.recipe_detail_container, detailFragment
                    , RecipeDetailFragment.class.getSimpleName());
            // A plain commit, unlike the parent's commitAllowingStateLoss, so it throws if run
            // after the activity has saved its state.
            transaction.commit();
        }
        // Cleared last, so onActivityCreated skips a redraw the data has already received.
        pendingUpdate = false;
    }

    @Override
    public void onDestroy() {
        if (pictureAdapter != null) {
            pictureAdapter.release();
            pictureAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_course:
                if (lessonHandleRef != null && lessonHandleRef.get() != null) {
                    // count the days up to today whose status is 1
                    int completed = 0;
                    for (int i = 0; i <= currentDay; i++) {
                        if (1 == recipeStatuses.get(i)) {
                            completed++;
                        }
                    }
                    // The dialog shows completed days out of currentDay + 1. For example, statuses
                    // 1, 0, 1 with day 2 give 2 of 3. onConfirm reads the weak reference again, so
                    // finishLesson is skipped if the handle is gone by then.
                    new CourseFinishDialog(getActivity(), courseName
                            , completed, currentDay + 1, new CourseFinishListener() {
                        @Override
                        public void onConfirm() {
                            LessonDetailsHandle handle = lessonHandleRef.get();
                            if (handle != null) {
                                handle.finishLesson();
                            }
                        }
                    }).show();
                }
                break;
        }
    }
}
