/* Stand-in for the SIP stack's SIP profile (it is its own properties). */
package fi.icecom.ipic.sip;

public class SIPFullProfile extends SIPProperties {
}
