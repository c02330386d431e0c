/*
 * Stand-in for the app's web APIs (api_login.php, api_scancount.php, api_area.php, api_subarea.php,
 * api_hawker.php and api_scanning.php), which cannot be had here: a small HTTPS server on
 * com.sun.net.httpserver at 127.0.0.1, with a key that keytool makes at build time for the APIs' host
 * names. It answers from the seed data in stubs/seed.tsv and keeps the saved surveys in memory. The app
 * reaches it with its URLs unchanged through Java's https.proxyHost/https.proxyPort settings, which point
 * at the tunnel that start() opens; contexts match by path.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ApiStub {
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final List<Map<String, String>> surveys = new ArrayList<>();
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private final String keyStore;
    private HttpsServer server;
    private ServerSocket tunnel;

    public ApiStub(String seedFile, String keyStore) throws IOException {
        this.keyStore = keyStore;
        Map<String, String[]> columns = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t");
            String[] names = columns.get(cells[0]);
            if (names == null) {
                columns.put(cells[0], cells);
                tables.put(cells[0], new ArrayList<Map<String, String>>());
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 1; i < names.length; i++) {
                row.put(names[i], cells[i]);
            }
            tables.get(cells[0]).add(row);
        }
    }

    /** TLS for both ends: the stand-in's key, and trust in that key alone. */
    public SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keyStore))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** Starts the server and its tunnel, on the given port of 127.0.0.1 (0: any free one), and returns the tunnel's port. */
    public int start(int port) throws IOException, GeneralSecurityException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/news/api_login.php", handler(new Api() {
            public String answer(Map<String, String> form) {
                for (Map<String, String> user : tables.get("user")) {
                    if (user.get("MobileNo").equals(form.get("mobile")) && user.get("Password").equals(form.get("pass"))) {
                        return "{\"status\":\"1\",\"customer_data\":" + json(user) + "}";
                    }
                }
                return refusal("Invalid user id or password");
            }
        }));
        server.createContext("/news/api_scancount.php", handler(new Api() {
            public String answer(Map<String, String> form) {
                int count = 0;
                for (Map<String, String> survey : surveys) {
                    if (survey.get("st_MREUser_ID").equals(form.get("log_user"))) {
                        count++;
                    }
                }
                return "{\"status\":\"1\",\"customer_data\":\"" + count + "\"}";
            }
        }));
        server.createContext("/app/api_area.php", list("area", "TownID", "Town_id", "No area found"));
        server.createContext("/app/api_subarea.php", list("subarea", "Area_Id", "Area_id", "No sub area found"));
        server.createContext("/app/api_hawker.php", list("hawker", "SubArea_Id", "SubArea_id", "No hawker found"));
        server.createContext("/app/api_scanning.php", handler(new Api() {
            public String answer(Map<String, String> form) {
                for (Map<String, String> survey : surveys) {
                    if (survey.get("st_MobileNo").equals(form.get("st_MobileNo"))) {
                        return "{\"status\":\"0\",\"message\":\"Reader already surveyed\",\"value\":\""
                                + escape(form.get("st_MobileNo")) + "\"}";
                    }
                }
                surveys.add(form);
                return "{\"status\":\"1\",\"message\":\"Survey saved\"}";
            }
        }));
        server.start();
        tunnel = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!tunnel.isClosed()) {
                    try {
                        join(tunnel.accept(), server.getAddress().getPort());
                    } catch (IOException e) {
                        // closed by stop(), or a connection that broke off
                    }
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return tunnel.getLocalPort();
    }

    public void stop() {
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    /** Answers a proxy CONNECT, then carries the bytes both ways between the app and the HTTPS server. */
    private static void join(Socket app, int port) throws IOException {
        InputStream head = app.getInputStream();
        for (int last = 0, next; last != 0x0d0a0d0a && (next = head.read()) >= 0; ) {
            last = last << 8 | next;
        }
        app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        Socket https = new Socket("127.0.0.1", port);
        carry(app, https);
        carry(https, app);
    }

    private static void carry(final Socket from, final Socket to) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                } catch (IOException e) {
                    // one end closed
                } finally {
                    try {
                        from.close();
                        to.close();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** The saved surveys, each the form that the app posted. */
    public List<Map<String, String>> surveys() {
        return surveys;
    }

    interface Api {
        String answer(Map<String, String> form);
    }

    private HttpHandler list(final String table, final String column, final String field, final String none) {
        return handler(new Api() {
            public String answer(Map<String, String> form) {
                StringBuilder rows = new StringBuilder();
                for (Map<String, String> row : tables.get(table)) {
                    if (row.get(column).equals(form.get(field))) {
                        rows.append(rows.length() == 0 ? "" : ",").append(json(row));
                    }
                }
                return rows.length() == 0 ? refusal(none) : "{\"status\":\"1\",\"customer_data\":[" + rows + "]}";
            }
        });
    }

    private static HttpHandler handler(final Api api) {
        return new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                byte[] answer = api.answer(form).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        };
    }

    private static String refusal(String message) {
        return "{\"status\":\"0\",\"message\":\"" + escape(message) + "\"}";
    }

    private static String json(Map<String, String> row) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> cell : row.entrySet()) {
            out.append(out.length() == 1 ? "" : ",").append('"').append(cell.getKey()).append("\":\"").append(escape(cell.getValue())).append('"');
        }
        return out.append('}').toString();
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
