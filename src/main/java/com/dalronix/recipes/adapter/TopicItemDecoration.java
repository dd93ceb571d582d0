/*
 * Sets the spacing around topic grid items from two dimension resources that are read once in the
 * constructor. Items get the outer margin below them, and the top row also gets it above. The
 * inner margin goes on both sides.
 */
package com.dalronix.recipes.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalronix.recipes.R;

public class TopicItemDecoration extends RecyclerView.ItemDecoration {
	private int innerMarginPx;
	private int outerMarginPx;

	public TopicItemDecoration(Context context) {
		outerMarginPx = context.getResources().
				getDimensionPixelSize(R.dimen.tablet_topic_item_margin_outside);
		innerMarginPx = context.getResources().
				getDimensionPixelSize(R.dimen.tablet_topic_item_margin_inline);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// the first three items also get a top margin
		if (((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() < 3) {
			outRect.top = outerMarginPx;
		}

		outRect.bottom = outerMarginPx;
		// Each item adds innerMarginPx on both sides, so neighbouring items end up twice that
		// distance apart.
		outRect.left = innerMarginPx;
		outRect.right = innerMarginPx;
	}
}
