/* Stand-in for the SOAP/XML library's electric.net.soap.ISOAPInterceptor: only the type, so that the project's
   (never registered) message interceptor compiles (stubs/). */
package electric.net.soap;

public interface ISOAPInterceptor {

    void intercept(SOAPMessage message);
}
