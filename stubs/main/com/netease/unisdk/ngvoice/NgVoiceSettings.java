/*
 * Stand-in for the NetEase voice SDK's NgVoiceSettings (outside code that can't be had): the
 * settings RecorderUtils hands to the voice manager.
 */
package com.netease.unisdk.ngvoice;

public class NgVoiceSettings {
    public int maxDuration;
    public String url;
    public String useragent;
    public String uid;
    public String host;
    public String tousers;
    public String keep_type;
}
