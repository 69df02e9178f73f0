package com.lanmerel.femv2.net.http.exchange;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the XML reply of the CCDP2 server, {@code <Root><CodeType>0</CodeType><CodeData>...
 * </CodeData></Root>}, into its result entries.
 */
public class ResponseParser {

    private static final String TAG_CODE_TYPE = "CodeType";
    private static final String TAG_CODE_DATA = "CodeData";

    /**
     * Every element that directly holds a CodeType and/or CodeData child gives one entry, in
     * document order. A second CodeType under the same element starts a new entry, so a flat
     * sequence of pairs also works.
     *
     * @param response raw reply body; the encoding comes from the XML declaration (UTF-8 if none)
     * @return at least one entry
     * @throws Exception if the body is not well-formed XML, an entry has no CodeType, a CodeType
     *                   is not an integer, or the reply holds no entry at all
     */
    public static List<Response> parse(byte[] response) throws Exception {
        List<Response> list = new ArrayList<Response>();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(response), null);

        Response current = null;
        boolean hasType = false;
        // Depth of the element holding the pair currently being filled.
        int ownerDepth = -1;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                boolean isType = TAG_CODE_TYPE.equals(tagName);
                boolean isData = TAG_CODE_DATA.equals(tagName);
                if (isType || isData) {
                    int depth = parser.getDepth() - 1;
                    if (current != null && (depth != ownerDepth || (isType && hasType))) {
                        add(list, current, hasType);
                        current = null;
                    }
                    if (current == null) {
                        current = new Response();
                        hasType = false;
                        ownerDepth = depth;
                    }
                    // nextText leaves the parser on the element's end tag.
                    String text = parser.nextText();
                    if (isType) {
                        current.type = Integer.parseInt(text.trim());
                        hasType = true;
                    } else {
                        current.data = text;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (current != null && parser.getDepth() == ownerDepth) {
                    add(list, current, hasType);
                    current = null;
                }
            }
            eventType = parser.next();
        }

        if (current != null) {
            add(list, current, hasType);
        }

        if (list.isEmpty()) {
            throw new Exception("No CodeType/CodeData found in the server response.");
        }

        return list;
    }

    private static void add(List<Response> list, Response response, boolean hasType) throws Exception {
        if (!hasType) {
            throw new Exception("CodeType is missing in the server response.");
        }
        list.add(response);
    }
}
