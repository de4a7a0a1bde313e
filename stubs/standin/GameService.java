/*
 * Stand-in for the SDK's API server and the game's server (not to be had here): this is the
 * game's server part, kept in memory.
 *
 * POST /game/login (oauthLoginServer), form field rsdk_param: a Hashtable's toString() text
 * "{key=value, key=value, ...}" with pid (the SDK user id), token (md5 of the SDK login token,
 * as the SDK hands it out), user_type, sdkserver_name, ... The token must match the API
 * stand-in's current session of that user. Answers
 *   {"status":"ok","data":{"pid":..., "pid_prefix":..., "user_type":..., "session":..., "login_time":...}}
 *   {"status":"fail","msg":"..."}
 * POST /game/order (r_order_url), fields amount, role_id, server_id, user_id (the pid of a
 * login above), product_id, product_name, coin_num, product_type, product_count, ext. Answers
 *   {"status":"ok","data":{"order_id":"..."}} or {"status":"fail","msg":"..."}
 */
package standin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

final class GameService {

    static final String PREFIX = "/game/";
    static final String LOGIN_PATH = "/game/login";
    static final String ORDER_PATH = "/game/order";

    // entries of a Hashtable's text are split at ", " followed by a key and "="
    private static final Pattern ENTRY_SEPARATOR = Pattern.compile(", (?=[A-Za-z0-9_]+=)");

    private final ApiService api;
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
    private long nextOrderId;

    GameService(ApiService api) {
        this.api = api;
        reset();
    }

    synchronized void reset() {
        sessions.clear();
        orders.clear();
        nextOrderId = 1;
    }

    synchronized StandinServer.Reply handle(String path, Map<String, String> form) {
        JSONObject answer;
        try {
            if (LOGIN_PATH.equals(path)) {
                answer = login(form);
            } else if (ORDER_PATH.equals(path)) {
                answer = order(form);
            } else {
                return StandinServer.Reply.notFound(path);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return StandinServer.Reply.json(answer.toString());
    }

    private JSONObject login(Map<String, String> form) throws JSONException {
        String text = form.get("rsdk_param");
        if (text == null) {
            return fail("missing rsdk_param");
        }
        Map<String, String> param = parseHashtableText(text);
        String pid = param.get("pid");
        String token = param.get("token");
        if (pid == null || pid.length() == 0 || token == null || token.length() == 0) {
            return fail("rsdk_param needs pid and token");
        }
        if (!api.sessionMatches(pid, token)) {
            return fail("token does not match the SDK session of user " + pid);
        }
        String serverName = param.get("sdkserver_name");
        String userType = param.get("user_type");
        JSONObject session = new JSONObject()
                .put("pid", pid)
                .put("pid_prefix", serverName == null || serverName.length() == 0 ? "" : serverName + "_")
                .put("user_type", userType == null ? "" : userType)
                .put("session", ApiService.randomText(32))
                .put("login_time", String.valueOf(System.currentTimeMillis() / 1000L));
        sessions.put(pid, session);
        return new JSONObject().put("status", "ok").put("data", session);
    }

    private JSONObject order(Map<String, String> form) throws JSONException {
        String userId = form.get("user_id");
        if (userId == null || !sessions.containsKey(userId)) {
            return fail("user " + userId + " has not logged in to the game");
        }
        String productId = form.get("product_id");
        if (productId == null || productId.length() == 0) {
            return fail("missing product_id");
        }
        float amount;
        try {
            amount = Float.parseFloat(form.get("amount"));
        } catch (RuntimeException e) {
            amount = -1f;
        }
        if (amount <= 0f) {
            return fail("bad amount " + form.get("amount"));
        }
        String orderId = String.format(Locale.US, "G%s%06d", userId, nextOrderId++);
        JSONObject order = new JSONObject(form).put("order_id", orderId).put("status", "created");
        orders.put(orderId, order);
        return new JSONObject().put("status", "ok").put("data", new JSONObject().put("order_id", orderId));
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", "fail").put("msg", msg);
    }

    /** "{a=1, b=2}" to a map; values are taken as they are (a Hashtable does not escape them). */
    static Map<String, String> parseHashtableText(String text) {
        Map<String, String> map = new HashMap<String, String>();
        String body = text.trim();
        if (body.startsWith("{") && body.endsWith("}")) {
            body = body.substring(1, body.length() - 1);
        }
        if (body.length() == 0) {
            return map;
        }
        for (String entry : ENTRY_SEPARATOR.split(body)) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                map.put(entry.substring(0, eq), entry.substring(eq + 1));
            }
        }
        return map;
    }
}
