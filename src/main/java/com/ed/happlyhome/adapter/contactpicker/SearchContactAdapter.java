/*
 * Shows search results as a flat list of countries with their dialing codes, without section
 * headers. A tap anywhere on a row passes its country to the callback set through setCall, or does
 * nothing if none is set.
 */
package com.ed.happlyhome.adapter.contactpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.CountriesEnity;
import com.ed.happlyhome.interfaces.ICallBack;

import java.util.List;

public class SearchContactAdapter extends ArrayAdapter<CountriesEnity> {

    private int resource;
    private ICallBack callBack;

    public SearchContactAdapter(Context context, int resource, List<CountriesEnity> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CountriesEnity country = getItem(position);
        if (convertView == null) {
            // Inflated without a parent; the header view in the layout is never changed here, so
            // it stays as the layout defines it.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        }
        LinearLayout container_layout = convertView.findViewById(R.id.ll_item);
        TextView index_item = convertView.findViewById(R.id.tv_index);
        LinearLayout bodyLayout = convertView.findViewById(R.id.ll_body);
        TextView areaCode = convertView.findViewById(R.id.tv_area_code);
        TextView country_content = convertView.findViewById(R.id.tv_country);
        country_content.setText(country.getCountry());
        // Prefixes the code with a plus sign, so 44 becomes "+44".
        areaCode.setText("+" + country.getAreaCode());
        // The listener sits on the outer container, so the whole row is tappable, unlike the
        // sectioned list, where only the body is.
        container_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onCallBack(country);
                }
            }
        });
        return convertView;
    }

    /**
     * 设置接口回调
     * @param callBack
     */
    public void setCall(ICallBack callBack) {
        this.callBack = callBack;
    }
}
