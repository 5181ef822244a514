/*
 * Stand-in for the hosts the driver app talks to, which cannot be had here:
 * - the app's backend at TestConfig's API host (http://test-driver.example/ + path, every path
 *   ApiClient calls plus order/receipt/updateproof), answered from the state in seed.json;
 * - the Aliyun OSS object store at TestConfig's endpoint (oss-cn-qingdao.aliyuncs.com, path-style
 *   /<bucket>/<key> or virtual-host <bucket>.oss-...): PUT keeps the object, GET returns it, and an
 *   x-oss-callback header is answered by the upload callback tape/tape/uploadCallback;
 * - the image host the answers point at (http://img.test-driver.example/<name>.png) and the
 *   upgrade apk / hot-fix patch downloads (http://test-driver.example/download/...).
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so
 * requests arrive with absolute URIs for any host; plain requests to the port go to the API.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String SEED_RESOURCE = "/server/seed.json";
    private static final String SEED_FILE = "stubs/server/seed.json";

    private final HttpServer http;
    private final ExecutorService pool;
    private final String seed;
    private volatile Backend backend;
    private final byte[] png;

    private StandInServer(int port, String seed) throws IOException {
        this.seed = seed;
        backend = new Backend(seed);
        png = makePng();
        pool = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on the port given (0 = any free port) with the seed shipped beside this class. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, readSeed());
    }

    /** Runs until killed: java server.StandInServer [port]; prints the port it listens on. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- for tests

    /** Back to the seed: every change, pay detail and kept record so far is dropped. */
    public void reset() {
        backend = new Backend(seed);
    }

    /** querytrade answers status 3 (paid) from now on, and the paid thing shows as paid. */
    public void markPaid(String payDetailId) {
        backend.setPayStatus(payDetailId, Backend.PAID);
    }

    /** querytrade answers status 4 (failed) from now on. */
    public void markFailed(String payDetailId) {
        backend.setPayStatus(payDetailId, Backend.FAILED);
    }

    /** Pay details in creation order: {pay_detail_id, pay_id, kind, ref, money, pay_type, module, status}. */
    public List<JsonObject> payDetails() {
        synchronized (backend) {
            return copy(new ArrayList<>(backend.payDetails.values()));
        }
    }

    /** The id of the pay detail created last, or null. */
    public String lastPayDetailId() {
        List<JsonObject> all = payDetails();
        return all.isEmpty() ? null : Backend.s(all.get(all.size() - 1), "pay_detail_id");
    }

    /** home/version/check offers this version (type 2 = forced) with a download url served here. */
    public void setNewerVersion(String version, String description, int type) {
        backend.setNewerVersion(version, description, type);
    }

    /** From now on the hot-fix patch is served with a byte changed, so it no longer has the md5 offered. */
    public void damagePatch() {
        backend.damagePatch();
    }

    /** account/driver/order answers this appointment status and earliest loading time (seconds), as the dispatcher set them. */
    public void setSchedule(int status, long orderTime) {
        backend.setSchedule(status, orderTime);
    }

    /** Binds count more routes without orders to the seed driver (route ids 910001, ...). */
    public void addRoutes(int count) {
        backend.addRoutes(count);
    }

    /** Adds count copies of an order, same route, shop, goods and state, with the ids id-1, id-2, ... */
    public void copyOrder(String shippingOrderId, int count) {
        backend.copyOrder(shippingOrderId, count);
    }

    /** The code captcha/sms/sendfindpass "sent" to this phone, or null. */
    public String smsCode(String cellphone) {
        synchronized (backend) {
            return backend.smsCodes.get(cellphone);
        }
    }

    /** Sets a field of a seed order (shipping_order_id) or combined order (f_order_id), e.g. ("S10002", "jz_flag", "true"). */
    public void setOrderField(String id, String key, String value) {
        backend.setOrderField(id, key, value);
    }

    /** "shipping", "received" or "returned"; null for an unknown shipping_order_id. */
    public String orderStatus(String shippingOrderId) {
        return backend.orderStatus(shippingOrderId);
    }

    /** order/receipt/updateproof calls: {uid, shipping_order_id, proof_time, file_name, size, url}. */
    public List<JsonObject> proofUploads() {
        synchronized (backend) {
            return copy(backend.proofUploads);
        }
    }

    /** Object store PUTs: {bucket, key, size, etag, content_type, authorization, time}. */
    public List<JsonObject> objectPuts() {
        synchronized (backend) {
            return copy(backend.objectPuts);
        }
    }

    /** The bytes kept under bucket/key, or null. */
    public byte[] object(String bucket, String key) {
        synchronized (backend) {
            return backend.objects.get(bucket + "/" + key);
        }
    }

    /** tape/tape/uploadCallback calls (from the object store or posted directly): their form fields. */
    public List<JsonObject> uploadCallbacks() {
        synchronized (backend) {
            return copy(backend.uploadCallbacks);
        }
    }

    /** tape/tape/addtape calls: {uid, address_id, route_id, status, tape_begin, tape_end, tape, ext}. */
    public List<JsonObject> tapes() {
        synchronized (backend) {
            return copy(backend.tapes);
        }
    }

    /** my/position/upload calls: {uid, positions}. */
    public List<JsonObject> positions() {
        synchronized (backend) {
            return copy(backend.positions);
        }
    }

    /** home/statistics/appreport calls: {uid, action, pid, detail}. */
    public List<JsonObject> stats() {
        synchronized (backend) {
            return copy(backend.stats);
        }
    }

    /** market/info/reporterror calls: {uid, address_id, type, order_id}. */
    public List<JsonObject> errorReports() {
        synchronized (backend) {
            return copy(backend.errorReports);
        }
    }

    /** pay/lakala/notify and notifywaybill calls: their fields. */
    public List<JsonObject> lakalaNotices() {
        synchronized (backend) {
            return copy(backend.lakalaNotices);
        }
    }

    private static List<JsonObject> copy(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String header = ex.getRequestHeaders().getFirst("Host");
                host = header == null ? "" : header.replaceFirst(":\\d+$", "");
            }
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if (host.endsWith("aliyuncs.com")) {
                objectStore(ex, host, path, body);
            } else if (host.startsWith("img.")) {
                image(ex, path);
            } else if (path.startsWith("download/")) {
                byte[] file = backend.download(path.substring("download/".length()));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            } else {
                api(ex, uri, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, URI uri, String path, byte[] body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String fileName = null;
        byte[] file = null;
        if (type.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            List<Object[]> files = new ArrayList<>();
            if (m.find()) {
                multipart(body, m.group(1), params, files);
            }
            if (!files.isEmpty()) {
                fileName = (String) files.get(0)[0];
                file = (byte[]) files.get(0)[1];
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        String uid = ex.getRequestHeaders().getFirst("uid");
        String token = ex.getRequestHeaders().getFirst("token");
        JsonObject answer = "order/receipt/updateproof".equals(path)
                ? backend.proof(params, uid, token, fileName, file)
                : backend.call(path, params, uid, token);
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void objectStore(HttpExchange ex, String host, String path, byte[] body) throws IOException {
        String bucket;
        String key;
        if (host.startsWith("oss-")) {
            int slash = path.indexOf('/');
            bucket = slash < 0 ? path : path.substring(0, slash);
            key = slash < 0 ? "" : path.substring(slash + 1);
        } else {
            bucket = host.substring(0, host.indexOf('.'));
            key = path;
        }
        String method = ex.getRequestMethod();
        if ("PUT".equals(method) && !key.isEmpty()) {
            String etag = backend.putObject(bucket, key, body, ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestHeaders().getFirst("Authorization"));
            ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", "RQ" + etag.substring(0, 16));
            String callback = ex.getRequestHeaders().getFirst("x-oss-callback");
            if (callback == null) {
                send(ex, 200, "application/xml", new byte[0]);
                return;
            }
            // Like OSS: run the callback and hand its answer back as the PUT's body.
            JsonObject cb = JsonParser.parseString(new String(Base64.getDecoder().decode(callback),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String cbBody = Backend.s(cb, "callbackBody").replace("${object}", key).replace("${bucket}", bucket)
                    .replace("${etag}", etag).replace("${size}", String.valueOf(body.length))
                    .replace("${mimeType}", String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(cbBody, params);
            String cbPath = URI.create(Backend.s(cb, "callbackUrl")).getPath().replaceFirst("^/+", "");
            JsonObject answer = backend.call(cbPath, params, null, null);
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = object(bucket, key);
            if (data == null) {
                send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                        + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/octet-stream", data);
            }
        } else {
            send(ex, 405, "text/plain", new byte[0]);
        }
    }

    /** An uploaded proof photo is served as uploaded; any other name gets the generated PNG. */
    private void image(HttpExchange ex, String path) throws IOException {
        String name = path.replaceFirst("\\.[A-Za-z]+$", "");
        byte[] uploaded;
        synchronized (backend) {
            uploaded = backend.images.get(name);
        }
        byte[] data = uploaded == null ? png : uploaded;
        boolean isPng = data.length > 1 && data[0] == (byte) 0x89 && data[1] == 'P';
        send(ex, 200, isPng ? "image/png" : "image/jpeg", data);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.flush();
        }
    }

    // ---------------------------------------------------------------- parsing

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty()) {
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** multipart/form-data: text fields go to params, file parts to files as {file name, bytes}. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params, List<Object[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            int headerEnd = indexOf(body, blank, start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + blank.length);
            if (next < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + blank.length, Math.max(headerEnd + blank.length, next - 2));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                files.add(new Object[]{fileName.group(1), data});
            } else if (name.find()) {
                params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** seed.json from the classpath (if the build copies it there), else from the project's stubs/server/. */
    private static String readSeed() throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            File file = new File(SEED_FILE);
            if (!file.isFile()) {
                throw new IOException("seed not found: " + SEED_RESOURCE + " on the classpath or " + file.getAbsolutePath());
            }
            in = new FileInputStream(file);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /** A 64x64 orange square with a white band, as PNG. */
    private static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFF, 0x88, 0x00));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.fillRect(0, 28, 64, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
