/*
 * Copies every attribute of the parser's current element into a name-to-value map and logs each
 * pair.
 */
package com.brilara.utils;

import com.brilara.utils.log.UtilsLogger;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XMLUtils {

	public static Map<String, String> getAttributes(XmlPullParser parser) throws Exception {
		Map<String, String> attributes;
		int size = parser.getAttributeCount();
		
		// XmlPullParser returns -1 unless positioned on a START_TAG, so the caller must be on one.
		if (size == -1) {
			throw new Exception("Required entity attributes missing");
		}
		
		UtilsLogger.debug("Attributes for [" + parser.getName() + "]");
		
		attributes = new HashMap<String, String>(size);
		
		for( int i = 0; i < size; ++i ){
			UtilsLogger.debug("\t[" + parser.getAttributeName( i ) + "]=[" + parser.getAttributeValue( i ) + "]"); 
			// If two attributes share a name, the later value wins.
			attributes.put( parser.getAttributeName( i ), parser.getAttributeValue( i ));
		}
		
		return attributes;
	}
}
