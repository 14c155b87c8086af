/*
 * Stand-in for the app's web API, used by the tests and by the README's start: not the real
 * server, but a small working one on 127.0.0.1 that answers every call of APIInterface from the
 * data in stubs/api/data.json (users, tokens, serials, history, versions, packages), and serves the
 * files the app downloads: the thumbnail and each film, encrypted as StreamServer decrypts it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiStandIn {

    /** The folder of data.json, the plain film sample and the thumbnail. */
    public static final File FOLDER = new File(System.getProperty("basedir", "."), "stubs/api");

    /** The live data: calls change its tokens, serials and history, and a test may change it too. */
    public final JsonObject data;
    /** The API root for Globals.BASE_URL. */
    public final String baseUrl;

    private final HttpServer server;
    private final Map<String, byte[]> films = new HashMap<>();

    public ApiStandIn(JsonObject data) throws IOException, GeneralSecurityException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";

        // Each film is made at start from the plain sample, with that film's key.
        byte[] sample = Files.readAllBytes(new File(FOLDER, "film-sample.bin").toPath());
        for (JsonElement pack : data.getAsJsonArray("packages"))
            for (JsonElement lesson : pack.getAsJsonObject().getAsJsonArray("packages"))
                for (JsonElement movie : lesson.getAsJsonObject().getAsJsonArray("movies"))
                    films.put(movie.getAsJsonObject().getAsJsonObject("movie").get("hash").getAsString(),
                            encrypt(sample, movie.getAsJsonObject().get("password").getAsString(), data.get("header").getAsInt()));

        server.createContext("/api/", this::handle);
        server.start();
    }

    public static JsonObject readData() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(FOLDER, "data.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The header's first part in 63-byte blocks, the last one shorter (even empty), each
     * AES/CBC/PKCS5Padding with a zero IV; the rest as it is.
     */
    static byte[] encrypt(byte[] plain, String hexKey, int header) throws GeneralSecurityException {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++)
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 63;
        for (int start = 0; length == 63; start += 63) {
            length = Math.min(63, header - start);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            out.writeBytes(cipher.doFinal(plain, start, length));
        }
        out.write(plain, header, plain.length - header);
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("files/")) {
                String name = path.substring("files/".length());
                byte[] body = name.equals("thumb.png") ? Files.readAllBytes(new File(FOLDER, "thumb.png").toPath()) : films.get(name);
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
                return;
            }
            switch (path) {
                case "version/app/check":
                    answer(exchange, 200, ok(versions(Integer.parseInt(params.get("version")))));
                    return;
                case "login":
                    login(exchange, params);
                    return;
                case "g/link":
                    JsonArray links = new JsonArray();
                    links.add(baseUrl + "files/");
                    answer(exchange, 200, ok(links));
                    return;
            }
            JsonObject user = userOf(params.get("api_token"));
            if (user == null) {
                answer(exchange, 401, message("Unauthenticated."));
                return;
            }
            switch (path) {
                case "user":
                    answer(exchange, 200, profile(user));
                    return;
                case "student/package/movie":
                    answer(exchange, 200, JsonParser.parseString(data.get("packages").toString().replace("{base}", baseUrl)));
                    return;
                case "logout":
                    data.getAsJsonObject("tokens").remove(params.get("api_token"));
                    answer(exchange, 200, ok(new Gson().toJsonTree("logged out")));
                    return;
                case "student/store_serial":
                    String serial = user.get("system_serial_1").getAsString();
                    if (!serial.isEmpty() && !serial.equals(params.get("system_serial_1"))) {
                        answer(exchange, 403, message("این حساب روی دستگاه دیگری ثبت شده است."));
                        return;
                    }
                    user.addProperty("system_serial_1", params.get("system_serial_1"));
                    answer(exchange, 200, ok(profile(user)));
                    return;
                case "student/store_history":
                    JsonObject entry = new Gson().toJsonTree(params).getAsJsonObject();
                    entry.remove("api_token");
                    entry.add("student_id", user.get("id"));
                    data.getAsJsonArray("history").add(entry);
                    JsonObject date = new JsonObject();
                    date.addProperty("g", LocalDate.now().toString());
                    JsonObject stored = new JsonObject();
                    stored.add("student_id", user.get("id"));
                    stored.add("date", date);
                    answer(exchange, 200, ok(stored));
                    return;
            }
            send(exchange, 404, new byte[0]);
        } catch (RuntimeException e) {
            answer(exchange, 500, message(e.toString()));
        }
    }

    private void login(HttpExchange exchange, Map<String, String> params) throws IOException {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("mobile").getAsString().equals(params.get("mobile"))
                    && user.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                data.getAsJsonObject("tokens").add(token, user.get("id"));
                JsonObject answer = profile(user);
                answer.addProperty("api_token", token);
                answer(exchange, 200, ok(answer));
                return;
            }
        }
        answer(exchange, 422, message("شماره موبایل یا رمز عبور اشتباه است."));
    }

    /**
     * The version sent as old_version, and the newest as new_version when it is newer.
     */
    private JsonObject versions(int sent) {
        JsonObject answer = new JsonObject();
        JsonObject newest = null;
        for (JsonElement element : data.getAsJsonArray("versions")) {
            JsonObject version = JsonParser.parseString(element.toString().replace("{base}", baseUrl)).getAsJsonObject();
            if (version.get("version_code").getAsInt() == sent)
                answer.add("old_version", version);
            if (newest == null || version.get("version_code").getAsInt() > newest.get("version_code").getAsInt())
                newest = version;
        }
        if (newest != null && newest.get("version_code").getAsInt() > sent)
            answer.add("new_version", newest);
        return answer;
    }

    private JsonObject userOf(String token) {
        JsonElement id = token == null ? null : data.getAsJsonObject("tokens").get(token);
        if (id != null)
            for (JsonElement user : data.getAsJsonArray("users"))
                if (user.getAsJsonObject().get("id").equals(id))
                    return user.getAsJsonObject();
        return null;
    }

    /** The user's record as the app's Data reads it: all but the password. */
    private static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("password");
        return profile;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    private static void answer(HttpExchange exchange, int status, JsonElement body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
