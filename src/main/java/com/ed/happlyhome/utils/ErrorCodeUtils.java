/*
 * Turns a numeric error code from a server reply into a localized, user-facing message by looking
 * it up in the app's string resources. The single static method needs the Context only to call
 * getString, so it keeps no state and can be used from any component that has a Context. Codes
 * fall into blocks by their leading digit (1xxx, 2xxx, 3xxx, 6xxx, 9xxx). Each case maps one code
 * to one resource, and every unlisted code gets the same text as 9000.
 */
package com.ed.happlyhome.utils;

import android.content.Context;

import com.ed.happlyhome.R;

/**
 * Holds only a static lookup and has no fields, so nothing needs to be created or reset before
 * getErrorCode is called.
 */
public class ErrorCodeUtils {

    /***
     *   错误码
     *
     * ******/

    public static String getErrorCode(Context mContext, int code) {

        // err is assigned in every branch, default included, so it is always set before the
        // return; mContext must be non-null because each branch calls getString on it.
        String err;
        // Matching is on the exact int with no ranges, so for example 1024 and 1026 to 1032 have
        // no case and reach default.
        switch (code) {
            // The 1001 to 1023 run is unbroken, and each code in it has its own resource for
            // account, password, verification-code and family-member failures.
            case 1001:
                err = mContext.getString(R.string.logon_failed);
                break;
            case 1002:
                err = mContext.getString(R.string.registr_failed);
                break;
            case 1003:
                err = mContext.getString(R.string.user_already_existed);
                break;
            case 1004:
                err = mContext.getString(R.string.verification_code_error);
                break;
            case 1005:
                err = mContext.getString(R.string.original_password_error);
                break;
            case 1006:
                err = mContext.getString(R.string.sms_failure);
                break;
            case 1007:
                err = mContext.getString(R.string.user_not_exist);
                break;
            case 1008:
                err = mContext.getString(R.string.insufficient_access_err);
                break;
            case 1009:
                err = mContext.getString(R.string.user_exception);
                break;
            case 1010:
                err = mContext.getString(R.string.account_password_error);
                break;
            case 1011:
                err = mContext.getString(R.string.phone_number_registered);
                break;
            case 1012:
                err = mContext.getString(R.string.account_inactive);
                break;
            case 1013:
                err = mContext.getString(R.string.email_been_registered);
                break;
            case 1014:
                err = mContext.getString(R.string.verification_code_expired);
                break;
            case 1015:
                err = mContext.getString(R.string.reset_password_failed);
                break;
            case 1016:
                err = mContext.getString(R.string.change_password_failed);
                break;
            case 1017:
                err = mContext.getString(R.string.upload_image_failure);
                break;
            case 1018:
                err = mContext.getString(R.string.family_members_already_exist);
                break;
            case 1019:
                err = mContext.getString(R.string.add_family_members_failed);
                break;
            case 1020:
                err = mContext.getString(R.string.Del_family_member_failed);
                break;
            case 1021:
                err = mContext.getString(R.string.modify_family_members_fail);
                break;
            case 1022:
                err = mContext.getString(R.string.modify_user_info_failed);
                break;
            case 1023:
                err = mContext.getString(R.string.add_family_members);
                break;


            // 1024 is skipped, so a 1024 reply shows the server_busy text from default rather than
            // a specific message; 1025 and 1033 are the only other 1xxx codes handled.
            case 1025:
                err = mContext.getString(R.string.user_pwd_err);
                break;
            case 1033:
                err = mContext.getString(R.string.repeat_verification_code);
                break;

            // 2001 to 2011 cover request and token errors, but 2010 has no case and falls through
            // to default.
            case 2001:
                err = mContext.getString(R.string.request_parameter_error);
                break;
            case 2002:
                err = mContext.getString(R.string.token_invalid);
                break;
            case 2003:
                err = mContext.getString(R.string.token_overdue);
                break;
            case 2004:
                err = mContext.getString(R.string.token_err);

                break;
            case 2005:
                err = mContext.getString(R.string.data_empty);
                break;
            case 2006:
                err = mContext.getString(R.string.device_other_login);
                break;
            case 2007:
                err = mContext.getString(R.string.server_error);
                break;
            case 2008:
                err = mContext.getString(R.string.upload_file_err);
                break;
            case 2009:
                err = mContext.getString(R.string.upload_image_format_err);
                break;
            case 2011:
                err = mContext.getString(R.string.data_already_exists);
                break;


            // 3001 to 3026 form one unbroken run of device and scene codes, each with its own
            // resource.
            case 3001:
                err = mContext.getString(R.string.add_device_failed);
                break;
            case 3002:
                err = mContext.getString(R.string.device_not_exist);
                break;
            case 3003:
                err = mContext.getString(R.string.device_exists);
                break;
            case 3004:
                err = mContext.getString(R.string.device_not_online);
                break;
            case 3005:
                err = mContext.getString(R.string.equipment_failure);
                break;
            case 3006:
                err = mContext.getString(R.string.device_connection_timeout);
                break;
            case 3007:
                err = mContext.getString(R.string.equipment_spoilage);
                break;
            case 3008:
                err = mContext.getString(R.string.device_share_failed);
                break;
            case 3009:
                err = mContext.getString(R.string.equipment_authorized);
                break;
            case 3010:
                err = mContext.getString(R.string.device_authorization_failed);
                break;
            case 3011:
                err = mContext.getString(R.string.device_del_failed);
                break;
            case 3012:
                err = mContext.getString(R.string.device_cmd_error);
                break;
            case 3013:
                err = mContext.getString(R.string.invalid_oper);
                break;
            case 3014:
                err = mContext.getString(R.string.device_type_not_exist);
                break;
            case 3015:
                err = mContext.getString(R.string.up_device_fail);
                break;
            case 3016:
                err = mContext.getString(R.string.add_scenario_failure);
                break;
            case 3017:
                err = mContext.getString(R.string.modify_scenario_failure);
                break;
            case 3018:
                err = mContext.getString(R.string.del_scenario_failure);
                break;
            case 3019:
                err = mContext.getString(R.string.scene_not_exist);
                break;


            case 3020:
                err = mContext.getString(R.string.delete_device_failed);
                break;
            case 3021:
                err = mContext.getString(R.string.add_device_scene_failed);
                break;
            case 3022:
                err = mContext.getString(R.string.del_device_scene_failed);
                break;
            case 3023:
                err = mContext.getString(R.string.device_scenario_already_exists);
                break;
            case 3024:
                err = mContext.getString(R.string.device_not_license_itself);
                break;
            case 3025:
                err = mContext.getString(R.string.device_not_license_owner);
                break;
            case 3026:
                err = mContext.getString(R.string.device_shared);
                break;


            // 6002 is the only 6xxx code handled; any other 6xxx value gets the default text.
            case 6002:
                err = mContext.getString(R.string.room_exists);
                break;


            // 9000 and default both resolve to R.string.server_busy, so the returned string alone
            // cannot tell whether the code was 9000 or simply unknown.
            case 9000:
                err = mContext.getString(R.string.server_busy);
                break;
            case 9001:
                err = mContext.getString(R.string.oper_fail);
                break;
            case 9002:
                err = mContext.getString(R.string.version_error);
                break;
            // Catches every unlisted code, including zero and negative values; for example
            // getErrorCode(ctx, -404) returns the server_busy string.
            default:
                err = mContext.getString(R.string.server_busy);
                break;

        }

        // The string comes from the Context's resources, so its language follows that Context's
        // current configuration.
        return err;
    }
}
