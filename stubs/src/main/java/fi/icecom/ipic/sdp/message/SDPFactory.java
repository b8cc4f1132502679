/* Stand-in for the SIP stack's SDP factory: the user agent holds one and calls nothing on it. */
package fi.icecom.ipic.sdp.message;

public class SDPFactory {
}
