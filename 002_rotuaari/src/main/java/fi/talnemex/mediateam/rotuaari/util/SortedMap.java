package fi.talnemex.mediateam.rotuaari.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This is a map that keeps the list of contained objects in same order they were added.<br>
 * Map can contain only one instance of key at a time.<br>
 * Null keys and null values are not allowed
 */
public class SortedMap
{
	/**
	 * keys holds each key once, in first-insertion order. ht holds the values. Every method must
	 * change both together.
	 */
	private Vector keys;
	private Hashtable ht;

	/**
	 * Construct an empty SortedMap with the default capacity (11) and the default load factor (0.75).
	 */
	public SortedMap()
	{
		keys = new Vector();
		ht = new Hashtable();
	}

	/**
	 * Construct an empty SortedMap with the specified capacity and the default load factor (0.75)
	 */
	public SortedMap(int initialCapacity)
	{
		keys = new Vector(initialCapacity);
		ht = new Hashtable(initialCapacity);
	}

	/**
	 * Construct an empty SortedMap with the specified capacity and the specified load factor.
	 */
	public SortedMap(int initialCapacity, float loadFactor)
	{
		keys = new Vector(initialCapacity);
		ht = new Hashtable(initialCapacity,loadFactor);
	}

	/**
	 * add new object to map with same key as old object<br>
	 */
	public void put(Object key,Object value)
	{
		// ht.put runs first, so a null key or value throws before keys is changed.
		ht.put(key,value);
		// Re-putting an existing key replaces the value but keeps its original position. The
		// contains check scans the whole list.
		if(!keys.contains(key)) keys.addElement(key);
	}

	/**
	 * remove all objects and keys from the map<br>
	 */
	public void clear()
	{
		ht.clear();
		keys.removeAllElements();
	}

	/**
	 * Access enumeration.
	 */
	public Enumeration elements()
	{
		// Yields values, not keys, in key insertion order.
		return new Enumerator();
	}

	/**
	*	Private class that goes through objects in order they were added to vector
	*/
	private class Enumerator implements Enumeration
	{
		Enumeration enum_;

		Enumerator()
		{
			enum_ = keys.elements();
		}

		/*	hasMoreElements method.
		*/
		public boolean hasMoreElements()
		{
			return enum_.hasMoreElements();
		}

		/*	nextElement method.
		*/
		public Object nextElement() throws NoSuchElementException
		{
			return ht.get(enum_.nextElement());
		}
	}

	/**
	 * Access objects by key
	 */
	public Object get(Object key)
	{
		return ht.get(key);
	}

	/**
	 * wrapper to hashtable method
	 */
	public boolean isEmpty()
	{
		return ht.isEmpty();
	}

	/**
	 * Gets the keys in order they were added to this map
	 */
	public Enumeration keys()
	{
		return keys.elements();
	}

	/**
	 * remove object from storage
	 */
	public Object remove(Object key)
	{
		// Removing an absent key changes nothing and returns null.
		keys.removeElement(key);
		return ht.remove(key);
	}

	/**
	 * size
	 */
	public int size()
	{
		// Equals keys.size() as long as the two stay in sync.
		return ht.size();
	}
}
