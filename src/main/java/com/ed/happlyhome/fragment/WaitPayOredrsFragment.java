/*
 * Shows a pending-payment order screen with no loading: initViews turns off pull-to-refresh, gives
 * the inner swipe list a vertical layout and row spacing, and always shows the empty-state panel.
 * initData and onClick do nothing, and initView inflates the layout with no parent.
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

public class WaitPayOredrsFragment extends BaseV4Fragment {
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    private SwipeMenuRecyclerView rvSwipe;

    @Override
    protected void initViews(View view) {
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This is 7 dp in pixels for the current screen density, passed with 4 to the spacing
        // decoration between rows.
        int space = ScreenUtils.dip2px(getActivity(), 7);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(space, 4));
        llNotData.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void initData() {

    }

    @Override
    public View initView(LayoutInflater inflater) {

        return inflater.inflate(R.layout.fragment_wait_pay, null);
    }


}
