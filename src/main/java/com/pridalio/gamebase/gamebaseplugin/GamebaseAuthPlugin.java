package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TransferKeyInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no auth state of its own; its only fields are the two strings built in the constructor,
 * which are used when logging and reporting errors.
 */
public class GamebaseAuthPlugin {

    /**
     * Built from the class's simple name and passed to GamebasePluginUtil.sendMessage with every
     * error reply sent from this class.
     */
    private String domain;
    /**
     * Also built from the simple class name; makeMessage puts it in front of every warning logged
     * here.
     */
    private String prefix;

    /**
     * Each constant is the key under which the constructor registers one handler; the first twelve
     * are registered as async handlers and the last five as sync handlers.
     */
    private class GamebaseAuth {
        public final static String AUTH_API_LOGIN = "gamebase://login";
        public final static String AUTH_API_LOGIN_ADDITIONAL_INFO = "gamebase://loginWithAdditionalInfo";
        public final static String AUTH_API_LOGIN_CREDENTIAL_INFO = "gamebase://loginWithCredentialInfo";
        public final static String AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER = "gamebase://loginForLastLoggedInProvider";
        public final static String AUTH_API_LOGOUT = "gamebase://logout";
        public final static String AUTH_API_ADD_MAPPING = "gamebase://addMapping";
        public final static String AUTH_API_ADD_MAPPING_CREDENTIAL_INFO = "gamebase://addMappingWithCredentialInfo";
        public final static String AUTH_API_ADD_MAPPING_ADDITIONAL_INFO = "gamebase://addMappingWithAdditionalInfo";
        public final static String AUTH_API_REMOVE_MAPPING = "gamebase://removeMapping";
        public final static String AUTH_API_WITH_DRAW_ACCOUT = "gamebase://withdraw";
        public final static String AUTH_API_ISSUE_TRANSFER_KEY = "gamebase://issueTransferKey";
        public final static String AUTH_API_REQUEST_TRANSFER = "gamebase://requestTransfer";
        public final static String AUTH_API_GET_AUTH_MAPPING_LIST = "gamebase://getAuthMappingList";
        public final static String AUTH_API_GET_AUTH_PROVIDER_USERID = "gamebase://getAuthProviderUserID";
        public final static String AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN = "gamebase://getAuthProviderAccessToken";
        public final static String AUTH_API_GET_AUTH_PROVIDER_PROFILE = "gamebase://getAuthProviderProfile";
        public final static String AUTH_API_GET_BAN_INFO = "gamebase://getBanInfo";
    }

