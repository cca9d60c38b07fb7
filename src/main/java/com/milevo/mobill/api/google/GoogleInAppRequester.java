/*
 * Sends Google Play purchase verification to the billing server through one requester. A holder
 * class creates it lazily and getInstance returns it. Each request goes out on a JSON request
 * runner, and InAppResponseListener turns the reply into an InAppResult.
 */
package com.milevo.mobill.api.google;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONObject;

final class GoogleInAppRequester extends AbstractInAppRequester {

    private static final class GoogleInAppRequesterHolder {
        public static final GoogleInAppRequester instance = new GoogleInAppRequester();
    }

    private GoogleInAppRequester() {
    }

    static GoogleInAppRequester getInstance() {
        return GoogleInAppRequesterHolder.instance;
    }

    /**
     * POSTs params as the JSON body to the verify API; the reply reaches the callback through
     * InAppResponseListener.
     */
    @Override
    public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {
        // The target is the verify path the base requester supplies, and the body carries params
        // unchanged.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri()).method(HttpMethod.POST)
                .enableJsonBody(true).params(params);

        // The listener maps the server's {code, message, result} reply, or a network failure, to
        // an InAppResult before the callback runs.
        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }
}
