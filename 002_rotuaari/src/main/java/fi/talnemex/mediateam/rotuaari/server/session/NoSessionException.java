package fi.talnemex.mediateam.rotuaari.server.session;

/**
 * Signals that the given session does not exist.
 */

public class NoSessionException extends Exception  {

  public NoSessionException() {
    super();
  }

  // The exception with detail message
  public NoSessionException(String message) {
    super(message);
  }
}
