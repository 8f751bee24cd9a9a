/*
 * Converts characters to HTML-safe text for the file viewers. The char version maps
 * markup-significant characters and a fixed set of accented letters and symbols to named entities
 * and turns a tab into four spaces; every other character comes back unchanged as a one-character
 * string. The String version applies the char version to each character in order and joins the
 * results.
 */
package com.torberel.pdk.util.fileviewer;

public class HTMLUtil {

    /**
     * Characters not listed fall through to the default case, so the output is never shorter than
     * one character per input character.
     */
    public static String encodeForHtml( char c) {
        switch(c) {
        case 8364:
            return "&euro;";
        case 194:
            return "&Acirc;";
        case 201:
            return "&Eacute;";
        case 202:
            return "&Ecirc;";
        case 203:
            return "&Euml;";
        case 226:
            return "&acirc;";

        case 169:
            return "&copy;";
        case 174:
            return "&reg;";
        case 228:
            return "&auml;";
        case 220:
            return "&Uuml;";
        case 252:
            return "&uuml;";
        case 246:
            return "&ouml;";
        case 196:
            return "&Auml;";
        case 214:
            return "&Ouml;";
        case 223:
            return "&szlig;";
        case 192:
            return "&Agrave;";
        case 224:
            return "&agrave;";
        case 199:
            return "&Ccedil;";
        case 231:
            return "&ccedil;";
        case 200:
            return "&Egrave;";
        case 232:
            return "&egrave;";
        case 234:
            return "&ecirc;";
        case 233:
            return "&eacute;";
        case 235:
            return "&euml;";
        case 207:
            return "&Iuml;";
        case 239:
            return "&iuml;";
        case 212:
            return "&Ocirc;";
        case 244:
            return "&ocirc;";
        case 216:
            return "&Oslash;";
        case 248:
            return "&oslash;";
        case 217:
            return "&Ugrave;";
        case 249:
            return "&ugrave;";
        case 219:
            return "&Ucirc;";
        case 251:
            return "&ucirc;";
        case 229:
            return "&aring;";
        case 197:
            return "&Aring;";
        case 230:
            return "&aelig;";
        case 198:
            return "&AElig;";
        case 60:
            return "&lt;";
        case 62:
            return "&gt;";
        case 34:
            return "&quot;";
        case 9:
            // A tab becomes four spaces, so tab width in the output is fixed regardless of the
            // browser's tab settings.
            return "    ";
        case 38:
            return "&amp;";
        default: return ""+c;
        }
    }

    /**
     * Works char by char, so a surrogate pair passes through the default case as two unchanged
     * halves and stays intact; an empty string gives an empty result, and null throws at length().
     */
    public static String encodeForHtml( String ascii) {

        StringBuffer sb=new StringBuffer();
        int length=ascii.length();
        for (int n=0;n<length;n++) {
            char c=ascii.charAt(n);
            sb.append(encodeForHtml(c));
        }
        return sb.toString();
    }
}
