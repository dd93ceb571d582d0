/*
 * Builds and binds RecyclerView holders for a feed of auto-playing video items (types 1, 2 and 4)
 * and zero-height placeholder rows (type 0). createHolder and bindHolder dispatch on the view
 * type. bindItem fills a CompoundVideoHolder's counters, title, covers and click listeners, then
 * registers player callbacks on its YouTubePlayerHelper. Those callbacks hide or show the covers,
 * switch to the web player on error, and on completion scroll to and start the next video holder.
 * The static flags autoScrolled and skipNextPlay are shared by every holder and by
 * ScrollClickListener; every programmatic scroll here sets autoScrolled, which makes
 * playVisibleVideo do nothing. After releaseVideo a holder must not be bound again, because
 * bindItem uses the views it nulls.
 */
package com.dalronix.recipes.adapter3;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.lib.net.NetworkUtils;
import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.VideoListActivity;
import com.dalronix.recipes.adapter.LoadMoreListAdapter;
import com.dalronix.recipes.ads.YouTubePlayerHelper;
import com.dalronix.recipes.image.AppUtils;
import com.dalronix.recipes.nativelib.CompoundListItem;
import com.dalronix.recipes.nativelib.DetailSource;
import com.dalronix.recipes.nativelib.LifeStylePost;
import com.dalronix.recipes.nativelib.Recipe;
import com.dalronix.recipes.nativelib.Tip;
import com.dalronix.recipes.player.FullScreenVideoController;
import com.dalronix.recipes.player.YoutubePlayerView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.WeakReference;

public class CompoundVideoHolderFactory {
    private final static String TAG = CompoundVideoHolder.class.getSimpleName();

    /**
     * One list row holding a native video player with a web player fallback, plus title, author,
     * three counters and two cover views laid over the video.
     */
    public static class CompoundVideoHolder extends RecyclerView.ViewHolder {
        /**
         * Shared by every holder. Each programmatic scroll here sets it: cover taps, the start
         * callback and the completion callback. While it is true, playVisibleVideo starts nothing.
         */
        public static boolean autoScrolled = false;
        /**
         * Shared by every holder. When it is true, the next onVideoStart on any holder clears it
         * and returns, so exactly one start is ignored.
         */
        public static boolean skipNextPlay = false;

        protected JCVideoPlayerStandard videoPlayer;
        protected YouTubePlayerHelper videoStateListener;
        protected YoutubePlayerView webPlayer;
        protected TextView titleView;
        protected TextView authorView;
        protected ImageView saveIcon;
        protected TextView saveCountView;
        protected TextView shareCountView;
        protected TextView commentCountView;
        protected View infoLayout;
        protected View coverView;
        protected View infoCoverView;

        /**
         * Id of the item bound last, whatever its type. The start and stop callbacks compare their
         * id with it, so only events for the current item move this holder's covers or the list.
         */
        protected String recipeId;

        /**
         * Held weakly so that a holder kept by the RecyclerView does not keep a finished activity
         * from being collected.
         */
        protected WeakReference<Activity> activityRef;
        /**
         * Fetched lazily from VideoListActivity the first time a video fails, then reused for
         * later failures.
         */
        protected FullScreenVideoController videoListController;
        protected RecyclerView recyclerView;

        /**
         * Looks up every child view once. The RecyclerView is kept for scrolling and for reading
         * the view types of neighbouring rows.
         */
        public CompoundVideoHolder(View itemView, RecyclerView recyclerView) {
            super(itemView);
            videoPlayer = (JCVideoPlayerStandard) ViewFinder.findView(itemView, R.id.video_player);
            videoPlayer.setFullButtonVisibility(View.GONE);
            // One helper per holder. bindItem attaches it to the player as its listener and
            // registers the callbacks on it.
            videoStateListener = new YouTubePlayerHelper();

            webPlayer = (YoutubePlayerView) ViewFinder.findView(itemView, R.id.web_video_player);

            titleView = (TextView) ViewFinder.findView(itemView, R.id.compound_title);
            authorView = (TextView) ViewFinder.findView(itemView, R.id.author);
            saveIcon = (ImageView) ViewFinder.findView(itemView, R.id.save_icon);
            saveCountView = (TextView) ViewFinder.findView(itemView, R.id.save_count);
            shareCountView = (TextView) ViewFinder.findView(itemView, R.id.share_count);
            commentCountView = (TextView) ViewFinder.findView(itemView, R.id.comment_count);
            infoLayout = ViewFinder.findView(itemView, R.id.compound_info);
            coverView = ViewFinder.findView(itemView, R.id.video_cover);
            infoCoverView = ViewFinder.findView(itemView, R.id.info_cover);

            this.recyclerView = recyclerView;
        }

