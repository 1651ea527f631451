/*
 * Card record with package-private fields read through getters, plus nested types for availability
 * rows, image URLs in three sizes and names in nine languages. The eight price fields start at 0.0
 * and are filled only by initPrices, which maps each availability row to a low and average pair by
 * its type string. Callers must run initPrices after the availability list is populated, or every
 * price getter returns zero.
 */
package com.brilara.tcgutils.stores.entities;

import java.util.ArrayList;
import java.util.List;

public class DTEntry {
    /**
     * Exact type strings that initPrices compares against; any other type, or a null one, matches
     * nothing and is skipped.
     */
    private static final String AVAILABILITY_STANDARD = "standard";
    private static final String AVAILABILITY_STANDARD_FOIL = "standard-foil";
    private static final String AVAILABILITY_JAKORU = "standard-ja/ko/ru";
    private static final String AVAILABILITY_JAKORU_FOIL =
            "standard-foil-ja/ko/ru";

    String id;
    String name;
    /**
     * The nested holders and the list are created up front, so their getters return an empty
     * object rather than null unless something replaces them.
     */
    LocalizedName localized_name = new LocalizedName();
    String url;
    String serial_number;
    ImageUrl image = new ImageUrl();
    List<Availability> availability = new ArrayList<>();
    String illustrator;


    //availability
    double dtLowPrice;
    double dtAvgPrice;
    double dtLowPriceFoil;
    double dtAvgPriceFoil;
    double dtLowPriceJakoru;
    double dtAvgPriceJakoru;
    double dtLowPriceJakoruFoil;
    double dtAvgPriceJakoruFoil;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LocalizedName getLocalizedName() {
        return localized_name;
    }

    public String getUrl() {
        return url;
    }

    public ImageUrl getImage() {
        return image;
    }

    public String getSerialNumber() {
        return serial_number;
    }

    public String getIllustrator() {
        return illustrator;
    }

    public List<Availability> getAvailability() {
        return availability;
    }

    public double getDtLowPrice() {
        return dtLowPrice;
    }

    public double getDtAvgPrice() {
        return dtAvgPrice;
    }

    public double getDtLowPriceFoil() {
        return dtLowPriceFoil;
    }

    public double getDtAvgPriceFoil() {
        return dtAvgPriceFoil;
    }

    public double getDtLowPriceJakoru() {
        return dtLowPriceJakoru;
    }

    public double getDtAvgPriceJakoru() {
        return dtAvgPriceJakoru;
    }

    public double getDtLowPriceJakoruFoil() {
        return dtLowPriceJakoruFoil;
    }

    public double getDtAvgPriceJakoruFoil() {
        return dtAvgPriceJakoruFoil;
    }

    /**
     * Walks the list once; if two rows share a type, the later one overwrites the earlier pair.
     * Example: rows standard (0.5, 0.8) and standard-foil (2.0, 3.1) set dtLowPrice 0.5,
     * dtAvgPrice 0.8, dtLowPriceFoil 2.0 and dtAvgPriceFoil 3.1, and leave both ja/ko/ru pairs at
     * 0.0. Calling it again re-applies the list without clearing pairs whose type has since
     * disappeared.
     */
    public void initPrices() {
        String type;
        for (Availability availabilityItem : availability) {
            type = availabilityItem.type;
            if (AVAILABILITY_STANDARD.equals(type)) {
                dtLowPrice = availabilityItem.lowest_price;
                dtAvgPrice = availabilityItem.average_price;
            } else if (AVAILABILITY_STANDARD_FOIL.equals(type)) {
                dtLowPriceFoil = availabilityItem.lowest_price;
                dtAvgPriceFoil = availabilityItem.average_price;
            } else if(AVAILABILITY_JAKORU.equals(type)) {
                dtLowPriceJakoru = availabilityItem.lowest_price;
                dtAvgPriceJakoru = availabilityItem.average_price;
            } else if (AVAILABILITY_JAKORU_FOIL.equals(type)) {
                dtLowPriceJakoruFoil = availabilityItem.lowest_price;
                dtAvgPriceJakoruFoil = availabilityItem.average_price;
            }
        }
    }

    /**
     * One availability row; type selects which DTEntry price pair initPrices fills, and quantity
     * is only exposed, never used in pricing.
     */
    public static class Availability {
        int quantity;
        double lowest_price;
        double average_price;
        String type;

        public int getQuantity() {
            return quantity;
        }

        public double getLowestPrice() {
            return lowest_price;
        }

        public double getAveragePrice() {
            return average_price;
        }

        public String getType() {
            return type;
        }
    }

    public static class ImageUrl {
        String small;
        String medium;
        String large;

        public String getSmall() {
            return small;
        }

        public String getMedium() {
            return medium;
        }

        public String getLarge() {
            return large;
        }
    }

    /**
     * One name per language code; any of them may be null when that language is absent.
     */
    public static class LocalizedName {
        String en;
        String de;
        String es;
        String fr;
        String it;
        String ja;
        String pt;
        String ru;
        String zh;

        public String getEn() {
            return en;
        }

        public String getDe() {
            return de;
        }

        public String getEs() {
            return es;
        }

        public String getFr() {
            return fr;
        }

        public String getIt() {
            return it;
        }

        public String getJa() {
            return ja;
        }

        public String getPt() {
            return pt;
        }

        public String getRu() {
            return ru;
        }

        public String getZh() {
            return zh;
        }
    }
}
