/*
 * Creates and binds RecyclerView holders that show one tip as a card in several layouts. The
 * holders form two branches under BaseTipHolder. One branch adds a learned badge and then a source
 * line or a play count; the other adds an author line and then topic details. Each bindTip
 * override calls super first and then binds its own views, and bindTipItem calls through the
 * BaseTipHolder type so the most derived override runs. The factory methods choose a holder from a
 * boolean and size cells from the parent's measured width, which is 0 until the parent has been
 * measured.
 */
package com.dalronix.recipes.adapter3;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.Tip;

public class TipHolderFactory {
    /**
     * Base card with title, image, save icon and save count.
     */
    public static class BaseTipHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView saveCountView;

        public ImageView imageView;

        public ImageView saveIconView;
        public View saveLayout;

        public BaseTipHolder(View itemView) {
            super(itemView);
            titleView = (TextView) ViewFinder.findView(itemView, R.id.tip_tile);
            saveCountView = (TextView) ViewFinder.findView(itemView, R.id.save_count);
            saveIconView = (ImageView) ViewFinder.findView(itemView, R.id.save_icon);
            saveLayout = ViewFinder.findView(itemView, R.id.save_ll);
            imageView = (ImageView) ViewFinder.findView(itemView, R.id.tip_img);
        }

        /**
         * Binds into the holder passed in, cast to this class; bindTipItem passes the receiver
         * itself. Every subclass runs this first.
         */
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            ((BaseTipHolder) holder).titleView.setText(tip.getTitle());
            AppUtils.loadImage(context, ((BaseTipHolder) holder).imageView, tip.getImage(), R.drawable.image_regular);

