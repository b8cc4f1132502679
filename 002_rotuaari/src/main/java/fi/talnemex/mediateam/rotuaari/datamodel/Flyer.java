package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * Flyer is an abstract entity that can have many presentations (views).
 */
public class Flyer extends AbstractEntity {

    /**
     * Constructs a new Flyer
     */
    public Flyer() {
        try {
            // Flyers are identified by this fully qualified class name, the same string
            // FlyerQueryDefinition sets as its type.
            setAttribute("/entity/type", "fi.talnemex.mediateam.rotuaari.datamodel.Flyer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
