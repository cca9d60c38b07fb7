/*
 * Loads a JSON raw resource that maps language codes to key/text tables and exposes one selected
 * language as a LanguageSet of fixed UI strings. initialize builds the single instance. Its
 * constructor parses the resource through DisplayStringTable and then selects a language. Each
 * successful selection rebuilds the static languageSet, which callers read through getLanguageSet.
 * Selection falls back from the requested code to the device code and then to English. A
 * LanguageSet fills any key the chosen language lacks with the default language's text, or with a
 * dash when no table supplies it.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Json 파일에서 언어를 설정하여 텍스트를 반환한다.
 */
public class DisplayLanguage {
    /**
     * Values matched by exact string equality against the top-level JSON keys, so "zh-CN" and a
     * plain "zh" would be different entries.
     */
    public static class Code {
        public static final String Chinese_Simplified = "zh-CN";
        public static final String English = "en";
        public static final String Finish = "fi";
        public static final String French = "fr";
        public static final String German = "de";
        public static final String Indonesian = "id";
        public static final String Italian = "it";
        public static final String Japanese = "ja";
        public static final String Korean = "ko";
        public static final String Malay = "ms";
        public static final String Portuguese = "pt";
        public static final String Russian = "ru";
        public static final String Spanish = "es";
        public static final String Thai = "th";
        public static final String Vietnamese = "vi";
    }

    private static final String TAG = "DisplayLanguage";

    /**
     * Name of the raw resource holding the JSON, resolved by name at runtime within the
     * application's package.
     */
    private static final String GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME = "localizedstring";
    private static final String GAMEBASE_RAW_DIR_NAME = "raw";

    /**
     * Used as the first code tried at construction and as the last fallback in setLanguage; the
     * English table is also the preferred source for the default table in DisplayStringTable.
     */
    private static final String DEFAULT_DISPLAY_LANGUAGE_CODE = Code.English;

    /**
     * Assigned inside the constructor; once it is set, later initialize calls do nothing and keep
     * the first activity's table and configuration code.
     */
    private static DisplayLanguage instance;
    /**
     * Static and replaced on each successful language change, so a LanguageSet reference held by a
     * caller keeps the old strings; callers fetch it again through getLanguageSet after a change.
     */
    private static LanguageSet languageSet;

    /**
     * Text that getText returns for each key the merged map lacks, which is every key when the set
     * was built from a null map.
     */
    private final String PARSING_ERROR_STRING = "-";

    private DisplayStringTable displayStringTable;
    /**
     * Only stored and returned here; it plays no part in which language is selected.
     */
    private String consoleLanguageCode;
    private String displayLanguageCode;
    private Gson gson = null;

    /**
     * Only stored and returned; selection in setLanguage does not read it.
     */
    private String configurationLanguageCode;
    /**
     * Filled lazily by getDeviceLanguageCode when empty, or set directly by setDeviceLanguageCode.
     */
    private String deviceLanguageCode;

