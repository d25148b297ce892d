package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the box server, the app's backend, which can't be had here: a JDK HttpServer on
 * this machine. It serves the no-ads goods and the pay dialogs' config from its catalogue file,
 * creates orders for known goods and verifies them. It stands in for a billing server too, so
 * every order is unpaid until a test's own call pays its goods. It records the caller reports.
 * <p>
 * Run: {@code java stubs/server/BoxServer.java [port] [catalogue.json]} (8090 and
 * stubs/server/catalogue.json by default); tests start it in-process.
 */
@SuppressWarnings("unchecked")
public class BoxServer {

    public final Map<String, Object> catalogue;
    public final List<String> reports = new CopyOnWriteArrayList<>();
    private final Set<String> paidGoods = ConcurrentHashMap.newKeySet();
    private final Map<String, String> orderGoods = new HashMap<>();
    private final HttpServer server;

    public BoxServer(int port, String cataloguePath) throws IOException {
        catalogue = (Map<String, Object>) parse(Files.readString(Path.of(cataloguePath)), new int[1]);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/box/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BoxServer server = new BoxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/server/catalogue.json");
        System.out.println("box server stand-in on http://127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A test's own call: the user has paid for these goods, so their orders verify as paid.
     */
    public void pay(String goodsId) {
        paidGoods.add(goodsId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> request = body.isBlank() ? Map.of() : (Map<String, Object>) parse(body, new int[1]);
        Object answer = answer(exchange.getRequestURI().getPath(), request, body);
        byte[] out = (answer == null ? "{\"rc\":404}" : write(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Object answer(String path, Map<String, Object> request, String body) {
        List<Map<String, Object>> goodsList = (List<Map<String, Object>>) catalogue.get("goods");
        switch (path) {
            case "/box/goods/no_ad_list":
                List<Object> goods = new ArrayList<>();
                for (Map<String, Object> item : goodsList) {
                    Map<String, Object> copy = new LinkedHashMap<>(item);
                    copy.put("hasBuy", paidGoods.contains(item.get("goodsId")));
                    goods.add(copy);
                }
                return Map.of("rc", 0, "data", Map.of("freeAdContent", catalogue.get("freeAdContent"), "goodsList", goods));
            case "/box/dialog/config":
                Map<String, Object> config = new LinkedHashMap<>((Map<String, Object>) catalogue.get("dialogConfig"));
                config.put("rc", 0);
                return config;
            case "/box/charge/create_order":
                for (Map<String, Object> item : goodsList) {
                    if (item.get("goodsId").equals(request.get("commodityId"))) {
                        String orderId = "order-" + (orderGoods.size() + 1);
                        orderGoods.put(orderId, (String) item.get("goodsId"));
                        return Map.of("rc", 0, "orderId", orderId, "amount", item.get("price"));
                    }
                }
                return Map.of("rc", 1, "msg", "unknown goods");
            case "/box/charge/verify":
                String paidFor = orderGoods.get(request.get("orderId"));
                return Map.of("rc", paidFor != null && paidGoods.contains(paidFor) ? 0 : 1);
            case "/box/caller/report":
                reports.add(body);
                return Map.of("rc", 0);
            default:
                return null;
        }
    }

    // JSON by hand: the stand-in runs as one source file on the JDK alone, which has no JSON parser.

    private static Object parse(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            at[0]++;
            while (Character.isWhitespace(s.charAt(at[0]))) {
                at[0]++;
            }
            if (s.charAt(at[0]) != '}' && s.charAt(at[0]) != ']') {
                do {
                    if (c == '{') {
                        String key = (String) parse(s, at);
                        at[0] = s.indexOf(':', at[0]) + 1;
                        map.put(key, parse(s, at));
                    } else {
                        list.add(parse(s, at));
                    }
                    while (Character.isWhitespace(s.charAt(at[0]))) {
                        at[0]++;
                    }
                } while (s.charAt(at[0]++) == ',');
            } else {
                at[0]++;
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder text = new StringBuilder();
            for (at[0]++; (c = s.charAt(at[0]++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(at[0]++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
                        at[0] += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                text.append(c);
            }
            return text.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) {
            at[0]++;
        }
        String literal = s.substring(start, at[0]);
        switch (literal) {
            case "true":
                return true;
            case "false":
                return false;
            case "null":
                return null;
            default:
                return literal.matches("-?\\d+") ? (Object) Long.parseLong(literal) : (Object) Double.parseDouble(literal);
        }
    }

    private static String write(Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                joiner.add(isMap ? write(((Map.Entry<?, ?>) item).getKey()) + ":" + write(((Map.Entry<?, ?>) item).getValue()) : write(item));
            }
            return joiner.toString();
        }
        if (value instanceof String) {
            StringBuilder text = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                text.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return text.append('"').toString();
        }
        return String.valueOf(value);
    }
}
