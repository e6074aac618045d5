/*
 * Base for support-library fragments that fixes the setup order for subclasses. onCreateView
 * inflates the layout through initView, binds ButterKnife fields and then calls initViews, so
 * bound fields are ready there. When useStatusBar is set, it passes the layout's rl_title view to
 * ScreenUtils.setStatusBar. onActivityCreated later runs initData and then onDataReady, and
 * onDestroyView releases the bindings.
 */
package com.ed.happlyhome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ed.happlyhome.R;
import com.ed.happlyhome.utils.ScreenUtils;

/**
 * 支持V4
 */
public abstract class BaseV4Fragment extends Fragment implements View.OnClickListener {
    public Activity mActivity;
    private Unbinder unbinder;
    /**
     * Read only in onCreateView, so a subclass has to set it before then. When true, the layout is
     * searched for rl_title.
     */
    protected boolean useStatusBar = false;
    private RelativeLayout rlTitle;

    public BaseV4Fragment() {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initData();
        this.onDataReady();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mActivity = this.getActivity();
        View contentView = this.initView(inflater);
        // Binding comes before initViews because subclasses use their @BindView fields there.
        this.unbinder = ButterKnife.bind(this, contentView);
        this.initViews(contentView);
        if (useStatusBar) {
            rlTitle = contentView.findViewById(R.id.rl_title);
            ScreenUtils.setStatusBar(mActivity, rlTitle);
        }
        return contentView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is still null if onCreateView never ran.
        if (this.unbinder != null) {
            this.unbinder.unbind();
        }

    }

    protected abstract void initViews(View view);

    protected void onDataReady() {
    }

    public abstract void initData();

    public abstract View initView(LayoutInflater inflater);

    public void onClick(View v) {
    }
}
