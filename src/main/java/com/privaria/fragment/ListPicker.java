/*
 * Shows a single-choice list of strings that a ListSelectionListener supplies for the current
 * mType, and reports taps back to that listener with the type and position. The adapter is built
 * once the activity exists, and it is rebuilt whenever setType changes the type after that.
 */
package com.privaria.fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ed.happlyhome.R;

public class ListPicker extends ListFragment {
    private static final String TAG = "Veyes_ListPicker";
    private ArrayAdapter<String> mListAdapter;
    private Activity mActivity;
    private ListSelectionListener mListener;
    public int mType = 0;
    /**
     * The last position reported by a tap. It starts at -1, so the first tap always reaches the
     * listener.
     */
    public int mSelected = -1;

    private String[] getData(){
        // With no listener set, the list shows no items.
        return mListener != null? mListener.onGetListData(mType): new String[]{};
    }
    private void initAdapter(){
        mListAdapter = new ArrayAdapter<String>(mActivity, R.layout.simple_list_item, getData());
        setListAdapter(mListAdapter);
    }
    public int getSelectedIndex() {
        ListView lv = getListView();
        return lv != null? lv.getCheckedItemPosition(): -1;
    }
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        mActivity = this.getActivity();
        initAdapter();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.simple_list, container, false);
        ListView lv = v.findViewById(android.R.id.list);
        lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        lv.setClipToPadding(false);
        // Single-choice mode is what makes getCheckedItemPosition and setItemChecked meaningful.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG," POS: " + position + ", "+ getListView().getCheckedItemPosition());
        // Tapping the row last reported does nothing more. For example, taps on 2, 2 and 3 give
        // two callbacks, one for 2 and one for 3.
        if(mListener != null && mSelected != position) {
            mListener.onListItemSelected(mType, position);
        }
        mSelected = position;
    }

    public void setListSelectionListener(ListSelectionListener listener) {
        this.mListener = listener;
    }

    @Override
    public void setSelection(int index) {
        ListView lv = getListView();
        if(lv != null){
            lv.setItemChecked(index, true);
        }
    }
    public void setType(int type){
        mType = type;
        Log.d(TAG, "## setType >> "+ type + ", "+mActivity );
        // Before onActivityCreated, mActivity is null, so only the type is stored, and the adapter
        // built there uses it.
        if(mActivity != null){
            initAdapter();
            mListAdapter.notifyDataSetChanged();
        }
    }

    public interface ListSelectionListener {
        void onListItemSelected(int type, int pos);
        String[] onGetListData(int type);
    }
}
