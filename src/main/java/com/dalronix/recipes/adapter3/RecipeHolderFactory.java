/*
 * Creates and binds RecyclerView holders that show one recipe as a card in several layouts. The
 * holders form a chain in which each bindRecipe calls super first and then binds its own extra
 * views, so a later step can override an earlier one, as TopicRecipeHolder does with the save
 * icon. bindRecipeItem dispatches through RecipeBinder, which runs the most derived override. The
 * factory methods pick the holder class from a boolean and size cells from the parent's measured
 * width, which is 0 until the parent has been measured.
 */
package com.dalronix.recipes.adapter3;

import android.content.Context;
import android.net.Uri;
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
import com.dalronix.recipes.nativelib.Recipe;

public class RecipeHolderFactory {
    /**
     * Binds a recipe into the holder passed in. Every implementation casts that argument to its
     * own class, and bindRecipeItem passes the receiver itself.
     */
    private interface RecipeBinder {
        void bindRecipe(Context context, RecyclerView.ViewHolder holder, Recipe recipe);
    }

    public static class BaseRecipeHolder extends RecyclerView.ViewHolder implements RecipeBinder {
        public TextView saveCountView;

        public TextView nameView;
        public ImageView imageView;

        public ImageView saveIconView;
        public View saveLayout;

        public BaseRecipeHolder(View itemView) {
            super(itemView);
            saveCountView = (TextView) ViewFinder.findView(itemView, R.id.save_count);
            nameView = (TextView) ViewFinder.findView(itemView, R.id.recipe_tv);
            imageView = (ImageView) ViewFinder.findView(itemView, R.id.recipe_img);
            saveIconView = (ImageView) ViewFinder.findView(itemView, R.id.save_icon);
            saveLayout = ViewFinder.findView(itemView, R.id.save_ll);
        }

        /**
         * Sets the name, image, save icon and save count. The subclasses rely on this running
         * first.
         */
        @Override
        public void bindRecipe(Context context, RecyclerView.ViewHolder holder, Recipe recipe) {
            ((BaseRecipeHolder) holder).nameView.setText(recipe.getName());
            // local images are loaded from a Uri, remote ones from the plain string
            Object imageSource = recipe.getIsLocalImage() ? Uri.parse(recipe.getImage()) : recipe.getImage();
            AppUtils.loadImage(context, ((BaseRecipeHolder) holder).imageView, imageSource, R.drawable.image_regular);

            ((BaseRecipeHolder) holder).saveIconView.setImageResource(recipe.getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            ((BaseRecipeHolder) holder).saveCountView.setText(String.valueOf(recipe.getCollectedNumber()));
        }
    }

    /**
     * Card with an author line that is removed from the layout with GONE when the author is null
     * or empty.
     */
    private static class AuthorRecipeHolder extends BaseRecipeHolder implements RecipeBinder {
        public TextView authorOrTipView;

        public AuthorRecipeHolder(View itemView) {
            super(itemView);
            authorOrTipView = (TextView) ViewFinder.findView(itemView, R.id.recipe_author_or_tip_tv);
        }

        @Override
        public void bindRecipe(Context context, RecyclerView.ViewHolder holder, Recipe recipe) {
            super.bindRecipe(context, holder, recipe);
            if (recipe.getAuthor() == null || recipe.getAuthor().isEmpty()) {
                ((AuthorRecipeHolder) holder).authorOrTipView.setVisibility(View.GONE);
            } else {
                ((AuthorRecipeHolder) holder).authorOrTipView.setVisibility(View.VISIBLE);
                ((AuthorRecipeHolder) holder).authorOrTipView.setText(context.getString(R.string.author_info, recipe.getAuthor()));
            }
        }
    }

    /**
     * Card that also shows how many times the recipe's video was played.
     */
    public static class VideoRecipeHolder extends BaseRecipeHolder implements RecipeBinder {
        public TextView haveSeenCountView;

        public VideoRecipeHolder(View itemView) {
            super(itemView);
            haveSeenCountView = (TextView) ViewFinder.findView(itemView, R.id.have_seen_count);
        }

        @Override
        public void bindRecipe(Context context, RecyclerView.ViewHolder holder, Recipe recipe) {
            super.bindRecipe(context, holder, recipe);
            ((VideoRecipeHolder) holder).haveSeenCountView.setText(String.valueOf(recipe.getVideoPlayedTimes()));
        }
    }

