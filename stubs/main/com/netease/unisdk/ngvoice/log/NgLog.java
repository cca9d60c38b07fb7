/*
 * Stand-in for the NetEase voice SDK's NgLog (outside code that can't be had): its debug switch,
 * which RecorderUtils turns on.
 */
package com.netease.unisdk.ngvoice.log;

public class NgLog {
    private static boolean isDebug = false;
}
