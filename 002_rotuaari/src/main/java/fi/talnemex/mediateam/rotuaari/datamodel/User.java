package fi.talnemex.mediateam.rotuaari.datamodel;

/**
 * User is an entity for a person using the services. Its id is the type, "!" and the
 * username (a SIP address such as name@host).
 */
public class User extends AbstractEntity {

    /**
     * Constructs a new User
     */
    public User() {
        try {
            // The database picks the table (user) and the id prefix from this type.
            setAttribute("/entity/type", "fi.talnemex.mediateam.rotuaari.datamodel.User");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
