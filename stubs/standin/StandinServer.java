/*
 * Stand-in for the SDK's API server and the game's server (not to be had here): one in-memory
 * HTTP server on a loopback port that is also the JVM's HTTP proxy, so what the code sends to
 * http://api.gamesdk.example/... reaches it. The same server answers HTTPS on a second port: a
 * third one is the JVM's HTTPS proxy and tunnels each CONNECT to it, so what the code sends to
 * https://api.gamesdk.example/... (or test., apib., testb.) reaches it too; its certificate, made
 * at start with the JDK's keytool for *.gamesdk.example, is the JVM's trust store. It routes on
 * the path of the request, whatever host the request names:
 *   /api/...                  the SDK's API server (ApiService)
 *   /mobile/pay/...           the SDK's web pay page (ApiService)
 *   /download/...             the update package that check_update names (ApiService)
 *   /game/login, /game/order  the game's own server (GameService)
 * The host puts gameLoginUrl() / gameOrderUrl() into the framework's developer info
 * (oauthLoginServer, r_order_url) and registers the SDK config's app id and key
 * (registerApp), without which every signed request is refused.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandinServer {

    private static final String KEYSTORE_PASSWORD = "standin";

    private static HttpServer server;
    private static ServerSocket tunnel;
    private static ExecutorService executor;
    private static final ApiService api = new ApiService();
    private static final GameService game = new GameService(api);

    private StandinServer() {
    }

    /** Starts the server on a free loopback port (once) and makes it the JVM's HTTP proxy. */
    public static synchronized void start() {
        start(0);
    }

    /** Starts the server on the given loopback port, 0 for a free one; a second call keeps the first server. */
    public static synchronized void start(int port) {
        if (server == null) {
            try {
                HttpServer created = HttpServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                HttpsServer secure = HttpsServer.create(
                        new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                File keyStore = makeKeyStore();
                secure.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
                HttpHandler handler = new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                };
                created.createContext("/", handler);
                secure.createContext("/", handler);
                executor = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "standin-server");
                        t.setDaemon(true);
                        return t;
                    }
                });
                created.setExecutor(executor);
                secure.setExecutor(executor);
                startAsDaemon(created);
                startAsDaemon(secure);
                tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        acceptTunnels(secure.getAddress().getPort());
                    }
                });
                server = created;
                System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", KEYSTORE_PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException("stand-in server cannot listen on port " + port, e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        // empty, not cleared: a cleared property falls back to the JDK's default list
        System.setProperty("http.nonProxyHosts", "");
    }

    /** A key pair and self-signed certificate for *.gamesdk.example, made by the JDK's keytool. */
    private static File makeKeyStore() throws IOException, InterruptedException {
        File file = File.createTempFile("standin", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin",
                "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=gamesdk.example", "-ext", "SAN=dns:*.gamesdk.example,dns:gamesdk.example",
                "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        return file;
    }

    private static SSLContext sslContext(File keyStore) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** The HTTPS proxy: answers each CONNECT and then pipes the connection to the HTTPS server. */
    private static void acceptTunnels(int securePort) {
        while (true) {
            final Socket client;
            try {
                client = tunnel.accept();
            } catch (IOException e) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try (Socket target = new Socket(InetAddress.getLoopbackAddress(), securePort)) {
                        InputStream in = client.getInputStream();
                        // the CONNECT line and its headers end with an empty line
                        int matched = 0;
                        int c;
                        while (matched < 4 && (c = in.read()) != -1) {
                            matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : (c == '\r' ? 1 : 0);
                        }
                        OutputStream out = client.getOutputStream();
                        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        executor.execute(pipe(target, client));
                        pipe(client, target).run();
                    } catch (IOException e) {
                        // the client went away
                    } finally {
                        try {
                            client.close();
                        } catch (IOException e) {
                            // closed already
                        }
                    }
                }
            });
        }
    }

    private static Runnable pipe(final Socket from, final Socket to) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    from.getInputStream().transferTo(to.getOutputStream());
                    to.shutdownOutput();
                } catch (IOException e) {
                    // one side closed
                }
            }
        };
    }

    /**
     * The server's dispatcher thread takes the daemon flag of the thread that starts it; a daemon
     * dispatcher does not keep the JVM alive after a test run or the example host.
     */
    private static void startAsDaemon(final HttpServer created) {
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                created.start();
            }
        }, "standin-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized int port() {
        if (server == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the base of the game server's URLs. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static String gameLoginUrl() {
        return baseUrl() + GameService.LOGIN_PATH;
    }

    public static String gameOrderUrl() {
        return baseUrl() + GameService.ORDER_PATH;
    }

    /** The app id and key the API server accepts signed requests for (the SDK config's pair). */
    public static void registerApp(String appId, String appKey) {
        api.registerApp(appId, appKey);
    }

    /** Maintenance on: pingback/open answers maintain.vacation = 1 with the given text. */
    public static void setMaintenance(boolean on) {
        api.setMaintenance(on, null);
    }

    public static void setMaintenance(boolean on, String text) {
        api.setMaintenance(on, text);
    }

    /** 0: check_update answers "latest"; 1: it answers a newer version with a download URL. */
    public static void setLatestVersionMode(int mode) {
        api.setLatestVersionMode(mode);
    }

    /** Forgets accounts, guests, links, orders, pingbacks, mails and game sessions (settings stay). */
    public static void reset() {
        api.reset();
        game.reset();
    }

    /** Registers a Garnetix account directly; returns its user id. */
    public static String addAccount(String username, String password, String email) {
        return api.addAccount(username, password, email);
    }

    /** Data (JSON text) of each pingback received: "open", "error_report" or "install_referrer". */
    public static List<String> pingbacks(String kind) {
        return api.pingbacks(kind);
    }

    /** Mails the API server would have sent (password reset). */
    public static List<String> sentMails() {
        return api.sentMails();
    }

    /** "created", "paid", "failed" or "cancelled"; null for an unknown order. */
    public static String orderStatus(String garnetixOrderId) {
        return api.orderStatus(garnetixOrderId);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = readParams(exchange);
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null || host.length() == 0) {
                host = "127.0.0.1:" + port();
            }
            if (path.startsWith(GameService.PREFIX)) {
                reply = game.handle(path, params);
            } else {
                reply = api.handle(path, params, host);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain", "stand-in server error: " + e);
        }
        try {
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    /** Query parameters, then form fields of the body (the client falls back from POST to GET). */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Starts the server on its own and blocks. Arguments: [port [appId appKey]...]; port 0 or
     * none takes a free one, each appId/appKey pair is registered.
     */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i + 1 < args.length; i += 2) {
            registerApp(args[i], args[i + 1]);
        }
        System.out.println("stand-in server listening on 127.0.0.1:" + port() + ", HTTPS proxy on 127.0.0.1:"
                + tunnel.getLocalPort() + ", trust store " + System.getProperty("javax.net.ssl.trustStore")
                + " (PKCS12, password " + KEYSTORE_PASSWORD + ")");
        System.out.flush();
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** One answer: status, content type, body, and a redirect target for 302. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        private Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply text(int status, String contentType, String text) {
            return new Reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply json(String text) {
            return text(200, "application/json", text);
        }

        static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body, null);
        }

        static Reply redirect(String location) {
            return new Reply(302, null, new byte[0], location);
        }

        static Reply notFound(String path) {
            return text(404, "text/plain", "not found: " + path);
        }
    }
}
