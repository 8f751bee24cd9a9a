package com.torberel.pdk.util.fileviewer;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

public class JavaHighlighter {

    /** a set of common Java keywords.<br>boolean, int, float, for, while, class,....*/
    public static final Set KEYWORDS;
    static {
        String[] keyWordsArray=new String[] {
            "boolean", "void", "int", "float", "short",
            "long", "double","strictfp", "for", "while", "do",
            "if", "else", "continue", "break", "try","catch",
            "finally", "case", "switch", "return","default",
            "public","private","protected",
            "volatile","static", "final", "synchronized",
            "abstract","class","interface","throws",
            "this","super","extends","implements","import", "package",
            "new", "true", "false", "throw", "null"
        };
        HashSet tmp = new HashSet();
        tmp.addAll(Arrays.asList(keyWordsArray) );  //Hält die Keywörter
        KEYWORDS=Collections.unmodifiableSet(tmp);
    }

    /** the delimiters used for the <code>StringTokenizer</code>
    * in many String-parsing methods */
    public static final String DELIMITERS=" ;.\n\r\t{}()[]=+*-/<>!\"%&|:,";

    private static final Object BLOCK_COMMENT_TYPE=new Object();

    private static final Object LINE_COMMENT_TYPE=new Object();

    protected String
        preComment="<font color='#505050' >",sufComment="</font>",
        preKeyWord="<b>", sufKeyWord="</b>",
        preString="<font color='#0000FF' >",sufString="</font>";

    public JavaHighlighter() {
    }

    public void highlight(final InputStream in, final OutputStream out) throws IOException {
        String wholeFile=PathFinder.readStreamToString(in);
        highlight(wholeFile, out);
    }

    public void highlight(final String javaCode, final OutputStream out) throws IOException {

        String lastToken="";
        final PrintWriter writeOut = new PrintWriter( new BufferedWriter(new OutputStreamWriter(out)) );
        // usingDelimiters=true so the delimiters
        // themselves are also returned as tokens
        StringTokenizer sTok=new StringTokenizer(javaCode, DELIMITERS, true);
        String tokenNow="";
        boolean lastTokenWasSpecial=false;
        while (sTok.hasMoreTokens()) {
            tokenNow=sTok.nextToken();
            lastTokenWasSpecial=parseNormal(tokenNow, lastToken, sTok, writeOut, lastTokenWasSpecial);
            lastToken=lastTokenWasSpecial ? "" : tokenNow;
        }
        parseNormal("", tokenNow, sTok, writeOut, lastTokenWasSpecial);
        writeOut.flush();

    }


    protected boolean parseNormal(String tokenNow, String lastToken, StringTokenizer sTok, PrintWriter writeOut, boolean lastWasSpecial) throws IOException {
        boolean thisTokenSpecial=false;
        try {
            if (tokenNow.equals("*") && lastToken.equals("/") ) {
                //found a comment... start parsing it, also prints stuff to the stream
                parseBlockComment(sTok, writeOut);
                thisTokenSpecial=true;
            }
            else if (tokenNow.equals("/") && lastToken.equals("/")) {
                //found a comment... start parsing it
                parseLineComment(sTok, writeOut);
                thisTokenSpecial=true;
            }
            else   if ( KEYWORDS.contains(lastToken) ) {
                writeOut.print(preKeyWord);
                writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                writeOut.print(sufKeyWord);
            }
            else   if ( tokenNow.equals("\"")) { //beginning of a String
                //print the last token - if not a keyword
                writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                parseStringLiteral(sTok, writeOut);
                thisTokenSpecial=true;
            }
            else   if ( tokenNow.equals("'")) { //beginning of a Char
                //print the last token - if not a keyword
                writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                parseCharLiteral(sTok, writeOut);
                thisTokenSpecial=true;
            }
            //nothing special found... print the lastToken
            else {
                //print the last token - if not a keyword
                if (!lastWasSpecial) {
                    writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                }
                thisTokenSpecial=false;
            }
        } catch (NoSuchElementException nse) {
                //this can sometimes occour near the end of the parsing process - its ok
        }
        return thisTokenSpecial;
    }


    protected void parseBlockComment(StringTokenizer in, Writer out) throws IOException {
        out.write(preComment);
        out.write("/*");
        copyStreamUntilButNot(in, out, "*/", "" );
        out.write(sufComment);
    }


