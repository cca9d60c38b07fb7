package com.milevo.mobill.api.local;

import com.google.gson.JsonElement;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppResponseListener;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Demo 버전의 In-App 처리를 하는 In-App Requester Class.
 */
class LocalInAppRequester extends AbstractInAppRequester {

    /**
     * Singleton 패턴 사용을 위한 생성자.
     */
    private LocalInAppRequester() {

    }

    /**
     * LocalInAppRequester Singleton Instance를 반환한다.
     *
     * @return LocalInAppRequester Instance.
     */
    static LocalInAppRequester getInstance() {
        return LocalInAppRequesterHolder.instance;
    }

    @Override
    public void requestVerification(JSONObject params, InAppCallback<JsonElement> callback) {
        // Sends params as a JSON body in a POST request to the verify API URI. The result reaches
        // the callback through InAppResponseListener.
        AbstractRequest.Builder builderRequest =
                new AbstractRequest.Builder(getVerifyApiUri())
                        .method(HttpMethod.POST).enableJsonBody(true).params(params);

        JSONRequestRunner request = new JSONRequestRunner(builderRequest);
        request.call(new InAppResponseListener(callback));
    }

    @Override
    public void requestMultipleVerification(JSONArray params, InAppCallback<JsonElement> callback) {
        // Demo Version에서는 구현하지 않는다
    }

    /**
     * Initialize-On-Demand 패턴 적용을 위한 Class.<br />
     *
     * LocalInAppRequester를 생성 및 보관하는 역할
     */
    private static final class LocalInAppRequesterHolder {
        public static final LocalInAppRequester instance;

        static {
            instance = new LocalInAppRequester();
        }
    }
}
