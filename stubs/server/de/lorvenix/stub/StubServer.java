/*
 * Stand-in for the servers the app talks to, which can't be had here: the portal REST API
 * (tellavio.REST.URL, /rest-api/), the chat server (/chat/), the file share server (/fileshare/),
 * the full-text search (/search/) and the CDN (/cdn/), on one loopback port. It serves only what
 * the app calls, from the seed data (stubs/data/seed.json and the files in stubs/data/cdn/) and a
 * state file it writes after every change (target/stub-state/state.json), so a write is seen by
 * the next read. Start it with stubs/run.sh; tests start it in-process.
 */
package de.lorvenix.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    private static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    private static final Gson GSON = new Gson();

    private final File data;
    private final File stateDir;
    private final JsonObject seed;
    private final JsonObject state;
    private final String base;
    private final Random random = new Random();
    private HttpServer server;

    private StubServer(int port, File data, File stateDir) throws IOException {
        this.data = data;
        this.stateDir = stateDir;
        this.base = "http://127.0.0.1:" + port;
        seed = read(new File(data, "seed.json")).getAsJsonObject();
        File stateFile = new File(stateDir, "state.json");
        state = stateFile.exists() ? read(stateFile).getAsJsonObject() : new JsonObject();
    }

    /**
     * Starts the servers on 127.0.0.1:port with the seed data in data and the state in stateDir
     * (kept from an earlier run when it is there).
     */
    public static StubServer start(int port, File data, File stateDir) throws IOException {
        StubServer stub = new StubServer(port, data, stateDir);
        stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        stub.server.createContext("/", stub);
        stub.server.setExecutor(Executors.newFixedThreadPool(4));
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 18089;
        File data = new File("stubs/data");
        File stateDir = new File("target/stub-state");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--data")) data = new File(args[i + 1]);
            if (args[i].equals("--state")) stateDir = new File(args[i + 1]);
        }
        start(port, data, stateDir);
        System.out.println("stand-in servers on http://127.0.0.1:" + port + " (data " + data + ", state " + stateDir + ")");
    }

    // ---------------------------------------------------------------- requests and replies

    /** One request: method, path (without the server prefix), query, headers, body. */
    static class Req {
        final HttpExchange ex;
        final String method;
        final String[] seg;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex, String path) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            seg = path.isEmpty() ? new String[0] : path.split("/");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0)
                        query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        /** user and password of the Basic Authorization header, or null. */
        String[] basic() {
            String auth = header("Authorization");
            if (auth == null || !auth.startsWith("Basic "))
                return null;
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
        }

        String cookie(String name) {
            String cookies = header("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) return kv[1];
                }
            }
            return null;
        }

        /** The parts of a multipart body by name: {filename, content type, bytes}. */
        Map<String, Object[]> parts() {
            Map<String, Object[]> parts = new HashMap<>();
            String type = header("Content-Type");
            byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, boundary, 0);
            while (pos >= 0) {
                int start = pos + boundary.length + 2;
                int next = indexOf(body, boundary, start);
                if (next < 0) break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) contentType = line.substring(13).trim();
                }
                parts.put(name, new Object[]{attribute(headers, "filename"), contentType, content});
                pos = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void json(Req r, int status, JsonElement body) throws IOException {
        send(r.ex, status, "application/json; charset=utf-8", resolve(GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }

    private void json(Req r, JsonElement body) throws IOException {
        json(r, 200, body);
    }

    private static void text(Req r, int status, String text) throws IOException {
        send(r.ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void html(Req r, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2>" + body + "</body></html>";
        send(r.ex, 200, "text/html; charset=utf-8", resolve(page).getBytes(StandardCharsets.UTF_8));
    }

    private static void unauthorized(Req r) throws IOException {
        r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stub\"");
        text(r, 401, "Nicht angemeldet");
    }

    /** Seed values name this server as {base}. */
    private String resolve(String text) {
        return text.replace("{base}", base);
    }

    /** Requests whose path holds this text are answered with status 500. */
    public volatile String failing;

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            if (failing != null && path.contains(failing)) {
                send(ex, 500, "text/plain", "Fehler".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String[] prefix = path.split("/", 3);
            Req r = new Req(ex, prefix.length > 2 ? prefix[2] : "");
            switch (prefix.length > 1 ? prefix[1] : "") {
                case "rest-api": portal(r); break;
                case "chat": chat(r); break;
                case "fileshare": fileShare(r); break;
                case "search": search(r); break;
                case "cdn": file(r, cdnFile(prefix.length > 2 ? prefix[2] : ""), null); break;
                default: text(r, 404, "unbekannt");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- state

    private static JsonElement read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private void save() throws IOException {
        stateDir.mkdirs();
        Files.write(new File(stateDir, "state.json").toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonObject())
            parent.add(key, new JsonObject());
        return parent.getAsJsonObject(key);
    }

    private static JsonArray arr(JsonObject parent, String key) {
        if (!parent.has(key) || !parent.get(key).isJsonArray())
            parent.add(key, new JsonArray());
        return parent.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    private static String now() {
        synchronized (DATE) {
            return DATE.format(new Date());
        }
    }

    private String newId() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private JsonObject app(String appId) {
        JsonObject apps = seed.getAsJsonObject("apps");
        return appId != null && apps.has(appId) ? apps.getAsJsonObject(appId) : null;
    }

    /** The seed component with this ref, in whichever app it is. */
    private JsonObject component(String ref) {
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("apps").entrySet()) {
            JsonObject components = app.getValue().getAsJsonObject().getAsJsonObject("components");
            if (components.has(ref))
                return components.getAsJsonObject(ref);
        }
        return null;
    }

    private JsonObject appOfComponent(String ref) {
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("apps").entrySet()) {
            if (app.getValue().getAsJsonObject().getAsJsonObject("components").has(ref))
                return app.getValue().getAsJsonObject();
        }
        return null;
    }

    /** The calling device: X-Device-Id header, else the deviceId query or cookie. */
    private JsonObject device(Req r) {
        String id = r.header("X-Device-Id");
        if (id == null) id = r.query.get("deviceId");
        if (id == null) id = r.cookie("deviceId");
        return id == null ? null : (JsonObject) obj(state, "devices").get(id);
    }

    private boolean isUser(String[] credentials, String list) {
        if (credentials == null) return false;
        for (JsonElement user : seed.getAsJsonArray(list)) {
            if (credentials[0].equals(str(user.getAsJsonObject(), "user")) && credentials[1].equals(str(user.getAsJsonObject(), "password")))
                return true;
        }
        return false;
    }

    /** The device's components: the spec's, less those hidden until activated, as activations change them. */
    private JsonObject deviceInfo(JsonObject device) {
        JsonObject info = copy(device);
        JsonObject app = app(str(device, "appId"));
        JsonArray components = new JsonArray();
        JsonArray hidden = arr(app, "hiddenUntilActivated");
        JsonArray activated = arr(device, "activated");
        JsonArray deactivated = arr(device, "deactivated");
        for (JsonElement ref : app.getAsJsonObject("spec").getAsJsonArray("components")) {
            JsonPrimitive name = ref.getAsJsonObject().getAsJsonPrimitive("ref");
            if ((!hidden.contains(name) || activated.contains(name)) && !deactivated.contains(name))
                components.add(ref);
        }
        info.add("components", components);
        info.remove("activated");
        info.remove("deactivated");
        return info;
    }

    // ---------------------------------------------------------------- portal REST API

    private void portal(Req r) throws IOException {
        String s0 = r.seg.length > 0 ? r.seg[0] : "";
        String s1 = r.seg.length > 1 ? r.seg[1] : null;
        if (s0.equals("interactiveListRenderer")) {
            interactiveListPage(r, s1);
            return;
        }
        if (s0.equals("app-page")) {
            html(r, str(component(s1), "title"), str(component(s1), "page"));
            return;
        }
        String[] credentials = r.basic();
        boolean admin = isUser(credentials, "admins");
        if (!admin && !isUser(credentials, "appUsers")) {
            unauthorized(r);
            return;
        }
        JsonObject device = device(r);
        switch (s0) {
            case "configureV2": {
                JsonObject app = app(s1);
                if (app == null) text(r, 404, "unbekannte App");
                else json(r, app.get("spec"));
                return;
            }
            case "connected": connect(r); return;
            case "assignFCMToken":
                device.addProperty("aosPushToken", r.query.get("token"));
                save();
                json(r, deviceInfo(device));
                return;
            case "adminLogin":
                if (!admin) {
                    unauthorized(r);
                    return;
                }
                device.addProperty("adminDevice", true);
                save();
                json(r, deviceInfo(device));
                return;
            case "currentApp": {
                String appId = str(device, "appId");
                if (admin) {
                    for (JsonElement user : seed.getAsJsonArray("admins")) {
                        if (credentials[0].equals(str(user.getAsJsonObject(), "user")))
                            appId = str(user.getAsJsonObject(), "currentApp");
                    }
                }
                json(r, app(appId).get("metadata"));
                return;
            }
            case "crash-report": {
                JsonObject report = r.json();
                report.addProperty("timestamp", now());
                arr(state, "crashReports").add(report);
                save();
                json(r, new JsonPrimitive("OK"));
                return;
            }
            case "bonusbooklet": json(r, publicBooklet(booklet(device, s1, false))); return;
            case "new-bonusbooklet": json(r, publicBooklet(booklet(device, s1, true))); return;
            case "sync-bonusbooklet": syncBooklet(r, device); return;
            case "coupons": json(r, arr(obj(state, "coupons"), r.seg[2])); return;
            case "coupon": syncCoupon(r); return;
            case "barcodes": json(r, app(s1).get("barcodes")); return;
            case "beacons": json(r, app(s1).get("beacons")); return;
            case "pushChannels": json(r, app(str(device, "appId")).get("pushChannels")); return;
            case "pushNotification": sendPush(r, device, s1); return;
            case "activateComponent": activate(r, device, s1); return;
            case "apptoken": appToken(r, device); return;
            case "uploadImage": upload(r, device); return;
            case "itemtracker": tracker(r); return;
            case "dsaws":
                if (s1.equals("card-instance")) cardInstance(r, device, r.seg[2]);
                else json(r, component(r.seg[2]));
                return;
            case "joinChannel": joinChannel(r, device, s1); return;
            case "profile":
                if (s1.equals("code-activation")) activateProfile(r, device);
                else json(r, withDevice(component(s1), obj(state, "profiles").get(str(device, "deviceId"))));
                return;
            case "interactiveList": interactiveList(r, device, s1); return;
            case "chatComponent": {
                // a protected channel's PIN is asked from the user, not sent
                JsonObject component = copy(component(s1));
                for (JsonElement channel : component.getAsJsonArray("channels")) channel.getAsJsonObject().remove("pin");
                json(r, component);
                return;
            }
            case "bonuscampaign": json(r, withDevice(component(s1), progress(device, s1))); return;
            case "pushHistoryComponent": pushHistory(r, s1); return;
            case "gallery": gallery(r, s1); return;
            case "application-component": {
                JsonObject component = copy(component(s1));
                component.addProperty("signedUrl", base + "/rest-api/app-page/" + s1 + "?deviceId=" + str(device, "deviceId"));
                json(r, component);
                return;
            }
            default: {
                // textImageComponent, listComponent, map, recommendation, imageNavigation, chatComponent,
                // fileshareComponent, wificonnect, twoShotImageProvider, resourceUploadComponent
                JsonObject component = s1 == null ? null : component(s1);
                if (component == null) text(r, 404, "unbekannte Komponente");
                else json(r, component);
            }
        }
    }

    /** PUT connected: registers the device on first contact (PIN, connect token, startup coupons). */
    private void connect(Req r) throws IOException {
        JsonObject request = r.json();
        String deviceId = str(request, "deviceId");
        JsonObject devices = obj(state, "devices");
        JsonObject device = (JsonObject) devices.get(deviceId);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("_id", newId());
            device.addProperty("pin", String.format("%06d", random.nextInt(1000000)));
            device.addProperty("connectToken", UUID.randomUUID().toString());
            JsonObject webToken = new JsonObject();
            webToken.addProperty("tokenValue", UUID.randomUUID().toString());
            device.add("webToken", webToken);
            devices.add(deviceId, device);
            JsonArray coupons = arr(obj(state, "coupons"), deviceId);
            for (JsonElement template : arr(app(str(request, "appId")), "coupons")) {
                if (template.getAsJsonObject().has("startup"))
                    coupons.add(coupon(template.getAsJsonObject(), deviceId, "active"));
            }
        }
        String pushToken = str(device, "aosPushToken");
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            if (!field.getValue().isJsonNull())
                device.add(field.getKey(), field.getValue());
        }
        if (str(request, "aosPushToken") == null && pushToken != null)
            device.addProperty("aosPushToken", pushToken);
        device.addProperty("lastConnect", now());
        device.addProperty("clearCache", false);
        save();
        json(r, deviceInfo(device));
    }

    private JsonObject coupon(JsonObject template, String deviceId, String status) {
        JsonObject coupon = copy(template);
        coupon.remove("startup");
        coupon.addProperty("id", str(template, "id") + "-" + newId());
        coupon.addProperty("couponSpecificationId", str(template, "id"));
        coupon.addProperty("deviceId", deviceId);
        coupon.addProperty("status", status);
        return coupon;
    }

    private JsonObject findCoupon(String id) {
        for (Map.Entry<String, JsonElement> device : obj(state, "coupons").entrySet()) {
            for (JsonElement coupon : device.getValue().getAsJsonArray()) {
                if (id.equals(str(coupon.getAsJsonObject(), "id")))
                    return coupon.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * PUT coupon: the server's copy decides; a used coupon gets its TAN, an inactive one becomes
     * active as the app sends it (the app activates it once its booklet is full).
     */
    private void syncCoupon(Req r) throws IOException {
        JsonObject request = r.json();
        JsonObject coupon = findCoupon(str(request, "id"));
        if (coupon == null) {
            text(r, 404, "unbekannter Gutschein");
            return;
        }
        String from = str(coupon, "status");
        String to = str(request, "status");
        if ("active".equals(from) && "used".equals(to)) {
            coupon.addProperty("status", "used");
            coupon.addProperty("used", true);
            coupon.addProperty("usedDate", str(request, "usedDate") != null ? str(request, "usedDate") : now());
            coupon.addProperty("tanCode", String.format("%06d", random.nextInt(1000000)));
        } else if ("inactive".equals(from) && "active".equals(to)) {
            coupon.addProperty("status", "active");
        }
        save();
        json(r, coupon);
    }

    // ---------------------------------------------------------------- bonus booklets

    /**
     * The device's current booklet of a booklet component (created on first use), or the booklet
     * with this id; fresh replaces the current one with a new booklet.
     */
    private JsonObject booklet(JsonObject device, String id, boolean fresh) throws IOException {
        JsonObject booklets = obj(state, "booklets");
        String template = booklets.has(id) ? str(booklets.getAsJsonObject(id), "bonusBookletSpecificationId") : id;
        JsonObject current = obj(state, "currentBooklet");
        String key = str(device, "deviceId") + "|" + template;
        if (!fresh && booklets.has(id))
            return booklets.getAsJsonObject(id);
        if (!fresh && current.has(key))
            return booklets.getAsJsonObject(current.get(key).getAsString());
        JsonObject spec = component(template);
        JsonObject booklet = copy(spec);
        booklet.remove("couponTemplate");
        String bookletId = "bb-" + newId();
        booklet.addProperty("id", bookletId);
        booklet.addProperty("bonusBookletSpecificationId", template);
        booklet.addProperty("deviceId", str(device, "deviceId"));
        booklet.addProperty("lastModified", now());
        booklet.addProperty("synced", true);
        for (JsonElement template2 : arr(appOfComponent(template), "coupons")) {
            if (str(template2.getAsJsonObject(), "id").equals(str(spec, "couponTemplate"))) {
                JsonObject coupon = coupon(template2.getAsJsonObject(), str(device, "deviceId"), "inactive");
                coupon.addProperty("bonusBookletId", bookletId);
                arr(obj(state, "coupons"), str(device, "deviceId")).add(coupon);
                booklet.addProperty("couponId", str(coupon, "id"));
            }
        }
        booklets.add(bookletId, booklet);
        current.addProperty(key, bookletId);
        save();
        return booklet;
    }

    private static JsonObject publicBooklet(JsonObject booklet) {
        JsonObject reply = copy(booklet);
        reply.remove("stampImage");
        return reply;
    }

    private static boolean full(JsonObject booklet) {
        for (JsonElement stamp : booklet.getAsJsonArray("stamps")) {
            if (!stamp.getAsJsonObject().get("stamped").getAsBoolean())
                return false;
        }
        return true;
    }

    /** PUT sync-bonusbooklet: stamps only go from unstamped to stamped; a full booklet activates its coupon. */
    private void syncBooklet(Req r, JsonObject device) throws IOException {
        JsonObject request = r.json();
        JsonObject booklet = (JsonObject) obj(state, "booklets").get(str(request, "id"));
        if (booklet == null || !str(booklet, "deviceId").equals(str(device, "deviceId"))) {
            text(r, 404, "unbekanntes Bonusheft");
            return;
        }
        JsonArray stamps = booklet.getAsJsonArray("stamps");
        JsonArray sent = request.getAsJsonArray("stamps");
        for (int i = 0; i < stamps.size() && i < sent.size(); i++) {
            JsonObject stamp = stamps.get(i).getAsJsonObject();
            JsonObject client = sent.get(i).getAsJsonObject();
            if (!stamp.get("stamped").getAsBoolean() && client.get("stamped").getAsBoolean()) {
                stamp.addProperty("stamped", true);
                stamp.addProperty("stampDate", str(client, "stampDate") != null ? str(client, "stampDate") : now());
            }
        }
        booklet.addProperty("lastModified", now());
        if (full(booklet) && str(booklet, "couponId") != null) {
            JsonObject coupon = findCoupon(str(booklet, "couponId"));
            if ("inactive".equals(str(coupon, "status")))
                coupon.addProperty("status", "active");
        }
        save();
        json(r, publicBooklet(booklet));
    }

    // ---------------------------------------------------------------- campaigns, uploads, pushes

    private JsonObject progress(JsonObject device, String campaign) {
        JsonObject progress = obj(obj(state, "campaigns"), str(device, "deviceId") + "|" + campaign);
        if (!progress.has("position")) {
            progress.addProperty("position", 0);
            progress.addProperty("checked", true);
        }
        return progress;
    }

    /** The component with the device's own fields over it. */
    private static JsonObject withDevice(JsonObject component, JsonElement own) {
        JsonObject reply = copy(component);
        if (own != null) {
            for (Map.Entry<String, JsonElement> field : own.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("accessed"))
                    reply.add(field.getKey(), field.getValue());
            }
        }
        return reply;
    }

    private static JsonObject step(JsonObject campaign, JsonObject progress) {
        JsonArray steps = campaign.getAsJsonArray("steps");
        return steps.get(Math.min(progress.get("position").getAsInt(), steps.size() - 1)).getAsJsonObject();
    }

    private static void advance(JsonObject campaign, JsonObject progress) {
        int last = campaign.getAsJsonArray("steps").size() - 1;
        progress.addProperty("position", Math.min(progress.get("position").getAsInt() + 1, last));
        progress.addProperty("checked", true);
    }

    /** POST apptoken/{campaign}/{token}/{progressId}: a valid token of the current QR step moves the campaign on. */
    private void appToken(Req r, JsonObject device) throws IOException {
        JsonObject campaign = component(r.seg[1]);
        JsonObject progress = progress(device, r.seg[1]);
        JsonObject step = step(campaign, progress);
        JsonObject access = new JsonObject();
        access.addProperty("date", now());
        access.addProperty("progressId", r.seg[3]);
        if ("QRCode".equals(str(step, "proceedByTransition")) && arr(step, "tokens").contains(new JsonPrimitive(r.seg[2])))
            advance(campaign, progress);
        else
            access.addProperty("message", "Code ungültig");
        arr(progress, "accessed").add(access);
        save();
        JsonObject token = new JsonObject();
        token.addProperty("uuid", r.seg[1]);
        token.add("accessed", progress.get("accessed"));
        json(r, token);
    }

    private File uploadDir() {
        File dir = new File(stateDir, "uploads");
        dir.mkdirs();
        return dir;
    }

    /**
     * POST uploadImage: keeps the picture (served under /cdn/_uploads/); it moves an upload step of
     * a campaign on, and joins a gallery that accepts uploads.
     */
    private void upload(Req r, JsonObject device) throws IOException {
        Map<String, Object[]> parts = r.parts();
        Object[] photo = parts.containsKey("photo") ? parts.get("photo") : parts.get("file");
        String id = newId();
        String name = id + ".jpg";
        Files.write(new File(uploadDir(), name).toPath(), (byte[]) photo[2]);
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("url", base + "/cdn/_uploads/" + name);
        record.addProperty("deviceId", str(device, "deviceId"));
        record.addProperty("date", now());
        for (String field : new String[]{"comment", "contact", "title", "lat", "lng", "componentRef", "uploaderComponentId", "recipientIndex"}) {
            if (parts.containsKey(field)) record.addProperty(field, new String((byte[]) parts.get(field)[2], StandardCharsets.UTF_8));
        }
        arr(state, "uploads").add(record);
        String ref = str(record, "componentRef");
        JsonObject component = ref == null || ref.isEmpty() ? null : component(ref);
        if (component != null && component.has("steps")) {
            JsonObject progress = progress(device, ref);
            if ("Upload".equals(str(step(component, progress), "proceedByTransition")))
                advance(component, progress);
        }
        save();
        text(r, 200, id);
    }

    private void sendPush(Req r, JsonObject device, String appId) throws IOException {
        if (device == null || !device.has("adminDevice") || !device.get("adminDevice").getAsBoolean()) {
            text(r, 403, "nur für Administratoren");
            return;
        }
        JsonObject push = r.json();
        push.addProperty("id", newId());
        push.addProperty("dispatchDate", now());
        String image = str(push, "resourceImageId");
        if (image != null)
            push.addProperty("imageUrl", base + "/cdn/_uploads/" + image + ".jpg");
        arr(obj(state, "pushes"), appId).add(push);
        save();
        json(r, push);
    }

    /** The component's notifications and the pushes sent since, newest first, up to its limit. */
    private void pushHistory(Req r, String ref) throws IOException {
        JsonObject component = copy(component(ref));
        List<JsonElement> all = new ArrayList<>();
        arr(obj(state, "pushes"), str(component, "appId")).forEach(all::add);
        arr(component, "notifications").forEach(all::add);
        all.sort((a, b) -> str(b.getAsJsonObject(), "dispatchDate").compareTo(str(a.getAsJsonObject(), "dispatchDate")));
        JsonArray notifications = new JsonArray();
        int limit = component.has("limit") ? component.get("limit").getAsInt() : all.size();
        all.stream().limit(limit).forEach(notifications::add);
        component.add("notifications", notifications);
        json(r, component);
    }

    private void gallery(Req r, String ref) throws IOException {
        JsonObject gallery = copy(component(ref));
        if (gallery.has("acceptUploads")) {
            for (JsonElement upload : arr(state, "uploads")) {
                JsonObject u = upload.getAsJsonObject();
                if (ref.equals(str(u, "componentRef"))) {
                    JsonObject image = new JsonObject();
                    image.addProperty("imageUrl", str(u, "url"));
                    image.addProperty("title", str(u, "title"));
                    image.addProperty("text", str(u, "comment"));
                    arr(gallery, "images").add(image);
                }
            }
        }
        json(r, gallery);
    }

    // ---------------------------------------------------------------- activation, tracker, cards, chat

    /** POST activateComponent/{activator}?pin=|qrcode=|beacon=: a matching code unlocks its components. */
    private void activate(Req r, JsonObject device, String activatorName) throws IOException {
        JsonObject activators = app(str(device, "appId")).getAsJsonObject("activators");
        String kind = r.query.containsKey("pin") ? "pins" : r.query.containsKey("qrcode") ? "qrcodes" : "beacons";
        String code = r.query.getOrDefault("pin", r.query.getOrDefault("qrcode", r.query.get("beacon")));
        JsonObject activator = null;
        for (Map.Entry<String, JsonElement> a : activators.entrySet()) {
            JsonObject candidate = a.getValue().getAsJsonObject();
            if ((a.getKey().equals(activatorName) || activatorName.equals("*")) && arr(candidate, kind).contains(new JsonPrimitive(code)))
                activator = candidate;
        }
        if (activator == null) {
            text(r, 404, "Code unbekannt");
            return;
        }
        JsonArray activate = arr(activator, "activate");
        JsonArray deactivate = arr(activator, "deactivate");
        arr(device, "activated").addAll(activate);
        arr(device, "deactivated").addAll(deactivate);
        for (JsonElement ref : activate) arr(device, "deactivated").remove(ref);
        save();
        JsonObject response = new JsonObject();
        response.add("activatedComponent", activate.size() > 0 ? activate.get(0) : JsonNull.INSTANCE);
        response.add("activatedComponents", activate);
        response.add("deactivatedComponents", deactivate);
        response.addProperty("processed", true);
        response.add("deviceInfo", deviceInfo(device));
        json(r, response);
    }

    private JsonArray trackedItems(String tracker) {
        JsonObject trackers = obj(state, "trackers");
        if (!trackers.has(tracker))
            trackers.add(tracker, app(appOfTracker(tracker)).getAsJsonObject("trackers").get(tracker).deepCopy());
        return trackers.getAsJsonArray(tracker);
    }

    private String appOfTracker(String tracker) {
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("apps").entrySet()) {
            if (obj(app.getValue().getAsJsonObject(), "trackers").has(tracker)) return app.getKey();
        }
        return null;
    }

    private void tracker(Req r) throws IOException {
        String action = r.seg[2];
        if (r.method.equals("GET")) {
            JsonArray items = new JsonArray();
            for (JsonElement item : trackedItems(action)) {
                JsonObject shown = copy(item.getAsJsonObject());
                shown.remove("pinCode");
                items.add(shown);
            }
            json(r, items);
        } else if (action.equals("assign")) {
            JsonObject request = r.json();
            for (JsonElement item : trackedItems(r.seg[3])) {
                if (str(request, "pinCode").equals(str(item.getAsJsonObject(), "pinCode"))) {
                    item.getAsJsonObject().addProperty("deviceId", str(request, "deviceId"));
                    save();
                    json(r, item);
                    return;
                }
            }
            text(r, 404, "PIN unbekannt");
        } else {
            JsonObject request = r.json();
            for (JsonElement item : trackedItems(str(request, "itemTrackerId"))) {
                if (str(request, "deviceId").equals(str(item.getAsJsonObject(), "deviceId"))) {
                    item.getAsJsonObject().add("position", request.get("position"));
                    item.getAsJsonObject().addProperty("lastPositionUpdate", now());
                }
            }
            save();
            json(r, new JsonPrimitive("OK"));
        }
    }

    /** POST dsaws/card-instance/{ref}/{w}/{h}?cardId&birthday&zipcode: the device's card (or the default one), its images as bytes. */
    private void cardInstance(Req r, JsonObject device, String ref) throws IOException {
        JsonObject cards = app(str(device, "appId")).getAsJsonObject("dsaCards").getAsJsonObject(ref);
        JsonObject card = cards.has(str(device, "deviceId")) ? cards.getAsJsonObject(str(device, "deviceId")) : cards.getAsJsonObject("*");
        // the card's number and its owner's birthday must match: else not registered (510)
        if (!str(card.getAsJsonObject("cardInfo"), "id").equals(r.query.get("cardId"))
                || !str(card.getAsJsonObject("ownerInfo"), "birthday").equals(r.query.get("birthday"))) {
            text(r, 510, "nicht registriert");
            return;
        }
        JsonObject instance = copy(card);
        JsonObject image = new JsonObject();
        for (Map.Entry<String, JsonElement> file : card.getAsJsonObject("image").entrySet()) {
            JsonArray bytes = new JsonArray();
            for (byte b : Files.readAllBytes(cdnFile(file.getValue().getAsString()).toPath())) bytes.add(b);
            image.add(file.getKey(), bytes);
        }
        instance.add("image", image);
        instance.addProperty("deviceId", str(device, "deviceId"));
        json(r, instance);
    }

    /** POST joinChannel/{component}: a protected channel needs its PIN as the password. */
    private void joinChannel(Req r, JsonObject device, String ref) throws IOException {
        JsonObject request = r.json();
        JsonObject channel = chatChannel(str(request, "id"));
        if (channel == null || !secret(channel).equals(str(request, "password"))) {
            text(r, 403, "PIN falsch");
            return;
        }
        JsonObject account = obj(obj(state, "chatAccounts"), str(device, "deviceId"));
        account.addProperty("deviceId", str(device, "deviceId"));
        account.addProperty("nickname", r.query.get("nickname"));
        JsonObject access = new JsonObject();
        access.addProperty("chatId", str(channel, "id"));
        access.addProperty("chatLabel", str(channel, "label"));
        if (!arr(account, "channelAccess").contains(access))
            arr(account, "channelAccess").add(access);
        account.addProperty("lastChannel", str(channel, "id"));
        save();
        json(r, account);
    }

    private void activateProfile(Req r, JsonObject device) throws IOException {
        JsonObject request = r.json();
        for (Map.Entry<String, JsonElement> c : app(str(device, "appId")).getAsJsonObject("components").entrySet()) {
            if (arr(c.getValue().getAsJsonObject(), "activationCodes").contains(request.get("activationCode"))) {
                JsonObject profile = obj(obj(state, "profiles"), str(device, "deviceId"));
                profile.addProperty("activated", true);
                profile.add("activationCode", request.get("activationCode"));
                save();
                json(r, profile);
                return;
            }
        }
        text(r, 404, "Code unbekannt");
    }

    private void interactiveList(Req r, JsonObject device, String ref) throws IOException {
        JsonArray subscribers = arr(obj(state, "subscriptions"), ref);
        JsonPrimitive id = new JsonPrimitive(str(device, "deviceId"));
        if ("true".equals(r.query.get("subscribe")) && !subscribers.contains(id)) subscribers.add(id);
        if ("false".equals(r.query.get("subscribe"))) subscribers.remove(id);
        if (r.method.equals("POST")) {
            JsonObject entry = r.json();
            entry.addProperty("date", now());
            arr(obj(state, "listEntries"), ref).add(entry);
        }
        save();
        JsonObject list = copy(component(ref));
        list.addProperty("subscribed", subscribers.contains(id));
        list.add("subscriptions", subscribers);
        json(r, list);
    }

    private void interactiveListPage(Req r, String ref) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        JsonArray entries = arr(obj(state, "listEntries"), ref);
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject e = entries.get(i).getAsJsonObject();
            body.append("<li><b>").append(escape(str(e, "senderName"))).append("</b>: ").append(escape(str(e, "message"))).append("</li>");
        }
        html(r, str(component(ref), "title"), body.append("</ul>").toString());
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private JsonObject chatComponentOf(String chatId) {
        for (Map.Entry<String, JsonElement> app : seed.getAsJsonObject("apps").entrySet()) {
            for (Map.Entry<String, JsonElement> c : app.getValue().getAsJsonObject().getAsJsonObject("components").entrySet()) {
                for (JsonElement channel : arr(c.getValue().getAsJsonObject(), "channels")) {
                    if (chatId.equals(str(channel.getAsJsonObject(), "id"))) return c.getValue().getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A channel's password: the PIN of a protected channel. */
    private static String secret(JsonObject channel) {
        return channel.has("pin") ? str(channel, "pin") : str(channel, "password");
    }

    private JsonObject chatChannel(String chatId) {
        JsonObject component = chatId == null ? null : chatComponentOf(chatId);
        if (component == null) return null;
        for (JsonElement channel : component.getAsJsonArray("channels")) {
            if (chatId.equals(str(channel.getAsJsonObject(), "id"))) return channel.getAsJsonObject();
        }
        return null;
    }

    /** Chat server: profile, uploads into a channel (Basic chatId:password), and its web pages. */
    private void chat(Req r) throws IOException {
        String s0 = r.seg[0];
        if (s0.equals("web")) {
            chatPage(r);
            return;
        }
        String[] credentials = r.basic();
        if (s0.equals("profile")) {
            JsonObject component = null;
            for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("apps").entrySet()) {
                for (Map.Entry<String, JsonElement> comp : c.getValue().getAsJsonObject().getAsJsonObject("components").entrySet()) {
                    JsonObject candidate = comp.getValue().getAsJsonObject();
                    if (credentials != null && credentials[0].equals(str(candidate, "adminUserName")) && credentials[1].equals(str(candidate, "adminUserPasswd")))
                        component = candidate;
                }
            }
            if (component == null) {
                unauthorized(r);
                return;
            }
            JsonObject account = obj(obj(state, "chatAccounts"), r.query.get("deviceId"));
            account.addProperty("deviceId", r.query.get("deviceId"));
            account.addProperty("nickname", r.query.get("nickname"));
            Object[] avatar = r.parts().get("file");
            if (avatar != null && !"unmodified".equals(avatar[0])) {
                String name = "avatar-" + newId() + ".png";
                Files.write(new File(uploadDir(), name).toPath(), (byte[]) avatar[2]);
                account.addProperty("avatarUrl", base + "/cdn/_uploads/" + name);
            }
            save();
            json(r, account);
            return;
        }
        String chatId = r.seg[1];
        JsonObject channel = chatChannel(chatId);
        if (channel == null || credentials == null || !credentials[0].equals(chatId) || !secret(channel).equals(credentials[1])) {
            unauthorized(r);
            return;
        }
        Map<String, Object[]> parts = r.parts();
        JsonObject message = new JsonObject();
        message.addProperty("id", newId());
        message.addProperty("chatId", chatId);
        message.addProperty("type", s0.equals("attachment") ? "attachment" : s0.equals("uploadVideo") ? "video" : "image");
        message.addProperty("message", r.query.getOrDefault("body", ""));
        message.addProperty("senderDeviceId", r.query.get("deviceId"));
        message.addProperty("creationDate", now());
        Object[] file = parts.get("file");
        message.addProperty("filename", (String) file[0]);
        Files.write(new File(uploadDir(), "chat-" + str(message, "id")).toPath(), (byte[]) file[2]);
        message.addProperty("mediaUrl", base + "/chat/web/file/" + str(message, "id"));
        arr(obj(state, "chatMessages"), chatId).add(message);
        save();
        json(r, message);
    }

    private void chatPage(Req r) throws IOException {
        String page = r.seg[1];
        if (page.startsWith("download") || page.equals("attachment") || page.equals("file")) {
            String id = r.seg[r.seg.length - 1];
            file(r, new File(uploadDir(), "chat-" + id), null);
            return;
        }
        String chatId = r.seg[2];
        JsonObject channel = chatChannel(chatId);
        StringBuilder body = new StringBuilder();
        if (page.equals("channel-users")) {
            body.append("<ul>");
            for (Map.Entry<String, JsonElement> account : obj(state, "chatAccounts").entrySet()) {
                if (arr(account.getValue().getAsJsonObject(), "channelAccess").toString().contains("\"" + chatId + "\""))
                    body.append("<li>").append(escape(str(account.getValue().getAsJsonObject(), "nickname"))).append("</li>");
            }
        } else {
            body.append("<ul>");
            for (JsonElement m : arr(obj(state, "chatMessages"), chatId)) {
                JsonObject message = m.getAsJsonObject();
                String link = "text".equals(str(message, "type")) ? ""
                        : " <a href=\"chat" + str(message, "type") + "download://" + str(message, "id")
                        + ("video".equals(str(message, "type")) ? "" : "?filename=" + escape(str(message, "filename"))) + "\">" + escape(str(message, "filename")) + "</a>";
                body.append("<li>").append(escape(str(message, "message"))).append(link).append("</li>");
            }
        }
        html(r, channel == null ? chatId : str(channel, "label"), body.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- file share, search, files

    /** File share: upload (Basic deviceId:connectToken), the share page, the downloads. */
    private void fileShare(Req r) throws IOException {
        String s0 = r.seg[0];
        JsonArray files = arr(state, "files");
        if (s0.equals("upload")) {
            String[] credentials = r.basic();
            JsonObject device = credentials == null ? null : (JsonObject) obj(state, "devices").get(credentials[0]);
            if (device == null || !credentials[1].equals(str(device, "connectToken"))) {
                unauthorized(r);
                return;
            }
            Object[] file = r.parts().get("file");
            JsonObject ref = new JsonObject();
            String id = newId();
            ref.addProperty("id", id);
            ref.addProperty("fileName", (String) file[0]);
            ref.addProperty("contentType", (String) file[1]);
            ref.addProperty("etag", sha1((byte[]) file[2]));
            ref.addProperty("preSignedURL", base + "/fileshare/dl/" + id + "/" + file[0]);
            Files.write(new File(uploadDir(), "share-" + id).toPath(), (byte[]) file[2]);
            files.add(ref);
            save();
            json(r, ref);
        } else if (s0.equals("home")) {
            StringBuilder body = new StringBuilder("<ul>");
            List<JsonElement> all = new ArrayList<>();
            arr(component(r.seg[1]), "files").forEach(all::add);
            files.forEach(all::add);
            for (JsonElement f : all) {
                JsonObject file = f.getAsJsonObject();
                String mark = str(file, "id").equals(r.query.get("uploadedFileId")) ? " (neu)" : "";
                body.append("<li><a href=\"javascript:Android.handleLink('").append(str(file, "etag")).append("','")
                        .append(escape(str(file, "fileName"))).append("','").append(str(file, "contentType")).append("','")
                        .append(str(file, "preSignedURL")).append("')\">").append(escape(str(file, "fileName"))).append("</a>").append(mark).append("</li>");
            }
            html(r, str(component(r.seg[1]), "title"), body.append("</ul>").toString());
        } else {
            File upload = new File(uploadDir(), "share-" + r.seg[1]);
            file(r, upload.exists() ? upload : cdnFile("fileshare/" + r.seg[2]), r.seg[2]);
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** /search/{app}/{list}/_search?q=: entries whose titles hold every word, the last one (with *) as a prefix. */
    private void search(Req r) throws IOException {
        String[] words = r.query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray hits = new JsonArray();
        for (JsonElement e : arr(component(r.seg[1]), "entries")) {
            JsonObject entry = e.getAsJsonObject();
            List<String> titleWords = List.of(String.valueOf(str(entry, "title")).toLowerCase(Locale.ROOT).split("\\W+"));
            boolean match = true;
            for (String word : words) {
                String w = word.replace("*", "");
                match &= word.endsWith("*") ? titleWords.stream().anyMatch(t -> t.startsWith(w)) : titleWords.contains(w);
            }
            if (match) {
                JsonObject hit = new JsonObject();
                hit.addProperty("_id", str(entry, "id"));
                JsonObject source = new JsonObject();
                source.addProperty("title", str(entry, "title"));
                hit.add("_source", source);
                hits.add(hit);
            }
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("total", hits.size());
        inner.add("hits", hits);
        JsonObject reply = new JsonObject();
        reply.addProperty("took", 0);
        reply.add("hits", inner);
        json(r, reply);
    }

    /** A CDN file: the seed's, or an upload (_uploads/). */
    private File cdnFile(String path) {
        if (path.startsWith("_uploads/"))
            return new File(uploadDir(), path.substring(9));
        return new File(new File(data, "cdn"), path);
    }

    /** Serves a file with its length and type. */
    private static void file(Req r, File file, String downloadName) throws IOException {
        if (!file.isFile() || file.getName().contains("..")) {
            text(r, 404, "nicht gefunden");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String type = Files.probeContentType(file.toPath());
        String name = file.getName();
        if (name.endsWith(".html")) type = "text/html; charset=utf-8";
        if (type == null) type = "application/octet-stream";
        if (downloadName != null)
            r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + downloadName + "\"");
        send(r.ex, 200, type, bytes);
    }
}
