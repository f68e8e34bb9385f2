/*
 * Static integer request and result codes and one string key, shared as constants.
 */
package com.ralvazo.easyhome;

public class Constant {
    public static final int REQUEST_LOGIN = 0x0001;
    public static final int REQUEST_LOGOUT = 0x0002;

    /**
     * The success code sits apart from the request codes 0x0001 to 0x0004.
     */
    public static final int RESULT_SUCCESS = 0x1001;
    public static final String ORDER = "order";
    public static final int REQUEST_IMAGE = 0x0003;
    public static final int REQUEST_SETTING = 0x0004;
}
