/*
 * Shows the previous and next recipe links: newInstance stores both names and images in the
 * arguments, onCreateView wires the two sides to the parent fragment's click listener and binds
 * them from the arguments, and setPageInfo updates the arguments and, once the view exists, the
 * two sides. Because the arguments always hold the latest values, a recreated view shows what
 * setPageInfo last set.
 */
package com.dalronix.recipes.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.image.AppUtils;

/**
 * The previous and next recipe links under a recipe. Clicks go to the parent fragment, which
 * handles to_left_page and to_right_page. A side whose name is null is hidden.
 */
public class SkipPageFragment extends Fragment {

    private View view;

    public static SkipPageFragment newInstance(String prevName, String nextName, String prevImage, String nextImage) {
        SkipPageFragment f = new SkipPageFragment();
        Bundle b = new Bundle();
        b.putString("prev_name", prevName);
        b.putString("next_name", nextName);
        b.putString("prev_image", prevImage);
        b.putString("next_image", nextImage);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_skip_page, container, false);
        // The fragment must be nested in a fragment that implements View.OnClickListener, or this
        // cast throws a ClassCastException.
        View.OnClickListener listener = (View.OnClickListener) getParentFragment();
        ViewFinder.findView(view, R.id.to_left_page).setOnClickListener(listener);
        ViewFinder.findView(view, R.id.to_right_page).setOnClickListener(listener);
        Bundle b = getArguments();
        setPageInfo(b.getString("prev_name"), b.getString("next_name"),
                b.getString("prev_image"), b.getString("next_image"));
        return view;
    }

    public void setPageInfo(String prevName, String nextName, String prevImage, String nextImage) {
        // The arguments exist only when the fragment was made by newInstance.
        Bundle b = getArguments();
        b.putString("prev_name", prevName);
        b.putString("next_name", nextName);
        b.putString("prev_image", prevImage);
        b.putString("next_image", nextImage);
        // Before onCreateView the values are only stored; onCreateView binds them later.
        if (view != null) {
            bindSide(R.id.to_left_page, R.id.left_page_name, R.id.left_page_img, prevName, prevImage);
            bindSide(R.id.to_right_page, R.id.right_page_name, R.id.right_page_img, nextName, nextImage);
        }
    }

    private void bindSide(int sideId, int nameId, int imageId, String name, String image) {
        View side = ViewFinder.findView(view, sideId);
        if (name == null) {
            // INVISIBLE keeps the side's space, so the other link stays in place.
            side.setVisibility(View.INVISIBLE);
            return;
        }
        side.setVisibility(View.VISIBLE);
        ((TextView) ViewFinder.findView(view, nameId)).setText(name);
        AppUtils.loadImage(getActivity(), (ImageView) ViewFinder.findView(view, imageId), image, R.drawable.image_regular);
    }
}
