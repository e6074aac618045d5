// Stand-in for the angmarch NiceSpinner widget (not served by any registry), built on a framework
// TextView: it shows the selected entry of a list; a tap opens a ListPopupWindow, and choosing an
// entry selects it and tells the OnItemSelectedListener. setSelectedIndex selects without telling
// the listener. The three styling calls keep the framework look.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<Object>();
    private int selectedIndex = -1;
    private AdapterView.OnItemSelectedListener listener;
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = -1;
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int position) {
        if (position < 0 || position >= items.size())
            return;
        selectedIndex = position;
        setText(String.valueOf(items.get(position)));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        listener = l;
    }

    public void setBackgroundSelector() {
    }

    public void setPopupWindowBackground() {
    }

    public void setTextColor() {
    }

    private void showDropDown() {
        if (items.isEmpty())
            return;
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    setSelectedIndex(position);
                    popup.dismiss();
                    if (listener != null)
                        listener.onItemSelected(parent, view, position, id);
                }
            });
        }
        popup.setAdapter(new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.show();
    }
}
