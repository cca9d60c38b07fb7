package com.pridalio.gamebase.common;

import com.google.gson.GsonBuilder;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GamebaseJsonUtil {
    private static String domain = GamebasePluginUtil.makeDomain(GamebaseJsonUtil.class.getSimpleName());
    private static String prefix = GamebasePluginUtil.makePrefix(GamebaseJsonUtil.class.getSimpleName());

    /**
     * Java 객체를 Json 문자열로 반환한다.
     *
     * @return Json 문자열
     */
    public static String toPrettyJsonString(final Object object) {
        // Gson pretty-prints with two-space indentation and newlines, so this output is for logs,
        // not for sending to Unity.
        return new GsonBuilder().setPrettyPrinting().create().toJson(object);
    }

    /**
     * Json 문자열을 Json 객체로 파싱한 뒤 정렬된 Json 문자열로 반환한다.
     *
     * @return 변환한 Json 문자열, 파싱에 실패하면 null
     */
    public static String toPrettyJsonString(String message) {
        JSONObject bodyJson = null;

        try {
            // A null, empty or non-object string such as a JSON array throws here and ends as null
            // rather than an exception.
            bodyJson = new JSONObject(message);
        } catch (JSONException e) {
            Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix,String.format("toPrettyJsonString JSONException : %s", e.getMessage())));
        }

        if (bodyJson == null)
            return null;

        return toPrettyJsonString((Object) bodyJson);
    }

}
