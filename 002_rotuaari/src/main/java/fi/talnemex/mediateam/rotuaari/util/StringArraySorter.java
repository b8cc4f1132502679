/*
 * Collects key and value string pairs in a TreeSet ordered by value and returns them as a
 * two-column array sorted by that value.
 */
package fi.talnemex.mediateam.rotuaari.util;

import java.util.Comparator;
import java.util.TreeSet;

public class StringArraySorter
{
	private TreeSet data = null;

	private class StringContainer
	{
		private String key = null;
		private String value = null;

		public StringContainer(String key,String value)
		{
			this.key = key;
			this.value = value;
		}

		public String getKey() { return key; }
		public String getValue() { return value; }
	}

	private class StringContainerComparator implements Comparator
	{
		public int compare(Object obj1, Object obj2)
		{
			StringContainer sc1 = (StringContainer)obj1;
			StringContainer sc2 = (StringContainer)obj2;
			// Equal values compare as 0, so adding a pair whose value matches one already held
			// leaves the set unchanged and the new key is lost.
			return sc1.getValue().compareTo(sc2.getValue());
		}
	}

	public StringArraySorter()
	{
		data = new TreeSet(new StringContainerComparator());
	}

	public void addData(String key, String value)
	{
		if(key==null || value==null) return;
		data.add(new StringContainer(key,value));
	}

	/**
	 * Row i holds the key and then the value, in ascending value order: pairs (k1,b) and (k2,a)
	 * give {{k2,a},{k1,b}}.
	 */
	public String[][] getData()
	{
		StringContainer[] temp = (StringContainer[])data.toArray(new StringContainer[0]);
		String[][] result = new String[temp.length][];
		for(int i=0; i<temp.length; i++)
		{
			result[i] = new String[2];
			result[i][0] = temp[i].getKey();
			result[i][1] = temp[i].getValue();
		}
		return result;
	}
}
