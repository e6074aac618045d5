/*
 * Shows the "My" page: the logged-in user's avatar, nickname and phone or email, plus rows that
 * open other screens. initData attaches one shared click listener to the avatar and six rows,
 * fills the header from the global user, and registers a callback with UpReceiver that reloads the
 * avatar and nickname when user info changes. Two rows open LoadWebActivity with the shop address
 * or orders URL passed under the key url.
 */
package com.ed.happlyhome.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.AboutUsActivity;
import com.ed.happlyhome.activity.AuthorizationActivity;
import com.ed.happlyhome.activity.FamilyShareActivity;
import com.ed.happlyhome.activity.LoadWebActivity;
import com.ed.happlyhome.activity.MessageActivity;
import com.ed.happlyhome.activity.UserInfoActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.broadcast.UpReceiver;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.eventListener.PreventRecurrentClickListener;
import com.squareup.picasso.Picasso;
import com.widgetlibrary.imageView.CircleImageView;

/**我的
 */

public class MyFragment extends BaseFragment {

    @BindView(R.id.civ_img)
    CircleImageView civImg;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;
    @BindView(R.id.rl_notice)
    RelativeLayout rlNotice;
    @BindView(R.id.rl_authorization)
    RelativeLayout rlAuthorization;
    @BindView(R.id.rl_share)
    RelativeLayout rlShare;
    @BindView(R.id.rl_orders)
    RelativeLayout rlOrders;
    @BindView(R.id.rl_addr)
    RelativeLayout rlAddr;

    /**
     * Copy of the global user, read in initData and again in the update callback.
     */
    private UserInfoEntity userInfo = null;

    @Override
    public void initData() {
        // onClick is a field initialized when the fragment is constructed, so it already exists
        // here even though it is declared lower down.
        civImg.setOnClickListener(onClick);
        rlAbout.setOnClickListener(onClick);
        rlNotice.setOnClickListener(onClick);
        rlAuthorization.setOnClickListener(onClick);
        rlShare.setOnClickListener(onClick);
        rlOrders.setOnClickListener(onClick);
        rlAddr.setOnClickListener(onClick);
        userInfo = GlobalApplication.getInstance().user;
        if (userInfo != null) {
            // The avatar address is the user's url and img joined as plain text, e.g. base/ and
            // a.png give base/a.png; the head icon shows while loading and on failure.
            String avatarUrl = userInfo.getUrl() + userInfo.getImg();
            Picasso.get().load(avatarUrl).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImg);
            tvNickname.setText(userInfo.getNickname());
            String phone = userInfo.getMphone(); /**手机号*/
            String email = userInfo.getEmail(); /**邮箱*/
            // Phone wins over email; when both are empty, tvPhone keeps its layout text.
            if (!TextUtils.isEmpty(phone)) {
                tvPhone.setText(phone);
            } else if (!TextUtils.isEmpty(email)) {
                tvPhone.setText(email);
            }
        }
        // The callback refreshes the avatar and nickname from the global user but leaves the phone
        // or email line as it was.
        UpReceiver.setUpdateUserInfo(new UpReceiver.UpdateUserInfo() {
            @Override
            public void update() {
                userInfo = GlobalApplication.getInstance().user;
                String avatarUrl = userInfo.getUrl() + userInfo.getImg();
                Picasso.get().load(avatarUrl).placeholder(R.drawable.icon_head).error(R.drawable.icon_head).into(civImg);
                tvNickname.setText(GlobalApplication.getInstance().user.getNickname());
            }
        });
    }
    @Override
    protected void setupViews(View v) {}


    @Override
    public View initView(LayoutInflater inflater, ViewGroup group) {
        return inflater.inflate(R.layout.fragment_my, null);
    }

    /**
     * Only onSingleClick is overridden; PreventRecurrentClickListener decides when it runs. Each
     * case maps a view id to the screen it opens, and ids not listed do nothing.
     */
    private PreventRecurrentClickListener onClick = new PreventRecurrentClickListener() {
        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.civ_img: /**点击用户头像 进入用户信息*/
                    openActivity(UserInfoActivity.class, null);
                    break;
                case R.id.rl_about:
                    openActivity(AboutUsActivity.class, null);
                    break;
                case R.id.rl_addr:
                    // LoadWebActivity reads its page from the url extra; here it gets the shop
                    // address, and the orders row below passes the orders URL the same way.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", GlobalConfig.SHOP_ADDRESS);
                    openActivity(LoadWebActivity.class, bundle);
                    break;
                case R.id.rl_authorization:
                    openActivity(AuthorizationActivity.class, null);
                    break;
                case R.id.rl_notice:
                    openActivity(MessageActivity.class, null);
                    break;
                case R.id.rl_orders:
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("url", GlobalConfig.SHOP_ORDERS);
                    openActivity(LoadWebActivity.class, bundle1);
                    break;
                case R.id.rl_share: /**进入家庭分享页面*/
                    openActivity(FamilyShareActivity.class, null);
                    break;
            }
        }
    };
}
