/*
 * Holds the account data returned after Gamebase authentication: a member record, a Gamebase token
 * and ban information. The public getters flatten nested fields, so callers read values such as
 * the user id or the access token without touching the inner objects. The member record also
 * carries an optional list of identity-provider mapping entries, and two lookups run over that
 * list. The nested objects start as empty instances, so the getters return null or 0 rather than
 * failing before any values are set.
 */
package com.pridalio.android.gamebase.auth.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Gamebase 인증 후 받는 AuthToken 객체
 */
public class AuthToken extends ValueObject {
    @NonNull
    Member member = new Member();

    @NonNull
    AuthGamebaseToken token = new AuthGamebaseToken();

    @NonNull
    BanInfo ban = new BanInfo();

    /**
     * Account fields read by the flattening getters. authList is the only member that is nullable.
     */
    private static final class Member {
        String userId;
        String valid;
        String appId;
        long regDate;
        long lastLoginDate;

        @Nullable
        List<AuthMappingInfo> authList;
    }

    /**
     * Gamebase userId를 얻어온다.
     *
     * @return userId
     */
    public String getUserId() {
        return member.userId;
    }

    /**
     * 현재 상태가 유효한지 안한지 반환한다.
     *
     * @return valid
     */
    public String getValid() {
        return member.valid;
    }

    /**
     * appId를 리턴한다.
     *
     * @return appId
     */
    public String getAppId() {
        return member.appId;
    }

    /**
     * 회원가입한 날짜를 리턴한다.
     *
     * @return 회원가입한 날짜
     */
    public long getRegDate() {
        return member.regDate;
    }

    /**
     * 마지막으로 로그인한 날짜를 리턴한다.
     *
     * @return 마지막으로 로그인한 날짜
     */
    public long getLastLoginDate() {
        return member.lastLoginDate;
    }

    @NonNull
    public AuthGamebaseToken getGamebaseToken() {
        return token;
    }

    public void setGamebaseToken(@NonNull AuthGamebaseToken token) {
        this.token = token;
    }

    /**
     * accessToken을 리턴한다.
     *
     * @return accessToken
     */
    public String getAccessToken() {
        return token.accessToken;
    }

    /**
     * accessTokenSecret을 리턴한다.
     *
     * @return accessTokenSecret
     */
    public String getAccessTokenSecret() {
        return token.accessTokenSecret;
    }

    @Nullable
    public List<AuthMappingInfo> getAuthMappingList() {
        return member.authList;
    }

    /**
     * Replaces the member's mapping list as given. A null or empty list makes both lookups below
     * return null.
     */
    public void setAuthMappingList(List<AuthMappingInfo> authList) {
        member.authList = authList;
    }

    /**
     * Collects each mapping entry's IdP code in list order and keeps duplicates. Returns null, not
     * an empty list, when there are no entries. For example, entries with codes "google" and
     * "facebook" yield ["google", "facebook"].
     */
    public List<String> getAuthMappingInfoKeyList() {
        if (member.authList == null || member.authList.size() == 0) {
            return null;
        }

        List<String> idPCode = new ArrayList<>();
        for (AuthMappingInfo authMappingInfo : member.authList) {
            idPCode.add(authMappingInfo.getIdPCode());
        }

        return idPCode;
    }

    /**
     * Compares codes without regard to case, and the first matching entry wins. For example,
     * "FACEBOOK" matches an entry whose code is "facebook" and returns that entry's user id.
     * Returns null when the list is null or empty, or when no entry matches.
     */
    public String getAuthMappingUserId(String idP) {
        if (member.authList == null || member.authList.size() == 0) {
            return null;
        }

        for (AuthMappingInfo authMappingInfo : member.authList) {
            if (idP.equalsIgnoreCase(authMappingInfo.getIdPCode())) {
                return authMappingInfo.getUserId();
            }
        }

        return null;
    }

    /**
     * Returns the instance held in the field, which starts as an empty BanInfo.
     */
    public BanInfo getBanInfo() {
        return ban;
    }
}
