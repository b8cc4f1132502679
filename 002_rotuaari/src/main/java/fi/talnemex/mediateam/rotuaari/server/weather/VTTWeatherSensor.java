/*
 * Reads a weather XML feed over HTTP and turns its current temperature and wind speed into a
 * Weather object. The constructor fixes the sensor's location. If rserver.properties is on the
 * classpath, its "weatherurl" property replaces the default feed address. getWeather fetches and
 * parses the feed again on every call and returns null when any step fails.
 */
package fi.talnemex.mediateam.rotuaari.server.weather;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XPath;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class VTTWeatherSensor implements WeatherSensor
{
    private Location location;
    /**
     * Default feed address, kept when the properties resource or its key is missing or when
     * loading fails.
     */
    private String weatherURL = "http://weather.willab.fi/weather.xml";

    public VTTWeatherSensor()
    {
        Location loc = new Location(25, 27, 36, 65, 3, 44);
        this.location = loc;
        // the feed's address is rserver.properties "weatherurl"
        try
        {
            Properties properties = new Properties();
            InputStream propertiesStream = ClassLoader.getSystemResourceAsStream("rserver.properties");
            // getSystemResourceAsStream returns null when the resource is absent, so the default
            // address stays.
            if (propertiesStream != null)
            {
                try
                {
                    properties.load(propertiesStream);
                }
                finally
                {
                    // Runs in finally, so the stream is closed even when load throws.
                    propertiesStream.close();
                }
                weatherURL = properties.getProperty("weatherurl", weatherURL);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    public Weather getWeather()
    {
        try
        {
            URL url = new URL(weatherURL);

            InputStream in = url.openStream();
            try
            {

            Document doc = new Document(in);
                        
            Element locationElement = doc.getRoot().getElement(new XPath("*/location"));
            Element temperatureElement = doc.getRoot().getElement(new XPath("*/tempnow"));
            Element windSpeedElement = doc.getRoot().getElement(new XPath("*/windspeed"));
            
            Weather weather = new Weather();
            weather.setProviderName(url.toString());
            
            // An absent element leaves the matching Weather field unset instead of failing the
            // whole reading.
            if(temperatureElement!=null)
            {
                weather.setTemperature(temperatureElement.getFloat());
            }
            
            if(windSpeedElement!=null)
            {
                weather.setWindSpeed(windSpeedElement.getFloat());
            }
            
            // Only the element's presence is checked; its contents are not read, and the same
            // fixed coordinates as in the constructor are stored again.
            if(locationElement!=null)
            {
                Location location = new Location(25, 27, 36, 65, 3, 44);
                this.location = location;
            }
            
            return weather;
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception ex)
        {
            // Any failure, from a malformed address to a parse error, is printed and ends in the
            // null return below.
            ex.printStackTrace();
        }

        return null;
    }

    public static void main(String[] args)
    {
        System.out.println(new VTTWeatherSensor().getWeather());
    }

    /* (non-Javadoc)
     * @see fi.talnemex.mediateam.rotuaari.server.weather.WeatherSensor#getLocation()
     */
    public Location getLocation()
    {
        return location;
    }

}
