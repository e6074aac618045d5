package com.ed.happlyhome.api;

import android.app.Activity;
import android.os.Handler;

import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;
import com.ed.happlyhome.entity.DeviceEntity;
import com.ed.happlyhome.security.MD5;

import java.util.HashMap;

/**
 * 设备控制相关接口
 */
public class DeviceControlAPI extends BaseAPI {
    /**
     * 无线开关-操作网关下无线开关
     *
     * @param activity
     * @param state
     * @param device
     * @param handler
     */
    public static void curtainOper(Activity activity, int state, DeviceEntity device, final Handler handler) {
        // curtainOper and operSwitch post the same four keys to the same "gatewayControl"
        // endpoint. This method only differs in reading netaddr, endpoint and gatewaySnid from the
        // DeviceEntity.
        String httpUrl = GlobalConfig.getServiceUrl("gatewayControl");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", device.getNetaddr());
        // Appending "" turns the int into its decimal text, so the JSON carries "2" rather than 2.
        // The other methods here follow the same string convention.
        params.put("endpoint", device.getEndpoint() + "");
        params.put("gatewaySnid", device.getGatewaySnid());
        params.put("state", state + "");
        // The final true is the flag that lockLog forwards as its cancelable argument.
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 无线开关-操作无线开关
     *
     * @param activity
     * @param netaddr
     * @param ep
     * @param gatewaySnid
     * @param value
     * @param handler
     */
    public static void operSwitch(Activity activity, String netaddr, int ep, String gatewaySnid, int value, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("gatewayControl");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("endpoint", ep + "");
        params.put("gatewaySnid", gatewaySnid);
        params.put("state", value + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 修改定时
     * @param activity
     * @param params
     * @param deviceOperUrl 每个逻辑通路的网关控制url
     * @param handler
     */
    public static void updateTiming(Activity activity, HashMap<String,Object> params, String deviceOperUrl, final Handler handler){
        // The caller builds both the params and the per-channel URL, and this method adds nothing.
        // Key names and values are entirely the caller's responsibility.
        httpCallback(activity, handler, deviceOperUrl, params, true);
    }

    /**
     * 删除定时
     * @param activity
     * @param params
     * @param deviceOperUrl 每个逻辑通路的网关控制url
     * @param handler
     */
    public static void delTiming(Activity activity,HashMap<String,Object> params, String deviceOperUrl, final Handler handler){
        httpCallback(activity, handler, deviceOperUrl, params, true);
    }

    /**
     * 开关-获取定时列表
     *
     * @param activity
     * @param netaddr
     * @param gatewayId
     * @param endpoint
     * @param handler
     */
    public static void getDeviceTiming(Activity activity, int deviceType, String netaddr, int gatewayId, int endpoint, int did, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("convenTimingList");
        HashMap<String, Object> params = new HashMap<>();
        // Device types 5 and 7 switch to "getTimingList", keyed by netaddr, gatewayId and
        // endpoint. Every other type stays on "convenTimingList", keyed by endpoint and did. Each
        // branch ignores the identifiers that the other branch sends.
        if (5 == deviceType || 7 == deviceType) {//无线开关，一路，二路
            httpUrl = GlobalConfig.getServiceUrl("getTimingList");
            params.put("netaddr", netaddr);
            params.put("gatewayId", gatewayId + "");
            params.put("endpoint", endpoint + "");
        } else {
            params.put("endpoint", endpoint + "");
            params.put("did", did + "");
        }
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 开关-添加定时
     * @param activity
     * @param params
     * @param deviceUrl 每个逻辑通路的网关控制url
     * @param handler
     */
    public static void addDeviceTiming(Activity activity, HashMap<String,Object> params, String deviceUrl, final Handler handler){
        httpCallback(activity, handler, deviceUrl, params, true);
    }

    /*-------------------------------------------- 红外【新】 -------------------------------------------------*/

    /**
     * 红外-操作红外设备
     *
     * @param activity
     * @param type
     * @param netaddr
     * @param gatewaySnid
     * @param funCodeKey
     * @param handler
     */
    public static void infrarControl(Activity activity, int type, String netaddr, String gatewaySnid, String funCodeKey, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("infrarControl");
        HashMap<String, Object> params = new HashMap<>();
        // The type argument is sent under the key "id", not "type".
        params.put("id", type + "");
        params.put("netaddr", netaddr);
        params.put("gatewaySnid", gatewaySnid);
        params.put("funCodeKey", funCodeKey);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 摄像头-修改摄像头名字(网关SDK)
     *
     * @param activity
     * @param netaddr
     * @param endpoint
     * @param gatewaySnid
     * @param name
     * @param handler
     */
    public static void modifyDeviceName(Activity activity, String netaddr, int endpoint, String gatewaySnid, String name, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("updateDeviceName");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("endpoint", endpoint + "");
        params.put("gatewaySnid", gatewaySnid);
        // The name is sent with one leading space, so "Hall" goes out as " Hall". Removing the
        // space changes the value the server stores.
        params.put("devicename", " " + name);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 红外-查询红外遥控器
     *
     * @param activity
     * @param netaddr
     * @param gatewaySnid
     * @param handler
     */
    public static void getInfrarList(Activity activity, String netaddr, String gatewaySnid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("infrarList");
        HashMap<String, Object> params = new HashMap<>();
        // The token is also put in the body here, in addition to the header HttpClient adds. user
        // is dereferenced directly, so this needs a logged-in user.
        params.put("token", GlobalApplication.getInstance().user.getToken());
        params.put("netaddr", netaddr);
        params.put("gatewaySnid", gatewaySnid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 红外-修改名字
     *
     * @param activity
     * @param id
     * @param netaddr
     * @param gatewaySnid
     * @param deviceName
     * @param handler
     */
    public static void updateDeviceName(Activity activity, String netaddr, int id, String gatewaySnid, String deviceName, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("modifyInfrareName");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("id", id + "");
        params.put("gatewaySnid", gatewaySnid);
        params.put("deviceName", deviceName);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 红外-修改名字
     * @param activity
     * @param params
     * @param httpUrl
     * @param handler
     */
    public static void updateDeviceName(Activity activity, HashMap<String ,Object> params, String httpUrl, final Handler handler) {
        // This overload takes a prebuilt URL and params, just like the other pass-through methods.
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 进入匹配状态（传参）
     *
     * @param activity
     * @param deviceEntity
     * @param handler
     */
    public static void infrareMatch(Activity activity, DeviceEntity deviceEntity, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("infrareMatch");
        HashMap<String, Object> params = new HashMap<>();
        params.put("endpoint", deviceEntity.getEndpoint() + "");
        params.put("netaddr", deviceEntity.getNetaddr());
        params.put("gatewaySnid", deviceEntity.getGatewaySnid());
        // dtid is read from the entity and sent as a string alongside the endpoint address.
        params.put("dtid", deviceEntity.getDtid() + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 无线开关-开启开关
     * @param activity
     * @param params
     * @param deviceOperUrl 每个逻辑通路的网关控制url
     * @param handler
     */
    public static void openSwitch(Activity activity, HashMap<String,Object> params,String deviceOperUrl, final Handler handler){
        // This is a pass-through variant. The int overload below builds its own "v2operSwitch"
        // request instead.
        httpCallback(activity, handler, deviceOperUrl, params, true);
    }

    /**
     * 灯-控制灯
     * @param activity
     * @param deviceOperUrl 每个逻辑通路的网关控制url
     * @param params
     * @param handler
     */
    public static void controlLamp(Activity activity, String deviceOperUrl, HashMap<String,Object> params, final Handler handler){
        httpCallback(activity, handler, deviceOperUrl, params, true);
    }

    /**
     * 无线开关-开启开关
     * @param activity
     * @param did
     * @param type
     * @param endpoint
     * @param state
     * @param handler
     */
    public static void openSwitch(Activity activity, int did, int type, int endpoint, int state, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("v2operSwitch");
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", did + "");
        params.put("type", type + "");
        // endpoint is sent under the key "mode" and state under "value". The server keys differ
        // from the parameter names.
        params.put("mode", endpoint + "");
        params.put("value", state + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 门锁-开锁
     *
     * @param activity
     * @param tempPwd
     * @param netaddr
     * @param ep
     * @param snid
     * @param handler
     */
    public static void openSmartLock(Activity activity, String tempPwd, String netaddr, int ep, String snid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("openLock");
        HashMap<String, Object> params = new HashMap<>();
        // The temporary password is sent as passed in. openCabinetLock hits the same "openLock"
        // endpoint but sends an MD5 digest under "userPass" instead.
        params.put("lockPass", tempPwd);
        params.put("netaddr", netaddr);
        params.put("ep", ep + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }


    /**
     * 橱柜锁-开锁
     *
     * @param activity
     * @param userPwd
     * @param netaddr
     * @param ep
     * @param snid
     * @param handler
     */
    public static void openCabinetLock(Activity activity, String userPwd, String netaddr, int ep, String snid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("openLock");
        HashMap<String, Object> params = new HashMap<>();
        // userPwd is the signed-in user's saved password, which is already its MD5 digest.
        params.put("userPass", userPwd);
        params.put("netaddr", netaddr);
        params.put("ep", ep + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 锁-设置临时密码
     *
     * @param activity
     * @param userPwd
     * @param isOpen
     * @param deviceEntity
     * @param handler
     */
    public static void setTempPwd(Activity activity, String userPwd, String isOpen, DeviceEntity deviceEntity, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("setTempPass");
        HashMap<String, Object> params = new HashMap<>();
        // isOpen is sent under the key "tempPass", next to the hashed user password.
        params.put("userPass", MD5.getMD5(userPwd));
        params.put("tempPass", isOpen);
        params.put("netaddr", deviceEntity.getNetaddr());
        params.put("ep", deviceEntity.getEndpoint() + "");
        params.put("snid", deviceEntity.getGatewaySnid());
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * phones and note are forwarded as single strings. Their format is set by the caller and the
     * server.
     */
    public static void setAlarmNumber(Activity activity, String netaddr, String gatewaySnid, String note, String phones, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("setAlarmNumber");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("gatewaySnid", gatewaySnid);
        params.put("note", note);
        params.put("phones", phones);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    public static void getAlarmNumber(Activity activity, String netaddr, String gatewaySnid, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("getAlarmNumber");
        HashMap<String, Object> params = new HashMap<>();
        params.put("netaddr", netaddr);
        params.put("gatewaySnid", gatewaySnid);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /**
     * 门锁-开关记录
     *
     * @param activity
     * @param netaddr
     * @param ep
     * @param snid
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    public static void lockLog(Activity activity, String netaddr, int ep, String snid, int pageNum, final int pageSize, final Handler handler, boolean cancelable) {
        String httpUrl = GlobalConfig.getServiceUrl("lockLog");
        HashMap<String, Object> params = new HashMap<>();
        // logType "2" is the only value separating this from GatewayAPI.lockLog, which sends "1"
        // to the same "lockLog" endpoint. This variant also lets the caller choose cancelable.
        params.put("logType", "2");
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        params.put("netaddr", netaddr);
        params.put("ep", ep + "");
        params.put("snid", snid);
        httpCallback(activity, handler, httpUrl, params, cancelable);
    }

    /**
     * 锁-获取固件版本号
     * @param activity
     * @param params
     * @param deviceOperUrl 每个逻辑通路的网关控制url
     * @param handler
     */
    public static void getFirmwareVersion(Activity activity, String deviceOperUrl,  HashMap<String,Object>params, final Handler handler){
        httpCallback(activity, handler, deviceOperUrl, params, true);
    }

    /**
     * 门锁-修改名字(SDK)
     *
     * @param activity
     * @param udid
     * @param netName
     * @param handler
     */
    public static void updateDeviceName(Activity activity, int udid, String netName, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("upDeviceName");
        HashMap<String, Object> params = new HashMap<>();
        // uid and udid are put in unconverted, so the JSON carries them as their own types.
        // Everywhere else in this class, numbers are sent as strings.
        params.put("uid", GlobalApplication.getInstance().user.getUid());
        params.put("udid", udid);
        params.put("devicename", netName);
        httpCallback(activity, handler, httpUrl, params, true);
    }

    /*-----------------------------------------------设备列表-------------------------------------------------*/

    /**
     * 获取默认设备列表
     *
     * @param activity
     * @param pageNum
     * @param pageSize
     * @param handler
     */
    public static void getDeviceList(Activity activity, int pageNum, int pageSize, final Handler handler) {
        String httpUrl = GlobalConfig.getServiceUrl("deviceList");
        HashMap<String, Object> params = new HashMap<>();
        // This needs a logged-in user, since user is dereferenced without a check.
        params.put("uid", GlobalApplication.getInstance().user.getUid() + "");
        params.put("pageNum", pageNum + "");
        params.put("pageSize", pageSize + "");
        httpCallback(activity, handler, httpUrl, params, true);
    }
}
