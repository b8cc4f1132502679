/* Stand-in for the SIP stack's component exception: a failure of the stack, with the exception behind it. */
package fi.icecom.component;

public class ComponentException extends Exception {
    private final Object nested;

    public ComponentException(String reason, Throwable nested) {
        super(reason, nested);
        this.nested = nested;
    }

    public ComponentException(String reason) {
        this(reason, null);
    }

    public Object getNestedException() {
        return nested;
    }

    public String getReason() {
        return getMessage();
    }
}
