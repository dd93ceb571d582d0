/*
 * An unchanging view of one delivery of comments; paging and posting go back to the Comments that
 * built it.
 */
package com.dalronix.recipes.nativelib;

import com.norbelor.nativelib.IntCallback;

import java.util.List;

/**
 * A snapshot of an item's comments as delivered; paging and posting go to the owner.
 */
final class CommentListImpl extends CommentList {
    private final Comments owner;
    private final List<Comment> comments;
    private final boolean success;
    private final int total;
    private final boolean more;
    private final int page;

    CommentListImpl(Comments owner, List<Comment> comments, boolean success, int total, boolean more, int page) {
        this.owner = owner;
        this.comments = comments;
        this.success = success;
        this.total = total;
        this.more = more;
        this.page = page;
    }

    @Override
    public boolean success() {
        return success;
    }

    @Override
    public int count() {
        return comments.size();
    }

    @Override
    public int total() {
        // The server's count, which can exceed count(); after a failed load it equals count().
        return total;
    }

    @Override
    public Comment get(int index) {
        return comments.get(index);
    }

    @Override
    public boolean nextPageExists() {
        return more;
    }

    @Override
    public void fetchNextPage() {
        // Passes its own page and comments, so the next snapshot holds these plus the following
        // page; it does nothing once no further page exists.
        if (more) owner.fetchNextPage(page, comments);
    }

    @Override
    public void postComment(String who, String text, IntCallback rc) {
        owner.post(who, text, rc);
    }
}
