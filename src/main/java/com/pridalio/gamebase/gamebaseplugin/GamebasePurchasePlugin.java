/*
 * Bridges purchase requests from the Unity side to the Gamebase.Purchase API and sends each result
 * back as a message. The constructor registers one handler per scheme string with DelegateManager:
 * five asynchronous handlers that answer later through UnityMessageSender, and two synchronous
 * ones whose return value is the reply. Each asynchronous handler follows the same path. It reads
 * any parameters from the message's jsonData and calls the SDK with UnityPlayer.currentActivity.
 * In the callback it turns the result into a JSON string and posts a NativeMessage to the game
 * object and method named in the request. Failures caught before the callback are reported through
 * GamebasePluginUtil.sendMessage instead, tagged with this plugin's domain.
 */
package com.pridalio.gamebase.gamebaseplugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class GamebasePurchasePlugin {
    /**
     * Scheme strings that act as the keys under which the constructor registers each handler with
     * DelegateManager.
     */
    private class GamebasePurchase {

        public static final String PURCHASE_API_REQUEST_PURCHASE = "gamebase://requestPurchase";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED = "gamebase://requestItemListOfNotConsumed";
        public static final String PURCHASE_API_REQUEST_RETYR_TRANSACTION = "gamebase://requestRetryTransaction";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE = "gamebase://requestItemListPurchasable";
        public static final String PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE = "gamebase://requestItemListAtIAPConsole";

        public static final String PURCHASE_API_SET_STORE_CODE = "gamebase://setStoreCode";
        public static final String PURCHASE_API_GET_STORE_CODE = "gamebase://getStoreCode";
    }

    /**
     * Both values are built from the simple class name. domain labels the error replies sent
     * through GamebasePluginUtil.sendMessage, and prefix starts every warning this class logs.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebasePurchasePlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebasePurchasePlugin.class.getSimpleName());

    /**
     * The async listeners return nothing and rely on the handler to post a reply later, while the
     * sync listeners hand their string straight back to DelegateManager.
     */
    public GamebasePurchasePlugin() {
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_PURCHASE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                requestPurchase(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_OF_NOT_CONSUMED, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                requestItemListOfNotConsumed(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_RETYR_TRANSACTION, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                requestRetryTransaction(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_PURCHASABLE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                requestItemListPurchasable(unityMessage);
            }
        });
        DelegateManager.getInstance().addAsyncDelegate(GamebasePurchase.PURCHASE_API_REQUEST_ITEM_LIST_AT_AP_CONSOLE, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(UnityMessage unityMessage) {
                requestItemListAtIAPConsole(unityMessage);
            }
        });
        // The two store-code entries are synchronous, so whatever setStoreCode and getStoreCode
        // return is the reply itself.
        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_SET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return setStoreCode(unityMessage);
            }
        });
        DelegateManager.getInstance().addSyncDelegate(GamebasePurchase.PURCHASE_API_GET_STORE_CODE, new DelegateManager.SyncListener() {
            @Override
            public String onSyncDelegate(UnityMessage unityMessage) {
                return getStoreCode(unityMessage);
            }
        });
    }

    /**
     * Expects jsonData such as {"itemSeq": 1234}. Parsing and the SDK call are guarded separately,
     * so the reply tells the stages apart: INVALID_JSON_FORMAT for input that cannot be parsed,
     * and NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN for an exception thrown by the call.
     */
    private void requestPurchase(final UnityMessage unityMessage) {
        long itemSeq = 0L;

        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);

            // optLong yields 0 when the key is absent or not numeric, so a message without itemSeq
            // still reaches the SDK with item 0 rather than failing here.
            itemSeq = jsonObject.optLong("itemSeq");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebaseError.INVALID_JSON_FORMAT, domain, e);

            // Returning here keeps the request from also going to the SDK after the error reply
            // has been sent.
            return;
        }

        try {
            Gamebase.Purchase.requestPurchase(UnityPlayer.currentActivity, itemSeq, new GamebaseDataCallback<PurchasableReceipt>() {
                @Override
                public void onCallback(PurchasableReceipt purchasableReceipt, GamebaseException e) {
                    // data stays empty unless the call succeeded with a non-null receipt. The
                    // error object e is forwarded either way, so on failure Unity receives the
                    // error with an empty payload.
                    String data = "";
                    if (Gamebase.isSuccess(e) && purchasableReceipt != null) {
                        data = purchasableReceipt.toJsonString();
                    }

                    // The reply reuses the request's scheme and handle and goes to the game object
                    // and method named in the request; the last argument is left null.
                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Reads nothing from jsonData and reports the receipts the SDK returns as not yet consumed.
     */
    private void requestItemListOfNotConsumed(final UnityMessage unityMessage) {
        try {
            Gamebase.Purchase.requestItemListOfNotConsumed(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableReceipt>>() {
                @Override
                public void onCallback(List<PurchasableReceipt> purchasableReceipts, GamebaseException e) {
                    String data = "";
                    if (Gamebase.isSuccess(e) && purchasableReceipts != null) {
                        // Gson serializes the whole list reflectively into a JSON array. An empty
                        // list therefore arrives as "[]", while a failure or a null list arrives
                        // as an empty string.
                        data = new Gson().toJson(purchasableReceipts);
                    }

                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Same shape as requestItemListOfNotConsumed, except that the result is a single object
     * serialized by its own toJsonString rather than by Gson.
     */
    private void requestRetryTransaction(final UnityMessage unityMessage) {
        try {
            Gamebase.Purchase.requestRetryTransaction(UnityPlayer.currentActivity, new GamebaseDataCallback<PurchasableRetryTransactionResult>() {
                @Override
                public void onCallback(PurchasableRetryTransactionResult purchasableRetryTransactionResult, GamebaseException e) {
                    String data = "";
                    if (Gamebase.isSuccess(e) && purchasableRetryTransactionResult != null) {
                        data = purchasableRetryTransactionResult.toJsonString();
                    }

                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Lists the purchasable items, and the list goes through Gson as a JSON array exactly as in
     * requestItemListOfNotConsumed.
     */
    private void requestItemListPurchasable(final UnityMessage unityMessage) {
        try {
            Gamebase.Purchase.requestItemListPurchasable(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> purchasableItems, GamebaseException e) {
                    String data = "";
                    if (Gamebase.isSuccess(e) && purchasableItems != null) {
                        data = new Gson().toJson(purchasableItems);
                    }

                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * Identical to requestItemListPurchasable apart from the SDK method called, so both replies
     * share the same item JSON format.
     */
    private void requestItemListAtIAPConsole(final UnityMessage unityMessage) {
        try {
            Gamebase.Purchase.requestItemListAtIAPConsole(UnityPlayer.currentActivity, new GamebaseDataCallback<List<PurchasableItem>>() {
                @Override
                public void onCallback(List<PurchasableItem> purchasableItems, GamebaseException e) {
                    String data = "";
                    if (Gamebase.isSuccess(e) && purchasableItems != null) {
                        data = new Gson().toJson(purchasableItems);
                    }

                    NativeMessage nativeMessage = new NativeMessage(unityMessage.scheme, unityMessage.handle, e, data, null);
                    UnityMessageSender.getInstance().sendMessage(unityMessage.gameObjectName, unityMessage.requestMethodName, nativeMessage);
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(unityMessage, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, e);
        }
    }

    /**
     * The raw jsonData string becomes the store code without any JSON parsing; for example,
     * jsonData abc sets the store code abc. The reply is always an empty string.
     */
    private String setStoreCode(final UnityMessage unityMessage) {
        Gamebase.Purchase.setStoreCode(unityMessage.jsonData);

        String data = "";

        return data;
    }

    /**
     * Returns the SDK's current store code unchanged as the synchronous reply; jsonData is
     * ignored.
     */
    private String getStoreCode(final UnityMessage unityMessage) {
        String data = Gamebase.Purchase.getStoreCode();

        return data;
    }
}
