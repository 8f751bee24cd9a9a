/*
 * Static helpers that locate a file and return an HTML fragment of its content. Locations come
 * from PathFinder (application files, private and public paths, source zip or jar files) or from
 * another web application's directory on disk. Content is either escaped character by character
 * with HTMLUtil or passed to a highlighter that writes into a ByteArrayOutputStream, which is then
 * turned into a String. Read errors and lookup misses come back as HTML message strings rather
 * than exceptions, and no state is shared between calls.
 */
package com.torberel.pdk.util.fileviewer;

import com.torberel.pdk.util.xmlToHtmlHighlighter.XmlToHtmlHighlighterContentHandler;
import com.torberel.portal.prt.component.IPortalComponentRequest;
import com.torberel.portal.prt.runtime.PortalRuntime;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.ServletContext;

/**
 * Provides support methods to access source codes in various formats
 */


public class FileViewer {

    /**
     * Replaces some of the Tags in the String. The Replacing is defined in the HTMLUtil class
     * @param filename the name of the file to be displayed
     * @return String, that will contain the content in the file
     * for included in HTML, with all "magic" characters being replaced
     */
    public static String parseFileAsPre(File filename) {
        // The tags are appended inside the try, so if reading fails midway the result holds
        // "<pre>", the partial text and then the message; if the file cannot be opened at all,
        // only the message is returned.
        StringBuffer sb=new StringBuffer();
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            sb.append("<pre>");
            int c;
            while( (c=in.read()) != -1) {
                // read() returns an int so that -1 can mark the end; it is cast to char only after
                // that check.
                sb.append(HTMLUtil.encodeForHtml( (char)c));
            }
            sb.append("</pre>");
        } catch (IOException e) {
            sb.append( "<h2> There is nothing to show for " + filename + "</h2>");
        }
        return sb.toString();
    }


    /** simply opens the file and returns its whole content */
    public static String parseFileAsIs(File filename) {
        StringBuffer sb=new StringBuffer();
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            // Only the first anzahl characters of the buffer are appended, because the last read
            // usually fills it only partly; the text is returned without any HTML escaping.
            char c[] = new char[10000];
            int anzahl;
            while( -1 != (anzahl=in.read(c)) ) {
                sb.append(c, 0, anzahl);
            }
        } catch (IOException e) {
            // Unlike parseFileAsPre, this discards anything read so far and returns only the
            // message.
            return "<h2> There is nothing to show for " + filename + "</h2>";
        }
        return sb.toString();
    }


    public static String parseFileAsJsp(File filename) {
        StringBuffer sb=new StringBuffer();
        try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // getCanonicalPath can itself throw IOException, which also ends in the "No content"
            // message.
            sb.append("<H2>" + filename.getCanonicalPath()+"</H2><hr>");

            new JspHighlighter().highlight(in, baos);
            int c;
            while( (c=in.read()) != -1) {
                sb.append(HTMLUtil.encodeForHtml( (char)c));
            }
            sb.append("<pre><font color='#666666'>");
            sb.append(new String(baos.toByteArray()));
            sb.append("</font></pre>");
        } catch (IOException e) {
            sb.append( "<h1> No content in file: " + filename+ "</h1>");
        }
        return sb.toString();
    }


    public static String parseFileAsWebDynproJavaSource(String zipFileLocation, String sourceFileName, String appName, IPortalComponentRequest request) {
        // Backslashes are turned into slashes first so that Windows-style locations match the
        // prefix test and the path lookups.
        zipFileLocation=zipFileLocation.replace('\\','/');
        StringBuffer retVal = new StringBuffer();
        String zipFilePath;
        // Case-insensitive prefix test: "PORTAL-INF/src.zip" goes to the private path with
        // "/src.zip" as the location, while "lib/src.zip" goes to the public path unchanged.
        if (zipFileLocation.regionMatches(true, 0, "portal-inf", 0, "portal-inf".length())) {
            zipFilePath = PathFinder.getPrivatePath(request, zipFileLocation.substring("portal-inf".length()), appName);
        } else {
            zipFilePath = PathFinder.getPublicPath(request, zipFileLocation, appName);
        }
        try {
            // A null result means the zip was readable but has no such entry; an IOException means
            // the zip itself could not be read, and each case produces a different message.
            String javaCode = PathFinder.findAndReadFileFromZip(new File(zipFilePath), sourceFileName);
            if (javaCode != null) {
                // The length only sets the initial capacity; the stream grows if the highlighted
                // HTML is longer than the source.
                ByteArrayOutputStream baos=new ByteArrayOutputStream(javaCode.length());
                new ProtectedAreasJavaHighlighter().highlight(javaCode, baos);
                baos.flush();
                retVal.append("<H1>" + sourceFileName + "</H1>");
                retVal.append("<pre>");
                // new String(byte[]) decodes with the platform default charset.
                retVal.append(new
                        String(baos.toByteArray()));
                retVal.append("</pre>");

            } else {
                retVal.append(
                "Nothing found for: <br> <b> Component </b> <i> " + appName +
                    " </i> <br> <b> Source </b> <i> " + sourceFileName + "</i>");
            }
        } catch (IOException e) {
            retVal.append(
                "Can't open file <i> " + sourceFileName + " </i> in .zip file <i> " + appName + "/" + zipFileLocation + "</i>");
        }
        return retVal.toString();
    }

    public static String readWebDynproSrcFileFromWar(String zipFileLocation, String sourceFileName, String warName, IPortalComponentRequest request) {
        zipFileLocation=zipFileLocation.replace('\\','/');
        StringBuffer retVal = new StringBuffer();
        try {
            // getContext looks up the servlet context of another web application in the same
            // container by its context path, and getRealPath("") gives that application's base
            // directory on disk.
            ServletContext context = request.getServletConfig().getServletContext().getContext("/" + warName);
            String warBasePath = context.getRealPath("");
            String zipFilePath =  warBasePath + "/" + zipFileLocation;
            File zipFile = new File(zipFilePath);
            // Canonical paths resolve ".." segments, so a location like "../other/src.zip" is
            // rejected before any zip is opened; the thrown IOException is caught below and
            // becomes the "Can't open" message.
            if (!isWithinDirectory(new File(String.valueOf(warBasePath)), zipFile)) {
                throw new IOException("File " + zipFileLocation + " is outside of " + warName);
            }
            String javaCode = PathFinder.findAndReadFileFromZip(zipFile, sourceFileName);
            if (javaCode != null) {
                ByteArrayOutputStream baos=new ByteArrayOutputStream(javaCode.length());
                new ProtectedAreasJavaHighlighter().highlight(javaCode, baos);
                baos.flush();
                retVal.append("<H1>" + sourceFileName + "</H1>");
                retVal.append("<pre>");
                retVal.append(new
                        String(baos.toByteArray()));
                retVal.append("</pre>");

            } else {
                retVal.append(
                "Nothing found for: <br> <b> .war </b> <i> " + warName +
                    " </i> <br> <b> Source </b> <i> " + sourceFileName + "</i>");
            }
        } catch (IOException e) {
            retVal.append(
                "Can't open file <i> " + sourceFileName + " </i> in .zip file <i> " + zipFileLocation + "</i>");
        }
        return retVal.toString();

    }

    private static boolean isWithinDirectory(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from matching: with base
        // "/srv/app", the file "/srv/app2/x.zip" fails, while "/srv/app/x.zip" passes.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }


    /**
     * Finds and reads the source files of a given componentname.
     */
    public static String readSrcFile( String fileName, File[] srcJarFiles, String comp ) {
        StringBuffer sb = new StringBuffer();
        // Normalized to slashes because zip entry names use forward slashes.
        fileName=fileName.replace('\\','/');
        String result;
        try {
         String fileContent = null;
         IOException readError = null;
         // The first jar that contains the file wins; an IOException from one jar is only
         // remembered (the last one is kept) and the search goes on, so a readable later jar beats
         // an unreadable earlier one.
         for(int i=0;i<srcJarFiles.length;i++)
         {
           try
           {
             fileContent = PathFinder.findAndReadFileFromZip(srcJarFiles[i],fileName);
             if (fileContent != null) break;
           }
           catch (IOException ioe)
           {
                ioe.printStackTrace();
                readError = ioe;
           }
         }
         // The remembered error is rethrown only when no jar had the file; with an empty array
         // nothing is thrown and the "Nothing found" message is returned.
         if (fileContent == null && readError != null) throw readError;
         if( fileContent != null ) {
           sb.append("<H2>" + fileName + "</H2><hr><pre>");
           ByteArrayOutputStream baos=new ByteArrayOutputStream();
           new JavaHighlighter().highlight(fileContent, baos);
           sb.append(new String(baos.toByteArray()));
           sb.append("</pre>");
           result = sb.toString();
         } else {
             result = "Nothing found for: <br> <b> Component </b> <i> " + comp + " </i> <br> <b> Source </b> <i> " + fileName + "</i>";
         }
        } catch( IOException e ) {
          StringBuffer srcJarFileNames = new StringBuffer();
          for(int i=0; i<srcJarFiles.length; i++)
          {
            File file = srcJarFiles[i];
            srcJarFileNames.append(", ");
            srcJarFileNames.append(file.getAbsolutePath());
          }
          if (srcJarFileNames.length() == 0)
          {
            srcJarFileNames.append("  NONE");
          }
          // substring(2) strips the leading ", " of the first entry, so ", /a.jar, /b.jar" is
          // shown as "/a.jar, /b.jar".
          result = "Can't open file <i> " + fileName + " </i> in the src.jar-file(s) <i> " + srcJarFileNames.substring(2) + "</i>";
        }
        return result ;
      }

    public static String readSourceFile(IPortalComponentRequest request, String filename) {
        // Uses the name of the component handling the request; the overload below takes the
        // component name explicitly.
        String comp=request.getComponentContext().getComponentName();
        return readSrcFile(
            filename,
            PathFinder.getSrcJarFiles(request, comp),
            comp);
        }

    public static String readSourceFile(IPortalComponentRequest request, String comp, String filename) {
        return readSrcFile(
            filename,
            PathFinder.getSrcJarFiles(request, comp),
            comp);

        }

    public static String readProfileFile(IPortalComponentRequest request) {
        String compname=request.getComponentContext().getComponentName();
        // The component's property file is shown HTML-escaped inside a pre block.
        return parseFileAsPre(new
                              File(PathFinder.getPropertyPath(request, compname)));
    }

    public static String readProfileFile(IPortalComponentRequest request, String comp) {
        return parseFileAsPre(new File(PathFinder.getPropertyPath(request, comp)));
    }


    public static String readPrivateFile(String comp, String src ) {
        File bestFileInApplication = PathFinder.findBestFileInApplication(comp,src);
        String result;
        try
        {
          if (bestFileInApplication != null)
          {
              // The heading shows the resolved canonical path; getCanonicalPath may throw, which
              // leads to the "Error reading" message.
              result = "<H2>" + bestFileInApplication.getCanonicalPath() + "</H2><hr>" + parseFileAsPre(bestFileInApplication);
          }
          else
          {
            result = "<h2>Couldn't find file " + src + " in component/application " + comp;
          }
        }
        catch (IOException ioe)
        {
          result = "<h2>Error reading file " + src + " in component/application " + comp;
        }
        return result;
    }

	public static String readPropertiesFile(IPortalComponentRequest request,String src, String comp)
	{
		// Slashes are normalized once so that both the application lookup and the zip entry lookup
		// get the same form.
		src = src.replace('\\','/');
		File bestFileInApplication = PathFinder.findBestFileInApplication(comp,src);
		String currentResult = null;
		File unreadableJar = null;
		// A file found directly in the application takes precedence; the source jars are searched
		// only when none is found.
		if (bestFileInApplication == null) {
			File[] srcJarFiles = PathFinder.getSrcJarFiles(request, comp);
			for (int i = 0; i < srcJarFiles.length; i++) {
				File srcJarFile = srcJarFiles[i];
				try {
					// A null result means the entry is missing in this jar, so the loop continues;
					// the first non-null content is returned right away.
					currentResult = PathFinder.findAndReadFileFromZip(srcJarFile, src);
					if (currentResult == null) {
						continue;
					} else {
						return "<pre>" + currentResult + "</pre>";
					}
				} catch (IOException ex) {
					// Only the last unreadable jar is kept, and it is reported only if no jar held
					// the file.
					unreadableJar = srcJarFile;
				}
			}
		} else {
			return parseFileAsPre(bestFileInApplication);
		}
		if (unreadableJar != null) {
			return "Can't open file <i> " + src + " </i> in the src.jar-file(s) <i> " + unreadableJar.getAbsolutePath() + "</i>";
		}
		return "Couldn't find file " +  src + " in component/application " + comp;

	}

    public static String readPublicFile(IPortalComponentRequest request,String src, String  comp) {
		return parseFileAsPre(new File(PathFinder.getPublicPath(request,src,comp)));
    }

    /**
     * read a xml file, and get a HTML formated String, using
     * XmlToHtmlHighlighterContentHandler.
     */

    public static String readXMLFile(String src, String comp) {
        // The XML is rendered by the content handler straight into the StringWriter; any
        // exception, not only IOException, is logged with the portal logger and replaced by an
        // error message.
        File bestFileInApplication = PathFinder.findBestFileInApplication(comp,src);
        if (bestFileInApplication != null) {
            StringWriter sw=new StringWriter();
            try {
                new XmlToHtmlHighlighterContentHandler(
                new FileReader(bestFileInApplication), sw).start();
                sw.flush();
                return sw.toString();
            } catch (Exception e) {
                PortalRuntime.getLogger().severe(e,
                    "while trying to parse "+src+" in "+comp);
                e.printStackTrace();
                return "<h2>An error occured reading XML file "+src+" in component/application "+comp;
            }
        }
        return "<h2>Couldn't find XML file "+src+" in component/application "+comp;
    }


    public static String readJSPFile(String fullSrc, String comp) {
		// Slashes are normalized before the application lookup, as in readPropertiesFile.
		fullSrc = fullSrc.replace('\\','/');
		File fileToShow=PathFinder.findBestFileInApplication(comp,fullSrc);
        if (fileToShow != null) {
            return parseFileAsJsp(fileToShow);
        }
        return "Couldn't find JSP "+fullSrc+" in component/application " + comp;
    }


    public static String readXMLFile(IPortalComponentRequest request, String comp, String src) {
        // The heading shows only src, while the error message shows the full private path that was
        // tried.
        String filename=PathFinder.getPrivatePath(request,src,comp);
        StringBuffer sb=new StringBuffer();
                try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            sb.append("<H2>" + src+"</H2><hr>");

            new XMLHighlighter().highlight(in, baos);
            int c;
            while( (c=in.read()) != -1) {
                sb.append(HTMLUtil.encodeForHtml( (char)c));
            }
            sb.append("<pre>");
            sb.append(new String(baos.toByteArray()));
            sb.append("</pre>");
        } catch (IOException e) {
            sb.append( "<h1> No content in file: " + filename+ "</h1>");
        }
        return sb.toString();

    }

}
