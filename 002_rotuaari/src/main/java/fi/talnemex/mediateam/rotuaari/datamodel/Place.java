package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Place is an entity for a location of interest, e.g. a shop or a library shelf.
 */
public class Place extends AbstractEntity {

    /**
     * Constructs a new Place
     */
    public Place() {
        try {
            // The database picks the table (place) and the id prefix from this type.
            setAttribute("/entity/type", "fi.talnemex.mediateam.rotuaari.datamodel.Place");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
