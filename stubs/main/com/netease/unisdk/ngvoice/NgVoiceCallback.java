/*
 * Stand-in for the NetEase voice SDK's NgVoiceCallback (outside code that can't be had): the voice
 * events the SDK reports, as RecorderUtils receives them.
 */
package com.netease.unisdk.ngvoice;

public interface NgVoiceCallback {
    void onRecordFinish(boolean isSuccess, String result, float time, String id);

    void onUploadFinish(boolean isSuccess, String id, String result);

    void onTranslateFinish(String id, String result);

    void onDownloadFinish(boolean isSuccess, String id, String path);

    void onPlaybackFinish(boolean isSuccess);

    void onRequestPermissions(boolean isSuccess);
}