        /**
         * Binds one item: records the activity and position, resets the players, copies the item's
         * fields into the views, attaches click listeners, then registers the player callbacks. It
         * must run before playVideo or any callback, since they read activityRef and recipeId,
         * which are set here.
         */
        public void bindItem(final Activity activity, CompoundListItem item) {
            activityRef = new WeakReference<>(activity);
            // Read once here and baked into the click listeners, so those listeners keep the
            // position this bind saw even if items move later.
            final int listPosition = getAdapterPosition();
            videoPlayer.setLayoutListPosition(listPosition);
            videoPlayer.a(0, 0);
            webPlayer.setLayoutListPosition(listPosition);

            String itemId = null;
            String title = null;
            String author = null;
            boolean isLearned = false;

            // Reset on every bind because onVideoError hides the native player and shows the web
            // one. Without this, a recycled holder would keep the web player from its previous
            // item.
            videoPlayer.setVisibility(View.VISIBLE);
            webPlayer.setVisibility(View.GONE);

            // item types: 1 recipe, 2 tip, 4 lifestyle post
            byte type = item.getType();
            // The three cases read the same fields from different item types. Any other type
            // leaves the counters, the player and recipeId as the previous bind set them, with
            // title and author null and isLearned false.
            switch (type) {
                case 1:
                    Recipe recipe = item.getRecipe();

                    saveCountView.setText(String.valueOf(recipe.getCollectedNumber()));
                    shareCountView.setText(String.valueOf(recipe.getSharedCount()));
                    commentCountView.setText(String.valueOf(recipe.getCommentCount()));

                    recipeId = recipe.getId();
                    videoPlayer.a(recipe.getId(), recipe.getVideo(), 1, new Object[]{""});
                    videoPlayer.setJCVideoPlayerListener(videoStateListener);
                    AppUtils.loadImage(activity, videoPlayer.ah, recipe.getImage(), R.drawable.image_regular);
                    itemId = recipe.getId();
                    isLearned = recipe.getFavorite();
                    title = recipe.getName();
                    author = recipe.getAuthor();
                    break;
                case 2:
                    Tip tip = item.getTip();
                    saveCountView.setText(String.valueOf(tip.getCollectedNumber()));
                    shareCountView.setText(String.valueOf(tip.getSharedCount()));
                    commentCountView.setText(String.valueOf(tip.getCommentCount()));

                    recipeId = tip.getId();
                    videoPlayer.a(tip.getId(), tip.getVideo(), 1, new Object[]{""});
                    videoPlayer.setJCVideoPlayerListener(videoStateListener);
                    AppUtils.loadImage(activity, videoPlayer.ah, tip.getImage(), R.drawable.image_regular);
                    itemId = tip.getId();
                    isLearned = tip.getFavorite();
                    title = tip.getTitle();
                    author = tip.getAuthor();
                    break;
                case 4:
                    LifeStylePost lifeStylePost = item.getLifeStylePost();
                    saveCountView.setText(String.valueOf(lifeStylePost.getCollectedNumber()));
                    shareCountView.setText(String.valueOf(lifeStylePost.getSharedCount()));
                    commentCountView.setText(String.valueOf(lifeStylePost.getCommentCount()));

                    recipeId = lifeStylePost.getId();
                    videoPlayer.a(lifeStylePost.getId(), lifeStylePost.getVideo(), 1, new Object[]{""});
                    videoPlayer.setJCVideoPlayerListener(videoStateListener);
                    AppUtils.loadImage(activity, videoPlayer.ah, lifeStylePost.getImage(), R.drawable.image_regular);
                    itemId = lifeStylePost.getId();
                    isLearned = lifeStylePost.getFavorite();
                    title = lifeStylePost.getTitle();
                    author = lifeStylePost.getAuthor();
                    break;
            }

            // isLearned is the item's favorite flag. For example, a recipe whose getFavorite() is
            // true shows save_4 here.
            saveIcon.setImageResource(isLearned ? R.drawable.save_4 : R.drawable.video_item_save);
            titleView.setText(title);
            authorView.setText(activity.getString(R.string.author_info, author));
            // player states 1 to 3 keep the covers hidden
            if (videoPlayer.i >= 1 && videoPlayer.i <= 3) {
                setCoverVisible(false);
            } else {
                setCoverVisible(true);
            }

            ((View) saveCountView.getParent()).setOnClickListener(new ViewHolderFactory.FavoriteClickListener(itemId, type, isLearned));
            infoLayout.setOnClickListener(new ViewHolderFactory.DetailsClickListener(listPosition, type, itemId, AppUtils.ScreenType.VIDEO_LIST_SCREEN, DetailSource.LIST, activity, false));
            // Each cover view gets its own ScrollClickListener, so a tap on either one scrolls
            // this row into place and tries to start its video.
            infoCoverView.setOnClickListener(new ScrollClickListener(activityRef.get(), recyclerView, this, listPosition));
            coverView.setOnClickListener(new ScrollClickListener(activityRef.get(), recyclerView, this, listPosition));

            // The callbacks read the holder's fields when they fire, not values captured here, so
            // a later bind changes what they compare against.
            videoStateListener.setListener(new YouTubePlayerHelper.PlayerListener() {
                @Override
                public void onVideoError(int position, String id, String title, String subTitle) {
                    // If the controller was never fetched and the activity is gone or is not a
                    // VideoListActivity, null is passed to loadVideo.
                    if (activityRef != null && activityRef.get() != null) {
                        if (videoListController == null && activityRef.get() instanceof VideoListActivity) {
                            videoListController = ((VideoListActivity) activityRef.get()).getVideoPlayer();
                        }
                    }
                    // Switch to the web player
                    webPlayer.loadVideo(subTitle, videoListController);
                    videoPlayer.setVisibility(View.GONE);
                    webPlayer.setVisibility(View.VISIBLE);
                    webPlayer.play();
                }

                @Override
                public void onVideoStart(String id) {
                    // a start flagged to be skipped is consumed once and ignored
                    if (skipNextPlay) {
                        skipNextPlay = false;
                        return;
                    }

                    // A start that arrives while the list is being dragged or is settling changes
                    // nothing, so no programmatic scroll competes with the scroll already under
                    // way.
                    if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;

                    if (TextUtils.equals(id, recipeId)) {
                        setCoverVisible(false);
                        autoScrolled = true;
                        // collapseAppBar runs only when getAdapterPosition() is 0 and the activity is still alive.
                        // The cast requires a VideoListActivity.
                        if (getAdapterPosition() == 0 && activityRef.get() != null) {
                            ((VideoListActivity) activityRef.get()).collapseAppBar();
                        }
                        // Scrolls so that the row's top ends thresholdPx below the list top. For
                        // example, a top of 500 with a threshold of 120 scrolls by 380, while a
                        // row whose top is 50 scrolls by -70.
                        recyclerView.smoothScrollBy(0, itemView.getTop() - LoadMoreListAdapter.thresholdPx);
                    }
                }


                @Override
                public void onVideoPlaying(String id, int playPercentage) {
                }

                @Override
                public void onVideoStopped(String id) {
                    // The covers come back only for the bound item; a stop for another id leaves
                    // them as they are.
                    if (TextUtils.equals(id, recipeId)) {
                        setCoverVisible(true);
                    }
                }

                @Override
                public void onVideoComplete(String id) {
                    // Next-video handoff: shows this row's covers, finds the next non-placeholder
                    // row, and if that row is on screen as a CompoundVideoHolder, scrolls to it
                    // and starts it.
                    final int position = getAdapterPosition();
                    setCoverVisible(true);

                    // skip over placeholder view types to find the next item
                    int nextPosition = position + 1;
                    int viewType = recyclerView.getAdapter().getItemViewType(nextPosition);
                    // Skips view types 0 and -1 but looks at most three rows ahead. Trace: at
                    // position 5, with types 0, -1 and 0 at rows 6, 7 and 8, nextPosition ends at
                    // 8, which is a placeholder, and the holder check below then starts nothing.
                    while ((viewType == 0 || viewType == -1) && nextPosition - position < 3) {
                        nextPosition++;
                        viewType = recyclerView.getAdapter().getItemViewType(nextPosition);
                    }

                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int firstVisible = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        // The child index is counted from the first visible position. For example, next 8 with the first at 6
                        // gives child 2. A next item that is not attached gives null, and playback
                        // does not move on.
                        View nextView = recyclerView.getChildAt(nextPosition - firstVisible);

                        if (nextView != null) {
                            int top = nextView.getTop();
                            // Set as soon as the next row is found, even when its holder is not a
                            // video holder and nothing scrolls.
                            autoScrolled = true;
                            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(nextView);
                            if (holder instanceof CompoundVideoHolder) {
                                // This collapse check uses this row's position, not the next
                                // row's.
                                if (getAdapterPosition() == 0 && activityRef.get() != null) {
                                    ((VideoListActivity) activityRef.get()).collapseAppBar();
                                }
                                recyclerView.smoothScrollBy(0, top - LoadMoreListAdapter.thresholdPx);
                                ((CompoundVideoHolder) holder).playVideo();
                            }
                        }
                    }
                }
            });
        }

