/*
 * Collects small app-level helpers with no shared state: the Base64 SHA hash of the app's signing
 * certificates, random UUID strings, resource ids looked up by name, a reflective search for a
 * String value among a class's public fields, and opening a URL with an ACTION_VIEW intent. The
 * methods do not call each other. getKeyHash and containsStringInClass log the failures they catch
 * and return null or false instead of throwing.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utility {
    private static final String TAG = Utility.class.getSimpleName();
    private static final String DOMAIN = Utility.class.getCanonicalName();

    public static final int INVALID_RESOURCE_ID = 0;

    public static String getKeyHash(Context context) {

        String keyHash = null;
        try {
            String packageName = context.getPackageName();
            Logger.d(TAG, "PackageName: " + packageName);
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // With several signing certificates each hash is logged and the last one is returned;
            // Base64.DEFAULT ends the string with a newline.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);

                Logger.d(TAG, "KeyHash: " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package or digest algorithm leaves keyHash null, which is what the caller
            // gets.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return keyHash;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Retrieve the resource ids from layout files and ids
     *
     * @param context context from the caller
     * @param name    name that defined in string file.
     * @return resource id ( if not found or arguments are invalid, then return 0 )
     */
    public static int getResourceId(@NonNull Context context, @NonNull String name, @NonNull String className) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        if (resources != null && !TextUtils.isEmpty(packageName)) {
            // className is the resource type such as "id" or "layout", so getResourceId(context,
            // "webview", "id") yields that view's id, and an unknown name gives 0, equal to
            // INVALID_RESOURCE_ID.
            return resources.getIdentifier((null == name) ? "" : name, className, packageName);
        } else {
            // in case of invalid arguments
            return INVALID_RESOURCE_ID;
        }
    }

    /**
     * Find string field in class.
     */
    public static boolean containsStringInClass(@NonNull String className, @NonNull String stringField) {
        Field[] fields = null;
        Class<?> classObject = null;
        Object object = null;

        // Get class object
        try {
            classObject = Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "ClassNotFoundException : " + className + " : " + e.getMessage());
            return false;
        }

        // Create new instance
        try {
            // newInstance needs an accessible no-argument constructor; a class without one makes
            // the method return false.
            object = classObject.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "An error occurred in instantiating new class instance. : " + e.getMessage());
            return false;
        }

        // Find corresponding string
        fields = classObject.getFields();
        // getFields lists only public fields, inherited ones included, so non-public fields are
        // never matched.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == String.class) {
                try {
                    String fieldValue = (String) classObject.getField(fields[i].getName()).get(object);
                    if (fieldValue != null && fieldValue.equals(stringField)) {
                        return true;
                    }
                } catch (Exception e) {
                    // A field that cannot be read is logged and skipped, and the search goes on
                    // with the next field.
                    e.printStackTrace();
                    Logger.e(TAG, "An error occurred casting field to String. : " + e.getMessage());
                }
            }
        }

        return false;
    }

    public static void openUrl(@NonNull Context context, @NonNull String url) {
        Intent callWebBrowserIntent = new Intent(Intent.ACTION_VIEW);
        callWebBrowserIntent.setData(Uri.parse(url));
        // If no installed app handles the URL, startActivity throws ActivityNotFoundException to
        // the caller.
        context.startActivity(callWebBrowserIntent);
    }

    public static boolean isValidResourceId(int resourceId) {
        return (INVALID_RESOURCE_ID != resourceId);
    }
}
