/*
 * Lists card languages, each with a display name, a label resource id, a locale code and an MKM
 * id. It converts names, Deckbox text and Android locales into a constant. Lookups scan values()
 * in declaration order and fall back to EMPTY when nothing matches.
 */
package com.brilara.mtgwishlist.model;

import com.brilara.mtgwishlist.R;
import com.brilara.utils.interfaces.InternationalizedClass;

import java.util.Locale;

public enum Language implements InternationalizedClass {
	ENGLISH("English", R.string.languageEnglish, "en", "1"), 
	FRENCH("French",R.string.languageFrench, "fr", "2"), 
	GERMAN("German",R.string.languageGerman, "de", "3"), 
	ITALIAN("Italian",R.string.languageItalian, "it", "5"), 
	PORTUGUESE("Portuguese",R.string.languagePortuguese, "pt", ""), 
	SPANISH("Spanish",R.string.languageSpanish, "es", "4"), 
	RUSSIAN("Russian",R.string.languageRussian, "ru", ""), 
	JAPANESE("Japanese",R.string.languageJapanese, "jp", ""), 
	KOREAN("Korean",R.string.languageKorean, "ko", ""), 
	SCHINESE("S-Chinese",R.string.languageSChinese, "zh_CN", ""), 
	TCHINESE("T-Chinese",R.string.languageTChinese, "zh_TW", ""), 
	EMPTY("",R.string.languageAny, "", "");

	private String languageCode;
	private String localeCode;
	private String mkmId;
	private int stringId;

	private Language(String languageCode, int stringId, String localeCode, String mkmId) {
		this.languageCode = languageCode;
		this.stringId = stringId;
		this.localeCode = localeCode;
		this.mkmId = mkmId;
	}

	@Override
	public int getStringId() {
		return this.stringId;
	}

	public String getLanguageCode() {
		return this.languageCode;
	}

	/**
	 * Drops everything up to the first dash, so "S-Chinese" and "T-Chinese" both become "Chinese".
	 * Names without a dash, or starting with one, are returned unchanged.
	 */
	public String getDeckboxLanguageCode() {
		String returnString = this.languageCode;
		int dashPos = returnString.indexOf("-");
		if (dashPos > 0) {
			returnString = returnString.substring(dashPos+1, returnString.length());
		}
		
		return returnString;
	}
	
	public String getLocaleCode() {
		return this.localeCode;
	}

	public String getLocaleCodeUpper() {
		return this.localeCode.toUpperCase(Locale.US);
	}

	public String getMkmId() {
		return this.mkmId;
	}

	/**
	 * This is an exact, case-sensitive match on the display name; getLanguageFromLanguageName is
	 * the case-insensitive variant.
	 */
	public static Language getLanguageFromCode(String languageCode) {
		for (Language type : values()) {
			if (type.languageCode.equals(languageCode)) {
				return type;
			}
		}
		return EMPTY;
	}
	
	public static Language getLanguageFromLanguageName(String languageName) {
		for (Language type : values()) {
			if (type.languageCode.equalsIgnoreCase(languageName)) {
				return type;
			}
		}
		return EMPTY;
	}

	public static Language getLanguageFromDeckBox(String deckboxLanguage) {
		return getLanguageFromLanguageName(deckboxLanguage);
	}
	
	/**
	 * Chinese and Japanese are caught by the fallback branches, because the stored codes "zh_CN"
	 * and "jp" don't prefix the codes Locale returns ("zh", "ja"). For example, "ja" fails the
	 * ENGLISH check and returns JAPANESE on the first pass. "de" fails every check on that pass
	 * and matches GERMAN on the next. A null locale gives EMPTY.
	 */
	public static Language getLanguageFromLocale(Locale locale) {
		Language result;
		if (locale == null || locale.getLanguage() == null) {
			result = EMPTY;
		} else {
			String localeLanguageCode = locale.getLanguage();
			for (Language language : values()) {
				if (localeLanguageCode.startsWith(language.localeCode)) {
					result = language;
					return result;
				} else if (localeLanguageCode.startsWith(Locale.CHINESE.getLanguage())) {
					// Any Chinese locale maps to simplified Chinese
					result = SCHINESE;
					return result;
				} else if (localeLanguageCode.startsWith(Locale.JAPANESE.getLanguage())) {
					result = JAPANESE;
					return result;
				}
			}
			result = EMPTY;
		}
		return result;
	}

}
