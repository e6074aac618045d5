/*
 * Shows the signed-in user's family members in a grid and the devices shared with them in a
 * swipeable list, loading both from one server query at start-up and again whenever a started
 * screen returns RESULT_OK. Every request (load, delete member, delete shared device) replies
 * through the single handler mHadler, which picks its branch from operModel. Each request path
 * sets operModel just before calling the API, so a reply is read in the last mode set. Deletes
 * record the touched index (positions or adapterPositions) and, on success, remove that row
 * locally instead of reloading. setMyHome and setShareDevice must create the lists and adapters
 * before the first query is sent.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.adapter.MyHomeAdapter;
import com.ed.happlyhome.adapter.ShareDeviceAdapter;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.entity.FamilyShareEntity;
import com.ed.happlyhome.entity.SharedeviceEntity;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.entity.UserfamilyEntity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.viewHolder.SpaceItemDecoration;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.gridView.MyGridView;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshBase;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshScrollView;
import com.widgetlibrary.pulltorefresh.library.PullToRefreshSwipeRecyclerView;
import com.widgetlibrary.pulltorefresh.library.sideslip.OnSwipeMenuItemClickListener;
import com.widgetlibrary.pulltorefresh.library.sideslip.Openable;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenu;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuCreator;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuItem;
import com.widgetlibrary.pulltorefresh.library.sideslip.SwipeMenuRecyclerView;
import com.widgetlibrary.toast.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭分享
 */

public class FamilyShareActivity extends BaseActivity {

    @BindView(R.id.iv_left)
    ImageView ivBack;
    @BindView(R.id.tv_title_bar)
    TextView tvTitle;
    @BindView(R.id.iv_right)
    TextView ivRight;
    @BindView(R.id.ll_my)
    LinearLayout llMy;
    @BindView(R.id.tv_invite_dear)
    TextView tvDear;
    @BindView(R.id.gv_my_home)
    MyGridView gvMyHome;
    @BindView(R.id.civ_img)
    CircleImageView civImg;
    @BindView(R.id.tv_my_share)
    TextView tvMyShare;
    @BindView(R.id.tv_not_family_member)
    TextView tvNotFamilyMember;
    @BindView(R.id.tv_not_share_device)
    TextView tvNotShareDevice;
    @BindView(R.id.btn_share)
    Button btnShare;
    @BindView(R.id.prv_msg)
    PullToRefreshSwipeRecyclerView prvMsg;
    @BindView(R.id.sv_title)
    PullToRefreshScrollView svTitle;

    //家庭成员集合
    private List<UserfamilyEntity> mList = null;
    //家庭成员适配器
    private MyHomeAdapter myHomeAdapter = null;
    //家庭成员或分享设备操作
    private int operModel = 1;
    //记录点击的哪个家庭成员
    private int positions = 0;
    //分享设备列表
    private List<SharedeviceEntity> seList;
    //分享设备列表适配器
    private ShareDeviceAdapter adapter;
    /**
     * The recycler view inside prvMsg; setShareDevice fetches it once and attaches the spacing,
     * layout manager, swipe menu and adapter to it.
     */
    private SwipeMenuRecyclerView rvSwipe;
    /**
     * The signed-in user taken from GlobalApplication in initView; its uid goes into every
     * request, and its url and img form the avatar address.
     */
    private UserInfoEntity user;
    /**
     * Receives every reply for this screen. A message with what 1 re-runs the family query, and
     * REQUEST_SUCCESS is handled according to operModel. Any other what is treated as an error
     * code, turned into text by ErrorCodeUtils and shown as a toast.
     */
    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //家庭分享成员列表
                    getFamilyShareDevice();
                    break;
                case HttpRequestCode.REQUEST_SUCCESS:
                    if (1 == operModel) {
                        // An empty body ends handling here, so both lists and their hints stay as
                        // they were.
                        String result = (String) msg.obj;
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }

