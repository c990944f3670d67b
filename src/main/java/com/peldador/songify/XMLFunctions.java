package com.peldador.songify;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** Small helpers over the DOM for the in-app messages feed. */
public class XMLFunctions {

	/** The parsed document, or null when the text is not XML. */
	public static Document XMLfromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Any parse or setup error, not only bad XML, gives null.
			return null;
		}
	}

	/** The text held by the node, or "" when there is no node. */
	public static String getElementValue(Node node) {
		return node == null ? "" : node.getTextContent();
	}

	public static String getValue(Element element, String tag) {
		// Takes the first matching element at any depth; a missing tag gives "".
		return getElementValue(element.getElementsByTagName(tag).item(0));
	}

	/** Trims the text and folds its runs of white space into single spaces. */
	public static String cleanValue(String value) {
		// e.g. " a \n  b " gives "a b"; a null value throws NullPointerException.
		return value.trim().replaceAll("\\s+", " ");
	}
}
