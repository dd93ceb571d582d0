/*
 * Lists a topic's recipes, tips, lifestyle posts and ad slots. On phones, adapter position 0 is a
 * title header (type 100) and every item index is the position minus one; tablets have no header.
 * Content rows get favorite and details click listeners through ViewHolderFactory. Ad rows lazily
 * create one NativeAdManager per adapter position, cached in adHolders, and the manager's load
 * callbacks trigger a full rebind so the loaded ad is drawn. setTopic drops the items and all ads;
 * setItems installs a new list and also hands it to CompoundListHolder.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.k;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.norbelor.lib.util.DisplayUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.AdViewHolders;
import com.dalronix.recipes.adapter3.RecipeHolderFactory;
import com.dalronix.recipes.adapter3.TipHolderFactory;
import com.dalronix.recipes.adapter3.LifeStyleHolders;
import com.dalronix.recipes.adapter3.ViewHolderFactory;
import com.dalronix.recipes.html.ListTagHandler;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.image.CompoundListHolder;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.Tip;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        NativeAdManager.AdLoadListener {
	private static final String TAG = TopicListAdapter.class.getSimpleName();

	public class TitleViewHolder extends RecyclerView.ViewHolder {
		private TextView titleView;
		private TextView descriptionView;

		public TitleViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) ViewFinder.findView(itemView, R.id.topic_title);
			descriptionView = (TextView) ViewFinder.findView(itemView, R.id.topic_description);
		}
	}

	private CompoundList items;
	private Activity activity;
	private String topicName;
	private String title;
	private String description;
	/**
	 * Keyed by adapter position, which on phones includes the header offset.
	 */
	private HashMap<Integer, NativeAdManager> adHolders;
	/**
	 * The value -1 means not yet measured. It is set once, on tablets, from the first topic ad
	 * holder.
	 */
	private int adHeight = -1;
	private boolean isTablet;

	private TopicListAdapter() {

	}

	public TopicListAdapter(Activity activity) {
		this.activity = activity;
		adHolders = new HashMap<>();
		isTablet = AppUtils.checkTablet(this.activity);
	}

	public void setTopic(String topicName, String title, String description) {
		this.topicName = topicName;
		this.title = title;
		this.description = description;

		// Setting items to null also makes the next setItems call clear ads again.
		items = null;
		clearAds();
		notifyDataSetChanged();
	}

	public void setItems(CompoundList items) {
		// Ads are cleared only when no list is present. Replacing an existing list keeps the ad
		// managers cached by position.
		if (this.items == null) {
			clearAds();
		}

		this.items = items;
		CompoundListHolder.setSearchList(this.items);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		RecyclerView.ViewHolder holder = null;
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 4:
			holder = ViewHolderFactory.getInstance(activity).createDefaultViewHolder(activity, parent,
					type);
			break;

		case 100:  // topic title header, phones only
			holder = new TitleViewHolder(LayoutInflater.from(activity).inflate(
					R.layout.topic_title_item, parent, false));
			break;

		default:
			break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// On a phone, position 3 maps to items.get(2). The header (type 100) has no backing item.
		int type = getItemViewType(position);

		CompoundListItem item = null;
		if (type != 100)
			item = items.get(isTablet ? position: position - 1);

		NativeAdManager adManager;
		boolean needToShow;

		switch (type) {
		case 1:
			Recipe recipe = item.getRecipe();
			ViewHolderFactory.getInstance(activity).bindViewHolder(item, holder, type);

			((RecipeHolderFactory.BaseRecipeHolder) holder).saveLayout
			.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(recipe.getId(),
					(byte) type, recipe.getFavorite()));

			// The listener receives the adapter position, which on phones is one more than the
			// item index.
			holder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position,
					(byte) type, recipe.getId(), AppUtils.ScreenType.TOPIC_LIST_SCREEN,
					DetailSource.TOPIC, activity, false));
			break;

		case 2:
			Tip tip = item.getTip();
			ViewHolderFactory.getInstance(activity).bindViewHolder(item,
					holder,
					type);

			((TipHolderFactory.BaseTipHolder) holder).saveLayout
			.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(tip.getId(),
					(byte) type, tip.getFavorite()));

			holder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position,
					(byte) type, tip.getId(), AppUtils.ScreenType.TOPIC_LIST_SCREEN,
					DetailSource.TOPIC, activity, false));
			break;

		case 4:
			LifeStylePost lifeStylePost = item.getLifeStylePost();
			ViewHolderFactory.getInstance(activity).bindViewHolder(item,
					holder,
					type);

			((LifeStyleHolders.LifeStyleBaseHolder) holder).saveLayout
			.setOnClickListener(new ViewHolderFactory.FavoriteClickListener(lifeStylePost.getId(),
					(byte) type, lifeStylePost.getFavorite()));

			holder.itemView.setOnClickListener(new ViewHolderFactory.DetailsClickListener(position,
					(byte) type, lifeStylePost.getId(), AppUtils.ScreenType.TOPIC_LIST_SCREEN,
					DetailSource.TOPIC, activity, false));
			break;
		case 0:
			byte placementId = items.get(isTablet ? position : position - 1).
					getAdPlacementId();
			adManager = adHolders.get(position);
			// A newly created manager has nothing loaded yet, so the slot is bound hidden. Its
			// load callback rebinds the slot later.
			needToShow = true;

			if (adManager == null) {
				needToShow = false;
				if (adHeight == -1 && AppUtils.checkTablet(activity)) {
					if (holder instanceof AdViewHolders.TopicAdViewHolder) {
						adHeight = ((AdViewHolders.TopicAdViewHolder) holder).imageSize;
					}

					// The holder's image size, in pixels, is converted to dp before being passed
					// as the ad height. On phones the height stays -1.
					adHeight = DisplayUtils.pxToDp(activity, adHeight);
				}
				adManager = new NativeAdManager(activity,
						placementId, adHeight,
						250, 14,
						14,
						0, 0);
				// The manager starts loading immediately, and the adapter registers as its
				// listener to be told when the ad arrives.
				adManager.refresh();
				adManager.setListener(this);
				adHolders.put(position, adManager);
			} else {
				// A cached manager is shown only once its ad has loaded.
				needToShow = adManager.isLoaded();
			}

			AdViewHolders.bindAdViewHolder(activity, needToShow, adManager, holder);
			break;

		case 100:
			((TitleViewHolder) holder).titleView.setText(title);
			((TitleViewHolder) holder).descriptionView.setText(description == null ? null : Html.fromHtml(description, null, new ListTagHandler()));
			break;

		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		if (isTablet) {
			return items == null ? 0 : items.count();
		} else {
			// Phones always report at least one row, the header, even before items arrive.
			return items == null ? 1 : items.count() + 1;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (isTablet) {
			if (items != null) {
				return items.get(position).getType();
			} else {
				return -1;
			}
		} else {
			if (position == 0) {
				return 100;
			} else {
				if (items != null) {
					return items.get(position - 1).getType();
				} else {
					return -1;
				}
			}
		}
	}

	public void clearAds() {
		// Destroys each manager's express view if it has one; otherwise calls c() on its other ad
		// object. The map is then emptied, so the next binds create new managers.
		Iterator<Map.Entry<Integer, NativeAdManager>> iter =
				adHolders.entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry<Integer, NativeAdManager> mapEntry = iter.next();
			if (mapEntry.getValue().getExpressAdView() != null)	{
				(mapEntry.getValue()).getExpressAdView().destroy();
			} else if (mapEntry.getValue().getFacebookAd() != null) {
				(mapEntry.getValue()).getFacebookAd().c();
			}
		}

		adHolders.clear();
	}

	@Override
	public void onExpressAdLoaded(NativeExpressAdView adView) {
		// Each load callback rebinds every row, so ad slots re-check isLoaded and show ads that
		// have arrived.
		notifyDataSetChanged();
	}

	@Override
	public void onNativeAdLoaded(NativeAd nativeAd) {
		notifyDataSetChanged();
	}

	@Override
	public void onFacebookAdLoaded(k ad) {
		notifyDataSetChanged();
	}
}
