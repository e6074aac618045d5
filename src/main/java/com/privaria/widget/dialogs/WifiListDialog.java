/*
 * Builds its whole layout in code: a title, an empty-list notice, a weighted ListView and two
 * buttons, sized to 90% of the screen width and 420 dp tall. The dialog keeps its own copy of the
 * scan results in mList; the inner adapter reads it for rows and the item-click handler reads it
 * for the chosen result, so both see the same order. Each user action is only forwarded to the
 * listener; with none set, taps do nothing.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ed.happlyhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists scanned Wi-Fi networks (name, signal in bars, "(secured)" for protected ones). Tapping one reports
 * onWifiItemClick; "Refresh" asks the owner for a new scan through onRefresh, and "Other network"
 * reports otherNetwork. setList may be called before or after show().
 */
public class WifiListDialog extends Dialog {

    public interface IWifiListener {
        void onRefresh();

        void onWifiItemClick(int position, ScanResult result);

        void otherNetwork();
    }

    /**
     * Owned copy of the last list passed to setList; rows and click positions both index into it.
     */
    private final List<ScanResult> mList = new ArrayList<ScanResult>();
    private final WifiAdapter mAdapter = new WifiAdapter();
    private final TextView mEmpty;
    private IWifiListener mListener;

    public WifiListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText(R.string.media_wifi_list_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setPadding(pad, pad, pad, pad / 2);
        root.addView(title);

        // Visible from construction until setList receives a non-empty list.
        mEmpty = new TextView(context);
        mEmpty.setText(R.string.media_wifi_empty);
        mEmpty.setPadding(pad, pad, pad, pad);
        root.addView(mEmpty);

        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // No header views are added, so the click position equals the index into
                    // mList.
                    mListener.onWifiItemClick(position, mList.get(position));
                }
            }
        });
        // Height 0 with weight 1 lets the list take whatever height the title, notice and buttons
        // leave.
        root.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button refresh = new Button(context);
        refresh.setText(R.string.media_wifi_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        Button other = new Button(context);
        other.setText(R.string.media_wifi_other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.otherNetwork();
                }
            }
        });
        // Equal weights with zero width split the row evenly between the two buttons.
        buttons.addView(refresh, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(other, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);

        // Window content is 90% of the screen width: 1080 px wide gives 972 px.
        setContentView(root, new ViewGroup.LayoutParams(
                context.getResources().getDisplayMetrics().widthPixels * 9 / 10, dp(420)));
    }

    /** Shows these networks; the list is copied, so the caller may reuse its own. */
    public void setList(List<ScanResult> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // Checked after the copy, so both null and an empty list bring back the empty notice.
        mEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        // Redraws rows from the new contents whether or not the dialog is showing yet.
        mAdapter.notifyDataSetChanged();
    }

    public void setWifiListener(IWifiListener listener) {
        mListener = listener;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 16 dp at density 1.33 is 21.28, plus 0.5, truncated to 21.
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private class WifiAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            // Styling is applied only to new rows; a recycled row already has it, and its text is
            // replaced below.
            if (tv == null) {
                tv = new TextView(parent.getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setTextColor(Color.BLACK);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(dp(16), dp(12), dp(16), dp(12));
            }
            ScanResult result = mList.get(position);
            // calculateSignalLevel with 4 levels gives 0 to 3, so bars runs 1 to 4: level 2
            // becomes 3 filled marks followed by 1 empty one.
            int bars = WifiManager.calculateSignalLevel(result.level, 4) + 1;
            String signal = "\u25AE\u25AE\u25AE\u25AE".substring(0, bars) + "\u25AF\u25AF\u25AF\u25AF".substring(bars);
            // Marked secured when the capabilities string contains WEP, PSK, EAP or SAE; otherwise
            // no label is added.
            boolean secured = result.capabilities != null
                    && (result.capabilities.contains("WEP") || result.capabilities.contains("PSK")
                    || result.capabilities.contains("EAP") || result.capabilities.contains("SAE"));
            // Networks with an empty or null SSID show as "?".
            String ssid = TextUtils.isEmpty(result.SSID) ? "?" : result.SSID;
            tv.setText(ssid + "  " + signal + (secured ? "  " + getContext().getString(R.string.media_wifi_secured) : ""));
            return tv;
        }
    }
}
