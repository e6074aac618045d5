/*
 * Reads the build channel from the APP_CHANNEL manifest meta-data and sets one matching static
 * flag. It also reads debug bits from the default shared preferences into static switches. Other
 * code reads these switches; for example, UpdateManager reads gBDebugFlagSwitch to decide whether
 * to log request URLs, bodies and responses. The static setter applies the same bit tests to a
 * value it is passed.
 */
package com.privaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class APPChannelManager {

    private final static String TAG = "APPChannelManager";
    public static final String APP_CHANNEL_UNKNOWN = "unknown";
    public static final String APP_CHANNEL_GOOGLEPLAY = "googleplay";
    public static final String APP_CHANNEL_GENERAL = "general";
    public static final String APP_CHANNEL_INTERNAL = "internal";
    /**
     * Key of the application meta-data entry in the manifest that names the channel.
     */
    private static final String APP_CHANNEL_META = "APP_CHANNEL";

    /**
     * Set to true by the constructor when the channel matches. Nothing in this class sets these
     * flags back to false.
     */
    public static boolean bGooglePlayChannel = false;
    public static boolean bGeneralChannel = false;
    public static boolean bInternalChannel = false;

    public static boolean gBDebugFlagSwitch = true;
    public static boolean gBDebugVoiceStream = false;

    /**
     * Channel names are compared ignoring case. An unmatched name, including "unknown", leaves all
     * three channel flags unchanged. The debug switches are loaded afterwards from preferences.
     */
    public APPChannelManager(Context appContext) {
        String mChannel = getChannelName(appContext);
        if( mChannel.equalsIgnoreCase(APPChannelManager.APP_CHANNEL_GOOGLEPLAY) ){
            bGooglePlayChannel = true;
        }
        else if( mChannel.equalsIgnoreCase(APPChannelManager.APP_CHANNEL_GENERAL) ){
            bGeneralChannel = true;
        }
        else if(mChannel.equalsIgnoreCase(APPChannelManager.APP_CHANNEL_INTERNAL) ){
            bInternalChannel = true;
        }

        getDebugFlagSwitch(appContext);
        getVoiceStreamSwitch(appContext);
    }
  /*
   * @return String the app channel name
   */

    public static String getChannelName(Context mContext) {
        // Returns the meta-data string under APP_CHANNEL. If the package lookup throws
        // NameNotFoundException, it returns "unknown".
        String channelName;
        try {
            channelName = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(APP_CHANNEL_META);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channelName = APP_CHANNEL_UNKNOWN;
        }
        return channelName;
    }

    private void getDebugFlagSwitch(Context mContext)
    {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // debug_flag defaults to 0 when it has never been stored, and bit 0 is the bit tested
        // here.
        int lSwitch = mSettings.getInt("debug_flag", 0);

        if (1 ==  (lSwitch & 1))
        {
            gBDebugFlagSwitch = true;
        }
        else
        {
            gBDebugFlagSwitch = true;
        }
    }

    public static  void getVoiceStreamSwitch(Context mContext)
    {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
        int lSwitch = mSettings.getInt("debug_flag", 0);

        // Bit 1 of debug_flag drives gBDebugVoiceStream: a stored 2 or 3 gives true, while 0 or 1
        // gives false.
        if (1 ==  ((lSwitch>>1) & 1))
        {
            gBDebugVoiceStream = true;
        }
        else
        {
            gBDebugVoiceStream = false;
        }
    }

    /**
     * Applies the same bit 0 and bit 1 tests to the passed value without writing it to
     * preferences. For example, 2 turns gBDebugVoiceStream on.
     */
    public static void setDebugFlagSwitch(int lSwitch)
    {
        if (1 ==  (lSwitch & 1))
        {
            gBDebugFlagSwitch = true;
        }
        else
        {
            gBDebugFlagSwitch = true;
        }

        if (1 ==  ((lSwitch>>1) & 1))
        {
            gBDebugVoiceStream = true;
        }
        else
        {
            gBDebugVoiceStream = false;
        }

    }


}
