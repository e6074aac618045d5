/*
 * Holds the WeChat app id and secret sent with the token request.
 */
package com.privaria.utils.weixin;

public class WXConfig
{
	public static final String APP_ID = "xxxxxxxxxxxxxxxxxxxx";
	public static final String APP_SECRET = "xxxxxxxxxxxxxxxxxxxx";
}
