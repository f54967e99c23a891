package com.tencent.device.aio;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads one element of a structured-message XML into the public String fields of a class: an
 * attribute or a child element of the same name as the field fills it.
 */
public class XmlUtil {
    private static XmlUtil sInstance;

    public static synchronized XmlUtil getInstance() {
        if (sInstance == null) {
            sInstance = new XmlUtil();
        }
        return sInstance;
    }

    /**
     * Returns null when the text has no such element or cannot be parsed.
     */
    public <T> T getObject(Class<T> cls, String xml, String tagName) {
        if (xml == null || tagName == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && tagName.equals(parser.getName())) {
                    return read(cls, parser);
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private <T> T read(Class<T> cls, XmlPullParser parser) throws Exception {
        T obj = cls.newInstance();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            set(obj, parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT
                && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                String name = parser.getName();
                set(obj, name, parser.nextText());
            }
            event = parser.next();
        }
        return obj;
    }

    private static void set(Object obj, String name, String value) {
        try {
            Field f = obj.getClass().getField(name);
            if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
                f.set(obj, value);
            }
        } catch (NoSuchFieldException e) {
            // not a field of the class: ignored
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
