package com.ed.happlyhome.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * @Detail：Fragment 基类 (android.app.Fragment, 由 MainActivity/LockLogActivity 的 getFragmentManager 管理).
 * onCreateView: initView(inflater, container) 取布局 → ButterKnife 绑定 → setupViews(view);
 * onActivityCreated 里调用 initData().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        unbinder = ButterKnife.bind(this, view);
        setupViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public abstract View initView(LayoutInflater inflater, ViewGroup container);

    protected abstract void setupViews(View view);

    public abstract void initData();

    @Override
    public void onClick(View v) {
    }

    /**
     * 打开界面, bundle 可为 null
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
