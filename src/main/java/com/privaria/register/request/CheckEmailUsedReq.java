/*
 * Holds the email and app name for a check on whether an email is already used.
 */
package com.privaria.register.request;

public class CheckEmailUsedReq {
    public String email;
    public String appname;
}
