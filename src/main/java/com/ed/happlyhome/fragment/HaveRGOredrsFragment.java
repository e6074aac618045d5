/*
 * Shows an order list that cannot be pulled to refresh, built on BaseV4Fragment's setup order.
 * initViews turns off both pull gestures and gives the recycler a vertical layout and 7 dp spacing
 * between items. It also shows the no-data layout from the start. initData and onClick do nothing
 * here, so only the views are prepared.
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

public class HaveRGOredrsFragment extends BaseV4Fragment {
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    private SwipeMenuRecyclerView rvSwipe;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_have_rg, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initViews(View view) {
        //订单数据
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(getActivity()));
        int density = ScreenUtils.dip2px(getActivity(), 7f);
        // 7 dp converted to pixels is the spacing handed to SpaceItemDecoration.
        rvSwipe.addItemDecoration(new SpaceItemDecoration(density, 4));
        llNotData.setVisibility(View.VISIBLE);
    }

}
