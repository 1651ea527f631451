/*
 * Language-specific product name record; getName prefers the metaproduct name, falls back to the
 * product name, and gives an empty string when neither has text.
 */
package com.brilara.tcgutils.mkm.entities;

import com.brilara.utils.TextUtils;

public class Name extends BasePojo {
    public String idLanguage;
    public String languageName;
    public String productName;
    public String metaproductName;

    public String getName() {
        String name = "";

        if (!TextUtils.isEmpty(metaproductName)) {
            name = metaproductName;
        } else if (!TextUtils.isEmpty(productName)) {
            name = productName;
        }

        return name;
    }
}
