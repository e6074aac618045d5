/*
 * Lists devices grouped under headings and returns the ones the user marks as scene tasks.
 * initView() requests the grouped data through SceneAPI, and the Handler passes a successful JSON
 * body to handlData. handlData parses TaskEnity groups, flags devices the caller already has when
 * flag is 2, appends the groups to taskList and builds the expandable list. Tapping a child
 * switches its oper, and Finish collects children with oper 1, stamps each with its group's name
 * and room type, and returns them as "tList".
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.TaskAdapter;
import com.ed.happlyhome.api.SceneAPI;
import com.ed.happlyhome.entity.RoomEnity;
import com.ed.happlyhome.entity.TaskEnity;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshExpandableListView;
import com.widgetlibrary.toast.T;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddTaskActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.ll_not_data)
    LinearLayout llNotData;
    @BindView(R.id.pel_show)
    PullToRefreshExpandableListView pelShow;

    private List<TaskEnity> taskList;
    private TaskAdapter taskAdapter;
    /**
     * Mode set by the caller; 2 means an existing task list arrives in the "list" extra and
     * matching devices get marked as repeats.
     */
    private int flag = 0;
    /**
     * Tasks the caller already has; read only when flag is 2 and used only to mark repeats.
     */
    private List<RoomEnity> list;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_task;
    }

    @Override
    protected void initView() {

        flag = getIntent().getIntExtra("flag", 0);
        if (2 == flag) {
            list = (List<RoomEnity>) getIntent().getExtras().getSerializable("list");
        }
        tvTitle.setText(getString(R.string.add_task));
        ivRight.setTextColor(getResources().getColor(R.color.font_text_blue));
        ivRight.setText(getString(R.string.finish));
        ivBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        taskList = new ArrayList<>();
        SceneAPI.getSceneDevice(this, mHandler);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                achieveHandler();
                break;
        }
    }

    /**
     * Only children with oper 1 count as chosen. Each one takes its parent group's name and room
     * type and is set to oper 2 before it is added. For example, a group with children at oper 1
     * and 2 yields one returned device, now at oper 2.
     */
    private void achieveHandler() {

        List<RoomEnity> list1 = new ArrayList<>();
        List<RoomEnity> eList;
        for (TaskEnity task : taskList) {
            eList = task.getList();
            for (RoomEnity e : eList) {
                if (1 == e.getOper()) {
                    e.setName(task.getName());
                    e.setRoomtype(task.getRoomtype());
                    e.setOper(2);
                    list1.add(e);
                }
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The list is cast to Serializable to match putSerializable's parameter type.
        bundle.putSerializable("tList", (Serializable) list1);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code != HttpRequestCode.REQUEST_SUCCESS) {
                String error = ErrorCodeUtils.getErrorCode(AddTaskActivity.this, msg.what);
                T.show(AddTaskActivity.this, error, 10);
            } else {
                String result = (String) msg.obj;
                // An empty body returns early, so the empty-state views are not updated.
                if (TextUtils.isEmpty(result)) return;
                handlData(result);
            }
        }
    };

    private void handlData(String result) {

        try {
            // On a fastjson parse failure, taskList keeps its earlier contents and visibility is
            // still set from it below.
            List<TaskEnity> list1 = JSON.parseArray(result, TaskEnity.class);

            if (list1 != null && list1.size() > 0) {
                if (2 == flag) {
                    // With flag 2 but no "list" extra, the method returns before adding tasks or
                    // updating visibility.
                    if (list == null) return;
                    int l2Size = list1.size();
                    int l1Size = this.list.size();
                    // A child is marked repeated when both udid and endpoint equal those of a
                    // caller entry. For example, a caller entry with udid 5 and endpoint 1 marks a
                    // child (5, 1) but not a child (5, 2).
                    for (int i = 0; i < l1Size; i++) {
                        for (int j = 0; j < l2Size; j++) {
                            int l4Size = list1.get(j).getList().size();
                            for (int k = 0; k < l4Size; k++) {
                                RoomEnity e1 = list1.get(j).getList().get(k);
                                RoomEnity e2 = this.list.get(i);
                                if (e1.getUdid() == e2.getUdid() && e1.getEndpoint() == e2.getEndpoint()) {
                                    list1.get(j).getList().get(k).setIsRepeat(1);
                                }
                            }
                        }
                    }
                }
                // Appends instead of replacing, then builds a fresh adapter over the whole
                // taskList.
                taskList.addAll(list1);
                initListData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The Finish action is hidden along with the list when there is nothing to choose.
        if (taskList == null || taskList.size() == 0) {

            llNotData.setVisibility(View.VISIBLE);
            pelShow.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);

        } else {
            llNotData.setVisibility(View.GONE);
            pelShow.setVisibility(View.VISIBLE);
            ivRight.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Both pull directions just end the refresh at once.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            pelShow.onRefreshComplete();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            pelShow.onRefreshComplete();
        }

    };

    private void initListData() {
        pelShow.setMode(PullToRefreshBase.Mode.DISABLED);
        pelShow.setOnRefreshListener(refreshListener);
        pelShow.getRefreshableView().setGroupIndicator(null);
        taskAdapter = new TaskAdapter(taskList);
        pelShow.getRefreshableView().setAdapter(taskAdapter);
        // Every group starts expanded, and the group-click handler returns true to consume taps,
        // so groups cannot be collapsed.
        for (int i = 0; i < taskAdapter.getGroupCount(); i++) {
            pelShow.getRefreshableView().expandGroup(i);
        }
        pelShow.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        taskAdapter.setCallbackHandle(new TaskAdapter.CallbackHandle() {
            @Override
            public void onItemClick(int group, int child) {
                // oper 2 becomes 1 and any other value becomes 2; only 1 counts as chosen in
                // achieveHandler.
                if (2 == taskList.get(group).getList().get(child).getOper()) {
                    taskList.get(group).getList().get(child).setOper(1);
                } else {
                    taskList.get(group).getList().get(child).setOper(2);
                }
                taskAdapter.notifyDataSetChanged();
            }

        });

    }
}
