/*
 * Collects names from an XML configuration file by acting as its own SAX content handler.
 * getCompProperties stores the component prefix, parses the file with this object receiving the
 * callbacks, and returns the list that startElement filled. Component elements add the prefix
 * joined to their name attribute, and service elements add one prefix-plus-.scr entry to both
 * lists. getServiceProperties only returns the second list, so it holds data only after
 * getCompProperties has run; neither list is ever cleared, so repeated calls on one instance keep
 * appending.
 */
package com.torberel.pdk.util.componentlist;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLPropertyList implements ContentHandler {

  Vector compProperties = new Vector();
  Vector serviceProperties = new Vector();
  String component;

    public XMLPropertyList() {
    }

    public Vector getCompProperties(File confFileName,String comp) throws Exception {
        component=comp;
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        // external entities are not resolved
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setContentHandler(this);
        reader.parse(new InputSource(new FileInputStream(confFileName)));
        return compProperties;
    }

    public Vector getServiceProperties(File confFileName,String comp) {
        return serviceProperties;
    }
    public void startElement(String uri, String name, String qName, Attributes attributes) throws SAXException {
        try {
            if ("component".equalsIgnoreCase(qName)) {
                // Example: with component "app" and <component name="view"/> this adds "app.view";
                // a missing name attribute makes getValue return null, which concatenates to
                // "app.null".
                String iViewName=component+"."+attributes.getValue("name");
                compProperties.addElement(iViewName);
            }
            if ("service".equalsIgnoreCase(qName)) {
                String serviceName=component+".scr";
                // The contains check keeps the .scr entry unique, so several service elements in
                // one file still add it only once.
                if (!compProperties.contains(serviceName)) {
                    compProperties.addElement(serviceName);
                    serviceProperties.addElement(serviceName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void endElement(String uri, String name, String qName) throws SAXException {
    }
  public void characters(char[] ch, int start, int len) throws SAXException {
  }
  public void setDocumentLocator(Locator locator) {
  }
  public void startDocument() throws SAXException {
  }
  public void endDocument() throws SAXException {
  }
  public void startPrefixMapping(String prefix, String uri) throws SAXException {
  }
  public void endPrefixMapping(String prefix) throws SAXException {
  }
  public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
  }
  public void processingInstruction(String target, String data) throws SAXException {
  }
  public void skippedEntity(String name) throws SAXException {
  }
}
