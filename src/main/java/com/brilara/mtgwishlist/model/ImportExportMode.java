/*
 * Enumerates the file formats for importing and exporting cards, each with a file extension and a
 * label resource id. The extension drives filename validation and stripping. Direction, encoding
 * and import screen are chosen by excluding or singling out specific constants. Several constants
 * share the csv or html extension, so extension checks alone can't tell them apart.
 */
package com.brilara.mtgwishlist.model;

import android.content.Context;
import android.text.TextUtils;

import com.brilara.mtgwishlist.DeckboxImportListActivity;
import com.brilara.mtgwishlist.ImportExpansionSetActivity;
import com.brilara.mtgwishlist.ImportFileActivity;
import com.brilara.mtgwishlist.MKMImportSellsActivity;
import com.brilara.mtgwishlist.MKMImportWantsActivity;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.tcgutils.utils.interfaces.TCGImportExportMode;

import java.util.Locale;

public enum ImportExportMode implements TCGImportExportMode {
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

	private int labelId;
	private String extension;

	private ImportExportMode(String extension, int labelId) {
		this.extension = extension;
		this.labelId = labelId;
	}

	@Override
	public String getExtension() {
		return this.extension;
	}

	@Override
	public String getLabel() {
		Context context = MTGWishlist.getAppContext();
		return context.getString(this.labelId);
	}

	@Override
	public int getLabelId() {
		return this.labelId;
	}

	@Override
	public boolean isValidFormat(String fileName) {
		// This is a case-insensitive suffix test: "Deck.CSV" passes for any csv mode, and null or
		// empty names fail.
		return !TextUtils.isEmpty(fileName) && fileName.toLowerCase(Locale.US).endsWith(this.extension);
	}

	@Override
	public String getFileName(String fileNameWithFormat) {
		String result;
		if (TextUtils.isEmpty(fileNameWithFormat)) {
			Context context = MTGWishlist.getAppContext();
			result = context.getString(R.string.importInvalidArchiveType);
		} else {
			// Lowercasing is used only for the search, so the returned name keeps its case:
			// "Cards.csv" gives "Cards". If the extension is absent, as with "cards.txt" in a csv
			// mode, the whole name is kept and the invalid-type label is appended in parentheses.
			int suffixIdx = fileNameWithFormat.toLowerCase(Locale.US).indexOf("." + this.extension);

			if (suffixIdx == -1) {
				Context context = MTGWishlist.getAppContext();
				result = fileNameWithFormat + " (" + context.getString(R.string.importInvalidArchiveType) + ")";
			} else {
				result = fileNameWithFormat.substring(0, suffixIdx);
			}
		}
		return result;
	}

	@Override
	public boolean isImport() {
		// The three Deckbox CSV modes are export-only, and MKMSELLS, DECKBOXORG and EXPANSIONSET
		// are import-only. Every other mode allows both.
		return this != DECKBOXCSV && this != DECKBOXCSVINVENTORY && this != DECKBOXCSVTRADELIST;
	}

	@Override
	public boolean isExport() {
		return this != MKMSELLS && this != DECKBOXORG && this != EXPANSIONSET;
	}
	
	@Override
	public String getEncoding() {
		// Only MAGICALBUM reports UTF-16; every other mode reports UTF-8.
		return this == MAGICALBUM ? "UTF-16" : "UTF-8";
	}

	@Override
	public Class<?> getImportClass() {
		// MKMSELLS, DECKBOXORG, EXPANSIONSET and MKMWANTLIST get their own activity. Every other
		// mode uses ImportFileActivity.
		Class<?> importClass = ImportFileActivity.class;
		
		if (this == MKMSELLS) {
			importClass = MKMImportSellsActivity.class;
		} else if (this == DECKBOXORG) {
			importClass = DeckboxImportListActivity.class;
		} else if (this == EXPANSIONSET) {
			importClass = ImportExpansionSetActivity.class;
		} else if (this == MKMWANTLIST) {
			importClass = MKMImportWantsActivity.class;
		}
		
		return importClass;
	}
}
