/*
 * Ties together a read-only SearchView, an editable SearchEdit and the callback that receives
 * query text. The constructor stores itself in each view's search field, and the views' listeners
 * use that field to report text and to swap between the two views. The factories take the views
 * from a root layout: on tablets a SearchView plus a SearchEdit, and otherwise, or in
 * noViewNewInstance, only the phone SearchEdit.
 */
package com.draderio.widget;

import android.view.View;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;

public class Search {

    protected SearchView searchView;
    protected SearchEdit searchEdit;
    protected OnCallBackImpl onCallBack;

    /**
     * searchEdit must be non-null. The hint is copied from the view to the edit so both show the
     * same prompt.
     */
    public Search(SearchView searchView, SearchEdit searchEdit, OnCallBackImpl onCallBack) {
        this.searchView = searchView;
        this.searchEdit = searchEdit;
        this.onCallBack = onCallBack;
        searchEdit.search = this;
        if(searchView != null){
            searchView.search = this;
            searchEdit.editText.setHint(searchView.textView.getHint());
        }
    }

    public static Search newInstance(View mRoot, String text, OnCallBackImpl onCallBack){
        Search search;
        if ((ProfileEntity.isTablet)) {
            SearchView searchView = (SearchView) mRoot.findViewById(
                    R.id.search_view_layout);
            search = new Search(searchView, (SearchEdit) mRoot.findViewById(
                    R.id.search_edit_layout), onCallBack);
            // On tablets the initial text goes into the display view, and the edit is filled only
            // when the user taps that view.
            searchView.textView.setText(text);
            searchView.setVisibility(View.VISIBLE);
        } else {
            SearchEdit searchEdit = (SearchEdit) mRoot.findViewById(R.id.search_edit_phone);
            search = new Search(null, searchEdit, onCallBack);
            // The text is set after linking, so a SearchEdit tagged simpleView and without
            // noQuickRefresh reports this text to the callback at once.
            searchEdit.editText.setText(text);
            searchEdit.setVisibility(View.VISIBLE);
        }
        return search;
    }

    public static Search noViewNewInstance(View mRoot, String text, Integer hint, OnCallBackImpl onCallBack){
        SearchEdit searchEdit = (SearchEdit) mRoot.findViewById(R.id.search_edit_phone);
        searchEdit.editText.setText("");
        Search search = new Search(null, searchEdit, onCallBack);
        searchEdit.setVisibility(View.VISIBLE);
        // A hint passed here replaces the one the edit took from its XML attribute.
        if (hint!=null) {
            searchEdit.editText.setHint(hint);
        }
        return search;
    }

    public static Search noViewNewInstance(View mRoot, String text, OnCallBackImpl onCallBack){
        return noViewNewInstance(mRoot, text, null, onCallBack);
    }

    public void hideSearch(){
        if(searchEdit != null){
            searchEdit.setVisibility(View.GONE);
        }
        if(searchView != null){
            searchView.setVisibility(View.GONE);
        }
    }

    public void setSearchText(String text){
        searchEdit.editText.setText(text);
        if(searchView != null){
            searchView.textView.setText(text);
        }
    }

    public void update(){
        if(searchView != null){
            searchView.textView.invalidate();
        }
        if(searchEdit != null){
            searchEdit.editText.invalidate();
        }
    }
}
