/*
 * For a requested location, picks the nearest of the registered weather sensors and returns that
 * sensor's fresh reading. The constructor sets up the only sensor and schedules an hourly polling
 * task for it that starts at once. It then publishes this object as "weathermanager" through the
 * registry, logging instead of throwing if that fails. The polling task keeps its last non-null
 * reading to itself, while getWeather queries the sensor directly.
 */
package fi.talnemex.mediateam.rotuaari.server.weather;

import com.protomatter.syslog.Syslog;

import electric.registry.Registry;

import fi.talnemex.mediateam.rotuaari.datamodel.Location;
import fi.talnemex.mediateam.rotuaari.datamodel.Weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages access to weather sensors
 */
public class WeatherManagerController implements WeatherManager
{
    private List sensors = new ArrayList();
    
    public WeatherManagerController()
    {
        Timer sensorTimer = new Timer();
        // 3,600,000 ms, so one hour between polls.
        long delay = 1000l*60l*60l; 
        WeatherSensor weatherSensor = new VTTWeatherSensor();
        TimerTask timerTask = new WeatherSensorTask(this,weatherSensor);
        // A start time one millisecond in the past makes the first poll run immediately on the
        // timer's thread.
        sensorTimer.schedule(timerTask,new Date(System.currentTimeMillis()-1),delay);
        sensors.add(weatherSensor);
        
        try
        {
            Registry.publish("weathermanager",this,WeatherManager.class);
            Syslog.info(this,"SOAP interface published succesfully");
        }
        catch(Exception e)
        {
            Syslog.log(this,e);
        }
    }

    public Weather getWeather(Location location)
    {
        Iterator iterator = sensors.iterator();
        WeatherSensor weatherSensor = null;
        // Starting at Double.MAX_VALUE lets any finite distance win; the strict comparison below
        // keeps the earlier sensor on a tie.
        double nearestDistance = Double.MAX_VALUE;
        
        while(iterator.hasNext())
        {
            WeatherSensor sensor = (WeatherSensor) iterator.next();
            
            double distance = sensor.getLocation().getDistance(location);
            
            if(distance<nearestDistance)
            {
                nearestDistance = distance;
                weatherSensor=sensor;
            }
        }
        
        // Needs at least one sensor with a finite distance, otherwise weatherSensor is still null
        // here; the result is null when that sensor's fetch fails.
        return weatherSensor.getWeather();
    }
    
    private static class WeatherSensorTask extends TimerTask
    {

        private WeatherSensor sensor;
        private Weather weather;
        private final WeatherManagerController controller;
        
        public WeatherSensorTask(WeatherManagerController controller, WeatherSensor sensor)
        {
        this.controller = controller;
        this.sensor = sensor;
        }
        
        /* (non-Javadoc)
         * @see java.util.TimerTask#run()
         */
        public void run()
        {
            Weather tempWeather = sensor.getWeather();
            // Null readings are skipped, so a failed poll keeps the previous value.
            if(tempWeather!=null)
            {
              this.weather = tempWeather;
            }
            
        }
    }
}
