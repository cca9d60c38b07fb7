package com.pridalio.android.gamebase.base.push;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Maintains push configurations.
 */
public class PushConfiguration extends ValueObject {

    /**
     * The push agreement value.
     */
    public boolean pushEnabled;

    /**
     * The ad agreement value.
     */
    public boolean adAgreement;

    /**
     * The night ad receiver agreement value.
     */
    public boolean adAgreementNight;

    /**
     * The push display language code.
     */
    public String displayLanguageCode;


    // The default constructor
    private PushConfiguration() {}

    /**
     * Constructor with the push agreement value, ad agreement value and night ad agreement value
     * @param push push recipients push agreement
     * @param ad ad recipients push agreement
     * @param nightAd night push receipient push agreement
     */
    public PushConfiguration(boolean push, boolean ad, boolean nightAd) {
        // The language comes from the current locale when none is given.
        Initialize(push, ad, nightAd, LocaleUtil.getLanguage());
    }

    /**
     * Constructor with the push agreement value, ad agreement value, night ad agreement value and display language code
     * @param push push recipients push agreement
     * @param ad ad recipients push agreement
     * @param nightAd night push receipient push agreement
     * @param displayLanguageCode push display language
     */
    public PushConfiguration(boolean push, boolean ad, boolean nightAd, final String displayLanguageCode) {
        // Both null and empty strings fall back to the default push language code.
        if (TextUtils.isEmpty(displayLanguageCode)) {
            Initialize(push, ad, nightAd, PushUtil.getDefaultPushLanguageCode());
        } else {
            Initialize(push, ad, nightAd, displayLanguageCode);
        }
    }

    /**
     * Shared by both public constructors so all four fields are set in one place.
     */
    void Initialize(boolean push, boolean ad, boolean nightAd, String displayLanguageCode) {
        this.pushEnabled = push;
        this.adAgreement = ad;
        this.adAgreementNight = nightAd;
        this.displayLanguageCode = displayLanguageCode;
    }
}
