/*
 * STAND-IN for the GateSonic web service (JSON over HTTP under /eBankingRestService.svc/). Accounts
 * and the sonic sessions they are logged into live in memory; an account's face picture is saved under
 * the uploads folder and served at /RestService/Uploads/<extension>/<account id>.<extension>. Each answer is
 * {"<Name>Result": {"ErrorCode": "OK" | <code>, ...}}, <Name> being the method name in camel case.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GateSonicService implements HttpHandler {

    static final String CONTEXT = "/eBankingRestService.svc/";
    static final String UPLOADS = "/RestService/Uploads/";
    static final String OK = "OK";
    static final String ACCOUNT_NOT_FOUND = "ACCOUNT_NOT_FOUND";
    static final String DUPLICATE_EMAIL = "DUPLICATE_EMAIL";
    static final String INVALID_SESSION = "INVALID_OR_EXPIRED_SONIC_SESSION";
    static final String SESSION_TAKEN = "EXIST_ACCOUNT_CONNECTED_TO_SESSION";
    static final String WRONG_PIN = "INVALID_PIN";
    static final String WRONG_BIOMETRIC = "INVALID_BIOMETRIC_ID";

    /** Request keys of the account fields, and the answer keys they are stored under. */
    private static final String[][] FIELDS = {
            {"aName", "Name"}, {"aLastName", "LastName"}, {"aEmail", "Email"}, {"aPin", "Pin"}};

    private final SonicAuthService sonicAuth;
    private final String appUsername;
    private final String appKey;
    private final File uploadsDir;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    private final Map<String, String> biometricIds = new HashMap<>();
    private final Map<String, String> sessionAccounts = new HashMap<>();

    public GateSonicService(SonicAuthService sonicAuth, String appUsername, String appKey, File uploadsDir) {
        this.sonicAuth = sonicAuth;
        this.appUsername = appUsername;
        this.appKey = appKey;
        this.uploadsDir = uploadsDir;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(CONTEXT.length()).split("/");
        JsonObject request = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            if (body.isJsonObject()) {
                request = body.getAsJsonObject();
            }
        }
        JsonObject result;
        try {
            switch (path[0]) {
                case "get_settings": result = getSettings(exchange); break;
                case "get_user_account": result = getUserAccount(request); break;
                case "register_account": result = registerAccount(request); break;
                case "update_account": result = updateAccount(request); break;
                case "biometric_or_pin_code_account_autentication": result = authenticate(request); break;
                case "login_session_account": result = loginSession(path[1], path[2]); break;
                case "logout_session_account": result = logoutSession(path[1], path[2]); break;
                default:
                    send(exchange, 404, answer("ErrorCode", "NotMethodFound"));
                    return;
            }
        } catch (RuntimeException | IOException e) {
            result = answer("ErrorCode", "SERVER_ERROR");
            result.addProperty("ErrorMessage", e.toString());
        }
        StringBuilder name = new StringBuilder();
        for (String word : path[0].split("_")) {
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        JsonObject answer = new JsonObject();
        answer.add(name + "Result", result);
        send(exchange, 200, answer);
    }

    private static JsonObject answer(String key, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(key, value);
        return object;
    }

    private static String text(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private JsonObject getSettings(HttpExchange exchange) {
        JsonObject result = answer("ErrorCode", OK);
        // The SonicAuth server is this server, reached the way the client reached it.
        result.addProperty("SonicAuthServerURL", exchange.getRequestHeaders().getFirst("Host"));
        result.addProperty("SonicAuthKey", appKey);
        result.addProperty("SonicAuthUserName", appUsername);
        return result;
    }

    private JsonObject findByEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (account.get("Email").getAsString().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject getUserAccount(JsonObject request) {
        JsonObject account = findByEmail(text(request, "aEmail"));
        if (account == null || !account.get("Pin").getAsString().equals(text(request, "aPin"))) {
            return answer("ErrorCode", ACCOUNT_NOT_FOUND);
        }
        JsonObject result = account.deepCopy();
        result.addProperty("ErrorCode", OK);
        return result;
    }

    /** Copies the given fields of the request into the account, and saves a sent face picture. */
    private void applyFields(JsonObject account, JsonObject request) throws IOException {
        for (String[] field : FIELDS) {
            String value = text(request, field[0]);
            if (value != null) {
                account.addProperty(field[1], value);
            }
        }
        String picture = text(request, "aFacePicture");
        if (picture != null) {
            String extension = text(request, "aPictureExtension");
            File folder = new File(uploadsDir, extension);
            folder.mkdirs();
            String name = account.get("AccountID").getAsString() + "." + extension;
            Files.write(new File(folder, name).toPath(), Base64.getMimeDecoder().decode(picture));
            account.addProperty("FaceURL", UPLOADS + extension + "/" + name);
        }
        String biometricId = text(request, "aBiometricId");
        if (biometricId != null) {
            biometricIds.put(account.get("AccountID").getAsString(), biometricId);
        }
    }

    private JsonObject registerAccount(JsonObject request) throws IOException {
        if (findByEmail(text(request, "aEmail")) != null) {
            return answer("ErrorCode", DUPLICATE_EMAIL);
        }
        JsonObject account = answer("AccountID", UUID.randomUUID().toString());
        account.addProperty("FaceURL", "");
        applyFields(account, request);
        accounts.put(account.get("AccountID").getAsString(), account);
        return withAccountId(account);
    }

    private static JsonObject withAccountId(JsonObject account) {
        JsonObject result = answer("ErrorCode", OK);
        result.add("AccountID", account.get("AccountID"));
        return result;
    }

    private JsonObject updateAccount(JsonObject request) throws IOException {
        JsonObject account = accounts.get(text(request, "aAccountId"));
        if (account == null) {
            return answer("ErrorCode", ACCOUNT_NOT_FOUND);
        }
        JsonObject other = findByEmail(text(request, "aEmail"));
        if (other != null && other != account) {
            return answer("ErrorCode", DUPLICATE_EMAIL);
        }
        applyFields(account, request);
        return withAccountId(account);
    }

    /** The session's code for this account: OK when the account is logged into the open session. */
    private String sessionCode(String accountId, String sessionId) {
        if (!sonicAuth.isSessionOpen(sessionId)) {
            return INVALID_SESSION;
        }
        String holder = sessionAccounts.get(sessionId);
        return holder == null || holder.equals(accountId) ? OK : SESSION_TAKEN;
    }

    private JsonObject loginSession(String accountId, String sessionId) {
        if (!accounts.containsKey(accountId)) {
            return answer("ErrorCode", ACCOUNT_NOT_FOUND);
        }
        JsonObject result = answer("ErrorCode", sessionCode(accountId, sessionId));
        if (OK.equals(result.get("ErrorCode").getAsString())) {
            sessionAccounts.put(sessionId, accountId);
            result.addProperty("CanUseFaceBiometricAutentication", biometricIds.containsKey(accountId));
        }
        return result;
    }

    private JsonObject logoutSession(String accountId, String sessionId) {
        String code = sessionCode(accountId, sessionId);
        if (OK.equals(code)) {
            sessionAccounts.remove(sessionId);
        }
        return answer("ErrorCode", code);
    }

    private JsonObject authenticate(JsonObject request) {
        String accountId = text(request, "aAccountId");
        String sessionId = text(request, "aSessionId");
        JsonObject account = accounts.get(accountId);
        if (account == null) {
            return answer("ErrorCode", ACCOUNT_NOT_FOUND);
        }
        String code = sessionCode(accountId, sessionId);
        if (OK.equals(code) && !accountId.equals(sessionAccounts.get(sessionId))) {
            code = INVALID_SESSION;
        } else if (OK.equals(code) && text(request, "aPin") != null) {
            code = account.get("Pin").getAsString().equals(text(request, "aPin")) ? OK : WRONG_PIN;
        } else if (OK.equals(code)) {
            String biometricId = text(request, "aBiometricId");
            code = biometricId != null && biometricId.equals(biometricIds.get(accountId)) ? OK : WRONG_BIOMETRIC;
        }
        JsonObject result = answer("ErrorCode", code);
        result.addProperty("AccountID", accountId);
        return result;
    }

    static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Serves the saved face pictures. */
    static class Uploads implements HttpHandler {
        private final File uploadsDir;

        Uploads(File uploadsDir) {
            this.uploadsDir = uploadsDir;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            File file = new File(uploadsDir, exchange.getRequestURI().getPath().substring(UPLOADS.length()));
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
