/*
 * Empty class with no fields or methods; SIPCallImpl uses it as the return type of its transaction
 * methods.
 */
package fi.talnemex.mediateam.rotuaari.sip.uaimpl;

public class SIPTransactionImpl {

}