    /**
     * All registration happens here, so these handlers exist only once an instance has been
     * constructed. Each anonymous listener keeps a reference to this instance, which is why domain
     * and prefix are assigned before any registration.
     */
    public GamebaseAuthPlugin() {
        this.domain = GamebasePluginUtil.makeDomain(GamebaseAuthPlugin.class.getSimpleName());
        this.prefix = GamebasePluginUtil.makePrefix(GamebaseAuthPlugin.class.getSimpleName());

        // Async handlers: the listener returns nothing, and Unity gets its answer only when the
        // Gamebase callback later sends a NativeMessage, or when a catch block reports an error.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                login(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginWithAdditionalInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginWithCredentialInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGIN_FOR_LAST_LOGGED_IN_PROVIDER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                loginForLastLoggedInProvider(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_LOGOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                logout(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMapping(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_CREDENTIAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMappingWithCredentialInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ADD_MAPPING_ADDITIONAL_INFO, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                addMappingWithAdditionalInfo(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_REMOVE_MAPPING, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                removeMapping(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_WITH_DRAW_ACCOUT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                withdraw(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_ISSUE_TRANSFER_KEY, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                issueTransferKey(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseAuth.AUTH_API_REQUEST_TRANSFER, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                requestTransfer(message);
            }
        });

        // Sync handlers: the returned string goes straight back to the caller, so none of these
        // methods uses UnityMessageSender or reports errors through sendMessage.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_MAPPING_LIST, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthMappingList(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_USERID, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderUserID(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_ACCESSTOKEN, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderAccessToken(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_AUTH_PROVIDER_PROFILE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getAuthProviderProfile(message);
            }
        });

        DelegateManager.getInstance().addSyncDelegate(GamebaseAuth.AUTH_API_GET_BAN_INFO, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(final UnityMessage message) {
                return getBanInfo(message);
            }
        });
    }

    /**
     * Expects jsonData such as {"providerName":"x"}. optString yields an empty string when the key
     * is missing, so a request without it still reaches Gamebase.login with "" instead of failing
     * here. Only text that is not a JSON object stops the call.
     */
    private void login(final UnityMessage message) {
        String providerName;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            providerName = jsonData.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        // Catching here keeps an exception thrown synchronously by Gamebase from propagating out
        // of the async listener.
        try {
            // The activity is read at call time, so the login runs against whichever activity
            // Unity currently holds.
            Gamebase.login(UnityPlayer.currentActivity, providerName, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    // Stays empty on failure or when the token is null; the failure itself travels
                    // as the exception inside the NativeMessage, not in the payload.
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    // The reply goes to the game object and method named in the request and
                    // carries back its scheme and handle unchanged; the last NativeMessage
                    // argument is always null in this class.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName,
                            new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Takes the whole jsonData as the credential map rather than one field within it. With Gson's
     * raw HashMap target, JSON numbers arrive as Double and nested objects as maps, so {"a":1}
     * yields a mapped to 1.0.
     */
    private void loginWithCredentialInfo(final UnityMessage message) {
        Map<String, Object> credentialInfo;
        try {
            credentialInfo = new Gson().fromJson(message.jsonData, new HashMap<String, Object>().getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            // Same callback shape as login: token JSON on success, empty string otherwise.
            Gamebase.login(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Expects {"providerName":...,"additionalInfo":{...}} and copies each top-level entry of
     * additionalInfo into a flat map. Nested objects are copied as JSONObject values and are not
     * converted to maps.
     */
    private void loginWithAdditionalInfo(final UnityMessage message) {
        String providerName;
        Map<String, Object> additionalInfo = new HashMap<String, Object>();

        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            providerName = jsonData.optString("providerName");
            // optJSONObject returns null when the key is missing or is not an object. keys() below
            // then throws a NullPointerException, which the catch reports as INVALID_JSON_FORMAT,
            // so this key is effectively required.
            JSONObject addtionalInfoJson = jsonData.optJSONObject("additionalInfo");

            Iterator<String> keys = addtionalInfoJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // get is used instead of opt because the key came from keys() and is therefore
                // present; a JSON null shows up here as JSONObject.NULL, not as Java null.
                Object value = addtionalInfoJson.get(key);
                additionalInfo.put(key, value);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.login(UnityPlayer.currentActivity, providerName, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Reads nothing from the message, so there is no parse step and INVALID_JSON_FORMAT is never
     * reported by this handler.
     */
    private void loginForLastLoggedInProvider(final UnityMessage message) {
        try {
            Gamebase.loginForLastLoggedInProvider(UnityPlayer.currentActivity, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";
                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * GamebaseCallback carries only an error, so the reply's payload is null rather than the empty
     * string the data handlers send.
     */
    private void logout(final UnityMessage message) {
        try {
            Gamebase.logout(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    // Sent on success as well as on failure; only the exception tells the two
                    // apart.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Parses providerName the same way login does, and replies with the AuthToken JSON that
     * Gamebase.addMapping returns on success.
     */
    private void addMapping(final UnityMessage message) {
        String providerName;

        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            providerName = jsonData.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.addMapping(UnityPlayer.currentActivity, providerName, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";
                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Parsing matches loginWithCredentialInfo: the whole jsonData is the credential map.
     */
    private void addMappingWithCredentialInfo(final UnityMessage message) {
        Map<String, Object> credentialInfo;
        try {
            credentialInfo = new Gson().fromJson(message.jsonData, new HashMap<String, Object>().getClass());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.addMapping(UnityPlayer.currentActivity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Mirrors loginWithAdditionalInfo, including the NullPointerException path when additionalInfo
     * is missing or is not an object.
     */
    private void addMappingWithAdditionalInfo(final UnityMessage message) {
        String providerName;
        Map<String, Object> additionalInfo = new HashMap<String, Object>();

        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            providerName = jsonData.optString("providerName");
            JSONObject addtionalInfoJson = jsonData.optJSONObject("additionalInfo");
            Iterator<String> keys = addtionalInfoJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = addtionalInfoJson.get(key);
                additionalInfo.put(key, value);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.addMapping(UnityPlayer.currentActivity, providerName, additionalInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Reads providerName the same way login does. The callback returns no data, so the reply
     * carries only the error and a null payload.
     */
    private void removeMapping(final UnityMessage message) {
        String providerName;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            providerName = jsonData.optString("providerName");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.removeMapping(UnityPlayer.currentActivity, providerName, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Takes no arguments from the message, and its reply has the same shape as logout's.
     */
    private void withdraw(final UnityMessage message) {
        try {
            Gamebase.withdraw(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(GamebaseException exception) {
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * optLong returns 0 when expiresIn is missing or not numeric, so {} passes 0 to Gamebase
     * instead of failing. A numeric string such as "600" is coerced to 600.
     */
    private void issueTransferKey(final UnityMessage message) {
        long expiresIn;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            expiresIn = jsonData.optLong("expiresIn");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            // Unlike the login handlers, this call takes no activity, and the success payload is
            // TransferKeyInfo JSON rather than a token.
            Gamebase.issueTransferKey(expiresIn, new GamebaseDataCallback<TransferKeyInfo>() {
                @Override
                public void onCallback(TransferKeyInfo transferKeyInfo, GamebaseException exception) {
                    String jsonString = "";

                    // Both conditions are needed: a success with a null info would otherwise throw
                    // inside the callback, where no catch here would report it.
                    if (Gamebase.isSuccess(exception) && transferKeyInfo != null) {
                        jsonString = transferKeyInfo.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * A missing transferKey becomes "" through optString and is still sent to Gamebase. On success
     * the reply holds the AuthToken JSON of the account the key belongs to.
     */
    private void requestTransfer(final UnityMessage message) {
        String transferKey;
        try {
            JSONObject jsonData = new JSONObject(message.jsonData);
            transferKey = jsonData.optString("transferKey");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            return;
        }

        try {
            Gamebase.requestTransfer(transferKey, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    String jsonString = "";

                    if (Gamebase.isSuccess(exception) && authToken != null) {
                        jsonString = authToken.toJsonString();
                    }

                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, jsonString, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Ignores the message. Gson serializes whatever list Gamebase returns, and a null list becomes
     * the text null. Any exception yields "" because sync handlers here can only return a string.
     */
    private String getAuthMappingList(final UnityMessage message) {
        try {
            return new Gson().toJson(Gamebase.getAuthMappingList());
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * jsonData is passed through as the provider name itself and is not parsed as JSON, so the
     * Unity side must send the bare name, not an object wrapping it.
     */
    private String getAuthProviderUserID(final UnityMessage message) {
        try {
            return Gamebase.getAuthProviderUserID(message.jsonData);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Uses the same raw-string convention as getAuthProviderUserID and returns "" when the call
     * throws.
     */
    private String getAuthProviderAccessToken(final UnityMessage message) {
        try {
            return Gamebase.getAuthProviderAccessToken(message.jsonData);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Has three outcomes: the profile as JSON, null when Gamebase returns no profile for that
     * provider, and "" when something throws. Only null versus empty lets the caller tell "none"
     * from "failed".
     */
    private String getAuthProviderProfile(final UnityMessage message) {
        try {
            AuthProviderProfile authProviderProfile = Gamebase.getAuthProviderProfile(message.jsonData);

            // Returned explicitly, because Gson would otherwise turn a null profile into the text
            // null.
            if (authProviderProfile == null) {
                return null;
            }

            return new Gson().toJson(authProviderProfile);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }

    /**
     * Takes nothing from the message and follows the same null-versus-"" convention as
     * getAuthProviderProfile.
     */
    private String getBanInfo(final UnityMessage message) {
        try {
            BanInfo banInfo = Gamebase.getBanInfo();

            // A null ban info is returned as Java null instead of being serialized, matching the
            // profile getter.
            if (banInfo == null) {
                return null;
            }

            return new Gson().toJson(banInfo);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return "";
        }
    }
}
