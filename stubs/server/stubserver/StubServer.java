/*
 * Stand-in for the app's web server, which can't be had: one plain HTTP server on a loopback port
 * serving GET /index.php?c=wphone&a=ACTION&go=1&... as shared/backend.md describes, with its
 * state in memory, loaded at start from a JSON data file. The app reaches it through the JVM's
 * http.proxyHost / http.proxyPort settings, so every host name the app uses arrives here.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds the users and orders arrays read from the data file and changes them in place, so each
 * request sees what earlier requests did until the server is stopped. The synchronized handle
 * turns the raw query into a map and sends answer's result as JSON, or serves an uploaded picture
 * by its path, or gives a 404. answer looks up the worker by user and the order by orderid, then
 * chooses on the a parameter, and hands any other action to orderStep. orderStep takes an order
 * from state 1 to 2, then 9, then 3, and only for the order's own worker. Each JSON reply is
 * status 1 with data, or status 0 with a message.
 */
public final class StubServer {
    /** Labour price for each started hour of repair. */
    static final int HOURLY_LABOUR = 30;

    private final HttpServer http;
    private final JsonArray users;
    private final JsonArray orders;
    private final Map<String, byte[]> pictures = new HashMap<>();

    private StubServer(String json) throws IOException {
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        users = data.getAsJsonArray("users");
        orders = data.getAsJsonArray("orders");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the data file's users and orders and points this JVM's HTTP proxy at it. */
    public static StubServer start(String dataFile) throws IOException {
        StubServer server = new StubServer(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/index.php".equals(path)) {
                JsonObject answer = answer(query(ex.getRequestURI().getRawQuery()), ex);
                send(ex, 200, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (pictures.containsKey(path)) {
                send(ex, 200, "image/jpeg", pictures.get(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(Map<String, String> q, HttpExchange ex) throws IOException {
        String action = q.getOrDefault("a", "");
        String user = q.get("user");
        JsonObject worker = find(users, "user", user);
        JsonObject order = find(orders, "orderid", q.get("orderid"));
        switch (action) {
            case "login":
                if (worker == null || !str(worker, "pass").equals(q.get("pass"))) {
                    return refuse("用户名或密码错误");
                }
                return ok(worker);
            case "reg":
                if (worker != null) {
                    return refuse("该手机号已注册");
                }
                return register(q);
            case "index":
                if (worker == null) {
                    return refuse("用户不存在");
                }
                JsonObject index = new JsonObject();
                index.addProperty("yorder", mine(user, 1, 2, 9).size());
                index.addProperty("neworder", withState(0).size());
                index.addProperty("pic", str(worker, "pic"));
                return ok(index);
            case "working":
                if (worker == null) {
                    return refuse("用户不存在");
                }
                worker.addProperty("zid", Integer.parseInt(q.get("zid")));
                return ok(fields("zid", worker.get("zid")));
            case "orderlist":
                return ok(withState(0));
            case "knockorder":
                if (order == null || state(order) != 0) {
                    return refuse("订单已被抢或不存在");
                }
                order.addProperty("worker", user);
                order.addProperty("state", 1);
                return ok(message("抢单成功"));
            case "appointment":
                return ok(mine(user, 1, 2, 9));
            case "oldorderlist":
                return ok(mine(user));
            case "payall":
                return ok(mine(user, 3, 4));
            case "myinfo":
            case "sex":
                if (worker == null) {
                    return refuse("用户不存在");
                }
                for (String key : new String[]{"tel", "pass", "address", "token", "faulttype", "map"}) {
                    if (q.containsKey(key) && !(key.equals("map") && q.get(key).isEmpty())) {
                        worker.addProperty(key, q.get(key));
                    }
                }
                if (q.containsKey("sex")) {
                    worker.addProperty("sex", Integer.parseInt(q.get("sex")));
                }
                return ok(worker);
            case "uploadlogo":
                byte[] picture = filePart(ex, "uploadlogo");
                if (picture == null) {
                    return refuse("没有上传文件");
                }
                pictures.put(picturePath(user), picture);
                if (worker != null) {
                    worker.addProperty("pic", picturePath(user));
                }
                return ok(message("上传成功"));
            case "out":
                return ok(message("已退出"));
            default:
                return orderStep(action, user, order, q);
        }
    }

    /** The steps of one order, each allowed only to its worker in the state before it. */
    private JsonObject orderStep(String action, String user, JsonObject order, Map<String, String> q) {
        int needed;
        switch (action) {
            case "repair":
            case "endorder":
            case "submoney":
            case "overorder":
                needed = action.equals("repair") ? 1 : action.equals("overorder") ? 9 : 2;
                break;
            default:
                return refuse("未知操作");
        }
        if (order == null || user == null || !user.equals(str(order, "worker"))) {
            return refuse("不是您的订单");
        }
        if (state(order) != needed) {
            return refuse("订单状态不对");
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject data;
        switch (action) {
            case "repair":
                order.addProperty("state", 2);
                order.addProperty("stime", String.valueOf(now));
                data = fields("message", "开始维修", "state", 2, "paymentno", str(order, "paymentno"));
                break;
            case "endorder":
                long hours = Math.max(1, (now - Long.parseLong(str(order, "stime")) + 3599) / 3600);
                order.addProperty("rtime", String.valueOf(now));
                order.addProperty("gmoney", String.valueOf(hours * HOURLY_LABOUR));
                data = fields("message", "工时已结束", "gmoney", str(order, "gmoney"), "rtime", str(order, "rtime"));
                break;
            case "submoney":
                BigDecimal part;
                try {
                    part = new BigDecimal(q.getOrDefault("paymentno", ""));
                } catch (NumberFormatException e) {
                    return refuse("金额格式不对");
                }
                String total = part.add(new BigDecimal(str(order, "gmoney"))).stripTrailingZeros().toPlainString();
                order.addProperty("state", 9);
                order.addProperty("paytime", q.getOrDefault("paytime", String.valueOf(now)));
                order.addProperty("paymentno", total);
                order.addProperty("money", total);
                order.addProperty("produce", q.getOrDefault("product", ""));
                order.addProperty("zmoney", "1".equals(q.get("payment")) ? total : "0");
                data = fields("message", "金额已提交", "state", 9, "paymentno", total, "zmoney", str(order, "zmoney"));
                break;
            default:
                order.addProperty("state", 3);
                data = fields("message", "订单已完成", "state", 3, "paymentno", str(order, "paymentno"),
                        "zmoney", str(order, "zmoney"));
                break;
        }
        return ok(data);
    }

    private JsonObject register(Map<String, String> q) {
        int id = 0;
        for (JsonElement u : users) {
            id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
        }
        String phone = q.get("user");
        JsonObject worker = fields("id", id + 1, "user", phone, "tel", phone, "pass", q.getOrDefault("pass", ""),
                "cname", q.getOrDefault("cname", ""), "token", q.getOrDefault("token", ""),
                "sex", Integer.parseInt(q.getOrDefault("sex", "1")), "faulttype", q.getOrDefault("faulttype", "water"),
                "address", q.getOrDefault("address", ""), "map", q.getOrDefault("map", ""), "zid", 0,
                "pic", pictures.containsKey(picturePath(phone)) ? picturePath(phone) : "",
                "water", 0, "electric", 0, "household", 0, "wash", 0, "money", "0");
        users.add(worker);
        return ok(message("注册成功"));
    }

    private static String picturePath(String user) {
        return "/upload/logo_" + user + ".jpg";
    }

    private JsonArray withState(int state) {
        JsonArray found = new JsonArray();
        for (JsonElement o : orders) {
            if (state(o.getAsJsonObject()) == state) {
                found.add(o);
            }
        }
        return found;
    }

    /** The worker's orders, in the given states, or all of them when none is given. */
    private JsonArray mine(String user, int... states) {
        JsonArray found = new JsonArray();
        for (JsonElement o : orders) {
            if (user != null && user.equals(str(o.getAsJsonObject(), "worker"))) {
                boolean wanted = states.length == 0;
                for (int s : states) {
                    wanted |= state(o.getAsJsonObject()) == s;
                }
                if (wanted) {
                    found.add(o);
                }
            }
        }
        return found;
    }

    private static JsonObject find(JsonArray records, String key, String value) {
        for (JsonElement r : records) {
            if (value != null && value.equals(str(r.getAsJsonObject(), key))) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    private static int state(JsonObject order) {
        return order.get("state").getAsInt();
    }

    private static String str(JsonObject record, String key) {
        JsonElement e = record.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject fields(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) pairs[i], (Number) v);
            } else {
                o.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        return o;
    }

    private static JsonObject message(String text) {
        return fields("message", text);
    }

    private static JsonObject ok(JsonElement data) {
        return fields("status", 1, "data", data);
    }

    private static JsonObject refuse(String text) {
        return fields("status", 0, "data", message(text));
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                q.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** The bytes of the multipart/form-data file field, or null when the request has none. */
    private static byte[] filePart(HttpExchange ex, String field) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String mark = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (int at = text.indexOf(mark); at >= 0; at = text.indexOf(mark, at + mark.length())) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + mark, headersEnd + 4);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            if (text.substring(at, headersEnd).contains("name=\"" + field + "\"") && next > headersEnd + 4) {
                return text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
