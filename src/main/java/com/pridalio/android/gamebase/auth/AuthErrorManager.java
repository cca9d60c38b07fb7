/*
 * Converts a failed WebSocket response into a chain of exceptions. The inner exception is built
 * from the response's own result code and message. For gbId errors it also wraps a nested pair
 * parsed from the trace error. An outer exception then adds a client error code derived from the
 * server code and the auth provider. The trace-error map supplies productId, throwPoint and, for
 * gbId errors, resultCode and resultMessage. The three parse helpers each split resultMessage on
 * their own, and any format failure in them falls back to a flatter chain, so the caller always
 * gets an exception.
 */
package com.pridalio.android.gamebase.auth;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.Map;

public final class AuthErrorManager {

    public static final String ERROR_KEY_GBID = "gbId";
    public static final String ERROR_DOMAIN_GBID = "gbId";

    /**
     * Example: with result code c and a trace error whose throwPoint is "GBID" in any letter case,
     * the inner exception comes from makeGbIdError; otherwise it is simply (productId, c,
     * message). Either way it ends up wrapped in an exception in the given domain, with code
     * newClientErrorCode(c, authProvider) and transactionId in its extras.
     */
    public GamebaseException newErrorByResponse(String domain, String authProvider, WebSocketResponse response) {
        GamebaseException original = null;

        // A missing trace error becomes an empty map, so the lookups below yield null instead of
        // failing on a null map.
        Map<String, Object> errorData = response.getTraceError() != null ? response.getTraceError() : new HashMap<String, Object>();
        int responseErrorCode = response.getResultCode();
        String responseErrorMessage = response.getResultMessage();
        // The productId string, when present, becomes the domain of the inner exception, including
        // the one makeGbIdError builds.
        String productId = (String)errorData.get("productId");
        String transactionId = response.getTransactionId();
        String throwPoint = (String)errorData.get("throwPoint");

        try {
            if (throwPoint != null && throwPoint.equalsIgnoreCase(ERROR_KEY_GBID)) {
                original = makeGbIdError(productId, responseErrorCode, responseErrorMessage, errorData);
            } else {
                original = new GamebaseException(productId, responseErrorCode, responseErrorMessage);
            }
        } catch (Exception e) {
            original = new GamebaseException(productId, responseErrorCode, responseErrorMessage);
        }

        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("transactionId", transactionId);

        int clientErrorCode = GamebaseError.newClientErrorCode(responseErrorCode, authProvider);
        String clientErrorMessage = GamebaseError.newErrorMessage(clientErrorCode);

        // The outer exception wraps the inner one, so the server-side code and message stay
        // reachable beneath the client-facing code.
        original = new GamebaseException(domain, clientErrorCode, clientErrorMessage, original);
        original.putExtras(extras);

        return original;
    }

    /**
     * Builds three levels under the caller's domain. Example: resultMessage "Invalid input ::
     * email = bad format" splits at "::" into "Invalid input " and " email = bad format". The gbId
     * level takes resultCode and "Invalid input". The detail level takes domain "email", message
     * "bad format" and code -1.
     */
    private GamebaseException makeGbIdError(String domain, int errorCode, String message, Map<String, Object> errorData){
        GamebaseException innerException = null;

        try{
            String rawGbIdErrorMessage = (String)errorData.get("resultMessage");
            int gbIdErrorCode = ((Integer)errorData.get("resultCode")).intValue();

            String gbIdErrorMessage = parseGbIdErrorMessage(rawGbIdErrorMessage);
            String gbIdDetailErrorDomain = parseGbIdDetailErrorDomain(rawGbIdErrorMessage);
            String gbIdDetailErrorMessage = parseGbIdDetailErrorMessage(rawGbIdErrorMessage);

            GamebaseException gbIdDetailException = new GamebaseException(gbIdDetailErrorDomain, -1, gbIdDetailErrorMessage, new Throwable());
            GamebaseException gbIdException = new GamebaseException(ERROR_DOMAIN_GBID, gbIdErrorCode, gbIdErrorMessage, gbIdDetailException);

            innerException = new GamebaseException(domain, errorCode, message, gbIdException);
        }catch(Exception e){
            String rawGbIdErrorMessage = (String)errorData.get("resultMessage");
            int gbIdErrorCode = ((Integer)errorData.get("resultCode")).intValue();

            GamebaseException gbIdException = new GamebaseException(ERROR_DOMAIN_GBID, gbIdErrorCode, rawGbIdErrorMessage);
            innerException = new GamebaseException(domain, errorCode, message, gbIdException);
        }

        return innerException;
    }

    private String parseGbIdErrorMessage(String rawErrorMessage) throws InvalidGbIdErrorFormatException {
        final String DELIMITER_MERGED_ERROR_FORMAT = "::";

        String resultGbIdErrorMessage = "";

        // A limit of 2 splits only at the first "::", so any later "::" stays in the second part.
        // A null message throws NullPointerException here, which makeGbIdError also catches.
        String[] split = rawErrorMessage.split(DELIMITER_MERGED_ERROR_FORMAT, 2);
        // A message with no "::" yields a single element and is treated as malformed.
        if(split != null && split.length < 2){
            throw new InvalidGbIdErrorFormatException();
        }

        resultGbIdErrorMessage = split[0].trim();

        return resultGbIdErrorMessage;
    }

    private String parseGbIdDetailErrorDomain(String rawErrorMessage){
        final String DELIMITER_MERGED_ERROR_FORMAT = "::";
        final String DELIMITER_MERGED_ERROR_DETAIL_FORMAT = "=";

        String resultGbIdDetailErrorDomainName = "";

        String[] split = rawErrorMessage.split(DELIMITER_MERGED_ERROR_FORMAT, 2);
        if(split != null && split.length < 2){
            throw new InvalidGbIdErrorFormatException();
        }

        // Only the first "=" after "::" divides the detail domain from the detail message; any
        // further "=" stays in the message.
        String[] detailSplited = split[1].split(DELIMITER_MERGED_ERROR_DETAIL_FORMAT, 2);
        if(detailSplited != null && detailSplited.length < 2){
            throw new InvalidGbIdErrorFormatException();
        }

        resultGbIdDetailErrorDomainName = detailSplited[0].trim();

        return resultGbIdDetailErrorDomainName;
    }

    private String parseGbIdDetailErrorMessage(String rawErrorMessage){
        final String DELIMITER_MERGED_ERROR_FORMAT = "::";
        final String DELIMITER_MERGED_ERROR_DETAIL_FORMAT = "=";

        String resultGbIdDetailErrorMessage = "";

        String[] split = rawErrorMessage.split(DELIMITER_MERGED_ERROR_FORMAT, 2);
        if(split != null && split.length < 2){
            throw new InvalidGbIdErrorFormatException();
        }

        String[] detailSplited = split[1].split(DELIMITER_MERGED_ERROR_DETAIL_FORMAT, 2);
        if(detailSplited != null && detailSplited.length < 2){
            throw new InvalidGbIdErrorFormatException();
        }

        resultGbIdDetailErrorMessage = detailSplited[1].trim();

        return resultGbIdDetailErrorMessage;
    }

    /**
     * These marker types are unchecked, so the parse helpers can throw them without callers
     * declaring them; only the gbId subtype is ever thrown.
     */
    private class InvalidErrorFormatException extends RuntimeException {
    }

    private class InvalidGbIdErrorFormatException extends InvalidErrorFormatException {
    }
}