    protected void parseStringLiteral(StringTokenizer in, Writer out) throws IOException {
        out.write(preString);
        out.write(HTMLUtil.encodeForHtml("\""));
        copyStreamUntilButNot(in, out, "\"", "\\\"");
        out.write(sufString);
    }


    protected void parseCharLiteral(StringTokenizer in, Writer out) throws IOException {
        out.write(preString);
        out.write(HTMLUtil.encodeForHtml("'"));
        copyStreamUntilButNot(in, out, "'", "\\'");
        out.write(sufString);
    }


    protected void parseLineComment(StringTokenizer in, Writer out) throws IOException {
        out.write(preComment);
        out.write(HTMLUtil.encodeForHtml("//"));
        copyStreamUntilButNot(in, out, "\n", "");
        out.write(sufComment);
    }


    /** copies the tokens HTML-encoded to the output, token by token
    * @param in tokenizer to be read
    * @param out Writer, which will contain the encoded data
    * @param until the String on which to stop, such as *<code>&#47;</code> for comments
    * @param butNot this String will be excluded from being a trigger for the <code>until</code> String
    */
    protected static void copyStreamUntilButNot(final StringTokenizer in, final Writer out, final String until, final String butNot) throws IOException {
        String tokenBefore="", tokenNow="";
        String lastTwoTokens;
        final String butNotLocal = "".equals(butNot) ? null : butNot;
        while (in.hasMoreTokens()) {
            tokenNow=in.nextToken();
            out.write( HTMLUtil.encodeForHtml(tokenNow) );
            lastTwoTokens=tokenBefore+tokenNow;
            if (butNotLocal==null && lastTwoTokens.endsWith(until)) {
                return;
            }
            if (butNotLocal!=null && lastTwoTokens.endsWith(until) && !lastTwoTokens.replace("\\\\", "").endsWith(butNotLocal)) {
                return;
            }
            tokenBefore=tokenNow;
        }
    }

    /**
     * Gets the preComment.
     * @return Returns a String
     */
    public String getPreComment() {
        return preComment;
    }

    /**
     * Gets the sufComment.
     * @return Returns a String
     */
    public String getSufComment() {
        return sufComment;
    }

    /**
     * Gets the preKeyWord.
     * @return Returns a String
     */
    public String getPreKeyWord() {
        return preKeyWord;
    }

    /**
     * Gets the sufKeyWord.
     * @return Returns a String
     */
    public String getSufKeyWord() {
        return sufKeyWord;
    }

    /**
     * Gets the preString.
     * @return Returns a String
     */
    public String getPreString() {
        return preString;
    }

    /**
     * Gets the sufString.
     * @return Returns a String
     */
    public String getSufString() {
        return sufString;
    }

    /**
     * Sets the preComment.
     * @param preComment The preComment to set
     */
    public void setPreComment(String preComment) {
        this.preComment = preComment;
    }

    /**
     * Sets the sufComment.
     * @param sufComment The sufComment to set
     */
    public void setSufComment(String sufComment) {
        this.sufComment = sufComment;
    }

    /**
     * Sets the preKeyWord.
     * @param preKeyWord The preKeyWord to set
     */
    public void setPreKeyWord(String preKeyWord) {
        this.preKeyWord = preKeyWord;
    }

    /**
     * Sets the sufKeyWord.
     * @param sufKeyWord The sufKeyWord to set
     */
    public void setSufKeyWord(String sufKeyWord) {
        this.sufKeyWord = sufKeyWord;
    }

    /**
     * Sets the preString.
     * @param preString The preString to set
     */
    public void setPreString(String preString) {
        this.preString = preString;
    }

    /**
     * Sets the sufString.
     * @param sufString The sufString to set
     */
    public void setSufString(String sufString) {
        this.sufString = sufString;
    }

    /** test-method to demonstrate the functionality */
    public static void main(String[] args) {
        try {
            System.out.println("<html><body><pre>");
            new JavaHighlighter().highlight(new FileInputStream(args[0]), System.out);
            System.out.println("</pre></body></html>");
        } catch (Exception e){
            System.out.println("Usage: java JavaHighlighter javaSourceFilename [>outputFileName]");
        }
    }
}
