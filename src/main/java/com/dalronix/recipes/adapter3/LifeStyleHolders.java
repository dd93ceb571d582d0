/*
 * Creates and binds RecyclerView holders for lifestyle posts in three shapes: an author row, a
 * square video grid cell and a topic card. The holder classes form a chain in which each bind
 * calls super.bind first, so image, save icon, saved count and title are filled for every shape.
 * bindLifeStyle reaches all of them through the private LifeStyleBinder interface that the base
 * holder implements.
 */
package com.dalronix.recipes.adapter3;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.LifeStylePost;

public class LifeStyleHolders {

    /**
     * Video cells are squares a quarter of the parent's measured width; 1080 px gives 270 x 270.
     * The parent must already be measured, since a width of 0 gives 0 x 0 cells.
     */
    public static RecyclerView.ViewHolder createLifeStyleHolder(Context context, ViewGroup parent, boolean isVideo) {
        if (isVideo) {
            int imgSize = parent.getMeasuredWidth() / 4;
            LifeStyleVideoHolder holder  = new LifeStyleVideoHolder(LayoutInflater.from(context).inflate(R.layout.lifestyle_item, parent, false));
            // GridLayoutManager.LayoutParams replace the inflated params entirely, so the cell's
            // size comes only from imgSize.
            holder.itemView.setLayoutParams(new GridLayoutManager.LayoutParams(imgSize, imgSize));
            return holder;
        } else {
            return new LifeStyleAuthorHolder(LayoutInflater.from(context).inflate(R.layout.lifestyle_item, parent, false));
        }
    }

    /**
     * Topic cards size only the image height: a third of the parent width, times 3/4. With 1080 px
     * that is 360, then 270 px; the width stays as the layout sets it.
     */
    public static RecyclerView.ViewHolder createTopicLifeStyleHolder(Context context, ViewGroup parent, boolean isVideo) {
        if (isVideo) {
            int imgSize = parent.getMeasuredWidth() / 3;
            LifeStyleTopicHolder holder  = new LifeStyleTopicHolder(LayoutInflater.from(context).inflate(R.layout.topic_lifestyle_item, parent, false));
            ViewGroup.LayoutParams lp = holder.imageView.getLayoutParams();
            lp.height = imgSize * 3 /4;
            holder.imageView.setLayoutParams(lp);
            return holder;
        } else {
            return new LifeStyleAuthorHolder(LayoutInflater.from(context).inflate(R.layout.lifestyle_item, parent, false));
        }
    }

    /**
     * The cast to LifeStyleBinder succeeds for every holder the two create methods return.
     */
    public static void bindLifeStyle(Context context, RecyclerView.ViewHolder holder, CompoundListItem listItem, boolean isFromDetail) {
        LifeStylePost post = listItem.getLifeStylePost();
        ((LifeStyleBinder)holder).bind(context, post);
    }

    /**
     * Base of the holder chain; its bind fills the fields that every post shape shows.
     */
    public static class LifeStyleBaseHolder extends RecyclerView.ViewHolder implements LifeStyleBinder{

        public TextView savedCountView;

        public ImageView saveIconView;

        public TextView titleView;

        public View saveLayout;

        public ImageView imageView;

        public LifeStyleBaseHolder(View itemView) {
            super(itemView);
            savedCountView = ViewFinder.findView(itemView, R.id.save_count);
            titleView = ViewFinder.findView(itemView, R.id.recipe_tv);
            imageView = ViewFinder.findView(itemView, R.id.recipe_img);
            saveIconView = ViewFinder.findView(itemView, R.id.save_icon);
            saveLayout = ViewFinder.findView(itemView, R.id.save_ll);
        }

        /**
         * save_4 marks a favorite post, save_3 any other; the count is the post's collected
         * number.
         */
        @Override
        public void bind(Context context, LifeStylePost post) {
            AppUtils.loadImage(context, imageView, post.getImage(), R.drawable.image_regular);
            saveIconView.setImageResource(post.getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            savedCountView.setText(String.valueOf(post.getCollectedNumber()));
            titleView.setText(post.getTitle());
        }

    }

    public static class LifeStyleAuthorHolder extends LifeStyleBaseHolder {

        public TextView authorOrTipView;

        public LifeStyleAuthorHolder(View itemView) {
            super(itemView);
            authorOrTipView = ViewFinder.findView(itemView, R.id.recipe_author_or_tip_tv);
        }

        @Override
        public void bind(Context context, LifeStylePost post) {
            super.bind(context, post);
            // A null or empty author hides the line with GONE, so a recycled row does not keep
            // showing the previous author.
            if (post.getAuthor() != null && !post.getAuthor().isEmpty()) {
                authorOrTipView.setVisibility(View.VISIBLE);
                authorOrTipView.setText(context.getString(R.string.author_info, post.getAuthor()));
            } else {
                authorOrTipView.setVisibility(View.GONE);
            }
        }
    }

    public static class LifeStyleVideoHolder extends LifeStyleBaseHolder {

        private TextView videoPlayedView;

        public LifeStyleVideoHolder(View itemView) {
            super(itemView);
            videoPlayedView = ViewFinder.findView(itemView, R.id.have_seen_count);
        }

        /**
         * Adds the play count on top of the base fields.
         */
        @Override
        public void bind(Context context, LifeStylePost post) {
            super.bind(context, post);
            videoPlayedView.setText(String.valueOf(post.getVideoPlayedTimes()));

        }

    }

    /**
     * Extends the video holder, so a topic card also shows the play count, along with author,
     * shares, comments and an introduction.
     */
    public static class LifeStyleTopicHolder extends LifeStyleVideoHolder {

        private TextView authorView;
        public TextView shareCountView;
        public TextView commentCountView;
        public TextView introductionView;

        public LifeStyleTopicHolder(View itemView) {
            super(itemView);
            authorView = ViewFinder.findView(itemView, R.id.recipe_author_tv);
            shareCountView = ViewFinder.findView(itemView, R.id.share_count);
            commentCountView = ViewFinder.findView(itemView, R.id.comment_count);
            introductionView = ViewFinder.findView(itemView, R.id.recipe_introduction_tv);
        }

        @Override
        public void bind(Context context, LifeStylePost post) {
            super.bind(context, post);
            // Same author rule as LifeStyleAuthorHolder, applied to this layout's
            // recipe_author_tv.
            if (post.getAuthor() != null && !post.getAuthor().isEmpty()) {
                authorView.setVisibility(View.VISIBLE);
                authorView.setText(context.getString(R.string.author_info, post.getAuthor()));
            } else {
                authorView.setVisibility(View.GONE);
            }
            shareCountView.setText(String.valueOf(post.getSharedCount()));
            commentCountView.setText(String.valueOf(post.getCommentCount()));
            // The introduction is parsed as HTML, so its tags become styled text instead of
            // literal characters.
            introductionView.setText(Html.fromHtml(post.getIntroduction()));
        }

    }

    /**
     * Lets bindLifeStyle call bind without knowing which concrete holder it has.
     */
    private interface LifeStyleBinder {
        void bind(Context context, LifeStylePost post);
    }
}
