/*
 * Shows a CompoundList on the lock screen, where items of type 0 are ad rows and the rest show an
 * image and a formatted caption. Each ad position gets one NativeAdManager, created on first bind
 * and cached in adLoaders, and the ad-loaded and no-ad callbacks both refresh every row. Tapping a
 * content row opens a details, tip or topic activity chosen by the item's type and logs the tap
 * with Analytics. release destroys the managers and the ad holders' media and nulls both
 * collections, so it has to come after the last bind.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.dalronix.recipes.DetailsActivity;
import com.dalronix.recipes.R;
import com.dalronix.recipes.TipDetailsActivity;
import com.dalronix.recipes.TopicActivity;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.CourseHolders;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.Analytics;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.Topic;
import com.dalronix.recipes.widget.MyImageView;

public class LockAdapter extends RecyclerView.Adapter implements NativeAdManager.NoAdListener,
		NativeAdManager.AdLoadListener {

	private Activity activity;
	private CompoundList compoundList;
	// store loaded ads for placement positions
	protected SparseArray<NativeAdManager> adLoaders = new SparseArray<NativeAdManager>();
	// active ad view holders
	protected ArraySet<CourseHolders.AdCourseHolder> activeHolders = new ArraySet<CourseHolders.AdCourseHolder>();

	public LockAdapter(Activity act, CompoundList all) {
		activity = act;

		setData(all);
	}

	/**
	 * Only stores the list; it does not call notifyDataSetChanged.
	 */
	public void setData(CompoundList all) {
		compoundList = all;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// View type 1 inflates the ad layout; any other value gives a content row.
		switch (viewType) {
		case 1:{
			View v = LayoutInflater.from(activity).inflate(
					R.layout.ad_lock_item_layout, viewGroup, false);
			holder = new CourseHolders.AdCourseHolder(v);
			break;
		}
		default: {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.lock_recipe_list_item, viewGroup, false);
			holder = new LockItemHolder(v);
			break;
		}
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// Mapped the other way from the item type: item type 0 is the ad row (view type 1), and
		// every other item type is view type 0.
		return compoundList.get(position).getType() == 0 ? 1 : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		// The type is recomputed from the position, so it must agree with the type the holder was
		// created with.
		switch (getItemViewType(position)) {
		case 0: {
			((LockItemHolder) holder).bind(compoundList.get(position));
			break;
		}
		case 1: {
			CompoundListItem dailyItem = compoundList.get(position);
			byte pID = dailyItem.getAdPlacementId();
            NativeAdManager nativeAd = adLoaders.get(position);
            // The listener and no-ad listener are set before refresh, and the holder is tagged and
            // bound right away, still showing a manager that has not loaded yet.
            if (nativeAd == null) {

            	// Width -1 and height 190, with four more layout numbers passed straight to the
            	// manager.
            	nativeAd = new NativeAdManager(activity, pID, -1, 190, 14, 14, 0, 0);
                nativeAd.setListener(this);
                nativeAd.setNoAdListener(this);
                nativeAd.refresh();
                adLoaders.put(position, nativeAd);
                holder.itemView.setTag(position);
            } else {
                Integer currentPosition = (holder.itemView.getTag() == null) ? -1
                        : (Integer) (holder.itemView.getTag());
                NativeAdManager currentAd = adLoaders
                        .get(currentPosition);
                // A holder recycled from another position whose loaded app-install ad has video
                // releases its media, and that old ad is destroyed and dropped from the cache, so
                // its old position loads a new ad on its next bind.
                if (currentPosition != position && currentAd != null
                        && currentAd.isLoaded()) {
                    NativeAd ad = currentAd.getNativeAd();
                    if (ad != null && ad instanceof NativeAppInstallAd) {
                        boolean hasVideo = ((NativeAppInstallAd) ad)
                                .getVideoController().hasVideoContent();
                        if (hasVideo) {
                            ((CourseHolders.AdCourseHolder) holder)
                                    .releaseMedia(false);
                            currentAd.destroy();
                            adLoaders.remove(currentPosition);
                        }
                    }
                }
                holder.itemView.setTag(position);
            }
            // Recorded so release can free its media; the ArraySet ignores repeats.
            activeHolders.add((CourseHolders.AdCourseHolder) holder);
            CourseHolders.bindAdCourse(activity, holder, nativeAd);
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public int getItemCount() {
		// A null list means no rows.
		return compoundList == null ? 0 : compoundList.count();
	}

	private class LockItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private TextView title;
		private MyImageView image;
		private View rootView;

		public LockItemHolder(View itemView) {
			super(itemView);

			// Only the root layout listens for clicks, and bind stores the item in its tag for
			// onClick to read.
			rootView = itemView.findViewById(R.id.root_layout);
			rootView.setOnClickListener(this);
			image = (MyImageView) itemView
					.findViewById(R.id.lock_recipe_list_item_image);
			title = (TextView) itemView
					.findViewById(R.id.lock_recipe_list_item_text);
		}

		public void bind(final CompoundListItem item) {
			if (item != null) {
				rootView.setTag(item);

				String url = "";
				String text = "";
				// Types 1 and 5–7 all caption a recipe's name, each with its own format string; 2
				// uses a tip, 3 a topic and 4 a lifestyle post. An unknown type or a missing
				// payload leaves the text and image URL empty.
				switch (item.getType()) {
				// Recipe
				case 1: {
					if (item.getRecipe() != null) {
						text = String.format(
								activity.getString(R.string.lock_recipe_tip),
								item.getRecipe().getName());

						url = item.getRecipe().getImage();
					}

					break;
				}
				// Tip
				case 2: {
					if (item.getTip() != null) {
						text = String.format(
								activity.getString(R.string.lock_tip_tip), item
										.getTip().getTitle());

						url = item.getTip().getImage();
					}

					break;
				}
				// Topic
				case 3: {
					if (item.getTopic() != null) {
						text = String.format(
								activity.getString(R.string.lock_topic_tip),
								item.getTopic().getTitle());

						url = item.getTopic().getImage();
					}

					break;
				}
				// LifeStyle
				case 4: {
					if (item.getLifeStylePost() != null) {
						text = String.format(
								activity.getString(R.string.lock_lifestyle_tip),
								item.getLifeStylePost().getTitle());

						url = item.getLifeStylePost().getImage();
					}

					break;
				}
				case 5: {
					if (item.getRecipe() != null) {
						text = String.format(
								activity.getString(R.string.lock_kids_tip),
								item.getRecipe().getName());

						url = item.getRecipe().getImage();
					}

					break;
				}
				case 6: {
					if (item.getRecipe() != null) {
						text = String.format(
								activity.getString(R.string.lock_health_tip),
								item.getRecipe().getName());

						url = item.getRecipe().getImage();
					}

					break;
				}
				case 7: {
					if (item.getRecipe() != null) {
						text = String.format(
								activity.getString(R.string.lock_vegetarian_tip),
								item.getRecipe().getName());

						url = item.getRecipe().getImage();
					}

					break;
				}
				default:
					break;
				}

				image.loadImage(url, 4);
				title.setText(text);
			}

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.root_layout: {
				CompoundListItem item = (CompoundListItem) v.getTag();
				if (item != null) {

					byte type = item.getType();
					String id = "";
					// The four recipe-based types all open DetailsActivity with the recipe id as
					// the extra.
					switch (type) {
					case 1:
					case 5:
					case 6:
					case 7: {
						if (item.getRecipe() == null) {
							break;
						}
						id = item.getRecipe().getId();
						Intent intent = new Intent(activity,
								DetailsActivity.class);
						intent.putExtra("extra_details_from_daily", item
								.getRecipe().getId());
						activity.startActivity(intent);
						break;
					}
					// Tip
					case 2: {
						if (item.getTip() == null) {
							break;
						}
						id = item.getTip().getId();
						Intent intent = new Intent(activity,
								TipDetailsActivity.class);
						intent.putExtra("extra_screen_index",
								AppUtils.ScreenType.DAILY_SCREEN);
						intent.putExtra("extra_tip_today", item.getTip()
								.getId());
						activity.startActivity(intent);
						break;
					}
					// Topic
					case 3: {
						if (item.getTopic() == null) {
							break;
						}
						Intent intent = new Intent(activity,
								TopicActivity.class);
						final Topic topic = item.getTopic();
						// The topic screen gets its code, caption, title, text and image as
						// extras.
						intent.putExtra("com.dalronix.recipes.extra.TOPIC", topic.getCode());
						intent.putExtra("com.dalronix.recipes.extra.CAPTION",
								topic.getCaption());
						intent.putExtra("com.dalronix.recipes.extra.TOPIC.TITLE",
								topic.getTitle());
						intent.putExtra("com.dalronix.recipes.extra.TOPIC.TEXT",
								topic.getText());
						intent.putExtra("com.dalronix.recipes.extra.TOPIC.LIST_IMAGE",
								topic.getImage());
						activity.startActivity(intent);
						// Topic taps are logged with an empty id.
						id = "";
						break;
					}
					// LifeStyle
					case 4: {
						if (item.getLifeStylePost() == null) {
							break;
						}
						id = item.getLifeStylePost().getId();
						Intent intent = new Intent(activity,
								TipDetailsActivity.class);
						intent.putExtra("extra_screen_index",
								AppUtils.ScreenType.DAILY_SCREEN);
						intent.putExtra("extra_life_style_id", item
								.getLifeStylePost().getId());
						activity.startActivity(intent);
						break;
					}
					default:
						break;
					}
					// Logged for every tapped item, including unknown types and items with no
					// payload, where the id stays empty.
					Analytics.get().logActionLockScreenTodayItemClick(type, id);
				}

				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onExpressAdLoaded(NativeExpressAdView ad) {
		notifyDataSetChanged();
	}

	@Override
	public void onFacebookAdLoaded(com.facebook.ads.k ad) {
		notifyDataSetChanged();
	}

	@Override
	public void onNativeAdLoaded(NativeAd nativeAd) {
		notifyDataSetChanged();
	}

	/**
	 * Destroys every cached manager first, then releases the media of each active ad holder, and
	 * nulls both collections.
	 */
	public void release() {
		if (adLoaders != null) {
			int size = adLoaders.size();
			NativeAdManager nAdManager = null;
			for (int i = 0; i < size; i++) {
				nAdManager = adLoaders.valueAt(i);
				if (nAdManager != null) {
					nAdManager.destroy();
				}
			}
			adLoaders.clear();
			adLoaders = null;
		}

		if (activeHolders != null) {
			int size = activeHolders.size();
			CourseHolders.AdCourseHolder cAdHolder = null;
			for (int i = 0; i < size; i++) {
				cAdHolder = activeHolders.valueAt(i);
				if (cAdHolder != null) {
					cAdHolder.releaseMedia(true);
				}
			}
			activeHolders.clear();
			activeHolders = null;
		}
	}

	@Override
	public void onNoAdAvailable() {
		// A failed fill also refreshes every row, so an ad row can be re-bound.
		notifyDataSetChanged();
	}
}
