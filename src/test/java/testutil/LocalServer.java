/*
 * Serves one fixed byte body over HTTP on a loopback port, answering every path with status 200
 * because the "/" context matches all request paths; url builds an address from the bound port,
 * and close stops the server.
 */
package testutil;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Serves one body on loopback for download tests. */
public final class LocalServer implements AutoCloseable {
    private final HttpServer server;

    public LocalServer(byte[] body) throws IOException {
        // Port 0 lets the system choose a free port, so the real port is only known after binding,
        // which is why url reads it from the server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 here would mean chunked encoding to HttpServer, so an empty body is
            // sent chunked with nothing in it.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops at once, without waiting for exchanges still running.
        server.stop(0);
    }
}
