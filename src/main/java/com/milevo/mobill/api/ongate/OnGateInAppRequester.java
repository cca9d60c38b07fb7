/*
 * Singleton requester that sends one verification as a POST with a JSON body to the verify URI
 * supplied by the superclass. It routes the response to the caller through an
 * InAppResponseListener.
 */
package com.milevo.mobill.api.ongate;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONObject;

final class OnGateInAppRequester extends AbstractInAppRequester {

    /**
     * Holder idiom: the instance is created when getInstance first touches the holder class, and
     * JVM class initialisation makes that creation happen only once.
     */
    private static final class OnGateInAppRequesterHolder {
        public static final OnGateInAppRequester instance = new OnGateInAppRequester();
    }
    
    private OnGateInAppRequester() {
        
    }
    
    static OnGateInAppRequester getInstance() {
        return OnGateInAppRequesterHolder.instance;
    }
    
    /**
     * verify api로 params를 JSON body의 POST 요청으로 보낸다.
     */
    @Override
    public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {

        AbstractRequest.Builder builder = new AbstractRequest.Builder(getVerifyApiUri()).method(HttpMethod.POST)
                .enableJsonBody(true).params(params);

        new JSONRequestRunner(builder).call(new InAppResponseListener(callback));
    }
}
