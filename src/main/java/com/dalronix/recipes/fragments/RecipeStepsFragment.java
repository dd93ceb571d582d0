/*
 * Draws a recipe's items as a vertical stack of rows inside a container chosen by arguments, and
 * can append a take-a-photo row after the last direction. The layout, container id, directions
 * flag and source byte come from the bundle built by newInstance. Items and servings arrive
 * through setters and are drawn whenever the view exists, and again in onActivityCreated and
 * onViewStateRestored. Tapping the photo row shows a loading dialog and launches the camera off
 * the main thread with an output file. On success, the photo path, recipe name and id go to
 * TakePhotoActivity. The file path is saved across re-creation.
 */
package com.dalronix.recipes.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.util.BackgroundExecutor;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TakePhotoActivity;
import com.dalronix.recipes.dialog.LoadingDialog;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.RecipeDetailsItem;
import com.dalronix.recipes.nativelib.RecipeDetailsItems;
import com.dalronix.recipes.widget.TextViewPair;

import java.io.File;

public class RecipeStepsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = RecipeStepsFragment.class.getSimpleName();

    private ViewGroup stepsContainer;
    private RecipeDetailsItems items;
    private int servings;
    private TextView servingsView;
    private int layoutId;
    private boolean showDirections;
    private int containerId;
    /**
     * Camera output file, set in launchCamera and restored from saved state so onActivityResult
     * can still find it.
     */
    private File photoFile;
    private byte extraFrom;
    private String recipeName;
    private String recipeId;
    private static final int TAKE_PHOTO_BY_CAMEARA = 1004;
    private LoadingDialog photoDialog;
    private boolean isTablet;
    private short pendingStep = 0;

    /**
     * Takes the layout to inflate, the id of the ViewGroup that receives the rows, whether the
     * rows are directions, and a source byte. onCreate reads them back from the arguments.
     */
    public static RecipeStepsFragment newInstance(int fragmentLayout, int viewGroupId,
                                                  boolean isDirection, byte fromType) {
        RecipeStepsFragment f = new RecipeStepsFragment();
        Bundle b = new Bundle();
        b.putInt("fragment_layout", fragmentLayout);
        b.putBoolean("directions", isDirection);
        b.putInt("view_group_id", viewGroupId);
        b.putByte("extra_from", fromType);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Looks up the RecipeDetailFragment at R.id.fragment in the activity and tells it, through
        // the directions flag, which kind of list just attached.
        RecipeDetailFragment targetFragment = (RecipeDetailFragment)
                activity.getFragmentManager().findFragmentById(R.id.fragment);
        if (targetFragment != null) {
            targetFragment.refreshDescribeFragments(getArguments().getBoolean("directions"));
        }
    }

    public void setRecipeInfo(String recipeName, String recipeId) {
        this.recipeName = recipeName;
        this.recipeId = recipeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = AppUtils.checkTablet(getActivity());
        Bundle args = getArguments();
        if (args != null) {
            layoutId = args.getInt("fragment_layout");
            showDirections = args.getBoolean("directions");
            containerId = args.getInt("view_group_id");
            extraFrom = args.getByte("extra_from");
        }
        photoDialog = new LoadingDialog(getActivity());
        // Restores the camera file path written by onSaveInstanceState, so a camera result
        // arriving after re-creation still has its file.
        if (savedInstanceState != null) {
            String photoPath = savedInstanceState.getString("photo_file_path");
            if (photoPath != null) {
                photoFile = new File(photoPath);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file_path", photoFile.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        stepsContainer = (ViewGroup) ViewFinder.findView(view, containerId);
        servingsView = (TextView) ViewFinder.findView(view, R.id.servings);
        // Applies servings that were set before the view existed.
        setServings(servings);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both this hook and onViewStateRestored redraw. populateItems clears the container first,
        // so repeated calls never duplicate rows.
        if (items != null) {
            populateItems(LayoutInflater.from(getActivity()), items);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (items != null) {
            populateItems(LayoutInflater.from(getActivity()), items);
        }
    }

    /**
     * Draws at once only when the container exists. Otherwise the items wait for
     * onActivityCreated.
     */
    public void setItems(RecipeDetailsItems items) {
        this.items = items;
        if (stepsContainer != null && items != null) {
            populateItems(LayoutInflater.from(getActivity()), items);
        }
    }

    /**
     * Zero or negative servings hide the label. The value is kept even without a view and applied
     * in onCreateView.
     */
    public void setServings(int servings) {
        this.servings = servings;
        if (servingsView != null) {
            if (servings > 0) {
                servingsView.setVisibility(View.VISIBLE);
                servingsView.setText(getString(R.string.servings, servings));
            } else {
                servingsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears and rebuilds every row. i is the step counter shown as i + 1, and it resets to 0
     * after each header, so numbering restarts per section. For example, header, a, b, header, c
     * gives a = 1, b = 2 and c = 1.
     */
    public void populateItems(LayoutInflater inflater, RecipeDetailsItems items) {
        this.items = items;
        stepsContainer.removeAllViews();
        int i = 0;
        boolean isFirst;
        boolean headerNeedToMovedown;
        int size = items.getItems().size();
        for (int j = 0; j < size; j++) {
            RecipeDetailsItem item = (RecipeDetailsItem) this.items.getItems().get(j);
            if (j == 0) {
                isFirst = true;
            } else {
                isFirst = false;
            }
            // type 3 items are headers
            if (item.getType() == 3) {
                headerNeedToMovedown = true;
            } else {
                headerNeedToMovedown = false;
            }
            stepsContainer.addView(createStepView(inflater, i, item.getText(), j == size - 1
                    , headerNeedToMovedown, isFirst));
            i++;
            // The photo row follows the last item only for directions, with a source byte other
            // than 1, on a non-tablet device.
            if (showDirections && extraFrom != 1) {
                if (j == size - 1) {
                    if (!AppUtils.checkTablet(getActivity())) {
                        //add take a pic layout
                        View takeAPhotoView = inflater.inflate(R.layout.take_a_pic, null);
                        stepsContainer.addView(takeAPhotoView);
                        ViewFinder.findView(takeAPhotoView, R.id.take_a_pic).setOnClickListener(this);
                    }
                }
            }
            if (headerNeedToMovedown) {
                i = 0;
            }
        }
    }

    /**
     * Builds one row. Headers show their text and hide the dot and bar. Directions show a numbered
     * step label and a bar. Other items get a dot image added to dotView.
     */
    public View createStepView(LayoutInflater inflater, int step, String describe
            , boolean isLast, boolean isHeader, boolean isFirst) {
        View view = inflater.inflate(R.layout.layout_details_item, null);
        TextViewPair pair = new TextViewPair();
        pair.secondView = (TextView) ViewFinder.findView(view, R.id.item_describe);
        pair.firstView = (TextView) ViewFinder.findView(view, R.id.header_name);
        ViewGroup dotView = (ViewGroup) ViewFinder.findView(view, R.id.item_dot);
        View barView = ViewFinder.findView(view, R.id.item_bar);
        if (isHeader) {
            dotView.setVisibility(View.GONE);
            // A separator line appears above a header unless it is the first row, or the list is
            // directions on a tablet.
            if (!isFirst && (!isTablet || !showDirections)) {
                ViewFinder.findView(view, R.id.item_line).setVisibility(View.VISIBLE);
            } else {
                ViewFinder.findView(view, R.id.item_line).setVisibility(View.GONE);
            }
            pair.firstView.setVisibility(View.VISIBLE);
            pair.firstView.setText(describe);
            barView.setVisibility(View.GONE);
        } else {
            if (showDirections) {
                dotView.setVisibility(View.GONE);
                ViewFinder.findView(view, R.id.item_line).setVisibility(View.GONE);
                pair.firstView.setVisibility(View.GONE);
                barView.setVisibility(View.VISIBLE);
                TextView stepView = (TextView) ViewFinder.findView(view, R.id.item_step);
                stepView.setVisibility(View.VISIBLE);
                stepView.setText(getString(R.string.details_step1, step + 1));
                pair.secondView.setText(describe);
            } else {
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.details_dot);
                dotView.addView(imageView);
                ViewFinder.findView(view, R.id.item_line).setVisibility(View.GONE);
                pair.firstView.setVisibility(View.GONE);
                barView.setVisibility(View.VISIBLE);
                pair.secondView.setText(describe);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_a_pic:
                // The dialog stays up while the camera launches and is dismissed in
                // onActivityResult or on a launch failure.
                Analytics.get().logActionShowWork(recipeId);
                photoDialog.show();
                launchCamera();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TAKE_PHOTO_BY_CAMEARA:
                // Only RESULT_OK with a known file opens TakePhotoActivity. The dialog is
                // dismissed for any result code of this request.
                if (resultCode == Activity.RESULT_OK) {
                    if (photoFile != null) {
                        Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
                        intent.putExtra("extra_share_photo_path"
                                , photoFile.getAbsolutePath());
                        intent.putExtra("extra_share_photo_recipe_name", recipeName);
                        intent.putExtra("extra_share_photo_recipe_id", recipeId);
                        startActivity(intent);
                    }
                }
                photoDialog.dismiss();
                break;
        }
    }

    /**
     * Creates the temp file and fires the camera intent on a background thread. photoFile is set
     * before the intent fires, so onSaveInstanceState can keep it. If anything throws, the dialog
     * is closed on the UI thread, provided the fragment still has an activity.
     */
    private void launchCamera() {
        //launch camera
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Create the File where the photo should go
                    photoFile = AppUtils.createTempImageFile(getActivity());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT
                            , Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, TAKE_PHOTO_BY_CAMEARA);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoDialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

}
