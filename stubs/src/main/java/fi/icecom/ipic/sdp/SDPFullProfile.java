/* Stand-in for the SIP stack's SDP profile (it is its own properties). */
package fi.icecom.ipic.sdp;

public class SDPFullProfile extends SDPProperties {
}
