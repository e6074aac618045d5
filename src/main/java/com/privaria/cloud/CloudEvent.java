/*
 * Carries a message whose meaning depends on an int type code. The optional payloads are a generic
 * object, raw JSON, device, friend and message lists, a result code and a url. Only the type is
 * set by the constructor; the rest start as null or 0 and are filled through setters, which store
 * the given reference without copying.
 */
package com.privaria.cloud;

import java.util.ArrayList;

import org.json.JSONObject;

public class CloudEvent {

	/**
	 * All constants share one int space and are not declared in value order; for example,
	 * LOGIN_TOKEN_EXPIRED (11) sits among the 20s. Each current value is distinct, so check the
	 * whole list, including the 1000 range, before adding a code.
	 */
	public final static int LOGIN_TYPE = 1;
	public final static int CONNETED_TYPE = 2;
	public final static int DELETE_VIP = 36;
	public final static int SERVER_KEEP = 32;

	public final static int ADD_VIP = 34;
	public final static int GET_VIP_LIST = 33;
	public final static int MODIFY_VIP = 35;


	public final static int USER_INFO = 1200;

	public final static int DELETE_DEVICE = 1015;
	public final static int REFRESH_HOME_DATA = 1017;
	public final static int GETBONDLIST_TYPE = 3;
	public final static int GETDEVICEURL_TYPE = 4;
	public final static int DISCONNETED_TYPE = 5;
	public final static int RELAY_TYPE = 6;
	public final static int LOGOUT_TYPE = 7;
	public final static int GETDEVICEONLINELIST_TYPE = 8;
	public final static int DEVICESHARE_TYPE = 9;
	public final static int MSGLIST_TYPE = 10;

	public final static int GETUSERLIST_TYPE = 12;
	public final static int DELETEUSER_TYPE = 13;
	public final static int BONDREQ_TYPE = 14;
	public final static int UPGRADEFIRMWARE_TYPE = 15;
	public final static int OPENNING_TYPE=16;
	public final static int FCM_PUSHMSG_TYPE=17;
	public final static int UPDATEDEVICE_TYPE=18;
	public final static int GETDEVICESTATUS_TYPE=20;
	public final static int NOTIFYLOWBATTERY_TYPE=21;
	public static final int AP_CONFIG_SUCCESS_TYPE=22;
	public static final int LOGIN_TOKEN_EXPIRED = 11;
	public static final int PLAYBACK_LASTOVER_TYPE = 24;
	public static final int MESSAGE_EDIT_TYPE = 25;
	public static final int WECHAT_MPSUBSCRIBE_TYPE = 23;
	public static final int DUPLICATE_LOGIN_TYPE = 26;
	public static final int P2P_START = 27;
	public static final int DEVICE_P2P_STAT = 28;
	public static final int LOGIN_EM_FAIL_TYPE_NOT_EXIST_EMAIL = 29;
	public static final int LOGIN_EM_FAIL_TYPE_WRONG_PW = 30;
	public static final int SERVER_PORT_BLOCKED = 31;
	/**
	 * These device-class codes, 1000 to 1008, sit in the same space as the event codes and are set
	 * through the same type field.
	 */
	public static final int DEVICE_TYPE_ZIGBEE				= 1000; //zigbee
	public static final int DEVICE_TYPE_WIFI				= 1001; //wifi设备
	public static final int DEVICE_TYPE_INFRARED			= 1002; //红外
	public static final int DEVICE_SOCKET_CLASS 			= 1003; //插座
	public static final int DEVICE_CURTAIN_MOTOR_CLASS		= 1004; //窗帘
	public static final int DEVICE_SENSOR_CLASS 			= 1005; //传感器
	public static final int DEVICE_SWITCH_CLASS 			= 1006; //开关
	public static final int DEVICE_CAMERA_CLASS 			= 1007; //摄像头
	public static final int DEVICE_LOCK_CLASS   			= 1008; //门锁
	public static final int UPDATE_COMMON_DEVICE_STATE  	= 1009;
	public static final int UPDATE_GATEWAY_DEVICE_STATE 	= 1010;
	public static final int UPDATE_DEVICE               	= 1011;
	public static final int UPDATE_SCENE				    = 1012;
	public static final int UPDATE_HOME_PAGE_DATA			= 1013;
	public static final int UPDATE_SOCKET_OPER		= 1014;  //socket switch
	public static final int REFRESH_DEVICE_LIST = 1016;
	public static final int UPDATE_ROOM_DATA = 1018;

	/**
	 * Untyped payload, so the receiver must know from the type what to cast it to.
	 */
	private Object data;

	private JSONObject jso;

	private ArrayList<CloudDeviceInfo> deviceList;

	private ArrayList<CloudFriendInfo> friendList;
	private ArrayList<CloudMsgInfo.MsgContent> msgList;
	private int result;
    private String url;
	/**
	 * Public with no accessor, and it starts false because the constructor does not set it.
	 */
	public boolean apmode;
	private int type;

	/**
	 * type is fixed here and has no setter, so build a new event for a different code.
	 */
	public CloudEvent(final int type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public ArrayList<CloudDeviceInfo> getDeviceList() {
		return deviceList;
	}

	public ArrayList<CloudFriendInfo> getFriendList() {
		return friendList;
	}

	public JSONObject getJso() {
		return jso;
	}

	public ArrayList<CloudMsgInfo.MsgContent> getMsgList() {
		return msgList;
	}

	/**
	 * Get the results returned by the server.
	 */
	public int getResult() {
		return result;
	}

	public int getType() {
		return type;
	}

    public String getUrl() {
        return url;
    }

	public void setData(Object data) {
		this.data = data;
	}

	public void setDeviceList(ArrayList<CloudDeviceInfo> deviceList) {
		this.deviceList = deviceList;
	}

	public void setFriendList(ArrayList<CloudFriendInfo> friendList) {
		this.friendList = friendList;
	}

	public void setJso(JSONObject jso) {
		this.jso = jso;
	}

	public void setMsgList(ArrayList<CloudMsgInfo.MsgContent> msgList) {
		this.msgList = msgList;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
