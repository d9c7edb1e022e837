/*
 * Stand-in for the app's portal server (not reachable from here): a small JDK HttpServer on the
 * loopback address. It answers the update check against the version it is configured with, builds the
 * web bundle (a zip of a small page) and publishes its md5 with the API rows that map apiCodes to its
 * own URLs, serves the ad image, the APK and a PDF, stores the Bluetooth records and the uploaded
 * files it is sent, prices orders from what is posted, and echoes the other API calls.
 */
package standin;

import static standin.Http.digest;
import static standin.Http.hex;
import static standin.Http.readAll;
import static standin.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PortalServer {
    public static final String API_PATH = "/service-portal/api";
    private static final long BUNDLE_TIME = 1735689600000L;
    public static final String[] API_CODES = {"KR-Advertise-IMG", "kr-app-gateway", "KR-UPLOAD", "KR-PAY", "KR-USER-INFO"};
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>KR</title></head><body>"
            + "<h1>KR车主</h1><div id=\"log\"></div><script>"
            + "function show(t){var p=document.createElement('p');p.textContent=t;document.getElementById('log').appendChild(p);}"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){"
            + "WebViewJavascriptBridge.registerHandler('iOSCallJS',function(d,cb){show(d);cb('ok');});"
            + "WebViewJavascriptBridge.callHandler('JSCalliOS',{apiCode:'APP_DB',apiData:{arr:[{type:3,classType:'String',key:'UserAPPVersion'}]}},show);"
            + "});</script></body></html>";

    // What the server publishes; a run or a test may change it.
    public volatile String latestVersion = "1.0.0";
    public volatile boolean forceUpdate;
    public volatile String describe = "1. 修复已知问题\n2. 优化蓝牙钥匙连接";
    public volatile int bundleVersion = 1;
    /** The md5 published with the bundle; null publishes the md5 of the zip that is served. */
    public volatile String publishedMd5;
    /** When set, every portal call answers isSuccessful false with this message. */
    public volatile String errorMsg;
    public volatile int adSeconds = 3;
    public volatile boolean recordsAccepted = true;

    public final List<JsonObject> records = new CopyOnWriteArrayList<>();
    public final List<File> uploads = new CopyOnWriteArrayList<>();
    public final List<JsonObject> calls = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final File uploadDir;
    private final byte[] adImage;

    public PortalServer(File dataDir) throws IOException {
        uploadDir = new File(dataDir, "uploads");
        uploadDir.mkdirs();
        adImage = image(new Color(0xFF, 0x8F, 0x00));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(API_PATH, this::portal);
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::files);
        http.start();
    }

    public String apiBaseUrl() {
        return url(API_PATH);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    private void portal(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange);
        calls.add(request);
        String code = request.getAsJsonObject("header").get("code").getAsString();
        JsonObject body = request.getAsJsonObject("body");
        JsonObject result = new JsonObject();
        if (errorMsg != null) {
            send(exchange, failure(errorMsg));
            return;
        }
        if ("PUB-APP-BBJC".equals(code)) {
            boolean older = compareVersions(body.get("version").getAsString(), latestVersion) < 0;
            result.addProperty("isUpdate", older ? 1 : 0);
            result.addProperty("constraintUpdate", older && forceUpdate ? 1 : 0);
            result.addProperty("describe", describe);
            result.addProperty("versionUrl", url("/files/kr-user-" + latestVersion + ".apk"));
        } else if ("PUB-APP-PZWJ".equals(code)) {
            byte[] zip = bundle();
            result.addProperty("version", bundleVersion);
            result.addProperty("url", url("/files/web-" + bundleVersion + ".zip"));
            result.addProperty("md5", publishedMd5 != null ? publishedMd5 : hex(digest("MD5", zip)));
            JsonArray rows = new JsonArray();
            for (String apiCode : API_CODES) {
                JsonObject row = new JsonObject();
                row.addProperty("apiCode", apiCode);
                row.addProperty("apiData", url("/api/" + apiCode));
                row.addProperty("apiRequestMethod", 1);
                rows.add(row);
            }
            result.add("rows", rows);
            result.add("map", new JsonObject());
        } else {
            send(exchange, failure("未知的接口：" + code));
            return;
        }
        send(exchange, success(result));
    }

    private void api(HttpExchange exchange) throws IOException {
        String code = exchange.getRequestURI().getPath().substring("/api/".length());
        if ("KR-UPLOAD".equals(code)) {
            upload(exchange);
            return;
        }
        JsonObject request = readJson(exchange);
        request.addProperty("apiCode", code);
        calls.add(request);
        if ("KR-Advertise-IMG".equals(code)) {
            JsonObject info = new JsonObject();
            info.addProperty("ImageID", url("/files/ad.png"));
            info.addProperty("time", adSeconds);
            JsonArray infos = new JsonArray();
            infos.add(info);
            JsonObject result = new JsonObject();
            result.add("info", infos);
            result.addProperty("msg", "");
            send(exchange, success(result));
        } else if ("kr-app-gateway".equals(code)) {
            if (!recordsAccepted) {
                send(exchange, failure("记录保存失败"));
                return;
            }
            for (JsonElement record : request.getAsJsonObject("body").getAsJsonArray("list")) {
                records.add(record.getAsJsonObject());
            }
            send(exchange, success(null));
        } else if ("KR-PAY".equals(code)) {
            send(exchange, order(request));
        } else {
            request.remove("apiCode");
            send(exchange, success(request));
        }
    }

    /** Prices the posted order: a WeChat prepay and an Alipay order string, both signed. */
    private JsonObject order(JsonObject request) throws IOException {
        if (!request.has("orderNo") || !request.has("amount")) {
            return failure("缺少订单号或金额");
        }
        String orderNo = request.get("orderNo").getAsString();
        String amount = request.get("amount").getAsString();
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String prepayId = "wx" + hex(digest("MD5", orderNo.getBytes(StandardCharsets.UTF_8))).substring(0, 24);
        String orderInfo = "out_trade_no=" + orderNo + "&total_amount=" + amount + "&timestamp=" + timeStamp;
        JsonObject result = new JsonObject();
        result.addProperty("prepay_id", prepayId);
        result.addProperty("nonce_str", nonce);
        result.addProperty("timeStamp", timeStamp);
        result.addProperty("sign", hex(digest("MD5", (prepayId + nonce + timeStamp).getBytes(StandardCharsets.UTF_8))).toUpperCase());
        result.addProperty("orderInfor", orderInfo + "&sign=" + hex(digest("SHA-256", orderInfo.getBytes(StandardCharsets.UTF_8))));
        return success(result);
    }

    /** Stores each file part of a multipart form and answers what it stored. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject result = new JsonObject();
        JsonArray files = new JsonArray();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = between(headers, "name=\"");
            String fileName = between(headers, "filename=\"");
            if (fileName == null) {
                result.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                File stored = new File(uploadDir, System.nanoTime() + "-" + new File(fileName).getName());
                Files.write(stored.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                uploads.add(stored);
                JsonObject file = new JsonObject();
                file.addProperty("field", name);
                file.addProperty("name", fileName);
                file.addProperty("size", stored.length());
                files.add(file);
            }
        }
        result.add("files", files);
        send(exchange, success(result));
    }

    private void files(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] content;
        if (name.equals("web-" + bundleVersion + ".zip")) {
            content = bundle();
        } else if (name.equals("ad.png")) {
            content = adImage;
        } else if (name.equals("kr-user-" + latestVersion + ".apk")) {
            content = ("KR车主 " + latestVersion).getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".pdf")) {
            content = ("%PDF-1.4\n% " + name + "\n%%EOF\n").getBytes(StandardCharsets.UTF_8);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** The web bundle of the published version: index.html at its root, the same bytes each time. */
    private byte[] bundle() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry page = new ZipEntry("index.html");
            page.setTime(BUNDLE_TIME);
            zip.putNextEntry(page);
            zip.write(PAGE.replace("<h1>KR车主</h1>", "<h1>KR车主 v" + bundleVersion + "</h1>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static byte[] image(Color color) throws IOException {
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 360, 640);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String between(String text, String start) {
        int i = text.indexOf(start);
        return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
    }

    private static JsonObject success(JsonObject resultData) {
        JsonObject body = new JsonObject();
        body.addProperty("isSuccessful", true);
        body.addProperty("errorMsg", "");
        if (resultData != null) {
            body.add("resultData", resultData);
        }
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("isSuccessful", false);
        body.addProperty("errorMsg", message);
        JsonObject answer = new JsonObject();
        answer.add("body", body);
        return answer;
    }


    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
    }



}
