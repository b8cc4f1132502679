/* Stand-in for the SIP stack's message coder: SIP text to messages and back, and framing of a byte stream read as text
   (Content-Length counts UTF-8 bytes). */
package fi.icecom.ipic.core.message;

import fi.icecom.component.ComponentException;
import fi.icecom.ipic.core.abnf.StringPair;
import fi.icecom.ipic.core.message.body.ExtensionBody;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.uri.SIPURL;

import java.util.ArrayList;
import java.util.List;

public class MessageCoder {
    private static final String[][] COMPACT = {{"f", "From"}, {"t", "To"}, {"i", "Call-ID"}, {"m", "Contact"},
        {"s", "Subject"}, {"l", "Content-Length"}, {"c", "Content-Type"}, {"v", "Via"}};

    private final SIPFactory factory = new SIPFactory();

    public String encodeMessage(Message msg) {
        return msg.encode();
    }

    private static int skipBlank(String s) {
        int i = 0;
        while (i < s.length() && (s.charAt(i) == '\r' || s.charAt(i) == '\n')) i++;
        return i;
    }

    /** Index of the blank line ending the head, and the length of that line break pair. */
    private static int[] headEnd(String s, int from) {
        int crlf = s.indexOf("\r\n\r\n", from);
        int lf = s.indexOf("\n\n", from);
        if (crlf >= 0 && (lf < 0 || crlf < lf)) return new int[] {crlf, 4};
        return lf >= 0 ? new int[] {lf, 2} : null;
    }

    /** Header lines of a head, continuation lines joined, compact names made full. */
    private static List<String[]> headers(String head) {
        List<String[]> out = new ArrayList<>();
        String[] lines = head.split("\r?\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if ((line.startsWith(" ") || line.startsWith("\t")) && !out.isEmpty()) {
                String[] last = out.get(out.size() - 1);
                last[1] = last[1] + " " + line.trim();
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            String name = line.substring(0, colon).trim();
            for (String[] c : COMPACT) {
                if (c[0].equalsIgnoreCase(name)) name = c[1];
            }
            out.add(new String[] {name, line.substring(colon + 1).trim()});
        }
        return out;
    }

    private static int contentLength(List<String[]> headers) throws ComponentException {
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase("Content-Length")) {
                try {
                    return Integer.parseInt(h[1]);
                } catch (NumberFormatException e) {
                    throw new ComponentException("invalid Content-Length: " + h[1], e);
                }
            }
        }
        return -1;
    }

    /** Index in s after the characters, from 'from' on, that make 'bytes' UTF-8 bytes; -1 if s is shorter. */
    private static int charsForBytes(String s, int from, int bytes) {
        int i = from;
        int n = 0;
        while (n < bytes) {
            if (i >= s.length()) return -1;
            char c = s.charAt(i);
            if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
                n += 4;
                i += 2;
            } else {
                n += c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
                i++;
            }
        }
        return i;
    }

    /**
     * The first whole message of the text and the rest (null when nothing is left), or null when the text holds no
     * whole message yet. Line breaks before a message are skipped.
     */
    public StringPair firstMessage(String s) throws ComponentException {
        int start = skipBlank(s);
        int[] end = headEnd(s, start);
        if (end == null) return null;
        int stop = charsForBytes(s, end[0] + end[1], Math.max(0, contentLength(headers(s.substring(start, end[0])))));
        if (stop < 0) return null;
        return new StringPair(s.substring(start, stop), stop < s.length() ? s.substring(stop) : null);
    }

    public Message decodeMessage(String s) throws ComponentException {
        String text = s.substring(skipBlank(s));
        int[] end = headEnd(text, 0);
        String head = end == null ? text : text.substring(0, end[0]);
        String body = end == null ? "" : text.substring(end[0] + end[1]);
        String[] start = head.split("\r?\n", 2)[0].split(" ", 3);
        if (start.length < 3) throw new ComponentException("invalid start line: " + head.split("\r?\n", 2)[0]);
        Message msg;
        if (start[0].equals("SIP/2.0")) {
            try {
                msg = new SIPResponse(Integer.parseInt(start[1]), start[2]);
            } catch (NumberFormatException e) {
                throw new ComponentException("invalid status code: " + start[1], e);
            }
        } else if (start[2].trim().equals("SIP/2.0")) {
            msg = new SIPRequest(start[0], SIPURL.parse(start[1]));
        } else {
            throw new ComponentException("not a SIP message: " + start[0]);
        }
        List<String[]> headers = headers(head);
        String contentType = null;
        for (String[] h : headers) {
            if (h[0].equalsIgnoreCase("Content-Type")) {
                contentType = h[1];
            } else if (!h[0].equalsIgnoreCase("Content-Length")) {
                msg.addHeader(factory.createHeader(h[0], h[1]));
            }
        }
        int length = contentLength(headers);
        if (length >= 0) {
            int stop = charsForBytes(body, 0, length);
            if (stop < 0) throw new ComponentException("body shorter than Content-Length");
            body = body.substring(0, stop);
        }
        if (body.length() > 0) {
            ExtensionBody b = new ExtensionBody();
            b.setData(body);
            b.setContentType(contentType);
            msg.setBody(b);
        }
        return msg;
    }
}
