/*
 * Modal loading dialog with a message and a progress image; the view is built in the constructor,
 * so setMsg can be called right after construction.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ed.happlyhome.R;

/**
 * @description 显示加载中的弹窗
 */
public class LoadingDialog extends Dialog {

    private Context context;
    private TextView mMsgView;
    private ImageView mProView;

    public LoadingDialog(Context mcontext, int theme) {
        super(mcontext, theme);
    }

    public LoadingDialog(Context context) {
        this(context, R.style.veyes_dialog_theme);
        this.context = context;
        // Title removal must come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        initView();
    }

    private void initView() {
        mMsgView = (TextView) findViewById(R.id.dialog_load_msg);
        mProView = (ImageView) findViewById(R.id.dialog_load_pb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets the message and shows the progress image, or removes it from the layout with GONE so it
     * takes no space.
     */
    public void setMsg(String msg,boolean pbVisiablevisible){
        mMsgView.setText(msg);
        if (pbVisiablevisible){
            mProView.setVisibility(View.VISIBLE);
        }else {
            mProView.setVisibility(View.GONE);
        }
    }
}
