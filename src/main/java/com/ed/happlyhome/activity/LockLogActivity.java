/*
 * Hosts two log lists for one device, unlock records and alarm records, under a radio group that
 * switches between them. The DeviceEntity from the "entity" extra is handed to both fragments when
 * they are created. The unlock fragment is added at start. The alarm fragment is added to the
 * container only the first time its tab is chosen; after that, tabs hide and show the existing
 * fragments instead of replacing them.
 */
package com.ed.happlyhome.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.fragment.AlarmLogFragment;
import com.ed.happlyhome.fragment.OpenLockLogFragment;

/**
 * 开锁日志，报警日志list
 */
public class LockLogActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.rg_group)
    RadioGroup rgGroup;
    @BindView(R.id.rb_lock_log)
    RadioButton rbLockLog;
    @BindView(R.id.rb_alm)
    RadioButton rbAlm;

    /**
     * The fragment currently visible in fl_container; switchFragment hides it and then records the
     * target here.
     */
    private Fragment tmpFragment;
    //开锁日志
    private OpenLockLogFragment openLockLogFragment;
    //报警记录
    private AlarmLogFragment alarmLogFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_log;
    }

    @Override
    protected void initView() {
        Bundle bundle= getIntent().getExtras();
        // No null check here: a missing extras bundle throws, and a missing "entity" passes null
        // to both fragments.
        DeviceEntity entity = (DeviceEntity) bundle.getSerializable("entity");

        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.message_record));
        ivRight.setVisibility(View.GONE);

        rgGroup.setOnCheckedChangeListener(checkedChangeListener);
        // This runs before the fragments exist, so if the check fires the listener, switchFragment
        // gets null and returns early. The initial fragment is added by the transaction below
        // instead.
        rgGroup.check(R.id.rb_lock_log);

        openLockLogFragment = new OpenLockLogFragment(entity);
        alarmLogFragment = new AlarmLogFragment(entity);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        //第一个参数是id，第二个是目标界面
        transaction.add(R.id.fl_container, openLockLogFragment);
        //提交事务
        transaction.commit();

        // Must match the fragment added above, so that the first tab switch hides it.
        tmpFragment = openLockLogFragment;
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;

            default:
                break;
        }
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.rb_lock_log:
                    switchFragment(openLockLogFragment);
                    break;

                case R.id.rb_alm:
                    switchFragment(alarmLogFragment);
                    break;

                default:
                    break;
            }
        }
    };

    private void switchFragment(Fragment targetFragment) {
        if (targetFragment == null) {
            return;
        }

        // Choosing the tab already shown does nothing. On first use the target is added next to
        // the hidden fragment; later it is only shown, so each fragment keeps its state across
        // switches.
        if (tmpFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                //第一次使用，添加fragment
                getFragmentManager().beginTransaction().hide(tmpFragment)
                        .add(R.id.fl_container, targetFragment).commit();
            } else {
                getFragmentManager().beginTransaction().hide(tmpFragment)
                        .show(targetFragment).commit();
            }

            tmpFragment = targetFragment;
        }
    }
}
