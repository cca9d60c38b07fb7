package com.pridalio.android.gamebase.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * This class manages network information for SDK's easy use.
 *
 * <p>NOTE: Please call the {@link #NetworkManager(Context)} method before you use.
 *
 * <p>Don't forget to permission setting before you use. AndroidManifest.xml
 * <pre>
 *     <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
 *     <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
 * </pre>
 */
public class NetworkManager extends BroadcastReceiver {
    /**
     * Tag used for every log line from this receiver, so it follows the simple class name if the
     * class is renamed.
     */
    private static final String TAG = NetworkManager.class.getSimpleName();

    /**
     * These four codes are the only values getType returns and the only values passed to
     * OnChangedStatusListener; -1 means no active network at all.
     */
    public static final int TYPE_NOT = -1;
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WIFI = 1;
    // VPN(Virtual Private Network), WIMAX(Worldwide Interoperability for Mocrowave Access), ETHERNET
    public static final int TYPE_ANY = 2;

    /**
     * Receives one of the TYPE_* codes, and only when the type differs from the last one delivered
     * by this instance.
     */
    public interface OnChangedStatusListener {
        void onChangedStatus(int currentNetworkType);
    }

    private OnChangedStatusListener mListener;
    private final Context mContext;
    /**
     * Boxed so that null can mean nothing has been delivered yet; the first broadcast is therefore
     * always forwarded, even when it reports TYPE_NOT.
     */
    private Integer mLastNetworkType;

    /**
     * Constructor
     *
     * @param context the context of the current state which is necessary to register receiver.
     */
    public NetworkManager(Context context) {
        // Registration happens in the constructor, so every instance stays registered with this
        // context until something unregisters it; nothing in this class does.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mContext = context;
    }

    /**
     * This method will return network connection information. You will just know the connection status when it is called.
     *
     * @param context The context of the current state.
     * @return network connection information
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network, so every query
        // below falls back to false, TYPE_NOT or null.
        return (cm == null) ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Returns connection availability status.
     *
     * @param context The context of the current state.
     * @return true means connection available state or connected state.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    /**
     * Returns connection connected status.
     *
     * @param context The context of the current state.
     * @return true means connection connected state.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * This method will return whether this network is ready to connect.
     *
     * @param context The context of the current state.
     * @return true means ready to connect or ready to connected.
     */
    public static boolean isActiveConnectedOrConnecting(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * This method will return the network connection type.<br>
     * You will be answered one of the followings:
     * <ul>
     * <li>-1: if there is no corresponding network type</li>
     * <li>0: if mobile network type</li>
     * <li>1: if using WiFi</li>
     * <li>2: if other connection</li>
     * </ul>
     *
     * @param context The context of the current state.
     * @return The type of network.
     */
    public static int getType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else {
                // Any platform type other than mobile or Wi-Fi collapses into TYPE_ANY, so callers
                // cannot tell the other kinds apart.
                return TYPE_ANY;
            }
        }

        return TYPE_NOT;
    }

    /**
     * Get the network connection type name.<br>
     * You will be answered one of the followings:
     * <ul>
     * <li>WIFI : if WiFi connection</li>
     * <li>MOBILE : if mobile connection (Mobile)</li>
     * </ul>
     *
     * @param context The context of the current state.
     * @return The name of network connection type.
     */
    public static String getTypeName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns the platform's own type name rather than a constant from this class; it is null
        // when there is no active network.
        return (info != null ? info.getTypeName() : null);
    }

    /**
     * Returns connection availability status.
     *
     * @return true means connection available state or connected state.
     */
    public boolean isAvailable() {
        return isAvailable(mContext);
    }

    /**
     * Returns connection connected status.
     *
     * @return true means connection connected state.
     */
    public boolean isConnected() {
        return isConnected(mContext);
    }

    /**
     * This method will return whether this network is ready to connect.
     *
     * @return true means ready to connect or ready to connected.
     */
    public boolean isActiveConnectedOrConnecting() {
        return isActiveConnectedOrConnecting(mContext);
    }

    /**
     * This method will return the network connection type.<br>
     * You will be answered one of the followings:
     * <ul>
     * <li>-1: if there is no corresponding network type</li>
     * <li>0: if mobile network type</li>
     * <li>1: if using WiFi</li>
     * <li>2: if other connection</li>
     * </ul>
     *
     * @return The type of network.
     */
    public int getType() {
        return getType(mContext);
    }

    /**
     * Get the network connection type name.<br>
     * You will be answered one of the followings:
     * <ul>
     * <li>WIFI : if WiFi connection</li>
     * <li>MOBILE : if mobile connection (Mobile)</li>
     * </ul>
     *
     * @return The name of network connection type.
     */
    public String getTypeName() {
        return getTypeName(mContext);
    }

    /**
     * Save listener to be called when the network status changed.
     *
     * @param listener the listener to be called when the network status changed
     */
    public void setOnChangedNetworkStatusListener(OnChangedStatusListener listener) {
        mListener = listener;
    }

    /**
     * Call the listener that already saved if the network status changes.
     * If you call more than once setOnChangedNetworkStatusListener, last listener will call.
     *
     * @param currentNetworkType current status of network
     */
    private void onChangedNetworkStatus(int currentNetworkType) {
        // With no listener set, changes are still recorded in mLastNetworkType, so a listener set
        // later hears only about the next change of type.
        if (mListener != null) {
            mListener.onChangedStatus(currentNetworkType);
        }
    }

    /**
     * Receive BroadcastReceiver events.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent is logged in full before it is filtered, including actions this class
        // ignores.
        debugIntent(intent);

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The type is read again from ConnectivityManager at delivery time instead of from the
            // intent extras, so a burst of broadcasts can collapse into one callback.
            final int networkType = getType();
            // Only a change of type counts. For example, going from Wi-Fi to another Wi-Fi network
            // gives 1 both times and is dropped, while Wi-Fi to none gives 1 then -1 and is
            // delivered.
            if (mLastNetworkType != null && ((int) mLastNetworkType) == networkType) {
                Logger.d(TAG, "It is the same network type"
                        + "as the last received network type (" + mLastNetworkType + ").");
                return;
            }

            // The type is stored before the listener runs, so a listener that throws still leaves
            // this type recorded.
            mLastNetworkType = networkType;
            onChangedNetworkStatus(networkType);
        }
    }

    private void debugIntent(Intent intent) {
        StringBuilder message = new StringBuilder();
        message.append("=================== Network Receiver Intent Info ===================");
        message.append('\n');
        message.append("action: ").append(intent.getAction());
        message.append('\n');
        message.append("component: ").append(intent.getComponent());
        message.append('\n');
        Bundle extras = intent.getExtras();
        if (extras != null) {
            message.append("extras: ").append('\n');
            for (String key : extras.keySet()) {
                // Bundle.get returns each extra as an Object, so values are logged through their
                // own toString.
                message.append("- ").append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        message.append("===================================================================");

        Logger.v(TAG, message.toString());
    }
}
