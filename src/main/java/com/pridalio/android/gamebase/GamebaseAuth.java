/*
 * Runs the player's sign-in lifecycle for one shared instance: login through an identity provider
 * or a saved token, linking and unlinking extra providers, logout, withdrawal, and moving an
 * account with a transfer key. Each public entry checks that the core is initialized, checks the
 * login state, and, for login and mapping, checks and sets an in-progress flag. It then usually
 * refreshes the launching status, may run the provider's own login through AuthProviderManager,
 * and sends the server request through AuthClient. The WebSocket response updates the in-memory
 * AuthToken, starts or stops the heartbeat, and records ban info. The current gamebase token and
 * last provider name are written to preferences, so initialize must run first: it creates the
 * managers and restores that persisted state.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.gamebase.auth.AuthClient;
import com.pridalio.android.gamebase.auth.AuthErrorManager;
import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.auth.ui.AuthSystemPopup;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.auth.AuthProviderCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.websocket.WebSocket;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All auth state sits in instance fields of the single instance from getInstance, so every caller
 * shares one token, one provider name and one in-progress flag.
 */
final class GamebaseAuth {
	private static final String TAG = GamebaseAuth.class.getSimpleName();
	/**
	 * Used as the error domain for every GamebaseError and GamebaseException built in this class.
	 */
	private static final String DOMAIN = GamebaseAuth.class.getCanonicalName();
	
	/**
	 * Created in the constructor, not in initialize, so it already exists when onActivityResult
	 * forwards to it. It shows the ban popup.
	 */
	private AuthSystemPopup mSystemPopup;
	
	/**
	 * Set by startAuthProcess and cleared only by the wrapped callbacks. Any path that runs after
	 * startAuthProcess must end in a wrapped callback, or the flag stays true and every later
	 * login or mapping is refused.
	 */
	private boolean mIsOnAuthProcess;
	/**
	 * Computed in initialize as deviceLogin && showBanPopup. For example, deviceLogin true with
	 * showBanPopup false gives false, and the ban popup is skipped.
	 */
	private boolean mEnableBanPopup;
	
	/**
	 * In-memory copy of the "auth_last_logged_in_provider" preference. It is loaded in initialize
	 * and changed only through setLastLoggedInProvider, which writes both copies.
	 */
	private String mLastLoggedInProvider;
	
	/**
	 * Both managers are created in initialize. Most methods use them without a null check, so
	 * calling those methods before initialize fails. Only the getAuthProvider* getters and
	 * onActivityResult check for null.
	 */
	private AuthProviderManager mAuthProviderManager;
	private AuthErrorManager    mAuthErrorManager;
	
	/**
	 * Current session token. Readers go through getAuthToken, which replaces a null value with an
	 * empty AuthToken.
	 */
	private AuthToken             mAuthToken;
	/**
	 * Holds ban details from the last failed login whose mapped error code was 7. It is reset to
	 * null just before each login or mapping request is sent.
	 */
	private BanInfo				  mBanInfo;
	
	/**
	 * Holder idiom: the JVM runs this class's static initializer on the first getInstance call,
	 * which builds the instance lazily and only once.
	 */
	private static class Singleton {
		private static final GamebaseAuth INSTANCE = new GamebaseAuth();
	}
	
	private GamebaseAuth() {
		mSystemPopup = new AuthSystemPopup();
	}
	
	public static GamebaseAuth getInstance() {
		return Singleton.INSTANCE;
	}
	
	/**
	 * Must run before any other call. It builds the provider manager from the launching IdP info,
	 * starts a fresh AuthToken that holds only the persisted gamebase token, and reloads the last
	 * provider name. This lets loginForLastLoggedIn resume a session saved in an earlier run.
	 */
	public void initialize(@NonNull Context context, boolean isSupportMock, boolean deviceLogin, boolean showBanPopup) {
		mAuthProviderManager = new AuthProviderManager();
		mAuthProviderManager.initialize(context, GamebaseLaunching.getInstance().getIdpInfo(), isSupportMock);
		
		mAuthErrorManager = new AuthErrorManager();
		
		mAuthToken = new AuthToken();
		mAuthToken.setGamebaseToken(loadGamebaseToken());
		
		mLastLoggedInProvider = loadLastLoggedInProviderName();
		
		mEnableBanPopup = deviceLogin && showBanPopup;
		// Resets the guard, so a call to initialize also clears a flag left set by an earlier,
		// unfinished process.
		mIsOnAuthProcess = false;
	}
	
	/**
	 * Login state depends only on the token's user id. Both null and "" count as logged out.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(getAuthToken().getUserId());
	}

	/**
	 * Returns null unless a login or mapping attempt since the last reset captured ban info. The
	 * branches here only log.
	 */
	public BanInfo getBanInfo() {
		Logger.d(TAG, "getBanInfo()");

		if (mBanInfo == null) {
			Logger.w(TAG, "mBanInfo == null");
		} else {
			Logger.v(TAG, "BanInfo : " + mBanInfo.toString());
		}

		return mBanInfo;
	}
	
