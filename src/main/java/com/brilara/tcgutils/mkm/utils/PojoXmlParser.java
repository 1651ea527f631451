/*
 * Reads an XML stream with a pull parser and builds a list of T objects by reflection, matching
 * tag names case-insensitively against T's simple name and declared field names. A start tag named
 * like T creates a new entity; child tags fill String fields from their text, create one level of
 * nested object for other field types, or gather text items for List fields. End tags then store
 * the finished list, add the entity to the result, or attach the nested object to T's field named
 * after its class. The current entity, nested object and open list are shared across events within
 * parseXML, and tags named "response" are passed over on both start and end.
 */
package com.brilara.tcgutils.mkm.utils;

import com.brilara.tcgutils.mkm.entities.Localization;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PojoXmlParser<T> {

    /**
     * Set up in the constructor; parseXML reads it through to END_DOCUMENT, so the stream is
     * consumed by one call.
     */
    XmlPullParser parser = null;
    private static final String TAG = PojoXmlParser.class.getName();
    private static final String ENVELOPE_TO_SKIP = "response";
    /**
     * Its simple name is the tag that opens and closes each entity, and its declared fields give
     * the child tag names to match.
     */
    Class<T> classElem;

    public PojoXmlParser(InputStream stream, Class<T> classElem) throws XmlPullParserException {
        XmlPullParserFactory factory = null;

        factory = XmlPullParserFactory.newInstance();
        parser = factory.newPullParser();
        // With namespace processing off, getName returns tag names as written, prefix included.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser work out the encoding from the stream itself.
        parser.setInput(stream, null);

        this.classElem = classElem;
    }

    public ArrayList<T> parseXML() throws XmlPullParserException, IOException, NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        ArrayList<T> entityList = new ArrayList<T>();
        String str, elen;
        // Non-null only while inside a List field; every start tag met then has its text appended,
        // whatever its name, until that field's end tag.
        List
                datos = null;
        Field datosF = null;
        int eventType;
        eventType = parser.getEventType();
        // ej is the entity being built and nested the single open nested object; only one level of
        // nesting is tracked.
        Object ej = null;
        Object nested = null;
        elen = classElem.getSimpleName();
        // Needs a public no-arg constructor on T, otherwise NoSuchMethodException is thrown before
        // any event is read.
        Constructor<T> constr = classElem.getConstructor();
        Field[] fields = classElem.getDeclaredFields();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    str = parser.getName();

                    if (!ENVELOPE_TO_SKIP.equalsIgnoreCase(str)) {
                        // For example a class Card matches both <card> and <CARD>.
                        if (str.equalsIgnoreCase(elen)) {
                            ej = constr.newInstance();
                        } else {
                            if (datos != null) {
                                // nextText moves the parser onto the item's END_TAG, and the
                                // next() at the loop's end steps past it, so that end tag never
                                // reaches the END_TAG branch.
                                datos.add(parser.nextText());
                            } else {
                                Field[] nestedFields;
                                if (nested != null) {
                                    nestedFields = nested.getClass().getDeclaredFields();
                                } else {
                                    nestedFields = fields;
                                }

                                // There is no break, so every field whose name matches the tag
                                // case-insensitively is handled.
                                for (Field f : nestedFields) {
                                    if (f.getName().equalsIgnoreCase(str)) {
                                        Class<?> t = f.getType();

                                        if (t.equals(List.class)) {
                                            datos = new ArrayList();
                                            datosF = f;
                                        } else {
                                            if (!t.equals(String.class)) {
                                                // Any type other than List or String is built with
                                                // its public no-arg constructor, and its fields are
                                                // then matched instead of T's until it is closed.
                                                nested = t.getConstructor().newInstance();
                                            } else {
                                                f.set(nested != null ? nested : ej, parser.nextText());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    break;
                case XmlPullParser.END_TAG:
                    String name = parser.getName();

                    if (!ENVELOPE_TO_SKIP.equalsIgnoreCase(name)) {
                        // Tested before the entity case, so the list is stored on the nested
                        // object if one is open, else on the entity.
                        if (datos != null && datosF != null && datosF.getName().equalsIgnoreCase(name)) {
                            datosF.set(nested != null ? nested : ej, datos);
                            datos = null;
                            datosF = null;
                        } else if (name.equalsIgnoreCase(elen) && ej != null) {
                            entityList.add((T) ej);
                            ej = null;
                        } else if (nested != null) {
                            // The target field is picked by the nested object's class name, not
                            // the tag name: a Localization is stored only in a field named
                            // localization, in any case.
                            for (Field field : fields) {
                                if (field.getName().equalsIgnoreCase(nested.getClass().getSimpleName())) {
                                    // Localization requires a special set
                                    if (!(nested instanceof Localization)) {
                                        field.set(ej, nested);
                                    } else if ("1".equals(((Localization) nested).idLanguage)) {
                                        field.set(ej, nested);
                                    } else {
                                        try {
                                            Method add = classElem.getMethod("addName", Localization.class);
                                            add.invoke(ej, nested);
                                        } catch (NoSuchMethodException e) {
                                            // Entity classes without addName just ignore other localizations.
                                        }
                                    }
                                }
                            }

                            // Cleared even when no field matched, in which case the nested object
                            // is dropped.
                            nested = null;
                        }
                    }
                    break;
            }

            eventType = parser.next();
        }

        return entityList;
    }
}
