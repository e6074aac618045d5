package com.ed.happlyhome.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;

import java.util.ArrayList;

/**
 * 消息通知 (drawer "notices"). The app keeps no notices anywhere (no service key or store for
 * them), so the list is shown with its empty text.
 */
public class MessageActivity extends BaseActivity {
    private final ArrayList<String> notices = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.sdk_notices));

        ListView lvList = findViewById(R.id.lv_sdk_list);
        TextView tvEmpty = findViewById(R.id.tv_sdk_empty);
        tvEmpty.setText(getString(R.string.sdk_no_notices));
        lvList.setEmptyView(tvEmpty);
        lvList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, notices));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_left)
            finish();
    }
}
