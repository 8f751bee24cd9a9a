package com.torberel.pdk.util.fileviewer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

// class for HTML-Highlightig, mainly for JSPs

public class JspHighlighter {

  // list of keywords, separators
  public static final Set KEYWORDS;
  public static final String DELIMITERS = " ;.\n\r\t{}()[]=+*-/<>!\"%&|:,";

  static {
    String[] keyWordsArray = {"boolean", "void", "int", "float", "short", "long", "double", "strictfp",
        "for", "while", "do", "if", "else", "continue", "break", "try", "catch", "finally", "case", "switch", "return", "default", "public",
        "private", "protected", "volatile", "static", "final", "synchronized", "abstract", "class", "interface", "throws", "this", "super",
        "extends", "implements", "import", "package", "new", "true", "false", "throw", "null"};
    // build "index"
    HashSet tmp = new HashSet();
    tmp.addAll(Arrays.asList(keyWordsArray));
    // Lookups are exact and case-sensitive against whole tokens.
    KEYWORDS = Collections.unmodifiableSet(tmp);
  }

  private static final Object BLOCK_COMMENT_TYPE = new Object();
  private static final Object LINE_COMMENT_TYPE = new Object();

  // all fonts within divs
  private String fontStandard = "<font color='#666666'>"; // HTML-code, standard is gray
  /**
   * These are the base fonts reopened by selectFont; most prefixes below start with "</font>" to
   * close whichever base font is open.
   */
  private String fontScriptlet = "<font color='#000000'>"; // HTML-code, scriptlet is black
  private String preCommand = "</font><font color='#3F5FBF' >"; // <%@page
  private String sufCommand = "</font>";
  private String preScriptlet = "</font><font color='#7F0055' >"; // <%!
  private String sufScriptlet = "</font>";
  private String preScriptletCode = "</font><font color='#000000' >"; // <% code
  private String sufScriptletCode = "</font>";
  private String preComment = "</font><font color='#2A00FF' >"; // comments
  private String sufComment = "</font>";
  private String preKeyWord = "<b><font color='#7F0055'>";
  private String sufKeyWord = "</b></font>";
  private String preString = "</font><font color='#0000AA' >"; // string and attribute values
  private String sufString = "</font>";
  private String preHTMLKeyWord = "</font><b><font color='#000080'>"; // HTML tags
  private String sufHTMLKeyWord = "</b></font>";
  private String preHTMLComment = "</font><i><font color='#000080'>"; // HTML comments
  private String sufHTMLComment = "</i></font>";
  /**
   * Used by copyCommentStream to notice embedded JSP inside a string literal, e.g. value="<%= x
   * %>".
   */
  private String scripton = "<%"; // for finding script inside string literals
  private String scriptoff = "%>";
  /**
   * Set by parseBlock when a scriptlet opens and cleared when "%>" is handled in parseNormal; it
   * also affects the nested re-scan of string literals.
   */
  private boolean inScriptlet = false;
  /**
   * Set after an opening tag name is printed and cleared when a following ":name" is printed as
   * part of the tag name.
   */
  private boolean HTMLTag = false;

