/*
 * Notice dialog offering recharge or cancel. onCreate sets the layout and initView sizes the
 * window to 30% of the screen height and 90% of its width, centred; cancel dismisses, while
 * recharge only calls the listener, if one is set, and leaves the dialog open.
 */
package com.privaria.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ed.happlyhome.R;

public class PayNoticeDialog extends Dialog {

    private Context mContext;
    private TextView mRecharge;
    private TextView mCancle;
    private PayDialogListener mListener;

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface PayDialogListener{
        void recharege();
    }

    public PayNoticeDialog(@NonNull Context context) {
        // Theme 0 selects the default dialog theme.
        this(context, 0);
    }

    public PayNoticeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private void initView() {
        mRecharge = (TextView) findViewById(R.id.recharge_txt);
        mCancle = (TextView) findViewById(R.id.cancle);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The context is cast to Activity, so the dialog must be created with one. Example: a 2000
        // by 1080 screen gives a window 600 high and 972 wide.
        int height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
        wlp.height = (int) (height * 0.3);
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        wlp.width = (int) (width * 0.9);
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.recharege();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pay_notice_view);
        initView();
    }

    public void setPayListener(PayDialogListener listener){
        this.mListener = listener;
    }
}
