/*
 * Stand-in for the Bluetooth key server (not reachable from here): a small JDK HttpServer on the
 * loopback address with in-memory users, key modules, bindings, grants and tokens. Request bodies are
 * AES-decrypted with the caller's check code (AES-128/ECB under half the md5 of the code written
 * twice, as spaced hex) and their signature (SHA-256 of the sorted fields and the app's secret) is
 * verified; answers are encrypted the same way. Bodies whose JSON head the app leaves blank are read
 * leniently: the "key": "value" pairs, and the text before the first "," as the leading value.
 */
package standin;

import static standin.Http.digest;
import static standin.Http.hex;
import static standin.Http.readAll;
import static standin.Http.send;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class KeyServer {
    public static final String BASE_PATH = "/bluetooth";
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"");
    private static final SecureRandom random = new SecureRandom();

    /** A key module fitted to a car. */
    public static class Device {
        public final String sn, vin, mac, matchCode, bindNumber, licenseNo;

        Device(String sn, String vin, String mac, String matchCode, String bindNumber, String licenseNo) {
            this.sn = sn;
            this.vin = vin;
            this.mac = mac;
            this.matchCode = matchCode;
            this.bindNumber = bindNumber;
            this.licenseNo = licenseNo;
        }
    }

    /** An owner's binding to a device; grants share it with other phones. */
    public static class Binding {
        public final Device device;
        public final String owner, bindNo, authCode, key;
        public volatile String learnStatus;
        public final Map<String, Grant> grants = new ConcurrentHashMap<>();

        Binding(Device device, String owner, String learnStatus) {
            this.device = device;
            this.owner = owner;
            this.learnStatus = learnStatus;
            bindNo = "BN" + randomHex(8);
            authCode = randomHex(8);
            key = randomHex(8);
        }
    }

    public static class Grant {
        public final String userPhone, authCode;
        public final long startTime, expireTime;

        Grant(String userPhone, long startTime, long expireTime) {
            this.userPhone = userPhone;
            this.startTime = startTime;
            this.expireTime = expireTime;
            authCode = randomHex(8);
        }
    }

    /** The secrets the server shares with its apps, by appId. */
    public final Map<String, String> appSecrets = new ConcurrentHashMap<>();
    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    public final List<Binding> bindings = new CopyOnWriteArrayList<>();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public volatile long tokenSeconds = 7200;
    /** While set, every login is answered as expired (504). */
    public volatile boolean expiredLogins;
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private final HttpServer http;

    public KeyServer(String appId, String appSecret) throws IOException {
        appSecrets.put(appId, appSecret);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(BASE_PATH, this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
    }

    public void addUser(String phone, String checkCode) {
        users.put(phone, checkCode);
    }

    public Device addDevice(String sn, String vin, String mac, String matchCode, String bindNumber, String licenseNo) {
        Device device = new Device(sn, vin, mac, matchCode, bindNumber, licenseNo);
        devices.put(sn, device);
        return device;
    }

    public Binding bind(String owner, Device device, String learnStatus) {
        Binding binding = new Binding(device, owner, learnStatus);
        bindings.add(binding);
        return binding;
    }

    public Binding bindingOf(String vin) {
        for (Binding binding : bindings) {
            if (binding.device.vin.equals(vin)) {
                return binding;
            }
        }
        return null;
    }

    /** Every token issued so far stops being valid. */
    public void expireTokens() {
        for (Object[] token : tokens.values()) {
            token[1] = 0L;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        paths.add(path);
        JsonObject request = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        String phone = request.get("phone").getAsString();
        String checkCode = users.get(phone);
        if (checkCode == null) {
            send(exchange, error("404", "用户不存在"));
            return;
        }
        String plain;
        try {
            plain = aes(Cipher.DECRYPT_MODE, checkCode, request.get("body").getAsString());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            send(exchange, error("400", "报文解密失败"));
            return;
        }
        if (!sign(request, plain).equals(request.get("sign").getAsString())) {
            send(exchange, error("401", "签名校验失败"));
            return;
        }
        Map<String, String> fields = new TreeMap<>();
        Matcher matcher = PAIR.matcher(plain);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        int comma = plain.indexOf("\",");
        String leading = comma < 0 ? "" : plain.substring(0, comma);
        JsonObject answer;
        if ("/bt/user/sdkLogin".equals(path)) {
            answer = login(phone, checkCode, fields);
        } else if (!validToken(fields.get("token"), phone)) {
            answer = error("504", "token已过期，请重新登录");
        } else {
            answer = route(path, phone, leading, fields);
        }
        if (answer.has("body")) {
            try {
                answer.addProperty("body", aes(Cipher.ENCRYPT_MODE, checkCode, answer.get("body").toString()));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        send(exchange, answer);
    }

    private JsonObject route(String path, String phone, String leading, Map<String, String> fields) {
        switch (path) {
            case "/bt/key/queryBindLists": {
                JsonArray bound = new JsonArray();
                JsonArray granted = new JsonArray();
                for (Binding binding : bindings) {
                    if (binding.owner.equals(phone)) {
                        bound.add(entry(binding, binding.authCode));
                    } else if (activeGrant(binding, phone) != null) {
                        granted.add(entry(binding, activeGrant(binding, phone).authCode));
                    }
                }
                JsonObject body = new JsonObject();
                body.add("bindDtos", bound);
                if (granted.size() > 0) {
                    body.add("grantDtos", granted);
                }
                return ok(body);
            }
            case "/bt/key/genKey": {
                Binding binding = byBindNo(fields.get("bindNo"));
                String index = binding == null ? null : keyIndex(binding, phone, fields.get("authCode"));
                if (index == null) {
                    return error("403", "无权限使用蓝牙钥匙");
                }
                JsonObject body = new JsonObject();
                body.addProperty("keyCount", randomHex(4).toUpperCase());
                body.addProperty("useTime", "24");
                body.addProperty("key", binding.key);
                body.addProperty("phoneIndex", index);
                return ok(body);
            }
            case "/bt/permission/genCmd": {
                Binding binding = byBindNo(leading);
                if (binding == null || keyIndex(binding, phone, fields.get("authCode")) == null) {
                    return error("403", "无权限使用蓝牙钥匙");
                }
                JsonObject body = new JsonObject();
                body.addProperty("cmd805", phoneInfo(phone));
                return ok(body);
            }
            case "/bt/key/queryBtList": {
                Device device = devices.get(leading);
                if (device == null) {
                    return error("404", "设备不存在");
                }
                JsonObject body = new JsonObject();
                body.addProperty("matchCode", device.matchCode);
                JsonArray addresses = new JsonArray();
                addresses.add(device.mac);
                body.add("btAddress", addresses);
                return ok(body);
            }
            case "": {
                Device device = null;
                for (Device candidate : devices.values()) {
                    if (leading.equals(candidate.bindNumber) || leading.equals(candidate.vin)) {
                        device = candidate;
                    }
                }
                if (device == null) {
                    return error("404", "设备不存在");
                }
                Binding binding = bindingOf(device.vin);
                if (binding != null && !binding.owner.equals(phone)) {
                    return error("409", "车辆已被其他用户绑定");
                }
                if (binding == null) {
                    binding = bind(phone, device, "FAILURE");
                }
                JsonObject body = new JsonObject();
                body.addProperty("btAddress", device.mac);
                body.addProperty("authCode", binding.authCode);
                body.addProperty("bindNo", binding.bindNo);
                body.addProperty("cmd805", phoneInfo(phone));
                body.addProperty("licenseNo", device.licenseNo);
                body.addProperty("matchCode", device.matchCode);
                body.addProperty("sn", device.sn);
                body.addProperty("vin", device.vin);
                return ok(body);
            }
            case "/bt/permission/grant":
            case "/bt/permission/revoke": {
                Binding binding = leading.startsWith(phone) ? bindingOf(leading.substring(phone.length())) : null;
                if (binding == null || !binding.owner.equals(phone)) {
                    return error("403", "您不是该车辆的车主");
                }
                String userPhone = fields.getOrDefault("userPhone", "");
                if (path.endsWith("revoke")) {
                    return binding.grants.remove(userPhone) == null ? error("404", "未找到该手机号的授权") : ok(new JsonObject());
                }
                if (userPhone.isEmpty() || !users.containsKey(userPhone)) {
                    return error("404", "被授权用户不存在");
                }
                binding.grants.put(userPhone, new Grant(userPhone, Long.parseLong(fields.get("startTime")), Long.parseLong(fields.get("expireTime"))));
                return ok(new JsonObject());
            }
            case "/bt/permission/learnStatus": {
                Binding binding = byBindNo(leading);
                if (binding == null || !binding.authCode.equals(fields.get("authCode"))) {
                    return error("403", "绑定信息不存在");
                }
                binding.learnStatus = fields.get("learnStatus");
                return ok(new JsonObject());
            }
            default:
                return error("404", "接口不存在");
        }
    }

    private JsonObject login(String phone, String checkCode, Map<String, String> fields) {
        if (expiredLogins) {
            return error("504", "token已过期，请重新登录");
        }
        if (!checkCode.equals(fields.get("checkCode")) || !phone.equals(fields.get("phone"))) {
            return error("403", "验证码错误");
        }
        JsonObject claims = new JsonObject();
        claims.addProperty("phone", phone);
        claims.addProperty("exp", tokenSeconds);
        String token = Base64.getEncoder().encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        tokens.put(token, new Object[]{phone, System.currentTimeMillis() + tokenSeconds * 1000});
        JsonObject body = new JsonObject();
        body.addProperty("token", token);
        return ok(body);
    }

    private boolean validToken(String token, String phone) {
        Object[] issued = token == null ? null : tokens.get(token);
        return issued != null && issued[0].equals(phone) && (Long) issued[1] > System.currentTimeMillis();
    }

    private Grant activeGrant(Binding binding, String phone) {
        Grant grant = binding.grants.get(phone);
        long now = System.currentTimeMillis();
        return grant != null && grant.startTime <= now && now < grant.expireTime ? grant : null;
    }

    /** The phone's key slot: "01" for the owner, from "02" for the phones granted a key. */
    private String keyIndex(Binding binding, String phone, String authCode) {
        if (binding.owner.equals(phone) && binding.authCode.equals(authCode)) {
            return "01";
        }
        Grant grant = activeGrant(binding, phone);
        if (grant != null && grant.authCode.equals(authCode)) {
            List<String> phones = new ArrayList<>(new TreeMap<>(binding.grants).keySet());
            return "0" + Math.min(9, phones.indexOf(phone) + 2);
        }
        return null;
    }

    private Binding byBindNo(String bindNo) {
        for (Binding binding : bindings) {
            if (binding.bindNo.equals(bindNo)) {
                return binding;
            }
        }
        return null;
    }

    private static JsonObject entry(Binding binding, String authCode) {
        JsonObject entry = new JsonObject();
        entry.addProperty("vin", binding.device.vin);
        entry.addProperty("bindNo", binding.bindNo);
        entry.addProperty("authCode", authCode);
        entry.addProperty("matchCode", binding.device.matchCode);
        entry.addProperty("learnStatus", binding.learnStatus);
        entry.addProperty("sn", binding.device.sn);
        JsonArray macs = new JsonArray();
        macs.add(binding.device.mac);
        entry.add("macAddress", macs);
        return entry;
    }

    /** The phone's identity written into the car's key module, as hex. */
    private static String phoneInfo(String phone) {
        return String.format("%0" + phone.length() * 2 + "X", new BigInteger(1, phone.getBytes(StandardCharsets.US_ASCII)));
    }

    private String sign(JsonObject request, String plainBody) {
        Map<String, String> params = new TreeMap<>();
        for (String name : new String[]{"transationid", "timestamp", "randomstr", "appId", "phone"}) {
            params.put(name, request.has(name) ? request.get(name).getAsString() : "");
        }
        params.put("body", plainBody);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getValue().trim().isEmpty()) {
                text.append(param.getKey()).append('=').append(param.getValue().trim()).append('&');
            }
        }
        text.append("secretKey=").append(appSecrets.getOrDefault(params.get("appId"), ""));
        return hex(digest("SHA-256", text.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase();
    }

    private static String aes(int mode, String checkCode, String text) throws GeneralSecurityException {
        String key = hex(digest("MD5", (checkCode + checkCode).getBytes(StandardCharsets.UTF_8))).substring(8, 24);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.DECRYPT_MODE) {
            String hexText = text.replace(" ", "");
            byte[] data = new byte[hexText.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        }
        StringBuilder out = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            out.append(String.format("%02X ", b));
        }
        return out.toString();
    }

    private static JsonObject ok(JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", "200");
        answer.addProperty("extMessage", "成功");
        answer.add("body", body);
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("extMessage", message);
        return answer;
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return hex(data).toUpperCase();
    }




}
