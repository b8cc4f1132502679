/* Stand-in for the SIP stack's message: a start line, headers in order and an optional body. */
package fi.icecom.ipic.core.message;

import fi.icecom.ipic.core.message.body.Body;
import fi.icecom.ipic.core.message.header.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class Message {
    private final List<Header> headers = new ArrayList<>();
    private Body body;

    public abstract String encodeStartLine();

    /** The first header of that name (case does not matter), or null. */
    public Header getHeader(String name) {
        for (Header h : headers) {
            if (h.getTag().equalsIgnoreCase(name)) return h;
        }
        return null;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public void addHeader(Header h) {
        headers.add(h);
    }

    public void removeHeaders(String name) {
        headers.removeIf(h -> h.getTag().equalsIgnoreCase(name));
    }

    public Body getBody() {
        return body;
    }

    public void setBody(Body body) {
        this.body = body;
    }

    /** SIP text; Content-Length counts the UTF-8 bytes of the body. */
    public String encode() {
        StringBuilder sb = new StringBuilder(encodeStartLine()).append("\r\n");
        for (Header h : headers) {
            sb.append(h.encode()).append("\r\n");
        }
        String data = body == null ? "" : body.getData();
        if (body != null && body.getContentType() != null) {
            sb.append("Content-Type: ").append(body.getContentType()).append("\r\n");
        }
        sb.append("Content-Length: ").append(data.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n");
        return sb.append(data).toString();
    }
}
