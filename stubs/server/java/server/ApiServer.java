/*
 * Stand-in for the app's backend (the project's API server, which can't be had): a small working
 * replacement on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 on a free port, state in
 * memory seeded from /seed.json. Test scope only.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Core of the server stand-in: routing, the app's envelope {"code","message","data"}, the request
 * log, queued failures, and reading query/form values the way the app's EncryptInterceptor sends
 * them (AES with the key in force, except on the plain paths, whose values are RSA and stay
 * opaque). Endpoints live in one class per feature area (CommonApi, LoginApi, ...), each
 * registering its routes in its constructor; see start().
 */
public class ApiServer {

    /** The paths EncryptInterceptor sends without AES (same substrings it checks). */
    private static final String[] PLAIN_PATHS = {
            "public/login/passenger/login",
            "public/app/captcha/send_sms",
            "public/system/company/enclosure",
            "public/sales/advertisement/app/list",
            "public/system/passenger/company_service"
    };

    /** The app's default aes_password. */
    public static final String DEFAULT_AES_KEY = "aaaaaaaaaaaaaaaa";

    /** Error code answered when a value can't be AES-decrypted with the key in force. */
    public static final int DECRYPT_ERR = -1;

    /** Route handler: returns the envelope's data (or a Raw body); throws ApiError for an error envelope. */
    public interface Handler {
        Object handle(Req req) throws ApiError;
    }

    /** Tells whether a request on a route several areas answer is the registering area's own. */
    interface Claim {
        boolean test(Req req) throws ApiError;
    }

    /**
     * A flat answer, for the app's results that read their fields beside code and message (EmResult
     * subclasses) rather than in "data": {"code":1,"message":"ok", then the fields added}.
     */
    static final class Flat {
        final JsonObject json = new JsonObject();

        Flat() {
            json.addProperty("code", 1);
            json.addProperty("message", "ok");
        }

        Flat with(String name, JsonElement value) {
            json.add(name, value);
            return this;
        }

        Flat with(String name, int value) {
            json.addProperty(name, value);
            return this;
        }

        Flat with(String name, String value) {
            json.addProperty(name, value);
            return this;
        }
    }

    /** A non-JSON answer (an image, an HTML page). */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static class Failure {
        final String pathSuffix;
        final int code;
        final String message;

        Failure(String pathSuffix, int code, String message) {
            this.pathSuffix = pathSuffix;
            this.code = code;
            this.message = message;
        }
    }

    final Gson gson = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> exactRoutes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<Req> log = new ArrayList<>();
    private final List<Failure> failures = new ArrayList<>();
    private String aesKey = DEFAULT_AES_KEY;
    /** State shared by the feature areas. */
    public Store store;
    private TaxiApi taxi;
    private WalletApi wallet;
    private CharterApi charter;
    private PincheApi pinche;
    private ZhuancheApi zhuanche;
    private CitylineApi cityline;
    private BusApi bus;
    private PushApi push;

    /** Starts a server seeded from /seed.json on the test class path. */
    public static ApiServer start() {
        JsonObject seed = loadSeed();
        ApiServer server = new ApiServer();
        server.store = new Store(seed);
        // Feature areas: add one line per new class.
        new CommonApi(server, seed);
        new LoginApi(server, seed);
        server.taxi = new TaxiApi(server, seed);
        new PersonalApi(server, seed);
        new OrderApi(server, seed);
        server.wallet = new WalletApi(server, seed);
        server.charter = new CharterApi(server, seed);
        server.pinche = new PincheApi(server, seed);
        server.zhuanche = new ZhuancheApi(server, seed);
        server.cityline = new CitylineApi(server, seed);
        server.bus = new BusApi(server, seed);
        server.push = new PushApi(server, seed);
        server.http.start();
        return server;
    }