	/**
	 * Signs in again with the saved provider name and current access token, with no provider UI.
	 * Unlike login, it reads the cached launching status instead of asking for a refresh. The
	 * order is: initialized check, busy check, start process, empty-value checks, playable check,
	 * then the token-login request.
	 */
	public void loginForLastLoggedIn(@NonNull final Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
		Logger.d(TAG, "loginForLastLoggedIn()");
		
		// The wrapper calls finishAuthProcess after the user callback, so every exit after
		// startAuthProcess below goes through it.
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling loginForLastLoggedIn");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous authentication process is not finished. Try to login after that previous one is finished.");
			// Uses the raw callback, not the wrapper, so the flag owned by the process already
			// running is not cleared here.
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();

		// ============================================================================================
		// ... AuthToken 유지가 가능한 LastLoginProvider 복원
		// ============================================================================================
		final String providerName = getLastLoggedInProvider();
		// Read from the in-memory token, which after initialize carries the gamebase token
		// restored from preferences.
		final String accessToken = getAuthToken().getAccessToken();

		Logger.i(TAG, "providerName: " + providerName);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));

		// Empty when no login, transfer or guest-to-provider mapping has ever saved a provider
		// name. The process ends through the wrapper, which clears the flag.
		if (TextUtils.isEmpty(providerName)) {
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP));
			return;
		}

		if (TextUtils.isEmpty(accessToken)) {
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO));
			return;
		}

		LaunchingStatus launchingStatus = GamebaseLaunching.getInstance().getLaunchingStatus();
		// The cached status is checked with Validate.notNull before it is used.
		Validate.notNull(launchingStatus, "status");
		if (!launchingStatus.isPlayable()) {
			// The server's launching code and message are wrapped as the cause of
			// AUTH_NOT_PLAYABLE, so callers can read both.
			GamebaseException serverError = new GamebaseException(DOMAIN, launchingStatus.getCode(), launchingStatus.getMessage());
			GamebaseException gamebaseError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, serverError);
			wrappedDataCallback.onCallback(null, gamebaseError);
			return;
		}

		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				// The body is parsed before the error is checked, so a failure response can still
				// feed setBanInfo. Any exception, including one from a null response when the
				// transport failed, is only logged, and authToken stays null.
				AuthToken authToken = null;
				try {
					String jsonString = response.getResponseData();

					authToken = ValueObject.fromJson(jsonString, AuthToken.class);
				} catch (Exception e) {
					Logger.v(TAG, e.getMessage());
				}

				// A transport error is passed to the callback unchanged, together with whatever
				// token was parsed.
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request tokenLogin successful");
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());

						// On success the token is stored, which also persists its gamebase token,
						// and the heartbeat starts. The provider name is already the saved one, so
						// it is not rewritten.
						setAuthToken(authToken);
						GamebaseHeartbeat.getInstance().start();
					} else {
						Logger.v(TAG, "Request tokenLogin failed (" + response.getResponseData() + ")");

						// On failure the server result becomes an error, the session token is
						// cleared, and this provider's session is logged out. A failed token login
						// therefore leaves the client fully logged out.
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "tokenLogin", response);

						clearAuthToken();
						mAuthProviderManager.logout(providerName);

						// When the mapped code is 7, the parsed failure body is kept as ban info.
						// With the popup enabled, the callback is delayed until the popup closes,
						// so the in-progress flag stays set while the popup is showing.
						if (error.getCode() == 7) {
							setBanInfo(authToken);
							if (mEnableBanPopup) {
								showBanPopup(activity, error, wrappedDataCallback);
								return;
							}
						}
					}
				}

				wrappedDataCallback.onCallback(authToken, error);
			}
		};

		// Ban info is reset just before the request, so getBanInfo only reflects this attempt.
		setBanInfo(null);
		AuthClient.requestTokenLogin(providerName, accessToken, requestCallback);
	}

	/**
	 * Runs in three async steps: refresh the launching status if needed, log in with the named
	 * provider, then send the IdP login to the server. Each step starts the next from its
	 * callback. Any failure goes to the wrapped callback with a null token.
	 */
	public void login(@NonNull final Activity activity, final String providerName, @Nullable Map<String, Object> additionalInfo, @Nullable GamebaseDataCallback<AuthToken> callback) {
		Logger.d(TAG, "login(" + providerName + ")");
		
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}

		if (isLogin()) {
			if (callback != null) {
				// Refused when already logged in. The raw callback leaves the flag untouched,
				// because no process was started.
				callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
			}
			return;
		}
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();
		
		// A null configuration for an unknown provider name ends the process. The error is
		// AUTH_IDP_LOGIN_INVALID_IDP_INFO with the name appended.
		final AuthProviderConfiguration configuration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
		if (configuration == null) {
			Logger.d(TAG, "Invalid provider configuration");
			wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
			return;
		}
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				// Same parse-first handling as in loginForLastLoggedIn: a parse failure is only
				// logged, and authToken stays null.
				AuthToken authToken = null;
				try {
					String jsonString = response.getResponseData();
					
					authToken = ValueObject.fromJson(jsonString, AuthToken.class);
				} catch (Exception e) {
					Logger.v(TAG, e.getMessage());
				}
				
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request idpLogin successful");
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						
						// The provider is saved before the token, so the next loginForLastLoggedIn
						// uses this provider with the new access token.
						setLastLoggedInProvider(providerName);
						setAuthToken(authToken);
						GamebaseHeartbeat.getInstance().start();
					} else {
						Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "idPLogin", response);
						
						clearAuthToken();
						// On failure only this provider's session is logged out, after the
						// Gamebase token has been cleared.
						mAuthProviderManager.logout(providerName);

						if (error.getCode() == 7) {
							setBanInfo(authToken);
							if (mEnableBanPopup) {
								showBanPopup(activity, error, wrappedDataCallback);
								return;
							}
						}
					}
				}
				
				wrappedDataCallback.onCallback(authToken, error);
			}
		}; 
		
		// Step two: receives the provider credential. A provider-side failure is passed on as it
		// is, and no server request is sent.
		final GamebaseDataCallback<AuthProviderCredential> loginCallback = new GamebaseDataCallback<AuthProviderCredential>() {
			@Override
			public void onCallback(AuthProviderCredential credential, GamebaseException error) {
				if (error == null) {
					Logger.d(TAG, "Login to provider successful");
					// Ban info is cleared only once the provider login has succeeded, just before
					// the server request.
					setBanInfo(null);
					AuthClient.requestIdpLogin(configuration, credential, requestCallback);
				} else {
					Logger.d(TAG, "Login to provider fail");
					
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		// Step one: runs after the launching status may have been updated. The provider login
		// starts only when the status is playable.
		final GamebaseDataCallback<LaunchingStatus> callback2 = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus status, GamebaseException error) {
				if (error == null) {
					Validate.notNull(status, "status");
					if (status.isPlayable()) {
						mAuthProviderManager.login(activity, providerName, additionalInfo, loginCallback);
					} else {
						GamebaseException serverError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
						GamebaseException gamebaseError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, serverError);
						wrappedDataCallback.onCallback(null, gamebaseError);
					}
				} else {
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		// Starts the chain and returns at once. The result arrives later through the callbacks.
		GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(callback2);
	}
	
	/**
	 * Same as the provider-name login, except the caller already holds a credential, so the
	 * provider UI step is skipped. The provider name is taken from the credential.
	 */
	public void login(@NonNull final Activity activity, @NonNull final AuthProviderCredential credential, @Nullable GamebaseDataCallback<AuthToken> callback) {
		final String providerName = credential.getProviderName();

		Logger.d(TAG, "login(" + providerName + ")");
		
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling login");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}

		if (isLogin()) {
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_FAILED, "You are already logged in."));
			}
			return;
		}
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();
		
		final AuthProviderConfiguration configuration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
		if (configuration == null) {
			Logger.d(TAG, "Invalid provider configuration");
			wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
			return;
		}
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				AuthToken authToken = null;
				try {
					String jsonString = response.getResponseData();
					
					authToken = ValueObject.fromJson(jsonString, AuthToken.class);
				} catch (Exception e) {
					Logger.v(TAG, e.getMessage());
				}
				
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request idpLogin successful");
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						
						// The provider name saved here comes from the credential, not from a
						// parameter.
						setLastLoggedInProvider(providerName);
						setAuthToken(authToken);
						GamebaseHeartbeat.getInstance().start();
					} else {
						Logger.v(TAG, "Request idpLogin failed (" + response.getResponseData() + ")");

						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "idPLogin", response);
						
						clearAuthToken();
						mAuthProviderManager.logout(providerName);

						if (error.getCode() == 7) {
							setBanInfo(authToken);
							if (mEnableBanPopup) {
								showBanPopup(activity, error, wrappedDataCallback);
								return;
							}
						}
					}
				}
				
				wrappedDataCallback.onCallback(authToken, error);
			}
		}; 
		
		final GamebaseDataCallback<LaunchingStatus> callback2 = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus status, GamebaseException error) {
				if (error == null) {
					Validate.notNull(status, "status");
					if (status.isPlayable()) {
						// No provider step in this variant, so ban info is reset right before the
						// IdP login request.
						setBanInfo(null);
						AuthClient.requestIdpLogin(configuration, credential, requestCallback);
					} else {
						GamebaseException serverError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
						GamebaseException gamebaseError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, serverError);
						wrappedDataCallback.onCallback(null, gamebaseError);
					}
				} else {
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(callback2);
	}
	
	/**
	 * Links another provider to the signed-in user. It requires a login and reuses the
	 * refresh-status, provider-login, server-request chain. The user id and access token are read
	 * once here and captured by the callbacks.
	 */
	public void addMapping(@NonNull final Activity activity, final String providerName, final boolean isForceMapping, @Nullable Map<String,Object> additionalInfo, @Nullable GamebaseDataCallback<AuthToken> callback) {
		Logger.d(TAG, "addMapping(" + providerName + ")");
		Logger.i(TAG, "isForceMapping: " + isForceMapping);
		
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (!isLogin()) {
			if (callback != null) {
				// Not logged in: the raw callback is used and no process flag is touched.
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			}
			return;
		}
		
		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();
		
		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));
		
		// Both values are checked before the busy check, so a token with a user id but no access
		// token never starts a process.
		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();
		
		final AuthProviderConfiguration configuration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
		if (configuration == null) {
			Logger.d(TAG, "Invalid provider configuration");
			wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
			return;
		}
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				// Unlike the login callbacks, the body is parsed only on success and without a
				// try/catch around it.
				AuthToken authToken = null;
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request addMapping successful");
						
						authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
						
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						String lastProvider = mLastLoggedInProvider;
						// When the current session is a guest (matched case-insensitively, so
						// "Guest" counts), the returned token replaces the session and the new
						// provider becomes the last provider. With last provider "google", the
						// session token is kept, and only its mapping list is refreshed on the
						// next line.
						if (!TextUtils.isEmpty(lastProvider) && lastProvider.equalsIgnoreCase("guest")) {
							setLastLoggedInProvider(providerName);
							setAuthToken(authToken);
						}
						
						// The mapping list is copied into the current token in both cases. In the
						// guest case the current token is the one just set, so the copy is to
						// itself.
						getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
					} else {
						Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
						
						// A failed mapping logs out only the provider just used. The Gamebase
						// session and its token stay as they were.
						mAuthProviderManager.logout(providerName);
						
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
					}
				}
				
				wrappedDataCallback.onCallback(authToken, error);
			}
		}; 
		
		final GamebaseDataCallback<AuthProviderCredential> loginCallback = new GamebaseDataCallback<AuthProviderCredential>() {
			@Override
			public void onCallback(AuthProviderCredential credential, GamebaseException error) {
				if (error == null) {
					Logger.d(TAG, "Login to provider successful");
					setBanInfo(null);
					// Sends the user id and access token captured before the chain started, not
					// values read again at this point.
					AuthClient.requestAddMapping(userId, accessToken, isForceMapping, configuration, credential, requestCallback);
				} else {
					Logger.d(TAG, "Login to provider fail");
					
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		final GamebaseDataCallback<LaunchingStatus> callback2 = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus status, GamebaseException error) {
				if (error == null) {
					Validate.notNull(status, "status");
					if (status.isPlayable()) {
						mAuthProviderManager.login(activity, providerName, additionalInfo, loginCallback);
					} else {
						GamebaseException serverError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
						GamebaseException gamebaseError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, serverError);
						wrappedDataCallback.onCallback(null, gamebaseError);
					}
				} else {
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(callback2);
	}
	
	/**
	 * Credential variant of addMapping: the provider login step is skipped, and the provider name
	 * comes from the credential. Otherwise the flow and result handling are the same.
	 */
	public void addMapping(@NonNull final Activity activity, final boolean isForceMapping, @NonNull final AuthProviderCredential credential, @Nullable GamebaseDataCallback<AuthToken> callback) {
		final String providerName = credential.getProviderName();
		Logger.d(TAG, "addMapping(" + providerName + ")");
		Logger.i(TAG, "isForceMapping: " + isForceMapping);
		
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (!isLogin()) {
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			}
			return;
		}
		
		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();
		
		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));
		
		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
			if (callback != null) {
				callback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();
		
		final AuthProviderConfiguration configuration = mAuthProviderManager.getAuthProviderConfiguration(providerName);
		if (configuration == null) {
			Logger.d(TAG, "Invalid provider configuration");
			wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, providerName));
			return;
		}
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				AuthToken authToken = null;
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request addMapping successful");
						
						authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
						
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						String lastProvider = mLastLoggedInProvider;
						// The same guest check as the other addMapping: only a guest session takes
						// over the returned token and provider name.
						if (!TextUtils.isEmpty(lastProvider) && lastProvider.equalsIgnoreCase("guest")) {
							setLastLoggedInProvider(providerName);
							setAuthToken(authToken);
						}
						
						getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
					} else {
						Logger.v(TAG, "Request addMapping failed (" + response.getResponseData() + ")");
						
						mAuthProviderManager.logout(providerName);
						
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "addMapping", response);
					}
				}
				
				wrappedDataCallback.onCallback(authToken, error);
			}
		}; 
		
		final GamebaseDataCallback<LaunchingStatus> callback2 = new GamebaseDataCallback<LaunchingStatus>() {
			@Override
			public void onCallback(LaunchingStatus status, GamebaseException error) {
				if (error == null) {
					Validate.notNull(status, "status");
					if (status.isPlayable()) {
						setBanInfo(null);
						AuthClient.requestAddMapping(userId, accessToken, isForceMapping, configuration, credential, requestCallback);
					} else {
						GamebaseException serverError = new GamebaseException(DOMAIN, status.getCode(), status.getMessage());
						GamebaseException gamebaseError = GamebaseError.newError(DOMAIN, GamebaseError.AUTH_NOT_PLAYABLE, serverError);
						wrappedDataCallback.onCallback(null, gamebaseError);
					}
				} else {
					wrappedDataCallback.onCallback(null, error);
				}
			}
		};
		
		GamebaseLaunching.getInstance().requestGetLaunchingStatusIfNeedUpdate(callback2);
	}

	
	/**
	 * Unlinks a provider without refreshing the launching status and without a provider login. It
	 * sends the request right after the checks. lastProvider is only logged.
	 */
	public void removeMapping(@NonNull final Activity activity, final String providerName, @Nullable GamebaseCallback callback) {
		Logger.d(TAG, "removeMapping(" + providerName + ")");
		
		final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling mapping");
			wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (!isLogin()) {
			if (callback != null) {
				callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			}
			return;
		}
		
		final String lastProvider = getLastLoggedInProvider();
		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();
		
		Logger.i(TAG, "lastLoggedInProvider: " + lastProvider);
		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));
		
		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");
		
		if (isOnAuthProcess()) {
			Logger.e(TAG, "Previous login process is not finished. Try to login after that previous one is finished.");
			if (callback != null) {
				callback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.AUTH_ALREADY_IN_PROGRESS_ERROR));
			}
			return;
		}
		
		startAuthProcess();
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				if (error == null) {
					// A non-null transport error skips this block and is passed on unchanged.
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request removeMapping successful");
						
						AuthToken authToken = ValueObject.fromJson(response.getResponseData(), AuthToken.class);
						
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						// On success the mapping list comes from the response and the unlinked
						// provider's session is logged out. On failure no local state changes.
						getAuthToken().setAuthMappingList(authToken.getAuthMappingList());
						mAuthProviderManager.logout(providerName);
					} else {
						Logger.v(TAG, "Request removeMapping failed (" + response.getResponseData() + ")");
						
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "removeMapping", response);
					}
				}
				
				wrappedCallback.onCallback(error);
			}
		}; 
		
		AuthClient.requestRemoveMapping(providerName, userId, accessToken, requestCallback);
	}
	
	/**
	 * Ends the session. It does not check or set the in-progress flag. The local cleanup in the
	 * callback runs whatever the server answers.
	 */
	public void logout(@NonNull final Activity activity, @Nullable GamebaseCallback callback) {
		Logger.d(TAG, "logout()");
		
		final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling logout");
			wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (!isLogin()) {
			// Unlike login and mapping, the not-logged-in case also goes through the wrapper.
			wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			return;
		}
		
		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();
		
		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));
		
		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request logout successful");
					} else {
						Logger.v(TAG, "Request logout failed (" + response.getResponseData() + ")");
					}
				}
				
				// Transport errors, server failures and successes all end the same way: the token
				// is cleared, every provider session is logged out with the no-argument call, the
				// heartbeat stops, and success (null) is reported.
				clearAuthToken();
				mAuthProviderManager.logout();
				GamebaseHeartbeat.getInstance().stop();
				wrappedCallback.onCallback(null);
			}
		}; 
		
		AuthClient.requestLogout(userId, accessToken, requestCallback);
	}
	
	/**
	 * Deletes the account. Unlike logout, local state is cleared only when the request succeeds or
	 * returns result code -4100401. Any other result reports an error and keeps the session.
	 */
	public void withdraw(@NonNull final Activity activity, @Nullable GamebaseCallback callback) {
		Logger.d(TAG, "withdraw()");

		final GamebaseCallback wrappedCallback = makeWrappedGamebaseCallback(callback);

		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling logout");
			wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}

		if (!isLogin()) {
			wrappedCallback.onCallback(GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			return;
		}

		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();

		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));

		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");

		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				if (error == null) {
					Validate.notNull(response, "response");
					// A result code of -4100401 is handled exactly like success, including local
					// cleanup.
					if (response.isSuccess() || response.getResultCode() == -4100401) {
						Logger.d(TAG, "Request withdraw successful");
						clearAuthToken();
						// Uses withdraw on the provider manager, not logout, for every provider
						// session.
						mAuthProviderManager.withdraw();
						GamebaseHeartbeat.getInstance().stop();
					} else {
						Logger.v(TAG, "Request withdraw failed (" + response.getResponseData() + ")");
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "withdraw", response);
					}
				}

				wrappedCallback.onCallback(error);
			}
		};

		AuthClient.requestWithdraw(userId, accessToken, requestCallback);
	}
	
	/**
	 * Requests a transfer key for the current user. availableSeconds is passed to AuthClient
	 * unchanged. The key info is read from the response's transfer object, not from the response
	 * data.
	 */
	public void issueTransferKey(long availableSeconds, GamebaseDataCallback<TransferKeyInfo> callback) {
		Logger.d(TAG, "issueTransferKey(" + availableSeconds + ")");
		
		final GamebaseDataCallback<TransferKeyInfo> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling transfer");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		if (!isLogin()) {
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_LOGGED_IN));
			return;
		}
		
		final String userId = getAuthToken().getUserId();
		final String accessToken = getAuthToken().getAccessToken();
		
		Logger.i(TAG, "userId: " + userId);
		Logger.i(TAG, "accessToken is empty: " + TextUtils.isEmpty(accessToken));
		
		Validate.notNullOrEmpty(userId, "userId");
		Validate.notNullOrEmpty(accessToken, "accessToken");
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				TransferKeyInfo transferKeyInfo = null;
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request issueTransferKey successful");
						
						try {
							// Any exception while converting the transfer object becomes
							// INVALID_JSON_FORMAT with the exception as its cause, and
							// transferKeyInfo stays null.
							transferKeyInfo = ValueObject.fromJson(response.getTransfer().toString(), TransferKeyInfo.class);
						} catch (Exception e) {
							Logger.e(TAG, "An exception occurred from request issueTransferKey : " + e.getMessage());
							
							error = GamebaseError.newError(DOMAIN, GamebaseError.INVALID_JSON_FORMAT, e);
						}
					} else {
						Logger.v(TAG, "Request issueTransferKey failed (" + response.getResponseData() + ")");
						
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "issueTransferKey", response);
					}
				}

				wrappedDataCallback.onCallback(transferKeyInfo, error);
			}
		}; 
		
		AuthClient.requestIssueTransferKey(availableSeconds, userId, accessToken, requestCallback);
	}
	
	/**
	 * Logs in with a transfer key issued for another account. Allowed when logged out or logged in
	 * as a guest. The request always uses the guest configuration and the guest IdP access token.
	 * On success the session becomes a guest session.
	 */
	public void requestTransfer(String transferKey, GamebaseDataCallback<AuthToken> callback) {
		Logger.d(TAG, "requestTransfer()");
		
		final GamebaseDataCallback<AuthToken> wrappedDataCallback = makeWrappedGamebaseDataCallback(callback);
		
		if (!GamebaseCore.getInstance().isInitialized()) {
			Logger.e(TAG, "The Gamebase SDK must be initialized before calling transfer");
			wrappedDataCallback.onCallback(null, GamebaseError.newError(DOMAIN, GamebaseError.NOT_INITIALIZED));
			return;
		}
		
		// Exactly eight ASCII letters or digits: "ab12CD34" passes, while "ab12CD3" (seven
		// characters) and "ab12-D34" (hyphen) fail.
		final String TRANSFER_KEY_PATTERN = "^[a-zA-Z0-9]{8}$";
		
		if (!isRegexMatchedString(transferKey, TRANSFER_KEY_PATTERN)) {
			GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.INVALID_PARAMETER, "Transfer key must satisfy 8 alphanumeric characters.");
			Logger.w(TAG, gamebaseError.getMessage());
			wrappedDataCallback.onCallback(null, gamebaseError);
			return;
		}
		
		if (isLogin()) {
			// When logged in, a non-guest provider is refused with NOT_GUEST_OR_HAS_OTHERS, with
			// the provider name appended. A guest session, in any letter case, goes on.
			String lastProvider = getLastLoggedInProvider();
			if (!lastProvider.equalsIgnoreCase("guest")) {
				GamebaseException gamebaseError = GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_GUEST_OR_HAS_OTHERS, lastProvider);
				Logger.w(TAG, gamebaseError.getMessage());
				wrappedDataCallback.onCallback(null, gamebaseError);
				return;
			}
		}
		
		// Transfer always logs in through the guest provider, so the guest configuration is
		// required even when another provider was used before.
		final AuthProviderConfiguration configuration = mAuthProviderManager.getAuthProviderConfiguration("guest");
		if (configuration == null) {
			Logger.d(TAG, "Invalid provider configuration");
			wrappedDataCallback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.AUTH_IDP_LOGIN_INVALID_IDP_INFO, "guest"));
			return;
		}
		
		// The current access token is sent only when logged in. Otherwise the request carries
		// null.
		String tokenLoggedIn = null;
		if (isLogin()) {
			tokenLoggedIn = getAuthToken().getAccessToken();
		}
		Logger.i(TAG, "access token is empty: " + TextUtils.isEmpty(tokenLoggedIn));
		
		String accessToken = AuthProviderManager.getGuestIdPAccessToken();
		Logger.i(TAG, "Guest IdP access token is empty: " + TextUtils.isEmpty(accessToken));
		
		final WebSocketRequestCallback requestCallback = new WebSocketRequestCallback() {
			@Override
			public void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response, @Nullable GamebaseException error) {
				// Parse-first handling as in login: parse errors are only logged, and authToken
				// may stay null.
				AuthToken authToken = null;
				
				try {
					String jsonString = response.getResponseData();
					
					authToken = ValueObject.fromJson(jsonString, AuthToken.class);
				} catch (Exception e) {
					Logger.v(TAG, e.getMessage());
				}
				
				if (error == null) {
					Validate.notNull(response, "response");
					if (response.isSuccess()) {
						Logger.d(TAG, "Request requestTransfer successful");
						Logger.i(TAG, "authToken userId: " + authToken.getUserId());
						
						// Success always records "guest" as the last provider, whatever account
						// the key belonged to.
						setLastLoggedInProvider("guest");
						setAuthToken(authToken);
						GamebaseHeartbeat.getInstance().start();
					} else {
						Logger.v(TAG, "Request requestTransfer failed (" + response.getResponseData() + ")");
						
						// Unlike the login paths, a failed transfer neither clears the current
						// token nor logs out a provider.
						error = mAuthErrorManager.newErrorByResponse(DOMAIN, "transferKeyWithIdPLogin", response);
					}
				} else {
					if (error.getCode() == 101) { // socket fail
						// On transport error code 101, the shared WebSocket is disconnected before
						// the error is reported.
						GamebaseWebSocket.getInstance().disconnect();
					}
				}

				wrappedDataCallback.onCallback(authToken, error);
			}
		}; 
		
		// The credential is built on the spot from the guest name and the guest IdP token, with
		// null as its third argument.
		AuthClient.requestTransferKeyWithIdPLogin(transferKey, tokenLoggedIn, configuration, new AuthProviderCredential("guest", accessToken, null), requestCallback);
	}
	
	public String getLastLoggedInProvider() {
		return mLastLoggedInProvider;
	}
	
	public String getUserId() {
		return getAuthToken().getUserId();
	}
	
	public String getAccessToken() {
		return getAuthToken().getAccessToken();
	}
	
	/**
	 * Keys of the mapping info held in the current session token. The list is refreshed by
	 * addMapping and removeMapping.
	 */
	public List<String> getMappingList() {
		return getAuthToken().getAuthMappingInfoKeyList();
	}
	
	/**
	 * Returns null before initialize, because the provider manager does not exist yet. The same
	 * holds for the next two getters.
	 */
	public String getAuthProviderUserId(@NonNull String providerName) {
		if (mAuthProviderManager == null) {
			return null;
		}
		
		return mAuthProviderManager.getUserId(providerName);
	}
	
	public String getAuthProviderAccessToken(@NonNull String providerName) {
		if (mAuthProviderManager == null) {
			return null;
		}
		
		return mAuthProviderManager.getAccessToken(providerName);
	}
	
	public AuthProviderProfile getAuthProviderProfile(@NonNull String providerName) {
		if (mAuthProviderManager == null) {
			return null;
		}
		
		return mAuthProviderManager.getProfile(providerName);
	}
	
	/**
	 * Must be forwarded from the host activity. Provider login flows and the system popup each get
	 * the result, in that order.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mAuthProviderManager != null) {
			mAuthProviderManager.onActivityResult(requestCode, resultCode, data);
		}
		
		if (mSystemPopup != null) {
			mSystemPopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A null token clears ban info. Otherwise the token's ban info is used, or an empty BanInfo
	 * when it has none, so mBanInfo is never null after a non-null token. The CS fields are then
	 * overwritten from launching info when that info exists.
	 */
	private void setBanInfo(AuthToken authToken) {
		Logger.d(TAG, "setBanInfo(" + ((authToken == null) ? "null" : authToken.getUserId()) + ")");

		if (authToken == null) {
			mBanInfo = null;
		} else {
			mBanInfo = authToken.getBanInfo();

			if (mBanInfo == null) {
				Logger.w(TAG, "BanInfo is null");
				mBanInfo = new BanInfo();
			}

			LaunchingInfo info = GamebaseLaunching.getInstance().getLaunchingInfo();
            if (info != null) {
                mBanInfo.csInfo = info.getCsInfo();
                mBanInfo.csUrl = info.getCsUrl();
            }
		}
	}

	/**
	 * The callback runs only when the popup closes, with null data and the original error. Callers
	 * pass the wrapper, so the in-progress flag is cleared at close time.
	 */
	private void showBanPopup(
		@NonNull Activity activity,
		@Nullable final GamebaseException e,
		@Nullable final GamebaseDataCallback<AuthToken> callback
	) {
		mSystemPopup.showBanPopup(activity, getBanInfo(), new AuthSystemPopup.OnCloseListener() {
			@Override
			public void onClose() {
				if (callback != null) {
					callback.onCallback(null, e);
				}
			}
		});
	}

	/**
	 * Builds a server error from the response's result code and message, with the transaction id
	 * added as an extra under "transactionId".
	 */
	private GamebaseException newErrorByResponse(String domain, String apiName, WebSocketResponse response) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("transactionId", response.getTransactionId());

        return GamebaseError.newErrorByServerError(
                domain,
                apiName,
                response.getResultCode(),
                response.getResultMessage(),
                extras);
	}
	
	private static String loadLastLoggedInProviderName() {
		Logger.d(TAG, "loadLastLoggedInProviderName()");
		
		// Returns null when nothing has been saved under this key yet.
		String providerName = PreferencesUtil.getString("auth_last_logged_in_provider", null);
		
		return providerName;
	}
	
	/**
	 * Called from every setAuthToken, so clearing the token also overwrites the stored JSON with
	 * the empty token's gamebase token.
	 */
	private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
		Logger.d(TAG, "saveGamebaseToken()");
		
		String tokenJsonString = gamebaseToken.toJsonString();
		
		PreferencesUtil.putString("auth_gamebase_token", tokenJsonString);
	}
	
	/**
	 * Never returns a fresh null. A missing or empty preference gives a new empty
	 * AuthGamebaseToken; otherwise the stored JSON is parsed.
	 */
	private static @NonNull AuthGamebaseToken loadGamebaseToken() {
		Logger.d(TAG, "loadGamebaseToken()");
		
		String tokenJsonString = PreferencesUtil.getString("auth_gamebase_token", null);
		
		Logger.i(TAG, "Gamebase token from preference is empty: " + TextUtils.isEmpty(tokenJsonString));
		
		AuthGamebaseToken authGamebaseToken;
		if (TextUtils.isEmpty(tokenJsonString)) {
			authGamebaseToken = new AuthGamebaseToken();
		} else {
			authGamebaseToken = ValueObject.fromJson(tokenJsonString, AuthGamebaseToken.class);
		}
		
		return authGamebaseToken;
	}
	
	/**
	 * Replaces null with an empty token, so isLogin and the getters work even before initialize
	 * and report logged out.
	 */
	private @NonNull AuthToken getAuthToken() {
		if (mAuthToken == null) {
			mAuthToken = new AuthToken();
		}
		
		return mAuthToken;
	}
	
	/**
	 * Null stands for a cleared session and becomes a new empty token. The resulting gamebase
	 * token is persisted every time, so memory and preferences stay in step.
	 */
	private void setAuthToken(@Nullable AuthToken authToken) {
		if (authToken != null) {
			mAuthToken = authToken;
		} else {
			mAuthToken = new AuthToken();
		}
		
		saveGamebaseToken(mAuthToken.getGamebaseToken());
	}

	private void clearAuthToken() {
		Logger.d(TAG, "clearAuthToken()");
		
		setAuthToken(null);
	}

	/**
	 * The preference is written first and the field second. Both always change together.
	 */
	private void setLastLoggedInProvider(String providerName) {
		Logger.d(TAG, "setLastLoggedInProvider()");
		
		PreferencesUtil.putString("auth_last_logged_in_provider", providerName);

		mLastLoggedInProvider = providerName;
	}
	
	/**
	 * Only login, loginForLastLoggedIn, addMapping and removeMapping call this. The flag is
	 * cleared only through the wrapped callbacks.
	 */
	private void startAuthProcess() {
		setOnAuthProcess(true);
	}
	
	private void finishAuthProcess() {
		setOnAuthProcess(false);
	}
	
	/**
	 * Synchronized on the instance, so a flag written from a network callback thread is seen by
	 * the next caller's thread.
	 */
	private synchronized boolean isOnAuthProcess() {
		return mIsOnAuthProcess;
	}
	
	private synchronized void setOnAuthProcess(boolean processing) {
		mIsOnAuthProcess = processing;
	}
	
	/**
	 * Delivers the result first and clears the in-progress flag afterwards. A login started from
	 * inside the user callback still sees the flag set and gets AUTH_ALREADY_IN_PROGRESS_ERROR.
	 */
	private <T> GamebaseDataCallback<T> makeWrappedGamebaseDataCallback(final @Nullable GamebaseDataCallback<T> callback) {
		return new GamebaseDataCallback<T>() {
			@Override
			public void onCallback(T data, GamebaseException error) {
				if (callback != null) {
					callback.onCallback(data, error);
				}
				
				finishAuthProcess();
			}
		};
	}
	
	/**
	 * Same wrapping for callbacks without data: the user callback runs, then the flag is cleared.
	 */
	private GamebaseCallback makeWrappedGamebaseCallback(final @Nullable GamebaseCallback callback) {
		return new GamebaseCallback() {
			@Override
			public void onCallback(GamebaseException error) {
				if (callback != null) {
					callback.onCallback(error);
				}
				
				finishAuthProcess();
			}
		};
	}
	
	/**
	 * Null input returns false. Otherwise the first match must equal the whole input. For example,
	 * regex "[0-9]+" on "12a" finds "12", which differs from "12a", so the result is false.
	 */
	private static boolean isRegexMatchedString(String input, String regex) {
		if (input == null) {
			return false;
		}
		
		boolean isMatched = false;
		
		Pattern pattern;
		// The pattern is compiled on every call. There is no caching.
		pattern = Pattern.compile(regex);
		
		Matcher matcher;
		matcher = pattern.matcher(input);
		
		// find() takes only the first match, so later matches in the input are never considered.
		isMatched = matcher.find();
		final String matchedString = isMatched ? matcher.group() : null;
		
		// Matching result equals to input
		if (!isMatched || !input.equals(matchedString)) {
			return false;
		}
		
		return true;
	}
}
