/*
 * Lists countries with an alphabetical header letter shown only on the first row of each section.
 * It finds where sections start using the SectionIndexer supplied at construction. Tapping a row's
 * body hands its country to the callback set through setCall.
 */
package com.ed.happlyhome.adapter.contactpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.CountriesEnity;
import com.ed.happlyhome.interfaces.ICallBack;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<CountriesEnity> {

    /**
     * Layout resource inflated for every new row; it must contain each id looked up in getView.
     */
    private int resource;
    private SectionIndexer mIndexer;
    private ICallBack callBack;

    public ContactAdapter(Context context, int resource, List<CountriesEnity> objects, SectionIndexer indexer) {
        super(context, resource, objects);
        this.resource = resource;
        this.mIndexer = indexer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CountriesEnity country = getItem(position);
        if (convertView == null) {
            // Inflated without a parent; recycled rows skip inflation but still look up their
            // views on every bind.
            convertView = LayoutInflater.from(getContext()).inflate(resource, null);
        }
        LinearLayout container_layout = convertView.findViewById(R.id.ll_item);
        TextView index = convertView.findViewById(R.id.tv_index);
        LinearLayout bodyLayout = convertView.findViewById(R.id.ll_body);
        TextView areaCode = convertView.findViewById(R.id.tv_area_code);
        TextView country_content = convertView.findViewById(R.id.tv_country);
        //位置到字母表分区的转换
        int section;
        section = mIndexer.getSectionForPosition(position);
        // A row shows the header only where its section begins. If rows 0–2 start with A and row 3
        // with B, row 3 maps to B's section, whose first position is 3, so it shows "B"; row 4
        // also maps there, but 4 is not 3, so its header is hidden.
        if (position == mIndexer.getPositionForSection(section)) {
            index.setVisibility(View.VISIBLE);
            index.setText(country.getInitial());
        } else {
            // GONE rather than INVISIBLE, so a recycled row that once had a header takes no header
            // space.
            index.setVisibility(View.GONE);
        }
        country_content.setText(country.getCountry());
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read at tap time, so setting it after binding still works; if it
                // is null, taps do nothing.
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