                        // If the body is not valid JSON, the exception is printed and both lists
                        // keep their earlier rows.
                        try {
                            FamilyShareEntity familyShareEntity = JSON.parseObject(result, FamilyShareEntity.class);
                            // If the member list is missing or empty, the hint is shown.
                            // mList is cleared, so the grid drops its earlier rows.
                            if (null != familyShareEntity && null != familyShareEntity.getUserfamilyList() && familyShareEntity.getUserfamilyList().size() > 0) {
                                mList.clear();
                                mList.addAll(familyShareEntity.getUserfamilyList());
                                myHomeAdapter.notifyDataSetChanged();
                                tvNotFamilyMember.setVisibility(View.GONE);
                            } else {
                                //没有家庭成员
                                mList.clear();
                                myHomeAdapter.notifyDataSetChanged();
                                tvNotFamilyMember.setVisibility(View.VISIBLE);
                            }

                            // The device list is handled the same way: it replaces seList and
                            // updates the count label. With no devices, the count reads 0, the
                            // hint shows and prvMsg is hidden.
                            if (null != familyShareEntity && null != familyShareEntity.getDeviceList() && familyShareEntity.getDeviceList().size() > 0) {
                                seList.clear();
                                seList.addAll(familyShareEntity.getDeviceList());
                                setTextViewVal(seList.size());
                                adapter.notifyDataSetChanged();
                                tvNotShareDevice.setVisibility(View.GONE);
                                prvMsg.setVisibility(View.VISIBLE);
                            } else {
                                //没有分享设备
                                seList.clear();
                                adapter.notifyDataSetChanged();
                                setTextViewVal(seList.size());
                                tvNotShareDevice.setVisibility(View.VISIBLE);
                                prvMsg.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (2 == operModel) {
                        //删除家庭成员
                        mList.remove(positions);
                        // positions was set by onDel before the request, so the row just removed
                        // is the one the user touched; the grid is refreshed without a new query.
                        myHomeAdapter.notifyDataSetChanged();

                        // 1 > size means the list is now empty; e.g. removing the only member
                        // shows the hint.
                        if (1 > mList.size()) {
                            tvNotFamilyMember.setVisibility(View.VISIBLE);
                        } else {
                            tvNotFamilyMember.setVisibility(View.GONE);
                        }
                    } else if (3 == operModel) {
                        //删除分享设备
                        seList.remove(adapterPositions);
                        // adapterPositions was set by the swipe menu click; e.g. deleting index 2
                        // of 3 rows leaves 2 rows, and the label then shows 2.
                        adapter.notifyDataSetChanged();
                        setTextViewVal(seList.size());
                        if (1 > seList.size()) {
                            prvMsg.setVisibility(View.GONE);
                            tvNotShareDevice.setVisibility(View.VISIBLE);
                        } else {
                            prvMsg.setVisibility(View.VISIBLE);
                            tvNotShareDevice.setVisibility(View.GONE);
                        }
                    }

                    break;
                default:
                    String msgErr = ErrorCodeUtils.getErrorCode(FamilyShareActivity.this, msg.what);
                    T.show(FamilyShareActivity.this, msgErr, 10);
                    break;
            }
        }
    };
    //记录删除分享设备（向左滑）下标
    private int adapterPositions;

    /**
     * Runs when a swipe menu item is tapped: it closes the menu, stores the row index for the
     * handler and asks for confirmation. Only the OK button sends the delete request.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Openable closeable, final int position, int direction) {
            closeable.smoothCloseMenu();// 关闭被点击的菜单。
            adapterPositions = position;
            final SharedeviceEntity sharedeviceEntity = seList.get(adapterPositions);
            String name = sharedeviceEntity.getDevicename();

            // A device without its own name is named in the prompt by its type name instead.
            if (TextUtils.isEmpty(name)) {
                name = sharedeviceEntity.getEtypename();
            }
            String msg = String.format(getResources().getString(R.string.confirm_del), name);

            CustomDialogUtils.tips(FamilyShareActivity.this, getString(R.string.del_share_device), msg, new IDialogCallback() {
                @Override
                public void onDismiss(Dialog dialog) {
                    if (null != dialog)
                        dialog.dismiss();
                }

                @Override
                public void onOk(Dialog dialog) {
                    if (null != dialog)
                        dialog.dismiss();

                    // operModel is set before the request so that the reply is read as a device
                    // delete.
                    operModel = 3;
                    UserAPI.delUserDeviceShare(FamilyShareActivity.this, user.getUid(), sharedeviceEntity.getUdid(), mHadler);
                }
            });

        }
    };
    //分享设备左滑样式
    SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu menu, int position) {
            // One delete item per row, and it is square: width and height both take the d60
            // dimension in pixels.
            int width = getResources().getDimensionPixelSize(R.dimen.d60);

            // 删除。
            SwipeMenuItem deleteItem = new SwipeMenuItem(FamilyShareActivity.this)
                    .setBackgroundDrawable(R.color.left_sliding_bg_color)
                    .setImage(R.drawable.icon_delete)
                    .setTextColor(getResources().getColor(R.color.text_color_9)) // 文字颜色。
                    .setText(getString(R.string.delete)) // 文字。
                    .setTextSize(16) // 文字大小。
                    .setWidth(width)
                    .setHeight(width);
            menu.addMenuItem(deleteItem);// 添加一个按钮到侧滑菜单。

        }
    };

    /**
     * 获取家庭分享成员
     */
    private void getFamilyShareDevice() {
        // Resetting operModel to 1 makes the reply be parsed as the full member and device lists.
        operModel = 1;
        UserAPI.getFamilyShareDevice(this, user.getUid(), mHadler);
    }

    /**
     * 初始化家庭分享成员
     */
    private void setMyHome() {
        // mList is created once here and shared with MyHomeAdapter; the handler only clears,
        // refills or removes from it, so the adapter keeps seeing the same list.
        mList = new ArrayList<>();
        myHomeAdapter = new MyHomeAdapter(this, mList);
        myHomeAdapter.setClickListener(new MyHomeAdapter.ClickListener() {
            @Override
            public void onDel(int position) {
                // Deleting a member records the index and sets operModel 2 before the request; the
                // row leaves mList only when the server reports success.
                positions = position;
                UserfamilyEntity userfamilyEntity = mList.get(position);
                operModel = 2;
                UserAPI.delFamilyMember(FamilyShareActivity.this, user.getUid(), userfamilyEntity.getUfid(), mHadler);

            }

            @Override
            public void onClick(int position) {

            }
        });
        gvMyHome.setAdapter(myHomeAdapter);
    }

    /**
     * 初始化分享设备列表
     */
    private void setShareDevice() {
        // seList is likewise created once and shared with ShareDeviceAdapter.
        seList = new ArrayList<>();
        // Both pull modes are disabled, so the lists reload only through code paths, not by
        // pulling.
        prvMsg.setMode(PullToRefreshBase.Mode.DISABLED);
        svTitle.setMode(PullToRefreshBase.Mode.DISABLED);
        rvSwipe = prvMsg.getRefreshableView();
        // 20 dp converted to pixels gives the gap that SpaceItemDecoration puts between rows.
        int space = ScreenUtils.dip2px(this, 20.0F);
        rvSwipe.addItemDecoration(new SpaceItemDecoration(space));
        rvSwipe.setLayoutManager(new LinearLayoutManager(this));
        rvSwipe.setSwipeMenuItemClickListener(menuItemClickListener);// 菜单点击监听。
        rvSwipe.setSwipeMenuCreator(menuCreator);
        adapter = new ShareDeviceAdapter(FamilyShareActivity.this, seList);
        rvSwipe.setAdapter(adapter);
    }

    /**
     * 刷新TextViewVal
     */
    private void setTextViewVal(int val) {
        // The count is passed as a string into the share_device format; e.g. 3 devices fill its
        // placeholder with "3".
        String share = String.format(getResources().getString(R.string.share_device), val + "");
        tvMyShare.setText(share);
    }

    @Override
    protected void initView() {
        tvTitle.setText(getString(R.string.family_share));
        ivRight.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        llMy.setOnClickListener(this);
        tvDear.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        // user must be set before the query and the avatar load below, because both read it.
        user = GlobalApplication.getInstance().user;
        // Lists and adapters are built before the first query so the handler has somewhere to put
        // the reply.
        setMyHome();
        setShareDevice();
        GlobalApplication.getInstance().setActivity(this);
        //家庭分享成员列表
        getFamilyShareDevice();
        // The avatar address is the user's url and img joined together; icon_head is shown while
        // loading and if the load fails.
        String imgUrl = user.getUrl() + user.getImg();
        Picasso.get()
                .load(imgUrl)
                .placeholder(R.drawable.icon_head)
                .error(R.drawable.icon_head)
                .into(civImg);
        // Shows a count of 0 until the reply arrives.
        setTextViewVal(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK triggers a reload, whichever request code (112 or 113) started the screen;
        // FamilyShareDeviceActivity sets it after a successful share.
        if (Activity.RESULT_OK == resultCode) {
            //家庭分享成员列表
            getFamilyShareDevice();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int i = view.getId();
        if (i == R.id.iv_left) {
            finish();
        } else if (i == R.id.tv_invite_dear) {
            // Both child screens are started for a result so that onActivityResult can reload the
            // lists when they report success.
            startActivityForResult(new Intent(this, AddFamilyMemberActivity.class), 112);
        } else if (i == R.id.btn_share) {

            startActivityForResult(new Intent(this, FamilyShareDeviceActivity.class), 113);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family_share;
    }
}
