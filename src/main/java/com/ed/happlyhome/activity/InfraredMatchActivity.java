/*
 * Lets the user pick a brand and a model from a server infrared code library for the appliance
 * type passed in the extras. The chosen model's code URL is handed to the gateway, and a button
 * moves on to the next matching page. Tapping the title bar's right button requests the brand
 * list, and the reply, delivered to mHandler, fills a drop-down popup. Picking a brand requests
 * its model list into the same popup, and picking a model calls GatewayAPI.addInfraredCode. The
 * shared flag field tells mHandler which request a reply belongs to, so it is set before each
 * request. The result comes back as an MQTT broadcast, and a one-second polling task acts as the
 * timeout.
 */
package com.ed.happlyhome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.InfrareBrandAdapter;
import com.ed.happlyhome.api.GatewayAPI;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.entity.InfrareEntity;
import com.ed.happlyhome.entity.PushContentEntity;
import com.ed.happlyhome.entity.PushEntity;
import com.ed.happlyhome.interfaces.IDeviceType;
import com.ed.happlyhome.utils.ScreenUtils;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：对码
 */
public class InfraredMatchActivity extends BaseActivity {
    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.btn_next)
    Button btnNext;
    /**
     * Brand rows parsed from brand.json; they back the popup's brand list, and isChoose marks the
     * one picked.
     */
    private List<InfrareEntity> infrareList;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    private PopupWindow popupWindow;
    /**
     * Popup views and adapters, created anew on every showPopWindow call; mAdapter stays null
     * until the first popup is built.
     */
    private PullToRefreshSwipeRecyclerView prvBrand, prvModel;
    private SwipeMenuRecyclerView rvSwipe, mSwipe;
    private InfrareBrandAdapter adapter, mAdapter;
    @BindView(R.id.iv_picture)
    ImageView ivPicture;
    @BindView(R.id.tv_tips)
    TextView tvTips;
    /**
     * Model rows, at most one per key of model.json; cleared on every list reply, so reloading
     * brands also empties the model list.
     */
    private List<InfrareEntity> mList;
    /**
     * Kept so btnNext can forward the same extras to the next page.
     */
    private Bundle bundle;
    private int dtid = -1;
    private int type = -1;
    /**
     * Brand list URL, built once in initView and requested by the title bar's right button.
     */
    private String url = null;
    /**
     * Path segment chosen by type and inserted into every library URL; it stays null if type
     * matches none of the three branches.
     */
    private String DevType = null;
    /**
     * Gateway from the extras; push results are matched against its snid and netaddr, and it is
     * passed to addInfraredCode.
     */
    private GatewayEntity entity;
    /**
     * Root of the last brand picked, reused in both the model list URL and the code URL, so a
     * model pick always belongs to the most recent brand.
     */
    private String model = null;
    /**
     * 0 (brand list) and 1 (model list) route the next handler reply to list parsing. 2 routes
     * it to the update-progress path.
     */
    private int flag = 0;
    private int deviceType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_infrared_match;
    }

    /**
     * Registered in initView through rReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = null;

    //注册广播
    private void rReceiver() {
        // Only the device OTHER_OPRR action is listened for; the update result arrives through it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mqtt.broadcast.device.OTHER_OPRR");
        receiver = new Receiver();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void initView() {
        // Without extras, dtid and type stay -1 and entity stays null, so no appliance branch
        // below runs.
        Bundle bundle = getIntent().getExtras();
        this.bundle = bundle;
        if (null != bundle) {
            dtid = bundle.getInt("dtid");
            type = bundle.getInt("type");
            entity = (GatewayEntity) bundle.getSerializable("entity");
        }
        tvTitle.setText(getString(R.string.match_device));
        infrareList = new ArrayList<>();
        mList = new ArrayList<>();
        if (IDeviceType.INFRARED_TV == type) {
            ivPicture.setImageResource(R.drawable.tv_chart);
            tvTips.setText(getString(R.string.automatic_tips));
            DevType = "/TV";
            deviceType = 2;//tv
        } else if (IDeviceType.INFRARED_AIR_CONDITIONING == type) {
            ivPicture.setImageResource(R.drawable.infrered_air_conditioning);
            tvTips.setText(getString(R.string.automatic_air_tips));
            DevType = "/air";
            deviceType = 1;//空调
        } else if (IDeviceType.INFRARED_STB == type) {
            ivPicture.setImageResource(R.drawable.infrered_set_top);
            tvTips.setText(getString(R.string.automatic_topbox_tips));
            DevType = "/stb";
            deviceType = 3;//机顶盒
        }
        // With type INFRARED_TV this yields server + "/c2/IRdata/TV/brand.json".
        url = GlobalConfig.getServer() + "/c2/IRdata" + DevType + "/brand.json";
        Drawable text_blue = getResources().getDrawable(R.drawable.selector_textview_blue);
        btnNext.setBackgroundResource(R.drawable.selector_button_frame);
        ColorStateList textcolor = getResources().getColorStateList(R.color.text_color_update);
        // The 30 dp height and 10 dp right margin are converted to pixels so the right button
        // keeps its size on any screen density.
        int hight = ScreenUtils.dip2px(this, 30);
        int marginRight = ScreenUtils.dip2px(this, 10);
        ViewGroup.MarginLayoutParams marginLayoutParams1 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, hight);
        marginLayoutParams1.setMargins(0, 0, marginRight, 0);
        RelativeLayout.LayoutParams f_params = new RelativeLayout.LayoutParams(marginLayoutParams1);
        f_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        f_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivRight.setLayoutParams(f_params);
        ivRight.setTextColor(textcolor);
        ivRight.setBackground(text_blue);
        ivRight.setText(getResources().getString(R.string.online_update));
        ivRight.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        rReceiver();
    }

    /**
     * Created as a field, so it runs on the thread that builds the activity, and each reply it
     * gets is handled there; msg.obj is read as the response body string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (flag != 2) {//flag==0/1 表示请求红外码库列表的返回，刷新处理
                String result = (String) msg.obj;
                if (TextUtils.isEmpty(result))
                    return;
                // The model list is cleared for both brand and model replies, before the switch.
                mList.clear();
                switch (flag) {
                    case 0:
                        infrareList.clear();
                        // Expects a JSON array of objects carrying name-ch, name-en and root; flag
                        // 0 marks each as a brand row for the adapter.
                        JSONArray array = JSON.parseArray(result);
                        int size = array.size();
                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            InfrareEntity entity = new InfrareEntity();
                            String nameCh = jsonObject.getString("name-ch");
                            String nameEn = jsonObject.getString("name-en");
                            String root = jsonObject.getString("root");

                            entity.setNameCh(nameCh);
                            entity.setNameEn(nameEn);
                            entity.setRoot(root);
                            entity.setFlag(0);
                            infrareList.add(entity);
                        }
                        // Every brand reply builds and shows a new popup around the freshly filled
                        // list.
                        showPopWindow();
                        break;
                    case 1:
                        // Expects an object whose values are arrays of model entries; for
                        // {"a":[x,y],"b":[]}, only y is added, because empty values and empty
                        // arrays are skipped.
                        JSONObject object = JSON.parseObject(result);
                        Set<Map.Entry<String, Object>> entries = object.entrySet();
                        for (Map.Entry<String, Object> entry : entries) {
                            String value = String.valueOf(entry.getValue());
                            if (TextUtils.isEmpty(value))
                                continue;
                            List<InfrareEntity> infrareEntities = JSON.parseArray(value, InfrareEntity.class);
                            if (infrareEntities == null || 1 > infrareEntities.size())
                                continue;
                            // Only the last entry of each array becomes a row.
                            InfrareEntity infrareEntity = infrareEntities.get(infrareEntities.size() - 1);
                            infrareEntity.setFlag(1);
                            mList.add(infrareEntity);

                        }
                        // The model adapter exists only after showPopWindow has run, so a model
                        // reply without a popup just fills mList.
                        if (null != mAdapter)
                            mAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            } else {//否则就是码库升级的flag
                // Any reply to the code request starts the timeout from zero; the first check runs
                // one second later.
                timer = 0;
                mHandler.postDelayed(updateCheckTask, 1000);
                DialogUtil.showDialog(InfraredMatchActivity.this, true, getString(R.string.updating_code_library));//显示升级dialog
            }
        }
    };

    /**
     * Dims or restores the whole window by setting its alpha, from 0.0 (transparent) to 1.0
     * (opaque).
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    private void showPopWindow() {
        // Builds the brand/model popup below the title bar, with one list for brands and one for
        // models, and wires their clicks to the follow-up requests.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_infrare_code, null);
        try {
            int screenWidth = ScreenUtils.getScreenWidth(this);
            popupWindow = new PopupWindow(contentView, screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置PopupWindow是否能响应外部点击事件
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // 设置弹窗外可点击，要设置一个有颜色背景才行
            ColorDrawable dw = new ColorDrawable(0xffffff);
            popupWindow.setBackgroundDrawable(dw);

            int[] location = new int[2];
            rlTitle.getLocationOnScreen(location);
            popupWindow.setAnimationStyle(R.style.dialogAnimation);
            backgroundAlpha(1.0f);
            popupWindow.showAsDropDown(rlTitle);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Cleared so the receiver does not dismiss a popup that is already closed.
                    popupWindow = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lists are wired even if showing the popup threw, since contentView was inflated
        // before the try.
        prvBrand = (PullToRefreshSwipeRecyclerView) contentView.findViewById(R.id.prv_brand);
        prvBrand.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvBrand.getRefreshableView();
        final LinearLayoutManager manager = new LinearLayoutManager(InfraredMatchActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvSwipe.setLayoutManager(manager);
        adapter = new InfrareBrandAdapter(InfraredMatchActivity.this, infrareList);
        adapter.setClickListener(new InfrareBrandAdapter.ClickListener() {
            @Override
            public void OnClick(int position) {
                // Set before the request so the model.json reply is parsed as a model list.
                flag = 1;

                // Every brand is unmarked first, so only the tapped row ends with isChoose 1.
                int i = 0;
                for (InfrareEntity entity : infrareList) {
                    infrareList.get(i).setIsChoose(0);
                    i++;
                }
                infrareList.get(position).setIsChoose(1);
                adapter.notifyDataSetChanged();
                InfrareEntity entity = infrareList.get(position);
                model = entity.getRoot();
                // With DevType "/TV" and root r, this is server + "/c2/IRdata/TV/r/model.json".
                String url = GlobalConfig.getServer() + "/c2/IRdata" + DevType + "/" + model + "/model.json";
                GatewayAPI.getInfrarBrand(InfraredMatchActivity.this, url, mHandler);//请求mode列表
            }
        });
        rvSwipe.setAdapter(adapter);
        prvModel = (PullToRefreshSwipeRecyclerView) contentView.findViewById(R.id.prv_model);
        prvModel.setMode(PullToRefreshBase.Mode.DISABLED);
        mSwipe = prvModel.getRefreshableView();
        final LinearLayoutManager modelManager = new LinearLayoutManager(InfraredMatchActivity.this);
        modelManager.setOrientation(LinearLayoutManager.VERTICAL);
        mSwipe.setLayoutManager(modelManager);
        mAdapter = new InfrareBrandAdapter(InfraredMatchActivity.this, mList);
        mAdapter.setClickListener(new InfrareBrandAdapter.ClickListener() {
            @Override
            public void OnClick(int position) {
                InfrareEntity entity = mList.get(position);
                // The code file is addressed from the current brand root plus the model's bin
                // value.
                String url = GlobalConfig.getServer() + "/c2/IRdata" + DevType + "/" + model + "/" + entity.getBin();
                // Set before the call so its reply starts the timeout instead of being parsed as a
                // list.
                flag = 2;
                GatewayAPI.addInfraredCode(InfraredMatchActivity.this, InfraredMatchActivity.this.entity, deviceType, url, mHandler);
            }
        });
        mSwipe.setAdapter(mAdapter);
    }

    /**
     * Handles gateway pushes while the activity is alive and ends an update when its result
     * arrives.
     */
    class Receiver extends BroadcastReceiver {//内部类广播
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent)
                return;
            Bundle bundle = intent.getExtras();
            // getExtras can return null; this line assumes the push always carries extras.
            PushEntity pushEntity = (PushEntity) bundle.getSerializable("entity");
            if (null == pushEntity)
                return;
            if (3 == pushEntity.getType()) {
                PushContentEntity contentEntity = pushEntity.getContent();//获取消息内容
                // True when the content is missing or comes from a different gateway snid or
                // netaddr; such pushes are ignored.
                boolean condition = null == contentEntity || null == InfraredMatchActivity.this.entity || !InfraredMatchActivity.this.entity.getSnid().equals(contentEntity.getGatewaySnid()) ||
                        !InfraredMatchActivity.this.entity.getNetaddr().equals(contentEntity.getNetaddr());
                // Only operation 12 pushes of type 3 end the update: the popup and progress dialog
                // close, and the timeout stops.
                if (12 == pushEntity.getOper() && !condition) {
                    if (null != popupWindow)
                        popupWindow.dismiss();
                    DialogUtil.closeDialog();
                    // Stops the polling task so it cannot later show a second, failure toast.
                    mHandler.removeCallbacks(updateCheckTask);
                    int result = contentEntity.getResult();
                    // Result 0 shows success, 1 and 2 show failure, and any other value closes the
                    // dialog without a message.
                    switch (result) {
                        case 1:
                        case 2:
                            T.show(InfraredMatchActivity.this, getString(R.string.code_library_update_failed), 3);
                            break;
                        case 0://成功
                            T.show(InfraredMatchActivity.this, getString(R.string.code_library_update_success), 3);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_left://返回
                finish();
                break;
            case R.id.iv_right://在线升级
                // Reset so the reply is parsed as a brand list, even after an earlier model or
                // code request.
                flag = 0;
                GatewayAPI.getInfrarBrand(InfraredMatchActivity.this, url, mHandler);//请求品牌列表
                break;
            case R.id.btn_next:
                pageSwitch(MatchInfrareDeviceActivity.class, bundle, true);
                break;
            default:
                break;
        }
    }

    /**
     * Seconds counted by updateCheckTask since the last code request reply.
     */
    private int timer = 0;//升级定时变量
    /**
     * Polls once per second until a matching push removes it. Starting from 0, it reschedules for
     * timer values 0 to 10; the run that sees 11, about 12 seconds after the reply, closes the
     * dialog and reports failure.
     */
    Runnable updateCheckTask = new Runnable() {//升级操作
        @Override
        public void run() {
            //页面退出时,打断定时器
            if (isFinishing()) {
                // Stops polling once the activity is finishing, so no dialog or toast is shown on
                // a closing page.
                mHandler.removeCallbacks(updateCheckTask);
                return;
            }
            if (10 < timer) {
                DialogUtil.closeDialog();
                T.show(InfraredMatchActivity.this, getString(R.string.code_library_update_failed), 3);
                return;
            }
            mHandler.postDelayed(updateCheckTask, 1000);
            timer++;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because receiver is only set once initView has registered it.
        if (null != receiver)
            unregisterReceiver(receiver);
    }
}
