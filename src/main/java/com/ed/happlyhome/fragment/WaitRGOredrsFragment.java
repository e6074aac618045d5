/*
 * Sets up an order list screen whose list is never filled; it only prepares the recycler view and
 * shows the empty-data panel. initView inflates the layout. initViews then uses the bound views:
 * it turns off pull-to-refresh, gives the inner list a vertical layout with item spacing, and
 * makes the no-data view visible. initData and the click switch have no cases.
 */
package com.ed.happlyhome.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;

public class WaitRGOredrsFragment extends BaseV4Fragment {

    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    private SwipeMenuRecyclerView rvSwipe;

    @Override
    protected void initViews(View parentView) {
        // DISABLED offers neither pull-down nor pull-up refresh, so the list cannot be refreshed
        // by gesture.
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 7 dp is converted to pixels for the current screen through dip2px before it goes to the
        // spacing decoration.
        int margin = ScreenUtils.dip2px(getActivity(), 7.0F);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(margin, 4));

        llNotData.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {

    }

    @Override
    public View initView(LayoutInflater inflater) {
        // A null root inflates the layout without attaching it to a parent, so the detached view
        // is returned to the caller.
        return inflater.inflate(R.layout.fragment_wait_rg_orders, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
