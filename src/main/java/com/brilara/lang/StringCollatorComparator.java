/*
 * Compares strings with a Collator for the default locale, taken once when the comparator is
 * built, so sorting follows locale rules instead of raw char codes.
 */
package com.brilara.lang;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders strings by the rules of the default locale, through java.text.Collator.
 */
public class StringCollatorComparator implements Comparator<String> {

    private final Collator collator = Collator.getInstance();

    /**
     * Each call returns a new comparator with its own Collator.
     */
    public static Comparator<String> getInstance() {
        return new StringCollatorComparator();
    }

    @Override
    public int compare(String lhs, String rhs) {
        return collator.compare(lhs, rhs);
    }
}