    private ApiServer() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind the server stand-in", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    private static JsonObject loadSeed() {
        InputStream in = ApiServer.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("/seed.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    /** The wallet area (the coupons the order areas take off their fares). */
    public WalletApi wallet() {
        return wallet;
    }

    /** The chartered-car and car-rental area (the operator's side: handle, advance). */
    public CharterApi charter() {
        return charter;
    }

    /** The private-car area (the driver's side of a "special" order: advance). */
    public ZhuancheApi zhuanche() {
        return zhuanche;
    }

    /** The carpool area (the driver's side of a carpool order: advance). */
    public PincheApi pinche() {
        return pinche;
    }

    /** The taxi area (the driver's side of a taxi order: advance). */
    public TaxiApi taxi() {
        return taxi;
    }

    /** The intercity-line area (the driver's side of a cityline order: advance). */
    public CitylineApi cityline() {
        return cityline;
    }

    /** The bus area, custom bus and coach (runs for tests, the driver's side of an order: advance). */
    public BusApi bus() {
        return bus;
    }

    /** The order pushes (configure the broker they go to). */
    public PushApi push() {
        return push;
    }

    /** "http://127.0.0.1:PORT/" (Config.HOST). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Base of the H5 pages (Config.H5_HOST). */
    public String h5Url() {
        return baseUrl() + "h5/";
    }

    public void stop() {
        push.close();
        http.stop(0);
        executor.shutdownNow();
    }

    /** The next request whose path ends with pathSuffix is answered with this error envelope. */
    public synchronized void failNext(String pathSuffix, int code, String message) {
        failures.add(new Failure(pathSuffix, code, message));
    }

    /** Every request that reached the server, oldest first (a copy). */
    public synchronized List<Req> requests() {
        return new ArrayList<>(log);
    }

    /** The AES key the server reads values with. */
    public synchronized String aesKey() {
        return aesKey;
    }

    synchronized void setAesKey(String key) {
        aesKey = key;
    }

    /**
     * Registers handler on a route several areas answer, in front of the handler registered there
     * so far: the requests claim picks go to handler, the others on to that earlier one (with none
     * before, every request goes to handler).
     */
    void share(String method, String path, Claim claim, Handler handler) {
        Handler before = find(method, path);
        route(method, path, req -> before == null || claim.test(req) ? handler.handle(req) : before.handle(req));
    }

    /** Registers a route; a path ending in "/" matches every path below it. */
    void route(String method, String path, Handler handler) {
        if (path.endsWith("/")) {
            prefixRoutes.put(method + " " + path, handler);
        } else {
            exactRoutes.put(method + " " + path, handler);
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> raw = parseParams(ex.getRequestURI().getRawQuery());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                raw.putAll(parseParams(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            int status;
            byte[] body;
            String type;
            // One request at a time: handlers and state need no locking of their own.
            synchronized (this) {
                Object answer;
                status = 200;
                Map<String, String> params = raw;
                boolean decrypted = true;
                if (!isPlain(path)) {
                    params = decryptAll(raw);
                    decrypted = params != null;
                    if (params == null) {
                        params = raw;
                    }
                }
                Req req = new Req(path, method, params);
                log.add(req);
                Failure failure = takeFailure(path);
                Handler handler = find(method, path);
                if (failure != null) {
                    answer = envelope(failure.code, failure.message, null);
                } else if (!decrypted) {
                    answer = envelope(DECRYPT_ERR, "参数解密失败", null);
                } else if (handler == null) {
                    status = 404;
                    answer = envelope(404, "not found: " + method + " " + path, null);
                } else {
                    try {
                        answer = envelope(1, "ok", handler.handle(req));
                    } catch (ApiError e) {
                        answer = envelope(e.code, e.getMessage(), null);
                    }
                }
                if (answer instanceof Raw) {
                    body = ((Raw) answer).body;
                    type = ((Raw) answer).contentType;
                } else {
                    body = gson.toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8);
                    type = "application/json; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = gson.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** The envelope for JSON data; a Raw or a Flat passes through untouched on success. */
    private Object envelope(int code, String message, Object data) {
        if (data instanceof Raw) {
            return data;
        }
        if (data instanceof Flat) {
            return ((Flat) data).json;
        }
        JsonObject env = new JsonObject();
        env.addProperty("code", code);
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
        if (data instanceof List) {
            env.addProperty("total", ((List<?>) data).size());
        }
        return env;
    }

    private Handler find(String method, String path) {
        Handler handler = exactRoutes.get(method + " " + path);
        if (handler != null) {
            return handler;
        }
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            String key = e.getKey();
            String prefix = key.substring(key.indexOf(' ') + 1);
            if (key.startsWith(method + " ") && (path.startsWith(prefix) || (path + "/").equals(prefix))) {
                return e.getValue();
            }
        }
        return null;
    }

    private Failure takeFailure(String path) {
        for (Iterator<Failure> it = failures.iterator(); it.hasNext(); ) {
            Failure f = it.next();
            if (path.endsWith(f.pathSuffix)) {
                it.remove();
                return f;
            }
        }
        return null;
    }

    private static boolean isPlain(String path) {
        for (String p : PLAIN_PATHS) {
            if (path.contains(p)) {
                return true;
            }
        }
        return false;
    }

    /** AES-decrypts every non-empty value with the key in force; null if one fails. */
    private Map<String, String> decryptAll(Map<String, String> raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            String value = e.getValue();
            if (!value.isEmpty()) {
                value = aesDecrypt(value, aesKey);
                if (value == null) {
                    return null;
                }
            }
            out.put(e.getKey(), value);
        }
        return out;
    }

    /** AES/ECB/PKCS5Padding, key = the string's UTF-8 bytes, standard Base64; null on failure. */
    static String aesDecrypt(String base64, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseParams(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a seed part into a list of T. */
    <T> List<T> seedList(JsonObject seed, String name, Class<T[]> type) {
        T[] items = gson.fromJson(seed.get(name), type);
        List<T> list = new ArrayList<>();
        if (items != null) {
            Collections.addAll(list, items);
        }
        return list;
    }
}
