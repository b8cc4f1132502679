package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Weather at a place: temperature (Celsius) and wind speed (m/s), and the name of the provider
 * that measured them.
 */
public class Weather {

    private String providerName = null;

    private float temperature = 0;

    private float windSpeed = 0;

    /** Constuct new Weather.*/
    public Weather() {
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public String toString() {
        return "temperature:" + temperature + " windspeed:" + windSpeed + " provider:" + providerName;
    }
}
