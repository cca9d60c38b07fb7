package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * What an observer receives: the event type and its data (code, message and, if any, data). Its
 * string form is JSON.
 */
public class ObserverMessage extends ValueObject {
    public String type;
    /**
     * The constructor keeps the map as given, null included.
     */
    public Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }
}
