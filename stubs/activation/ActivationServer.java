package activation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the activation (billing) server, which is not rebuilt: an HTTP server on this
 * machine that answers every GET with the hRet= and status= lines ActivationScreen reads. It
 * answers unpaid; only a test's own call to answer(PAID) or answer(REGISTERED) changes that.
 */
public final class ActivationServer {
    public static final String UNPAID = "hRet=1\r\nstatus=0\r\n";
    public static final String PAID = "hRet=0\r\nstatus=0\r\n";
    public static final String REGISTERED = "hRet=1\r\nstatus=1301\r\n";
    private static volatile String reply = UNPAID;

    public static void answer(String newReply) {
        reply = newReply;
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Usage: ActivationServer port */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
