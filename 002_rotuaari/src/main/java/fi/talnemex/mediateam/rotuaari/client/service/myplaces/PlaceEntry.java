package fi.talnemex.mediateam.rotuaari.client.service.myplaces;

/**
 * a place entity for entries to be added in the user's MyPlaces
 **/
public class PlaceEntry {
    
    public String ID;
    public String[] rowText;
    
    public PlaceEntry(){
	
    }
    
    public PlaceEntry(String ID, String[] rowText){
	this.ID=ID;
	this.rowText=rowText;
    }
    
    /**
     * set the string to be shown as the row in users MyPlaces list
     */
    public void setRowText( String[] newRowText) {
        rowText = newRowText;
    }
    
    /**
     * set the distance-part of row text to a new value
     * @param distance
     */
    public void updateDistance( String distance ){
	// rowText must have at least two elements, with index 1 holding the distance; otherwise
	// ArrayIndexOutOfBoundsException is thrown.
	this.rowText[1] = distance;
    }
  
}
