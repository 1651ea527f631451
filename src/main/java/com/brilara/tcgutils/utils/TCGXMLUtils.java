/*
 * Parses price and stock feeds into entry lists with Android's XmlPull parser. Each concrete
 * parser names a root element. The shared parse method opens the stream, advances the parser to
 * that element with findStartElement, and hands the positioned parser to readCGI, which walks the
 * child elements and calls readEntry per record, using skip to step over unknown elements. The
 * element search, attribute matching and string-to-stream helpers are static and hold no state.
 * The MOTL variant first reads the whole stream to text, so it can fall back to splitting
 * comma-separated rows when no PRE element is found.
 */
package com.brilara.tcgutils.utils;

import android.util.Xml;

import com.brilara.tcgutils.stores.entities.BBEntry;
import com.brilara.tcgutils.stores.entities.MOTLEntry;
import com.brilara.tcgutils.stores.entities.TCGPEntry;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TCGXMLUtils {
	
	/**
	 * Log tag shared by the outer helpers and every nested parser, so they all log under the outer
	 * class name.
	 */
	protected static final String TAG = TCGXMLUtils.class.getName();
	

	/**
	 * Advances the parser to the first start tag with the given name, ignoring attributes; see
	 * findElementWithAttribute for positioning and failure rules.
	 */
	private static XmlPullParser findStartElement(XmlPullParser parser, String startElement) {
		return findElementWithAttribute(parser, startElement, null, null, false);
	}
	
	
	/**
	 * Moves the given parser forward one event at a time to the first start tag whose name matches
	 * ignoring case and whose attribute passes isAttributeMatched, then returns that same parser
	 * object positioned on the tag. If the parser already sits on a matching start tag, it is
	 * returned at once with no attribute check. Returns null for a null parser, when the document
	 * ends first, or when parsing throws; errors are logged, not rethrown, so input that is not
	 * XML also yields null.
	 */
	private static XmlPullParser findElementWithAttribute(XmlPullParser parser, String startElement, String attribName, String attribValue, boolean compareStartOnly) {
		XmlPullParser targetParser = null;
		try {		
			// Search through the parser until the start element is found
			if (parser != null && parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(startElement)) {
				targetParser = parser;
			} else if (parser != null && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// Each next() consumes events, so after a failed search the parser is left at the
				// document end or at the error and cannot be searched again from the start.
				while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG 
							&& parser.getName() != null
							&& parser.getName().equalsIgnoreCase(startElement)
							&& isAttributeMatched(parser, startElement, attribName, attribValue, compareStartOnly)) {
						targetParser = parser;
						break;
					}
				}
			} else {
				UtilsLogger.warning(TAG, "End of document found " + startElement);
			}
		} catch (XmlPullParserException xppe) {
			UtilsLogger.debug(TAG, "XmlPullParserException finding element " + startElement, xppe);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error finding XML element " + startElement, e);
		}
		return targetParser;
	}
	
	
	/**
	 * Decides whether the current start tag passes the attribute filter. A null or empty attribute
	 * name, or a null parser, means no filter and passes; a missing attribute fails. Otherwise the
	 * value must match ignoring case, or, with compareStartOnly, may match by prefix: value "Core
	 * Set" with attribValue "core" passes only through the prefix check.
	 */
	private static boolean isAttributeMatched(XmlPullParser parser, String startElement, String attribName, String attribValue, boolean compareStartOnly) {
		try {
			if (attribName == null || attribName.length() == 0 || parser == null) {
				return true;
			}
			String targetValue = parser.getAttributeValue(null, attribName);
			if (targetValue == null) {
				return false;
			}
			String lowerCaseTargetValue = targetValue.toLowerCase(Locale.ENGLISH);
			
			// Check if it is equal
			if (lowerCaseTargetValue.equalsIgnoreCase(attribValue)) {
				return true;
			}
			
			// Just check the beginning of it if requested
			if (compareStartOnly && lowerCaseTargetValue != null) {
				return lowerCaseTargetValue.startsWith(attribValue.toLowerCase(Locale.ENGLISH));
			}
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "isAttributeMatched Error", e);
		}
		return false;
	}
	
	
	/**
	 * Wraps the text as UTF-8 bytes, matching the encoding given to setInput; a null string or an
	 * encoding failure yields null instead of an exception.
	 */
	private static InputStream getStreamFromString(String cgiString) {
		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(cgiString.getBytes("UTF-8"));
		} catch (Exception e) {
			stream = null;
		}
		return stream;
	}
	
	
	/**
	 * The master XML parser.  Use this one as a base to create new parsers.
	 */
	public static abstract class MTGXmlParser<T> {
		
		/**
		 * Advances one event. If it is text, returns it and moves on to the next tag, which
		 * callers expect to be the element's end tag. For an empty element the next event is
		 * already the end tag, so the result is "" and the parser stays there. Any exception is
		 * logged and "" is returned.
		 */
		protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			String result = "";
			try {
				if (parser.next() == XmlPullParser.TEXT) {
					result = parser.getText();
					parser.nextTag();
				}
			} catch (Exception e) {
				UtilsLogger.debug(TAG, "Error reading xmlPullParser", e);
			}
			
			return result;
		}
		
		/**
		 * Consumes the current element and all its descendants by counting depth: each nested
		 * start tag adds one, each end tag subtracts one, and the loop ends on the end tag that
		 * closes the starting element. Must be called while on a start tag, else
		 * IllegalStateException.
		 */
		protected static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		    if (parser.getEventType() != XmlPullParser.START_TAG) {
		        throw new IllegalStateException();
		    }
		    int depth = 1;
		    while (depth != 0) {
		        switch (parser.next()) {
		        case XmlPullParser.END_TAG:
		            depth--;
		            break;
		        case XmlPullParser.START_TAG:
		            depth++;
		            break;
		        }
		    }
		}
		
		
		/**
		 * Namespace argument for require; namespace processing is turned off in parse, so null
		 * leaves the namespace unchecked.
		 */
		protected final String ns = null;
		
		
		/**
		 * Name of the element that parse searches for before readCGI is called; matched ignoring
		 * case.
		 */
		protected abstract String getStartElement();
		
		
		/**
		 * Called with the parser positioned on the start element; returns the records found
		 * beneath it.
		 */
		public abstract List<T> readCGI(XmlPullParser parser) throws XmlPullParserException, IOException;
		
		
		/**
		 * Reads one record from its start tag and returns null when the record yields no data.
		 */
		public abstract T readEntry(XmlPullParser parser) throws XmlPullParserException, IOException;
				
		
		/**
		 * Returns an empty list for a null stream, a missing start element or any parse error, and
		 * closes the stream in every case.
		 */
		public List<T> parse(InputStream in) throws IOException {
			List<T> entries = new ArrayList<T>();
			try {
				if (in == null) {
					return entries;
				}
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing off, tag names are compared as written, including any
				// prefix.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
	            parser.setInput(in, "UTF-8");
	            
	            XmlPullParser startElement = findStartElement(parser, getStartElement());
	            if (startElement != null) {
	            	entries = readCGI(startElement);
	            } else {
	            	entries = new ArrayList<T>();
	            }
				
			} catch (Exception e) {
				// Clear it out!
				UtilsLogger.warning(TAG, e.getMessage(), e);
				entries = new ArrayList<T>();
			}
			
			finally {
				// Runs on every path, including the early return for a null stream.
				IOUtils.closeSilently(in);
			}
			return entries;
		}
	}
	
	
	/**
	 * Used to parse the product stock list XML.
	 */
	public static class BBXmlParser extends MTGXmlParser<BBEntry> {

		
		/**
		 * Element and attribute names of the stock list; element comparisons ignore case.
		 */
		private static final String SET_ELEMENT_NAME = "Set";
		private static final String ROOT_ELEMENT_NAME = "ProductStockList";
		private static final String PRICE_ELEMENT_NAME = "Price";
		private static final String STOCK_ELEMENT_NAME = "Stock";
        private static final String SET_NAME_ATTRIBUTE_NAME = "Name";
		

		@Override
		protected String getStartElement() {
			return ROOT_ELEMENT_NAME;
		}
		

		@Override
		public List<BBEntry> readCGI(XmlPullParser parser) throws XmlPullParserException, IOException {
			List<BBEntry> entries = new ArrayList<BBEntry>();
			
			// Passing the parser's own name only checks that the current event is a start tag.
			parser.require(XmlPullParser.START_TAG, ns, parser.getName());
			// Each child Set is consumed through its end tag by readEntry, and any other child by
			// skip, so the first END_TAG seen here belongs to the root and ends the loop.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) continue;

				String name = parser.getName();
				if (name.equalsIgnoreCase(SET_ELEMENT_NAME)) {
					BBEntry entry = readEntry(parser);
					if (entry != null) {
						entries.add(entry);
					}
				} else {
					skip(parser);
				}
			}
			return entries;
		}

		@Override
		public BBEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, null, parser.getName());
            // Attributes are only readable on the start tag, so the set name is taken before the
            // parser advances.
            String setName = parser.getAttributeValue(null, SET_NAME_ATTRIBUTE_NAME);
            String price = null;
            String stock = null;
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) continue;
				
				String name = parser.getName();
				if (name.equalsIgnoreCase(PRICE_ELEMENT_NAME)) {
					parser.require(XmlPullParser.START_TAG, null, name);
	                price = readText(parser);
	                parser.require(XmlPullParser.END_TAG, null, name);
				} else if (name.equalsIgnoreCase(STOCK_ELEMENT_NAME)) {
					parser.require(XmlPullParser.START_TAG, null, name);
	                stock = readText(parser);
	                parser.require(XmlPullParser.END_TAG, null, name);
				} else {
					skip(parser);
				}
			}
			// A Set with no Name attribute and no Price or Stock child is dropped; an empty Price
			// element still counts as found, because readText returns "".
			if (setName == null && price == null && stock == null) {
				return null;
			}
			return new BBEntry(setName, price, stock);
		}
	}
	
	/**
	 * Used to parse TCGPlayer XML.
	 */
	public static class TCGPlayerXmlParser extends MTGXmlParser<TCGPEntry> {

		/**
		 * Element names of the product feed; matched ignoring case.
		 */
		private static final String ENTRY_HOLDER_ELEMENT_NAME = "product";
		private static final String ROOT_PRODUCTS_ELEMENT_NAME = "products";
		
		private static final String ENTRY_TAG_ID = "id";
		private static final String ENTRY_TAG_LOW_PRICE = "lowprice";
		private static final String ENTRY_TAG_HIGH = "hiprice";
		private static final String ENTRY_TAG_AVG = "avgprice";
		private static final String ENTRY_TAG_LINK = "link";
		private static final String ENTRY_TAG_AVG_FOIL = "foilavgprice";
		

		@Override
		protected String getStartElement() {
			return ROOT_PRODUCTS_ELEMENT_NAME;
		}

		@Override
		public List<TCGPEntry> readCGI(XmlPullParser parser) throws XmlPullParserException, IOException {
			List<TCGPEntry> entries = new ArrayList<TCGPEntry>();
			
			String rootElementName = parser.getName();
			
			// Only read entries when positioned on the root products element
	        if (parser.getName().equalsIgnoreCase(ROOT_PRODUCTS_ELEMENT_NAME)) {
	            
	        	String elementName = parser.getName();
	            // Text between products is passed over, other start tags are skipped whole, and
	            // the loop stops at the end tag of products, because readEntry consumes each
	            // product through its own end tag.
	            while (parser.next() != XmlPullParser.END_TAG) {
	                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(ENTRY_HOLDER_ELEMENT_NAME)) {
	                    TCGPEntry entry = readEntry(parser);
	                    if (entry != null) {
	                        entries.add(entry);
	                    }
	                } else if (parser.getEventType() == XmlPullParser.START_TAG) {
	                    skip(parser);
	                }
	            }
	        }  
	        return entries;
	    }

		
		@Override
		public TCGPEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, parser.getName());
			String id = null;
			String lowPrice = null;
			String highPrice = null;
			String avgPrice = null;
			String link = null;
			String avgFoilPrice = null;
			
			// Each field child is read by readText, which leaves the parser on that child's end
			// tag, so require confirms the element closed right after its text.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equalsIgnoreCase(ENTRY_TAG_ID)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					id = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else if (name.equalsIgnoreCase(ENTRY_TAG_LOW_PRICE)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					lowPrice = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else if (name.equalsIgnoreCase(ENTRY_TAG_HIGH)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					highPrice = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else if (name.equalsIgnoreCase(ENTRY_TAG_AVG)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					avgPrice = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else if (name.equalsIgnoreCase(ENTRY_TAG_LINK)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					link = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else if (name.equalsIgnoreCase(ENTRY_TAG_AVG_FOIL)) {
					parser.require(XmlPullParser.START_TAG, ns, name);
					avgFoilPrice = readText(parser);
					parser.require(XmlPullParser.END_TAG, ns, name);
				} else {
					skip(parser);
				}
			}
			// Returns null only when no field child was found; any one field is enough to build an
			// entry, and missing ones stay null.
			if (id == null && lowPrice == null && highPrice == null && avgPrice == null 
					&& link == null && avgFoilPrice == null) {
				return null;
			}
			return new TCGPEntry(id, lowPrice, highPrice, avgPrice, link, avgFoilPrice);
		}
	}
	
	
	/**
	 * Used to parse MoTL data.  It's a plain text file that will be sent in as XML, sadly.  So we
	 * get a string and separate it. 
	 */
	public static class MOTLXmlParser extends MTGXmlParser<MOTLEntry> {

		/**
		 * Plain-text rows arrive wrapped in this element when the source is returned as XML.
		 */
		private static final String ENTRY_HOLDER_ELEMENT_NAME = "PRE";
		private final String ns = null;

		@Override
		protected String getStartElement() {
			return ENTRY_HOLDER_ELEMENT_NAME;
		}

		/**
		 * readCGI and the plain-text fallback build rows with readEntries and never call this.
		 */
		@Override
		public MOTLEntry readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
			return null;
		}

		
		@Override
		public List<MOTLEntry> parse(InputStream in) {
			List<MOTLEntry> entries = new ArrayList<MOTLEntry>();
			String cgiString = "";
			InputStream stream = null;
			try {
				cgiString = TextUtils.getStringFromStream(in);
				stream = getStreamFromString(cgiString);
				if (stream == null) {
					entries = new ArrayList<MOTLEntry>();
				} else {
					XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		            parser.setInput(stream, "UTF-8");
		            
		            XmlPullParser startElement = findStartElement(parser, getStartElement());
		            if (startElement != null) {
		            	entries = readCGI(startElement);
		            } else {
		            	entries = readEntries(cgiString);
		            }
				}
			} catch (Exception e) {
				// Clear it out!
				if (cgiString.length() > 0) {
					UtilsLogger.error(TAG, "Error handling the following string: " + cgiString, e);
				} else {
					UtilsLogger.error(TAG, e);
				}
				entries = new ArrayList<MOTLEntry>();
			}
			finally {
				// Both the caller's stream and the in-memory copy are closed on every path.
				IOUtils.closeSilently(in);
				IOUtils.closeSilently(stream);
			}
			return entries;
		}
		
		@Override
		public List<MOTLEntry> readCGI(XmlPullParser parser) throws XmlPullParserException, IOException {
			List<MOTLEntry> entries = new ArrayList<MOTLEntry>();
			String rootName = parser.getName();
			if (rootName.equalsIgnoreCase(ENTRY_HOLDER_ELEMENT_NAME)) {
				parser.require(XmlPullParser.START_TAG, ns, rootName);
				String cgiString = readText(parser);
				
				entries = readEntries(cgiString);
			}
			return entries;
		}
		
		/**
		 * Splits the text on newlines and each row on commas. Rows from index 5 up to, but not
		 * including, the last row are read, so text with fewer than 7 lines yields no entries. A
		 * row needs at least eight fields: the last seven are numbers and everything before them
		 * forms the name.
		 */
		public List<MOTLEntry> readEntries(String cgiString) throws IOException {
			List<MOTLEntry> entries = new ArrayList<MOTLEntry>();
						
			String[] rows = cgiString.split("\n");
			
			// Start at 6th row - 0, 1, 2, 3, 4, 5 -> 5
			if (rows.length >= 5) {
				for (int i = 5; i < rows.length - 1; i++) {
				
					String[] items = rows[i].split(",");
					
					// Example: 10 fields give lastNameIndex 2, so fields 0 to 2 form the name and
					// fields 3 to 9 the seven numbers; exactly 8 fields give index 0 and a
					// one-field name. With 7 or fewer fields the else branch logs and skips the
					// row.
					int lastNameIndex = items.length > 8 ? items.length - 8 : 0;
					
					if (items.length > 7) {
						
						// Names containing commas were split; join the leading parts back into one name.
						String name = "";
						// Rejoins the name parts with ", " between them, since the split removed
						// the commas.
						for (int j = 0; j <= lastNameIndex; j++) {
							name += items[j];
							if (j < lastNameIndex) {
								name += ", ";
							}
						}
						try {
							// Six values parse as doubles and the last as an integer; trim drops
							// surrounding whitespace, including a carriage return left by
							// splitting on \n alone.
							entries.add(new MOTLEntry(name, 
									Double.valueOf(items[lastNameIndex + 1].trim()),
									Double.valueOf(items[lastNameIndex + 2].trim()),
									Double.valueOf(items[lastNameIndex + 3].trim()),
									Double.valueOf(items[lastNameIndex + 4].trim()),
									Double.valueOf(items[lastNameIndex + 5].trim()),
									Double.valueOf(items[lastNameIndex + 6].trim()),
									Integer.valueOf(items[lastNameIndex + 7].trim())));
						} catch (NumberFormatException nfe) {
							// A row with a non-numeric value is logged and skipped; earlier and
							// later rows are still read.
							UtilsLogger.warning(TAG, "NFE for MOTL: " + nfe.getMessage(), nfe);
						}
					} else {
						UtilsLogger.debug(TAG, "MOTL error, items = " + items.length + " - Row: " + i + " (" + rows.length + ")", null);
					}
				}
			}
			return entries;		
		}
	}
}
