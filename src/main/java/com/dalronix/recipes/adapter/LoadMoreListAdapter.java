/*
 * Shows a recipe feed that adds a load-more footer row while another page exists, and autoplays
 * the visible video item when scrolling stops. attachToRecyclerView must run before scrolling
 * starts, because it installs the touch and scroll listeners. A next-page fetch starts from two
 * places: the scroll listener when the footer becomes the last visible row, and onBindViewHolder
 * when the footer is bound. When a pending item starts playing on bind, touchedHolder makes the
 * next idle scroll state skip one autoplay pass.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.util.DisplayUtils;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter3.CompoundVideoHolderFactory;
import com.dalronix.recipes.adapter3.CompoundVideoHolderFactory.CompoundVideoHolder;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundListItem;

public class LoadMoreListAdapter extends BaseRecipeAdapter {
	/**
	 * Shared by all instances: the first constructor call sets it to 180dp in pixels, and later
	 * instances keep that value.
	 */
	public static int thresholdPx = 0;
	private final static String TAG5 = LoadMoreListAdapter.class.getSimpleName();
	private int loadMoreOffset = 0;
	private int pendingPosition = -1;
	private RecyclerView.ViewHolder touchedHolder;

	public LoadMoreListAdapter(Activity activity, AppUtils.ScreenType screenType) {
		super(activity, screenType);

		if (thresholdPx == 0)
			thresholdPx = DisplayUtils.dpToPx(activity, 180.0F);
		CompoundVideoHolder.skipNextPlay  = true;
	}

	public void refreshLayout() {
		if (recyclerView != null) {
			// The flag is cleared before asking the list to play whichever video item is now
			// visible.
			CompoundVideoHolder.autoScrolled = false;
			CompoundVideoHolder.playVisibleVideo(recyclerView,
					(LinearLayoutManager) recyclerView.getLayoutManager());
		}
	}

	@Override
	public void attachToRecyclerView(RecyclerView recyclerView) {
		super.attachToRecyclerView(recyclerView);

		this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any touch clears the autoplay flag and the skip marker. Returning false leaves
				// the event unconsumed, so normal scrolling still happens.
				CompoundVideoHolder.autoScrolled = false;
				touchedHolder = null;
				return false;
			}
		});
		this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				if (getItemCount() > 0) {
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager instanceof LinearLayoutManager) {
						LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
						int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

						// With 20 items and a footer, getItemCount is 21, so a last visible
						// position of 20 starts a fetch. Repeated scroll-state changes are
						// harmless because loadMore returns early while loadingMore is set.
						if (hasNextPage && lastPosition == getItemCount() - 1) {
							loadMore();
						}

						if (newState == RecyclerView.SCROLL_STATE_IDLE) {
							// The holder started from pendingPosition is already playing, so this
							// idle pass only clears the marker and does not autoplay.
							if (touchedHolder != null) {
								touchedHolder = null;
							} else {
								CompoundVideoHolder.playVisibleVideo(LoadMoreListAdapter.this.recyclerView,
										linearLayoutManager);
							}
						}
					}
				}
			}
		});
	}

	public void setPendingPosition(int position) {
		this.pendingPosition = position;
	}

	/**
	 * This path is guarded by loadingMore, so it is also safe when onBindViewHolder calls it on
	 * every footer bind.
	 */
	private void loadMore() {
		if (loadingMore) return;

		if (!NetworkUtils.isConnectedOrConnecting(activity)) {
			// loadingMore stays true for the 3-second delay, which blocks further calls until the
			// runnable clears it.
			loadingMore = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingMore = false;
					Toast.makeText(activity, R.string.no_net_toast,
							Toast.LENGTH_LONG).show();
					if (recyclerView != null) {
						// The footer height is read on first use and cached, then scrolled back up
						// so the footer leaves the screen.
						if (loadMoreOffset == 0) {
							loadMoreOffset = activity.getResources().
									getDimensionPixelSize(R.dimen.load_more_height);
						}

						recyclerView.scrollBy(0, -loadMoreOffset);
					}
				}
			}, 3 * 1000);
		} else {
			loadingMore = true;
			// loadingMore is left set after the fetch is requested, and the request time is
			// recorded.
			items.fetchNextPage();
			lastLoadTime = System.currentTimeMillis();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;

		// Only type -1 becomes the footer. Every other type, including -1000, is created by the
		// video holder factory.
		if (viewType == -1) {
			viewHolder = ViewHolderFactory.getInstance(activity).createViewHolder(activity, parent,
					viewType, R.string.load_more);
		} else {
			viewHolder = CompoundVideoHolderFactory.createHolder(activity, parent, viewType,
					recyclerView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = holder.getItemViewType();

		switch (type) {
		case -1:  // loading more
			loadMore();
			break;

		case 1:
		case 2:
		case 4:
			CompoundVideoHolderFactory.bindHolder(activity, holder, type,
					items.get(position));

			// This is a one-shot autoplay: the matching item plays with its cover hidden,
			// pendingPosition resets to -1, and the holder is recorded so the next idle scroll
			// does not start another video.
			if (pendingPosition == position) {
				((CompoundVideoHolder) holder).playVideo();
				pendingPosition = -1;
				((CompoundVideoHolder) holder).setCoverVisible(false);
				touchedHolder = holder;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType;

		// If items.count() is 10 and another page exists, position 10 is the footer (-1).
		// Positions at or beyond recipeCount, or with a null item, get -1000, which
		// onBindViewHolder leaves unbound.
		if (hasNextPage && position == getItemCount() - 1) {
			viewType = -1;
		} else if (position < recipeCount){
			CompoundListItem item = items.get(position);
			if (item != null) {
				viewType = item.getType();
			} else {
				viewType = -1000;
			}
		} else {
			viewType = -1000;
		}

		return viewType;
	}

	@Override
	public int getItemCount() {
		int count = items == null ? 0 : items.count();
		// The extra row is the footer, counted only while hasNextPage is true.
		return count + (hasNextPage ? 1 : 0);
	}

	@Override
	public void release() {
		super.release();
		if (recyclerView != null) {
			// Only holders currently attached as children are visited, so videos in detached or
			// recycled holders are not released here.
			int childCount = recyclerView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View view = recyclerView.getChildAt(i);
				if (view != null) {
					RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
					if (holder instanceof CompoundVideoHolder) {
						((CompoundVideoHolder) holder).releaseVideo();
					}
				}
			}
		}
	}
}
