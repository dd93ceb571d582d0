/*
 * Runs the pantry screen as a TagContract view: the user's tags live in the tags list and as
 * TextViews in tagsView, and every add, remove or clear updates the presenter, the list and the
 * views together. Typing sends the trimmed input to the presenter, whose suggestions come back in
 * onTagSelected and are dropped when the input has changed since. A search passes the tags to the
 * presenter; showError2 and showEmpty2 then switch from the editor to an empty results page, and
 * onTagLoaded fills it or shows the error. Back presses go through handleBackPressed to return to
 * the editor.
 */
package com.dalronix.recipes.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelor.lib.view.ViewFinder;
import com.dalronix.recipes.R;
import com.dalronix.recipes.adapter.RecipeListAdapter2;
import com.dalronix.recipes.contract.TagContract;
import com.dalronix.recipes.nativelib.CompoundList;
import com.dalronix.recipes.presenters.PantryPresenter;

import java.util.ArrayList;

/**
 * Pantry screen: the ingredient tags the user keeps, suggestions while typing, and the recipes
 * found for the tags. It is the TagContract view of PantryPresenter.
 */
public class PantryFragment extends BaseStatusFragment implements TagContract.TagView, View.OnClickListener {

    private TagContract.TagPresenter presenter;
    private RecipeListAdapter2 adapter;

    private EditText input;
    private ViewGroup tagsView;
    private ViewGroup suggestionsView;
    private View editorView;
    private View resultsView;
    private TextView noResultView;

    /**
     * Kept in the same order as the children of tagsView; onTagsLoaded replaces it wholesale.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public static PantryFragment newInstance() {
        return new PantryFragment();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_pantry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = super.onCreateView(inflater, container, savedInstance);
        input = (EditText) ViewFinder.findView(view, R.id.pantry_input);
        tagsView = (ViewGroup) ViewFinder.findView(view, R.id.pantry_tags);
        suggestionsView = (ViewGroup) ViewFinder.findView(view, R.id.pantry_suggestions);
        editorView = ViewFinder.findView(view, R.id.pantry_editor);
        resultsView = ViewFinder.findView(view, R.id.pantry_results);
        noResultView = (TextView) ViewFinder.findView(view, R.id.no_result_tip);
        ViewFinder.findView(view, R.id.pantry_add).setOnClickListener(this);
        ViewFinder.findView(view, R.id.pantry_clear).setOnClickListener(this);
        ViewFinder.findView(view, R.id.pantry_search).setOnClickListener(this);
        ViewFinder.findView(view, R.id.try_again_bt).setOnClickListener(this);
        ViewFinder.findView(view, R.id.server_error_try_again_bt).setOnClickListener(this);

        RecyclerView list = (RecyclerView) ViewFinder.findView(view, R.id.recipe_list_rv);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecipeListAdapter2(getActivity());
        list.setAdapter(adapter);
        adapter.attachRecyclerView(list);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed here and in onTagSelected, so a reply can be matched against the current
                // text; whitespace-only input counts as empty and only hides the suggestions.
                String text = s.toString().trim();
                if (text.isEmpty()) {
                    suggestionsView.setVisibility(View.GONE);
                } else {
                    // One query per text change; a slow reply for an earlier text is dropped in
                    // onTagSelected.
                    presenter.loadTag(text);
                }
            }
        });

        // The presenter is attached to this view and started only after every view and listener
        // above is in place; the progress shown here is hidden by onTagLoaded.
        presenter = new PantryPresenter(getActivity());
        presenter.attachView(this);
        presenter.start();
        showProgress();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The presenter is stopped before the adapter is released.
        presenter.stop();
        adapter.destroy2();
        super.onDestroyView();
    }

    /**
     * Leaves the results or the suggestions and goes back to the tag editor.
     */
    public boolean handleBackPressed() {
        // Returns true only when it consumed the press: with suggestions open while typing, back
        // hides them and stays on this screen; from the editor alone it returns false.
        if (resultsView.getVisibility() == View.VISIBLE || suggestionsView.getVisibility() == View.VISIBLE) {
            resultsView.setVisibility(View.GONE);
            suggestionsView.setVisibility(View.GONE);
            editorView.setVisibility(View.VISIBLE);
            showContent();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pantry_add:
                // addTag ignores empty or duplicate text but still clears the input.
                addTag(input.getText().toString().trim());
                break;
            case R.id.pantry_clear:
                presenter.clearTags();
                tags.clear();
                tagsView.removeAllViews();
                break;
            case R.id.pantry_search:
                // A search with no tags does nothing.
                if (!tags.isEmpty()) {
                    presenter.setTags(tags);
                }
                break;
            case R.id.try_again_bt:
            case R.id.server_error_try_again_bt:
                // Both retry buttons leave the error state, show progress and ask the presenter to
                // load again.
                showContent();
                showProgress();
                presenter.loadData();
                break;
            default:
                // a tag removes itself, a suggestion becomes a tag
                if (v.getParent() == tagsView) {
                    // Tag and suggestion views are the TextViews from addTagView, whose click
                    // listener is this fragment, so any click without a known id lands here and
                    // its parent tells which kind it is.
                    String tag = ((TextView) v).getText().toString();
                    presenter.removeTag(tag);
                    // ArrayList.remove(Object) drops the first equal entry; addTag never adds a
                    // duplicate.
                    tags.remove(tag);
                    tagsView.removeView(v);
                } else {
                    addTag(((TextView) v).getText().toString());
                }
                break;
        }
    }

