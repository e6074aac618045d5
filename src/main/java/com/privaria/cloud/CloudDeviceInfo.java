/*
 * Describes one cloud device as reported in JSON. It derives capabilities from the category string
 * cat and the firmware number. Its static helpers merge status replies, low-battery messages and
 * AP-mode discovery into an existing device list in place, matching entries by deviceid. fromJson
 * fills the full record and fromJsonStatus only the status fields. updateStatus and updateLowBatt
 * also push changes to the current user's cloud storage from CloudConfig.
 */
package com.privaria.cloud;

import android.text.TextUtils;

import com.privaria.database.VEyesDeviceDatabase;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class CloudDeviceInfo implements Serializable {
	
	/**
	 * Values for the status field. They are not final, so assigning one changes it everywhere.
	 */
	public static int DEVICE_STATUS_OFFLINE = 0;
	public static int DEVICE_STATUS_ONLINE = 1;
	public static int DEVICE_STATUS_SUSPEND = 2;
	public static int DEVICE_STATUS_UPGRADE_PREPARING = 10;
	public static int DEVICE_STATUS_UPGRADING_ERROR = 11;
	public static int DEVICE_STATUS_UPGRADING = 12;
	public static int DEVICE_STATUS_UPGRADING_OK = 13;

	public static final int sLowBattery = 10;

	public static final String CAT_BatCam = "batcam";
	public static final String CAT_DoorBell = "doorbell";
	public static final String CAT_Lock = "lock";
	public static final String CAT_SOLAR = "solar";
	public static final String CAT_IPCAM = "ipcam";
	public static final String CAT_PANO = "pano";
	public static final String CAT_PanoCam = "panocam";
	public static final String CAT_SMART = "smart";

	public String deviceid;
	public String serialnum;
	public int status;
	/**
	 * True only when the JSON field "AP" equals 1, or when updateDeviceList selects this device.
	 */
	public boolean apmode = false;
	/**
	 * Set to true by every update helper on each entry it touches, and never cleared in this
	 * class.
	 */
	public boolean refresh;
	public int firmware;
	public int mcu;
	public String macaddress;
	public String module;
	public String manufacture;
	public int updatetime;
	public int usertype;
	public int battery = -1;  //-1:unknown, 0:lowbattery
	public int percent;
	public int lasttime;
	public int lastlowbatt;
	public int loginreason;
	public int expiretime;
	public int disable;
	public String cat;
	public String devicename;
	public String ap_ssid;
	public String ap_ip;

	@Override
	public String toString() {
		return "@" + Integer.toHexString(hashCode()) + ">> id:" + deviceid + ", serial:" + serialnum + ", status:" + status +
				", apmode:" + apmode + ", firmware:" + firmware + ", mcu:" + mcu + ", mac:" + macaddress +
				", module:" + module + ", manufacture:" + manufacture + ", updatetime:" + updatetime + ", usertype:" + usertype + ", battery:" + battery +
				", percent:" + percent + ", lasttime:" + lasttime + ", lastlowbatt:" + lastlowbatt +
				", loginreason:" + loginreason + ", expiretime:" + expiretime + ", disable:" + disable;
	}

	public String getAp_ip() {
		return ap_ip;
	}

	public String getAp_ssid() {
		return ap_ssid;
	}

	public int getBattery() {
		return this.battery;
	}

	public String getCat() {
		return cat;
	}

	public String getDeviceid() {
		return deviceid;
	}

	public String getDevicename() {
		return devicename;
	}

	public int getDisable() {
		return disable;
	}

	public int getExpiretime() {
		return expiretime;
	}


	public int getFirmware() {
		return firmware;
	}

	public int getLastlowbatt() {
		return lastlowbatt;
	}

	public int getLasttime() {
		return lasttime;
	}

	public int getLoginreason() {
		return loginreason;
	}

	public String getMacaddress() {
		return macaddress;
	}

	public String getManufacture() {
		return manufacture;
	}

	public int getMcu() {
		return mcu;
	}

	public String getModule() {
		return module;
	}

	public int getPercent() {
		return percent;
	}

	public String getSerialnum() {
		return serialnum;
	}

	public int getStatus() {
		return status;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public int getUsertype() {
		return usertype;
	}

	public boolean hasBattery() {
		// && binds before ||. With an empty cat, only firmware up to 103 counts: cat "" with fw
		// 103 gives true, and fw 104 gives false. Otherwise cat must be batcam, doorbell or lock.
		if (TextUtils.isEmpty(cat) && firmware <= 103 || cat != null && (cat.equals(CAT_BatCam) || cat.equals(CAT_DoorBell) || cat.equals((CAT_Lock)))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks run in order. Batcam and panocam return true; a doorbell returns false only for
	 * module exactly "VH820 M01". A doorbell needs a non-null module here, which fromJson
	 * guarantees by storing "" when "mod" is missing.
	 */
	public boolean hasSDCard() {
		if (isBatCam()) return true;

		if (isPano()) return true;  //Pano Camera must have SD Card

		if (isDoorBell()) {
			if (getModule().equals("VH820 M01")) {
				return false;  //this doorbell module has no SD Card
			} else {
				return true;  //all other doorbells have SD Card
			}
		} else {
			if (isLock()) {
				return false;  //no lock with SD Card
			} else {
				return true;   //all others not lock or doorbell have SD Card.
			}
		}
	}

	/**
	 * Compares with the literal "apbox", which has no CAT_ constant.
	 */
	public boolean isApBox() {
		return "apbox".equals(cat);
	}

	/**
	 * Calling equals on the constant makes this null-safe. The other is* checks work the same way.
	 */
	public boolean isBatCam() {
		return CAT_BatCam.equals(cat);
	}

	public boolean isDoorBell() {
		return CAT_DoorBell.equals(cat);
	}

	/**
	 * Relay is forced for a batcam below firmware 125 (124 gives true), for a doorbell below 120,
	 * and for every panocam.
	 */
	public boolean isForceRelayInP2PMode() {
		if (isBatCam() && getFirmware() < 125) {
			return true;
		} else  if (isDoorBell() && getFirmware() < 120) {
			return true;
		} else  if (isPano()) {
			return true;
		} else  {
			return false;
		}
	}

	public boolean isLock() {
		return CAT_Lock.equals(cat);
	}

	/**
	 * Matches CAT_PanoCam ("panocam"), not CAT_PANO ("pano").
	 */
	public boolean isPano() {
		return CAT_PanoCam.equals(cat);
	}

	/**
	 * Only batcam or doorbell at firmware 137 or above return true. Every later branch returns
	 * false.
	 */
	public boolean isSupportOssline() {
		if (isBatCam() && getFirmware() >= 137) {
			return true;
		} else  if (isDoorBell() && getFirmware() >= 137) {
			return true;
		} else  if (isPano()) {
			return false;
		} else  if (isApBox()) {
			return false;
		} else  {
			return false;
		}
	}

	/**
	 * A batcam qualifies at firmware 125 or above, or in AP mode at any firmware. A doorbell needs
	 * 120, a panocam needs 38, and a lock always qualifies.
	 */
	public boolean isSupportRealtimeVoice() {
		if (isBatCam() && (getFirmware() >= 125 || apmode)) {
			return true;
		} else  if (isDoorBell() && getFirmware() >= 120) {
			return true;
		} else  if (isPano() && getFirmware() >= 38) {
			return true;
		} else  if (isLock()) {
			return true;
		} else  {
			return false;
		}
	}

	public void setAp_ip(String ap_ip) {
		this.ap_ip = ap_ip;
	}

	public void setAp_ssid(String ap_ssid) {
		this.ap_ssid = ap_ssid;
	}

	public void setBattery(int battery) {
		this.battery = battery;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public void setDisable(int disable) {
		this.disable = disable;
	}

	public void setExpiretime(int expiretime) {
		this.expiretime = expiretime;
	}

	public void setFirmware(int firmware) {
		this.firmware = firmware;
	}

	public void setLastlowbatt(int lastlowbatt) { this.lastlowbatt = lastlowbatt; }

	public void setLasttime(int lasttime) {
		this.lasttime = lasttime;
	}

	public void setLoginreason(int loginreason) {
		this.loginreason = loginreason;
	}

	public void setMacaddress(String macaddress) {
		this.macaddress = macaddress;
	}

	public void setManufacture(String manufacture) {
		this.manufacture = manufacture;
	}

	public void setMcu(int mcu) {
		this.mcu = mcu;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setSerialnum(String serialnum) {
		this.serialnum = serialnum;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	private static final String TAG = "VEyes_CloudDeviceInfo";

	/**
	 * optString gives "" and optInt gives 0 for missing keys, so the string fields are never null
	 * here. The short keys map as "sn" to serialnum, "mod" to module, "man" to manufacture,
	 * "dname" to devicename, "fw" to firmware and "time" to lasttime. battery is not read and
	 * stays -1. A null jso throws inside the try and yields null.
	 */
	public static CloudDeviceInfo fromJson(JSONObject jso) {
		try {
			CloudDeviceInfo device = new CloudDeviceInfo();
			device.deviceid = jso.optString("deviceid");
			device.serialnum = jso.optString("sn");
			device.macaddress = jso.optString("mac");
			device.module = jso.optString("mod");
			device.manufacture = jso.optString("man");
			device.devicename = jso.optString("dname");
			device.firmware = jso.optInt("fw");
			device.updatetime = jso.optInt("updatetime");
			device.status = jso.optInt("status");
			device.usertype=jso.optInt("usertype");
			device.percent = jso.optInt("percent");
			device.mcu = jso.optInt("mcu");
			device.lasttime = jso.optInt("time");
			device.lastlowbatt = jso.optInt("lastlowbatt");
			device.loginreason = jso.optInt("loginreason");
			device.cat = jso.optString("cat");
			device.ap_ssid = jso.optString("ap_ssid");
			device.ap_ip = jso.optString("ap_ip");
			device.expiretime = jso.optInt("expiretime");
			device.disable = jso.optInt("disable");
			if (jso.optInt("AP", 0) == 1) {
                device.apmode = true;
			}
			return device;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds a partial record for updateStatus, so battery stays -1 and every other field keeps
	 * its default.
	 */
	public static CloudDeviceInfo fromJsonStatus(JSONObject jso) {
		try {
			CloudDeviceInfo device = new CloudDeviceInfo();
			device.deviceid = jso.optString("deviceid");
			device.status = jso.optInt("status");
			device.lasttime = jso.optInt("time");
			device.loginreason = jso.optInt("loginreason");
			device.apmode = (jso.optInt("AP", 0) == 1);
			return device;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The cloud storage must be open, since a null from getCloudStorage throws here. For each
	 * status entry, the first list entry with the same deviceid gets status, lasttime and
	 * loginreason copied, so an unknown id is ignored. apmode is not copied, and entries in list
	 * need non-null deviceids.
	 */
	public static void updateStatus(List<CloudDeviceInfo> list, List<CloudDeviceInfo> listStatus) {
		VEyesDeviceDatabase cloudstorage = CloudConfig.getCloudStorage();
		cloudstorage.updateDeviceStatus(list, listStatus);
		boolean needNotify = false;
		for (CloudDeviceInfo info2:listStatus) {
			String deviceid2 = info2.deviceid;
			for(CloudDeviceInfo info1:list) {
				String deviceid1 = info1.deviceid;
				if (deviceid1.equals(deviceid2)) {
					if (!needNotify && (info1.status != info2.status || info1.lasttime != info2.lasttime)) {
						needNotify = true;
					}
					info1.status = info2.status;
					info1.lasttime = info2.lasttime;
					info1.loginreason = info2.loginreason;

					info1.refresh = true;
					break;
				}
			}
		}
	}

	/**
	 * Each message updates the first device with the same deviceid, setting battery to 0 and
	 * lastlowbatt to msg.time. Storage is written only if at least one lastlowbatt actually
	 * changed. If every message repeats the stored time, memory is still updated but nothing is
	 * written.
	 */
	public static void updateLowBatt(List<CloudDeviceInfo> list_cloud, List<CloudMsgInfo.MsgContent> list_msg) {
		boolean needNotify = false;
		for (CloudMsgInfo.MsgContent msg:list_msg) {
			String deviceid = msg.deviceid;
			for (CloudDeviceInfo cloud : list_cloud) {
				if (cloud.deviceid.equals(deviceid)) {
					if (needNotify == false) {
						if (cloud.lastlowbatt != msg.time) {
							needNotify = true;
						}
					}
					cloud.lastlowbatt = msg.time;
					cloud.battery = 0;
					cloud.refresh = true;
					break;
				}
			}
		}

		if (needNotify) {//list has changed;
			VEyesDeviceDatabase cloudstorage = CloudConfig.getCloudStorage();
			cloudstorage.updateAllDeviceInfo(list_cloud);
		}
	}

	/**
	 * Marks the entry matching info's deviceid as in AP mode and renames it from
	 * STCPServerConn.getAPName() when that name is non-empty. Every other entry drops to apmode
	 * false and status 0. If nothing matched, info itself is appended in AP mode; when it is
	 * already present, its other fields are not merged.
	 */
	public static void updateDeviceList(List<CloudDeviceInfo> list, CloudDeviceInfo info) {
		String deviceid_source = info.deviceid;
		boolean add = true;
		for (CloudDeviceInfo cloud:list) {
			String deviceid_dest = cloud.deviceid;
			if (deviceid_dest.equals(deviceid_source)) {
				cloud.apmode = true;
				final String name = STCPServerConn.getAPName();
				if (!TextUtils.isEmpty(name)) {
					cloud.setDevicename(name);
				}
				add = false;
			} else {
				cloud.apmode = false;
				cloud.status = 0;
			}
		}
		if (add) {
			info.apmode = true;
			final String name = STCPServerConn.getAPName();
			if (!TextUtils.isEmpty(name)) {
				info.setDevicename(name);
			}
			list.add(info);
		}
	}
}