        /**
         * Does nothing while autoScrolled is true or the adapter is missing. When getItemViewType returns 0 for
         * lastVisible (0 is the type createHolder maps to the hidden placeholder), the next
         * position is used. The child index is lastVisible minus firstVisible; for example, 7 - 4
         * gives 3.
         */
        public static void playVisibleVideo(RecyclerView recyclerView, LinearLayoutManager recyclerLayoutManager) {
            if (!autoScrolled) {
                int firstVisible = recyclerLayoutManager.findFirstVisibleItemPosition();
                // Despite its name, lastVisible holds the first completely visible position, so
                // the target is the topmost row shown in full.
                int lastVisible = recyclerLayoutManager.findFirstCompletelyVisibleItemPosition();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter == null) return;
                if (adapter.getItemViewType(lastVisible) == 0) {
                    lastVisible++;
                }
                View targetView = recyclerView.getChildAt(lastVisible - firstVisible);
                if (targetView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(targetView);
                    if (holder instanceof CompoundVideoHolder) {
                        ((CompoundVideoHolder) holder).playVideo();
                    }
                }
            }
        }

        /**
         * Hides the covers and starts the native player only when isWifi returns true for the
         * activity and the player's i is not 2. Any exception is swallowed, including the
         * NullPointerException from calling this before bindItem has set activityRef, so the call
         * then does nothing.
         */
        public void playVideo() {
            try {
                if (videoPlayer.i != 2 && NetworkUtils.isWifi(activityRef.get())) {
                    setCoverVisible(false);
                    videoPlayer.b();
                }
            } catch (Exception e) {
                // playback start failures are ignored
            }
        }

        /**
         * Both covers are hidden or shown together. releaseVideo nulls both, so the check on
         * infoCoverView alone turns calls made after release into no-ops.
         */
        public void setCoverVisible(boolean visible) {
            if (infoCoverView != null) {
                if (visible) {
                    infoCoverView.setVisibility(View.VISIBLE);
                    coverView.setVisibility(View.VISIBLE);
                } else {
                    infoCoverView.setVisibility(View.GONE);
                    coverView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Releases the helper before detaching it from the player, then drops every view and
         * RecyclerView reference and clears the activity reference. After this, setCoverVisible
         * does nothing.
         */
        public void releaseVideo() {
            if (videoStateListener != null) {
                videoStateListener.release();
                videoStateListener = null;
            }
            videoPlayer.setJCVideoPlayerListener(null);

            videoPlayer = null;
            webPlayer = null;
            titleView = null;
            authorView = null;
            saveIcon = null;
            saveCountView = null;
            shareCountView = null;
            commentCountView = null;
            infoLayout = null;
            coverView = null;
            infoCoverView = null;
            recyclerView = null;

            if (activityRef != null) {
                activityRef.clear();
            }
        }
    }

    /**
     * Click handler for the cover views. It keeps the holder and the position from the bind that
     * created it.
     */
    private static class ScrollClickListener implements View.OnClickListener {
        private WeakReference<Activity> activityRef;
        private RecyclerView recyclerView;
        private CompoundVideoHolder holder;
        private int position;

        public ScrollClickListener(Activity activity, RecyclerView recyclerView, CompoundVideoHolder holder, int position) {
            this.activityRef = new WeakReference<>(activity);
            this.recyclerView = recyclerView;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Does nothing unless the list uses a LinearLayoutManager. Otherwise it sets
            // autoScrolled, collapses the app bar for position 0, scrolls the row to thresholdPx
            // below the top and calls playVideo, whose own checks still apply.
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                int top = holder.itemView.getTop();
                CompoundVideoHolder.autoScrolled = true;
                if(position == 0 && activityRef.get() != null){
                    ((VideoListActivity) activityRef.get()).collapseAppBar();
                }
                recyclerView.smoothScrollBy(0, top - LoadMoreListAdapter.thresholdPx);
                holder.playVideo();
            }
        }
    }


    /**
     * Holder for type 0 rows. The view is hidden with GONE, and bindHolder also forces its height
     * to 0.
     */
    public static class EmptyHolder extends RecyclerView.ViewHolder {
        public EmptyHolder(View itemView) {
            super(itemView);
            itemView.setVisibility(View.GONE);
        }
    }

    public static RecyclerView.ViewHolder createCompoundVideoHolder(Context context, ViewGroup parent, RecyclerView recyclerView) {
        return new CompoundVideoHolder(LayoutInflater.from(context).inflate(R.layout.item_compound_video, parent, false), recyclerView);
    }

    public static RecyclerView.ViewHolder createEmptyHolder(Context context, ViewGroup parent) {
        // A bare View is used, so parent is not needed and this holder has no layout of its own.
        return new EmptyHolder(new View(context));
    }

    // view type 0 is a hidden placeholder; 1, 2 and 4 are video items
    public static RecyclerView.ViewHolder createHolder(Context context, ViewGroup parent, int viewType, RecyclerView recyclerView) {
        // View types other than 0, 1, 2 and 4 get a null holder.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = createEmptyHolder(context, parent);
                break;
            case 1:
            case 2:
            case 4:
                holder = createCompoundVideoHolder(context, parent, recyclerView);
                break;
        }

        return holder;
    }

    /**
     * Dispatches on the same view types as createHolder. The holder must come from createHolder
     * for that type, since types 1, 2 and 4 cast it to CompoundVideoHolder. Other types do
     * nothing.
     */
    public static void bindHolder(Activity activity, RecyclerView.ViewHolder holder, int viewType, CompoundListItem item) {
        switch (viewType) {
            case 0:
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // A view not yet added to the list may have no layout params, so full-width params
                // are created before the height is forced to 0.
                if (lp == null) {
                    lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                }
                lp.height = 0;
                holder.itemView.setLayoutParams(lp);
                break;
            case 1:
            case 2:
            case 4:
                ((CompoundVideoHolder) holder).bindItem(activity, item);
                break;
        }
    }

}
