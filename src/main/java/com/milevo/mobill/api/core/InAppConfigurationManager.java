package com.milevo.mobill.api.core;

import android.content.Context;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.NetworkUtils;

/**
 * Holds what the app registered (user, app id, market, server phase) and hands it to the
 * requesters and the service logger.
 */
public class InAppConfigurationManager {
    private static final InAppConfigurationManager INSTANCE = new InAppConfigurationManager();

    private Context context;
    private String userId;
    private long appId;
    private String marketId;
    /**
     * REAL by default, so isRelease is true until setServer picks another phase.
     */
    private InAppServer server = InAppServer.REAL;

    public static InAppConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fills InAppConfiguration from the registration. An unknown market is answered through the
     * callback and gives false.
     */
    boolean initialize(Context context, INECallback callback) {
        this.context = context;
        InAppMarket market = getMarket();
        if (market == null) {
            // With no market id registered, the library was not set up; an id that matches no
            // market is unsupported.
            InAppExceptionType type = marketId == null ? InAppExceptionType.MOBILL_INITIALIZED_ERROR : InAppExceptionType.UNSUPPORTED_MARKET;
            if (callback != null) {
                callback.onCallback(new InAppResult(type.getErrorCode(), type.getMessageWithMarketId(marketId)), null);
            }
            return false;
        }
        // Only a known market reaches InAppConfiguration; on failure its earlier values stay.
        InAppConfiguration.inAppMarket = market;
        InAppConfiguration.appId = appId;
        return true;
    }

    void registerUserId(String userId) {
        this.userId = userId;
    }

    /**
     * InAppConfiguration is filled once, by the first initialize; a later registration (a new app
     * id or store code) reaches it here.
     */
    void registerAppId(Long appId) {
        this.appId = appId;
        InAppConfiguration.appId = appId;
    }

    void registerMarketId(String marketId) {
        this.marketId = marketId;
        // An id that matches no market sets the configured market to null.
        InAppConfiguration.inAppMarket = getMarket();
    }

    void setServer(InAppServer server) {
        this.server = server;
    }

    public InAppServer getServer() {
        return server;
    }

    public InAppMarket getMarket() {
        return InAppMarket.getValue(marketId);
    }

    public long getAppId() {
        return appId;
    }

    public String getLocale() {
        return NetworkUtils.getLocale(context);
    }

    public boolean isRelease() {
        return server == InAppServer.REAL;
    }

    public boolean isRegisteredUser() {
        return getUserSession().isRegisteredUser();
    }

    public UserSession getUserSession() {
        // A new session on every call, always on the GF channel, with the current user id (null
        // until registered).
        return new UserSession(UserChannel.GF, userId);
    }
}
