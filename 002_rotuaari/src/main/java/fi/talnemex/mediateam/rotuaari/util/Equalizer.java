/*
 * Compares two objects for equality. Two nulls count as equal, Vectors are compared element by
 * element, Hashtables key by key, and each pair recurses, so nested collections compare by
 * content. Any other object falls back to its own equals.
 */
package fi.talnemex.mediateam.rotuaari.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Title:        Rotuaari
 * Compares objects, recursing into the elements of Vectors and Hashtables.
 */
public class Equalizer {

    public static boolean equals(Object o1, Object o2) {

	if ( o1 == null ) {
	    if ( o2 == null )
		return true;
	    else
		return false;
	}

	if ( o2 == null )
	    return false;

	if ( o1 instanceof Vector ) {
	    if ( !(o2 instanceof Vector) )
		return false;
	    Vector v1 = (Vector) o1;
	    Vector v2 = (Vector) o2;

	    if ( v1.size() != v2.size() )
		return false;

	    try {
		for(int i=0; i<v1.size(); ++i) {
		    Object ox1 = v1.elementAt(i);
		    Object ox2 = v2.elementAt(i);
		    if ( !equals(ox1, ox2) )
			return false;
		}
		return true;
	    } catch (IndexOutOfBoundsException io) {
		return false;
	    }
	} else if ( o1 instanceof Hashtable ) {
	    if ( !(o2 instanceof Hashtable) )
		return false;
	    Hashtable h1 = (Hashtable) o1;
	    Hashtable h2 = (Hashtable) o2;
	    if ( h1.size() != h2.size() )
		return false;
	    Enumeration e1 = h1.keys();
	    while( e1.hasMoreElements() ) {
		Object key = e1.nextElement();
		Object ox1 = h1.get(key);
		// Keys come only from h1. A key absent from h2 gives null, which never equals an h1 value
		// because a Hashtable cannot hold null, so the size check plus this lookup catch differing
		// key sets.
		Object ox2 = h2.get(key);
		if ( !equals(ox1, ox2) )
		    return false;
	    }
	    return true;
	} else {
	    return o1.equals(o2);
	}

    }
}
