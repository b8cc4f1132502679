/*
 * Operations a map service publishes over SOAP: show a place or a user.
 */
package fi.talnemex.mediateam.rotuaari.client.service.map;

public interface MapServiceExternal {

    public void showPlace(String placeID);

    public void showUser(String userID);

}
