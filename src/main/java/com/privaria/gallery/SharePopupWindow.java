/*
 * A popup that shows a panel of five share targets, with one caller-supplied click listener
 * attached to every target view. The constructor inflates share_window, looks up the target views
 * and stores them, so it must run before either showShareItem overload can be used. Callers hide
 * or show targets in one of two ways: with a bit mask made of the int constants, or with one
 * ShareItem value at a time. A touch released above the share_view panel dismisses the popup.
 */
package com.privaria.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ed.happlyhome.R;

public class SharePopupWindow extends PopupWindow {
	/**
	 * ALL is the union of the five single-bit flags: 0x01|0x02|0x04|0x08|0x10 = 0x1f.
	 */
	public static final int ALL = 0x1f;
	public static final int FACEBOOK = 0x01;
	public static final int YOUTUBE = 0x02;
	public static final int VPAICLOUD = 0x04;
	public static final int OTHERS = 0x8;
	public static final int WEIXIN = 0x10;
	
	private View mShareView;
	private View mFacebookView;
	private View mYouTubeView;
	private View mVpaiCloudView;
	private View mOthersView;
	private View mWeixinView;
	
	@SuppressLint("ClickableViewAccessibility")
	public SharePopupWindow(Activity context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent view, so the popup's own width and height settings
		// below decide its size.
		mShareView = inflater.inflate(R.layout.share_window, null);
		setContentView(mShareView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// The popup is made focusable so it can take input focus while it is shown.
		setFocusable(true);

		setAnimationStyle(R.style.PopupAnimation_up);

		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.control_bg));
		setBackgroundDrawable(dw);
		// Dismiss when the touch is released above the share panel
		mShareView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The share_view panel's top edge is compared with the touch's y position, both
				// read in mShareView's coordinates, to find touches on the area above the panel.
				int top = mShareView.findViewById(R.id.share_view).getTop();
				int y = (int) event.getY();
				// The popup is dismissed only when the finger is released, not when it is pressed.
				// For example, with top = 300, a release at y = 120 dismisses the popup, while a
				// release at y = 450 leaves it open.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch that reaches the root view, including
				// touches that do not dismiss the popup.
				return true;
			}
		});

		// The layout must contain each of these five ids. If one is missing, findViewById returns
		// null and the constructor fails on setOnClickListener.
		mFacebookView = mShareView.findViewById(R.id.share_to_facebook);
		mFacebookView.setOnClickListener(itemsOnClick);
		mYouTubeView = mShareView.findViewById(R.id.share_to_youtube);
		mYouTubeView.setOnClickListener(itemsOnClick);
		mVpaiCloudView = mShareView.findViewById(R.id.share_to_vpaicloud);
		mVpaiCloudView.setOnClickListener(itemsOnClick);
		mOthersView = mShareView.findViewById(R.id.share_to_others);
		mOthersView.setOnClickListener(itemsOnClick);
		mWeixinView = mShareView.findViewById(R.id.share_to_weixin);
		mWeixinView.setOnClickListener(itemsOnClick);
	}
	/**
	 * 
	 * @param items bit mask of share items (0x01:Facebook, 0x02:YouTube, 0x04:VpaiCloud, 0x08:Others, 0x10:Weixin, 0x1f:all)
	 * @param show true to show the items, false to hide them
	 */
	public void showShareItem(int items, boolean show) {
		// The full-mask branch applies only when all five bits are set. The per-bit checks below
		// then set the same visibility again, so the result does not change.
		if ((items & ALL) == ALL) {
			if (show) {
				mFacebookView.setVisibility(View.VISIBLE);
				mYouTubeView.setVisibility(View.VISIBLE);
				mVpaiCloudView.setVisibility(View.VISIBLE);
				mOthersView.setVisibility(View.VISIBLE);
				mWeixinView.setVisibility(View.VISIBLE);
			} else {
				mFacebookView.setVisibility(View.GONE);
				mYouTubeView.setVisibility(View.GONE);
				mVpaiCloudView.setVisibility(View.GONE);
				mOthersView.setVisibility(View.GONE);
				mWeixinView.setVisibility(View.GONE);
			}
		}
		
		// Each bit is tested on its own, and views whose bit is clear keep their current
		// visibility. For example, with items = 0x11 and show = false, only the Facebook and
		// Weixin views are set to GONE. A mask of 0 changes nothing, and bits above 0x10 are
		// ignored.
		if ((items & FACEBOOK) == FACEBOOK) {
			if (show) {
				mFacebookView.setVisibility(View.VISIBLE);
			} else {
				mFacebookView.setVisibility(View.GONE);
			}
		}
		
		if ((items & YOUTUBE) == YOUTUBE) {
			if (show) {
				mYouTubeView.setVisibility(View.VISIBLE);
			} else {
				mYouTubeView.setVisibility(View.GONE);
			}
		}
		
		if ((items & VPAICLOUD) == VPAICLOUD) {
			if (show) {
				mVpaiCloudView.setVisibility(View.VISIBLE);
			} else {
				mVpaiCloudView.setVisibility(View.GONE);
			}
		}
		
		if ((items & OTHERS) == OTHERS) {
			if (show) {
				mOthersView.setVisibility(View.VISIBLE);
			} else {
				mOthersView.setVisibility(View.GONE);
			}
		}
		
		if ((items & WEIXIN) == WEIXIN) {
			if (show) {
				mWeixinView.setVisibility(View.VISIBLE);
			} else {
				mWeixinView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * This overload changes exactly one target, or all five for ALL, and leaves the other views as
	 * they are.
	 */
	public void showShareItem(ShareItem item, boolean show) {
		switch (item) {
		case ALL:
			if (show) {
				mFacebookView.setVisibility(View.VISIBLE);
				mYouTubeView.setVisibility(View.VISIBLE);
				mVpaiCloudView.setVisibility(View.VISIBLE);
				mOthersView.setVisibility(View.VISIBLE);
				mWeixinView.setVisibility(View.VISIBLE);
			} else {
				mFacebookView.setVisibility(View.GONE);
				mYouTubeView.setVisibility(View.GONE);
				mVpaiCloudView.setVisibility(View.GONE);
				mOthersView.setVisibility(View.GONE);
				mWeixinView.setVisibility(View.GONE);
			}
			break;
		case FACEBOOK:
			if (show) {
				mFacebookView.setVisibility(View.VISIBLE);
			} else {
				mFacebookView.setVisibility(View.GONE);
			}
			break;
		case YOUTUBE:
			if (show) {
				mYouTubeView.setVisibility(View.VISIBLE);
			} else {
				mYouTubeView.setVisibility(View.GONE);
			}
			break;
		case VPAICLOUD:
			if (show) {
				mVpaiCloudView.setVisibility(View.VISIBLE);
			} else {
				mVpaiCloudView.setVisibility(View.GONE);
			}
			break;
		case OTHERS:
			if (show) {
				mOthersView.setVisibility(View.VISIBLE);
			} else {
				mOthersView.setVisibility(View.GONE);
			}
			break;
		case WEIXIN:
			if (show) {
				mWeixinView.setVisibility(View.VISIBLE);
			} else {
				mWeixinView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The enum is not tied to the bit constants. Its order puts WEIXIN before OTHERS, so an
	 * ordinal does not match the bit position of the same target.
	 */
	public static enum ShareItem {
		ALL,
		FACEBOOK,
		YOUTUBE,
		VPAICLOUD,
		WEIXIN,
		OTHERS
	}

}
