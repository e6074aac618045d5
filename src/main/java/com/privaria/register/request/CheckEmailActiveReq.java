/*
 * Holds the fields of an email-activity check request, with language defaulting to "en".
 */
package com.privaria.register.request;

public class CheckEmailActiveReq {
    public String email;
    public int iscreate;
    public String appname;
    public String language = "en";
}
