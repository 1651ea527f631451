/*
 * Lists the card languages, each with an English name, a label resource, a locale code, an MKM id
 * (empty for languages with none) and a preference key id. EMPTY means any or unknown language,
 * and every lookup falls back to it when nothing matches. Lookups accept a name, a Deckbox value,
 * a Locale or the app's locale resource. Each language maps to a card-name database column, and
 * getPreferredLanguageList collects the columns of languages whose check preference is enabled.
 */
package com.brilara.mtgwishlist.lib.model;

import android.content.Context;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.utils.interfaces.InternationalizedClass;

import java.util.ArrayList;
import java.util.Locale;

public enum Language implements InternationalizedClass {
    ENGLISH("English", R.string.languageEnglish, "en", "1", R.string.key_preference_check_language_en),
    FRENCH("French", R.string.languageFrench, "fr", "2", R.string.key_preference_check_language_fr),
    GERMAN("German", R.string.languageGerman, "de", "3", R.string.key_preference_check_language_de),
    ITALIAN("Italian", R.string.languageItalian, "it", "5", R.string.key_preference_check_language_it),
    PORTUGUESE("Portuguese", R.string.languagePortuguese, "pt", "", R.string.key_preference_check_language_pt),
    SPANISH("Spanish", R.string.languageSpanish, "es", "4", R.string.key_preference_check_language_es),
    RUSSIAN("Russian", R.string.languageRussian, "ru", "", R.string.key_preference_check_language_ru),
    JAPANESE("Japanese", R.string.languageJapanese, "ja", "", R.string.key_preference_check_language_ja),
    KOREAN("Korean", R.string.languageKorean, "ko", "", R.string.key_preference_check_language_ko),
    SCHINESE("S-Chinese", R.string.languageSChinese, "zh_CN", "", R.string.key_preference_check_language_zh),
    TCHINESE("T-Chinese", R.string.languageTChinese, "zh_TW", "", R.string.key_preference_check_language_zht),
    /**
     * EMPTY shares ENGLISH's preference key id. Its empty locale code is a prefix of any string,
     * which makes it the catch-all in getLanguageFromLocale because it comes last.
     */
    EMPTY("", R.string.languageAny, "", "", R.string.key_preference_check_language_en);

    /**
     * Holds English display names such as "S-Chinese", not ISO codes; the ISO-style value is
     * localeCode.
     */
    private String languageCode;
    private int stringId;
    private String localeCode;
    private String mkmId;
    private int checkPreferenceKeyId;

    private Language(String languageCode, int stringId, String localeCode, String mkmId, int checkKeyId) {
        this.languageCode = languageCode;
        this.stringId = stringId;
        this.localeCode = localeCode;
        this.mkmId = mkmId;
        this.checkPreferenceKeyId = checkKeyId;
    }


