/*
 * Holds the SDK version string that GamebaseSystemInfo.getSDKVersion returns.
 */
package com.pridalio.android.gamebase;

public class GamebaseVersion
{
    public static final String SDK_VERSION = "1.13.0";
}
