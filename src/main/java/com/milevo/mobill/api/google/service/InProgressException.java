package com.milevo.mobill.api.google.service;

/**
 * 구글마켓 결제화면 멀티런 감지
 */
public class InProgressException extends Exception {
    /**
     * The constructor is package-private, so only code in this package can raise it.
     */
    InProgressException(String message) {
        super(message);
    }
}
