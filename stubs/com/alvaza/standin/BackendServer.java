/*
 * Stand-in for the company's backend (engine and portal), which is not part of this project: a
 * small HTTP server on loopback doing the work the app's calls need, from the data files beside
 * it (backend/). It checks and changes passwords, keeps sessions by cookie, registers devices and
 * gives them auth keys, keeps push messages, their read state and the badge counts, and serves
 * the sites, images and files. Run it alone with main(port); tests start it in-process.
 */
package com.alvaza.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int RESULT_OK = 0;
    public static final int RESULT_PASSWORD_NOT_MATCH = 20481;
    public static final int RESULT_NO_SESSION = 20482;
    public static final int RESULT_NO_AUTHORITY = 20484;
    public static final int RESULT_ACCOUNT_BLOCKED = 20485;
    private static final String SESSION_COOKIE = "KEMPSESSION";
    private static final String DATA = "/com/alvaza/standin/backend/";

    /** A device registered for push messages. */
    public static class Device {
        public final String authKey;
        public String pushID;
        public String userID;
        public String deviceID;
        public String packageName;
        public int notiCheck = 0;

        Device(String authKey) {
            this.authKey = authKey;
        }
    }

    /** A push message sent to a user's devices. */
    public static class Message {
        public final int messageID;
        public final String userID;
        public final JSONObject pushData;
        public boolean read = false;

        Message(int messageID, String userID, JSONObject pushData) {
            this.messageID = messageID;
            this.userID = userID;
            this.pushData = pushData;
        }
    }

    private final HttpServer mServer;
    private final String mBaseURL;
    private final JSONObject mAccounts;
    private final JSONObject mWhiteLabel;
    private final JSONObject mProvisioning;
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    private final List<String> mRequests = new ArrayList<>();

    /**
     * Starts on loopback; port 0 takes a free one.
     */
    public BackendServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mBaseURL = "http://127.0.0.1:" + mServer.getAddress().getPort();
        try {
            mAccounts = new JSONObject(text("accounts.json"));
            mWhiteLabel = new JSONObject(text("whiteLabeling.json"));
            mProvisioning = new JSONObject(text("provisioning.json"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on " + server.getBaseURL());
    }

    /** "http://127.0.0.1:port", without a trailing slash. */
    public String getBaseURL() {
        return mBaseURL;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The paths of the requests received so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    public synchronized Device getDevice(String authKey) {
        return mDevices.get(authKey);
    }

    public synchronized List<Message> getMessages() {
        return new ArrayList<>(mMessages);
    }

    /**
     * Changes a field of the provisioning reply, e.g. "useLogin".
     */
    public synchronized void setProvisioning(String key, Object value) throws JSONException {
        mProvisioning.put(key, value);
    }

    /**
     * Keeps a message for the user and hands it to the push service for each of the user's
     * devices, with the user's unread count as the badge. Returns the message.
     */
    public Message sendMessage(String userID, JSONObject content) throws JSONException {
        List<Device> targets = new ArrayList<>();
        Message message;
        synchronized (this) {
            message = new Message(mMessages.size() + 1, userID, new JSONObject(content.toString()));
            mMessages.add(message);
            message.pushData.put("messageID", message.messageID);
            message.pushData.put("badge", unread(userID));
            for (Device device : mDevices.values()) {
                if (userID.equals(device.userID) && device.pushID != null) targets.add(device);
            }
        }
        for (Device device : targets) {
            Map<String, String> data = new HashMap<>();
            data.put("pushType", "message");
            data.put("pushData", message.pushData.toString());
            data.put("badge", String.valueOf(message.pushData.getInt("badge")));
            PushService.send(device.pushID, data);
        }
        return message;
    }

    private int unread(String userID) {
        int count = 0;
        for (Message m : mMessages) {
            if (!m.read && m.userID.equals(userID)) count++;
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // The app sends "//App/...": read as text, a URI would take "App" for a host.
            String[] target = exchange.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0], "UTF-8").replaceAll("/+", "/");
            Map<String, String> form = parseForm(target.length > 1 ? target[1] : null);
            if ("POST".equals(exchange.getRequestMethod())) {
                form.putAll(parseForm(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            synchronized (this) {
                mRequests.add(path);
            }
            JSONObject reply = api(exchange, path, form);
            if (reply != null) {
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            String file = path.endsWith("/GetFile") ? "www/files/" + form.get("Id") : "www" + path;
            InputStream in = file.contains("..") ? null : BackendServer.class.getResourceAsStream(DATA + file);
            if (in == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, contentType(file), read(in));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The JSON reply of an API call, or null when the path names a file.
     */
    private synchronized JSONObject api(HttpExchange exchange, String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/App/KEMPAppApi/whiteLabeling":
                return ok(new JSONObject(withBase(mWhiteLabel.toString())));
            case "/App/KEMPAppApi/provisioning": {
                JSONObject value = new JSONObject(withBase(mProvisioning.toString()));
                value.put("result", RESULT_OK);
                return ok(value);
            }
            case "/App/KEMPAppApi/SignIn":
                return ok(signIn(exchange, form.get("account"), form.get("password")));
            case "/App/KEMPAppApi/ChangePW":
                return ok(changePassword(exchange, form.get("account"), form.get("password"), form.get("newPassword")));
            case "/App/KEMPAppApi/SignOut":
                mSessions.remove(session(exchange));
                return new JSONObject().put("result", "OK");
            case "/mobile/register":
                return register(form);
            case "/mobile/readMessage":
                return readMessage(form);
            case "/mobile/userByReadMessage":
                return userByReadMessage(form);
            case "/mobile/notificationControl":
            case "/mobile/notificationReturn":
                return notification(form, path.endsWith("Control"));
            default:
                return null;
        }
    }

    private JSONObject signIn(HttpExchange exchange, String accountID, String password) throws JSONException {
        JSONObject account = mAccounts.optJSONObject(accountID == null ? "" : accountID);
        JSONObject value = new JSONObject();
        if (account == null || !account.getString("password").equals(password)) {
            return value.put("result", RESULT_PASSWORD_NOT_MATCH);
        }
        if (account.optBoolean("blocked")) return value.put("result", RESULT_ACCOUNT_BLOCKED);
        if (account.optBoolean("noAuthority")) return value.put("result", RESULT_NO_AUTHORITY);

        String session = UUID.randomUUID().toString();
        mSessions.put(session, accountID);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
        JSONObject provisioning = new JSONObject(withBase(mProvisioning.toString()));
        value.put("result", RESULT_OK);
        value.put("appInfo", provisioning.getJSONObject("appInfo"));
        value.put("appList", provisioning.getJSONArray("appList"));
        value.put("homeURL", provisioning.getString("homeURL"));
        value.put("userModel", account.getJSONObject("userModel"));
        return value;
    }

    private JSONObject changePassword(HttpExchange exchange, String accountID, String password, String newPassword) throws JSONException {
        JSONObject account = mAccounts.optJSONObject(accountID == null ? "" : accountID);
        JSONObject value = new JSONObject();
        if (account == null || !accountID.equals(mSessions.get(session(exchange)))) {
            return value.put("result", RESULT_NO_SESSION);
        }
        if (!account.getString("password").equals(password)) {
            return value.put("result", RESULT_PASSWORD_NOT_MATCH);
        }
        account.put("password", newPassword);
        return value.put("result", RESULT_OK);
    }

    private JSONObject register(Map<String, String> form) throws JSONException {
        Device device = null;
        for (Device d : mDevices.values()) {
            if (d.deviceID != null && d.deviceID.equals(form.get("deviceID"))
                    && d.packageName != null && d.packageName.equals(form.get("packageName"))) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device(UUID.randomUUID().toString());
            mDevices.put(device.authKey, device);
        }
        device.deviceID = form.get("deviceID");
        device.packageName = form.get("packageName");
        device.pushID = form.get("pushID");
        device.userID = form.get("userID");
        return new JSONObject().put("result", "OK").put("authKey", device.authKey);
    }

    /**
     * Marks one message read ({authKey, messageID}), or all of the device user's messages when no
     * messageID is given.
     */
    private JSONObject readMessage(Map<String, String> form) throws JSONException {
        String authKey = form.containsKey("authKey") ? form.get("authKey") : form.get("pushID");
        Device device = mDevices.get(authKey == null ? "" : authKey);
        if (device == null) return new JSONObject().put("resultCode", 1);
        for (Message m : mMessages) {
            if (m.userID.equals(device.userID)
                    && (!form.containsKey("messageID") || String.valueOf(m.messageID).equals(form.get("messageID")))) {
                m.read = true;
            }
        }
        return new JSONObject().put("resultCode", 0).put("badge", unread(device.userID));
    }

    /**
     * Marks every message of the user read: 0 when some were unread, 3 when none were.
     */
    private JSONObject userByReadMessage(Map<String, String> form) throws JSONException {
        Device device = mDevices.get(form.get("pushID") == null ? "" : form.get("pushID"));
        if (device == null) return new JSONObject().put("resultCode", 1);
        String userID = form.get("userID") != null ? form.get("userID") : device.userID;
        int unread = userID != null ? unread(userID) : 0;
        for (Message m : mMessages) {
            if (m.userID.equals(userID)) m.read = true;
        }
        return new JSONObject().put("resultCode", unread > 0 ? 0 : 3).put("badge", 0);
    }

    /**
     * notificationControl stores the device's setting ("0" on, "1" off; "-1" only asks);
     * notificationReturn answers it.
     */
    private JSONObject notification(Map<String, String> form, boolean control) throws JSONException {
        Device device = mDevices.get(form.get("pushID") == null ? "" : form.get("pushID"));
        if (device == null) return new JSONObject().put("resultCode", 1);
        String check = form.get("isNotiCheck");
        if (control && check != null && !check.equals("-1")) {
            device.notiCheck = Integer.parseInt(check);
        }
        return new JSONObject().put("resultCode", 0).put("isNotiCheck", device.notiCheck);
    }

    private String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) return pair[1];
                }
            }
        }
        return "";
    }

    private static JSONObject ok(JSONObject value) throws JSONException {
        return new JSONObject().put("result", "OK").put("value", value);
    }

    /** Data files write "{server}" where the server's own address belongs. */
    private String withBase(String text) {
        return text.replace("{server}", mBaseURL);
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static String contentType(String file) {
        if (file.endsWith(".html")) return "text/html; charset=utf-8";
        if (file.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static String text(String name) throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream(DATA + name);
        if (in == null) throw new IOException("missing data file " + name);
        return new String(read(in), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
