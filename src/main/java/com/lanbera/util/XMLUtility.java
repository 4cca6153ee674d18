package com.lanbera.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;

public class XMLUtility {
    /**
     * Parses the text into a DOM document, or null when it is not well-formed XML.
     */
    public static Document readXMLString(String xml) {
        try {
            // A new factory with default settings is made on every call. A null string also ends
            // here and gives null.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.error("Failed to parse xml: " + e);
            return null;
        }
    }

    /**
     * The first direct child element named tagName (ignoring case), or null.
     */
    public static Element getFirstSubElement(Element parent, String tagName) {
        return Utils.getFirstElement(parent, tagName);
    }
}
