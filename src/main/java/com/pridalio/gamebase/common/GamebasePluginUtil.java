package com.pridalio.gamebase.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;

/**
 * @ingroup Util
 * @brief 플러그인 로그 메세지 생성 및 Unity 에러 메세지 전송
 * @details
 * 로그용 도메인/접두어/메세지를 만들고 에러를 Unity로 전달하기 위한 유틸이다.
 */
public class GamebasePluginUtil {

    // GamebasePlugin TAG
    public static String tag = "Unity";

    public static String makeDomain(String worker) {
        // For example, "UnityMessageSender" becomes
        // "com.pridalio.gamebase.androidplugin.UnityMessageSender".
        return String.format("%s%s", "com.pridalio.gamebase.androidplugin.", worker);
    }

    public static String makePrefix(String worker) {
        // For example, "UnityMessageSender" becomes "[Plugin][UnityMessageSender]", which
        // makeMessage then joins to the text with one space.
        return String.format("%s[%s]", "[Plugin]", worker);
    }

    public static String makeMessage(String prefix, String message) {
        return String.format("%s %s", prefix, message);
    }

    public static void sendMessage(UnityMessage msg, int errorCode, String errorMessage, Exception ex) {
        // The error is sent back to the same game object, method, scheme and handle the request
        // came with, so the Unity side can match it to its callback.
        GamebaseException error = GamebaseError.newError(errorMessage, errorCode, ex);

        UnityMessageSender.getInstance().sendMessage(msg.gameObjectName, msg.requestMethodName,
                new NativeMessage(msg.scheme, msg.handle, error, null, null));
    }

}
