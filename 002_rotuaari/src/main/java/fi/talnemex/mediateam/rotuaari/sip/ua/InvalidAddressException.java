/*
 * Checked exception that adds nothing to Exception, so callers throw and catch it by its type
 * alone.
 */
package fi.talnemex.mediateam.rotuaari.sip.ua;

public class InvalidAddressException extends Exception
{
}
