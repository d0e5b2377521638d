/*
 * Base class for list fragments. onCreateView stacks an EmptyView, hidden at first, over the
 * content the subclass creates. Subclasses call setupListView once their list has an adapter, and
 * showEmptyView when data turns out empty; the registered observer hides the empty view again when
 * rows arrive. hostContext and application come from onAttach, which runs before onCreateView.
 */
package com.prirarix.whistle.module.notice.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.widget.EmptyView;
import com.prirarix.whistle.common.widget.FanrRefreshListView;

public abstract class BaseListFragment extends Fragment {
    WhistleApplication application;
    FanrRefreshListView listView;
    EmptyView emptyView;
    Context hostContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept because onCreateView builds its views with hostContext, and onAttach runs before
        // onCreateView.
        hostContext = activity;
        application = (WhistleApplication) activity.getApplication();
    }

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(hostContext);
        // emptyView must exist before hideEmptyView is called, since hiding dereferences it.
        emptyView = new EmptyView(hostContext);
        hideEmptyView();
        root.addView(createContentView(inflater, container, savedInstanceState));
        // Added after the content, so when visible it is drawn on top and covers the list.
        root.addView(emptyView);
        return root;
    }

    // The empty view goes once the list has rows again.
    void setupListView(final FanrRefreshListView listView) {
        this.listView = listView;
        // The list must already have its adapter; the observer attaches to that adapter instance.
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // An empty adapter does not bring the empty view back; only showEmptyView shows
                // it.
                if (!listView.getAdapter().isEmpty()) {
                    hideEmptyView();
                }
            }
        });
    }

    // textRes: 0 keeps the text set
    void showEmptyView(int textRes) {
        if (textRes != 0) {
            emptyView.setEmptyText(textRes);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }
}
