/*
 * Shows a strip of day cells. Every position shows a progress cell except the one equal to
 * selectedType, which shows the current-day cell. setData supplies parallel title and day-type
 * lists. The values from setDimensions that are in place when holders are created are the ones
 * passed to the holder factories. Ad load callbacks only redraw the list.
 */
package com.dalronix.recipes.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.dalronix.recipes.ads.NativeAdManager;
import com.dalronix.recipes.adapter3.CourseHolders;
import com.dalronix.recipes.image.AppUtils;

import java.util.ArrayList;

public class DailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NativeAdManager.AdLoadListener {
    private static final String TAG = DailyAdapter.class.getSimpleName();
    private ArrayList<String> titles;
    private ArrayList<Byte> dayTypes;
    private int count;
    protected Activity activity;
    protected boolean twoColumn;
    private byte selectedType;
    private int columns, columnSpacing, padding;

    public DailyAdapter(Activity activity) {
        if (activity == null) {
            // Fails early because creating and binding holders both need the activity.
            throw new NullPointerException("the context can't be null for DailyAdapter");
        }
        this.activity = activity;
        // true on tablets, and it selects the wider holder layouts.
        twoColumn = AppUtils.checkTablet(this.activity);
    }

    public void setDimensions(int columns, int spacing, int padding) {
        this.columns = columns;
        this.columnSpacing = spacing;
        this.padding = padding;
    }

    public void setData(ArrayList<String> titles, ArrayList<Byte> dayTypes, byte selectedType) {
        this.titles = titles;
        this.dayTypes = dayTypes;
        this.selectedType = selectedType;
        // The row count is one less than the number of day types, so 8 types give 7 rows; titles
        // is read at the same positions and needs at least that many entries.
        count = dayTypes == null ? 0 : dayTypes.size() - 1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // -6: current day, -5: progress
        return position == selectedType ? -6 : -5;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -5:
                holder = CourseHolders.createProgressHolder(activity, parent, twoColumn, columns, padding);
                break;
            case -6:
                holder = CourseHolders.createCurrentDayHolder(activity, parent, twoColumn, columnSpacing, padding);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case -5:
                // The position indexes both parallel lists directly.
                CourseHolders.bindProgress(activity, holder, dayTypes.get(position), titles.get(position), selectedType);
                break;
            case -6:
                CourseHolders.bindCurrentDay(activity, holder, selectedType);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void onExpressAdLoaded(NativeExpressAdView nativeExpressAdView) {
        notifyDataSetChanged();
    }

    @Override
    public void onFacebookAdLoaded(com.facebook.ads.k nativeAd) {
        notifyDataSetChanged();
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        notifyDataSetChanged();
    }

    /**
     * Empties and drops only the titles list; all other fields keep their values.
     */
    public void release() {
        if (titles != null) {
            titles.clear();
            titles = null;
        }
    }
}
