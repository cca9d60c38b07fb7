package com.pridalio.android.iap.database;

import org.json.JSONArray;

/**
 * The outcome of one query: the rows a select read (one object per row), or the error.
 */
public class QueryResult {
    private final boolean success;
    private final JSONArray data;
    private final String errorMessage;

    QueryResult(boolean success, JSONArray data, String errorMessage) {
        this.success = success;
        // Null for a failed query and for any statement that is not a select. A select that
        // matches nothing gives an empty array.
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public JSONArray getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
