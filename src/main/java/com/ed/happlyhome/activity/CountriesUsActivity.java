/*
 * Builds a pick list from the countries stored in the local database and hands the tapped one back
 * to the caller as a result, then closes.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.db.DBUtils;
import com.ed.happlyhome.entity.CountriesEnity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家和地区: lists the countries cached by RegisterActivity (SQLite table Countries) and
 * returns the chosen one as the Serializable extra "enity" with RESULT_OK.
 */
public class CountriesUsActivity extends BaseActivity {
    private final List<CountriesEnity> cList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_countries_us;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar)).setText(getString(R.string.sdk_choose_country));

        // Reads the table on the main thread each time the screen opens; a null result is treated
        // as no rows, so the empty text shows.
        List<CountriesEnity> cached = new DBUtils(this, "edoai.db").queryAllCountries();
        if (cached != null)
            cList.addAll(cached);
        List<String> rows = new ArrayList<>();
        // Label example: a country with area code 44 reads "Name  +44"; rows stay in cList order
        // so a tapped position indexes cList.
        for (CountriesEnity c : cList)
            rows.add(c.getCountry() + "  +" + c.getAreaCode());

        ListView lvList = findViewById(R.id.lv_sdk_list);
        TextView tvEmpty = findViewById(R.id.tv_sdk_empty);
        tvEmpty.setText(getString(R.string.data_empty));
        lvList.setEmptyView(tvEmpty);
        lvList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The caller reads the whole entity from this key, not just the label text.
                bundle.putSerializable("enity", cList.get(position));
                Intent data = new Intent();
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Leaving this way sets no result, so the caller gets RESULT_CANCELED and no extra.
        if (v.getId() == R.id.iv_left)
            finish();
    }
}
