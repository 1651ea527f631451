/*
 * Gives every MKM entity reflective string and XML output, plus the request envelope for create,
 * edit and remove calls. toString and toXml walk the public fields of the runtime class, so a
 * subclass only declares public fields to take part. Subclasses override getCreationXml,
 * getEditXml or getRemoveXml to supply the body, which the public get...RequestXml methods wrap
 * after the XML declaration inside a request element.
 */
package com.brilara.tcgutils.mkm.entities;

import com.brilara.utils.log.UtilsLogger;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Base class of the objects sent to or received from the MKM API.
 */
public abstract class BasePojo {

    protected static final String TAG = BasePojo.class.getName();

    /**
     * Produces output like {Category - [idCategory: 5][categoryName: null]}. A field whose read
     * throws is logged at debug level and shown as null.
     */
    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append(getClass().getSimpleName());
        sb.append(" - ");
        for (Field f : getClass().getFields()) {
            Object o = null;
            try {
                o = f.get(this);
            } catch (Exception e) {
                UtilsLogger.debug(TAG, e);
            }
            String value = "null";
            if (o != null) {
                value = o.toString();
            }
            sb.append("[");
            sb.append(f.getName());
            sb.append(": ");
            sb.append(value);
            sb.append("]");

        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Produces the declaration, then <request><action>edit</action>...</request>. With the empty
     * default getEditXml only the action is sent, so a subclass that is edited must override it.
     */
    public String getEditRequestXml() {
        return getWrappedRequestXml("<action>edit</action>" + getEditXml());
    }

    public String getRemoveRequestXml() {
        return getWrappedRequestXml("<action>remove</action>" + getRemoveXml());
    }

    /**
     * Unlike edit and remove, no action element is added here; the body is getCreationXml alone.
     */
    public String getCreationRequestXml() {
        return getWrappedRequestXml(getCreationXml());
    }

    /**
     * Lower-cases only the first letter of the simple class name, so WantsList becomes wantsList.
     * An anonymous subclass has an empty simple name, so charAt(0) would throw; subclasses may
     * override this with a fixed name.
     */
    protected String getTag() {
        String className = this.getClass().getSimpleName();
        String tag = Character.toLowerCase(className.charAt(0)) + className.substring(1);
        return tag;
    }

    protected String getEditXml() {
        return "";
    }

    protected String getRemoveXml() {
        return "";
    }

    protected String getCreationXml() {
        return "";
    }

    protected static String getWrappedRequestXml(String inner) {
        StringBuffer sb = new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        sb.append("<request>");
        sb.append(inner);
        sb.append("</request>");
        String xml = sb.toString();
        return xml;
    }

    /**
     * A nested BasePojo is written under its own class tag rather than the field name, so
     * Article.seller becomes <user>...</user>. Null values and Sets give empty elements. Elements
     * follow the order of getFields, which the JDK does not guarantee.
     */
    public String toXml() {

        StringBuffer sb = new StringBuffer();

        String tag = getTag();

        sb.append("<");
        sb.append(tag);
        sb.append(">");
        for (Field f : getClass().getFields()) {
            Object o = null;
            try {
                o = f.get(this);
            } catch (Exception e) {
                UtilsLogger.debug(TAG, e);
            }
            if (o instanceof BasePojo) {
                sb.append(((BasePojo) o).toXml());
            } else {
                sb.append("<");
                sb.append(f.getName());
                sb.append(">");
                if (o != null && !(o instanceof Set)) {
                    sb.append(o.toString());
                }
                sb.append("</");
                sb.append(f.getName());
                sb.append(">");
            }

        }

        sb.append("</");
        sb.append(tag);
        sb.append(">");

        return sb.toString();
    }

}