  // 1st half prepares Input textraw String and passes all tokens to parseNormal
  // 2nd Half of reside closes some tags before end definitely
  public void highlight(Reader inRead, OutputStream out) throws IOException {
    // transfer input to a String and make a Tokenizer out of it
    StringWriter sWriter = new StringWriter();
    BufferedWriter bsWriter = new BufferedWriter(sWriter);
    String lastToken = "";

    // read InputStream into output (use String as buffer)
    char[] buf = new char[10000];
    // Input is read in 10000-char chunks, and the entire text is held in memory before any output.
    for (int count; -1 != (count = inRead.read(buf)); ) {
      bsWriter.write(buf, 0, count);
    }
    bsWriter.flush();

    // OutputStreamWriter without a charset uses the platform default encoding; the writer is only
    // flushed, so the stream stays open for the caller.
    PrintWriter writeOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)));

    StringTokenizer sTok = new StringTokenizer(sWriter.toString(), DELIMITERS, true); // set delimiter + return them!

    // main loop, and parse token for token
    String tokenNow = "";
    boolean lastTokenWasSpecial = false;
    while (sTok.hasMoreTokens()) {
      tokenNow = sTok.nextToken();
      // Output lags one token behind: parseNormal mostly prints lastToken, not tokenNow, so a
      // two-token marker is recognised before its first half is written.
      lastTokenWasSpecial = parseNormal(tokenNow, lastToken, sTok, writeOut, lastTokenWasSpecial); // parse until special sequence
      // After a special sequence, lastToken is reset to "" so the consumed token is neither
      // printed again nor paired with the next token.
      lastToken = lastTokenWasSpecial ? "" : tokenNow;
    }
    // output last token
    parseNormal("", tokenNow, sTok, writeOut, lastTokenWasSpecial);
    writeOut.flush();
  }

  // main part to analyze keywords, comments etc.
  private boolean parseNormal(String tokenNow, String lastToken, StringTokenizer sTok, PrintWriter writeOut, boolean lastWasSpecial) throws IOException {
    // The return value tells the caller that the token was already written or consumed by a
    // helper.
    boolean thisTokenSpecial = false;
    try {
      // The "<" was not printed when it arrived, because of the one-token lag; parseBlock writes
      // the escaped "&lt;%" itself.
      if (tokenNow.equals("%") && lastToken.equals("<")) {
        // JSP blocks (scriptlets, directives, JSP comments)
        thisTokenSpecial = parseBlock(sTok, writeOut);
      } else if (tokenNow.equals(">") && lastToken.equals("%")) {
        // Order matters: this still sees inScriptlet true and reopens the black font, which
        // preScriptlet closes at once; inScriptlet is cleared before the last selectFont, so the
        // gray standard font follows "%>".
        selectFont(writeOut, sufScriptletCode);
        writeOut.print(preScriptlet);
        writeOut.print("%&gt;");
        thisTokenSpecial = true;
        inScriptlet = false;
        selectFont(writeOut, sufScriptlet);
      } else if (tokenNow.equals("*") && lastToken.equals("/")) {
        parseBlockComment(sTok, writeOut);
        thisTokenSpecial = true;
      } else if (tokenNow.equals("!") && lastToken.equals("<")) {
        parseHTMLComment(sTok, writeOut);
        thisTokenSpecial = true;
      } else if (tokenNow.equals("/") && lastToken.equals("/")) {
        parseLineComment(sTok, writeOut);
        thisTokenSpecial = true;
      } else if (lastToken.equals("<") && !tokenNow.equals("/")) {
        // open HTML-tag
        writeOut.print("&lt;");
        writeOut.print(preHTMLKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(tokenNow));
        selectFont(writeOut, sufHTMLKeyWord);
        HTMLTag = true;
        thisTokenSpecial = true;
	    } else if (lastToken.equals("<") && tokenNow.equals("/")) {
        // close HTML-tag
        writeOut.print("&lt;");
        writeOut.print(preHTMLKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(tokenNow));
        // Writes the tag name up to the ">" token, which is consumed; the ">" is then printed as
        // "&gt;" after the span closes.
        parseEndTag(sTok, writeOut);
        selectFont(writeOut, sufHTMLKeyWord);
        writeOut.print("&gt;");
        thisTokenSpecial = true;
      } else if (lastToken.equals(":") && HTMLTag) {
        // XML-Tag
        writeOut.print(preHTMLKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        writeOut.print(HTMLUtil.encodeForHtml(tokenNow));
        selectFont(writeOut, sufHTMLKeyWord);
        HTMLTag = false;
        thisTokenSpecial = true;
      } else if (KEYWORDS.contains(lastToken)) {
        writeOut.print(preKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        selectFont(writeOut, sufKeyWord);
      } else if (tokenNow.equals("\"")) {
        // The buffered previous token is printed first, and then the literal is consumed up to its
        // closing quote.
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        parseStringLiteral(sTok, writeOut);
        thisTokenSpecial = true;
      } else if (tokenNow.equals("'")) {
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        parseCharLiteral(sTok, writeOut);
        thisTokenSpecial = true;
      } else {
        // print out symbol, if it's no thing special and last token wasnt
        if (!lastWasSpecial) {
          writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        }
        thisTokenSpecial = false;
      }
    } catch (NoSuchElementException e) {
      // dont care!
    }
    return thisTokenSpecial;
  }


  private boolean parseBlock(StringTokenizer in, Writer out) throws IOException {
    // Called right after "<%"; this one extra token picks the kind of block: "-" for a JSP
    // comment, "@" for a directive, anything else (e.g. "=", "!" or a space) for a scriptlet.
    String tokenNext = in.nextToken();
    boolean special = true;
    if (tokenNext.equals("-")) {
      out.write(preComment);
      out.write("&lt;%-");
      copyStreamUntilButNot(in, out, "-%>", "");
      selectFont(out, sufComment);
    } else if (tokenNext.equals("@")) {
      out.write(preCommand);
      out.write("&lt;%@");
      copyStreamUntilButNot(in, out, "%>", "");
      selectFont(out, sufComment);
    } else {
      inScriptlet = true;
      out.write(preScriptlet);
      out.write("&lt;%" + HTMLUtil.encodeForHtml(tokenNext));
      selectFont(out, sufScriptlet);
      // The scriptlet-code font stays open until "%>" is handled in parseNormal.
      out.write(preScriptletCode);
    }
    return special;
  }


  private void parseBlockComment(StringTokenizer in, Writer out) throws IOException {
    out.write(preComment);
    out.write("/*");
    copyStreamUntilButNot(in, out, "*/", "");
    selectFont(out, sufComment);
  }


  private void parseHTMLComment(StringTokenizer in, Writer out) throws IOException {
    out.write(preHTMLComment);
    out.write("&lt;!");
    copyStreamUntilButNot(in, out, "->", "");
    selectFont(out, sufHTMLComment);
  }


  private void parseStringLiteral(StringTokenizer in, PrintWriter out) throws IOException {
    out.write(preString);
    out.write(HTMLUtil.encodeForHtml("\""));
    copyCommentStream(in, out, "\"", "\\\"");
    out.write("\"");
    selectFont(out, sufString);
  }


  private void parseCharLiteral(StringTokenizer in, Writer out) throws IOException {
    out.write(preString);
    out.write(HTMLUtil.encodeForHtml("'"));
    copyStreamUntilButNot(in, out, "'", "\\'");
    selectFont(out, sufString);
  }


  private void parseLineComment(StringTokenizer in, Writer out) throws IOException {
    out.write(preComment);
    out.write(HTMLUtil.encodeForHtml("//"));
    copyStreamUntilButNot(in, out, "\n", "");
    selectFont(out, sufComment);
  }

  private static void parseEndTag(StringTokenizer in, Writer out) throws IOException {
    copyStreamBeforeButNot(in, out, ">", "");
  }

  // help-routines to search in a stream for a certain substring, which isn't allowed before
  // (not the tag-internal versions)
  private static void copyStreamUntilButNot(StringTokenizer in, Writer out, String until, String butNot) throws IOException {
    // Writes every token escaped, including the final one, and stops when the last two tokens
    // (three when until is longer than two characters) end with until, e.g. "-%>" arrives as "-",
    // "%", ">". When butNot is set, a match that also ends with butNot does not stop. Without a
    // match, it copies to the end of input.
    String tokenNow;
    String tokenBefore = "";
    String tokenBeforeBefore = "";
    String lastTwoTokens;
    boolean two = true;
    if (until.length() > 2) two = false;
    if (butNot == "") butNot = null;
    while (in.hasMoreTokens()) {
      tokenNow = in.nextToken();
      out.write(HTMLUtil.encodeForHtml(tokenNow));
      if (two) lastTwoTokens = tokenBefore + tokenNow;
      else lastTwoTokens = tokenBeforeBefore + tokenBefore + tokenNow;
      if (butNot == null && lastTwoTokens.endsWith(until)) {
        break;
      } // end of comment
      if (butNot != null && lastTwoTokens.endsWith(until) && !lastTwoTokens.endsWith(butNot)) {
        break;
      }
      tokenBeforeBefore = tokenBefore;
      tokenBefore = tokenNow;
    }
  }

  /**
   * Uses the same matching, but each token is checked before it is written, so the terminating
   * token is consumed and not output; for "</div>" it writes "div" and swallows ">".
   */
  private static void copyStreamBeforeButNot(StringTokenizer in, Writer out, String until, String butNot) throws IOException {
    String tokenNow;
    String tokenBefore = "";
    String tokenBeforeBefore = "";
    String lastTwoTokens;
    boolean two = true;
    if (until.length() > 2) two = false;
    if (butNot == "") butNot = null;
    while (in.hasMoreTokens()) {
      tokenNow = in.nextToken();
      if (two) lastTwoTokens = tokenBefore + tokenNow;
      else lastTwoTokens = tokenBeforeBefore + tokenBefore + tokenNow;
      if (butNot == null && lastTwoTokens.endsWith(until)) {
        break;
      } // end of comment
      if (butNot != null && lastTwoTokens.endsWith(until) && !lastTwoTokens.endsWith(butNot)) {
        break;
      }
      out.write(HTMLUtil.encodeForHtml(tokenNow));
      tokenBeforeBefore = tokenBefore;
      tokenBefore = tokenNow;
    }

  }

  // modified copystream for string-literal texts, which might have JSP-scripting
  // assumes, that scripton and scriptoff only come at the beginning and the end of input!
  private void copyCommentStream(StringTokenizer in, PrintWriter out, String until, String butNot) throws IOException {
    String tokenNow;
    String tokenBefore = "";
    String lastTwoTokens;
    String comment = "";
    boolean script = false;
    boolean scanStringagain = false;
    boolean loop = true;

    if (butNot == "") butNot = null;

    while (loop) {
      // nextToken is called without checking first; on empty input the exception is caught in
      // parseNormal.
      tokenNow = in.nextToken();
      lastTwoTokens = tokenBefore + tokenNow;
      loop = in.hasMoreTokens();
      // script somewhere inside the literal
      if (script == false) {
        if (lastTwoTokens.endsWith(scripton)) {
          script = true;
          scanStringagain = true;
        }
      } else {  // script on
        if (lastTwoTokens.endsWith(scriptoff)) {
          script = false;
        }
      } // if
      // detect end only if script is out of a script half
      if (script == false) {
        if (butNot == null && lastTwoTokens.endsWith(until)) {
          loop = false;
        } // end of literal
        if (butNot != null && lastTwoTokens.endsWith(until) && !lastTwoTokens.replace("\\\\", "").endsWith(butNot)) {
          loop = false;
        }
      }
      // The closing-quote token is not appended because loop is already false; parseStringLiteral
      // writes the quote afterwards.
      if (loop) comment = comment + tokenNow;
      tokenBefore = tokenNow;
    } // while  of copyCommentStream()

    // Embedded JSP is found, so the collected text is re-tokenized and passed through parseNormal
    // recursively. Helpers in that pass read only this local tokenizer and stay within the
    // literal.
    if (scanStringagain) {
      out.write(preString); // full "save" to current String area
      StringTokenizer sTok = new StringTokenizer(comment, DELIMITERS, true);
      // main loop, and parse token for token
      tokenBefore = "";
      tokenNow = "";
      boolean lastTokenWasSpecial = false;
      while (sTok.hasMoreTokens()) {
        tokenNow = sTok.nextToken();
        lastTokenWasSpecial = parseNormal(tokenNow, tokenBefore, sTok, out, lastTokenWasSpecial); // parse until special sequence
        tokenBefore = tokenNow;
      }
      parseNormal("", tokenNow, sTok, out, lastTokenWasSpecial);
      out.flush();
    } else {
      // A plain literal is written escaped in the string font.
      out.write(preString);
      out.write(HTMLUtil.encodeForHtml(comment));
      selectFont(out, sufString);
    } // if
  }

  private void selectFont(Writer out, String suf) throws IOException {
    // Writes the span's closing suffix, then reopens a base font chosen by inScriptlet, keeping a
    // font element open for the next prefix's leading "</font>".
    out.write(suf);
    if (inScriptlet) out.write(fontScriptlet);
    else out.write(fontStandard);
  }


  // getters & setters
  public String getPreComment() {
    return preComment;
  }

  public String getSufComment() {
    return sufComment;
  }

  public String getPreKeyWord() {
    return preKeyWord;
  }

  public String getSufKeyWord() {
    return sufKeyWord;
  }

  public String getPreString() {
    return preString;
  }

  public String getSufString() {
    return sufString;
  }

  /**
   * Setters take effect on later highlight calls; values are written to output unescaped, and
   * preComment also applies to JSP and line comments.
   */
  public void setPreComment(String preComment) {
    this.preComment = preComment;
  }

  public void setSufComment(String sufComment) {
    this.sufComment = sufComment;
  }

  public void setPreKeyWord(String preKeyWord) {
    this.preKeyWord = preKeyWord;
  }

  public void setSufKeyWord(String sufKeyWord) {
    this.sufKeyWord = sufKeyWord;
  }

  public void setPreString(String preString) {
    this.preString = preString;
  }

  public void setSufString(String sufString) {
    this.sufString = sufString;
  }

}
