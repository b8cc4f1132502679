/*
 * Splits the Set-Cookie header of an already opened connection into name/value pairs on ';' and
 * then '=', and keeps them in a map that getKeys and getValue read.
 */
package fi.talnemex.mediateam.rotuaari.client.service.epoletti;

import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class CookieParser {
    
    /**
     * Becomes true only when the header yields at least one token; an empty header, or one made
     * only of ';', leaves it false.
     */
    boolean init = false;
    Map mappi;
    
    public CookieParser(URLConnection conne) {
        mappi = new HashMap();
        String header = conne.getHeaderField("Set-Cookie");
        if (header == null || header.equalsIgnoreCase("")) {
            
        } else {
            
            // Tokens keep their leading blanks, so "a=1; Path=/" gives the keys "a" and " Path".
            StringTokenizer colon = new StringTokenizer(header,";");
            while (colon.hasMoreTokens()) {
                init = true;
                String temp = colon.nextToken();
                StringTokenizer equal = new StringTokenizer(temp,"=");
                String first = equal.nextToken();
                // attributes such as "Secure" carry no value
                String second = equal.hasMoreTokens() ? equal.nextToken() : "";
                // Only the text up to the next '=' is kept as the value, and a repeated name
                // overwrites the earlier one.
                mappi.put(first,second);
            }
            
        }
        
    }
    
    public String[] getKeys() {
        if (!init) {
            return new String[0];
        }
        Object[] keys = mappi.keySet().toArray();
        String[] result = new String[keys.length];
        for (int i=0; i<keys.length; i++) {
            result[i] = (String) keys[i];
        }
        return result;
    }
    
    public String getValue(String key) {
        if (!init) {
            return null;
        }
        return (String)mappi.get(key);
    }
    
    public boolean isInitialized() {
        return init;
    }
    
    
}
