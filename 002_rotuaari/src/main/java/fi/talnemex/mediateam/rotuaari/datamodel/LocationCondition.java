package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * 
 * A condition for rotuaari locations. Compares the current users location to condition values set in this.
 *
 */
public class LocationCondition implements Condition {

    public Location targetLocation = null;

    public double range = 0;

    // Do not serialize.
    transient public Location currentLocation;

    /** Constuct new LocationCondition.*/
    public LocationCondition(){

    }

    /**
     * Set the location to trigger
     * @param location
     * */
    public void setTargetLocation(Location location) {
        targetLocation = location;
    }

    /**
     * Set radius to trigger
     * @param range
     * */
    public void setRange(double range) {
        this.range = range;
    }

    /** Return true if the user is in this conditions target location.*/
    public boolean isFulfilled(User user) {
        // Keeps the last location checked in currentLocation.
        currentLocation = user.getLocation();
        // Strictly inside: a user exactly range away does not fulfil the condition. range is in
        // the units returned by Location.getDistance.
        return range > currentLocation.getDistance(targetLocation);
    }
    
    /** Equal if locations and ranges equal.*/
    public boolean equals( Object o ){
        if( o == null ) return false;
        try{
            LocationCondition lc = (LocationCondition) o;
            Location l = lc.targetLocation;
            double r = lc.range;
            // Only targetLocation and range are compared. currentLocation is ignored.
            if( ! l.equals( targetLocation ) ) return false;
            if( range != r ) return false;
        }catch( ClassCastException cce ){
            return false;
        }
        return true;
    }
    
    
}
