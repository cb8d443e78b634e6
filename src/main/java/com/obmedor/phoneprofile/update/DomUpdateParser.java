/*
 * Fetches an XML document from a URL and copies the version and url children of its first
 * updateinfo element into an UpdateInfo. Any failure while connecting, parsing or reading those
 * elements makes parse return null rather than throw.
 */
package com.obmedor.phoneprofile.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUpdateParser {

	static final String ITEM = "updateinfo";
	static final String VERSION = "version";
	static final String DOWNURL = "url";
	private final URL xmlUrl;

	/**
	 * A connection that cannot open yields null, which makes DocumentBuilder.parse throw inside
	 * parse.
	 */
	protected InputStream getInputStream() {
		InputStream in = null;
		try {
			in = xmlUrl.openConnection().getInputStream();
		} catch (IOException e) {
		}
		return in;
	}

	protected DomUpdateParser(String xmlUrl) {
		try {
			this.xmlUrl = new URL(xmlUrl);
		} catch (MalformedURLException e) {
			// A malformed address fails at construction as an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	public UpdateInfo parse() {
		UpdateInfo info = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Refuse DTDs (and with them external entities) where the parser supports it
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(getInputStream());

			Element docEle = dom.getDocumentElement();

			NodeList nl = docEle.getElementsByTagName(ITEM);

			info = new UpdateInfo();

			// item(0) is null when there is no updateinfo element, and the exception that follows
			// is caught below.
			Node root = nl.item(0);
			NodeList childs = root.getChildNodes();
			for (int j = 0; j < childs.getLength(); j++) {
				Node v = childs.item(j);
				String name = v.getNodeName();
				// Names match ignoring case, and the text comes from each element's first child. A
				// later duplicate overwrites an earlier one.
				if (name.equalsIgnoreCase(VERSION)) {
					info.version = v.getFirstChild().getNodeValue();
				} else if (name.equalsIgnoreCase(DOWNURL)) {
					info.url = v.getFirstChild().getNodeValue();
				}
			}
		} catch (Exception e) {
			info = null;
		}

		return info;
	}
}
