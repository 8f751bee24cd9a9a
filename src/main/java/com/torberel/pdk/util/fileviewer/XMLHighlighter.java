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

/**
 * Reads an XML/JSP text stream and writes the highlighted result to a 
 * stream. Color definition is done by predefined HTML formatting constants.
 */
public class XMLHighlighter {

  /** Words to highlight. */
  public static final Set KEYWORDS;
  static {
    String[] keyWordsArray = {"true","false","null"};
    HashSet tmp = new HashSet();
    tmp.addAll(Arrays.asList(keyWordsArray));
    KEYWORDS = Collections.unmodifiableSet(tmp);
  }

  /** Reserved (internal-use-only) constant type comment elements. */
  private static final Object BLOCK_COMMENT_TYPE = new Object();
  private static final Object LINE_COMMENT_TYPE = new Object();

  // delimiters for StringTokenizer
  public static final String DELIMITERS = " ;.\n\r\t{}()[]=+*/<>!\"%&|:,";
  // standardfont
  private String fontStandard = "<font color='#666666'>";
  // font for scriptlets
  private String fontScriptlet = "<font color='#000000'>";
  // command Tag font
  private String preCommand = "</font><font color='#3F5FBF' >";
  private String sufCommand = "</font>";
  // scriptlet font
  private String preScriptlet = "</font><font color='#7F0055' >";
  private String sufScriptlet = "</font>";
  // scriptlet scode font
  private String preScriptletCode = "</font><font color='#000000' >";
  private String sufScriptletCode = "</font>";
  // comment font
  private String preComment = "</font><font color='#2A00FF' >";
  private String sufComment = "</font>";
  // keyWord font
  private String preKeyWord = "<b><font color='#7F0055'>";
  private String sufKeyWord = "</b></font>";
  // string font
  private String preString = "</font><font color='#0000AA' >";
  private String sufString = "</font>";
  // html Tag
  private String preHTMLKeyWord = "</font><b><font color='#000080'>";
  private String sufHTMLKeyWord = "</b></font>";
  // html Tag
  private String preHTMLComment = "</font><i><font color='#000080'>";
  private String sufHTMLComment = "</i></font>";
  // scritpletTags
  private String scripton = "<%";
  private String scriptoff = "%>";
  // in sciptlet
  private boolean inScriptlet = false;
  private boolean HTMLTag = false;

