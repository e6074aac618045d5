/*
 * Demo screen for the NestedScrollRefres pull container, showing a RecyclerView of fifteen
 * placeholder strings. initView turns on both pull directions and installs the header, footer and
 * bottom views. It registers a listener whose refresh and load-more calls only finish after a
 * one-second delay; neither one changes the list. The shared items list is filled before the
 * anonymous adapter is attached, and the adapter reads that list on every bind.
 */
package com.ed.happlyhome.activity;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ed.happlyhome.R;
import com.widgetlibrary.nestedScroll.NestedScrollRefres;
import com.widgetlibrary.nestedScroll.view.NBottomView;
import com.widgetlibrary.nestedScroll.view.NLoadView;
import com.widgetlibrary.nestedScroll.view.NRefreshView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private NestedScrollRefres mSimpleRefreshLayout;
    /**
     * Backing data for the adapter: its count and its texts come from here. If it is changed after
     * the adapter is attached, the adapter must be notified, or the shown rows go stale.
     */
    List<String> items = new ArrayList<>();
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed only so the item gets that parent's layout params. attachToRoot
            // is false because RecyclerView adds the item view itself.
            return new MyViewHolder(LayoutInflater.from(TestActivity.this).inflate(R.layout.item_recycler_view
                    , parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_text)).setText(items.get(position));
            ImageView image = holder.itemView.findViewById(R.id.iv_image);
            // The icon is picked by exact text match. Entries made by initData match neither
            // marker string, so each of them gets the third icon.
            if("新加刷新数据".equals(items.get(position))){
                image.setImageResource(R.drawable.asteroid_selected);
            }else if("新加加载数据".equals(items.get(position))){
                image.setImageResource(R.drawable.icon_about_logo);
            }else{
                image.setImageResource(R.drawable.icon_add_scene_n);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refresh;
    }

    private void initData() {
        // Makes 15 entries of the form "第i个", with i running from 0 to 14.
        for (int i = 0; i < 15; i++) {
            items.add("第" + i + "个");
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mSimpleRefreshLayout = findViewById(R.id.simple_refresh);
        //设置是否支持下拉刷新
        mSimpleRefreshLayout.setScrollEnable(true);
        mSimpleRefreshLayout.setPullUpEnable(true);
        mSimpleRefreshLayout.setPullDownEnable(true);
        // Nested scrolling is turned off on the container, while scrolling and both pull
        // directions are turned on above.
        mSimpleRefreshLayout.setNestedScrollingEnabled(false);
        //设置header布局
        mSimpleRefreshLayout.setHeaderView(new NRefreshView(this));
        //设置loadmore布局
        mSimpleRefreshLayout.setFooterView(new NLoadView(this));
        //设置返回顶部布局
        mSimpleRefreshLayout.setBottomView(new NBottomView(this));
        //设置刷新监听
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new NestedScrollRefres.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // Simulated work: after 1000 ms the load-more state ends. showNoMore(true) then
                // marks that nothing further can be loaded. No items are added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onLoadMore ==== ");
                        mSimpleRefreshLayout.onLoadMoreComplete();
                        mSimpleRefreshLayout.showNoMore(true);
                    }
                }, 1000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("onRefresh ==== ");
                        // Ends the refresh state only. items is left unchanged, so the list stays
                        // the same after a refresh.
                        mSimpleRefreshLayout.onRefreshComplete();
                    }
                }, 1000);
            }
        });

        //初始化测试数据
        initData();

        //设置RecyclerView 布局管理器
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        //设置适配器
        mRecyclerView.setAdapter(mAdapter);
    }

    //自定义viewholder
    private class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only wraps the item view. onBindViewHolder looks up tv_text and iv_image through
         * itemView on each bind.
         */
        MyViewHolder(View itemView) {
            super(itemView);
            TextView text = itemView.findViewById(R.id.tv_text);
            ImageView image = itemView.findViewById(R.id.iv_image);
        }
    }

}
