/*
 * A tab button that inflates a layout holding an icon, a label and a notification dot, configured
 * from TabPage XML attributes. initView reads the normal icon, selected icon and text resource
 * IDs, using -1 for any that is absent, and setTabSelect swaps the icon and text color between the
 * selected and normal states.
 */
package com.privaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ed.happlyhome.R;

public class TabButtonView extends RelativeLayout {

    private ImageView mTabImageView;
    private TextView mTextView;
    private ImageView mRedPointView;

    /**
     * -1 marks an attribute that was not given; each use checks for it before applying the
     * resource.
     */
    private int mTabPageNormalID = -1;
    private int mTabPageSelectID = -1;
    private int mTextID = -1;

    public TabButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TabButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    @SuppressLint("NewApi")
    public TabButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPage);

        mTabPageNormalID = a.getResourceId(R.styleable.TabPage_tpIconNormal, -1);
        mTabPageSelectID = a.getResourceId(R.styleable.TabPage_tpIconSelected, -1);
        mTextID = a.getResourceId(R.styleable.TabPage_tpText, -1);
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's views as children of this RelativeLayout,
        // so the findViewById calls below find them.
        inflater.inflate(R.layout.tab_button_view, this);

        mTabImageView = (ImageView) findViewById(R.id.tab_imageview);
        if (mTabPageNormalID != -1) {
            mTabImageView.setImageResource(mTabPageNormalID);
        }

        mTextView = (TextView) findViewById(R.id.tab_text);
        // Without a text attribute the label is GONE, so it takes no space.
        if (mTextID != -1) {
            mTextView.setText(mTextID);
        } else {
            mTextView.setVisibility(View.GONE);
        }

        mRedPointView = (ImageView) findViewById(R.id.tab_imageview_redpoint);
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout while it is hidden.
     */
    public void setNotfiyPointVisible(boolean visible) {

        if (visible == true) {
            mRedPointView.setVisibility(View.VISIBLE);
        } else {
            mRedPointView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A missing icon for the requested state leaves whatever image is shown; the text color always
     * changes, to text_selected or text_normal.
     */
    public void setTabSelect(boolean select) {
        if (select == true) {
            if (mTabPageSelectID != -1) {
                mTabImageView.setImageResource(mTabPageSelectID);
            }

            mTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_selected));
        } else {
            if (mTabPageNormalID != -1) {
                mTabImageView.setImageResource(mTabPageNormalID);
            }
            mTextView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_normal));
        }

    }

}