  /**
   * Highlights the text read from the given reader and writes the
   * HTML formatted result to the given stream.
   * @param inRead Reader object to read from.
   * @param out OutputStream object to write to.
   * @exception IOException when the read stream or the HTML
   *       formatted output stream is broken.
   */
  public void highlight(Reader inRead, OutputStream out) throws IOException {

    StringWriter sWriter = new StringWriter();
    BufferedWriter bsWriter = new BufferedWriter(sWriter);

    String lastToken = "";

    // first, read in the entire stream
    char[] buf = new char[10000];
    int count;
    while(-1 != (count=inRead.read(buf))) {
      bsWriter.write(buf, 0, count);
    }
    bsWriter.flush();
    
    PrintWriter writeOut = 
             new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)));

    // parse the whole text token by token
    StringTokenizer sTok =  new StringTokenizer(sWriter.toString(), 
                                               DELIMITERS, true /* always return delims*/); 
    
    String tokenNow="";
    boolean lastTokenWasSpecial=false;
    while( sTok.hasMoreTokens())  {
      tokenNow = sTok.nextToken();
      lastTokenWasSpecial= parseNormal(tokenNow, lastToken, sTok, writeOut, lastTokenWasSpecial);
      lastToken = tokenNow;
    }      
    parseNormal("", tokenNow, sTok, writeOut, lastTokenWasSpecial);
    writeOut.flush();
  
  }

  /**
   * Handles the current token depending on the previous one and writes
   * the highlighted output; returns whether the token was handled specially.
   *
   * @exception IOException, when the read stream or the HTML
   *     formatted write stream is broken.
   */
  
  private boolean parseNormal(String tokenNow, String  lastToken,
          StringTokenizer sTok, PrintWriter writeOut, boolean lastWasSpecial)   throws IOException
  {
    boolean thisTokenSpecial=false;
    try 
    {
    if (tokenNow.equals("%") &&  lastToken.equals("<") )
        thisTokenSpecial = parseBlock(sTok, writeOut);            
      else if ((tokenNow.equals(">")) && (lastToken.equals("%")))
      {
        selectFont(writeOut, sufScriptletCode);
        writeOut.print(preScriptlet);
        writeOut.print("%&gt;");
        thisTokenSpecial=true;
        inScriptlet = false;
        selectFont(writeOut, sufScriptlet);
      }
      else if (tokenNow.equals("!") && lastToken.equals("<") )
      {
        parseHTMLComment(sTok, writeOut);
        thisTokenSpecial=true;          
      }        
      else if ( lastToken.equals("<") && !tokenNow.equals("/"))
      {
        writeOut.print("&lt;");
        writeOut.print( preHTMLKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(tokenNow));
        selectFont(writeOut, sufHTMLKeyWord);
        HTMLTag = true;
        thisTokenSpecial=true;          
      }
      else if ( lastToken.equals("<") && tokenNow.equals("/"))
      {
        writeOut.print("&lt;");
        writeOut.print( preHTMLKeyWord);
        writeOut.print(HTMLUtil.encodeForHtml(tokenNow));
        parseEndTag(sTok, writeOut);
        selectFont(writeOut, sufHTMLKeyWord);
        writeOut.print("&gt;");
        thisTokenSpecial=true;          
      }                      
      else if (KEYWORDS.contains(lastToken))
      {
        writeOut.print (preKeyWord);
        writeOut.print (HTMLUtil.encodeForHtml(lastToken));
        selectFont(writeOut, sufKeyWord);         
      }
      else if (tokenNow.equals("\"") )
      {
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        parseStringLiteral(sTok, writeOut);
        thisTokenSpecial=true;  
      }
      else if (tokenNow.equals("'") )
      {
        writeOut.print(HTMLUtil.encodeForHtml(lastToken));
        parseCharLiteral(sTok, writeOut);
        thisTokenSpecial=true;  
      }
      else // in normal state
      {
        if (!lastWasSpecial)  
          writeOut.print(HTMLUtil.encodeForHtml(lastToken) );
        thisTokenSpecial=false;
      }              
    }
    catch (NoSuchElementException e)
    {
    }
    return thisTokenSpecial;
  }
  
  
  /**
   * parse scriplet.    
   * @param in  reads from this stream. 
   * @param out writes to this stream. 
   */
  private boolean parseBlock(StringTokenizer in, Writer out) throws IOException 
  {
    String tokenNext = in.nextToken();
    boolean special=true; 
    if (tokenNext.equals("--")) 
    {
      
      out.write(preComment);
      out.write("&lt;%--");
      copyStreamUntilButNot(in, out, "-%>", "");
      selectFont(out, sufComment);
    }
    else if (tokenNext.equals("@")) 
    {
      
      out.write(preCommand);
      out.write("&lt;%@");
      copyStreamUntilButNot(in, out, "%>", "");
      selectFont(out, sufComment);
    }
    else // scriptlet 
    {
      inScriptlet = true;
      out.write(preScriptlet);
      out.write("&lt;%" + HTMLUtil.encodeForHtml(tokenNext) );
      selectFont(out, sufScriptlet);
      out.write(preScriptletCode);
    }
    return special;
  }

  /**
   * Parses block comments and writes the matching highlighted
   * HTML comment to the given stream.
   *
   * @param in StringTokenizer object to read characters from.
   * @param out Writer object to write to.
   * @exception IOException when the read stream or HTML
   *     formatted write stream is broken.
   */
  
  private void parseBlockComment(StringTokenizer in, Writer out) throws IOException 
  {
    out.write(preComment);
    out.write("--");
    copyStreamUntilButNot(in, out, ">", "");
    selectFont(out, sufComment);
	}
	
	/**
	 * Parses HTML comments and writes the matching highlighted
	 * HTML comment to the given stream.
	 *
	 * @param in StringTokenizer object to read characters from.
	 * @param out Writer object to write to.
	 * @exception IOException when the read stream or HTML
	 *     formatted write stream is broken.
	 */
	
	private void parseHTMLComment(StringTokenizer in, Writer out) throws IOException 
	{
		out.write(preHTMLComment);
		out.write("&lt;!");
		copyStreamUntilButNot(in, out, "->", "");
		selectFont(out, sufHTMLComment);
	}			
  
  /**
   * Parses string literals and writes the matching highlighted
   * HTML equivalent to the given stream.
   *
   * @param in StringTokenizer object to read characters from.
   * @param out HTML writer to write the parsed stuff to.
   */
  private void parseStringLiteral(StringTokenizer in, PrintWriter out) throws IOException 
  {
    out.write(preString);
    out.write(HTMLUtil.encodeForHtml("\""));
    copyCommentStream(in, out, "\"", "\\\"");
    out.write("\"");
    selectFont(out, sufString);
  }

  /**
   * Parses character literals and writes the matching highlighted
   * HTML equivalent to the given stream.
   *
   * @param in StringTokenizer object to read characters from.
   * @param out HTML writer to write the parsed stuff to.
   */
  
  private void parseCharLiteral(StringTokenizer in, Writer out) throws IOException 
  {
    out.write(preString);
    out.write(HTMLUtil.encodeForHtml("'"));
    copyStreamUntilButNot(in, out, "'", "\\'");
    selectFont(out, sufString);
  }

  /**
   * Parses line comments and writes the matching highlighted
   * HTML comment to the given stream.
   *
   * @param in StringTokenizer object to read characters from.
   * @param out Writer object to write to.
   * @exception IOException when the read stream or HTML
   *     formatted write stream is broken.
   */

  
  private void parseLineComment(StringTokenizer in, Writer out) throws IOException 
  {
    out.write(preComment);
    out.write(HTMLUtil.encodeForHtml("//"));
    copyStreamUntilButNot(in, out, "\n", "");
    selectFont(out, sufComment);
  }

	/**
	 * parser for end tag, copies the tag name up to but not including '>'.
	 */
	
	private static void parseEndTag(StringTokenizer in, Writer out) throws IOException 
	{
		copyStreamBeforeButNot(in, out, ">", "" );
	}				

  /**
   * copy block of stream until 'until' tag occurs, but not 'butNot'.
   */
  private static void copyStreamUntilButNot(StringTokenizer in, Writer out,
                                     String until, String butNot) throws IOException 
  {
    String tokenBefore = "";
    String tokenBeforeBefore= "";
    boolean two = true;
    if (until.length() > 2)
      two = false;
    if (butNot == "")
      butNot = null;
    while (in.hasMoreTokens())
    {
      String tokenNow = in.nextToken();
      out.write(HTMLUtil.encodeForHtml(tokenNow));
      String lastTwoTokens;
      if (two)
        lastTwoTokens =  tokenBefore + tokenNow;
      else // for terminators longer than two characters
        lastTwoTokens =  tokenBeforeBefore + tokenBefore + tokenNow;
      if ((butNot == null  && lastTwoTokens.endsWith(until) ))
        return ;
      if(butNot != null && lastTwoTokens.endsWith(until) && ! lastTwoTokens.endsWith(butNot))
        return;  
      else {
        tokenBeforeBefore = tokenBefore;
        tokenBefore = tokenNow;
      }
    }
  }

  /**
   * copy stream before 'before' tag occurrs, but not 'butNot' is found.
   */
	
	private static void copyStreamBeforeButNot(StringTokenizer in, Writer out,
															String before, String butNot) throws IOException 
	{
		String tokenBefore = "";
    String tokenBeforeBefore= "";
    boolean two = true;
    if (before.length() > 2)
      two = false;
		if (butNot == "")
			butNot = null;
		while (in.hasMoreTokens())
		{
			String tokenNow = in.nextToken();
			String lastTwoTokens;
      if (two)
        lastTwoTokens =  tokenBefore + tokenNow;
      else 
        lastTwoTokens =  tokenBeforeBefore + tokenBefore + tokenNow;
			if ((butNot == null  && lastTwoTokens.endsWith(before)))
				return ;
			if(butNot != null && lastTwoTokens.endsWith(before) && ! lastTwoTokens.endsWith(butNot))
				return;  
			else {
				out.write(HTMLUtil.encodeForHtml(tokenNow));
        tokenBeforeBefore = tokenBefore;
				tokenBefore = tokenNow;
			}
		}
	}

	
	/**
	 * copy stream until 'until' tag occurs, but not 'butNot' is found.
	 * deals especial with scriptlets, script on means '<%' off '%>'.
	 * escape characters in Strings.
	 */
	
	private void copyCommentStream(StringTokenizer in, PrintWriter out,
										String until, String butNot) throws IOException 
	{
		String tokenBefore = "";
		String comment = "";
		boolean script = false;
    boolean scanStringagain=false;
    
		boolean loop = true;
		if (butNot == "")
			butNot = null;
		while (loop)
		{
			String tokenNow = in.nextToken();
			String lastTwoTokens = tokenBefore + tokenNow;
			loop = in.hasMoreTokens();
			 if (! script) // check <%
			 {
          if (lastTwoTokens.endsWith(  scripton))
          {
              script = true;
              scanStringagain=true;
          }
			 }
  		 else // if script check %>
  		 {
  			  if (lastTwoTokens.endsWith(scriptoff)) 
  				  script = false; 
  		 }
  		 if (!script) // if not in script look for '\"' 
  		 {
  			 if ((butNot == null  && lastTwoTokens.endsWith(until) ))
  				 loop = false;
  			 if(butNot != null && lastTwoTokens.endsWith(until) && ! lastTwoTokens.replace("\\\\", "").endsWith(butNot))
  				 loop = false;
  		 }
			 if (loop) // don't include '"'
				 comment = comment+tokenNow;
  		 tokenBefore = tokenNow;
			
		}
		if (scanStringagain)
		{
      out.write(preString);
			StringTokenizer sTok = new StringTokenizer( comment, DELIMITERS, true /* always return delims*/);
			tokenBefore = "";
      String tokenNow="";
      boolean lastTokenWasSpecial=false;
			while( sTok.hasMoreTokens())  {
				tokenNow = sTok.nextToken();
				lastTokenWasSpecial= parseNormal(tokenNow, tokenBefore, sTok, out, lastTokenWasSpecial);
        tokenBefore = tokenNow;
			}      
			parseNormal("", tokenNow, sTok, out, lastTokenWasSpecial);
			out.flush();
		}
		else
		{
			out.write(preString);
			out.write(HTMLUtil.encodeForHtml(comment));
			selectFont(out, sufString);
		}
	}

  /**
   * selects font depending if in Scriptlet. 
   */
  
  private void selectFont(Writer out, String suf) throws IOException 
  {
    out.write(suf);
    if (inScriptlet)
      out.write(fontScriptlet);
    else
      out.write(fontStandard);
  }

  
  /**
   * @return the preComment
   */
  public String getPreComment() {
    return preComment;
  }

  /**
   * @return the sufComment
   */
  public String getSufComment() {
    return sufComment;
  }

  /**
   * @return the preKeyWord
   */
  public String getPreKeyWord() {
    return preKeyWord;
  }

  /**
   * @return the sufKeyWord
   */
  public String getSufKeyWord() {
    return sufKeyWord;
  }

  /**
   * @return the preString
   */
  public String getPreString() {
    return preString;
  }

  /**
   * @return the sufString
   */
  public String getSufString() {
    return sufString;
  }

  /**
   * @param preComment the preComment to set
   */
  public void setPreComment(String preComment) {
    this.preComment = preComment;
  }

  /**
   * @param sufComment the sufComment to set
   */
  public void setSufComment(String sufComment) {
    this.sufComment = sufComment;
  }

  /**
   * @param preKeyWord the preKeyWord to set
   */
  public void setPreKeyWord(String preKeyWord) {
    this.preKeyWord = preKeyWord;
  }

  /**
   * @param sufKeyWord the sufKeyWord to set
   */
  public void setSufKeyWord(String sufKeyWord) {
    this.sufKeyWord = sufKeyWord;
  }

  /**
   * @param preString the preString to set
   */
  public void setPreString(String preString) {
    this.preString = preString;
  }

  /**
   * @param sufString the sufString to set
   */
  public void setSufString(String sufString) {
    this.sufString = sufString;
  }
  

}
