package com.milevo.mobill.net;

import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A billing server request, described by its Builder and sent by JSONRequestRunner.
 */
public abstract class AbstractRequest {

    public static class Builder {
        final String url;
        /**
         * GET unless method is called.
         */
        HttpMethod method = HttpMethod.GET;
        /**
         * Form-encoded unless enableJsonBody(true) is called.
         */
        boolean jsonBody;
        /**
         * A later params or addParameter call with the same name overwrites the earlier value.
         */
        final Map<String, Object> parameters = new HashMap<>();

        public Builder(String url) {
            this.url = url;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder enableJsonBody(boolean enable) {
            this.jsonBody = enable;
            return this;
        }

        /**
         * Takes every field of the object, nested objects and arrays as maps and lists.
         */
        public Builder params(JSONObject params) {
            try {
                parameters.putAll(JsonUtil.toMap(params));
            } catch (JSONException e) {
                // Rethrown unchecked so the builder chain needs no throws clause.
                throw new InAppRuntimeException(e);
            }
            return this;
        }

        public Builder addParameter(String name, Object value) {
            parameters.put(name, value);
            return this;
        }
    }
}
