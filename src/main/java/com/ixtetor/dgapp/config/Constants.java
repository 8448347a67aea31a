/*
 * Holds the server base URL, the SDK app id and the start and login page URLs. MainActivity loads
 * MAIN_URL and App registers with APP_ID.
 */
package com.ixtetor.dgapp.config;

/**
 * Constants used throughout the application.
 */
public class Constants {
    public static final String SERVER_URL = "https://app.example/dgb-api/";

    /**
     * 微信应用id
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 打开app进入的页面
     */
    public static final String MAIN_URL = "https://app.example";
    /**
     * 登录页面
     */
    public static final String LOGIN_URL = "https://app.example/#/login";
}
