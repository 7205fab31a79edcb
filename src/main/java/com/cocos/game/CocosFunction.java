/*
 * Lists the function names the game script may pass through JsbBridge, and maps an incoming name
 * back to its constant by exact, case-sensitive comparison with each constant's declared name.
 */
package com.cocos.game;

/**
 * 游戏脚本经 JsbBridge 调用的函数名，脚本发送的名字即常量名
 */
public enum CocosFunction {
    DE_BUG,
    SEND_URL_AND_TOKEN,
    GET_DEVICE_INFORMATION,
    WX_LOGIN,
    GET_WX_APPID,
    INIT_LOCATION,
    GET_LOCATION_INFO,
    GET_PACKAGE_NAME,
    GET_CLIPBOARD_CONTENT,
    COPY_TO_CLIPBOARD,
    CHECK_UPDATE_APP,
    CHECK_APP_INSTALLED,
    IS_USB_DEBUG_ENABLED,
    IS_DEVELOPMENT_SETTING_ENABLED,
    IS_DEVICE_ROOTED,
    GET_SHA1,
    IS_ACCESSIBILITY_ENABLED,
    GET_USD_CHANGE_TO_RMB_RATE,
    GET_AGENT_CODE,
    GET_AD_DATA,
    OPEN_URL,
    SHOW_DEBUG_UI,
    GET_APP_VERSION,
    SAVE_PICTURE,
    GET_ALL_APP_INSTALLED,
    GET_UUID;

    /**
     * Returns the declared constant name, so the name the script sends and the name a reply is
     * sent under are the same text, e.g. GET_LOCATION_INFO.
     */
    public String getFunctionName() {
        return name();
    }

    /**
     * @return 名字对应的函数，未知的名字返回 null
     */
    public static CocosFunction fromString(String functionName) {
        // A linear scan over all constants; a null name matches none, because equals(null) is
        // false, so it also returns null.
        for (CocosFunction function : values()) {
            if (function.getFunctionName().equals(functionName)) {
                return function;
            }
        }
        return null;
    }
}
