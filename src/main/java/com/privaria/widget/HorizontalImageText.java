/*
 * Inflates an image and a text, and shows one of two images plus a matching text colour depending
 * on a selected flag. Image and text resource ids come from the HorizontalImageTextStyle
 * attributes, with -1 when an attribute is absent, and changeView can replace them later.
 * setSelect and changeView both choose the image and colour from the stored ids and the flag.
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

import com.ed.happlyhome.R;

@SuppressLint("Recycle")
public class HorizontalImageText extends RelativeLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private int mStatusNormalID, mStatusSelectID, mTextID;
    private boolean mSelected;
    private Context mContext;

    /**
     * Reads the three ids, each -1 when its attribute is missing, before initView uses them.
     */
    public HorizontalImageText(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalImageTextStyle);
    	mStatusNormalID = -1; mStatusSelectID = -1;mTextID = -1; mSelected = false;
    	mStatusNormalID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitImageNormal, -1);
    	mStatusSelectID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitImageSelected, -1);
    	mTextID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitText, -1);
    	mSelected = false;
    	initView();
    }
    
    public HorizontalImageText(Context context, AttributeSet attrs,int defStyle) {
    	super(context, attrs, defStyle);
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalImageTextStyle);
    	mStatusNormalID = -1; mStatusSelectID = -1;mTextID = -1; mSelected = false;
    	mStatusNormalID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitImageNormal, -1);
    	mStatusSelectID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitImageSelected, -1);
    	mTextID = a.getResourceId(R.styleable.HorizontalImageTextStyle_hitText, -1);
    	mSelected = false;
    	initView();
    }
    
    
    /**
     * With no text id the text view is GONE, leaving the image alone; with no normal image id the
     * layout's own image stays.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.horizontal_image_text_view, this);
        // 点击状态背景
        mImageView = (ImageView) findViewById(R.id.imagetext_imageview);
        if (mStatusNormalID != -1) {
        	mImageView.setImageResource(mStatusNormalID);
        }
        mTextView = (TextView) findViewById(R.id.imagetext_text);
        if (mTextID != -1) {
        	mTextView.setText(mTextID);
        } else {
        	mTextView.setVisibility(View.GONE);
        }

    }
    
    /**
     * Applies the ids without -1 checks, so all three must be real resources; the current flag
     * decides which image and colour show.
     */
    public void changeView(int normalId, int selectId, int textId) {
    	mStatusNormalID = normalId;
    	mStatusSelectID = selectId;
    	mTextID = textId;
    	mTextView.setText(textId);
    	if (mSelected) {
			mImageView.setImageResource(mStatusSelectID);
			mTextView.setTextColor(getContext().getResources().getColor(R.color.item_tag_font_color));
		} else {
			mImageView.setImageResource(mStatusNormalID);
			mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_normal));
		}
    }

    /**
     * Overrides View.isSelected to return the flag from setSelect, not the view's own selected
     * state.
     */
    public boolean isSelected() {
		return mSelected;
	}

	/**
	 * Selected uses item_tag_font_color text and unselected uses tab_text_normal; the image
	 * changes only when a normal image id was supplied.
	 */
	public void setSelect(boolean selected) {
    	mSelected = selected;
    	if (mSelected) {
    		if (mStatusNormalID != -1) 
    			mImageView.setImageResource(mStatusSelectID);
    		mTextView.setTextColor(getContext().getResources().getColor(R.color.item_tag_font_color));
    	} else {
    		if (mStatusNormalID != -1)
    			mImageView.setImageResource(mStatusNormalID);
    		mTextView.setTextColor(getContext().getResources().getColor(R.color.tab_text_normal));
    	}
    }
}
