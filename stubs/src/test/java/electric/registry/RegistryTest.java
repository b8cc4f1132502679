package electric.registry;

import static org.junit.Assert.*;

import electric.server.http.HTTP;
import electric.util.WrappedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Vector;

import org.junit.Test;

public class RegistryTest {

    public interface Counter {
        Sum add(Sum sum, int amount) throws TooBigException;
    }

    public static class Sum {
        public int value;
        private Vector log = new Vector();
    }

    public static class TooBigException extends Exception {
        public TooBigException(String message) {
            super(message);
        }
    }

    public static class CounterImpl implements Counter {
        public Sum add(Sum sum, int amount) throws TooBigException {
            if (sum.value + amount > 10) {
                throw new TooBigException("over 10");
            }
            sum.value += amount;
            sum.log.add("+" + amount);
            return sum;
        }
    }

    /** The other process: publishes a Counter at http://127.0.0.1:<port>/rotuaari/counter.wsdl. */
    public static void main(String[] args) throws Exception {
        HTTP.startup("http://127.0.0.1:" + args[0] + "/rotuaari");
        Registry.publish("counter", new CounterImpl(), Counter.class);
        System.out.println("ready");
        Thread.sleep(60000);
        System.exit(0);
    }

    @Test
    public void callsAnObjectPublishedByAnotherProcess() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/rotuaari/counter.wsdl";
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), RegistryTest.class.getName(), String.valueOf(port))
                .redirectErrorStream(true).start();
        Counter counter;
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            for (String line = out.readLine(); !"ready".equals(line); line = out.readLine()) {
                assertNotNull("server ended", line);
            }
            counter = (Counter) Registry.bind(url, Counter.class);
            Sum sum = new Sum();
            sum.value = 4;
            Sum result = counter.add(sum, 3);
            assertEquals(7, result.value);
            assertEquals("[+3]", result.log.toString());
            try {
                counter.add(result, 5);
                fail();
            } catch (TooBigException e) {
                assertEquals("over 10", e.getMessage());
            }
        } finally {
            server.destroy();
            server.waitFor();
        }
        try {
            counter.add(new Sum(), 1);
            fail();
        } catch (WrappedException e) {
        }
        try {
            Registry.bind(url, Counter.class);
            fail();
        } catch (RegistryException e) {
        }
    }
}