    @Override
    public int getStringId() {
        return stringId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Keeps the text after a hyphen that is not the first character. Both "S-Chinese" and
     * "T-Chinese" therefore become "Chinese", and all other names are returned unchanged.
     */
    public String getDeckboxLanguageCode() {
        String retCode = languageCode;
        int charIdx = languageCode.indexOf("-");
        if (charIdx > 0) {
            retCode = languageCode.substring(charIdx + 1, languageCode.length());
        }

        return retCode;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getLocaleCodeUpper() {
        return localeCode.toUpperCase(Locale.US);
    }

    public String getMkmId() {
        return mkmId;
    }

    /**
     * Uses a case-sensitive exact match on the English name. null or an unknown name gives EMPTY,
     * and "" also matches EMPTY.
     */
    public static Language getLanguageFromCode(String code) {
        Language retLang = EMPTY;
        for (Language lang : Language.values()) {
            if (lang.languageCode.equals(code)) {
                retLang = lang;
                break;
            }
        }

        return retLang;
    }

    /**
     * Uses a case-insensitive match. Because getLanguageFromDeckBox delegates here, a Deckbox
     * "Chinese" matches neither Chinese constant and yields EMPTY.
     */
    public static Language getLanguageFromLanguageName(String name) {
        Language retLang = EMPTY;
        for (Language lang : Language.values()) {
            if (lang.languageCode.equalsIgnoreCase(name)) {
                retLang = lang;
                break;
            }
        }

        return retLang;
    }


    public static Language getLanguageFromDeckBox(String langDeckbox) {
        return getLanguageFromLanguageName(langDeckbox);
    }

    /**
     * The Chinese test runs inside the loop on the first pass, during ENGLISH. Any language
     * starting with "zh" therefore returns SCHINESE before the loop reaches TCHINESE, which this
     * method never returns. For example, "fr" skips ENGLISH and matches FRENCH, while "nl" runs on
     * to EMPTY.
     */
    public static Language getLanguageFromLocale(Locale locale) {
        Language retLang = EMPTY;
        if (locale != null && locale.getLanguage() != null) {
            String language = locale.getLanguage();
            for (Language lang : Language.values()) {
                if (language.startsWith(lang.localeCode)) {
                    retLang = lang;
                    break;
                } else if (language.startsWith(Locale.CHINESE.getLanguage())) {
                    retLang = SCHINESE;
                    break;
                }
            }
        }
        return retLang;
    }

    /**
     * Compares the app's current locale resource with each per-language locale string. English has
     * no entry here, so an English resource yields EMPTY, as does a null context.
     */
    public static Language getLanguageFromResource(Context context) {
        Language retLang = EMPTY;
        if (context != null) {
            String resLangCode = context.getString(R.string.locale);
            if (resLangCode.equals(context.getString(R.string.locale_de))) {
                retLang = GERMAN;
            } else if (resLangCode.equals(context.getString(R.string.locale_es))) {
                retLang = SPANISH;
            } else if (resLangCode.equals(context.getString(R.string.locale_fr))) {
                retLang = FRENCH;
            } else if (resLangCode.equals(context.getString(R.string.locale_it))) {
                retLang = ITALIAN;
            } else if (resLangCode.equals(context.getString(R.string.locale_ja))) {
                retLang = JAPANESE;
            } else if (resLangCode.equals(context.getString(R.string.locale_pt))) {
                retLang = PORTUGUESE;
            } else if (resLangCode.equals(context.getString(R.string.locale_ko))) {
                retLang = KOREAN;
            } else if (resLangCode.equals(context.getString(R.string.locale_zh))) {
                retLang = SCHINESE;
            } else if (resLangCode.equals(context.getString(R.string.locale_zht))) {
                retLang = TCHINESE;
            } else if (resLangCode.equals(context.getString(R.string.locale_ru))) {
                retLang = RUSSIAN;
            } else {
                retLang = EMPTY;
            }
        }
        return retLang;
    }


    /**
     * Returns the card-name column for this language. EMPTY gets "" because it shares the break
     * with the default branch.
     */
    public String getAllCardsDatabaseColumn() {
        String column = "";
        switch (this) {
            case EMPTY:
            default:
                break;

            case ENGLISH:
                column = "CARD_NAME";
                break;

            case FRENCH:
                column = "CARD_NAME_FR";
                break;

            case GERMAN:
                column = "CARD_NAME_DE";
                break;

            case ITALIAN:
                column = "CARD_NAME_IT";
                break;

            case JAPANESE:
                column = "CARD_NAME_JA";
                break;

            case KOREAN:
                column = "CARD_NAME_KO";
                break;

            case PORTUGUESE:
                column = "CARD_NAME_PT";
                break;

            case SCHINESE:
                column = "CARD_NAME_ZH";
                break;

            case SPANISH:
                column = "CARD_NAME_ES";
                break;

            case TCHINESE:
                column = "CARD_NAME_ZHT";
                break;

            case RUSSIAN:
                column = "CARD_NAME_RU";
                break;
        }
        return column;
    }

    public int getCheckPreferenceKeyId() {
        return checkPreferenceKeyId;
    }

    public int getCheckPreferenceDefaultId() {
        // EMPTY and ENGLISH start unchecked; every other language uses the shared default
        // preference value.
        return this == EMPTY || this == ENGLISH ? R.bool.false_value : R.bool.default_preference_check_language;
    }

    public static ArrayList<String> getPreferredLanguageList() {
        // Returns column names rather than Language values, in declaration order, so ENGLISH's
        // column comes first whenever it is enabled.
        ArrayList<String> retList = new ArrayList<>();
        // order kept in enum
        for (Language language : Language.values()) {
            if (MTGWishlistPreferenceUtils.isCheckLanguageEnabled(language)) {
                retList.add(language.getAllCardsDatabaseColumn());
            }
        }

        return retList;
    }
}
