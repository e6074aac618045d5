/*
 * Shows a popup of three display-mode items and reports the chosen one through
 * DisplayModeSwitchListener. Construction inflates the layout, sets the widget width to a quarter
 * of the screen width plus 20dp, and makes this object the click listener of each item.
 * showSwitcher makes the widget visible and hides the optional view from setOtherParentView;
 * closePopup reverses both, but only while showsPopup is true. A click marks the item selected,
 * closes the popup, then passes the matching DISPLAY_MODE_ constant to the listener.
 */
package com.privaria.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ed.happlyhome.R;
import com.privaria.gallery.Util;

public class DisplayModeSwitcher extends LinearLayout implements View.OnTouchListener, View.OnClickListener {
    
    private static final String TAG = "Vpai_DisplayModeControl";
	
	/**
	 * Codes given to the listener start at 1, while item indexes for setCurrentMode start at 0, so
	 * index 0 pairs with DISPLAY_MODE_PANORAMA.
	 */
	public static final int DISPLAY_MODE_PANORAMA = 1;
    public static final int DISPLAY_MODE_FISHEYE = 2;
    public static final int DISPLAY_MODE_ASTEROID = 3;
    
    private static final int SWITCHER_POPUP_ANIM_DURATION = 200;

	public interface DisplayModeSwitchListener {
		public void onDisplayModeSelected(int displayMode);
	}

    private Context mContext;
    private Drawable mIndicator;
    private int mItemWidth, mItemHeight;
    private int mCurrentIndex;
    
    /**
     * Shown whenever the switcher hides and hidden whenever it shows; null means no other view is
     * toggled.
     */
    private View mOtherParentView = null;

    /**
     * The index order panorama, crystalball, asteroid is the id that setCurrentMode and
     * changeDisplayModeStatus take.
     */
    private HorizontalImageText[] mDisplayModeViews;
    private int mCurrentSelected;

	/**
	 * Offset the popup shrinks toward when hiding and starts from after setup; neither field is
	 * reassigned, so both stay 0.
	 */
	private float mTranslationX = 0;
    private float mTranslationY = 0;

	/**
	 * True from showSwitcher until the next closePopup; the animation end listeners read it to
	 * tell whether a newer show or hide has begun.
	 */
	private boolean mShowingPopup;
    private View mPopup;

    private Animator.AnimatorListener mShowAnimationListener;
    private Animator.AnimatorListener mHideAnimationListener;
    private boolean mNeedsAnimationSetup;
    
	private DisplayModeSwitchListener mListener;
	public void setOnDisplayModeSwitchListener(DisplayModeSwitchListener listener) {
		mListener = listener;
	}

    public DisplayModeSwitcher(Context context) {
        super(context);
        mDisplayModeViews = new HorizontalImageText[3];

        initView(context);
    }

