/*
 * Tallies the outcome of an import or export. Each item is filed as processed or errored, and the
 * counts add up card quantities, not entries. addResults merges the tallies of another batch into
 * this one.
 */
package com.brilara.tcgutils.model;

import java.util.ArrayList;
import java.util.List;

public class ImportExportResults {
    private int processedCount = 0;
    private int erroredCount = 0;
    private List<TCGWishlistItem> errors = new ArrayList<TCGWishlistItem>();
    private List<TCGWishlistItem> processed = new ArrayList<TCGWishlistItem>();

    public void addProcessedItem(TCGWishlistItem item) {
        // Counts copies, not entries: an item with qty 3 adds 3 to the count but only one element
        // to the list.
        processedCount += item.getQty();
        processed.add(item);
    }

    public void addErroredItem(TCGWishlistItem item) {
        erroredCount += item.getQty();
        errors.add(item);
    }

    public int getProcessedCount() {
        return processedCount;
    }

    public int getErroredCount() {
        return erroredCount;
    }

    /**
     * Returns the internal list itself, so changes to it change this result.
     */
    public List<TCGWishlistItem> getErroredItems() {
        return errors;
    }

    public List<TCGWishlistItem> getProcessedItems() {
        return processed;
    }

    public void addResults(ImportExportResults results) {
        processedCount += results.getProcessedCount();
        erroredCount += results.getErroredCount();
        // Appends the other result's item references to this result's own lists.
        errors.addAll(results.getErroredItems());
        processed.addAll(results.getProcessedItems());
    }

}
