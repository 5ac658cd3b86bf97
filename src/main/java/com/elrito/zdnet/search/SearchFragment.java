/*
 * Hosts a search-mode article list and passes it the search term held by this fragment. The host
 * activity is cached in onAttach and used both to build the list view in onCreateView and to set
 * toolbar icons in onResume. A term set before the view exists is applied once when the view is
 * created. Each instance carries a random UUID that is fixed for its lifetime.
 */
package com.elrito.zdnet.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elrito.zdnet.MainActivity;
import com.elrito.zdnet.fragments.articlelist.ArticleListView;
import com.elrito.zdnet.utils.BaseFragment;

import java.util.UUID;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;

public class SearchFragment extends BaseFragment {

    private MainActivity mContext;
    private String searchTerm;
    private ArticleListView mListView;
    /**
     * Generated once per fragment instance, so two search fragments never share an id.
     */
    private String uuid = UUID.randomUUID().toString();

    public String getUuid() {
        return uuid;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity or this cast throws; onCreateView and onResume rely on
        // the cached reference.
        mContext = (MainActivity) activity;

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mListView = new ArticleListView(mContext);
        mListView.setFeedKey("search");
        // initView runs before the search flag and term are applied to the list.
        mListView.initView();
        mListView.setSearch(true);
        // Only a term set before the view is created reaches the list here; setSearchTerm on the
        // fragment alone does not update an existing list.
        if (this.searchTerm != null)
            mListView.setSearchTerm(searchTerm);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext.showMessageIcon(false);
        mContext.showListIcon(false);
        mContext.showWriteIcon(false);
        mContext.showSendIcon(false);
        mContext.showSettingsIcon(true);
        // mListView is set in onCreateView, which the fragment lifecycle runs before onResume.
        mListView.updateDetail();
    }

}
