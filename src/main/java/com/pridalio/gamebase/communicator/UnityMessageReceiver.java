/*
 * Entry points for calls from Unity: initialize builds an object of a named class by reflection,
 * while getSync and getAsync parse a JSON request into a UnityMessage and hand it to the listener
 * registered under its scheme in DelegateManager. getSync passes the listener's string back to the
 * caller, and getAsync returns nothing.
 */
package com.pridalio.gamebase.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebaseJsonUtil;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.message.UnityMessage;

/**
 * @ingroup NetworkMessage
 * @brief 네이티브 요청 메세지 처리
 * @details
 * 네이티브 요청 메세지 처리를 위한 객체이다.
 */
public class UnityMessageReceiver {

    private static String domain = GamebasePluginUtil.makeDomain(UnityMessageReceiver.class.getSimpleName());
    private static String prefix = GamebasePluginUtil.makePrefix(UnityMessageReceiver.class.getSimpleName());

    /**
     * Any failure, including an unknown class name, is logged as two warnings and swallowed, so
     * the caller gets no signal.
     */
    public static void initialize(String className) {
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize className : %s", className)));

        try {
            initializeClass(className);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize  failed : %s", className)));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    // Native 클래스의 객체를 생성한다.
    private static void initializeClass(String className) throws ReflectionException {
        try {
            // Only the side effects of construction matter, since the new object is discarded; the
            // class needs an accessible no-argument constructor.
            ClassUtil.getClassForName(className).newInstance();
        } catch (Exception e) {
            final String message = "Not supported className(" + className + ")";
            throw new ReflectionException(message, e);
        }
    }

    public static String getSync(String jsonString) {

        // The pretty form is built only for the log and is null for text that is not a JSON
        // object; parsing below still uses the raw string.
        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonString))));

        UnityMessage msg = new UnityMessage();
        // The empty instance only supplies the class for Gson and is replaced by the parsed
        // result.
        msg = new Gson().fromJson(jsonString, msg.getClass());

        // With no sync listener under msg.scheme, getSyncDelegate returns null and this call
        // throws NullPointerException.
        String result = DelegateManager.getInstance().getSyncDelegate(msg.scheme).onSyncDelegate(msg);

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync returnValue : %s", result)));

        return result;
    }

    public static void getAsync(String jsonString) {

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getAsync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonString))));

        UnityMessage msg = new UnityMessage();
        msg = new Gson().fromJson(jsonString, msg.getClass());

        // Same lookup as getSync but against the async map, so an unregistered scheme throws here
        // too.
        DelegateManager.getInstance().getAsyncDelegate(msg.scheme).onAsyncDelegate(msg);

    }

}
