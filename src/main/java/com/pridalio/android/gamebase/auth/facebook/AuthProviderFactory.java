package com.pridalio.android.gamebase.auth.facebook;

import com.pridalio.android.gamebase.base.auth.AuthProvider;

/**
 *  Facebook {@link AuthProvider}를 생성하기 위한 팩토리 클래스
 */
public final class AuthProviderFactory {
    /**
     * Facebook Auth SDK {@link AuthProvider} create
     *
     * @return {@link AuthProvider} 객체
     */
    public static AuthProvider create() {
        // Each call returns a new, uninitialized provider; initialize must run before login.
        return new AuthFacebook();
    }
}