    private void addTag(String tag) {
        // Clearing the input also fires afterTextChanged with empty text, and the suggestions are
        // hidden even when the tag is rejected.
        input.setText("");
        suggestionsView.setVisibility(View.GONE);
        // Adding "egg" twice: the second call only clears the input and hides the suggestions.
        if (TextUtils.isEmpty(tag) || tags.contains(tag)) {
            return;
        }
        presenter.addTag(tag);
        tags.add(tag);
        addTagView(tagsView, tag);
    }

    /**
     * Used for both tags and suggestions; the views differ only by their parent, which onClick
     * checks.
     */
    private void addTagView(ViewGroup parent, String text) {
        TextView tv = new TextView(getActivity());
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.trend_history_color));
        tv.setBackgroundResource(R.drawable.trend_history_tv_bg);
        int padding = getResources().getDimensionPixelSize(R.dimen.trend_history_padding_left);
        tv.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.trend_history_margin_top),
                getResources().getDimensionPixelSize(R.dimen.trend_history_margin_right), 0);
        tv.setOnClickListener(this);
        parent.addView(tv, lp);
    }

    @Override
    public void showLoading() {
        editorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTagsLoaded(ArrayList<String> loaded) {
        // The loaded list is copied, so later adds and removes here leave the caller's list
        // unchanged.
        tags = new ArrayList<>(loaded);
        tagsView.removeAllViews();
        for (String tag : tags) {
            addTagView(tagsView, tag);
        }
    }

    @Override
    public void onTagSelected(ArrayList<String> suggestions, String query) {
        // a reply for an older query is dropped
        if (!query.equals(input.getText().toString().trim())) {
            return;
        }
        suggestionsView.removeAllViews();
        for (String suggestion : suggestions) {
            addTagView(suggestionsView, suggestion);
        }
        // No suggestions hides the box instead of showing it empty.
        suggestionsView.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTagLoaded(String tag, CompoundList items) {
        hideProgress();
        // The error page is shown only when the load failed and gave nothing; a failed load with
        // items still lists them, and a successful empty load shows the no-result tip.
        if (!items.success() && items.count() == 0) {
            showError();
            return;
        }
        // A copy of the tags goes to the adapter, so editing tags afterwards does not change the
        // shown search.
        adapter.setRecipes(new ArrayList<>(tags), items);
        noResultView.setVisibility(items.count() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the last results and shows the results page for a new search.
     */
    @Override
    public void showEmpty2() {
        adapter.setRecipes(null, null);
        noResultView.setVisibility(View.GONE);
        resultsView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the editor and the suggestions while a search runs.
     */
    @Override
    public void showError2() {
        suggestionsView.setVisibility(View.GONE);
        editorView.setVisibility(View.GONE);
    }
}
