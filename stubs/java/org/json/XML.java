/*
 * Stand-in for the JSON-java (org.json) XML class, which Android's org.json does not have,
 * written from its callers. toJSONObject parses an XML text with XmlPull and builds Android
 * JSONObject/JSONArray values with the usual convention: each element becomes a key in its
 * parent's object; attributes become keys in the element's own object; repeated sibling
 * elements with the same name collect into a JSONArray; an element with only text becomes that
 * text, and text next to attributes or children goes under "content". All values stay strings,
 * so hex addresses and ids with leading zeros keep their exact text. An empty element becomes "".
 */
package org.json;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

public class XML {

    private static final String CONTENT = "content";

    private XML() {
    }

    /**
     * Converts an XML text to a JSONObject keyed by the root element name, e.g.
     * {@code <root><a x="1">t</a></root>} gives {"root":{"a":{"x":"1","content":"t"}}}. Empty or
     * null text gives an empty object; malformed XML throws JSONException.
     */
    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject result = new JSONObject();
        if (string == null) {
            return result;
        }
        // A byte order mark read as text would stop the parser before the declaration.
        if (string.startsWith("\uFEFF")) {
            string = string.substring(1);
        }
        if (string.trim().isEmpty()) {
            return result;
        }

        Deque<Element> stack = new ArrayDeque<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(string));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    Element element = new Element(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    stack.push(element);
                } else if (event == XmlPullParser.TEXT) {
                    Element current = stack.peek();
                    String text = parser.getText();
                    if (current != null && text != null && !text.trim().isEmpty()) {
                        current.object.accumulate(CONTENT, text.trim());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    Element done = stack.pop();
                    JSONObject parent = stack.isEmpty() ? result : stack.peek().object;
                    parent.accumulate(done.name, done.value());
                }
                // next() merges text, entities and CDATA into one TEXT event and skips comments.
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException("Invalid XML: " + e.getMessage());
        }
        return result;
    }

    /** An open element: its name and the object its attributes, children and text go into. */
    private static class Element {
        final String name;
        final JSONObject object = new JSONObject();

        Element(String name) {
            this.name = name;
        }

        /** A single text alone stands for the element; nothing at all gives "". */
        Object value() {
            if (object.length() == 0) {
                return "";
            }
            if (object.length() == 1 && object.opt(CONTENT) instanceof String) {
                return object.opt(CONTENT);
            }
            return object;
        }
    }
}
