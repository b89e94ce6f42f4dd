// Stands in for the licence server the app reports to after login
// (/api/app2/updateClientMessage). It always refuses: every call, whatever the method or body,
// gets code 205 (licence expired) and a message. Bound to 127.0.0.1 only.
package erpstub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class LicenceServer {

    static final String REFUSAL = "{\"code\":205,\"message\":\"授权已过期，请联系供应商\"}";

    private final HttpServer http;

    private LicenceServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        });
    }

    public static LicenceServer start(int port) {
        try {
            LicenceServer s = new LicenceServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }
}
