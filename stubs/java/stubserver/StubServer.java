/*
 * Stub server: stands in for the servers the app talks to, which can't be reached here: the
 * recycling API (https://recycling-api.example, it.datamove.differenziatisdk.ServiceInterface),
 * the reserved-area API (https://api.ecoservizi.example/r11/v9, it.obsatix.areariservata.
 * ServiceInterface) and the S3 calls that the AWS SDK's TransferManager makes for a container photo
 * (a HEAD of the bucket on stub-bucket.s3-us-west-1.amazonaws.com to learn its region, which the
 * SDK makes when no region is set, then HEAD and GET of the object on stub-bucket.s3.amazonaws.com).
 * One HTTPS listener on 127.0.0.1:443 answers all of them by the Host header, from its own data
 * (stubs/data.json, stubs/files/), and keeps the state of the calls that change it while it runs.
 *
 * Pointing, with no change to the app's URLs: stubs/hosts (-Djdk.net.hosts.file) maps the names to
 * 127.0.0.1, and stubs/stub-key.p12 (password changeit) is both the server's certificate and the
 * client's trust store (-Djavax.net.ssl.trustStore). Paths are relative to the project directory:
 * the working directory, or -Dstubserver.dir. It listens on the address stubs/hosts gives the API
 * names; -Dstubserver.address and -Dstubserver.port change where it listens.
 *
 * PINs ("SMS" of the phone validation, "mail" of the reserved area) are logged and appended to
 * target/stub-messages.txt: "SMS +39<number> PIN <pin>" / "MAIL <username> PIN <pin>".
 *
 * The static hooks (reset, setRecyclingDown, holdAnswers, recordPush, lastPin, expireAccessTokens,
 * reportsJson, profilesJson) reach the server started in this JVM even from another class loader
 * (each Robolectric sandbox has its own): its control thread is found by its name and called
 * through java.util.function.BiFunction, a type every loader shares.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static final String THREAD = "stubserver";
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** An S3 host: "<bucket>.s3.amazonaws.com" or "<bucket>.s3-us-west-1.amazonaws.com". */
    private static final Pattern S3_HOST = Pattern.compile("(.+)\\.s3(?:-[a-z0-9-]+)?\\.amazonaws\\.com");

    final Path dir;
    private final SecureRandom random = new SecureRandom();
    private final List<String> messages = new ArrayList<>();
    /** While true the recycling API answers every request with 503 (setRecyclingDown). */
    private boolean recyclingDown;
    /** While true every request waits, unanswered, until it turns false (holdAnswers). */
    private boolean holding;
    JsonObject data;
    private RecyclingApi recycling;
    private ReservedArea reservedArea;

    private StubServer(Path dir) throws IOException {
        this.dir = dir;
        load();
    }

    /** Starts the server once per JVM; returns quietly when it already runs or its port is taken. */
    public static synchronized void start() {
        startHere();
    }

    /** Runs the server on its own until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        if (!startHere()) {
            System.err.println("stub: port " + port() + " is already taken; is the stub server running already?");
            System.exit(1);
        }
        System.out.println("stub: serving on https://" + address() + ":" + port() + " from " + projectDir().resolve("stubs"));
        Thread.currentThread().join();
    }

    private static synchronized boolean startHere() {
        if (control() != null) return false;
        try {
            Control control = new Control(new StubServer(projectDir()));
            control.start();
            control.started.get();
            return true;
        } catch (ExecutionException e) {
            if (e.getCause() instanceof BindException) return false;
            throw new IllegalStateException("stub server: " + e.getCause(), e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /**
     * A daemon thread that starts the HttpsServer (whose dispatcher thread so is a daemon too, and
     * never keeps the JVM alive), then stays to take the hooks' calls.
     */
    private static final class Control extends Thread implements BiFunction<String, Object[], Object> {
        private final StubServer server;
        final CompletableFuture<Void> started = new CompletableFuture<>();

        Control(StubServer server) {
            super(THREAD);
            this.server = server;
            setDaemon(true);
        }

        @Override public void run() {
            try {
                Http.listen(server.sslContext(), address(), port(), server::handle);
                started.complete(null);
            } catch (Exception e) {
                started.completeExceptionally(e);
                return;
            }
            while (true) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    // stay: the hooks find the server through this thread
                }
            }
        }

        @Override public Object apply(String op, Object[] args) { return server.hook(op, args); }
    }

    // --- hooks for tests: each works on the server running in this JVM ---

    /** Back to the data file's state: subscriptions, pushes, reports, profiles, PINs, users and tokens. */
    public static void reset() { call("reset"); }

    /** While true the recycling API answers 503 to every request, as a server that is down for maintenance. */
    public static void setRecyclingDown(boolean down) { call("down", down); }

    /** While true every request waits, unanswered, until it turns false: an answer still on its way. */
    public static void holdAnswers(boolean hold) { call("hold", hold); }

    /** Records a push as sent to that device, so lastNotifications lists it (Tipo 1 news, 2 execution, 3 changes). */
    public static void recordPush(String deviceToken, int tipo, String testo) { call("push", deviceToken, tipo, testo); }

    /** The last PIN sent to "+39<number>" (or "<number>") by SMS, or to a reserved-area username by mail; null if none. */
    public static String lastPin(String recipient) { return (String) call("pin", recipient); }

    /** Expires every reserved-area access token now, so the next call gets 401 and refreshes. */
    public static void expireAccessTokens() { call("expire"); }

    /** The reports (segnalazioni) received, as a JSON array of their bodies plus TicketNumber and Endpoint. */
    public static String reportsJson() { return (String) call("reports"); }

    /** The profiles saved with /api/profile/save, as a JSON object keyed by NumCell. */
    public static String profilesJson() { return (String) call("profiles"); }

    private static Object call(String op, Object... args) {
        BiFunction<String, Object[], Object> c = control();
        if (c == null) throw new IllegalStateException("the stub server does not run in this JVM: call StubServer.start() first");
        return c.apply(op, args);
    }

    @SuppressWarnings("unchecked")
    private static BiFunction<String, Object[], Object> control() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (THREAD.equals(t.getName()) && t instanceof BiFunction && t.isAlive()) return (BiFunction<String, Object[], Object>) t;
        }
        return null;
    }

    private synchronized Object hook(String op, Object[] args) {
        try {
            switch (op) {
                case "reset": messages.clear(); recyclingDown = false; holding = false; notifyAll(); load(); return null;
                case "down": recyclingDown = (Boolean) args[0]; return null;
                case "hold": holding = (Boolean) args[0]; notifyAll(); return null;
                case "push": recycling.push((String) args[0], (Integer) args[1], (String) args[2]); return null;
                case "pin": return findPin((String) args[0]);
                case "expire": reservedArea.expireAccessTokens(); return null;
                case "reports": return recycling.reportsJson();
                case "profiles": return recycling.profilesJson();
                default: throw new IllegalArgumentException(op);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // --- serving ---

    private void load() throws IOException {
        data = JsonParser.parseString(Files.readString(stubs().resolve("data.json"))).getAsJsonObject();
        recycling = new RecyclingApi(this, data);
        reservedArea = new ReservedArea(this, data.getAsJsonObject("areaRiservata"));
    }

    private synchronized Http.Response handle(Http.Request r) {
        while (holding) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        String host = r.host();
        Http.Response response;
        try {
            if (host.equals("recycling-api.example") && recyclingDown) {
                response = Http.Response.message(503, "Servizio momentaneamente non disponibile");
            } else if (host.equals("recycling-api.example")) {
                response = r.path.startsWith("/files/") ? staticFile(r.path.substring(7)) : recycling.handle(r);
            } else if (host.equals("api.ecoservizi.example")) {
                response = reservedArea.handle(r);
            } else if (S3_HOST.matcher(host).matches()) {
                response = s3(r, host);
            } else {
                response = Http.Response.message(404, "Host sconosciuto: " + host);
            }
        } catch (Http.Fail f) {
            response = Http.Response.message(f.status, f.getMessage());
        } catch (RuntimeException e) {
            // a body that isn't the JSON or form expected, or a field of the wrong type
            response = Http.Response.message(400, "Richiesta non valida: " + e);
        }
        System.out.println("stub: " + r.method + " https://" + host + r.path + " -> " + response.status);
        return response;
    }

    /** GET of one of stubs/files, as the URLs in the data point at (banners, icons, news). */
    Http.Response staticFile(String name) {
        if (name.isEmpty() || name.contains("/") || name.contains("..")) throw new Http.Fail(404, "File non trovato");
        return new Http.Response(200, contentType(name), fileBytes(name));
    }

    byte[] fileBytes(String name) {
        try {
            return Files.readAllBytes(stubs().resolve("files").resolve(name));
        } catch (IOException e) {
            throw new Http.Fail(404, "File non trovato: " + name);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /**
     * The S3 GetObject (and HeadObject) of a file the reserved area hands out by S3 key: only the
     * bucket and the access key of the data, with ETag = quoted MD5 of the bytes.
     */
    private Http.Response s3(Http.Request r, String host) {
        Matcher m = S3_HOST.matcher(host);
        m.matches();
        String bucket = m.group(1), key = r.path.substring(1);
        JsonObject s3 = data.getAsJsonObject("areaRiservata").getAsJsonObject("s3");
        if (!r.method.equals("GET") && !r.method.equals("HEAD")) return s3Error(405, "MethodNotAllowed", "Only GET and HEAD");
        if (!bucket.equals(Json.str(s3, "bucket"))) return s3Error(404, "NoSuchBucket", "The specified bucket does not exist");
        String auth = r.header("authorization");
        if (auth == null || !auth.contains(Json.str(s3, "accessKey"))) return s3Error(403, "AccessDenied", "Access Denied");
        // the SDK asks the bucket's region first (a HEAD of the bucket): us-east-1 keeps it on s3.amazonaws.com
        if (key.isEmpty()) return new Http.Response(200, "application/xml", new byte[0]).header("x-amz-bucket-region", "us-east-1");
        String file = reservedArea.s3File(key);
        if (file == null) return s3Error(404, "NoSuchKey", "The specified key does not exist.");
        byte[] bytes = fileBytes(file);
        String lastModified;
        try {
            lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    Files.getLastModifiedTime(stubs().resolve("files").resolve(file)).toInstant().atZone(ZoneOffset.UTC));
        } catch (IOException e) {
            throw new Http.Fail(404, "File non trovato: " + file);
        }
        return new Http.Response(200, contentType(file), bytes)
                .header("ETag", "\"" + Json.md5(bytes) + "\"")
                .header("Last-Modified", lastModified);
    }

    private static Http.Response s3Error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>stub</RequestId></Error>";
        return new Http.Response(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    // --- PINs ---

    String newPin() { return String.valueOf(100000 + random.nextInt(900000)); }

    /** Records an "SMS" or "mail": a log line and a line of target/stub-messages.txt. */
    void message(String line) {
        messages.add(line);
        System.out.println("stub: " + line);
        try {
            Path file = dir.resolve("target").resolve("stub-messages.txt");
            Files.createDirectories(file.getParent());
            Files.write(file, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("stub: cannot write target/stub-messages.txt: " + e);
        }
    }

    private String findPin(String recipient) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            String m = messages.get(i);
            for (String prefix : new String[]{"SMS " + recipient + " PIN ", "SMS +39" + recipient + " PIN ", "MAIL " + recipient + " PIN "}) {
                if (m.startsWith(prefix)) return m.substring(prefix.length());
            }
        }
        return null;
    }

    // --- set-up ---

    private Path stubs() { return dir.resolve("stubs"); }

    private static Path projectDir() { return Paths.get(System.getProperty("stubserver.dir", System.getProperty("user.dir"))).toAbsolutePath(); }

    /** -Dstubserver.address, else the address stubs/hosts gives the API names, else 127.0.0.1. */
    private static String address() {
        try {
            for (String line : Files.readAllLines(projectDir().resolve("stubs/hosts"))) {
                String[] words = line.trim().split("\\s+");
                if (Arrays.asList(words).contains("recycling-api.example")) return System.getProperty("stubserver.address", words[0]);
            }
        } catch (IOException e) {
            // no hosts file: the default below
        }
        return System.getProperty("stubserver.address", "127.0.0.1");
    }

    private static int port() { return Integer.getInteger("stubserver.port", 443); }

    private SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stubs().resolve("stub-key.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
