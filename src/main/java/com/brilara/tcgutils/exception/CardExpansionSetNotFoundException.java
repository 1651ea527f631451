/*
 * Declares no members and extends only Object.
 */
package com.brilara.tcgutils.exception;

public class CardExpansionSetNotFoundException {
}
