/*
 * Weather lookup by location, published remotely under this interface by WeatherManagerController.
 */
package fi.talnemex.mediateam.rotuaari.server.weather;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Weather;

public interface WeatherManager
{

    public Weather getWeather(Location location);

}
