/*
 * Common base for the app's screens: it runs the layout, view-binding and initView steps in a
 * fixed order, handles screen switching, and owns one lazily made TakePhoto helper to which
 * activity results are forwarded.
 */
package com.ed.happlyhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.ed.happlyhome.photo.app.TakePhoto;
import com.ed.happlyhome.photo.model.TResult;

/**
 * @Detail：界面基类. onCreate 依次: setContentView(getLayoutId()) → ButterKnife 绑定 → initView().
 * 子类把自己设为点击监听 (onClick); 需要取图的界面在 getLayoutId 里把 takePhotoEnabled 设为 true,
 * 用 getTakePhoto() 取图, 结果回到 takeSuccess/takeFail.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, TakePhoto.TakeResultListener {
    protected boolean takePhotoEnabled = false;
    protected TakePhoto takePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Binding needs the content view to be set, and initView runs after it so subclasses can
        // use the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    /**
     * Empty default; subclasses call super.onClick(v) and then handle their own ids.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 跳转界面
     *
     * @param cls    目标界面
     * @param bundle 附带数据, 可为 null
     * @param finish 为 true 时关闭当前界面
     */
    public void pageSwitch(Class<?> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        if (finish) {
            finish();
        }
    }

    public TakePhoto getTakePhoto() {
        // Created on first use and then reused, so every pick in one activity goes through the
        // same helper and its result callbacks.
        if (takePhoto == null) {
            takePhoto = new TakePhoto(this, this);
        }
        return takePhoto;
    }

    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the helper only when the flag is on and a helper has already been made
        // through getTakePhoto.
        if (takePhotoEnabled && takePhoto != null) {
            takePhoto.onActivityResult(requestCode, resultCode, data);
        }
    }
}
