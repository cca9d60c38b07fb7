package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 *  Google {@link AuthProvider}를 생성하기 위한 팩토리 클래스
 */
public final class AuthProviderFactory {
    /**
     * Google Auth SDK {@link AuthProvider} create
     *
     * @return {@link AuthProvider} 객체
     */
    public static AuthProvider create() {
        // Each call makes a new provider; callers share nothing.
        return new AuthGoogle();
    }
}
