/*
 * One weather source: its current reading and its position, which the controller compares to pick
 * the nearest sensor.
 */
package fi.talnemex.mediateam.rotuaari.server.weather;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Weather;

public interface WeatherSensor
{
    public Weather getWeather();
    
    public Location getLocation();
}
