/*
 * Fragment that inflates the site portal layout and binds its views with ButterKnife. When the
 * store-comparison entry is tapped, it shows StoreComparisonPortalActivity through UI.show.
 */
package com.jalledor.lami.components.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalledor.lami.components.R;
import com.jalledor.lami.components.ui.site.StoreComparisonPortalActivity;

/**
 * The earlier site portal, with one entry: the store comparison. SitePortal2Fragment replaced it.
 */
public class SitePortalFragment extends Fragment {

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_portal, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are released together with the view, so the fragment keeps no references to
        // destroyed views; onCreateView binds them again.
        unbinder.unbind();
    }

    @OnClick(R.id.site_portal_store_comp)
    void onStoreComparisonPortal() {
        UI.show(this, StoreComparisonPortalActivity.class);
    }
}
