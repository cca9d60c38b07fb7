/*
 * Delivers a NativeMessage to Unity: the public sendMessage stores the target game object, method
 * name and message in fields of the single instance, then the private sendMessage serializes the
 * message with Gson and hands it to UnityPlayer.UnitySendMessage. Because these fields are shared
 * state, each call overwrites the previous target before sending.
 */
package com.pridalio.gamebase.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebaseJsonUtil;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

/**
 * @ingroup NetworkMessage
 * @brief Unity로 메세지 전송
 * @details
 * 네이티브 처리 결과 메세지를 Unity로 전송하기 위한 객체이다.
 */
public class UnityMessageSender {

    private static UnityMessageSender instance = null;

    private String domain = GamebasePluginUtil.makeDomain(UnityMessageSender.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(UnityMessageSender.class.getSimpleName());

    private String gameObjectName;
    private String requestMethodName;
    private NativeMessage message;

    public static UnityMessageSender getInstance() {

        if(instance == null) {
            instance = new UnityMessageSender();
        }

        return instance;
    }

    private void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    private void setRequestMethodName(String requestMethodName) {
        this.requestMethodName = requestMethodName;
    }

    private void setMessage(NativeMessage message) {
        this.message = message;
    }

    private void sendMessage() {
        // A null name throws NullPointerException here, while an empty name skips sending with
        // only a warning.
        if (gameObjectName.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "Game object for HSP is empty. Failed to send unity message."));
            return;
        }

        // The error field already holds a JSON string, so Gson writes it as escaped text inside
        // this object.
        String jsonString = new Gson().toJson(message);

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("sendMessage jsonString : %s", GamebaseJsonUtil.toPrettyJsonString(message))));

        UnityPlayer.UnitySendMessage(this.gameObjectName, this.requestMethodName, jsonString);
    }

    // 외부에서 사용하는 메세지 전송 API
    public void sendMessage(String gameObjectName, String requestMethodName, NativeMessage message) {
        // All three setters must run first, because the private sendMessage reads the fields
        // rather than parameters.
        setGameObjectName(gameObjectName);
        setRequestMethodName(requestMethodName);
        setMessage(message);

        sendMessage();
    }
}
