/*
 * Parses a wishlist import stream into WishlistItem objects, using one of four formats chosen by
 * the mode passed to the constructor. readCards dispatches on that mode. MWS and MTGO are read
 * line by line as a quantity followed by a card name, while the two Cockatrice modes are read as
 * XML with a pull parser. Every path reads from the one BufferedReader built in the constructor.
 * The sideboard field is state shared across lines and is used only by the MTGO parser.
 */
package com.brilara.mtgwishlist.model.io;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.utils.TextUtils;
import com.brilara.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImportTextFile {
	private BufferedReader buffer;
	/**
	 * Set once an MTGO sideboard header line is seen and never cleared, so every later MTGO line
	 * gets the sideboard note.
	 */
	private boolean sideboard;
	private ImportExportMode mode;
	
	private static final String MWS_SB_TOKEN = "SB:";
	private static final String MTGO_SB_TOKEN = "sideboard"; //$NON-NLS-1$
	
	public ImportTextFile( InputStreamReader input, ImportExportMode mode ) {
		buffer = new BufferedReader(input);
		sideboard = false;
		this.mode = mode;
	}
	
	/**
	 * Modes other than the four handled return an empty list; errors in the XML modes also return
	 * a list, possibly partial, instead of throwing.
	 */
	public List<WishlistItem> readCards() throws IOException {
		List<WishlistItem> importedList = new ArrayList<WishlistItem>();
		switch (mode) {
		case MWS:
		case MTGO:
			importedList = readCardsFromTextFile();
			break;
		case COCKATRICE_CARDS:
			importedList = parseCockatriceCards();
			break;
		case COCKATRICE_DECK:
			importedList = parseCockatriceDeck();
			break;
		default:
			break;
		}
		return importedList;
	}
	
	/**
	 * Returns null for blank lines, for lines starting with // (checked before trimming) and for
	 * lines with no space after the optional SB: prefix.
	 */
	private WishlistItem parseCardMWS( String importLine ) {
		WishlistItem item = null;
		if( !TextUtils.isEmptyTrim(importLine) && !importLine.startsWith("//") ) {
			importLine = importLine.trim();
			boolean sideboard = false;
			
			// MWS marks the sideboard on each line: "SB: 2 Shock" gives qty "2" and name "Shock"
			// with the sideboard note; replace strips every SB: in the line.
			if( importLine.startsWith(MWS_SB_TOKEN) ) {
				sideboard = true;
				importLine = importLine.replace(MWS_SB_TOKEN, "").trim();
			}
			// Split off the initial number, which is the quantity:
			int index = importLine.indexOf(" "); //$NON-NLS-1$
			// index can't be 0 because the line is trimmed; the quantity text is passed on
			// unchecked, so "2x Shock" gives qty "2x".
			if( index > 0 ) {
				String cardQty = importLine.substring(0,index).trim();
				String cardname = importLine.substring(index, importLine.length()).trim();
				item = new WishlistItem(cardname);
				item.setQty(cardQty);
				if( sideboard ) {
					item.setNotes(MTGWishlist.getAppContext().getString(R.string.sideboard));
				}
			}
		}
		return item;
	}
	
	private List<WishlistItem> readCardsFromTextFile() throws IOException {
		List<WishlistItem> importedList = new ArrayList<WishlistItem>();
		String importLine;
		WishlistItem item;
		// Items the parser returns as null are dropped, so blank, comment and unsplittable lines
		// leave no gap in the list.
		while ((importLine = buffer.readLine()) != null) {
			LoggerMTGWishlist.debug("ImportLine: "+importLine); //$NON-NLS-1$
			item = null;
			switch (mode) {
			case MWS:
				item = parseCardMWS(importLine);
				break;
			case MTGO:
				item = parseCardMTGO(importLine);
				break;
			default:
				break;
			}
			if( item != null ) {
				importedList.add(item);
			}
		}		
		return importedList;
	}
	
	private WishlistItem parseCardMTGO( String importLine ) {
		WishlistItem item = null;
		if( !TextUtils.isEmptyTrim(importLine) ) {
			importLine = importLine.trim();
			// A header line reading sideboard in any case yields no item but turns on the flag for
			// the rest of the input.
			if( MTGO_SB_TOKEN.equalsIgnoreCase(importLine) ) {
				sideboard = true;
			} else {
				// Split off the initial number, which is the quantity:
				int index = importLine.indexOf(" "); //$NON-NLS-1$
				if( index > 0 ) {
					String cardQty = importLine.substring(0,index).trim();
					String cardname = importLine.substring(index, importLine.length()).trim();
					item = new WishlistItem(cardname);
					item.setQty(cardQty);
					if( sideboard ) {
						item.setNotes(MTGWishlist.getAppContext().getString(R.string.sideboard));
					}
				}
			}
		}
		return item;
	}
	
	/**
	 * Reads Cockatrice deck XML in which each card element carries number, name and price
	 * attributes, e.g. number 4 and name Shock give qty 4 and name Shock.
	 */
	private List<WishlistItem> parseCockatriceDeck() {
		List<WishlistItem> products = new ArrayList<WishlistItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( buffer );
			int eventType = xpp.getEventType();
			Map<String,String> attrs;
			WishlistItem product = null;
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType) {
					case XmlPullParser.START_TAG:
						if( xpp.getName().equals("card") ) {
							product = new WishlistItem("");
							try {
								// If reading the attributes fails, the item keeps its empty name,
								// so the end-tag check drops it.
								attrs = XMLUtils.getAttributes(xpp);
								if( attrs != null ) {
									if( attrs.containsKey("number") ) {
										product.setQty(attrs.get("number"));
									}
									if( attrs.containsKey("name") ) {
										product.setCardName(attrs.get("name"));
									}
									if( attrs.containsKey("price") ) {
										product.setValue(attrs.get("price"));
									}
								}
							} catch (Exception e) {
								LoggerMTGWishlist.debug("Error getting attributes: "+e.getMessage(), e);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only cards with a non-empty name are kept; the start tag must be exactly
						// card, but this end-tag check ignores case.
						if( xpp.getName().equalsIgnoreCase("card") &&
								product != null &&
								!TextUtils.isEmpty(product.getCardName()) ) {
							products.add(product);
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// Any parser error stops reading and returns the cards gathered so far.
			LoggerMTGWishlist.debug("Error importing from Cockatrice: "+e.getMessage(), e);
		}
		return products;
	}
	
	/**
	 * Reads Cockatrice card-database XML, in which name and set are child elements of card rather
	 * than attributes.
	 */
	private List<WishlistItem> parseCockatriceCards() {
		List<WishlistItem> products = new ArrayList<WishlistItem>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( buffer );
			int eventType = xpp.getEventType();
			WishlistItem product = null;
			String name;
			while (eventType != XmlPullParser.END_DOCUMENT){
				switch(eventType) {
					case XmlPullParser.START_TAG:
						name = xpp.getName();
						if( name.equals("card") ) {
							product = new WishlistItem("");
						} else if( product != null ) {
							if( name.equals("name")) {
								product.setCardNameCockatrice(xpp.nextText());
							} else if( name.equals("set") ) {
								product.setExpansion(xpp.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if( xpp.getName().equalsIgnoreCase("card") &&
								product != null &&
								!TextUtils.isEmpty(product.getCardName()) ) {
							products.add(product);
						}
						break;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error importing from Cockatrice: "+e.getMessage(), e);
		}
		return products;
	}
}
