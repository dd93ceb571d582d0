package com.dalronix.recipes.nativelib;

import java.util.List;

/**
 * A snapshot of a list as delivered; fetchNextPage asks each live handle of the same list for a new snapshot.
 */
final class CompoundListImpl extends CompoundList {
    private final CompoundListHandleImpl owner;
    private final List<CompoundListItem> items;
    private final boolean success;
    private final boolean more;
    private final int pageNo;

    CompoundListImpl(CompoundListHandleImpl owner, List<CompoundListItem> items, boolean success, boolean more, int pageNo) {
        this.owner = owner;
        this.items = items;
        this.success = success;
        this.more = more;
        this.pageNo = pageNo;
    }

    @Override
    public boolean success() {
        return success;
    }

    @Override
    public int count() {
        return items.size();
    }

    @Override
    public int adCount() {
        int ads = 0;
        for (CompoundListItem item : items) if (item.getType() == CompoundListItem.TYPE_AD) ads++;
        return ads;
    }

    @Override
    public CompoundListItem get(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public boolean nextPageExists() {
        return more;
    }

    @Override
    public void fetchNextPage() {
        // each screen that shows this list (the one it was delivered to, a stream opened from it) gets the next page
        if (owner == null || !more) return;
        for (CompoundListHandleImpl h : Core.liveLists) if (h.shows(owner, pageNo)) h.fetchNextPage();
    }

    @Override
    public int pageNo() {
        return Math.max(0, pageNo);
    }

    @Override
    public int pageCount() {
        return pageNo + 1;
    }
}
