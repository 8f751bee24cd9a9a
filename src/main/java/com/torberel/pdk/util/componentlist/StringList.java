package com.torberel.pdk.util.componentlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A list of strings that can be read from and written to a single
 * comma separated property string.
 */
class StringList {

    /**
     * Parses a profile string such as the one produced by toString.
     */
    public StringList(String list) {
        parseString(list);
    }

	/**
	 * A simple string parser, which splits up the input string
     * at the , sign, quotes and backslashes.
	 */
	private void parseString(String list) {
		// Quotes, backslashes and commas are all delimiters and are dropped, so "\"a\",\"b\""
		// yields a and b. An entry survives a toString round trip only if it contains none of
		// these characters.
		StringTokenizer st = new StringTokenizer(list,"\"\\,",false);
		while(st.hasMoreTokens()) {
			String string = st.nextToken();
			// Blank tokens, e.g. from ", ", are skipped; other tokens keep their surrounding
			// spaces.
			if(!string.trim().equals(""))
                add(string);
		}
    }  

    /**
     * Adds an String
     */
    public void add(String string) {
        // No duplicate check; callers test contains first.
        ivStringList.add(string);
    }

    /**
     * contains a string
     */
    public boolean contains(String string) {
        return ivStringList.contains(string);
    }

    /**
     * Removes a string at index
     */
    public void remove(int index) {
        ivStringList.remove(index);
    }

    /**
     * removes a string.
     */
    public void remove(String component) {
        // Removes only the first equal entry.
        ivStringList.remove(component);
    }

    /**
     * returns the element count
     */
    public int getElementCount() {
        return ivStringList.size();
    }

    /**
     * returns an iterator of a sorted list.
     */
    public Iterator getSortedIterator() {
        // Sorts a copy in natural String order; the list order itself is unchanged.
        Object[] data = ivStringList.toArray();
        Arrays.sort(data);
        return new ArrayIterator(data);
    }

    public Enumeration getSortedEnumeration() {
        ArrayList retVal = new ArrayList(ivStringList);
        Collections.sort(retVal);
        return Collections.enumeration(retVal);
    }
    
    /**
     * Returns a string from the index.
     */
    public String get(int index) {
        return (String) ivStringList.get(index);
    }

    /**
     * This method should create the property value for the
     * list of persistent favorites. 
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ivStringList.size(); i++) {
            if (i != 0) {
                sb.append(',');
            }
            String s = (String) ivStringList.get(i);
            sb.append(escapeString(s));
        }
        return sb.toString();
    }
    
    private static String escapeString(String s) {
        // The extra capacity makes room for the two quotes.
        StringBuffer result = new StringBuffer(s.length() + 4);
        result.append("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                result.append("\\\"");
            } else if (c == '\\') {
                result.append("\\\\");
            } else {
                result.append(c);
            }
        }
        result.append("\"");
        return result.toString();
    }

    /**
     * Iterator over an array, used for sorted iteration
     */
    private static class ArrayIterator implements Iterator {
        Object[] data;
        int index;
        
        public ArrayIterator(Object[] data) {
            this.data = data;
            index = 0;
        }

        public boolean hasNext() {
            return index<data.length;
        }

        public Object next() {
            return data[index++];
        }

        /**
         * The iterator is read-only.
         */
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The List of Strings
     */
    private List ivStringList = new ArrayList();

	// parser state constants
	private static final int STATE_START        = 0;
	private static final int STATE_IN_STRING    = 1;
	private static final int STATE_ESCAPE       = 2;
	private static final int STATE_AFTER_STRING = 3;

}