    public DisplayModeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);        
        mDisplayModeViews = new HorizontalImageText[3];

        initView(context);
    }


    public DisplayModeSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDisplayModeViews = new HorizontalImageText[3];

        initView(context);
    }
    
    /**
     * Shrinks the popup to 30% and fades it out while fading this widget back in. The end listener
     * is created once and reused; it hides and drops mPopup only if no show began meanwhile.
     * mPopup must be non-null when this runs.
     */
    private boolean animateHidePopup() {
        if (mHideAnimationListener == null) {
            mHideAnimationListener = new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (!showsPopup() && mPopup != null) {
                        mPopup.setVisibility(View.INVISIBLE);
                        mPopup = null;
                    }
                }
            };
        }
        mPopup.animate()
                .alpha(0).scaleX(0.3f).scaleY(0.3f)
                .translationX(mTranslationX)
                .translationY(mTranslationY)
                .setDuration(SWITCHER_POPUP_ANIM_DURATION)
                .setListener(mHideAnimationListener);
        // Passing null removes a show listener left on this widget's animator, so its end callback
        // cannot hide the widget after this fade-in.
        animate().alpha(1).setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(null);
        return true;
    }

    /**
     * Grows the popup to full size and opacity while fading this widget out; at the end, if still
     * showing, this widget turns invisible and the popup is laid out again.
     */
    private boolean animateShowPopup() {
        if (mNeedsAnimationSetup) {
            popupAnimationSetup();
        }
        if (mShowAnimationListener == null) {
            mShowAnimationListener = new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    if (showsPopup()) {
                        setVisibility(View.INVISIBLE);
                        mPopup.requestLayout();
                    }
                }
            };
        }
        mPopup.animate()
                .alpha(1).scaleX(1).scaleY(1).translationX(0).translationY(0)
                .setDuration(SWITCHER_POPUP_ANIM_DURATION).setListener(null);
        animate().alpha(0).setDuration(SWITCHER_POPUP_ANIM_DURATION)
                .setListener(mShowAnimationListener);
        return true;
    }

    /**
     * All items are cleared before the one at fristindex is selected, so one item ends up
     * selected; fristindex must be 0 to 2.
     */
    private void changeDisplayModeStatus(int fristindex) {
    	for (HorizontalImageText item : mDisplayModeViews) {
    		item.setSelect(false);
    	}
    	mDisplayModeViews[fristindex].setSelect(true);
    }
    

    /**
     * Any touch delivered here closes the popup and consumes the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {    	
        closePopup();        
        return true;
    }

    /**
     * Each known id maps to an index and a mode code; selection and closing happen before the
     * listener runs, and unknown ids do nothing.
     */
    @Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.panorama_mode: {
                Log.d(TAG, "onClick() panorama_mode");
                setCurrentMode(0);  
                closePopup();             
                if (mListener != null) {
                    mListener.onDisplayModeSelected(DISPLAY_MODE_PANORAMA);
                }
                break;
            }
            
            case R.id.displaymode_crystalball: {
                Log.d(TAG, "onClick() fisheye mode");
                setCurrentMode(1);
                closePopup();
                if (mListener != null) {
                    mListener.onDisplayModeSelected(DISPLAY_MODE_FISHEYE);
                }
                break;
            }
            
            case R.id.displaymode_asteroid: {
                Log.d(TAG, "onClick() asteroid  mode");
                setCurrentMode(2);
                closePopup();      
                if (mListener != null) {
                    mListener.onDisplayModeSelected(DISPLAY_MODE_ASTEROID);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The cast to Activity means the switcher needs an Activity context; any other context throws
     * ClassCastException here.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        inflater.inflate(R.layout.displsy_mode_switcher, this);
        
       
        int screenWidth = ((Activity) mContext).getWindowManager()
                .getDefaultDisplay().getWidth();         
        mItemHeight = Util.dip2px(mContext, 50);
        // Integer division on the pixel width, e.g. 1080 / 4 = 270, plus 20dp converted to
        // pixels through Util.dip2px.
        mItemWidth = screenWidth/4 + Util.dip2px(mContext, 20);
        Log.d(TAG, "screenWidth="+screenWidth+",mItemWidth="+mItemWidth);
        setLayoutParams(new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT));

        mPopup = findViewById(R.id.mode_switcher_content);

        mDisplayModeViews[0] = (HorizontalImageText) findViewById(R.id.panorama_mode);
        mDisplayModeViews[0].setOnClickListener(this);
                
        mDisplayModeViews[1] = (HorizontalImageText) findViewById(R.id.displaymode_crystalball);
        mDisplayModeViews[1].setOnClickListener(this);

        mDisplayModeViews[2] = (HorizontalImageText) findViewById(R.id.displaymode_asteroid);
        mDisplayModeViews[2].setOnClickListener(this);

        mCurrentSelected = -1;
    }
    

    /**
     * Hides at once without animation, and restores the other view if one was set.
     */
    private void hidePopup() {
        setVisibility(View.INVISIBLE);
        mShowingPopup = false;
        if (mOtherParentView != null) {
            mOtherParentView.setVisibility(View.VISIBLE);
        }        
    }


    /**
     * Puts the popup in the shrunken, offset state that a hide ends in, so the next show grows
     * from there, then clears the flag so this runs only once.
     */
    private void popupAnimationSetup() {
        mPopup.setScaleX(0.3f);
        mPopup.setScaleY(0.3f);
        mPopup.setTranslationX(mTranslationX);
        mPopup.setTranslationY(mTranslationY);
        mNeedsAnimationSetup = false;
    }

    /**
     * Returns early when not showing, so repeated calls from onTouch and onClick hide only once.
     */
    public void closePopup() {
        if (!showsPopup()) {
            return;
        }
        hidePopup();
    }

    public void showSwitcher() {
    	Log.d(TAG, "showSwitcher()");
        mShowingPopup = true;
        setVisibility(View.VISIBLE);
        
        if (mOtherParentView != null) {
            mOtherParentView.setVisibility(View.INVISIBLE);
        }
    }


    public boolean showsPopup() {
        return mShowingPopup;
    }

    public void setOtherParentView(View other) {
        mOtherParentView = other;
    }

    /**
     * Updates selection only; it does not notify the listener, and id must be 0, 1 or 2.
     */
    public void setCurrentMode(int id) {
        mCurrentSelected = id;
        changeDisplayModeStatus(id);
    }
}
