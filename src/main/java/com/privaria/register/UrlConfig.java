/*
 * Holds the endpoint address, text encoding, method names and error code values shared by the
 * register client. The base address can be replaced through the register.server system property.
 * The method names are prefixed to each JSON body instead of being added to the URL.
 */
package com.privaria.register;

public class UrlConfig {
    public static final String SERVER_URL_HEAD = System.getProperty("register.server", "https://register.example");
    public static final String SERVER_URL_PORT = "";
    public static final String SERVER_URL_END = "/mailaccount/api/";
    /**
     * Concatenated once when the class loads, so changing the property afterwards has no effect.
     */
    public static final String SERVER_URL = SERVER_URL_HEAD + SERVER_URL_PORT + SERVER_URL_END;
    /**
     * Used both to encode requests and to decode replies.
     */
    public static final String CHATSET = "UTF-8";

    public static final String CHECK_EMAIL_ACTIVE = "checkemailactive";
    public static final String CHECK_EMAIL_USED = "checkemailused";
    public static final String REGISTER_EMAIL_ACCOUNT = "registeremailaccount";
    public static final String RESET_EMAIL_ACCOUNT = "resetemailaccount";

    public static final int ERR_CHECK_EMAIL_BEEN_USED = 530;
    public static final int ERR_CHECK_CODE_WRONG = 531;
    public static final int ERR_CHECK_EMAIL_NOT_EXIST = 532;
    public static final int ERR_CHECK_EMAIL_TOO_MUCH = 533;
    public static final int ERR_CHECK_CODE_OUTDATE = 512;
}
