/*
 * A custom on/off switch view drawn entirely on a canvas and animated with a Rebound spring whose
 * value runs from 0 (off) to 1 (on). The public toggle methods set toggleOn and call takeEffect,
 * which either drives the spring or jumps it to its end. Spring updates, delivered only while the
 * view is attached, pass through calculateEffect to update the spot position, the off-fill width
 * and the track color, then request a redraw. onLayout derives all geometry from the view size,
 * and draw paints four stacked rounded rectangles from that shared state. Colors, border width,
 * animation and start state come from XML attributes in setup.
 */
package com.privaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.ed.happlyhome.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.zcw.togglebutton.ToggleButton;

public class SwitchButton extends View {

    private Paint paint;
    /**
     * Horizontal center of the spot, kept between spotMinX (off) and spotMaxX (on); both bounds
     * are set in onLayout.
     */
    private float spotX, spotMinX, spotMaxX;
    private int spotSize;
    /**
     * offLineWidth is the height of the off-fill pill; it shrinks from spotSize when off to 10
     * when on.
     */
    private float radius, offLineWidth;
    /**
     * Centers of the track's right end cap (endX) and its vertical middle (centerY), all set in
     * onLayout.
     */
    private float startX, endX;
    private float centerY;

    private int onColor = Color.parseColor("#4ebb7f");
    private int offBorderColor = Color.parseColor("#dadbda");
    private int offColor = Color.parseColor("#ffffff");
    private int spotColor = Color.parseColor("#ffffff");
    /**
     * Current track color, interpolated between offBorderColor and onColor by calculateEffect.
     */
    private int borderColor = offBorderColor;
    private int anaOffColor = offColor;
    private int anaOnColor = onColor;

    /**
     * When true, draw uses anaOnColor and anaOffColor in place of the track and off-fill colors;
     * setEnabled(true) clears it.
     */
    private boolean bAna = false;

    private boolean toggleOn = false;

    private int borderWidth = 2;

    private RectF rect = new RectF();

    private SpringSystem springSystem;
    private Spring spring;

    private ToggleButton.OnToggleChanged listener;

    /**
     * Whether clicks animate the change; can be set by the swAnimate attribute.
     */
    private boolean defaultAnimate = true;

    private boolean isDefaultOn = false;

