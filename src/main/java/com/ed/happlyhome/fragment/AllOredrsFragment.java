/*
 * Shows an order list in a pull-to-refresh recycler, built on BaseV4Fragment's setup order.
 * initViews turns on both pull directions and gives the recycler a vertical layout and a spacing
 * decoration. It then attaches an OrdersAdapter over the empty oeList and shows the no-data layout
 * from the start. The refresh listener is a field, so it exists before initViews registers it.
 */
package com.ed.happlyhome.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.OrdersAdapter;
import com.ed.happlyhome.entity.OrdersEntity;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllOredrsFragment extends BaseV4Fragment {
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * Starts as an empty list that is created in initViews and handed to OrdersAdapter.
     */
    private List<OrdersEntity> oeList;
    private OrdersAdapter adapter;

    @Override
    public View initView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_all_order, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initViews(View view) {
        //订单数据
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        // refreshListener2 is set by a field initializer during construction, so it is already
        // non-null when initViews runs.
        prvMsg.setOnRefreshListener(refreshListener2);
        rvSwipe = prvMsg.getRefreshableView();
        rvSwipe.setLayoutManager(new LinearLayoutManager(getActivity()));
        // 7 dp converted to pixels is the spacing handed to SpaceItemDecoration.
        int density = ScreenUtils.dip2px(getActivity(), 7f);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(density, 4));
        oeList=new ArrayList<>();
        // The no-data layout is shown right away, since oeList starts empty.
        llNotData.setVisibility(View.VISIBLE);
        adapter = new OrdersAdapter(getActivity(),oeList);
        rvSwipe.setAdapter(adapter);
    }

    //上拉下拉监听
    private PullToRefreshBase.OnRefreshListener2 refreshListener2 = new PullToRefreshBase.OnRefreshListener2<SwipeMenuRecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<SwipeMenuRecyclerView> refreshView) {


        }
    };

}
