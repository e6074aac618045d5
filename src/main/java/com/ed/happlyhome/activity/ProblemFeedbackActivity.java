/*
 * Shows the user's feedback entries in a pull-to-refresh list, loaded page by page through
 * FeedbackAPI.getFAQList. Each reply comes back to mHadler, with the status in msg.what and a JSON
 * array string in msg.obj. A pull-down, or a successful return from AddFeedbackActivity, resets
 * pageNum to 1 and clears data before the request. A pull-up increments pageNum and appends the
 * new rows. isDown records which kind of load is in flight, so the handler can decide whether an
 * empty page means an empty list and whether a failure must roll pageNum back.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.FeedbackAdapter;
import com.ed.happlyhome.api.FeedbackAPI;
import com.ed.happlyhome.entity.ProblemFeedbackEntity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.RecyclerViewDivider;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

public class ProblemFeedbackActivity extends BaseActivity{

    /**
     * Request code used to start AddFeedbackActivity and to recognise its result in
     * onActivityResult.
     */
    private final int RES_FLAG = 1001;

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.iv_right_img)
    ImageView ivAdd;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;

    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;

    private SwipeMenuRecyclerView srView;
    private FeedbackAdapter adapter;
    /**
     * Created once in initView and handed to FeedbackAdapter. After that it is only cleared or
     * appended to, and each change is followed by notifyDataSetChanged.
     */
    private List<ProblemFeedbackEntity> data;

    /**
     * 1-based page index sent with each request. For example, after the first load and two
     * pull-ups it is 3, and a failed third page puts it back to 2.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    /**
     * True for the first load, pull-down and the reload after adding feedback; false only while a
     * pull-up is in flight.
     */
    private boolean isDown = true;

    private Handler mHadler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Stops the refresh indicator on every reply, success or failure, so the gesture never
            // stays stuck.
            prvMsg.onRefreshComplete();
            int code = msg.what;
            if(HttpRequestCode.REQUEST_SUCCESS == code){
                String resultStr = (String) msg.obj;
                if(!TextUtils.isEmpty(resultStr)){
                    List<ProblemFeedbackEntity> list = JSON.parseArray(resultStr, ProblemFeedbackEntity.class);
                    // New rows are appended to data, and the list is shown again in case the empty
                    // view was up.
                    if(list != null && list.size() > 0){
                        llNotData.setVisibility(View.GONE);
                        srView.setVisibility(View.VISIBLE);
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page hides the list only on a fresh load or when nothing is
                        // loaded yet. An empty page 3 after pages 1–2 keeps the existing 20 rows
                        // on screen.
                        if(isDown || data.size() == 0){
                            llNotData.setVisibility(View.VISIBLE);
                            srView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty response body shows the placeholder whatever isDown is, even on a
                    // pull-up with rows already loaded.
                    llNotData.setVisibility(View.VISIBLE);
                    srView.setVisibility(View.GONE);
                }
            } else {
                // A non-200 status shows a message and keeps the list. A failed pull-up steps
                // pageNum back so the same page is requested again.
                if(!isDown){
                    pageNum--;
                }
                String errorTip = ErrorCodeUtils.getErrorCode(ProblemFeedbackActivity.this, code);
                T.show(ProblemFeedbackActivity.this, errorTip, 10);
            }

        }
    };

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.my_feedback_problem));
        ivRight.setVisibility(View.GONE);
        ivAdd.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        data = new ArrayList<>();
        // BOTH enables pull-down and pull-up; both gestures go to refreshListener.
        prvMsg.setMode(PullToRefreshBase.Mode.BOTH);
        prvMsg.setOnRefreshListener(refreshListener);
        srView = prvMsg.getRefreshableView();
        // 10 dp converted to pixels, used as the transparent gap between rows.
        int hight = ScreenUtils.dip2px(this,10);
        RecyclerViewDivider recyclerViewDivider = new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, hight, ContextCompat.getColor(this, R.color.transparent_background));
        srView.addItemDecoration(recyclerViewDivider);
        srView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FeedbackAdapter(this, data);
        srView.setAdapter(adapter);
        // The first page is requested with a final argument of true, as in onActivityResult, while
        // the gesture handlers pass false.
        FeedbackAPI.getFAQList(this,pageNum,pageSize,mHadler,true);
    }

    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            isDown = true;
            pageNum = 1;
            // Cleared before the request so page 1 is not appended below stale rows.
            data.clear();
            adapter.notifyDataSetChanged();
            FeedbackAPI.getFAQList(ProblemFeedbackActivity.this,pageNum,pageSize,mHadler,false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            isDown = false;
            // Incremented before the request; the handler decrements it again if the request
            // fails.
            pageNum++;
            FeedbackAPI.getFAQList(ProblemFeedbackActivity.this,pageNum,pageSize,mHadler,false);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen reloads the list; backing out of it leaves the list
        // as it is.
        if(RES_FLAG == requestCode && Activity.RESULT_OK == resultCode){
            isDown = true;
            pageNum = 1;
            // this.data is needed because the Intent parameter, also named data, shadows the
            // field.
            this.data.clear();
            adapter.notifyDataSetChanged();
            FeedbackAPI.getFAQList(this, pageNum, pageSize, mHadler, true);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_img:
                startActivityForResult(new Intent(this, AddFeedbackActivity.class), RES_FLAG);
                break;
        }
    }

    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_problem_feedback;
    }
}