    private SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }

    /**
     * Each spring frame feeds its current value to calculateEffect; it is registered only between
     * attach and detach, so frames while detached change nothing.
     */
    SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            double value = spring.getCurrentValue();
            calculateEffect(value);
        }
    };

    /**
     * Maps a spring value linearly onto the visual state: 0 gives spotMinX, an off-fill of
     * spotSize and offBorderColor; 1 gives spotMaxX, an off-fill of 10 and onColor. With spotSize
     * 82, a value of 0.5 places the spot midway and gives an off-fill of 10 + 0.5 * 72 = 46.
     */
    private void calculateEffect(double value) {
        spotX = (float) SpringUtil.mapValueFromRangeToRange(value, 0, 1, spotMinX, spotMaxX);
        double dvalue = 1 - value;
        offLineWidth = (float) SpringUtil.mapValueFromRangeToRange(dvalue, 0, 1, 10, spotSize);

        int onR = Color.red(onColor);
        int onG = Color.green(onColor);
        int onB = Color.blue(onColor);
        int offR = Color.red(offBorderColor);
        int offG = Color.green(offBorderColor);
        int offB = Color.blue(offBorderColor);
        int r = (int) SpringUtil.mapValueFromRangeToRange(dvalue, 0, 1, onR, offR);
        int g = (int) SpringUtil.mapValueFromRangeToRange(dvalue, 0, 1, onG, offG);
        int b = (int) SpringUtil.mapValueFromRangeToRange(dvalue, 0, 1, onB, offB);
        // If the spring value passes outside 0..1 while settling, the interpolated channels can
        // leave 0..255, so each is clamped before the color is built.
        borderColor = Color.rgb(clamp(r, 0, 0xFF), clamp(g, 0, 0xFF), clamp(b, 0, 0xFF));

        // postInvalidate makes the redraw request valid from any thread.
        postInvalidate();
    }

    private int clamp(int v, int min, int max) {
        return Math.min(Math.max(v, min), max);
    }

    //值为负时颜色变暗，值为正时颜色变亮
    private int colorBrightness(int color, int step) {
        // Converts the RGB channels to luma and two chroma values, adds step to the luma only and
        // converts back, so the hue stays about the same while lightness moves. For white with
        // step -50, luma 219 becomes 169 and each channel comes back as (298 * 169 + 128) >> 8 =
        // 197, giving about #c5c5c5.
        int r = (color & 0xFF0000) >> 16;
        int g = (color & 0x00FF00) >> 8;
        int b = (color & 0x0000FF);

        int y = (int) Math.round(0.256788D * r + 0.504129D * g + 0.097906D * b);
        int cb = (int) Math.round(-0.148223D * r - 0.290993D * g + 0.439216D * b);
        int cr = (int) Math.round(0.439216D * r - 0.367788D * g - 0.071427D * b);

        int ret_r = ((298 * (y + step) + 409 * cr + 128) >> 8);
        int ret_g = ((298 * (y + step) - 100 * cb - 208 * cr + 128) >> 8);
        int ret_b = ((298 * (y + step) + 516 * cb + 128) >> 8);
        ret_r = clamp(ret_r, 0, 255);
        ret_g = clamp(ret_g, 0, 255);
        ret_b = clamp(ret_b, 0, 255);

        String origin = Integer.toHexString(color);
        // Only the alpha byte of the input survives; the RGB bytes are replaced by the adjusted
        // channels.
        color &= 0xFF000000;
        color |= (ret_r << 16) | (ret_g << 8) | (ret_b);
        String brightness = Integer.toHexString(color);
        Log.d("SwitchButton", "## colorBrightness, [" + origin + "] +" + step + " =[" + brightness + "]");

        return color;
    }

    /**
     * With animate, only the spring target changes and the attached listener moves the visuals
     * over later frames; without it, the spring is placed at the target and calculateEffect runs
     * directly, so the state updates at once.
     */
    private void takeEffect(boolean animate) {
        if (animate) {
            spring.setEndValue(toggleOn ? 1 : 0);
        } else {
            spring.setCurrentValue(toggleOn ? 1 : 0);
            calculateEffect(toggleOn ? 1 : 0);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        spring.addListener(springListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        spring.removeListener(springListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 50;
        int height = 30;

        // The system display metrics are used to convert dp to pixels.
        Resources mResources = Resources.getSystem();

        int widthSpec = widthMeasureSpec;
        int heightSpec = heightMeasureSpec;

        // When the parent leaves the size open or gives only an upper bound, the width is forced
        // to exactly 50dp and the height, below, to 30dp; an EXACTLY spec from the parent is
        // passed through unchanged.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED || widthSpecMode == MeasureSpec.AT_MOST) {
            widthSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mResources.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }

        if (heightSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.AT_MOST) {
            heightSpec = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, mResources.getDisplayMetrics()), MeasureSpec.EXACTLY);
        }


        super.onMeasure(widthSpec, heightSpec);
    }

    public void setToggleOff() {
        setToggleOff(true);
    }

    /**
     * Changes state without notifying the listener, unlike toggleOff.
     */
    public void setToggleOff(boolean animate) {
        toggleOn = false;
        takeEffect(animate);
    }

    public void setToggleOn() {
        setToggleOn(true);
    }

    public void setToggleOn(boolean animate) {
        toggleOn = true;
        takeEffect(animate);
    }

    public void setAnimate(boolean animate) {
        defaultAnimate = animate;
    }

    public boolean isAnimate() {
        return defaultAnimate;
    }

    /**
     * The listener is called with the new state by toggle, toggleOn and toggleOff, but not by
     * setToggleOn or setToggleOff.
     */
    public void setOnToggleChanged(ToggleButton.OnToggleChanged l) {
        listener = l;
    }

    public void setup(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Each view gets its own spring system and spring; the tension and friction set how fast
        // the switch moves and how much it bounces.
        springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        SpringConfig config = SpringConfig.fromOrigamiTensionAndFriction(50, 7);
        spring.setSpringConfig(config);

        // A click flips the state and notifies the listener, animating according to
        // defaultAnimate.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(defaultAnimate);
            }
        });

        // The ana colors must be read after onColor and offColor, because their defaults are
        // derived from those two.
        final TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        offBorderColor = arr.getColor(R.styleable.SwitchButton_swOffBorderColor, offBorderColor);
        onColor = arr.getColor(R.styleable.SwitchButton_swOnColor, onColor);
        spotColor = arr.getColor(R.styleable.SwitchButton_swSpotColor, spotColor);
        offColor = arr.getColor(R.styleable.SwitchButton_swOffColor, offColor);
        borderWidth = arr.getDimensionPixelSize(R.styleable.SwitchButton_swBorderWidth, borderWidth);
        defaultAnimate = arr.getBoolean(R.styleable.SwitchButton_swAnimate, defaultAnimate);
        isDefaultOn = arr.getBoolean(R.styleable.SwitchButton_swBeginOn, isDefaultOn);
        // Unless given in XML, anaOnColor defaults to onColor with luma raised by 50 and
        // anaOffColor to offColor with luma lowered by 50.
        anaOnColor = arr.getColor(R.styleable.SwitchButton_swAnaOnColor, colorBrightness(onColor, 50));
        anaOffColor = arr.getColor(R.styleable.SwitchButton_swAnaOffColor, colorBrightness(offColor, -50));

        arr.recycle();

        // The track starts in the off border color so the first frame matches the off state before
        // any spring update.
        borderColor = offBorderColor;
        // Starting on goes through toggleOn, so it animates from 0 and notifies the listener only
        // if one is already set.
        if (isDefaultOn) {
            toggleOn();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = getWidth();
        int height = getHeight();
        // Geometry follows from the smaller side: a 150x90 view with borderWidth 2 gives radius
        // 45, endX 105, spotMinX 47, spotMaxX 103 and spotSize 82. The spot and off-fill are reset
        // to the current end state, so a layout pass during an animation snaps them there.
        radius = Math.min(width, height) * 0.5f;
        centerY = radius;
        startX = radius;
        endX = width - radius;
        spotMinX = radius + borderWidth;
        spotMaxX = endX - borderWidth;
        spotSize = height - 4 * borderWidth;
        spotX = toggleOn ? spotMaxX : spotMinX;
        offLineWidth = toggleOn ? 10 : spotSize;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        Log.d("SwitchButton", "# draw, bAna: " + bAna + ", on:" + Integer.toHexString(borderColor) + " | " + Integer.toHexString(anaOnColor));
        // Draws four layers from back to front: the full track pill, the off-fill pill, a shadow
        // pill around the spot, then the spot itself.
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(bAna ? anaOnColor : borderColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The off-fill runs from the spot's center to the right end cap, so as the spot moves
        // right it both shortens and, through offLineWidth, thins.
        if (offLineWidth > 0) {
            float r = offLineWidth * 0.5f;
            rect.set(spotX - r, centerY - r, endX + r, centerY + r);
            Log.d("SwitchButton", "# draw, bAna: " + bAna + ", off:" + Integer.toHexString(offColor) + " | " + Integer.toHexString(anaOffColor));
            paint.setColor(bAna ? anaOffColor : offColor);
            canvas.drawRoundRect(rect, r, r, paint);
        }

        float shadowSize = 1f;
        rect.set(spotX - shadowSize - radius, centerY - radius, spotX + shadowSize
                + 0.1f + radius, centerY + radius);
        // The shadow uses the track's RGB with the alpha forced to half (0x80).
        paint.setColor(0x80000000 | (borderColor & 0x00FFFFFF));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The spot is a circle of diameter spotSize centered at spotX.
        float spotR = spotSize * 0.5f;
        rect.set(spotX - spotR, centerY - spotR, spotX + spotR, centerY + spotR);
        paint.setColor(spotColor);
        canvas.drawRoundRect(rect, spotR, spotR, paint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            setAna(false);
        }
    }

    public void setAna(boolean bEnable) {
        bAna = bEnable;
        postInvalidate();
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state, starts the visual change, then notifies the listener with the new state.
     */
    public void toggle(boolean animate) {
        toggleOn = !toggleOn;
        takeEffect(animate);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void toggle() {
        toggle(true);
    }

    public void toggleOff() {
        setToggleOff();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    /**
     * Always animates and always notifies, even when the switch was already on.
     */
    public void toggleOn() {
        setToggleOn();
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

}
