// Cloud server stand-in (stubs/cloud): stands in for the app's cloud, which can't be had here
// (www.service.example, www.camcloud.example, update.example, www.camhost.example,
// www.camlink-cloud.example over http; www.iconservice.example, www.device-service.example over
// https). Plain JDK. start() serves it in-process on port 80 and, with TLS, 443 of the address the
// hosts file (stubs/hosts, -Djdk.net.hosts.file) gives those names. The certificate is self-signed
// for them, made with keytool under target/ on first start and trusted through
// javax.net.ssl.trustStore. Routes go by path; each *Api file registers its own below.
package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class CloudServer {

    /** One route of the stand-in. */
    interface Route {
        Reply handle(Request q) throws IOException;
    }

    static final String[] HOSTS = {"www.service.example", "www.camcloud.example", "update.example",
            "www.camhost.example", "www.camlink-cloud.example", "www.iconservice.example", "www.device-service.example"};
    private static final String STORE_PASSWORD = "cloudstub";
    /** Where the running servers are kept: JVM-wide, as each Robolectric sandbox loads these classes anew. */
    private static final String SERVERS_KEY = "cloudstub.servers";

    static final Map<String, Route> ROUTES = new HashMap<>();

    static {
        AccountApi.register(ROUTES);
        UserApi.register(ROUTES);
        FeedbackApi.register(ROUTES);
        VersionApi.register(ROUTES);
        DemoApi.register(ROUTES);
        DeviceApi.register(ROUTES);
        GroupApi.register(ROUTES);
        WebApi.register(ROUTES);
        EventApi.register(ROUTES);
    }

    private static final HttpHandler HANDLER = CloudServer::serve;

    private CloudServer() {
    }

    /**
     * Starts the stand-in once per JVM; later calls only make sure it answers from this class
     * loader's state. Returns when both ports are bound.
     */
    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            try {
                Object[] servers = (Object[]) props.get(SERVERS_KEY);
                if (servers == null) {
                    Path store = keyStore();
                    System.setProperty("javax.net.ssl.trustStore", store.toString());
                    System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
                    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                    servers = new Object[] {bindHttp(), bindHttps(store), null};
                    props.put(SERVERS_KEY, servers);
                }
                if (servers[2] != HANDLER) {
                    for (int i = 0; i < 2; i++) {
                        HttpServer server = (HttpServer) servers[i];
                        if (servers[2] != null) {
                            server.removeContext("/");
                        }
                        server.createContext("/", HANDLER);
                    }
                    servers[2] = HANDLER;
                }
            } catch (Exception e) {
                throw new IllegalStateException("cloud stand-in could not start", e);
            }
        }
    }

    /** Takes the stand-in off the network, as if the cloud were down, until the next start(). */
    public static synchronized void stop() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object[] servers = (Object[]) props.remove(SERVERS_KEY);
            for (int i = 0; servers != null && i < 2; i++) {
                ((HttpServer) servers[i]).stop(0);
            }
        }
    }

    /** Forgets all state, so that each test starts clean. */
    public static void reset() {
        CloudState.reset();
        EventApi.reset();
    }

    private static HttpServer bindHttp() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(address(), 80), 0);
        server.start();
        return server;
    }

    private static HttpServer bindHttps(Path store) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store.toFile())) {
            ks.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        // Conscrypt's TLS, as the app's clients have under Robolectric (beside which SunJSSE's fails), asked
        // for by name: Robolectric installs it only once a test runs, after a @BeforeClass start().
        SSLContext tls;
        try {
            tls = SSLContext.getInstance("TLS", (java.security.Provider) Class.forName("org.conscrypt.Conscrypt")
                    .getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException e) {
            tls = SSLContext.getInstance("TLS");
        }
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.start();
        return server;
    }

    private static InetAddress address() throws IOException {
        return InetAddress.getByName(HOSTS[0]);
    }

    /** target/cloud-tls.p12: a self-signed certificate for all the host names, made once with keytool. */
    private static Path keyStore() throws Exception {
        Path store = Paths.get("target", "cloud-tls.p12").toAbsolutePath();
        if (Files.exists(store)) {
            return store;
        }
        Files.createDirectories(store.getParent());
        Path tmp = store.resolveSibling("cloud-tls-" + ProcessHandle.current().pid() + ".p12");
        Files.deleteIfExists(tmp);
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : HOSTS) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=" + HOSTS[0], "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", tmp.toString(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        Files.move(tmp, store, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        return store;
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request q = new Request(ex);
            Route route = ROUTES.get(q.path);
            synchronized (CloudState.class) {
                if (route != null) {
                    // As a PHP server does: a session for the first request that names none.
                    String sid = q.cookies.get("PHPSESSID");
                    if (sid == null || sid.isEmpty()) {
                        sid = CloudState.randomId();
                        ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + sid + "; path=/");
                    }
                    q.session = CloudState.session(sid);
                    reply = route.handle(q);
                } else {
                    CloudState.StoredFile file = CloudState.files.get(q.path);
                    reply = file != null ? Reply.bytes(file.type, file.bytes)
                            : Reply.json(404, Reply.REFUSED, "no such path " + q.path, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Reply.REFUSED, "server error: " + e, null);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }
}
