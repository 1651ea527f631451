/*
 * Lists the file formats the app can import or export, each with a file extension and a label
 * resource. Callers use a mode to check and trim file names by extension, learn whether it works
 * for import, export or both, pick the text encoding, and choose the activity class that handles
 * the import. Labels and error text are read through the application-wide context.
 */
package com.brilara.mtgwishlist.lib.model;

import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.DeckboxImportListActivity;
import com.brilara.mtgwishlist.lib.ImportExpansionSetActivity;
import com.brilara.mtgwishlist.lib.ImportFileActivity;
import com.brilara.mtgwishlist.lib.MKMImportSellsActivity;
import com.brilara.mtgwishlist.lib.MKMImportWantsActivity;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.tcgutils.utils.interfaces.TCGImportExportMode;

import java.util.Locale;

public enum ImportExportMode implements TCGImportExportMode {
    /**
     * Several modes share an extension, such as csv or html, so a file name alone cannot tell
     * which mode a file belongs to.
     */
    CSV("csv", R.string.exportZipCSV),
    MWS("dec", R.string.exportMWS),
    COCKATRICE_CARDS("xml", R.string.exportCockatriceCards),
    COCKATRICE_DECK("cod", R.string.exportCockatrice),
    MTGO("txt", R.string.exportMTGO),
    MAGICALBUM("csv", R.string.exportMACSV),
    MKMSELLS("html", R.string.exportMKMSells),
    MKMWANTLIST("html", R.string.exportMKMWantlist),
    EXPANSIONSET("html", R.string.label_expansion_set),
    DECKBOXORG("html", R.string.exportDeckboxList),
    DECKBOXCSV("csv", R.string.exportDeckboxCSV),
    DECKBOXCSVINVENTORY("csv", R.string.exportDeckboxCSVInventory),
    DECKBOXCSVTRADELIST("csv", R.string.exportDeckboxCSVTradelist);

    private String extension;
    private int labelId;

    ImportExportMode(String extension, int labelId) {
        this.extension = extension;
        this.labelId = labelId;
    }
    public String getExtension() {
        return extension;
    }

    public String getLabel() {
        return MTGWishlist.getAppContext().getString(labelId);
    }

    public int getLabelId() {
        return labelId;
    }

    /**
     * The name is lowercased before the suffix test, so "list.CSV" passes for CSV. The test checks
     * only the suffix, with no leading dot required.
     */
    public boolean isValidFormat(String file) {
        return !TextUtils.isEmpty(file) && file.toLowerCase(Locale.US).endsWith(extension);
    }

    /**
     * Cuts the name at the first case-insensitive occurrence of "." plus the extension, so
     * "Wants.HTML" gives "Wants". An empty name gives only the localized invalid-type text, and a
     * name without the extension gets that text appended in brackets.
     */
    public String getFileName(String file) {
        String retStr;
        if (TextUtils.isEmpty(file)) {
            retStr = MTGWishlist.getAppContext().getString(R.string.importInvalidArchiveType);
        } else {
            int charIdx = file.toLowerCase(Locale.US).indexOf("." + extension);
            if (charIdx == -1) {
                retStr = file + " (" + MTGWishlist.getAppContext().getString(R.string.importInvalidArchiveType) + ")";
            } else {
                retStr = file.substring(0, charIdx);
            }
        }
        return retStr;
    }

    /**
     * The three Deckbox CSV modes are export-only. isExport excludes MKMSELLS, DECKBOXORG and
     * EXPANSIONSET, which makes those import-only, so every other mode works both ways.
     */
    public boolean isImport() {
        return this != DECKBOXCSV && this != DECKBOXCSVINVENTORY && this != DECKBOXCSVTRADELIST;
    }

    public boolean isExport() {
        return this != MKMSELLS && this != DECKBOXORG && this != EXPANSIONSET;
    }

    /**
     * Only MAGICALBUM files are read and written as UTF-16; every other mode uses UTF-8.
     */
    public String getEncoding() {
        return this == MAGICALBUM ? "UTF-16" : "UTF-8";
    }

    public Class<?> getImportClass() {
        // Four modes have dedicated import activities; all other modes fall back to
        // ImportFileActivity.
        Class<?> returnClass = ImportFileActivity.class;

        if (this == MKMSELLS) {
            returnClass = MKMImportSellsActivity.class;
        } else if (this == DECKBOXORG) {
            returnClass = DeckboxImportListActivity.class;
        } else if (this == EXPANSIONSET) {
            returnClass = ImportExpansionSetActivity.class;
        } else if (this == MKMWANTLIST) {
            returnClass = MKMImportWantsActivity.class;
        }

        return returnClass;
    }
}
