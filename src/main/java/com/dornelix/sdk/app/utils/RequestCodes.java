package com.dornelix.sdk.app.utils;

/**
 * Request codes of activity results and permission requests. They fit in 16 bits, as support
 * fragments require, and differ from the local codes of the screens (1, 3, 4, 101).
 */
public class RequestCodes {

    public static final int TOU_UPDATE = 0x201;
    public static final int REQUEST_PERMISSION = 0x202;
    public static final int REQUEST_PICK_IMAGE = 0x203;
    public static final int REQUEST_PICK_VIDEO_FILE = 0x204;
    public static final int REQUEST_PICK_CAMERA = 0x205;
    public static final int ORDER_SET_FE_PIN_REQUEST = 0x206;
    public static final int ORDER_SET_FE_ADD_ACCOUNT = 0x207;
}