    private DisplayLanguage(@NonNull Activity activity, @NonNull String configurationLanguageCode) {
        Logger.d(TAG, "DisplayLanguage - Create Instance.");
        instance = this;

        // Must run before initFromJson, because the inner DisplayStringTable constructor parses
        // with this outer field; with the order reversed the parse would meet a null gson, the
        // catch-all would log it, and the table would stay empty.
        gson = new GsonBuilder().setPrettyPrinting().create();
        initFromJson(activity);
        setConfigurationLanguageCode(configurationLanguageCode);
        // Requests English first, so the device language is tried only when the table lacks "en".
        // For example, a table with only "ko" and "ja" on a device reporting "ja" ends with "ja"
        // selected.
        setLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE);
    }

    /**
     * Only the first call has an effect, because the constructor stores itself in instance.
     */
    public static void initialize(@NonNull Activity activity, @NonNull String configurationLanguageCode) {
        Logger.d(TAG, "initialize.");
        if (instance == null) {
            new DisplayLanguage(activity, configurationLanguageCode);
        }
    }

    /**
     * Logs an error but still returns null when initialize has not run, so callers must check the
     * result.
     */
    public static synchronized DisplayLanguage getInstance() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage.getInstance() is null. Please initialize first.");
        }
        return instance;
    }

    /**
     * Returns null when there is no instance. With an instance but no language ever selected, for
     * example when the resource failed to load, it caches and returns a set whose every field is
     * the dash text.
     */
    public static LanguageSet getLanguageSet() {
        if (instance == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            return null;
        } else if (languageSet == null) {
            Logger.e(TAG, "DisplayLanguage is not initialized.");
            languageSet = instance.getEmptyLanguageSet();
        }
        return languageSet;
    }

    private LanguageSet getEmptyLanguageSet() {
        return new LanguageSet(null);
    }

    private void initFromJson(@NonNull Activity activity) {
        displayStringTable = new DisplayStringTable(activity);
    }

    /**
     * Tries the requested code, then the device code, then English. If all three fail, the
     * previous displayLanguageCode and languageSet stay unchanged. Example: requesting "xx" when
     * the table holds "fr" and the device reports "fr" selects "fr".
     */
    private void setLanguage(String languageCode) {
        if (!trySetLanguage(languageCode)) {
            Logger.w(TAG, "try device language code : " + getDeviceLanguageCode());
            if (!trySetLanguage(getDeviceLanguageCode())) {
                Logger.w(TAG, "try default language code : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
                if (!trySetLanguage(DEFAULT_DISPLAY_LANGUAGE_CODE)) {
                    Logger.e(TAG, "trySet DEFAULT_DISPLAY_LANGUAGE_CODE failed : " + DEFAULT_DISPLAY_LANGUAGE_CODE);
                }
            }
        }
    }

    /**
     * Fails for null or for a code absent from the table and leaves state untouched. When the code
     * equals the current one, it returns true without rebuilding, so the same LanguageSet object
     * is kept.
     */
    private boolean trySetLanguage(@Nullable String displayLanguageCode) {
        Logger.d(TAG, "trySetLanguage " + displayLanguageCode);

        if (displayLanguageCode == null) {
            return false;
        }

        if (displayStringTable == null || !displayStringTable.contains(displayLanguageCode)) {
            Logger.d(TAG, "trySet languageCode failed : " + displayLanguageCode);
            return false;
        }

        if (this.displayLanguageCode != null && this.displayLanguageCode.equals(displayLanguageCode)) {
            return true;
        }
        Log.d(TAG, String.format("setLanguage : %s to %s", this.displayLanguageCode, displayLanguageCode));
        this.displayLanguageCode = displayLanguageCode;
        // Reached only after contains succeeded, so getDisplayStrings has a table entry for this
        // code to merge.
        languageSet = displayStringTable.getDisplayStrings(displayLanguageCode);

        return true;
    }

    public void setConfigurationLanguageCode(String configurationLanguageCode) {
        this.configurationLanguageCode = configurationLanguageCode;
    }

    public String getConfigurationLanguageCode() {
        return configurationLanguageCode;
    }

    public void setConsoleLanguageCode(String consoleLanguageCode) {
        this.consoleLanguageCode = consoleLanguageCode;
    }

    public String getConsoleLanguageCode() {
        return this.consoleLanguageCode;
    }

    /**
     * Uses the same fallback as construction, so getDisplayLanguageCode afterwards may differ from
     * the argument; a null argument goes straight to the device code.
     */
    public void setDisplayLanguageCode(@Nullable String displayLanguageCode) {
        setLanguage(displayLanguageCode);
    }

    public String getDisplayLanguageCode() {
        return this.displayLanguageCode;
    }

    public void setDeviceLanguageCode(String deviceLanguageCode) {
        this.deviceLanguageCode = deviceLanguageCode;
    }

    /**
     * A null or empty stored value is replaced with LocaleUtil.getLanguage() and kept, so later
     * calls reuse it until setDeviceLanguageCode changes it.
     */
    @NonNull
    public String getDeviceLanguageCode() {
        if (TextUtils.isEmpty(this.deviceLanguageCode)) {
            this.deviceLanguageCode = LocaleUtil.getLanguage();
        }
        Logger.v(TAG, "DeviceLanguage code: " + this.deviceLanguageCode);
        return this.deviceLanguageCode;
    }

    /**
     * Each constant's text key is the JSON key looked up in the merged map and is spelled like the
     * constant itself; LanguageSet fills one field per constant.
     */
    private enum DisplayTextKey {
        common_ok_button("common_ok_button"),
        common_cancel_button("common_cancel_button"),
        common_close_button("common_close_button"),
        common_positive_button("common_positive_button"),
        common_negative_button("common_negative_button"),
        common_show_detail_button("common_show_detail_button"),
        common_show_detail_message("common_show_detail_message"),
        common_error_label("common_error_label"),
        common_notice_title("common_notice_title"),
        ban_title("ban_title"),
        ban_detailpage_title("ban_detailpage_title"),
        ban_detailpage_cs_guide_message("ban_detailpage_cs_guide_message"),
        ban_user_message("ban_user_message"),
        ban_description_label("ban_description_label"),
        ban_user_id_label("ban_user_id_label"),
        ban_reason_label("ban_reason_label"),
        ban_date_label("ban_date_label"),
        ban_cs_label("ban_cs_label"),
        ban_permanent_label("ban_permanent_label"),
        launching_maintenance_title("launching_maintenance_title"),
        launching_maintenance_message("launching_maintenance_message"),
        launching_update_required_title("launching_update_required_title"),
        launching_update_recommended_title("launching_update_recommended_title"),
        launching_update_now_label("launching_update_now_label"),
        launching_update_later_label("launching_update_later_label"),
        launching_blocked_user_title("launching_blocked_user_title"),
        launching_service_closed_title("launching_service_closed_title");

        private final String mTextKey;

        DisplayTextKey(@NonNull String textKey) {
            mTextKey = textKey;
        }

        public String getTextKey() {
            return mTextKey;
        }
    }

    /**
     * Non-static inner class because its constructor parses with the enclosing instance's gson.
     * displayLanguages stays null when the resource is missing or cannot be parsed, and contains
     * then reports false for every code.
     */
    public class DisplayStringTable {
        Map<String, Map<String, String>> displayLanguages;
        /**
         * Built on the first getDisplayStrings call and reused as the base for every later merge.
         */
        Map<String, String> defaultLanguageSet;

        public DisplayStringTable(Activity activity) {
            String packageName = activity.getApplicationContext().getPackageName();
            Resources resources = activity.getResources();
            // getIdentifier returns 0 when no such resource exists; openRawResource then throws
            // Resources.NotFoundException, which is handled below.
            int gamebaseStringId = resources.getIdentifier(GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME, GAMEBASE_RAW_DIR_NAME, packageName);

            InputStream inputStream = null;
            InputStreamReader inputStreamReader = null;
            Reader reader = null;

            try {
                inputStream = resources.openRawResource(gamebaseStringId);
                inputStreamReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(inputStreamReader);
                // Parses the whole file as an object of objects: language code to a map of text
                // key to text.
                displayLanguages = gson.fromJson(reader, new TypeToken<Map<String, Map<String, String>>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                Logger.e(TAG, "Json Syntax exception - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Resources.NotFoundException e) {
                Logger.e(TAG, "file not found - " + GAMEBASE_DISPLAY_LANGUAGE_FILE_NAME);
            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            } finally {
                // Closes from the outermost reader inward; closing the BufferedReader already
                // closes the streams it wraps, so the later closes act on closed streams.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        Logger.e(TAG, "Exception occured while closing Reader");
                    }
                }
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured while closing InputStreamReader");
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "Exception occured while closing InputStream");
                    }
                }
            }
        }

        /**
         * Prefers the English table and otherwise takes the first entry in the map's iteration
         * order. Copying keeps later merges from altering the parsed data.
         */
        private void initializeDefaultLanguageSet() {
            Map<String, String> defaultLanguageSrc = displayLanguages.get(Code.English);
            if (defaultLanguageSrc == null) {
                defaultLanguageSrc = displayLanguages.entrySet().iterator().next().getValue();
            }
            defaultLanguageSet = new HashMap<>(defaultLanguageSrc);
        }

        public LanguageSet getDisplayStrings(String lang) {
            if (displayLanguages == null) {
                Log.e(TAG, "Display Language Object was not created. Language Setting is failed.");
                return new LanguageSet(null);
            }
            if (defaultLanguageSet == null) {
                initializeDefaultLanguageSet();
            }

            // Overlays the chosen language on a copy of the default, so keys the chosen language
            // lacks fall back to the default. Example: if "en" has ban_title "Banned" and "ko" has
            // no ban_title, the "ko" set's ban_title is "Banned".
            Map<String, String> mergedLanguageSet = new HashMap<>(defaultLanguageSet);
            mergedLanguageSet.putAll(displayLanguages.get(lang));
            return new LanguageSet(mergedLanguageSet);
        }

        public boolean contains(String languageCode) {
            if (displayLanguages == null) {
                return false;
            } else {
                return displayLanguages.containsKey(languageCode);
            }
        }
    }

    /**
     * Every public field is final and resolved once in the constructor, so a set never changes
     * after it is created.
     */
    public class LanguageSet {

        private Map<String, String> stringMap;

        /** 공통 */
        // ok
        final public String common_ok_button;
        // cancel
        final public String common_cancel_button;
        // close
        final public String common_close_button;
        // common_positive_button
        final public String common_positive_button;
        // common_negative_button
        final public String common_negative_button;
        // common_show_detail_button
        final public String common_show_detail_button;
        // common_show_detail_message
        final public String common_show_detail_message;
        // error label
        final public String common_error_label;
        // notice
        final public String common_notice_title;

        /** 차단 유저 */
        // title
        final public String ban_title;
        // ban_detailpage_title
        final public String ban_detailpage_title;
        // ban_detailpage_cs_guide_message
        final public String ban_detailpage_cs_guide_message;
        // ban_user_message
        final public String ban_user_message;
        // 설명
        final public String ban_description_label;
        // userId
        final public String ban_user_id_label;
        // reason
        final public String ban_reason_label;
        // date
        final public String ban_date_label;
        // cs
        final public String ban_cs_label;
        // permanent
        final public String ban_permanent_label;

        /** Launching 유저 */
        // launching_maintenance_title
        final public String launching_maintenance_title;
        // launching_maintenance_message
        final public String launching_maintenance_message;
        // launching_update_required_title
        final public String launching_update_required_title;
        // launching_update_recommended_title
        final public String launching_update_recommended_title;
        // launching_update_now_label
        final public String launching_update_now_label;
        // launching_update_later_label
        final public String launching_update_later_label;
        // launching_blocked_user_title
        final public String launching_blocked_user_title;
        // launching_service_closed_title
        final public String launching_service_closed_title;

        /**
         * The map is copied, so later changes to the caller's map do not reach this set; a null
         * map leaves stringMap null, and every field becomes the dash.
         */
        private LanguageSet(@Nullable Map<String, String> originMap) {
            if (originMap != null) {
                stringMap = new HashMap<>(originMap);
            }

            common_ok_button = getText(DisplayTextKey.common_ok_button);
            common_cancel_button = getText(DisplayTextKey.common_cancel_button);
            common_close_button = getText(DisplayTextKey.common_close_button);
            common_positive_button = getText(DisplayTextKey.common_positive_button);
            common_negative_button = getText(DisplayTextKey.common_negative_button);
            common_show_detail_button = getText(DisplayTextKey.common_show_detail_button);
            common_show_detail_message = getText(DisplayTextKey.common_show_detail_message);
            common_error_label = getText(DisplayTextKey.common_error_label);
            common_notice_title = getText(DisplayTextKey.common_notice_title);
            ban_title = getText(DisplayTextKey.ban_title);
            ban_detailpage_title = getText(DisplayTextKey.ban_detailpage_title);
            ban_detailpage_cs_guide_message = getText(DisplayTextKey.ban_detailpage_cs_guide_message);
            ban_user_message = getText(DisplayTextKey.ban_user_message);
            ban_description_label = getText(DisplayTextKey.ban_description_label);
            ban_user_id_label = getText(DisplayTextKey.ban_user_id_label);
            ban_reason_label = getText(DisplayTextKey.ban_reason_label);
            ban_date_label = getText(DisplayTextKey.ban_date_label);
            ban_cs_label = getText(DisplayTextKey.ban_cs_label);
            ban_permanent_label = getText(DisplayTextKey.ban_permanent_label);

            launching_maintenance_title = getText(DisplayTextKey.launching_maintenance_title);
            launching_maintenance_message = getText(DisplayTextKey.launching_maintenance_message);
            launching_update_required_title = getText(DisplayTextKey.launching_update_required_title);
            launching_update_recommended_title = getText(DisplayTextKey.launching_update_recommended_title);
            launching_update_now_label = getText(DisplayTextKey.launching_update_now_label);
            launching_update_later_label = getText(DisplayTextKey.launching_update_later_label);
            launching_blocked_user_title = getText(DisplayTextKey.launching_blocked_user_title);
            launching_service_closed_title = getText(DisplayTextKey.launching_service_closed_title);
        }

        /**
         * Checks containsKey rather than the result of get, so only a missing key yields the dash.
         */
        @NonNull
        private String getText(@NonNull DisplayTextKey key) {
            final String text = key.getTextKey();
            if (stringMap != null && stringMap.containsKey(text)) {
                return stringMap.get(text);
            } else {
                Log.w(TAG, "not contains text : " + text);
                return PARSING_ERROR_STRING;
            }
        }
    }
}
