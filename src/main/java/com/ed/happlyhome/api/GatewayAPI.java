/*
 * Wraps the gateway, lock, camera and infrared service calls. Most methods look up a service URL
 * by key, fill a HashMap of string parameters and hand it, with the caller's Handler, to the
 * inherited httpCallback. getGatewayDeviceList, factoryReset and delGateway first check
 * connectivity; when offline they only show a toast and return, so the Handler receives nothing.
 * getInfrarBrand instead issues its own GET through HttpClient and parses the reply into a
 * RespondBean. It then either posts the data to the Handler or shows an error toast, logging out
 * on two specific codes.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.GatewayEntity;
import com.ed.happlyhome.entity.RespondBean;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.toast.GlobalToast;

import java.io.IOException;
import java.util.HashMap;

/**
 * 网关相关接口
 */
public class GatewayAPI extends BaseAPI {
//-----------------------------------------------网关------------------------------------------------------------

    /**
     * 查询网管配置设备列表
     *
     * @param snid
     * @param handler
     */
    public static void getGatewayDeviceList(Activity activity, String snid, final Handler handler) {
        // When no network is available, a short toast is shown and the method returns before any
        // request is built, so the caller's Handler never gets a message.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            GlobalToast.makeText(activity, activity.getString(R.string.unable_connect_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String httpUrl = GlobalConfig.getServiceUrl("gatewayInfo");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The uid comes from the global application's user, so this needs a signed-in user;
        // numeric values become strings by concatenation.
        params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 网关允许入网
     *
     * @param snid   网关序列号
     * @param handler
     */
    public static void allowNet(Activity activity, String snid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("allowNet");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 恢复出厂设置
     *
     * @param snid   网关序列号
     * @param handler
     */
    public static void factoryReset(Activity activity, String snid, final Handler handler) {
        // Same offline guard as the device-list query: nothing is sent and the Handler is not
        // notified.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            GlobalToast.makeText(activity, activity.getResources().getString(R.string.unable_connect_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String httpUrl = GlobalConfig.getServiceUrl("gatewayReset");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        params.put("snid", snid);
        // The request has the same shape as the device-list query, uid plus snid, but goes to the
        // gatewayReset key.
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 删除网关
     *
     * @param uhid   用户网关id
     * @param handler
     */
    public static void delGateway(Activity activity, int uhid, final Handler handler) {
        // Same offline guard; only the user-gateway id is sent, under the key id, with no uid.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            GlobalToast.makeText(activity, activity.getResources().getString(R.string.unable_connect_network), Toast.LENGTH_SHORT).show();
            return;
        }
        String httpUrl = GlobalConfig.getServiceUrl("delGateway");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", uhid + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 修改网关名字
     *
     * @param uhid
     * @param name
     * @param handler
     */
    public static void updateGatewayName(Activity activity, int uhid, String name, final Handler handler) {
        String url = GlobalConfig.getServiceUrl("updateGatewayName");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", uhid + "");
        params.put("name", name);
        httpCallback(activity, handler, url, params, true);
    }

    //-----------------------------------------------门锁管理----------------------------------------------------

    /**
     * 查询开关记录
     *
     * @param activity
     * @param pageNum
     * @param pageSize
     * @param netaddr
     * @param ep
     * @param snid
     * @param handler
     */
    public static void lockLog(Activity activity, int pageNum, final int pageSize, String netaddr, int ep, String snid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("lockLog");
        HashMap<String, Object> params = new HashMap<>();
        // logType is fixed at 1 here, and cancelable is always true; DeviceControlAPI.lockLog uses
        // the same lockLog key with logType 2 and a caller-chosen cancelable.
        params.put("logType", "1");
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        params.put("netaddr", netaddr);
        params.put("ep", ep + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 锁-临时用户列表
     *
     * @param activity
     * @param pageNum
     * @param pageSize
     * @param netaddr
     * @param snid
     * @param handler
     */
    public static void lockUserList(Activity activity, int pageNum, final int pageSize, String netaddr, String snid, final Handler handler, boolean cancelable) {
        String httpUrl = GlobalConfig.getServiceUrl("lockUserList");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        params.put("netaddr", netaddr);
        params.put("snid", snid);
        // The caller's cancelable flag is passed straight through, instead of the fixed true that
        // most methods here use.
        httpCallback(activity, handler, httpUrl, params, cancelable);
    }

    /**
     * 锁-删除用户
     *
     * @param userId
     * @param handler
     */
    public static void updateLockUser(Activity activity, int userId, String userRelation, final Handler handler) {
        // Posts to the same lockUserList service key as the list query, sending id, name and a
        // fixed relation of "*".
        String httpUrl = GlobalConfig.getServiceUrl("lockUserList");
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", userId + "");
        params.put("name", userRelation);
        params.put("relation", "*");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 锁-修改名字
     *
     * @param userId
     * @param netname
     * @param handler
     */
    public static void updateNoteLockName(Activity activity, int userId ,String netname,  String netaddr, String snid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("updateNoteName");
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", userId + "");
        params.put("name", netname);
        // relation is the literal "*", as in updateLockUser; netaddr and snid are sent alongside
        // the user id and name.
        params.put("relation", "*");
        params.put("netaddr", netaddr);
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    //-----------------------------------------------摄像头----------------------------------------------------

    /**
     * 摄像头-添加
     *
     * @param activity
     * @param name
     * @param netaddr
     * @param endpoint
     * @param gatewaySnid
     * @param dtid
     * @param handler
     */
    public static void addInfrare(Activity activity, String name, String netaddr, int endpoint, String gatewaySnid, int dtid, final Handler handler) {
        // The name goes under deviceName, together with netaddr, endpoint, gatewaySnid and dtid,
        // to the addInfrare service key; numbers are sent as strings.
        String httpUrl = GlobalConfig.getServiceUrl("addInfrare");
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceName", name);
        params.put("netaddr", netaddr);
        params.put("endpoint", endpoint + "");
        params.put("gatewaySnid", gatewaySnid);
        params.put("dtid", dtid + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    //---------------------------------------------红外【新】--------------------------------------------------

    /**
     * 添加遥控器（新）
     *
     * @param activity
     * @param deviceEntity
     * @param Brand        品牌
     * @param downloadUrl
     * @param handler
     */
    public static void addInfraredCode(Activity activity, GatewayEntity deviceEntity, int Brand, String downloadUrl, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("updateCode");
        HashMap<String, Object> params = new HashMap<>();
        params.put("endpoint", deviceEntity.getEndpoint() + "");
        params.put("netaddr", deviceEntity.getNetaddr());
        // The gateway entity's snid fills gatewaySnid, and the Brand id is sent under the key
        // deviceType, beside the download URL under downUrl.
        params.put("gatewaySnid", deviceEntity.getSnid());
        params.put("deviceType", Brand + "");//品牌的id
        params.put("downUrl", downloadUrl);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 获取品牌列表
     *
     * @param activity
     * @param url
     */
    public static void getInfrarBrand(final Activity activity, String url, final Handler handler) {
        // A new HttpClient is built for this call, and the given URL is fetched with GET and no
        // parameters, bypassing httpCallback.
        HttpClient client = new HttpClient(activity);
        client.get(url, null, new HttpClient.HttpCallback() {
            @Override
            public void success(String response) throws IOException {
                // The dialog is closed first, so it is dismissed on every outcome of this
                // callback.
                DialogUtil.closeDialog();
                // An empty body is treated like a network problem: only a toast is shown and the
                // Handler receives nothing.
                if (!TextUtils.isEmpty(response)) {
                    RespondBean respond = JSON.parseObject(response, RespondBean.class);
                    // Only the success code reaches the Handler; on every other path the outcome
                    // is reported only through a toast.
                    if (HttpRequestCode.REQUEST_SUCCESS == respond.getCode()) {
                        Message msg = new Message();
                        // On code 200 the handler gets what = 200 with the reply's data (the
                        // brand or model list JSON) in obj.
                        msg.what = HttpRequestCode.REQUEST_SUCCESS;
                        msg.obj = respond.getData();
                        handler.sendMessage(msg);
                    } else {
                        // Codes 2003 and 2006 show the server's own message and then call
                        // exitLogin on the application; any other code gets a localized text from
                        // ErrorCodeUtils instead.
                        if (2003 == respond.getCode() || 2006 == respond.getCode()) {
                            show(activity, respond.getMsg());
                            GlobalApplication.getInstance().exitLogin();
                        } else {
                            //存放一下错误提示信息
                            String errMsg = ErrorCodeUtils.getErrorCode(activity, respond.getCode());
                            show(activity, errMsg);
                        }
                    }
                } else {
                    show(activity, activity.getString(R.string.please_check_the_network));
                }
            }

            @Override
            public void failed(IOException e) {
                // A transport failure also closes the dialog and shows the same network toast as
                // an empty reply, without notifying the Handler.
                DialogUtil.closeDialog();
                show(activity, activity.getString(R.string.please_check_the_network));
            }
        });
    }


    /**
     * 遥控器-匹配
     *
     * @param activity
     * @param netaddr
     * @param endpoint
     * @param gatewaySnid
     * @param dtid        品牌id
     * @param handler
     */
    public static void getMatch(Activity activity, String netaddr, int endpoint, String gatewaySnid, int dtid, final Handler handler) {
        // Unlike addInfrare, no device name is sent: only netaddr, endpoint, gatewaySnid and dtid
        // go to the infrarMatch key.
        String httpUrl = GlobalConfig.getServiceUrl("infrarMatch");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("endpoint", endpoint + "");
        params.put("gatewaySnid", gatewaySnid);
        params.put("dtid", dtid + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }
}
