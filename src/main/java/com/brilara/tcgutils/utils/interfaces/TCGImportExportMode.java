package com.brilara.tcgutils.utils.interfaces;

/**
 * Describes one import or export file format: naming, extension, encoding, label, importing class,
 * and supported directions.
 */
public interface TCGImportExportMode {

	String getFileName(final String filePath);

	boolean isValidFormat(final String formatInput);

	Class<?> getImportClass();

	String getEncoding();

	String getLabel();

	int getLabelId();

	String getExtension();

    boolean isExport();

    boolean isImport();
}
