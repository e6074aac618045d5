/*
 * Shows and edits the signed-in user's profile: head image, nickname, sex and birthday, plus
 * entries for changing the password and logging out. Each edit sets the int flag, calls
 * updateUserInfo, and waits for the result in mHadler, which reads the same flag to decide what to
 * apply. Pending values go in the nickname, sex and birthday fields. On success the handler
 * updates the shared user object and the screen, then updateLocalUserInfo saves the user and posts
 * an EventBus event. Head images come from the inherited TakePhoto support, are cropped square and
 * compressed, then uploaded. The returned url and img are routed back through mHadler to reload
 * the image.
 */
package com.ed.happlyhome.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.ed.happlyhome.R;
import com.ed.happlyhome.api.UserAPI;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.RespondBean;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.interfaces.IDialogCallback;
import com.ed.happlyhome.photo.app.TakePhoto;
import com.ed.happlyhome.photo.compress.CompressConfig;
import com.ed.happlyhome.photo.model.CropOptions;
import com.ed.happlyhome.photo.model.LubanOptions;
import com.ed.happlyhome.photo.model.TResult;
import com.ed.happlyhome.photo.model.TakePhotoOptions;
import com.ed.happlyhome.security.AESOperator;
import com.ed.happlyhome.utils.CustomDialogUtils;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.ScreenUtils;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.squareup.picasso.Picasso;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.widgetlibrary.datePicker.CustomDatePicker;
import com.widgetlibrary.imageView.CircleImageView;
import com.widgetlibrary.radioButton.NavigationRadioButton;
import com.widgetlibrary.toast.T;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.btn_exit_login)
    Button btnExitLogin;
    @BindView(R.id.civ_img)
    CircleImageView civImg;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.rb_man)
    NavigationRadioButton rbMan;
    @BindView(R.id.rb_women)
    NavigationRadioButton rbWomen;
    @BindView(R.id.rg_group)
    RadioGroup rgGroup;
    @BindView(R.id.tv_birthday)
    TextView tvBirthday;
    @BindView(R.id.rl_nickname)
    RelativeLayout rlNickname;
    @BindView(R.id.rl_sex)
    RelativeLayout rlSex;
    @BindView(R.id.rl_birthday)
    RelativeLayout rlBirthday;
    @BindView(R.id.rl_update_pwd)
    RelativeLayout rlUpdatePwd;
    @BindView(R.id.rl_title)
    RelativeLayout rlTitle;
    /**
     * Holds the nickname dialog so the success branch of mHadler can dismiss it after the server
     * accepts the change.
     */
    private Dialog dialog;
    private DatePickerDialog dialogDate = null;
    private CustomDatePicker customDatePicker;
    /**
     * Values: 0 nickname, 1 sex, 2 birthday, 3 logout. It must be set before updateUserInfo or
     * logout is called, because both the request body and the success handling branch on it.
     */
    private int flag = 0;    //用于区分是更新昵称、性别、还是生日
    private int sex;
    /**
     * Pending values, copied in by updateUserInfo and read when the server replies;
     * updateLocalUserInfo resets sex to 0 and birthday to null afterwards.
     */
    private String nickname, birthday;

    @Override
    protected int getLayoutId() {
        // Sets the inherited takePhotoEnabled flag as a side effect of supplying the layout id.
        takePhotoEnabled = true;
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        ScreenUtils.setLayoutHigth(UserInfoActivity.this, rlTitle);
        civImg.setOnClickListener(this);
        rlNickname.setOnClickListener(this);
        rlSex.setOnClickListener(this);
        rlBirthday.setOnClickListener(this);
        rlUpdatePwd.setOnClickListener(this);
        btnExitLogin.setOnClickListener(this);
        rbMan.setOnClickListener(this);
        rbWomen.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // With no user loaded, the head image, nickname and sex stay at their layout defaults.
        if (GlobalApplication.getInstance().user != null) {
            // The full image address is the user's url followed by the img value, simply
            // concatenated.
            String headImgUrl = GlobalApplication.getInstance().user.getUrl() + GlobalApplication.getInstance().user.getImg();
            Picasso.get().load(headImgUrl).
                    placeholder(R.drawable.icon_head)
                    .error(R.drawable.icon_head)
                    .into(civImg);
            tvNickname.setText(GlobalApplication.getInstance().user.getNickname());
            // A sex value of 2 selects the women button; any other value, including 0, selects
            // men.
            if (2 == GlobalApplication.getInstance().user.getSex()) {
                rgGroup.check(R.id.rb_women);
            } else {
                rgGroup.check(R.id.rb_man);
            }
        }
        initDatePicker();
        GlobalApplication.getInstance().setActivity(this);
    }

    private void initDatePicker() {
        // The picker works on "yyyy-MM-dd HH:mm" strings; now is today's date and time and becomes
        // the picker's latest allowed value.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // A stored birthday is shown as is; otherwise the label falls back to the current time
        // string.
        if (GlobalApplication.getInstance().user != null && !TextUtils.isEmpty(GlobalApplication.getInstance().user.getBirthday())) {
            tvBirthday.setText(GlobalApplication.getInstance().user.getBirthday());
        } else {
            tvBirthday.setText(now.split(" ")[0]);
            tvBirthday.setText(now);
        }
        // The picker's range runs from 1900-01-01 00:00 to now, so future birthdays cannot be
        // chosen.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                flag = 2;
                // Keeps only the date part: for example "1990-05-06 00:00" becomes "1990-05-06",
                // and that date is both shown and sent.
                time = time.split(" ")[0];
                tvBirthday.setText(time);
                updateUserInfo("", 0, time, "");
            }
        }, "1900-01-01 00:00", now);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }


    @Override
    public void onClick(View v) {
        // Lets the base class handle the click first, then switches on the view id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.civ_img:
                showHeadImgDialog();
                break;
            case R.id.rl_nickname:     //昵称更改dialog
                buildBusiness();
                break;
            case R.id.rb_man:
                // The sex dialog opens before flag is set; flag is set again to 1 when the dialog
                // is confirmed.
                sexDialog(1);
                flag = 1;
                break;
            case R.id.rb_women:
                sexDialog(2);
                break;
            case R.id.rl_birthday:     //生日选择弹窗

                // Opens the picker positioned at the date the label currently shows.
                customDatePicker.show(tvBirthday.getText().toString());
                break;
            case R.id.rl_update_pwd:
                Bundle bundle = new Bundle();
                // registerType 2 is the value passed to SetPasswordActivity for changing the
                // password from this screen.
                bundle.putInt("registerType", 2);
                Intent intent = new Intent(this, SetPasswordActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.btn_exit_login:     //退出登录
                // Logout runs only after the user confirms; dismissing the dialog does nothing
                // more.
                CustomDialogUtils.tips(UserInfoActivity.this, getString(R.string.exit_login), getString(R.string.is_exit_login), new IDialogCallback() {
                    @Override
                    public void onOk(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        logout();
                    }

                    @Override
                    public void onDismiss(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void logout() {
        // Setting flag to 3 sends the success reply to the logout branch of mHadler, which skips
        // the toast and the local save.
        flag = 3;
        UserAPI.logout(UserInfoActivity.this, mHadler);
    }

    /**
     * 昵称更新
     */
    private void buildBusiness() {
        // Inflated without a parent; the width is set by hand below.
        View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_update_nickname, null);
        final EditText editNickname = (EditText) view.findViewById(R.id.et_nickname);
        UserInfoEntity user = GlobalApplication.getInstance().user;
        // Shows the current nickname as a hint, so the field starts empty and a blank entry is
        // caught below.
        editNickname.setHint(GlobalApplication.getInstance().user.getNickname());
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        dialog = new Dialog(UserInfoActivity.this, R.style.mydialog);
        dialog.setContentView(view);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = editNickname.getText().toString().trim();
                // A blank or whitespace-only nickname shows a toast and leaves the dialog open;
                // nothing is sent.
                if (TextUtils.isEmpty(nickname)) {
                    Toast.makeText(UserInfoActivity.this, getString(R.string.enter_nickname), Toast.LENGTH_SHORT).show();
                    return;
                }
                flag = 0;
                updateUserInfo(nickname, 0, "", "");
            }
        });
        WindowManager m = (WindowManager) getSystemService(WINDOW_SERVICE);
        LinearLayout lLayoutBg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        int dip2px = ScreenUtils.dip2px(UserInfoActivity.this, 100);
        // The dialog body takes 80% of the display width, for example 864 px on a 1080 px display,
        // with a minimum height of 100 dp.
        double screenWidth = m.getDefaultDisplay().getWidth() * 0.8;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(((int) screenWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        lLayoutBg.setMinimumHeight(dip2px);
        lLayoutBg.setLayoutParams(layoutParams);
        dialog.show();
    }

    /**
     * 个人资料更新
     */
    private int tmpSex; //用于取消时再check回去

    /**
     * Takes 1 for the men button or 2 for the women button. The value goes in tmpSex so cancel and
     * failure paths can re-check the other button.
     */
    private void sexDialog(int sex) {
        tmpSex = sex;
        final Dialog dialogSex = new Dialog(UserInfoActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(UserInfoActivity.this).inflate(R.layout.dialog_fast_trade_view, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        TextView tvTipTitle = (TextView) view.findViewById(R.id.tv_tip_title);
        tvTipTitle.setText(getString(R.string.if_update_sex));
        dialogSex.setContentView(view);
        // Not cancelable, so the user must choose cancel or OK and the radio state is always
        // settled by one of the two handlers.
        dialogSex.setCancelable(false);
        Window window = dialogSex.getWindow();
        // 90% of the screen width, for example 972 px on 1080 px, shifted 50 px on the y axis.
        double screenWidth = ScreenUtils.getScreenWidth(this) * 0.9;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (screenWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.y = 50;
        window.setAttributes(params);
        dialogSex.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogSex != null) {
                    dialogSex.dismiss();
                }
                // Cancel re-checks the opposite button: after tapping men (1) the selection goes
                // back to women, and after tapping women it goes back to men.
                if (tmpSex == 1) {
                    rgGroup.check(R.id.rb_women);
                } else {
                    rgGroup.check(R.id.rb_man);
                }
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogSex != null) {
                    dialogSex.dismiss();
                }
                // Sets flag to 1 before the request, so updateUserInfo sends only the sex key and
                // the handler applies sex on success.
                flag = 1;
                updateUserInfo("", sex, "", "");
            }
        });

    }

    /**
     * Created with the no-argument constructor while the activity is being built, so messages run
     * on the main thread's looper and can touch views.
     */
    private Handler mHadler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpRequestCode.REQUEST_SUCCESS:
                    // Success is applied according to flag, from the pending fields that
                    // updateUserInfo stored.
                    if (flag == 0) {
                        GlobalApplication.getInstance().user.setNickname(nickname);
                        tvNickname.setText(nickname);
                    } else if (1 == flag) {
                        GlobalApplication.getInstance().user.setSex(sex);
                        if (2 == sex) {
                            rgGroup.check(R.id.rb_women);
                        } else {
                            rgGroup.check(R.id.rb_man);
                        }
                    } else if (2 == flag) {
                        GlobalApplication.getInstance().user.setBirthday(birthday);
                        tvBirthday.setText(GlobalApplication.getInstance().user.getBirthday());
                    } else if (3 == flag) {
                        CloudUtil.getInstance().userLogout();
                        GlobalApplication.getInstance().exitLogin();
                        return;
                    }
                    T.show(UserInfoActivity.this, getString(R.string.modify_success), 10);
                    // Null arguments mean only the pending sex and birthday are applied before the
                    // user is saved and the event is posted.
                    updateLocalUserInfo(null, null, null);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                // Message posted by updateLocalUserInfo after a head image upload, so the image
                // reload happens on this handler's thread.
                case 199999:   //更新上传的头像
                    String headImgUrl = GlobalApplication.getInstance().user.getUrl() + GlobalApplication.getInstance().user.getImg();
                    Picasso.get().load(headImgUrl).
                            placeholder(R.drawable.icon_head)
                            .error(R.drawable.icon_head)
                            .into(civImg);
                    break;
                default:
                    String errorCode = ErrorCodeUtils.getErrorCode(UserInfoActivity.this, msg.what);
                    T.show(UserInfoActivity.this, errorCode, 10);
                    // On failure of a sex change the radio group goes back to the button opposite
                    // the one tapped, matching cancel.
                    if (1 == flag) {
                        if (tmpSex == 1) {
                            rgGroup.check(R.id.rb_women);
                        } else {
                            rgGroup.check(R.id.rb_man);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * The image reload is signalled only when both url and img are non-empty; a nickname is
     * applied only if non-empty. Sex is applied only if non-zero and birthday only if non-empty,
     * from the fields, not from arguments.
     */
    private void updateLocalUserInfo(String url, String img, String nickname) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(img)) {
            GlobalApplication.getInstance().user.setUrl(url);
            GlobalApplication.getInstance().user.setImg(img);
            Message message = new Message();
            message.what = 199999;
            mHadler.sendMessage(message);
        }
        if (!TextUtils.isEmpty(nickname)) {
            GlobalApplication.getInstance().user.setNickname(nickname);
        }
        if (sex != 0) {
            GlobalApplication.getInstance().user.setSex(sex);
        }
        if (!TextUtils.isEmpty(birthday)) {
            GlobalApplication.getInstance().user.setBirthday(birthday);
        }
        //重新把登陆信息存到缓存中
        sex = 0;
        // Pending sex and birthday are cleared before saving, so a later call does not apply them
        // again.
        birthday = null;
        // Saves the whole user object under the "user" key, then posts a USER_INFO CloudEvent on
        // the default EventBus.
        SharedPreferencesUtils.saveObject(this, "user", GlobalApplication.getInstance().user);
        CloudEvent mCloudEvent = new CloudEvent(CloudEvent.USER_INFO);
        EventBus.getDefault().post(mCloudEvent);
    }


    /**
     * Bottom-sheet style chooser: the gallery option calls handlerImg(1), camera calls
     * handlerImg(2), and every option first dismisses the dialog.
     */
    protected void showHeadImgDialog() {
        final Dialog headDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_update_head_img, null);
        TextView tvLocalPictures = (TextView) view.findViewById(R.id.tv_local_pictures);
        TextView tvTakePictures = (TextView) view.findViewById(R.id.tv_take_pictures);
        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        headDialog.setContentView(view);
        Window window = headDialog.getWindow();
        double screenWidth = ScreenUtils.getScreenWidth(this) * 0.9;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (screenWidth);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.y = 50;
        window.setAttributes(params);
        headDialog.show();
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headDialog != null) {
                    headDialog.dismiss();
                }
            }
        });
        tvLocalPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headDialog != null) {
                    headDialog.dismiss();
                }
                handlerImg(1);
            }
        });
        tvTakePictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headDialog != null) {
                    headDialog.dismiss();
                }
                handlerImg(2);
            }
        });
    }

    /**
     * type 1 picks a document and type 2 captures a photo; both crop into the same target file.
     * Any other value only prepares the file and options.
     */
    private void handlerImg(int type) {
        // Target is external storage /img/<current millis>.jpg, so each pick writes to a new name;
        // missing parent folders are created first.
        File file = new File(Environment.getExternalStorageDirectory(), "/img/" + System.currentTimeMillis() + ".jpg");
        if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
        Uri uri = Uri.fromFile(file);
        // Compression and option settings are applied to the TakePhoto instance before either pick
        // starts.
        takePhoto = getTakePhoto();
        configCompress(takePhoto);
        configTakePhotoOption(takePhoto);
        switch (type) {
            case 1:  //本地图片(需要裁剪)
                takePhoto.onPickFromDocumentsWithCrop(uri, getCropOptions());
                break;
            case 2:  //拍照(需要裁剪)
                takePhoto.onPickFromCaptureWithCrop(uri, getCropOptions());
                break;
            default:
                break;
        }
    }

    //压缩配置
    private void configCompress(TakePhoto takePhoto) {
        // Luban limits: at most 800 x 800 px and 102400 bytes, which is 100 KB.
        LubanOptions option = new LubanOptions.Builder()
                .setMaxHeight(800)
                .setMaxWidth(800)
                .setMaxSize(102400)
                .create();
        CompressConfig config = CompressConfig.ofLuban(option);
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
    }

    private void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    //裁剪配置
    private CropOptions getCropOptions() {
        // Equal aspect values of 800 and 800 give a square, 1:1 crop.
        CropOptions.Builder builder = new CropOptions.Builder();
        builder.setAspectX(800).setAspectY(800);
        builder.setWithOwnCrop(false);
        return builder.create();
    }

    @Override
    public void takeSuccess(TResult result) {
        // Uploads the compressed copy; a null result or an empty compressed path means nothing is
        // uploaded.
        if (result != null) {
            String path = result.getImage().getCompressPath();
            if (!TextUtils.isEmpty(path)) {
                uploadPicture(path);
            }
        }
    }

    //上传头像
    private void uploadPicture(String path) {
        File file = new File(path);
        // Multipart upload to the "uploadPicture" service URL; results arrive in OkHttp's Callback
        // methods.
        UserAPI.uploadMultiFile(GlobalConfig.getServiceUrl("uploadPicture"), file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                T.show(UserInfoActivity.this, getString(R.string.netWork_exception), 10);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //成功
                if (response.isSuccessful()) {
                    // The body is read once as a string; an empty body ends handling without a
                    // toast.
                    String result = response.body().string();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            RespondBean respondBean = JSON.parseObject(result, RespondBean.class);
                            // Requires both an HTTP success status and the REQUEST_SUCCESS code
                            // inside the JSON envelope.
                            if (respondBean != null && HttpRequestCode.REQUEST_SUCCESS == respondBean.getCode()) {
                                //数据
                                String data = respondBean.getData();
                                if (!TextUtils.isEmpty(data)) {
                                    try {
                                        //数据的解密
                                        String dataJson = AESOperator.getInstance().decrypt(data);
                                        // The decrypted data must be a JSON object with "url" and
                                        // "img"; a missing key throws, and the exception is caught
                                        // and logged.
                                        JSONObject jsonObject = new JSONObject(dataJson);
                                        String url = jsonObject.getString("url");
                                        String img = jsonObject.getString("img");
                                        // Stores the new url and img and posts message 199999 so
                                        // mHadler reloads the head image.
                                        updateLocalUserInfo(url, img, null);
                                    } catch (org.json.JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Shown once the envelope reports success, even if decrypting or
                                // parsing the data failed above.
                                T.show(UserInfoActivity.this, getString(R.string.uploaded_success), 10);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {//不成功
                    // Only non-success HTTP status codes reach this toast.
                    T.show(UserInfoActivity.this, getString(R.string.uploaded_failed), 10);
                }
            }
        });

    }

    @Override
    public void takeFail(TResult result, String msg) {
    }


    /**
     * Stores the arguments in the pending fields and always sends uid. The extra key is chosen by
     * flag: 0 nickname, 1 sex as a string, 2 birthday, 3 tphone. With flag 2 and birthday
     * "1990-05-06" the map holds uid and birthday=1990-05-06.
     */
    public void updateUserInfo(String nickname, int sex, String birthday, String phone) {
        this.nickname = nickname;
        this.sex = sex;
        this.birthday = birthday;
        HashMap map = new HashMap();
        //修改用户信息
        map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        switch (flag) {
            case 0:  //昵称
                map.put("nickname", nickname);
                break;
            case 1:  //性别
                map.put("sex", sex + "");
                break;
            case 2:  //生日
                map.put("birthday", birthday);
                break;
            case 3:  //退出登录
                map.put("tphone", phone);
                break;
        }
        // The reply arrives as a message on mHadler: REQUEST_SUCCESS or an error code that
        // ErrorCodeUtils turns into text.
        UserAPI.updateUserInfo(this, map, mHadler);
    }
}
