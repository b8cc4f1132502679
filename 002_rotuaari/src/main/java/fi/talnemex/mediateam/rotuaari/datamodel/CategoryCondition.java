package fi.talnemex.mediateam.rotuaari.datamodel;

import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * A condition for the users categories. Compares the user categories to condition categories set in this.
 *
 */
public class CategoryCondition implements Condition {

    public String path = "/entity/areasofinterest";

    public Vector categories = null;

    /**
     * Constructs a new condition for an user categories.
     */
    public CategoryCondition(){

    }

    /**
     * Set the categories to trigger
     * @param newCategories
     * */
    public void setCategories(Vector newCategories) {
        categories = newCategories;
    }

    /**
     * Returs true if the user belongs to condition categories.
     * @param user the user to compare with.
     * */
    public boolean isFulfilled(User user) {
        // The user's categories must be stored as a Vector under path. A missing attribute gives
        // false.
        Vector v = (Vector) user.getAttribute(path);
        if( v != null ) {
            Iterator it = v.iterator();
            while( it.hasNext() ) {
                Object o = it.next();
                // One shared element is enough. Matching uses equals through Vector.contains.
                if( categories.contains( o ) ) return true;
            }
        }
        return false;
    }
}
