/*
 * A bar of three tab buttons that keeps one of them selected and reports clicks by index.
 * initViews inflates the layout, looks up the three TabButtonView children by ID and wires each
 * click to its onClickTab method, which marks that tab selected and the other two not, then calls
 * the listener with 0, 1 or 2.
 */
package com.privaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ed.happlyhome.R;

public class TabControlView extends LinearLayout {
    private TabButtonView[] tabPageViews;
    
    private OnClickTabPageListener listener;

    public TabControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TabControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @SuppressLint("NewApi")
	public TabControlView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
    	// The array size is fixed at three to match the three IDs looked up below.
    	tabPageViews = new TabButtonView[3];
    	
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_contol_view, this);

        tabPageViews[0] = (TabButtonView) findViewById(R.id.main_navigation_camera);
        tabPageViews[1] = (TabButtonView) findViewById(R.id.main_navigation_album);
        tabPageViews[2] = (TabButtonView) findViewById(R.id.main_navigation_message);
        
        tabPageViews[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickTab0();
			}
		});
        
        tabPageViews[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickTab1();
			}
		});
        
        tabPageViews[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onClickTab2();
			}
		});
    }
    
    /**
     * Receives the index of the clicked tab, 0 to 2, after the selection has already been updated.
     */
    public interface OnClickTabPageListener {
        void onClickTabPage(int index);
    }
    
    /**
     * The index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public TabButtonView getTabPageView(int index) {
    	return tabPageViews[index];
    }
    
    /**
     * Public so code can select a tab directly; it fires the listener the same way a click does,
     * also when the tab was already selected.
     */
    public void onClickTab0() {
    	tabPageViews[0].setTabSelect(true);
        tabPageViews[1].setTabSelect(false);
        tabPageViews[2].setTabSelect(false);
        if (listener != null) {
			listener.onClickTabPage(0);
		}
    }
    
    public void onClickTab1() {
    	tabPageViews[0].setTabSelect(false);
        tabPageViews[1].setTabSelect(true);
        tabPageViews[2].setTabSelect(false);
        if (listener != null) {
			listener.onClickTabPage(1);
		}
    }
    
    public void onClickTab2() {
    	tabPageViews[0].setTabSelect(false);
        tabPageViews[1].setTabSelect(false);
        tabPageViews[2].setTabSelect(true);
        // The listener runs before tab 2's red dot is hidden, so at that moment the dot still has
        // its old visibility.
        if (listener != null) {
			listener.onClickTabPage(2);
		}
        //隐藏红点
        tabPageViews[2].findViewById(R.id.tab_imageview_redpoint).setVisibility(View.INVISIBLE);
    }
    
    public void setOnClickTabPageListener(OnClickTabPageListener l) {
    	listener = l;
    }
}
