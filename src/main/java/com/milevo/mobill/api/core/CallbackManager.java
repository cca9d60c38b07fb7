/*
 * Maps numeric transaction ids to caller callbacks so that a result can later be routed back by
 * id. Ids come from a shared counter, the first being 10001.
 */
package com.milevo.mobill.api.core;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppRuntimeException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class CallbackManager {
	static final int MAX_CALLBACKS = 100;

	public static Integer getTransactionId() {
		return mAtomicTxId.incrementAndGet();
	}

    static AtomicInteger mAtomicTxId = new AtomicInteger(10000);
    static Map<Integer, INECallback> callbacks = new HashMap<Integer, INECallback>();
   
    /**
     * Registering an id that is already present replaces its earlier callback.
     */
    public static void registerCallback(Integer transactionId, INECallback callback) {
    	callbacks.put(transactionId, callback);
    }

    /**
     * Throws InAppRuntimeException for an unknown id. The entry is removed only when the map holds
     * more than MAX_CALLBACKS entries, so below that the callback stays registered and can be
     * fetched again.
     */
    static INECallback getCallback(Integer transactionId) {
    	INECallback callbacktemp = callbacks.get(transactionId);
        if ( callbacktemp == null ) throw new InAppRuntimeException( "Callback is null, transactionId = " + transactionId );
        
        if ( callbacks.size() > MAX_CALLBACKS ) {
        	callbacks.remove(transactionId);
        }
        return callbacktemp;
    }
}
