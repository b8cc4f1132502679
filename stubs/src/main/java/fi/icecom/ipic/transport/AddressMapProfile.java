/* Stand-in for the SIP stack's address map profile: a component with nothing the user agent uses. */
package fi.icecom.ipic.transport;

public class AddressMapProfile {
}
