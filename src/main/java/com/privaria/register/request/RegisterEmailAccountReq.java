/*
 * Holds the uuid, password, code and app name for an email account registration request.
 */
package com.privaria.register.request;

public class RegisterEmailAccountReq {
    public String uuid;
    public String password;
    public String code;
    public String appname;
}
