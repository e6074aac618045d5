/*
 * Wraps the app's device, room, authorization and statistics server calls as static helpers. Each
 * helper looks up an endpoint by key through GlobalConfig.getServiceUrl and fills a HashMap of
 * request parameters. Most helpers hand that map to the inherited httpCallback together with the
 * caller's Handler and a progress flag, so the reply is processed there. Five methods instead post
 * through HttpClient themselves and handle the reply inline: they parse a RespondBean with
 * fastjson, branch on its code, and on success can publish a CloudEvent on the default EventBus.
 * In those five callbacks the dialog is closed first, an empty body is treated like a network
 * failure, and codes 2003 and 2006 show the server message and call exitLogin.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ed.happlyhome.R;
import com.ed.happlyhome.activity.LoginActivity;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.entity.RespondBean;
import com.ed.happlyhome.security.AESOperator;
import com.ed.happlyhome.utils.ErrorCodeUtils;
import com.ed.happlyhome.utils.HttpRequestCode;
import com.ed.happlyhome.utils.tips.NetworkUtil;
import com.privaria.cloud.CloudEvent;
import com.widgetlibrary.dialog.DialogUtil;
import com.widgetlibrary.toast.GlobalToast;
import com.widgetlibrary.toast.T;

import java.io.IOException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DeviceAPI extends BaseAPI{

    /**
     * 获取首页数据接口（获取云端所有设备接口）
     * @param context
     */
    public static void getHomeData(final Activity context){
        // Builds the home-page request from the saved token and the localized language string.
        // Without a token it sends nothing and opens the login screen instead.
        String url = GlobalConfig.getServiceUrl("v2HomeData");
        HashMap<String, Object> requestMap = new HashMap<>();
        //判断是否登录了
        if (GlobalApplication.getInstance().user.getToken() == null){
            //跳转登录界面
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Returning here, before showDialog further down, means no progress dialog is opened
            // on the not-logged-in path.
            return;
        }
        requestMap.put("token", GlobalApplication.getInstance().user.getToken());
        requestMap.put("language", context.getString(R.string.language));
        // Both callbacks close this dialog as their first step, so any reply, empty or not, and
        // any IOException dismiss it.
        DialogUtil.showDialog(context,false);
        new HttpClient(context).post(url, requestMap, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                DialogUtil.closeDialog();
                T.show(context, R.string.please_check_the_network, Toast.LENGTH_LONG);
            }

            @Override
            public void success(String data) throws IOException {
                DialogUtil.closeDialog();
                if (!TextUtils.isEmpty(data)){
                    // The body is a RespondBean envelope. Only its code decides the branch, and on
                    // success its data field holds an AES-encrypted string.
                    RespondBean resposeBean = JSON.parseObject(data,RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == resposeBean.getCode()){
                        String encryStr = resposeBean.getData();
                        // An empty encrypted payload on a success code leads to no event and no
                        // message.
                        if (!TextUtils.isEmpty(encryStr)){
                            try {
                                // The decrypted JSON text is forwarded unparsed inside an
                                // UPDATE_HOME_PAGE_DATA event, so parsing is left to subscribers.
                                // If decrypt throws, the exception is only printed: no event is
                                // posted and the user sees nothing.
                                String jsonStr = AESOperator.getInstance().decrypt(encryStr);
                                CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_HOME_PAGE_DATA);
                                cloudEvent.setData(jsonStr);
                                //通知界面刷新，获取到云端的数据了
                                EventBus.getDefault().post(cloudEvent);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if (2003 == resposeBean.getCode() || 2006 == resposeBean.getCode()){
                        // For code 2003 or 2006, the server's own message is shown before
                        // exitLogin ends the session. The 10 is passed to T.show as its duration
                        // argument unchanged.
                        T.show(context, resposeBean.getMsg(), 10);
                        //退出登录
                        GlobalApplication.getInstance().exitLogin();
                    }else {
                        // Every other non-success code is turned into localized text by
                        // ErrorCodeUtils and shown briefly.
                        String msg = ErrorCodeUtils.getErrorCode(context, resposeBean.getCode());
                        T.show(context, msg, Toast.LENGTH_SHORT);
                    }
                }else {
                    // An empty body gets the same long network hint as a transport failure in
                    // failed().
                    T.show(context, R.string.please_check_the_network, Toast.LENGTH_LONG);
                }
            }
        });
    }


    public static void getLogs(final Activity activity, String netAddr, String gatewaySnid, int page, int pageSize, Handler handler){
        // Page number and size are sent as strings, so page 2 with size 20 goes out as "2" and
        // "20". The reply reaches the given Handler through httpCallback, with progress shown.
        final String url = GlobalConfig.getServiceUrl("logs");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("netaddr", netAddr);
        requestMap.put("gatewaySnid", gatewaySnid);
        requestMap.put("pageNum", page + "");
        requestMap.put("pageSize", pageSize + "");
        httpCallback(activity, handler, url, requestMap, true);
    }

    public static void setPush(final Activity activity, String netaddr, String gatewaySnid, boolean boolPush, Handler handler){
        final String url = GlobalConfig.getServiceUrl("pushSwitch");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("netaddr", netaddr);
        requestMap.put("gatewaySnid", gatewaySnid);
        // The boolean is sent as the text "true" or "false".
        requestMap.put("pushEnable", boolPush + "");
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * 删除授权设备
     * @param activity
     * @param handler
     * @param url
     * @param requestMap
     */
    public static void deleteAuthDevice(Activity activity, Handler handler, String url, HashMap<String, Object> requestMap){
        // The caller supplies both the endpoint URL and the complete parameter map. This method
        // adds nothing and only forwards them with progress shown.
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * udid	Number	是	被添加设备id
     * account	String	是	被添加用户名
     * @param activity
     * @param udid
     * @param addUserName
     * @param handler
     */
    public static void addDeviceAuthoriz(final Activity activity, int udid, String addUserName, Handler handler){
        final String url = GlobalConfig.getServiceUrl("addDeviceAuthoriz");
        HashMap<String, Object> requestMap = new HashMap<>();
        // The numeric udid is converted to a string. The account name is put in as given.
        requestMap.put("udid", udid + "");
        requestMap.put("account", addUserName);
        httpCallback(activity, handler, url, requestMap, true);
    }

    public static void setCountDowns(final Activity activity, Handler handler, int did, String time, int endpoint, int state, int action){

        final String url = GlobalConfig.getServiceUrl("setCountDown");
        HashMap<String, Object> requestMap = new HashMap<>();
        // Unlike most methods here, did, endpoint, state and action go into the map as boxed
        // Integer values rather than strings. How they are serialized is decided further down, in
        // httpCallback and HttpClient.
        requestMap.put("did", did);
        requestMap.put("time", time);
        requestMap.put("endpoint", endpoint);
        requestMap.put("state", state);
        requestMap.put("action", action);
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * did	Number	是	设备id
     */
    public static void getCountDowns(final Activity activity, Handler handler, int did){
        final String url = GlobalConfig.getServiceUrl("getCountDowns");
        HashMap<String, Object> requestMap = new HashMap<>();
        // did is the only parameter and goes in as an Integer.
        requestMap.put("did", did);

        httpCallback(activity, handler, url, requestMap, true);
    }

    //获取授权给我的设备列表
    public static void getAuthorizationList(Activity activity, Handler handler, int page, int pageSize, boolean showProgress){
        // The uid always comes from the globally logged-in user. This differs from
        // getAuthDeviceList only in the endpoint key and in letting the caller choose whether
        // progress is shown.
        final String url = GlobalConfig.getServiceUrl("getAuthDeviceList");
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        map.put("pageNum", page + "");
        map.put("pageSize", pageSize + "");
        httpCallback(activity, handler, url, map, showProgress);
    }

    /**
     * 获取授权设备列表
     * @param activity
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    public static void getAuthDeviceList(final Activity activity, int pageNum, int pageSize, Handler handler){
        // Same three string parameters as getAuthorizationList, but against "authorizDeviceList"
        // and with progress always shown.
        final String url = GlobalConfig.getServiceUrl("authorizDeviceList");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("pageNum", pageNum + "");
        requestMap.put("pageSize", pageSize + "");
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * ids	Array	是	被添加设备id
     * @param activity
     * @param handler
     * @param ids
     * @param showProgress
     */
    public static void addFamilyMember(final Activity activity, Handler handler, int [] ids, boolean showProgress){
        final String url = GlobalConfig.getServiceUrl("shareDevice");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        // The int array is stored in the map as-is under "udids", not joined into a string. Its
        // encoding is therefore left to the HTTP layer.
        requestMap.put("udids", ids);
        httpCallback(activity, handler, url, requestMap, showProgress);
    }

    /**
     * 保存设备
     * @param mac
     * @param deviceName
     * @param dtid
     * @param handler
     */
    public static void saveDevice(final Activity activity, String mac, String deviceName, int dtid, Handler handler){
        // The uid comes from the logged-in user. dtid is converted to a string, while mac and the
        // name are sent unchanged.
        final String url = GlobalConfig.getServiceUrl("addDevice");
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        map.put("mac", mac);
        map.put("devicename", deviceName);
        map.put("dtid", dtid + "");
        httpCallback(activity, handler, url, map, true);
    }
    /**
     * 获取我添加的设备
     * @param activity
     * @param startPage
     * @param maxPageCount
     * @param handler
     */
    public static void getFamilyMember(final Activity activity, int startPage, int maxPageCount, Handler handler, boolean showProgress){
        // Lists the current user's own devices page by page. The share flag below narrows the
        // result, and startPage and maxPageCount go out as strings.
        final String url = GlobalConfig.getServiceUrl("myDevice");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("share", "0"); //不获取授权的设备
        requestMap.put("pageNum", startPage + "");
        requestMap.put("pageSize", maxPageCount + "");
        httpCallback(activity, handler, url, requestMap, showProgress);
    }


    public static void openBicycle(final Activity activity, Handler handler, String url, HashMap<String, Object> requestMap){
        // Pass-through like deleteAuthDevice: the caller builds the URL and the map, and this only
        // forwards them with progress shown.
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * 获取可控制的设备列表
     * @param context
     * @param pageNum
     * @param pageSize
     * @param uiHandler
     */
    public static void getUserDeviceList(final Activity context, int pageNum, int pageSize, Handler uiHandler){
        // This overload leaves the result to the Handler. The overload taking rid below instead
        // handles the reply itself and broadcasts it.
        final String url = GlobalConfig.getServiceUrl("deviceList");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("pageNum", pageNum + "");
        requestMap.put("pageSize", pageSize + "");
        httpCallback(context, uiHandler, url, requestMap, true);
    }

    /**
     * 获取控制的设备列表
     * @param context
     * @param pageNum
     * @param pageSize
     * @param rid 新增房间设备过滤
     */
    public static void getUserDeviceList(final Activity context, int pageNum, int pageSize, int rid){
        // Sends the same fields as the Handler overload plus rid as a string. On success it posts
        // REFRESH_DEVICE_LIST carrying the decrypted JSON text. It does not open a dialog itself,
        // but both callbacks still call closeDialog.
        final String url = GlobalConfig.getServiceUrl("deviceList");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("pageNum", pageNum + "");
        requestMap.put("pageSize", pageSize + "");
        //新增房间设备过滤
        requestMap.put("rid",  rid + "");
        new HttpClient(context).post(url, requestMap, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                DialogUtil.closeDialog();
                T.show(context, R.string.please_check_the_network, Toast.LENGTH_LONG);
            }

            @Override
            public void success(String data) throws IOException {
                DialogUtil.closeDialog();
                if (!TextUtils.isEmpty(data)){
                    RespondBean resposeBean = JSON.parseObject(data,RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == resposeBean.getCode()){
                        String encryStr = resposeBean.getData();
                        if (!TextUtils.isEmpty(encryStr)){
                            try {
                                // As in getHomeData, a decryption exception is only printed, and
                                // no refresh event fires.
                                String jsonStr = AESOperator.getInstance().decrypt(encryStr);
                                CloudEvent cloudEvent = new CloudEvent(CloudEvent.REFRESH_DEVICE_LIST);
                                cloudEvent.setData(jsonStr);
                                //通知界面刷新，获取到云端的数据了
                                EventBus.getDefault().post(cloudEvent);

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }else if (2003 == resposeBean.getCode() || 2006 == resposeBean.getCode()){
                        // Codes 2003 and 2006 end the session here too, after showing the server
                        // message.
                        T.show(context, resposeBean.getMsg(), 10);
                        //退出登录
                        GlobalApplication.getInstance().exitLogin();
                    }else {
                        String msg = ErrorCodeUtils.getErrorCode(context, resposeBean.getCode());
                        T.show(context, msg, Toast.LENGTH_SHORT);
                    }
                }else {
                    T.show(context, R.string.please_check_the_network, Toast.LENGTH_LONG);
                }
            }
        });
    }


    /**
     * 切换开关设备调用的接口
     * @param context
     * @param isON eq:0关闭,1开启
     * @param device
     */
    public static void openSwitch(final Activity context, int isON, DeviceEntity device){
        // The connectivity check comes first. When offline, a short toast is shown and neither the
        // dialog nor the request is started.
        if (!NetworkUtil.isNetworkAvailable(context)){
            GlobalToast.makeText(context, context.getString(R.string.unable_connect_network), Toast.LENGTH_SHORT).show();
            return;
        }
        // "oper" is the default endpoint. It is replaced below for type 7 and type 8 devices.
        String url = GlobalConfig.getServiceUrl("oper");
        HashMap<String, Object> requestMap = new HashMap<>();
        //网关
        if (7 == device.getType()){
            url = GlobalConfig.getServiceUrl("gatewayControl");
            requestMap.put("netaddr", device.getNetaddr());
            requestMap.put("endpoint", device.getEndpoint() + "");
            requestMap.put("gatewaySnid", device.getGatewaySnid());
            requestMap.put("state", isON + "");
        }else { //其他设备
            requestMap.put("did", device.getDid() + "");
            if (8 == device.getType()){  //三路开关需要用新版的接口
                // Example: a type 8 device with isON 0 sends did, type "8", mode "0" and value "0"
                // to "v2operSwitch".
                url = GlobalConfig.getServiceUrl("v2operSwitch");
                //type	Number	是	控制分类 7网关 8三路
                //mode	Number	是	模式 0控制 1设置
                //value	Number	是
                requestMap.put("type", device.getType() + "");
                requestMap.put("mode", "0");
                requestMap.put("value", isON + "");
            }else { //其他类型设备
                // Every type other than 7 and 8 stays on "oper" and sends did, the logged-in uid
                // and isOnOrOff as strings.
                requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
                requestMap.put("isOnOrOff", isON + "");
            }
        }
        //显示progressdialog
        DialogUtil.showDialog(context,false);

        new HttpClient(context).post(url, requestMap, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                DialogUtil.closeDialog();
                // This method reports through BaseAPI.show instead of T.show, for transport
                // failures as well as for server errors.
                BaseAPI.show(context, context.getString(R.string.please_check_the_network));

            }

            @Override
            public void success(String data) throws IOException {
                DialogUtil.closeDialog();
                if (!TextUtils.isEmpty(data)){
                    RespondBean respondBean = JSON.parseObject(data, RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == respondBean.getCode()){
                        // The event carries no payload, so the new switch state is not included in
                        // what subscribers receive.
                        CloudEvent cloudEvent = new CloudEvent(CloudEvent.UPDATE_SOCKET_OPER);
                        EventBus.getDefault().post(cloudEvent);
                    }else if (2003 == respondBean.getCode() || 2006 == respondBean.getCode()){
                        BaseAPI.show(context, respondBean.getMsg());
                        //退出登录
                        GlobalApplication.getInstance().exitLogin();
                    }else {
                        String msg = ErrorCodeUtils.getErrorCode(context,respondBean.getCode());
                        BaseAPI.show(context,msg);
                    }
                }else {
                    BaseAPI.show(context, context.getString(R.string.please_check_the_network));
                }
            }
        });
    }

    /**
     * 手动删除设备
     * @param context
     * @param device
     */
    public static void delDevice(final Activity context, DeviceEntity device) {
        // Manual delete takes uid and udid from the device entity, not from the logged-in user,
        // and posts them as strings to "delAuthDevice".
        String url = GlobalConfig.getServiceUrl("delAuthDevice");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", device.getUid() + "");
        requestMap.put("udid", device.getUdid() + "");
        new HttpClient(context).post(url, requestMap, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                DialogUtil.closeDialog();
                BaseAPI.show(context, context.getString(R.string.please_check_the_network));

            }
            @Override
            public void success(String data) throws IOException {
                DialogUtil.closeDialog();
                if (!TextUtils.isEmpty(data)) {
                    RespondBean respondBean = JSON.parseObject(data, RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == respondBean.getCode()) {
                        // On success the user sees a delete-success message, and a DELETE_DEVICE
                        // event without data is posted.
                        BaseAPI.show(context, context.getString(R.string.del_success));
                        CloudEvent cloudEvent = new CloudEvent(CloudEvent.DELETE_DEVICE);
                        EventBus.getDefault().post(cloudEvent);
                    } else if (2003 == respondBean.getCode() || 2006 == respondBean.getCode()) {
                        // As in the other inline callbacks, codes 2003 and 2006 show the server
                        // text and then log out.
                        BaseAPI.show(context, respondBean.getMsg());
                        //退出登录
                        GlobalApplication.getInstance().exitLogin();
                    } else {
                        String msg = ErrorCodeUtils.getErrorCode(context, respondBean.getCode());
                        BaseAPI.show(context, msg);
                    }
                } else {
                    BaseAPI.show(context, context.getString(R.string.please_check_the_network));
                }
            }
        });

    }

    /**
     * 删除设备，结果交给handler处理
     * @param activity
     * @param device
     * @param handler
     */
    public static void delDevice(Activity activity, DeviceEntity device, Handler handler){
        // Same endpoint and parameters as the other delDevice overload, but the reply goes to the
        // Handler through httpCallback with progress shown.
        final String url = GlobalConfig.getServiceUrl("delAuthDevice");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", device.getUid() + "");
        requestMap.put("udid", device.getUdid() + "");
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * 获取红外设备类型
     * @param handler
     */
    public static void getInfrarType(Activity activity, Handler handler){
        final String url = GlobalConfig.getServiceUrl("infrarType");
        // No parameters are sent: the map passed on is null.
        httpCallback(activity, handler, url, null, true);
    }

    /**
     * 获取设备分类列表
     * @param handler
     */
    public static void getDeviceType(Activity activity, Handler handler){
        // The "v3deviceType" request also passes a null map.
        final String url = GlobalConfig.getServiceUrl("v3deviceType");
        httpCallback(activity, handler, url, null, true);
    }

    public static void getDeviceList(Activity activity, int startPage, int pageSize, Handler handler){
        final String url = GlobalConfig.getServiceUrl("sceneDevice");
        httpCallback(activity, handler, url, null, true);
    }

    /**
     * 获取设备剩余电量
     * @param activity
     * @param handler
     * @param did
     */
    public static void getBatteryLeft(Activity activity, Handler handler, int did){
        // did goes in as a boxed Integer.
        final String url = GlobalConfig.getServiceUrl("getDeviceElectric");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("did", did);
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * 获取用电量统计
     * @param activity
     * @param handler
     * @param did
     */
    public static void getElectricStatistics(Activity activity, Handler handler, int did, int pageNum, int pageSize){
        final String url = GlobalConfig.getServiceUrl("getElectricStatistics");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("did", did);
        // pageNum and pageSize are put in as Integer values here, not as strings as in most list
        // requests above.
        requestMap.put("pageNum", pageNum);
        requestMap.put("pageSize", pageSize);
        httpCallback(activity, handler, url, requestMap, true);
    }

    /**
     * 获取用电列表
     * @param activity
     * @param handler
     * @param did
     */
    public static void getElectricList(Activity activity, Handler handler, int year, int mouth, int did, int pageNum, int pageSize){
        final String url = GlobalConfig.getServiceUrl("getElectricList");
        HashMap<String, Object> requestMap = new HashMap<>();
        // year and month are sent as Integer values, the month under the key "mouth".
        requestMap.put("year", year);
        requestMap.put("mouth", mouth);
        requestMap.put("did", did);
        requestMap.put("pageNum", pageNum);
        requestMap.put("pageSize", pageSize);
        httpCallback(activity, handler, url, requestMap, true);
    }

    //获取房间列表
    public static void getRoomList(final Activity context, int pageNum, int pageSize){
        // Builds the room-list request from the logged-in uid and page fields as strings. A
        // transport failure or an empty body shows the network hint.
        final String url = GlobalConfig.getServiceUrl("roomList");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("pageNum", pageNum + "");
        requestMap.put("pageSize", pageSize + "");
        new HttpClient(context).post(url, requestMap, new HttpClient.HttpCallback() {
            @Override
            public void failed(IOException e) {
                DialogUtil.closeDialog();
                BaseAPI.show(context, context.getString(R.string.please_check_the_network));

            }
            @Override
            public void success(String data) throws IOException {
                DialogUtil.closeDialog();
                if (!TextUtils.isEmpty(data)) {
                    RespondBean respondBean = JSON.parseObject(data, RespondBean.class);
                    if (HttpRequestCode.REQUEST_SUCCESS == respondBean.getCode()) {
                        BaseAPI.show(context, context.getString(R.string.del_success));
                        CloudEvent cloudEvent = new CloudEvent(CloudEvent.DELETE_DEVICE);
                        EventBus.getDefault().post(cloudEvent);
                    } else if (2003 == respondBean.getCode() || 2006 == respondBean.getCode()) {
                        BaseAPI.show(context, respondBean.getMsg());
                        //退出登录
                        GlobalApplication.getInstance().exitLogin();
                    } else {
                        String msg = ErrorCodeUtils.getErrorCode(context, respondBean.getCode());
                        BaseAPI.show(context, msg);
                    }
                } else {
                    BaseAPI.show(context, context.getString(R.string.please_check_the_network));
                }
            }
        });
    }

    //获取房间列表
    public static void getRoomList(Activity activity, int pageNum, int pageSize, Handler handler, boolean showDialog){
        // Handler-based room list with the same parameters. showDialog is passed on as the
        // progress flag.
        final String url = GlobalConfig.getServiceUrl("roomList");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("pageNum", pageNum + "");
        requestMap.put("pageSize", pageSize + "");
        httpCallback(activity,  handler, url, requestMap, showDialog);
    }

    //删除房间
    public static void deleteRoom(Activity activity,  int rid, Handler handler){
        // The room id goes out under the key "id", alongside the logged-in uid, to "roomDel".
        final String url = GlobalConfig.getServiceUrl("roomDel");
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        requestMap.put("id", rid + "");
        httpCallback(activity,  handler, url, requestMap, true);
    }

}
