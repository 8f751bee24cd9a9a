package com.torberel.pdk.util.fileviewer;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProtectedAreasJavaHighlighter extends JavaHighlighter {
  
  protected String preUnProtected= "<font color='#B0B0B0' >";
  protected String sufUnProtected= "</font>";


  public void highlight(InputStream in, OutputStream out) throws IOException {
    String wholeFile = PathFinder.readStreamToString(in);
    highlight(wholeFile, out);
  }

  public void highlight(String wholeFile, OutputStream out) throws IOException {
    PrintWriter writeOut = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)));
    parseProtected(wholeFile, writeOut);
    writeOut.flush();
  }


  public static Pattern protectedAreaDemarcation= Pattern
      .compile("(//@@begin[^\\r\\n]*[ \\r\\n]+)|(//@@end[ \\r\\n]+)"); 


  protected void parseProtected(String wholeFile, PrintWriter out) throws IOException {
    Matcher matcher= protectedAreaDemarcation.matcher(wholeFile);
    
    int posNow= 0;
    int notYetPrintedStart= 0;
    
    if(matcher.find()) {
      while(matcher.find(posNow)) {
        System.out.println(matcher.group());
        posNow= matcher.end();
        
        out.write(preUnProtected);
        out.write(HTMLUtil.encodeForHtml(wholeFile.substring(notYetPrintedStart, posNow)));
        out.write(sufUnProtected);
        notYetPrintedStart= posNow;
        
        int protectedStart= posNow;
        if(matcher.find(posNow)) {
          System.out.println(matcher.group());
          int protectedEnd= matcher.start();
          String protectedAreaContent= wholeFile.substring(protectedStart, protectedEnd);
  
          parseJava(protectedAreaContent, out);
          
          posNow= matcher.end();
          notYetPrintedStart= matcher.start();
        }
      }
      out.write(preUnProtected);
      out.write(HTMLUtil.encodeForHtml(wholeFile.substring(notYetPrintedStart, wholeFile.length())));
      out.write(sufUnProtected);
    } else {
      parseJava(wholeFile, out);
    }
  }

  /**
   * Parse and write the content.
   * @param protectedAreaContent the content to highlight.
   * @param out the stream for output destination.
   * @throws IOException
   */
  private void parseJava(String protectedAreaContent, PrintWriter out) throws IOException {
    StringTokenizer sTok= new StringTokenizer(protectedAreaContent,DELIMITERS,true);
    
    String tokenNow="";
    String lastToken="";
    boolean lastTokenWasSpecial= false;
    while(sTok.hasMoreTokens()) {
      tokenNow= sTok.nextToken();
      lastTokenWasSpecial= parseNormal(tokenNow, lastToken, sTok, out, lastTokenWasSpecial);
      lastToken= lastTokenWasSpecial ? "" : tokenNow;
    }// while has more tokens
    // Treat the remaining token as normal and print it.
    parseNormal("", tokenNow, sTok, out, lastTokenWasSpecial);
  }

  /**
   * Parse one token and check it's place for context.
   * @param tokenNow the token just read.
   * @param lastToken the token before it.
   * @param sTok the token parser.
   * @param writeOut the stream for output destination.
   * @param lastWasSpecial whether the previous token was specially treated.
   * @return <code>true</code> in case this token was specially treated.
   * Returned value will be used to mark the following token as normal,
   * in cases such as <pre><code>
   * String str= "just a string constant";
   * </code></pre> The <code>;</code> ending the statement is not treated
   * as part of the string.
   * In cases such as <pre><code>
   * String str= "string with ending chars '";
   * </code></pre> The <code>g</code> of the <code>string</code> is not
   * treated as a keyword.
   * @throws IOException
   */
  protected boolean parseNormal(String tokenNow, String lastToken, StringTokenizer sTok, PrintWriter writeOut, boolean lastWasSpecial) throws IOException {
    
    boolean thisTokenSpecial= false;
    
    try {
      if(tokenNow.equals("*") && lastToken.equals("/")) {
        parseBlockComment(sTok, writeOut);
        thisTokenSpecial= true;
      } else {
        if (tokenNow.equals("/") && lastToken.equals("/")) {
          parseLineComment(sTok, writeOut);
          thisTokenSpecial= true;
        } else {
          if (KEYWORDS.contains(lastToken)) {
            writeOut.print(preKeyWord);
            writeOut.print(HTMLUtil.encodeForHtml(lastToken));
            writeOut.print(sufKeyWord);
          } else {
            if (tokenNow.equals("\"")) {
              writeOut.print(HTMLUtil.encodeForHtml(lastToken));
              parseStringLiteral(sTok, writeOut);
              thisTokenSpecial= true;
            }
            else {
              if(tokenNow.equals("'")) {
                writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                parseCharLiteral(sTok, writeOut);
                thisTokenSpecial= true;
              } else {
                if(!lastWasSpecial) {
                  writeOut.print(HTMLUtil.encodeForHtml(lastToken));
                }
                thisTokenSpecial= false;
              } // not char literal
            } // not string literal
          } // not keyword in last token
        } // is not line comment
      } // is not block comment
    } catch (NoSuchElementException ignore) {
    }
    
    return thisTokenSpecial;
  } //parseNormal


  public static void main(String[] args) {
    try {
      FileOutputStream out = new FileOutputStream(args[1]);
      out.write("<html><body><pre>".getBytes());
      new ProtectedAreasJavaHighlighter().highlight(new FileInputStream(args[0]),out);
      out.write("</pre></body></html>".getBytes());
    } catch (Exception e) {
      System.out.println("Usage: java JavaHighlighter javaSourceFilename [>outputFileName]");
    }
  }


}
