// Stands in for the ERP server the app is a client of (the /api/... paths listed in shared/API.md),
// on the JDK's HTTP server, bound to 127.0.0.1 only. Tests start it in-process on a free port:
//
//     ErpServer erp = ErpServer.start(0);   // erp.baseUrl() -> "http://127.0.0.1:PORT"
//     ...                                   // erp.store() -> what the calls stored
//     erp.stop();
//
// Alone, for a manual run: java -cp <classes>:fastjson-1.2.83.jar erpstub.ErpServer [port, default 8080]
// The paths and what each answers are in Routes; the data in Store (seed.json).
package erpstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ErpServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store store = new Store();

    private ErpServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static ErpServer start(int port) {
        try {
            ErpServer s = new ErpServer(port);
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

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        ErpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ERP server stand-in on " + s.baseUrl() + " (Ctrl-C to stop)");
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Object out;
            int status = 200;
            if (path.startsWith("/uploads/")) {
                byte[] data = store.file(path.substring("/uploads/".length()));
                out = data == null ? Kinds.fail(404, "no such file") : new Kinds.Blob(path.substring(9), data);
                if (data == null) status = 404;
            } else {
                Req q = Req.read(ex);
                Routes.Handler h = Routes.find(path);
                if (h == null) {
                    out = Kinds.fail(404, "no such path: " + path);
                    status = 404;
                } else synchronized (store) {
                    out = h.handle(q, store);
                }
            }
            send(ex, status, out);
        } catch (Exception e) {
            try {
                send(ex, 500, Kinds.fail(500, String.valueOf(e)));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object out) throws IOException {
        byte[] body;
        if (out instanceof Kinds.Blob) {
            Kinds.Blob b = (Kinds.Blob) out;
            body = b.data;
            ex.getResponseHeaders().set("Content-Type", b.name.matches("(?i).*\\.(png|jpe?g|gif|webp)") ? "image/" + b.name.replaceAll(".*\\.", "").toLowerCase().replace("jpg", "jpeg") : "application/octet-stream");
            // the name percent-encoded (RFC 6266): a header takes no Chinese characters as they are
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(b.name, StandardCharsets.UTF_8).replace("+", "%20"));
        } else {
            body = JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
