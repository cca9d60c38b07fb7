package com.pridalio.android.gamebase.auth.facebook;

/**
 * Facebook Auth Adapter에 대한 버전 정보를 관리하는 클래스
 */
public class AuthAdapterVersion {
    /**
     * Logged at initialization to identify this adapter build.
     */
    public static final String BUILD = "1.11.0";
}
