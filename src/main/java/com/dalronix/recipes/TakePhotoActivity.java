/*
 * Shows a photo, whose file path comes from the intent, beside today's day, month and weekday and
 * a note field, plus a downscaled copy in a second image view. The composed view can be shared as
 * an image. onCreate first calls loadPhoto, which reads the EXIF orientation, picks a portrait or
 * landscape layout from the upright dimensions, decodes at half size, rotates, and posts the
 * second image's processing to the main thread. If loading fails, the activity finishes before any
 * view lookup. Sharing saves shareView as a PNG through AppUtils and passes text and file to
 * AppUtils.shareContent. The photo file is deleted on back, on the back button, and when a result
 * for request code 1005 arrives.
 */
package com.dalronix.recipes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbelor.lib.io.FileUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.dialog.LoadingDialog;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TakePhotoActivity extends OrientationActivity implements View.OnClickListener {
    /**
     * Indexed with Calendar.DAY_OF_WEEK − 1, because Calendar numbers Sunday as 1 through Saturday
     * as 7. For example, a value of 4 gives index 3, "Wednesday".
     */
    public static String[] DAY_NAMES = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    private String photoPath;
    private ImageView photoImage;
    private ImageView blurImage;
    private EditText shareText;
    private View shareView;
    private ScrollView scrollView;

    private String recipeName;
    private String recipeId;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoPath = getIntent().getStringExtra("extra_share_photo_path");
        // loadPhoto also calls setContentView, so it must run before any findView. Returning on
        // failure skips lookups in a layout that was never set.
        boolean photoLoadSuccess = loadPhoto(photoPath);
        if (!photoLoadSuccess) {
            finish();
            return;
        }
        recipeName = getIntent().getStringExtra("extra_share_photo_recipe_name");
        recipeId = getIntent().getStringExtra("extra_share_photo_recipe_id");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        TextView dateText = (TextView) ViewFinder.findView(this, R.id.date);
        // Locale.US fixes a two-digit day and English month names whatever the device language.
        dateText.setText(new SimpleDateFormat("dd", Locale.US).format(new Date()));
        TextView monthText = (TextView) ViewFinder.findView(this, R.id.month);
        monthText.setText(new SimpleDateFormat("MMMM", Locale.US).format(new Date()));
        TextView weekText = (TextView) ViewFinder.findView(this, R.id.week);
        weekText.setText(DAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1]);

        ViewFinder.findView(this, R.id.take_photo_back).setOnClickListener(this);
        ViewFinder.findView(this, R.id.take_photo_share).setOnClickListener(this);
        shareView = ViewFinder.findView(this, R.id.share_view);
        shareText = (EditText) ViewFinder.findView(this, R.id.share_text);
        // Focuses the note field so typing can start at once.
        shareText.setFocusableInTouchMode(true);
        shareText.requestFocus();
        shareText.setHint(getString(R.string.take_photo_hint, recipeName));

        scrollView = (ScrollView) ViewFinder.findView(this, R.id.scroll_view);
        // Scrolls to the bottom after every layout change, so the end of the content stays in view
        // after any resize, such as the keyboard appearing.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (scrollView != null) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        progressDialog = new LoadingDialog(this);
        Analytics.get().logScreenWork(recipeId);
    }

    private boolean loadPhoto(String path) {
        try {
            int orientation = 0;
            int rotation = 0;
            boolean rotated = false;
            try {
                // An unreadable EXIF block returns false here. Other errors are caught by the
                // outer handler.
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                return false;
            }
            // Only 90 and 270 degrees swap width and height. A 180-degree value rotates without a
            // swap, and every other value leaves rotation at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotated = true;
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotated = true;
                    rotation = 270;
                    break;
            }

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // The first pass reads only the bounds and allocates no pixels.
            bitmapOptions.inJustDecodeBounds = true;
            bitmapOptions.inSampleSize = 2;
            BitmapFactory.decodeFile(path, bitmapOptions);
            int width, height;
            // Example: a 4000×3000 image tagged ROTATE_90 is treated as 3000 wide and 4000 high,
            // so the portrait layout is chosen. Only the ratio matters, so sampling does not
            // change the choice.
            if (rotated) {
                width = bitmapOptions.outHeight;
                height = bitmapOptions.outWidth;
            } else {
                width = bitmapOptions.outWidth;
                height = bitmapOptions.outHeight;
            }
            if (width > height) {
                setContentView(R.layout.layout_take_photo_land);
            } else {
                setContentView(R.layout.layout_take_photo);
            }
            bitmapOptions.inJustDecodeBounds = false;
            // The real decode at inSampleSize 2 turns 4000×3000 into 2000×1500. A null result
            // means the file could not be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(path, bitmapOptions);
            if (bitmap == null) {
                return false;
            }
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                // Builds a new, rotated bitmap with filtering on, which becomes the one that is
                // displayed.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
            }

            photoImage = (ImageView) ViewFinder.findView(this, R.id.photo_img);
            photoImage.setImageBitmap(bitmap);
            blurImage = (ImageView) ViewFinder.findView(this, R.id.gauss_img);
            final Bitmap photoBitmap = bitmap;
            // Posted to the main looper, so it runs on the UI thread only after onCreate has
            // returned and the photo is already shown.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Matrix matrix = new Matrix();
                        // Scales to one sixth per side, so 2000×1500 becomes about 333×250 before
                        // being passed on with 20 and true. Any exception is only printed, and the
                        // main photo stays shown.
                        matrix.postScale(1f / 6, 1f / 6);
                        // blur
                        Bitmap blured = net.qiujuer.genius.blur.StackBlur.a(
                                Bitmap.createBitmap(photoBitmap, 0, 0,
                                        photoBitmap.getWidth(), photoBitmap.getHeight(), matrix, true),
                                20, true);
                        blurImage.setImageBitmap(blured);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1005 this dismisses the dialog left open after a successful save, deletes
        // the photo file, and closes the screen.
        if (requestCode == 1005) {
            progressDialog.dismiss();
            FileUtils.deleteFile(photoPath);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Analytics.get().endScreenWork();
        // Detaches both bitmaps from their views at teardown. Both may be null if loadPhoto failed
        // early.
        if (photoImage != null) {
            photoImage.setImageBitmap(null);
        }
        if (blurImage != null) {
            blurImage.setImageBitmap(null);
        }
    }

    @Override
    public void onBackPressed() {
        FileUtils.deleteFile(photoPath);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_back:
                FileUtils.deleteFile(photoPath);
                finish();
                break;
            case R.id.take_photo_share:
                Analytics.get().logActionShareWork(recipeId);
                progressDialog.show();
                // Hides the cursor before the view is captured, so it is not drawn into the PNG.
                shareText.setCursorVisible(false);
                AppUtils.saveViewAsPng(this, shareView, new AppUtils.ImageSaveCallback() {
                    @Override
                    public void onImageSaved(boolean success, File path, String uri) {
                        // On success the share text gets a link query ending in the recipe id, and
                        // the dialog stays up until onActivityResult. On failure it is dismissed
                        // here.
                        if (success) {
                            String shareContent = getString(R.string.share_recipe_photo, recipeName);
                            shareContent += "https://share.example/APP_LINK_ID?pid=app_share&c=sharework&af_dp=recipeapp://recipe/view?type=work&id="
                                    + recipeId;
                            AppUtils.shareContent(TakePhotoActivity.this, shareContent, path);
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
                break;
        }
    }
}
