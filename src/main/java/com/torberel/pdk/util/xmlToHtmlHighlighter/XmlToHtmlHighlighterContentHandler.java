/*
 * Turns an XML stream into HTML inside a pre block, indenting nested elements and wrapping element
 * names, attributes, processing instructions, comments and text in configurable prefix and suffix
 * strings. start() builds a SAX reader, registers this object as both content and lexical handler,
 * switches off loading of external entities and DTDs, and parses. The SAX callbacks then write
 * directly to one buffered writer. currentIndent rises by indent at each start tag and falls at
 * each end tag. lastTimeCharacters records that text was just written, so the next tag or
 * instruction begins on a new line.
 */
package com.torberel.pdk.util.xmlToHtmlHighlighter;

import com.torberel.pdk.util.fileviewer.HTMLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Implementing both interfaces lets one object receive element callbacks and, where the parser
 * supports it, comment callbacks.
 */
public class XmlToHtmlHighlighterContentHandler implements ContentHandler,
		LexicalHandler {

	/**
	 * Every callback writes here; since it is buffered, output may not reach the underlying stream
	 * until endDocument flushes it.
	 */
	private Writer out;

	private Reader in;

	/**
	 * These prefix and suffix pairs are written raw, so they must be valid HTML; setters can
	 * replace them before start() is called.
	 */
	private String preAttribute = "<tt>";

	private String sufAttribute = "</tt>";

	private String preElementNameAndBraces = "<strong>";

	private String sufElementNameAndBraces = "</strong>";

	private String prePI = "<font color='#FF0000'>";

	private String sufPI = "</font>";

	private String preComment = "<font color='#00FF00'>";

	private String sufComment = "</font>";

	/**
	 * The empty default writes text with no wrapper.
	 */
	private String prePCDATA = "";

	private String sufPCDATA = "";

	/**
	 * Spaces added per nesting level.
	 */
	private int indent = 2;

	private int currentIndent = 0;

	private boolean lastTimeCharacters = false;

	public static void main(String[] args) throws Exception {

		FileInputStream fis = new FileInputStream(args[0]);
		FileOutputStream fos = new FileOutputStream(args[1]);
		new XmlToHtmlHighlighterContentHandler(fis, fos).start();
	}

	public XmlToHtmlHighlighterContentHandler(InputStream xmlIn,OutputStream out) {
		// OutputStreamWriter and InputStreamReader built without a charset use the platform
		// default encoding.
		this.out = new BufferedWriter(new OutputStreamWriter(out));
		in = new BufferedReader(new InputStreamReader(xmlIn));
	}

	public XmlToHtmlHighlighterContentHandler(Reader xmlIn, Writer out) {
		this.out = new BufferedWriter(out);
		in = new BufferedReader(xmlIn);
	}

	/**
	 * Called to start the highlighting process.
	 */
	public void start() throws SAXException, IOException, ParserConfigurationException{

		XMLReader reader = SAXParserFactory.newInstance().newSAXParser()
				.getXMLReader();

		try {
			// This property is what makes the parser call comment(); if the parser rejects it,
			// comments are left out of the output.
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", this);
		} catch (SAXNotRecognizedException e) {
			// Ignore this, this means the parser does not support the property
			// and this happens for parsers of low quality => no lexical handler support
		} catch (SAXNotSupportedException e) {
			// Same as above
		}

		// keep the parser from fetching external entities and DTDs
		disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
		disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

		reader.setContentHandler(this);
		// Parsing calls the callbacks on this thread and returns after endDocument.
		reader.parse(new InputSource(in));
	}

	/**
	 * A feature the parser does not know or cannot switch off is skipped, so parsing still goes
	 * ahead.
	 */
	private static void disableFeature(XMLReader reader, String feature) {
		try {
			reader.setFeature(feature, false);
		} catch (SAXNotRecognizedException e) {
			// the parser does not know this feature
		} catch (SAXNotSupportedException e) {
			// the parser cannot switch this feature off
		}
	}

	// content handler implementation
	// ----------------------------------------------------------------------------------

	public void characters(char[] chars, int start, int length)
			throws SAXException {
		try {
			// Set first, so the next tag or instruction begins on a new line.
			lastTimeCharacters = true;
			String text = new String(chars, start, length);
			// Text is trimmed but still indented, so with currentIndent 4 the whitespace run "\n
			// " between tags writes four spaces and no text.
			for (int n = 0; n < currentIndent; n++)
				out.write(' ');
			out.write(prePCDATA);

			out.write(HTMLUtil.encodeForHtml(text.trim()));
			out.write(sufPCDATA);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endDocument() throws SAXException {

		try {
			out.write("</pre>");
			out.flush();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Lowering the indent before writing aligns the end tag with its start tag: a start tag at
		// 0 raises it to 2, and its end tag brings it back to 0.
		currentIndent -= indent;

		try {

			if (lastTimeCharacters) {
				out.write("\r\n");

			}

			for (int n = 0; n < currentIndent; n++)
				out.write(' ');

			out.write(preElementNameAndBraces);

			// When a namespace URI is present, the URI itself, not the prefix, is written before
			// the local name.
			if ((uri != null) && !uri.trim().equals("")) {
				out.write("&lt;/");
				out.write(uri);
				out.write(":");
				out.write(localName);
			} else {
				out.write("&lt;/");
				out.write(qName);
			}

			out.write(" &gt;");
			out.write(sufElementNameAndBraces);

			out.write("\r\n");

		} catch (Exception e) {
			throw new SAXException(e);
		}

		lastTimeCharacters = false;
	}

	public void endPrefixMapping(String prefix) throws SAXException {
	}

	public void ignorableWhitespace(char[] chars, int start, int length)
			throws SAXException {
		// Ignorable whitespace goes to the console, not into the HTML output.
		System.out.print("ignorable whitespace:");
		System.out.println(new String(chars, start, length));
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		try {
			if (lastTimeCharacters) {
				out.write("\r\n");
			}

			for (int n = 0; n < currentIndent; n++)
				out.write(' ');
			out.write(prePI);
			out.write("&lt;?");
			out.write(HTMLUtil.encodeForHtml(target));
			out.write(' ');
			out.write(HTMLUtil.encodeForHtml(data));
			out.write("?&gt;");
			out.write(sufPI);
			out.write("\r\n");
		} catch (Exception e) {
			throw new SAXException(e);
		}

		lastTimeCharacters = false;
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void skippedEntity(String name) throws SAXException {
	}

	public void startDocument() throws SAXException {
		try {

			out.write("<pre>");

			// startDocument always emits an xml declaration with version 1.0 through
			// processingInstruction, at indent 0 and right after the opening pre.
			processingInstruction("xml", "version=\"1.0\"");

		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		try {

			if (lastTimeCharacters) {
				out.write("\r\n");
			}

			// The start of the tag is built in a buffer so that its length can be used to align
			// the attributes.
			StringBuffer elementStartAndName = new StringBuffer();
			printOffset(currentIndent);
			elementStartAndName.append(preElementNameAndBraces);
			elementStartAndName.append("&lt;");
			if ((uri != null) && !uri.trim().equals("")) {
				elementStartAndName.append(uri);
				elementStartAndName.append(":");
				elementStartAndName.append(localName);
			} else {
				elementStartAndName.append(qName);
			}

			out.write(elementStartAndName.toString());

			out.write(sufElementNameAndBraces);

			out.write(preAttribute);

			// The offset is the column right after the visible tag start. With indent 2, the
			// default "<strong>" (8 chars) and element "item", the buffer "<strong>&lt;item" has
			// 16 chars, giving 2 + 16 - 8 - 3 = 7. That matches two spaces plus "<item", since
			// "&lt;" is four characters but shows as one.
			int elementOffset = currentIndent
					+ elementStartAndName.length()
					- preElementNameAndBraces.length() - 3;

			if (attributes.getLength() > 0) {
				// The first attribute stays on the tag's own line.
				startElementHelperWithAttributes(attributes, 0);

				// each further attribute on its own line, aligned under the first one
				for (int i = 1; i < attributes.getLength(); i++) {
					out.write("\r\n");
					printOffset(elementOffset);
					startElementHelperWithAttributes(attributes, i);
				}
			}

			out.write(sufAttribute);
			out.write(preElementNameAndBraces);
			out.write(" &gt;");
			out.write(sufElementNameAndBraces);
			out.write("\n");

		} catch (Exception e) {
			throw new SAXException(e);
		}

		// Raised after writing, so only children are indented one level deeper.
		currentIndent += indent;

		lastTimeCharacters = false;
	}

	private void printOffset(int elementOffset) throws IOException {
		for (int n = 0; n < elementOffset; n++)
			out.write(' ');
	}

	private void startElementHelperWithAttributes(Attributes attributes,
			int index) throws IOException {
		// The leading space separates the attribute from the name or the previous attribute; only
		// the value is HTML-encoded.
		out.write(' ');
		out.write(attributes.getQName(index));
		out.write("=\"");
		out.write(HTMLUtil.encodeForHtml(attributes.getValue(index)));
		out.write("\"");
	}

	// Lexical Handler ---------------------------------------------------------------------------------

	public void startPrefixMapping(String prefix, String uri)
			throws SAXException {

	}

	public void startDTD(String name, String publicId, String systemId)
			throws SAXException {

	}

	public void endDTD() throws SAXException {
	}

	public void startEntity(String name) throws SAXException {
	}

	public void endEntity(String name) throws SAXException {
	}

	/**
	 * @see org.xml.sax.ext.LexicalHandler#startCDATA()
	 */
	public void startCDATA() throws SAXException {
		// do nothing
		return;
	}

	/**
	 * @see org.xml.sax.ext.LexicalHandler#endCDATA()
	 */
	public void endCDATA() throws SAXException {
		return;
	}

	/**
	 * @see org.xml.sax.ext.LexicalHandler#comment(char[], int, int)
	 */
	public void comment(char[] chars, int start, int length)
			throws SAXException {
		try {
			// A comment starts on a new line but is not indented, does not end with a line break,
			// and leaves lastTimeCharacters unchanged.
			out.write("\r\n");
			out.write(preComment);
			out.write("&lt;!--");

			out.write(HTMLUtil.encodeForHtml(new String(chars, start, length)));

			out.write("--&gt;");
			out.write(sufComment);
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	// Getters and Setters

	/**
	 * @param preAttribute
	 *            The preAttribute to set.
	 */
	public void setPreAttribute(String preAttribute) {
		// Like the other setters, this affects only markup written after the call.
		this.preAttribute = preAttribute;
	}

	/**
	 * @param sufAttribute
	 *            The sufAttribute to set.
	 */
	public void setSufAttribute(String sufAttribute) {
		this.sufAttribute = sufAttribute;
	}

	/**
	 * @param preElementNameAndBraces
	 *            The preElementNameAndBraces to set.
	 */
	public void setPreElementNameAndBraces(String preElementNameAndBraces) {
		this.preElementNameAndBraces = preElementNameAndBraces;
	}

	/**
	 * @param sufElementNameAndBraces
	 *            The sufElementNameAndBraces to set.
	 */
	public void setSufElementNameAndBraces(String sufElementNameAndBraces) {
		this.sufElementNameAndBraces = sufElementNameAndBraces;
	}

	/**
	 * @param prePI
	 *            The prePI to set.
	 */
	public void setPrePI(String prePI) {
		this.prePI = prePI;
	}

	/**
	 * @param sufPI
	 *            The sufPI to set.
	 */
	public void setSufPI(String sufPI) {
		this.sufPI = sufPI;
	}

	/**
	 * @param preComment
	 *            The preComment to set.
	 */
	public void setPreComment(String preComment) {
		this.preComment = preComment;
	}

	/**
	 * @param sufComment
	 *            The sufComment to set.
	 */
	public void setSufComment(String sufComment) {
		this.sufComment = sufComment;
	}

	/**
	 * @param prePCDATA
	 *            The prePCDATA to set.
	 */
	public void setPrePCDATA(String prePCDATA) {
		this.prePCDATA = prePCDATA;
	}

	/**
	 * @param sufPCDATA
	 *            The sufPCDATA to set.
	 */
	public void setSufPCDATA(String sufPCDATA) {
		this.sufPCDATA = sufPCDATA;
	}

	/**
	 * @param indent
	 *            The indent to set.
	 */
	public void setIndent(int indent) {
		// startElement adds this value and endElement subtracts it, so it should not change during
		// a parse, or the levels no longer match.
		this.indent = indent;
	}

	/**
	 * @return Returns the out.
	 */
	public Writer getOut() {
		// Returns the buffered wrapper, not the stream or writer given to the constructor.
		return out;
	}

	/**
	 * @return Returns the preAttribute.
	 */
	public String getPreAttribute() {
		return preAttribute;
	}

	/**
	 * @return Returns the sufAttribute.
	 */
	public String getSufAttribute() {
		return sufAttribute;
	}

	/**
	 * @return Returns the preElementNameAndBraces.
	 */
	public String getPreElementNameAndBraces() {
		return preElementNameAndBraces;
	}

	/**
	 * @return Returns the sufElementNameAndBraces.
	 */
	public String getSufElementNameAndBraces() {
		return sufElementNameAndBraces;
	}

	/**
	 * @return Returns the prePI.
	 */
	public String getPrePI() {
		return prePI;
	}

	/**
	 * @return Returns the sufPI.
	 */
	public String getSufPI() {
		return sufPI;
	}

	/**
	 * @return Returns the preComment.
	 */
	public String getPreComment() {
		return preComment;
	}

	/**
	 * @return Returns the sufComment.
	 */
	public String getSufComment() {
		return sufComment;
	}

	/**
	 * @return Returns the prePCDATA.
	 */
	public String getPrePCDATA() {
		return prePCDATA;
	}

	/**
	 * @return Returns the sufPCDATA.
	 */
	public String getSufPCDATA() {
		return sufPCDATA;
	}

	/**
	 * @return Returns the indent.
	 */
	public int getIndent() {
		return indent;
	}
}
