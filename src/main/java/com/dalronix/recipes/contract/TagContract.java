/*
 * Tag screen contract: the presenter loads the tag set, edits it by set, add, remove and clear,
 * and loads items for a chosen tag. The view receives the tags, the items per tag and the current
 * selection, and it has extra loading, empty and error states beyond the base ones.
 */
package com.dalronix.recipes.contract;

import com.dalronix.recipes.nativelib.CompoundList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag view
 */
public interface TagContract {
    interface TagView extends BaseContract.BaseView {
        void onTagsLoaded(ArrayList<String> tags);

        void onTagLoaded(String tag, CompoundList items);

        void onTagSelected(ArrayList<String> tags, String selected);

        void showLoading();

        void showEmpty2();

        void showError2();
    }

    interface TagPresenter extends BaseContract.BasePresenter {
        void attachView(TagView view);

        void loadData();

        void loadTag(String selected);

        void setTags(List<String> tags);

        void removeTag(String tag);

        void addTag(String tag);

        void clearTags();
    }
}
