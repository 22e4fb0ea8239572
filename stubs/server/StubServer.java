// Stand-in for the servers that the SDK talks to, on 127.0.0.1: the real-name server (register,
// age, play time, pay check) and Xiaomi's login validation. It holds its data in memory only.
// Start by hand: java stubs/server/StubServer.java [path of sdk_params.properties]
package com.zalbefen.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Ages by channelId/openId. */
    private final Map<String, Integer> ages = new ConcurrentHashMap<>();
    /** Play seconds and their update time by projectId/channelId/openId. */
    private static final Map<String, String[]> playTimes = new ConcurrentHashMap<>();
    private final Properties settings = new Properties();
    private final String base;

    private StubServer(String settingsPath) throws Exception {
        try (InputStream in = new FileInputStream(settingsPath)) {
            settings.load(in);
        }
        base = URI.create(settings.getProperty("REALNAME_URL")).getPath();
    }

    /** Starts the server on the port of REALNAME_URL in the given settings file. */
    public static HttpServer start(String settingsPath) throws Exception {
        StubServer stub = new StubServer(settingsPath);
        URI uri = URI.create(stub.settings.getProperty("REALNAME_URL"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext("/", exchange -> {
            String reply;
            try {
                reply = stub.handle(exchange);
            } catch (Exception e) {
                reply = "{\"state\":\"-2\",\"data\":" + quote(String.valueOf(e)) + "}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? args[0] : "src/main/assets/sdk_params.properties");
        System.out.println("stub server on " + server.getAddress());
    }

    private String handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals(URI.create(settings.getProperty("LOGIN_VALIDATE_URL")).getPath())) {
            return loginValidate(form(body));
        } else if (path.equals(base + "/playTime")) {
            return post ? savePlayTime(body) : playTime(query);
        } else if (path.equals(base + "/checkPay")) {
            return checkPay(query);
        } else if (path.equals(base)) {
            return post ? register(body) : age(query.get("channelId"), query.get("openId"));
        } else if (path.startsWith(base + "/")) {
            // {base}/{channelId}/{projectId}?openId=
            return age(path.substring(base.length() + 1).split("/")[0], query.get("openId"));
        }
        return "{\"state\":\"404\",\"data\":\"no such path\"}";
    }

    private String age(String channelId, String openId) {
        Integer age = ages.get(channelId + "/" + openId);
        if (age == null) {
            return "{\"state\":\"1\",\"data\":\"not registered\"}";
        }
        return "{\"state\":\"0\",\"data\":{\"channelId\":" + quote(channelId) + ",\"openId\":" + quote(openId)
                + ",\"age\":" + age + "}}";
    }

    private String register(String body) {
        String id = field(body, "IDCard");
        String name = field(body, "name");
        if (!isIDNumber(id)) {
            return "{\"state\":\"2\",\"data\":\"身份证号不正确\"}";
        }
        if (name.length() < 2) {
            return "{\"state\":\"3\",\"data\":\"姓名不正确\"}";
        }
        LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        int age = Period.between(birth, LocalDate.now()).getYears();
        ages.put(field(body, "channelId") + "/" + field(body, "openId"), age);
        return "{\"state\":\"0\",\"data\":{\"age\":" + age + "}}";
    }

    private String playTime(Map<String, String> query) {
        String[] record = playTimes.get(query.get("projectId") + "/" + query.get("channelId") + "/" + query.get("openId"));
        if (record == null) {
            return "{\"state\":\"-1\",\"data\":\"\"}";
        }
        return "{\"state\":\"0\",\"data\":{\"channelId\":" + quote(query.get("channelId")) + ",\"openId\":"
                + quote(query.get("openId")) + ",\"playTime\":" + record[0] + ",\"update_at\":" + quote(record[1]) + "}}";
    }

    private String savePlayTime(String body) {
        int seconds = Integer.parseInt(field(body, "playTime"));
        playTimes.put(field(body, "projectId") + "/" + field(body, "channelId") + "/" + field(body, "openId"),
                new String[]{String.valueOf(seconds), LocalDateTime.now().format(TIME)});
        return "{\"state\":\"0\",\"data\":\"\"}";
    }

    /** Adults may pay; a minor may pay per purchase (money in fen) nothing under 8, 50 yuan under 16, else 100. */
    private String checkPay(Map<String, String> query) {
        int age = Integer.parseInt(query.get("age"));
        int money = Integer.parseInt(query.get("money"));
        int limit = age < 8 ? 0 : age < 16 ? 5000 : 10000;
        if (age >= 18 || money <= limit) {
            return "{\"state\":\"0\",\"data\":\"ok\"}";
        }
        return "{\"state\":\"1\",\"data\":" + quote("未满" + (age < 8 ? 8 : age < 16 ? 16 : 18)
                + "周岁的用户单笔充值不得超过" + limit / 100 + "元") + "}";
    }

    /** Xiaomi's login validation: the signature, then 407 adult, 408 minor, 409 not registered. */
    private String loginValidate(Map<String, String> form) throws Exception {
        String signed = String.format("appId=%s&session=%s&uid=%s", form.get("appId"), form.get("session"), form.get("uid"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(settings.getProperty("PRIVATE_KEY").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder signature = new StringBuilder();
        for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
            signature.append(String.format("%02x", b));
        }
        if (!signature.toString().equals(form.get("signature"))) {
            return "{\"errcode\":1525,\"errMsg\":\"signature mismatch\"}";
        }
        Integer age = ages.get(settings.getProperty("CHANNEL_ID") + "/" + form.get("uid"));
        if (age == null) {
            return "{\"errcode\":200,\"adult\":409}";
        }
        return "{\"errcode\":200,\"adult\":" + (age >= 18 ? 407 : 408) + ",\"age\":" + age + "}";
    }

    private static boolean isIDNumber(String id) {
        if (!id.matches("[1-9]\\d{16}[0-9Xx]")) {
            return false;
        }
        try {
            if (LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE).isAfter(LocalDate.now())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == "10X98765432".charAt(sum % 11);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The string or number value of name in a flat JSON object, or "". */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))").matcher(json);
        if (!m.find()) {
            return "";
        }
        return m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    private static String quote(String s) {
        return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
