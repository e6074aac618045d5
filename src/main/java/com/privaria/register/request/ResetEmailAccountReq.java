/*
 * Holds the uuid, password, code and app name for an email account reset request.
 */
package com.privaria.register.request;

public class ResetEmailAccountReq {
    public String uuid;
    public String password;
    public String code;
    public String appname;
}
