/*
 * getIndexOfArray returns 0 when objeto equals element, both null included, and -1 otherwise; nvl
 * returns substitution only for a null value.
 */
package com.brilara.utils;

import java.util.Arrays;

public class JavaLangUtils {

    public static int getIndexOfArray(String element, String objeto) {
        return Arrays.asList(new String[]{element}).indexOf(objeto);
    }

    public static <T> T nvl(T value, T substitution) {
        return value == null ? substitution : value;
    }
}
