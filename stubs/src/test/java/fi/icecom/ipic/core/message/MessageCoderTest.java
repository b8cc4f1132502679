package fi.icecom.ipic.core.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fi.icecom.ipic.core.abnf.StringPair;
import fi.icecom.ipic.core.message.body.ExtensionBody;
import fi.icecom.ipic.sip.message.SIPFactory;
import fi.icecom.ipic.sip.message.SIPRequest;
import fi.icecom.ipic.sip.message.SIPResponse;
import fi.icecom.ipic.sip.message.header.SIPFromParameters;
import fi.icecom.ipic.sip.message.header.SIPSubjectParameters;

import org.junit.Test;

public class MessageCoderTest {
    private final SIPFactory f = new SIPFactory();
    private final MessageCoder coder = new MessageCoder();

    private SIPRequest message(String body) throws Exception {
        SIPRequest rq = f.createRequest("MESSAGE", "sip:bob@sip.server.example");
        rq.addHeader(f.createFrom("sip.server.example", 5060, "alice", null, false));
        rq.addHeader(f.createTo("sip:bob@sip.server.example", "", false));
        rq.addHeader(f.createCallID());
        rq.addHeader(f.createCSeq("MESSAGE", 1));
        rq.addHeader(f.createVia("127.0.0.1", 2020));
        rq.addHeader(f.createSubject("chat"));
        ExtensionBody b = new ExtensionBody();
        b.setData(body);
        b.setContentType("application/xpidf+xml");
        rq.setBody(b);
        return rq;
    }

    @Test
    public void roundTripOfRequestAndResponse() throws Exception {
        SIPRequest rq = message("<entity>x</entity>");
        String text = coder.encodeMessage(rq);
        SIPRequest back = (SIPRequest) coder.decodeMessage(text);
        assertEquals(text, coder.encodeMessage(back));
        assertEquals("MESSAGE", back.getMethod().getMethod());
        assertEquals("<sip:alice@sip.server.example>",
            ((SIPFromParameters) back.getHeader("from").getParameters()).getNameAddress().encode(null));
        assertEquals("chat", ((SIPSubjectParameters) back.getHeader("Subject").getParameters()).getSubject());
        assertEquals("<entity>x</entity>", back.getBody().encode(null));

        SIPResponse res = (SIPResponse) coder.decodeMessage(coder.encodeMessage(f.createResponse(back, 404, "Not Found")));
        assertEquals(404, res.getResultCode());
        assertEquals(rq.getHeader("Call-ID").getParameters().value(), res.getHeader("Call-ID").getParameters().value());
        assertEquals("1 MESSAGE", res.getHeader("CSeq").getParameters().value());
    }

    @Test
    public void framingCountsBodyBytesAndWaitsForTheRest() throws Exception {
        String first = coder.encodeMessage(message("Jyväskylä €"));
        String second = coder.encodeMessage(message("toinen"));
        assertEquals(true, first.contains("Content-Length: 15\r\n"));

        StringPair p = coder.firstMessage("\r\n" + first + second.substring(0, second.length() - 2));
        assertEquals(first, p.startString);
        assertEquals("Jyväskylä €", coder.decodeMessage(p.startString).getBody().encode(null));
        assertNull(coder.firstMessage(p.endString));
        p = coder.firstMessage(p.endString + second.substring(second.length() - 2) + "\r\n");
        assertEquals(second, p.startString);
        assertNull(coder.firstMessage(p.endString));
        assertNull(coder.firstMessage(""));
    }
}