            ((BaseTipHolder) holder).saveIconView.setImageResource(tip.getFavorite() ? R.drawable.save_4 : R.drawable.save_3);
            ((BaseTipHolder) holder).saveCountView.setText(String.valueOf(tip.getCollectedNumber()));
        }
    }

    /**
     * Adds a learned badge that is shown only for finished tips and removed with GONE otherwise.
     */
    public static class FinishedTipHolder extends BaseTipHolder {
        public ImageView learnedIcon;

        public FinishedTipHolder(View itemView) {
            super(itemView);
            learnedIcon = (ImageView) ViewFinder.findView(itemView, R.id.learned);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            super.bindTip(context, holder, tip);
            ((FinishedTipHolder) holder).learnedIcon.setVisibility(tip.getFinished() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds a source line showing the author, which is removed with GONE when the author is null or
     * empty.
     */
    public static class SourceTipHolder extends FinishedTipHolder {
        public TextView sourceView;

        public SourceTipHolder(View itemView) {
            super(itemView);
            sourceView = (TextView) ViewFinder.findView(itemView, R.id.source);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            super.bindTip(context, holder, tip);
            if (tip.getAuthor() != null && !tip.getAuthor().isEmpty()) {
                ((SourceTipHolder) holder).sourceView.setVisibility(View.VISIBLE);
                ((SourceTipHolder) holder).sourceView.setText(context.getString(R.string.author_info, tip.getAuthor()));
            } else {
                ((SourceTipHolder) holder).sourceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the play count of the tip's video to the learned-badge card.
     */
    public static class VideoTipHolder extends FinishedTipHolder {
        public TextView haveSeenCountView;

        public VideoTipHolder(View itemView) {
            super(itemView);
            haveSeenCountView = (TextView) ViewFinder.findView(itemView, R.id.have_seen_count);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            super.bindTip(context, holder, tip);
            ((VideoTipHolder) holder).haveSeenCountView.setText(String.valueOf(tip.getVideoPlayedTimes()));
        }
    }

    /**
     * Adds an author line that turns INVISIBLE, keeping its space, when the author is null or
     * empty.
     */
    public static class TipAuthorHolder extends BaseTipHolder {
        public TextView authorView;

        public TipAuthorHolder(View itemView) {
            super(itemView);
            authorView = (TextView) ViewFinder.findView(itemView, R.id.tip_author_tv);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            super.bindTip(context, holder, tip);
            if (tip.getAuthor() == null || tip.getAuthor().isEmpty()) {
                ((TipAuthorHolder) holder).authorView.setVisibility(View.INVISIBLE);
            } else {
                ((TipAuthorHolder) holder).authorView.setVisibility(View.VISIBLE);
                ((TipAuthorHolder) holder).authorView.setText(context.getString(R.string.author_info, tip.getAuthor()));
            }
        }
    }

    /**
     * Topic card with share, comment and play counts and an introduction, added on top of the
     * author card.
     */
    public static class TopicTipHolder extends TipAuthorHolder {
        public View shareLayout;
        public TextView shareCountView;
        public TextView haveSeenCountView;
        public View commentLayout;
        public TextView commentCountView;

        public TextView introView;

        public TopicTipHolder(View itemView) {
            super(itemView);
            shareLayout = ViewFinder.findView(itemView, R.id.share_ll);
            shareCountView = (TextView) ViewFinder.findView(itemView, R.id.share_count);
            haveSeenCountView = (TextView) ViewFinder.findView(itemView, R.id.have_seen_count);
            commentLayout = ViewFinder.findView(itemView, R.id.comment_ll);
            commentCountView = (TextView) ViewFinder.findView(itemView, R.id.comment_count);

            introView = (TextView) ViewFinder.findView(itemView, R.id.recipe_introduction_tv);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            // After super, the save icon for unsaved tips is switched from save_3 to details_save;
            // this must follow super to take effect. The introduction goes through String.valueOf
            // as plain text, unlike the recipe topic card, which parses HTML.
            super.bindTip(context, holder, tip);
            ((TopicTipHolder) holder).saveIconView.setImageResource(tip.getFavorite() ? R.drawable.save_4 : R.drawable.details_save);
            ((TopicTipHolder) holder).haveSeenCountView.setText(String.valueOf(tip.getVideoPlayedTimes()));
            ((TopicTipHolder) holder).shareCountView.setText(String.valueOf(tip.getSharedCount()));
            ((TopicTipHolder) holder).commentCountView.setText(String.valueOf(tip.getCommentCount()));

            ((TopicTipHolder) holder).introView.setText(String.valueOf(tip.getIntroduction()));
        }

    }

    /**
     * Topic layout without the extra bindings: only the base fields and the author line are set,
     * and the layout's other views keep their inflated state.
     */
    public static class TopicTipPlainHolder extends TipAuthorHolder {

        public TopicTipPlainHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindTip(Context context, RecyclerView.ViewHolder holder, Tip tip) {
            super.bindTip(context, holder, tip);
        }

    }

    /**
     * Explore cells are squares a quarter of the parent width; for example, 1080 px gives 270 x
     * 270. Other lists get a SourceTipHolder at the layout's own size. Both branches use the
     * tip_item layout, and the return type guarantees a learned badge.
     */
    public static FinishedTipHolder createTipHolder(Context context, ViewGroup parent, boolean fromExplore) {
        FinishedTipHolder holder = null;
        if (fromExplore) {
            int widthPx = parent.getMeasuredWidth();
            int itemWidth = widthPx / 4;
            holder = new VideoTipHolder(LayoutInflater.from(context).inflate(R.layout.tip_item, parent, false));
            holder.itemView.setLayoutParams(new GridLayoutManager.LayoutParams(itemWidth, itemWidth));
        } else {
            holder = new SourceTipHolder(LayoutInflater.from(context).inflate(R.layout.tip_item, parent, false));
        }
        return holder;
    }

    /**
     * Both branches inflate the topic layout. For topic lists the image height becomes three
     * quarters of a third of the parent width; for example, 1080 px gives 270 px. Otherwise
     * TopicTipPlainHolder binds the layout without counts or introduction.
     */
    public static TipAuthorHolder createTopicTipHolder(Context context, ViewGroup parent, boolean fromTopic) {
        TipAuthorHolder holder = null;
        if (fromTopic) {
            int widthPx = parent.getMeasuredWidth();
            int itemWidth = widthPx / 3;
            holder = new TopicTipHolder(LayoutInflater.from(context).inflate(R.layout.topic_tip_item, parent, false));
            ViewGroup.LayoutParams lp = ((TopicTipHolder) holder).imageView.getLayoutParams();
            lp.height = itemWidth * 3 / 4;
            ((TopicTipHolder) holder).imageView.setLayoutParams(lp);
        } else {
            holder = new TopicTipPlainHolder(LayoutInflater.from(context).inflate(R.layout.topic_tip_item, parent, false));
        }

        return holder;
    }

    /**
     * Every holder from this factory extends BaseTipHolder, so the cast holds for them, while a
     * holder from elsewhere fails with ClassCastException.
     */
    public static void bindTipItem(Context context, RecyclerView.ViewHolder holder, CompoundListItem item) {
        Tip tip = item.getTip();
        ((BaseTipHolder) holder).bindTip(context, holder, tip);
    }


}
