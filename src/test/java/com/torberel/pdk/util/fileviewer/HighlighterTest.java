/*
 * Runs the highlighters directly: command-line entry points that read a file and write HTML,
 * highlight methods that write a string or reader into a stream, and HTMLUtil's escaping. Each
 * test works in its own temporary folder from the JUnit rule and needs no portal. Expected strings
 * fix each highlighter's markup exactly, down to font colors, tags left open at the end and the
 * mix of \n and \r\n line ends, so any change in output format shows up here.
 */
package com.torberel.pdk.util.fileviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torberel.pdk.util.xmlToHtmlHighlighter.XmlToHtmlHighlighterContentHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The three commands, the highlighters they and the viewers rest on, and HTMLUtil. */
public class HighlighterTest {
    /**
     * JUnit gives each test a new folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file(String name, String content) throws Exception {
        File file = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Reads files back as UTF-8, matching how file writes them.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void javaHighlighterWritesHtmlToStandardOutput() throws Exception {
        File in = file("A.java", "public class A { String s = \"x\"; }\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is swapped to capture what the command prints; finally restores it even
        // if main throws, so later tests print normally.
        PrintStream standardOut = System.out;
        System.setOut(new PrintStream(out));
        try {
            JavaHighlighter.main(new String[] {in.getPath()});
        } finally {
            System.setOut(standardOut);
        }
        // Given only an input path, the command prints the highlighted text wrapped in html, body
        // and pre.
        assertEquals("<html><body><pre>\n<b>public</b> <b>class</b> A { String s = "
                + "<font color='#0000FF' >&quot;x&quot;</font>; }\n</pre></body></html>\n", out.toString());
    }

    @Test
    public void protectedAreasJavaHighlighterGreysAllButTheAreas() throws Exception {
        File out = new File(folder.getRoot(), "A.html");
        // The second argument names the output file; the input holds two protected areas, and the
        // first contains two line comments.
        ProtectedAreasJavaHighlighter.main(new String[] {file("A.java",
                "public class A {\n//@@begin one\n// k\n// m\n"
                + "int x = \"<\";\n//@@end\nprivate List<String> y;\n//@@begin two\nreturn;\n//@@end\n}\n")
                .getPath(), out.getPath()});
        // Text outside the areas, markers included, is grey and escaped but not highlighted, so
        // List<String> stays plain; inside them keywords, comments and strings are marked.
        assertEquals("<html><body><pre><font color='#B0B0B0' >public class A {\n//@@begin one\n</font>"
                + "<font color='#505050' >// k\n</font><font color='#505050' >// m\n</font>"
                + "<b>int</b> x = <font color='#0000FF' >&quot;&lt;&quot;</font>;\n"
                + "<font color='#B0B0B0' >//@@end\nprivate List&lt;String&gt; y;\n//@@begin two\n</font><b>return</b>;\n"
                + "<font color='#B0B0B0' >//@@end\n}\n</font></pre></body></html>", read(out));
    }

    @Test
    public void xmlToHtmlWritesIndentedHtml() throws Exception {
        File out = new File(folder.getRoot(), "a.html");
        XmlToHtmlHighlighterContentHandler.main(new String[] {
            file("a.xml", "<a x=\"1\" y=\"&lt;\"><b>t</b><!-- <c/> --></a>").getPath(), out.getPath()});
        // Attributes after the first go on new lines; text content sits on its own indented line,
        // and markup inside a comment stays escaped.
        assertEquals("<pre><font color='#FF0000'>&lt;?xml version=&quot;1.0&quot;?&gt;</font>\r\n"
                + "<strong>&lt;a</strong><tt> x=\"1\"\r\n   y=\"&lt;\"</tt><strong> &gt;</strong>\n"
                + "  <strong>&lt;b</strong><tt></tt><strong> &gt;</strong>\n    t\r\n  <strong>&lt;/b &gt;</strong>\r\n"
                + "\r\n<font color='#00FF00'>&lt;!-- &lt;c/&gt; --&gt;</font><strong>&lt;/a &gt;</strong>\r\n</pre>", read(out));
    }

    @Test
    public void javaHighlighterMarksKeywordsCommentsAndStrings() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input puts a keyword inside a comment, which must not be bolded, a string holding an
        // escaped quote and if, and a string ending in an escaped backslash, which must still
        // close there.
        new JavaHighlighter().highlight("/* if */ int a = 1; // c \"x\"\n// d\n/* e */\n"
                + "String s = \"q\\\"if\", t = \"\\\\\"; return;", out);
        // A line comment ends after its newline, which stays inside the font.
        assertEquals("<font color='#505050' >/* if */</font> <b>int</b> a = 1; <font color='#505050' >// c &quot;x&quot;\n"
                + "</font><font color='#505050' >// d\n</font><font color='#505050' >/* e */</font>\n"
                + "String s = <font color='#0000FF' >&quot;q\\&quot;if&quot;</font>, "
                + "t = <font color='#0000FF' >&quot;\\\\&quot;</font>; <b>return</b>;", out.toString());
    }

    @Test
    public void jspHighlighterMarksDirectivesScriptletsTagsAndComments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input has a directive, an HTML comment, a JSP comment, a tag with an attribute,
        // scriptlets around text, and a scriptlet with comments and a string holding an escaped
        // backslash.
        new JspHighlighter().highlight(new StringReader(
                "<%@ page import=\"x\" %><!-- hc --><%-- jc --%><p class=\"c\"><% if (a) { %>t<% } %></p>"
                + "<%\n// f\n// g\n/* h */ x(\"\\\\\"); %>"), out);
        String html = out.toString();
        assertTrue(html.startsWith("</font><font color='#3F5FBF' >&lt;%@ page import=&quot;x&quot; %&gt;</font>"));
        assertTrue(html.contains("<i><font color='#000080'>&lt;!-- hc --&gt;</i>"));
        assertTrue(html.contains("&lt;%-- jc --%&gt;"));
        assertTrue(html.contains("&lt;</font><b><font color='#000080'>p</b></font>"));
        assertTrue(html.contains("<font color='#0000AA' >c</font>"));
        // Scriptlet code is wrapped in black, with Java keywords such as if in bold.
        assertTrue(html.contains("<font color='#7F0055' >&lt;% </font><font color='#000000'></font><font color='#000000' >"
                + "<b><font color='#7F0055'>if</b></font><font color='#000000'> (a) { </font>"));
        assertTrue(html.contains("<font color='#7F0055' >%&gt;</font><font color='#666666'>t</font>"));
        assertTrue(html.contains("&lt;</font><b><font color='#000080'>/p</b></font><font color='#666666'>&gt;</font>"));
        assertTrue(html.contains("<font color='#2A00FF' >// f\n</font><font color='#000000'></font><font color='#2A00FF' >// g\n"));
        // Inside a scriptlet the string is split: its opening quote and content are colored, its
        // closing quote is in plain code color, and the output ends with an open font.
        assertTrue(html.endsWith("<font color='#2A00FF' >/* h */</font><font color='#000000'> x(</font>"
                + "<font color='#0000AA' >&quot;</font><font color='#0000AA' >\\\\</font><font color='#000000'>\"</font>"
                + "<font color='#000000'>); </font><font color='#000000'></font>"
                + "<font color='#7F0055' >%&gt;</font><font color='#666666'>"));
    }

    @Test
    public void xmlHighlighterMarksTagsAttributesCommentsAndKeywords() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XMLHighlighter().highlight(new StringReader(
                "<a b=\"1\\\\\"><!-- c --><d>true</d></a><%@ page %><%-- n --%><% x(); %>"), out);
        // XMLHighlighter also marks a JSP directive, comment and scriptlet, and shows true inside
        // element text as a keyword.
        assertEquals("&lt;</font><b><font color='#000080'>a</b></font><font color='#666666'> b=</font>"
                + "<font color='#0000AA' >&quot;</font><font color='#0000AA' >1\\\\</font><font color='#666666'>\"</font>"
                + "<font color='#666666'>&gt;</font><i><font color='#000080'>&lt;!-- c --&gt;</i></font>"
                + "<font color='#666666'>&lt;</font><b><font color='#000080'>d</b></font><font color='#666666'>&gt;"
                + "<b><font color='#7F0055'>true</b></font><font color='#666666'>&lt;</font><b><font color='#000080'>/d</b></font>"
                + "<font color='#666666'>&gt;&lt;</font><b><font color='#000080'>/a</b></font><font color='#666666'>&gt;"
                + "</font><font color='#3F5FBF' >&lt;%@ page %&gt;</font><font color='#666666'></font>"
                + "<font color='#2A00FF' >&lt;%-- n --%&gt;</font><font color='#666666'></font><font color='#7F0055' >&lt;% </font>"
                + "<font color='#000000'></font><font color='#000000' >x(); </font><font color='#000000'></font>"
                + "<font color='#7F0055' >%&gt;</font><font color='#666666'>",
                out.toString());
    }

    @Test
    public void xmlToHtmlIndentsNestedElementsAndShowsInstructions() throws Exception {
        StringWriter out = new StringWriter();
        // start parses the reader and writes to the writer. The processing instruction is shown
        // escaped in red at its nesting depth, and the empty element c gets both an opening and a
        // closing line.
        new XmlToHtmlHighlighterContentHandler(new StringReader("<a><?p d<e?><b><c/></b></a>"), out).start();
        assertEquals("<pre><font color='#FF0000'>&lt;?xml version=&quot;1.0&quot;?&gt;</font>\r\n"
                + "<strong>&lt;a</strong><tt></tt><strong> &gt;</strong>\n"
                + "  <font color='#FF0000'>&lt;?p d&lt;e?&gt;</font>\r\n"
                + "  <strong>&lt;b</strong><tt></tt><strong> &gt;</strong>\n"
                + "    <strong>&lt;c</strong><tt></tt><strong> &gt;</strong>\n    <strong>&lt;/c &gt;</strong>\r\n"
                + "  <strong>&lt;/b &gt;</strong>\r\n<strong>&lt;/a &gt;</strong>\r\n</pre>", out.toString());
    }

    @Test
    public void encodeForHtmlEncodesMarkupAccentsAndTabs() {
        // The five markup characters become entities.
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", HTMLUtil.encodeForHtml("<a href=\"x\">&"));
        // German and French accented letters map to named entities.
        assertEquals("&auml;&Ouml;&uuml;&szlig;&eacute;&Ccedil;", HTMLUtil.encodeForHtml("\u00e4\u00d6\u00fc\u00df\u00e9\u00c7"));
        // A tab becomes four spaces.
        assertEquals("a    b", HTMLUtil.encodeForHtml("a\tb"));
    }
}
