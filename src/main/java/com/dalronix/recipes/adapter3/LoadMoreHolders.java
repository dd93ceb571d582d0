/*
 * Creates the row shown at the end of a list: a loading variant or a text variant, both inflated
 * from recipe_load_more. The text is set once in the constructor, so a text holder keeps its
 * message for as long as it is reused.
 */
package com.dalronix.recipes.adapter3;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;

public class LoadMoreHolders {

    /**
     * isLoading picks the holder class; resId is used only by the text variant.
     */
    public static RecyclerView.ViewHolder createLoadMoreHolder(Context context, ViewGroup parent, boolean isLoading, int resId) {
        if (isLoading) {
            return new LoadMoreLoadingHolder(LayoutInflater.from(context).inflate(R.layout.recipe_load_more, parent, false));
        }else {
            return  new LoadMoreTextHolder(LayoutInflater.from(context).inflate(R.layout.recipe_load_more, parent, false), resId);
        }
    }

    public static void placeholder(boolean text) {

    }

    public static class LoadMoreBaseHolder extends RecyclerView.ViewHolder {

        public LoadMoreBaseHolder(View itemView) {
            super(itemView);
        }

    }


    public static class LoadMoreTextHolder extends LoadMoreBaseHolder {
        public TextView loadMoreText;

        /**
         * setText(int) treats resId as a string resource id, so an id that does not resolve throws
         * Resources.NotFoundException.
         */
        public LoadMoreTextHolder(View itemView, int resId) {
            super(itemView);
            this.loadMoreText = ViewFinder.findView(itemView, R.id.load_more_tv);
            loadMoreText.setText(resId);
        }

    }

    /**
     * Adds no views of its own; load_more_tv keeps whatever the layout defines.
     */
    public static class LoadMoreLoadingHolder extends LoadMoreBaseHolder {

        public LoadMoreLoadingHolder(View itemView) {
            super(itemView);
        }
    }



}
