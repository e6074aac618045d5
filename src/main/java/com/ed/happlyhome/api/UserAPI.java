/*
 * Wraps the app's user, room, family-member and file requests. Most methods build a parameter map,
 * look up a URL by key through GlobalConfig, and hand both to the inherited httpCallback with the
 * caller's Handler. userLogic instead posts through HttpClient itself: it checks connectivity,
 * sends the password digest with location data, and decrypts the reply with AESOperator. On
 * success it stores the user in GlobalApplication and SharedPreferences before opening
 * MainActivity. downloadFile and uploadMultiFile enqueue OkHttp calls directly, and their results
 * go to the given Callback; the upload reads the token and uid of the signed-in user.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.MainActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.RespondBean;
import com.ed.happlyhome.entity.UserInfoEntity;
import com.ed.happlyhome.map.MapUtils;
import com.ed.happlyhome.security.AESOperator;
import com.ed.happlyhome.security.MD5;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.SharedPreferencesUtils;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.toast.GlobalToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserAPI extends BaseAPI {
    /**
     * Holds the Intent built after a successful sign-in. It is reassigned on each success and is
     * read only inside userLogic.
     */
    private static Intent intent;

    /**
     * 登录接口
     *
     * @param activity
     * @param account
     * @param pwd
     */
    public static void userLogic(final Activity activity, final String account,
                                 final String pwd) {
        // Without a network, the method shows a toast and returns before the loading dialog is
        // shown, so there is no dialog to close.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            GlobalToast.makeText(activity, activity.getString(R.string.unable_connect_network),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        String url = GlobalConfig.getServiceUrl("login");
        // The address and coordinates come from the MapUtils singleton at the moment of sign-in
        // and are sent as location and lnglat.
        String location = MapUtils.getInstance().getAddr();
        String lnglat = MapUtils.getInstance().getLocationLatLon();

        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        // Only the password's digest is kept (see below); the digest saved by the last sign-in,
        // filled back in by the sign-in screen, goes out as it is.
        final String digest = pwd.equals(SharedPreferencesUtils.getParam(activity, "pwd", "0"))
                && pwd.matches("[0-9a-fA-F]{32}") ? pwd : MD5.getMD5(pwd);
        // For example, if the field holds the same 32-hex-character string that is saved under
        // "pwd", that string is sent unchanged. Any other input, including a different
        // 32-character hex string, is first hashed by MD5.getMD5. When nothing is saved, the
        // default "0" fails the pattern, so the input is always hashed.
        params.put("password", digest);
        params.put("mode", "2");
        params.put("location", location);
        params.put("lnglat", lnglat);
        params.put("clientid", "edoaitest123456");
        // The note parameter carries the language string resource, the same value that
        // getSceneDevice sends as language.
        params.put("note", activity.getString(R.string.language));

        // Both success and failed close this dialog as their first step, so every reply dismisses
        // it.
        DialogUtil.showDialog(activity,false);
         /* 发送POST请求 */
        HttpClient httpClient = new HttpClient(activity);
        httpClient.post(url, params, new HttpClient.HttpCallback() {
            @Override
            public void success(String response) throws IOException {
                DialogUtil.closeDialog();
                // An empty response ends silently with no message. An empty data field on a
                // success code does the same.
                if (!TextUtils.isEmpty(response)) {
                    RespondBean res = JSON.parseObject(response, RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == res.getCode()) {
                        String data_res = res.getData();
                        if (!TextUtils.isEmpty(data_res)) {
                            try {
                                // Only the data field is encrypted; it is decrypted with the
                                // AESOperator singleton and then parsed into UserInfoEntity. Any
                                // exception in that chain, or in the saving and navigation below,
                                // ends in the server-busy message.
                                String responseDecrypte = AESOperator.getInstance().decrypt(data_res);
                                UserInfoEntity entity = JSON.parseObject(responseDecrypte,
                                        UserInfoEntity.class);
                                if (entity != null) {
                                    // The entity keeps the digest, not the typed text. The same
                                    // digest is saved under "pwd", so the next sign-in can
                                    // recognise it and resend it as it is.
                                    entity.setPwd(digest);
                                   // The global user is set before MainActivity starts, because
                                   // calls such as logout, getAddrList and uploadMultiFile read
                                   // the uid or token from it.
                                   GlobalApplication.getInstance().user = entity;
                                    SharedPreferencesUtils.setParam(activity, "account",
                                            account);
                                    SharedPreferencesUtils.setParam(activity, "pwd", digest);
                                    SharedPreferencesUtils.saveObject(activity, "user", entity);

                                    intent = new Intent(activity, MainActivity.class);
                                    activity.startActivity(intent);
                                    // Finishing the sign-in activity removes it from the back
                                    // stack, so pressing back in MainActivity does not return
                                    // here.
                                    activity.finish();
                                } else {
                                    UserAPI.show(activity, activity.getString(R.string.server_busy));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                UserAPI.show(activity, activity.getString(R.string.server_busy));
                            }

                        }
                    } else {
                        // Any code other than REQUEST_SUCCESS is mapped to a message by
                        // ErrorCodeUtils, and that message is shown.
                        String code = ErrorCodeUtils.getErrorCode(activity, res.getCode());
                        UserAPI.show(activity, code);
                    }
                }

            }

            @Override
            public void failed(IOException err) {
                DialogUtil.closeDialog();
                // A transport failure always shows the check-network message, whatever the cause.
                UserAPI.show(activity,activity.getString(R.string.please_check_the_network));
            }
        });

    }

    /**
     * @param activity
     * @param url
     * @param params     注册
     */
    public static void registerUserInfo(Activity activity, Handler mHandler, String url,
                                        HashMap<String, Object> params) {
        // Like sendPwdCode, publicMethods, saveRoom and getRoomDevice, this only forwards the
        // caller's URL and map unchanged.
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 验证码
     *
     * @param activity
     * @param codeType
     * @param account
     * @param mHandler
     */
    public static void getVerificationCode(Activity activity, int codeType, String account,
                                           String countryCode, Handler mHandler) {

        String url = GlobalConfig.getServiceUrl("v3sendCode");
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("countryCode", countryCode);
        // codeType is stored as an Integer, not as a string like most other numeric parameters in
        // this class.
        params.put("codeType", codeType);
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 获取IOT版本号
     */
    public static void getVersion(Context context, Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("version");
        // No parameter map is built here; null is passed in its place.
        httpCallback(context, mHandler, url, null, true);
    }

    public static void sendPwdCode(Activity activity, Handler mHandler, String url,
                                   HashMap params) {
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 退出登录
     */
    public static void logout(Activity activity, Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("logout");
        HashMap<String, Object> params = new HashMap<>();
        // Reads the uid from the user that userLogic stored in GlobalApplication.
        params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 通用方法
     *
     * @param url
     * @param params
     */
    public static void publicMethods(Activity activity, Handler mHandler, String url,
                                     HashMap<String, Object> params) {
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 添加房间
     *
     * @param activity
     * @param mHandler
     * @param url
     * @param params
     */
    public static void saveRoom(Activity activity, Handler mHandler, String url,
                                HashMap<String, Object> params) {
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 房间设备操作
     *
     * @param activity
     * @param mHandler
     * @param url
     * @param params
     */
    public static void getRoomDevice(Activity activity, Handler mHandler, String url,
                                     HashMap<String, Object> params) {
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 获取地址列表
     */
    public static void getAddrList(Context context, Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("getAddr");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", GlobalApplication.getInstance().user.getUid()+"");
        httpCallback(context, mHandler, url, params, true);
    }



    /**
     * 删除设备在其他人中的共享
     *
     * @param activity
     * @param uid
     * @param udid
     */
    public static void delUserDeviceShare(Activity activity, int uid, int udid,
                                          Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("delShareDevice");
        HashMap<String, Object> params = new HashMap<>();
        // Here uid and udid both come from the caller, unlike delRoomDevice, which reads uid from
        // the current user.
        params.put("uid", "" + uid);
        params.put("udid", "" + udid);
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 修改用户基本信息
     */
    public static void updateUserInfo(Activity activity, HashMap<String, Object> params,
                                      Handler mHandler) {
        // The caller's map is sent as it is; no uid or token is added here.
        String url = GlobalConfig.getServiceUrl("updateUserInfo");
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 删除房间内全部的设备和传感器
     *
     * @param activity
     * @param udid
     * @param mHandler
     */
    public static void delRoomDevice(Activity activity, Handler mHandler, int udid) {
        String url = GlobalConfig.getServiceUrl("delRoomDevice");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + GlobalApplication.getInstance().user.getUid());
        params.put("udid", "" + udid);
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 删除成员
     */
    public static void delFamilyMember(Activity activity, int uid, int ufid, Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("delFamilyMember");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + uid);
        params.put("ufid", "" + ufid);
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 获取其他用户共享给我的设备列表
     */
    public static void getFamilyShareDevice(Activity activity, int uid, Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("faminlyMember");
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", "" + uid);
        httpCallback(activity, mHandler, url, params, true);
    }

    /**
     * 添加成员
     */
    public static void addFamilyMember(final Activity activity, String account, String relation,
                                       Handler mHandler) {
        String url = GlobalConfig.getServiceUrl("addFamilyMember");
        HashMap<String, Object> params = new HashMap<>();
        // The uid belongs to the signed-in user, while account names the member to add.
        params.put("uid", "" + GlobalApplication.getInstance().user.getUid());
        params.put("account", account);
        params.put("relation", relation);
        httpCallback(activity, mHandler, url, params, true);
    }


    /**
     * 文件下载
     *
     * @param url
     * @param callback
     */
    public static void downloadFile(String url, Callback callback) {
        // A new OkHttpClient with default settings is built for each call. enqueue runs the
        // request off the calling thread, and the Callback methods run on an OkHttp worker thread.
        // The caller must therefore post back to the UI thread before touching views.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Connection", "close")
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }


    /**
     * 图片上传
     *
     * @param url
     * @param imageFile
     * @param callback
     */
    public static void uploadMultiFile(String url, File imageFile, Callback callback) {
        // A null or missing file returns without invoking the callback, so the caller gets no
        // notice in either case.
        if (null == imageFile) {
            return;
        }
        if (!imageFile.exists()) {
            return;
        }
        // The uploaded name is "img_", then the current millisecond clock value, then ".png". The
        // part is always labelled image/png, whatever the file actually holds.
        String fileName = "img_" + System.currentTimeMillis() + ".png";
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/png"), imageFile))
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", GlobalApplication.getInstance().user.getToken())
                .addHeader("version", "1")
                .addHeader("uid", GlobalApplication.getInstance().user.getUid() + "")
                .build();
        // The connect timeout is raised to 100 seconds and the write timeout to 150 seconds. The
        // read timeout keeps OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(150, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(callback);
    }




}
