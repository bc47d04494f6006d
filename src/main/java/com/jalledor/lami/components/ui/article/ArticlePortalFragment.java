/*
 * When the view is created, it requests the article categories, rebuilds the tabs with each
 * category's id as its tag, and loads the first category's list. Selecting a tab requests that
 * category's articles. A successful reply replaces both the array that item clicks index into and
 * the adapter's titles, in the same order. A failed or unsuccessful reply leaves the tabs and list
 * as they were.
 */
package com.jalledor.lami.components.ui.article;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalledor.lami.components.G;
import com.jalledor.lami.components.R;
import com.jalledor.lami.components.data.service.CallHelper;
import com.jalledor.lami.components.data.service.LAMIArticleResponse;
import com.jalledor.lami.components.data.struct.SArticleBean;
import com.jalledor.lami.components.ui.HomeActivity;

/**
 * The article categories as tabs and the titles of the selected category's articles; a title
 * opens its page.
 */
public class ArticlePortalFragment extends Fragment {

    private CallHelper _chelper;
    private TabLayout _tabs;
    private ArrayAdapter<String> _adapter;
    /**
     * Starts as an empty array so it is never null; list positions index into it, so it must match
     * the adapter's contents.
     */
    private SArticleBean[] _articles = new SArticleBean[0];

    public static ArticlePortalFragment newInstance() {
        return new ArticlePortalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_portal, container, false);
        _chelper = new CallHelper(getActivity());
        _tabs = (TabLayout) view.findViewById(R.id.article_tabs);
        // A plain string adapter that shows only titles; the article beans themselves stay in
        // _articles.
        _adapter = new ArrayAdapter<>(getActivity(), R.layout.view_article_item);
        ListView lv = (ListView) view.findViewById(R.id.article_list);
        lv.setAdapter(_adapter);
        // Positions map straight to _articles, which holds the articles of the last category
        // loaded.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ((HomeActivity) getActivity()).showArticle(_articles[position]);
            }
        });
        callCategory();
        return view;
    }

    private void callCategory() {
        _chelper.start(G.service().articleCategory(), "获取文章分类...",
                new CallHelper.CallListener<LAMIArticleResponse>() {
                    @Override
                    public void onResponse(LAMIArticleResponse response, boolean successful) {
                        if (successful && response != null && response.isSuccessful() && response.results != null) {
                            showCategories(response.results);
                        }
                    }
                });
    }

    private void showCategories(SArticleBean[] categories) {
        // Old tabs are removed before the categories are added, so a repeated reply does not
        // duplicate them.
        _tabs.removeAllTabs();
        for (SArticleBean c : categories) {
            // The category id is stored as the tag and read back as a String when the tab is
            // selected.
            _tabs.addTab(_tabs.newTab().setText(c.title).setTag(c.id));
        }
        // The listener is attached after the tabs are added, so adding them fires no selection,
        // and the first list is requested once, below.
        _tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                callList((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // With no categories, no list is requested and the list stays empty.
        if (categories.length > 0) {
            callList(categories[0].id);
        }
    }

    private void callList(String categoryID) {
        _chelper.start(G.service().articleList(categoryID), "获取文章...",
                new CallHelper.CallListener<LAMIArticleResponse>() {
                    @Override
                    public void onResponse(LAMIArticleResponse response, boolean successful) {
                        if (successful && response != null && response.isSuccessful() && response.results != null) {
                            _articles = response.results;
                            // Cleared and refilled in the order of _articles, so position i shows
                            // _articles[i].title.
                            _adapter.clear();
                            for (SArticleBean a : _articles) {
                                _adapter.add(a.title);
                            }
                        }
                    }
                });
    }
}
