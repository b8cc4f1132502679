package fi.talnemex.mediateam.rotuaari.datamodel;

import electric.registry.Registry;
import electric.registry.RegistryException;

import fi.talnemex.mediateam.rotuaari.server.weather.WeatherManager;
import fi.talnemex.mediateam.rotuaari.util.SOAPUtil;

/**
 * Listens for a specified temperature and/or wind speed range. When there is new weather data (from user's current
 * location), check the conditions and tell when the conditions for this condition is filled.
 *
 */


public class WeatherCondition implements Condition {

    public float tempLow = 0;            // Temperature range
    public float tempHigh = 0;
    public boolean tempRangeSet = false;  // We can't be sure, if user wants to set temperature range from 0 to 0, so
                                          // signal it to another variable
    public float windSpeedLow = 0;        // Wind speed range
    public float windSpeedHigh = 0;
    public boolean windSpeedRangeSet = false;

	/**
	 * Shared by all conditions and bound on first use. A failed bind leaves it null, so the next
	 * call tries again.
	 */
	private static WeatherManager weatherManager = null;

   /**
     * Checks if the weather is now within the specified range
     *
     * @param u Current user
     * @return True if the condition is true
     */
    public boolean isFulfilled(User u) {
        // Checks run in order: a reachable server, then a known location, then each range that was
        // set. Any failing step returns false.
        Weather w = null;

        if (weatherManager == null) {
        	try {
        		String url = SOAPUtil.getServerSOAPAddress("weathermanager");
        		weatherManager = (WeatherManager)Registry.bind(url, WeatherManager.class);
        	} catch (RegistryException re) {
        		System.out.println("Cannot contact WeatherManager in WeatherCondition.isFulfilled");
        		
        		// If server is down, condition is not fulfilled
        		return false;
        	}
        }
        
        Location loc = u.getLocation();
        if (loc == null) {
            // We can't get the weather info if we don't know user's current location
            // Note that this check is done before asking the server for the weather, because of scheduling manager - it often can contact
            // the server even before the client has connected and already got the location from the weather server. 
            // It wouldn't be a big problem, but can cause errors, so it's better to check it here.
            return false;
        }
        
        w = weatherManager.getWeather(loc);

        float tempr;
        // Both limits are inclusive. A value equal to tempLow or tempHigh passes. If low is above
        // high, the check always fails.
        if(tempRangeSet){
            tempr = w.getTemperature();
            if (tempr > this.tempHigh || tempr < this.tempLow){
                return false;
            }
        }
        float windSpeed;

        if(windSpeedRangeSet){
            windSpeed = w.getWindSpeed();
            if (windSpeed > this.windSpeedHigh || windSpeed < this.windSpeedLow){
                return false;
            }
        }

        // With no range set, any weather passes once the server and location are available.
        return true;
    }

   /**
     * Set temperature ranges
     *
     * @param lowerLimit the lowest temperature for which this condition is fulfilled.
     * @param higherLimit the highest temperature for which this condition is fulfilled.
     */
    public void setTemperatureRange(float lowerLimit, float higherLimit){
        this.tempLow = lowerLimit;
        this.tempHigh = higherLimit;
        this.tempRangeSet = true;
    }

     /**
     * Set wind speed range
     *
     * @param lowerLimit the lowest wind speed for which this condition is fulfilled.
     * @param higherLimit the highest wind speed for which this condition is fulfilled.
     */
        public void setWindSpeedRange(float lowerLimit, float higherLimit){
        this.windSpeedLow = lowerLimit;
        this.windSpeedHigh = higherLimit;
        this.windSpeedRangeSet = true;
    }

	/**
	 * Loads a class by name and reports a missing class as NoClassDefFoundError, keeping the
	 * original exception as the cause.
	 */
	static Class class$(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}


}