    /**
     * Richest card: an author line, share and comment counts, and an HTML introduction, added on
     * top of the video card.
     */
    public static class TopicRecipeHolder extends VideoRecipeHolder implements RecipeBinder {
        public TextView authorView;
        public View shareLayout;
        public TextView shareCountView;
        public View commentLayout;
        public TextView commentCountView;

        public TextView introView;

        public TopicRecipeHolder(View itemView) {
            super(itemView);
            authorView = (TextView) ViewFinder.findView(itemView, R.id.recipe_author_tv);
            shareLayout = ViewFinder.findView(itemView, R.id.share_ll);
            shareCountView = (TextView) ViewFinder.findView(itemView, R.id.share_count);
            commentLayout = ViewFinder.findView(itemView, R.id.comment_ll);
            commentCountView = (TextView) ViewFinder.findView(itemView, R.id.comment_count);

            introView = (TextView) ViewFinder.findView(itemView, R.id.recipe_introduction_tv);
        }

        @Override
        public void bindRecipe(Context context, RecyclerView.ViewHolder holder, Recipe recipe) {
            super.bindRecipe(context, holder, recipe);
            ((TopicRecipeHolder) holder).saveIconView.setImageResource(recipe.getFavorite() ? R.drawable.save_4 : R.drawable.details_save);
            if (recipe.getAuthor() == null || recipe.getAuthor().isEmpty()) {
                ((TopicRecipeHolder) holder).authorView.setVisibility(View.INVISIBLE);
            } else {
                ((TopicRecipeHolder) holder).authorView.setVisibility(View.VISIBLE);
                ((TopicRecipeHolder) holder).authorView.setText(context.getString(R.string.author_info, recipe.getAuthor()));
            }

            ((TopicRecipeHolder) holder).shareCountView.setText(String.valueOf(recipe.getSharedCount()));
            ((TopicRecipeHolder) holder).commentCountView.setText(String.valueOf(recipe.getCommentCount()));

            ((TopicRecipeHolder) holder).introView.setText(Html.fromHtml(recipe.getIntroduction()));
        }

    }

    /**
     * Explore cells are squares a quarter of the parent's width, using integer division; for
     * example, 1080 px gives 270 x 270. Other lists get an AuthorRecipeHolder at the layout's own
     * size.
     */
    public static RecyclerView.ViewHolder createRecipeHolder(Context context, ViewGroup parent, boolean fromExplore) {
        RecyclerView.ViewHolder holder = null;
        if (fromExplore) {
            int widthPx = parent.getMeasuredWidth();
            int itemWidth = widthPx / 4;
            holder = new VideoRecipeHolder(LayoutInflater.from(context).inflate(R.layout.recipe_item, parent, false));
            holder.itemView.setLayoutParams(new GridLayoutManager.LayoutParams(itemWidth, itemWidth));
        } else {
            holder = new AuthorRecipeHolder(LayoutInflater.from(context).inflate(R.layout.recipe_item, parent, false));
        }

        return holder;
    }

    /**
     * Topic cards keep their layout size but set the image height to three quarters of a third of
     * the parent width; for example, 1080 px gives 360, then 270 px. Otherwise an
     * AuthorRecipeHolder with the plain recipe layout is used.
     */
    public static RecyclerView.ViewHolder createTopicRecipeHolder(Context context, ViewGroup parent, boolean fromTopic) {
        BaseRecipeHolder holder = null;
        if (fromTopic) {
            int widthPx = parent.getMeasuredWidth();
            int itemWidth = widthPx / 3;
            holder = new TopicRecipeHolder(LayoutInflater.from(context).inflate(R.layout.topic_recipe_item, parent, false));
            ViewGroup.LayoutParams lp = ((TopicRecipeHolder) holder).imageView.getLayoutParams();
            lp.height = itemWidth * 3 / 4;
            ((TopicRecipeHolder) holder).imageView.setLayoutParams(lp);
        } else {
            holder = new AuthorRecipeHolder(LayoutInflater.from(context).inflate(R.layout.recipe_item, parent, false));
        }

        return holder;
    }

    /**
     * The holder must implement RecipeBinder, which every holder from the two factory methods
     * above does; the item's recipe is then bound through it.
     */
    public static void bindRecipeItem(Context context, RecyclerView.ViewHolder holder, CompoundListItem item) {
        Recipe recipe = item.getRecipe();
        ((RecipeBinder) holder).bindRecipe(context, holder, recipe);
    }
}
