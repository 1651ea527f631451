/*
 * Groups constants by area into nested interfaces, whose fields are implicitly public static
 * final, so callers write for example Constants.HTTP.GET_METHOD. The groups cover text encodings
 * and MIME types, HTTP methods, URL query punctuation, HMAC and OAuth 1.0 names, preference keys
 * and defaults, time intervals, HTML selector, attribute and tag names, and store identifiers.
 */
package com.brilara.utils;

/**
 * Constants to evite static uncontrolled references throughout the code
 */

public class Constants {

    public interface File {
        String UTF8_ENCODING = "UTF-8";
        String UTF16_ENCODING = "UTF-16";

        interface MIME {
            String HTML = "text/html";

        }
    }

    public interface HTTP {

        String POST_METHOD = "POST";
        String GET_METHOD = "GET";
        String PUT_METHOD = "PUT";

    }

    public interface URL {
        /**
         * Query strings start with ? and join parameters with &, giving for example url + "?" +
         * "a=1" + "&" + "b=2".
         */
        String URL_PARAM_STARTER = "?";
        String URL_PARAM_SEPARATOR = "&";
    }

    public interface Encoding {
        /**
         * HmacSHA1 is the Java crypto Mac algorithm name, while OAuth's HMAC_SHA1_METHOD is the
         * value for the oauth_signature_method parameter.
         */
        String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    }

    public interface OAuth {

        String HTTP_HEADER = "Authorization";
        String OAUTH_HEADER_START = "OAuth";
        String SEPARATOR = "&";
        String VERSION_1_0 = "1.0";
        String HMAC_SHA1_METHOD = "HMAC-SHA1";

        interface ParamName {
            String SIGNATURE_METHOD = "oauth_signature_method";
            String CONSUMER_KEY = "oauth_consumer_key";
            String TOKEN = "oauth_token";
            String VERSION = "oauth_version";
            String NONCE = "oauth_nonce";
            String TIMESTAMP = "oauth_timestamp";
            String SIGNATURE = "oauth_signature";
            String REALM = "realm";
        }
    }

    public interface Preferences {

        String LEAVE_FEEDBACK_VISITED = "LEAVE_FEEDBACK_VISITED";
        int LEAVE_FEEDBACK_COUNT_MOD = 10;
        boolean LEAVE_FEEDBACK_VISITED_DEFAULT = false;
        int LEAVE_FEEDBACK_COUNT_DEFAULT = 0;

        long APP_VISITS_DEFAULT = 0;
        String COUNT_APP_VISITS = "COUNT_APP_VISITS";
        long APP_VISITS_RECEIVER_MIN = 4;
        long APP_VISITS_BLACK_BORDER_LOAD_MIN = 2;

        String SHARED_PREF_NUM_PAID_CLICKS_TAG = "SHARED_PREF_NUM_PAID_CLICKS_TAG";

        String KEY_PRO_LICENSE_CHECKED = "KEY_PRO_LICENSE_CHECKED";
        String KEY_PRO_LICENSE_CHECKED_TIMESTAMP = "KEY_PRO_LICENSE_CHECKED_TIMESTAMP";

        String APP_VERSION_CODE_TAG = "APP_VERSION_CODE_TAG";
        int APP_VERSION_CODE_DEFAULT = 0;

    }

    public interface Time {

        /**
         * DateUtils.daysFromMillis(TIME_INTERVAL_1_DAY_MILLIS) gives exactly 1.
         */
        long TIME_INTERVAL_1_DAY_MILLIS = 86400000L; // horas * minutos * segundos * mils
        long DEFAULT_CHECK_TIME = 0;
    }

    public interface JSOUP {

        /**
         * String.format(SELECTOR_WITH_FORMAT, "data-title") gives "[data-title]", a selector for
         * elements having that attribute.
         */
        String SELECTOR_WITH_FORMAT = "[%s]";

        interface ATTRIBUTE {
            String NAME_CLASS = "class";
            String NAME_ID = "id";
            String NAME_HREF = "href";
            String NAME_SRC = "src";
            String NAME_ONMOUSEOVER = "onmouseover";
            String NAME_DATA_TITLE = "data-title";
        }

        interface TAG {
            String NAME_A = "a";
            String NAME_DIV = "div";
            String NAME_H3 = "h3";
            String NAME_IMG = "img";
            String NAME_SPAN = "span";
            String NAME_TABLE = "table";
            String NAME_TD = "td";
        }
    }

    public interface WEBSTORE {

        /**
         * Lowercase store identifiers, compared as plain strings.
         */
        String GOOGLE = "google";
        String AMAZON = "amazon";
        String SAMSUNG = "samsung";
        String XIAOMI = "xiaomi";
    }
}
