package com.pridalio.gamebase.common;

/**
 * Error codes in the 12xxx range are reserved for failures raised inside this plugin layer.
 */
public class GamebasePluginErrorCode {
    /* 12xxx : Plugin Error (GamebasePlugin) */
    public static final int NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN  = 12001;
}
