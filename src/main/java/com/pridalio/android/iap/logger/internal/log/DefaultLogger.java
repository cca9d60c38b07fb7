/*
 * Turns caller log objects into LogData that carries project and device details, then hands each
 * record to a background InternalLogger. The constructor gathers the OS version, app label,
 * package name, SIM country and language once. It substitutes fallback values for any that come
 * back empty and creates the internal logger. Each log call builds a record with the project key
 * and a fixed version. It then merges the caller's map and finally the device fields.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.iap.logger.LogObject;
import com.pridalio.android.iap.logger.LoggerConfiguration;
import com.pridalio.android.iap.util.ApplicationHelper;

import java.util.HashMap;
import java.util.Map;

public final class DefaultLogger implements Logger {

    private static final String OS = "ANDROID";

    private final String mOs;
    private final String mOsVersion;

    private final String mProjectKey;

    private String mProjectVersion;
    private String mApplicationName;
    private String mPackageName;
    private String mCountryCode;
    private String mLanguageCode;

    private InternalLogger mInternalLogger;

    public DefaultLogger(@NonNull Context context,
                         @NonNull LoggerConfiguration configuration) {
        mOs = OS;
        mOsVersion = Build.VERSION.RELEASE;

        mProjectKey = configuration.getProjectKey();
        mProjectVersion = "1.5.1";
        mApplicationName = ApplicationHelper.getLabel(context);
        mPackageName = ApplicationHelper.getPackageName(context);
        mCountryCode = ApplicationHelper.getSimCountryCode(context);
        mLanguageCode = ApplicationHelper.getLanguageCode();

        // Creating the internal logger registers a network receiver and starts its receiver and
        // transfer threads, so every DefaultLogger instance runs its own pair.
        mInternalLogger = new InternalLogger(context, mProjectKey);

        if (TextUtils.isEmpty(mProjectVersion)) {
            mProjectVersion = "0.0.0";
        }
        // TextUtils.isEmpty is true for null as well as "", so every device field ends up a
        // non-empty string. For example, a null country code becomes "unknown".
        if (TextUtils.isEmpty(mApplicationName)) {
            mApplicationName = "unknown";
        }
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = "unknown";
        }
        if (TextUtils.isEmpty(mCountryCode)) {
            mCountryCode = "unknown";
        }
        if (TextUtils.isEmpty(mLanguageCode)) {
            mLanguageCode = "unknown";
        }
    }

    @Override
    public void log(@NonNull LogObject log, @Nullable Map<? extends String, ?> data) {
        LogData.Builder builder = new LogData.Builder(log);
        builder.setProjectKey(mProjectKey);
        builder.setProjectVersion(mProjectVersion);

        // Replaces a null map with an empty one so setCollectionData, which takes a non-null map,
        // can be called unconditionally.
        data = (data == null ? new HashMap<String, Object>() : data);

        Map<String, Object> collectData = new HashMap<>();
        collectData.put("os", OS);
        collectData.put("osVersion", mOsVersion);
        collectData.put("appName", mApplicationName);
        collectData.put("appId", mPackageName);
        collectData.put("countryCode", mCountryCode);
        collectData.put("languageCode", mLanguageCode);
        collectData.put("deviceModel", Build.MODEL);

        LogData logData = builder.build();
        // Caller data is merged after the builder's fields and before the device fields. A caller
        // key "os" is overwritten by "ANDROID", while a caller key "projectName" replaces the
        // configured project key.
        logData.setCollectionData(data);
        logData.setCollectionData(collectData);

        mInternalLogger.log(logData);
    }
}
