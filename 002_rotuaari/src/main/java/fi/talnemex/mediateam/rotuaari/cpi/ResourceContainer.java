/*
 * Maps fixed English keys for age groups, moods, temperature bands and wind bands to localized
 * labels from the CPI resource bundle, and to the numeric conditions of the datamodel. Age groups
 * convert both ways through CPIConstants.AGE_RANGES. getAgeFor turns a key into an AgeCondition,
 * and getGroupFor turns one back into a key, falling back to "Custom". Temperature and wind each
 * have a key-to-interval method that feeds getWeatherCondition, and an interval-to-key method that
 * classifies an existing WeatherCondition. Nothing is cached, and every label method fetches the
 * bundle again for the given locale.
 */
package fi.talnemex.mediateam.rotuaari.cpi;

import fi.talnemex.mediateam.rotuaari.datamodel.AgeCondition;
import fi.talnemex.mediateam.rotuaari.datamodel.WeatherCondition;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class ResourceContainer
{
	/**
	 * Returns the keys in ascending age order; these same strings are the inputs accepted by
	 * getAgeGroup, getAgeFor and getGroupFor's results.
	 */
	public static Vector getAgeGroups()
	{
		Vector<String> groups = new Vector<String>();
		groups.add("Children");
		groups.add("Teenagers");
		groups.add("Youth");
		groups.add("Adults");
		groups.add("Middle-aged");
		groups.add("Seniors");
		return groups;
	}
	
	
	public static String getAgeGroup(String key, Locale lang)
	{
		// Key matching is case-sensitive, and an unknown key yields null. A known key missing from
		// the bundle makes getString throw MissingResourceException.
		ResourceBundle rbLocales = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang);
		if (key.equals("Children"))
		{
			return rbLocales.getString("Children");
		}
		else if (key.equals("Teenagers"))
		{
			return rbLocales.getString("Teenagers");
		}
		else if (key.equals("Youth"))
		{
			return rbLocales.getString("Youth");
		}
		else if (key.equals("Adults"))
		{
			return rbLocales.getString("Adults");
		}
		else if (key.equals("Middle-aged"))
		{
			return rbLocales.getString("Middle-aged");
		}
		else if (key.equals("Seniors"))
		{
			return rbLocales.getString("Seniors");
		}
		return null;
	}

	
	public static AgeCondition getAgeFor(String key)
	{
		// A null key throws NullPointerException, because equals is called on it.
		if (key.equals("Children"))
		{
			// Each group runs from its own boundary up to one below the next, so AGE_RANGES needs
			// at least seven ascending entries. For example, boundaries 0 and 13 make Children 0
			// to 12 inclusive.
			return new AgeCondition(CPIConstants.AGE_RANGES[0], CPIConstants.AGE_RANGES[1] - 1);
		}
		else if (key.equals("Teenagers"))
		{
			return new AgeCondition(CPIConstants.AGE_RANGES[1], CPIConstants.AGE_RANGES[2] - 1);
		}
		else if (key.equals("Youth"))
		{
			return new AgeCondition(CPIConstants.AGE_RANGES[2], CPIConstants.AGE_RANGES[3] - 1);
		}
		else if (key.equals("Adults"))
		{
			return new AgeCondition(CPIConstants.AGE_RANGES[3], CPIConstants.AGE_RANGES[4] - 1);
		}
		else if (key.equals("Middle-aged"))
		{
			return new AgeCondition(CPIConstants.AGE_RANGES[4], CPIConstants.AGE_RANGES[5] - 1);
		}
		else if (key.equals("Seniors"))
		{
			return new AgeCondition(CPIConstants.AGE_RANGES[5], CPIConstants.AGE_RANGES[6] - 1);
		}
		return null;
	}


	public static String getGroupFor(AgeCondition age)
	{
        if (age != null)
        {
            // A named group is returned only when both ends match a range built by getAgeFor
            // exactly. Any other span, such as one covering two groups, gives "Custom", and a null
            // condition gives null.
            if (age.fromAge == CPIConstants.AGE_RANGES[0] && age.tillAge == (CPIConstants.AGE_RANGES[1] - 1)) // ** Children **
            {
                return "Children";
            }
            else if (age.fromAge == CPIConstants.AGE_RANGES[1] && age.tillAge == (CPIConstants.AGE_RANGES[2] - 1)) // ** Teenagers **
            {
                return "Teenagers";
            }
            else if (age.fromAge == CPIConstants.AGE_RANGES[2] && age.tillAge == (CPIConstants.AGE_RANGES[3] - 1)) // ** Youth **
            {
                return "Youth";
            }
            else if (age.fromAge == CPIConstants.AGE_RANGES[3] && age.tillAge == (CPIConstants.AGE_RANGES[4] - 1)) // ** Adults **
            {
                return "Adults";
            }
            else if (age.fromAge == CPIConstants.AGE_RANGES[4] && age.tillAge == (CPIConstants.AGE_RANGES[5] - 1)) // ** Middle-aged **
            {
                return "Middle-aged";
            }
            else if (age.fromAge == CPIConstants.AGE_RANGES[5] && age.tillAge == (CPIConstants.AGE_RANGES[6] - 1)) // ** Seniors **
            {
                return "Seniors";
            }
            return "Custom";
        }
        return null;
	}


	public static Hashtable getMoodGroups(Locale lang)
	{
		// Keys are the internal mood codes and values the localized labels; Hashtable iteration
		// order is unspecified, so any display order taken from it is not fixed.
		Hashtable codes = new Hashtable();
		ResourceBundle rbLocales = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang);
		codes.put("normal", rbLocales.getString("AtNormalMood"));
		codes.put("shopping", rbLocales.getString("Shopping"));
		codes.put("hungry", rbLocales.getString("HungryAndOrThirsty"));
		codes.put("business", rbLocales.getString("OnBusiness"));
		codes.put("party", rbLocales.getString("Partying"));
		codes.put("lonely", rbLocales.getString("LookingForCompany"));
		codes.put("sightseeing", rbLocales.getString("Sightseeing"));
		return codes;
	}


	public static Hashtable getTemperatureGroups(Locale lang)
	{
		Hashtable h = new Hashtable();
		ResourceBundle rbLocales = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang);
		h.put("freezing", rbLocales.getString("Freezing"));
		h.put("cold",     rbLocales.getString("Cold"));
		h.put("cool",     rbLocales.getString("Cool"));
		h.put("thaw",     rbLocales.getString("Thaw"));
		h.put("warm",     rbLocales.getString("Warm"));
		h.put("heat",     rbLocales.getString("Heat"));
		return h;
	}


	public static String getTemperatureString(String group, Locale lang)
	{
		// Builds the whole localized table to read one entry. An unknown group gives null, and a
		// null group makes Hashtable.get throw NullPointerException.
		return (String)getTemperatureGroups(lang).get(group);
	}


	public static float[] getTemperatureInterval(String group)
	{
		// Each upper end sits 0.001 below the next band's lower end, so adjacent intervals never
		// share a value. Calling equals on the literal lets a null group fall through to null.
		if ("freezing".equals(group))
		{
			return new float[] { -50.0f, -15.001f };
		}
		else if ("cold".equals(group))
		{
			return new float[] { -15.0f, -5.001f };
		}
		else if ("cool".equals(group))
		{
			return new float[] { -5.0f, -0.001f };
		}
		else if ("thaw".equals(group))
		{
			return new float[] { 0.0f, 4.999f };
		}
		else if ("warm".equals(group))
		{
			return new float[] { 5.0f, 14.999f };
		}
		else if ("heat".equals(group))
		{
			return new float[] { 15.0f, 49.999f };
		}
		// An unknown or null group yields null, which getWeatherCondition treats as no temperature
		// range.
		return null;
	}


	/**
	 * Temperature group: freezing -15 to -50
	 * Temperature group: cold -5 to -15
	 * Temperature group: cool -5 to zero
	 * Temperature group: thaw zero to plus five
	 * Temperature group: warm plus five to plus 15
	 * Temperature group: heat plus 15 to plus 50
	 */
	public static String getTemperatureGroupFor(WeatherCondition condition)
	{
		// The condition must not be null, since its fields are read directly.
		float lowT = condition.tempLow;
		float highT = condition.tempHigh;

		// A condition is classified only when its whole span lies inside one band, with the lower
		// bound inclusive and the upper exclusive. For example, -3 to 2 crosses zero and returns
		// null. Intervals from getTemperatureInterval round-trip: thaw's 0 to 4.999 passes lowT >=
		// 0 and highT < 5.
		if (lowT >= -50 && highT < -15)
		{
			return "freezing";
		}
		if (lowT >= -15 && highT < -5)
		{
			return "cold";
		}
		if (lowT >= -5 && highT < 0)
		{
			return "cool";
		}
		if (lowT >= 0 && highT < 5)
		{
			return "thaw";
		}
		if (lowT >= 5 && highT < 15)
		{
			return "warm";
		}
		if (lowT >= 15 && highT < 50)
		{
			return "heat";
		}
		return null;
	}


	public static Hashtable getWindGroups(Locale lang)
	{
		Hashtable h = new Hashtable();
		ResourceBundle rbLocales = ResourceBundle.getBundle("fi/talnemex/mediateam/rotuaari/cpi/CPI", lang);
		h.put("still", rbLocales.getString("Still"));
		h.put("slight", rbLocales.getString("Slight"));
		h.put("average", rbLocales.getString("Average"));
		h.put("brisk", rbLocales.getString("Brisk"));
		h.put("gale", rbLocales.getString("Gale"));
		h.put("stormy", rbLocales.getString("Stormy"));
		h.put("hurricane", rbLocales.getString("Hurricane"));
		return h;
	}


	public static String getWindString(String group, Locale lang)
	{
		return (String)getWindGroups(lang).get(group);
	}
	
	
	public static float[] getWindInterval(String group)
	{
		if ("still".equals(group))
		{
			// The bands use the same 0.001 gap as temperature: still covers 0 to 0.999, and
			// hurricane tops out at 99.999.
			return new float[] { 0.0f, 0.999f };
		}
		else if ("slight".equals(group))
		{
			return new float[] { 1.0f, 3.999f };
		}
		else if ("average".equals(group))
		{
			return new float[] { 4.0f, 7.999f };
		}
		else if ("brisk".equals(group))
		{
			return new float[] { 8.0f, 13.999f };
		}
		else if ("gale".equals(group))
		{
			return new float[] { 14.0f, 20.999f };
		}
		else if ("stormy".equals(group))
		{
			return new float[] { 21.0f, 32.999f };
		}
		else if ("hurricane".equals(group))
		{
			return new float[] { 33.0f, 99.999f };
		}
		return null;
	}

	
	/*
	 * Wind speed group: still (0-1)
	 * Wind speed group: slight (1-3.9)
	 * Wind speed group: average (4-7.9)
	 * Wind speed group: brisk (8-13.9)
	 * Wind speed group: gale (14-20.9)
	 * Wind speed group: stormy (21-32.9)
	 * Wind speed group: hurricane (33-100)
	 */
	public static String getWindGroupFor(WeatherCondition condition)
	{
		float lowW = condition.windSpeedLow;
		float highW = condition.windSpeedHigh;
		
		// The same whole-span rule applies: a low of 3 and a high of 5 straddle slight and
		// average, so the result is null. Speeds below 0, or highs of 100 or more, never match.
		if (lowW >= 0 && highW < 1)
		{
			return "still";
		}
		if (lowW >= 1 && highW < 4)
		{
			return "slight";
		}
		if (lowW >= 4 && highW < 8)
		{
			return "average";
		}
		if (lowW >= 8 && highW < 14)
		{
			return "brisk";
		}
		if (lowW >= 14 && highW < 21)
		{
			return "gale";
		}
		if (lowW >= 21 && highW < 33)
		{
			return "stormy";
		}
		if (lowW >= 33 && highW < 100)
		{
			return "hurricane";
		}
		return null;
	}


	public static WeatherCondition getWeatherCondition(String temperature, String wind)
	{
		float tempI[] = getTemperatureInterval(temperature);
		float windI[] = getWindInterval(wind);
		// The result is null only when neither group is recognised; otherwise a condition is built
		// with whichever ranges are known.
		if (tempI == null && windI == null)
		{
			return null;
		}
		
		WeatherCondition w = new WeatherCondition();
		if (tempI != null)
		{
			w.setTemperatureRange(tempI[0], tempI[1]);
		}
		else
		{
			// The flag for an unrecognised dimension is set false explicitly, marking that
			// dimension as absent from the condition.
			w.tempRangeSet = false;
		}

		if (windI != null)
		{
			w.setWindSpeedRange(windI[0], windI[1]);
		}
		else
		{
			w.windSpeedRangeSet = false;
		}
		return w;
	}
}
