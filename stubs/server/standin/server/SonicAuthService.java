/*
 * STAND-IN for the SonicAuth server (the real one cannot be had): sessions, parties, properties and
 * sound tokens live in memory.
 * Wire format: every command is a form-encoded POST to "/" with the fields "command"
 * (Command.toString()), "appUsername", "appKey" and the command's arguments named by
 * Arguments.toString(); scanSound also sends "samples", its 16-bit big-endian samples in Base64.
 * The answer is <response><result>OK</result><name>value</name>...</response> with the values named
 * by Arguments.toString(), or <response><result>FAIL</result><error>text</error></response>.
 * getOTPData answers in <value> the address http://<Host>/sound/<sessionId>.wav: a GET there gets a
 * 1 s WAV of the session's tone. Each open session owns a token (0..19) that picks its tone:
 * 1000 + 100 * token Hz at 8000 Hz in sonic mode ("S"), 18500 + 100 * token Hz at 44100 Hz in
 * ultrasonic mode ("U"). scanSound answers the open session of that mode whose tone holds more than
 * half of the samples' energy.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SonicAuthService implements HttpHandler {

    private static final int TOKENS = 20;
    private static final Pattern SOUND = Pattern.compile("/sound/(.+)\\.wav");

    private static class Session {
        String password;
        String mode;
        int maxParties;
        int token;
        boolean locked;
        final Map<String, String> properties = new HashMap<>();
        final Map<String, Map<String, String>> parties = new LinkedHashMap<>();
    }

    /** A command that fails with this error text. */
    private static class Fail extends RuntimeException {
        Fail(String error) {
            super(error);
        }
    }

    private final String appUsername;
    private final String appKey;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Set<String> slots = new HashSet<>();
    private int lastId;

    public SonicAuthService(String appUsername, String appKey) {
        this.appUsername = appUsername;
        this.appKey = appKey;
    }

    /** True while the session is open. */
    public synchronized boolean isSessionOpen(String sessionId) {
        return sessions.containsKey(sessionId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        if (exchange.getRequestMethod().equals("GET")) {
            answer = sound(exchange.getRequestURI().getPath());
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        } else {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int eq = field.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(field.substring(0, eq), UTF_8), URLDecoder.decode(field.substring(eq + 1), UTF_8));
                }
            }
            answer = answer(form, exchange.getRequestHeaders().getFirst("Host")).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private synchronized String answer(Map<String, String> in, String host) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("result", "OK");
        try {
            if (!appUsername.equals(in.get("appUsername")) || !appKey.equals(in.get("appKey"))) {
                throw new Fail("Wrong app user name or key");
            }
            String command = String.valueOf(in.get("command"));
            switch (command) {
                case "openNewSession": {
                    Session session = new Session();
                    session.password = in.get("password");
                    session.mode = in.get("mode");
                    session.maxParties = Integer.parseInt(in.get("maxParties"));
                    session.token = freeToken(session.mode);
                    String sessionId = String.valueOf(++lastId);
                    sessions.put(sessionId, session);
                    out.put("sessionId", sessionId);
                    break;
                }
                case "closeSession":
                    session(in, true);
                    sessions.remove(in.get("sessionId"));
                    break;
                case "lockSession":
                    session(in, true).locked = true;
                    break;
                case "unlockSession":
                    session(in, true).locked = false;
                    break;
                case "getSessionStatus":
                    out.put("status", session(in, false).locked ? "1" : "0");
                    break;
                case "setSessionProperty":
                    session(in, true).properties.put(in.get("propertyName"), in.get("propertyValue"));
                    break;
                case "getSessionProperty":
                    out.put("value", property(session(in, false).properties, in.get("propertyName")));
                    break;
                case "connect": {
                    Session session = session(in, false);
                    if (session.locked) {
                        throw new Fail("Session is locked");
                    }
                    if (session.parties.size() >= session.maxParties) {
                        throw new Fail("Session is full");
                    }
                    Map<String, String> party = new HashMap<>();
                    if (!in.get("initialPropertyName").isEmpty()) {
                        party.put(in.get("initialPropertyName"), in.get("initialPropertyValue"));
                    }
                    String partyId = String.valueOf(++lastId);
                    session.parties.put(partyId, party);
                    out.put("partyId", partyId);
                    break;
                }
                case "disconnect": {
                    Session session = session(in, false);
                    party(session, in);
                    session.parties.remove(in.get("partyId"));
                    break;
                }
                case "setPartyProperty":
                    party(session(in, false), in).put(in.get("propertyName"), in.get("propertyValue"));
                    break;
                case "getPartyProperty":
                    out.put("value", property(party(session(in, false), in), in.get("propertyName")));
                    break;
                case "getSessionParties":
                    out.put("parties", "[" + String.join(",", session(in, true).parties.keySet()) + "]");
                    break;
                case "requestScanSlot": {
                    String slot = String.valueOf(++lastId);
                    slots.add(slot);
                    out.put("slot", slot);
                    break;
                }
                case "getOTPData":
                    session(in, true);
                    out.put("value", "http://" + host + "/sound/" + in.get("sessionId") + ".wav");
                    break;
                case "scanSound":
                    out.put("sessionId", scan(in));
                    break;
                default:
                    throw new Fail("Unknown command " + command);
            }
        } catch (RuntimeException e) {
            out.clear();
            out.put("result", "FAIL");
            out.put("error", e instanceof Fail ? e.getMessage() : e.toString());
        }
        StringBuilder xml = new StringBuilder("<response>");
        for (Map.Entry<String, String> tag : out.entrySet()) {
            String text = String.valueOf(tag.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(tag.getKey()).append('>').append(text).append("</").append(tag.getKey()).append('>');
        }
        return xml.append("</response>").toString();
    }

    private Session session(Map<String, String> in, boolean withPassword) {
        Session session = sessions.get(in.get("sessionId"));
        if (session == null) {
            throw new Fail("Unknown session");
        }
        if (withPassword && !session.password.equals(in.get("password"))) {
            throw new Fail("Wrong password");
        }
        return session;
    }

    private static Map<String, String> party(Session session, Map<String, String> in) {
        Map<String, String> party = session.parties.get(in.get("partyId"));
        if (party == null) {
            throw new Fail("Unknown party");
        }
        return party;
    }

    private static String property(Map<String, String> properties, String name) {
        if (!properties.containsKey(name)) {
            throw new Fail("Unknown property " + name);
        }
        return properties.get(name);
    }

    private int freeToken(String mode) {
        Set<Integer> used = new HashSet<>();
        for (Session session : sessions.values()) {
            if (session.mode.equals(mode)) {
                used.add(session.token);
            }
        }
        for (int token = 0; token < TOKENS; token++) {
            if (!used.contains(token)) {
                return token;
            }
        }
        throw new Fail("No free token");
    }

    private static int rate(String mode) {
        return mode.equals("S") ? 8000 : 44100;
    }

    private static int tone(Session session) {
        return (session.mode.equals("S") ? 1000 : 18500) + 100 * session.token;
    }

    /** The open session whose tone holds more than half of the samples' energy. */
    private String scan(Map<String, String> in) {
        String mode = in.get("mode");
        if (mode.equals("S") && !slots.contains(in.get("slot"))) {
            throw new Fail("Unknown scan slot");
        }
        byte[] data = Base64.getDecoder().decode(in.get("samples"));
        double[] samples = new double[data.length / 2];
        double energy = 0;
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] << 8) | (data[2 * i + 1] & 0xff));
            energy += samples[i] * samples[i];
        }
        for (Map.Entry<String, Session> session : sessions.entrySet()) {
            if (!session.getValue().mode.equals(mode)) {
                continue;
            }
            double w = 2 * Math.PI * tone(session.getValue()) / rate(mode);
            double re = 0;
            double im = 0;
            for (int n = 0; n < samples.length; n++) {
                re += samples[n] * Math.cos(w * n);
                im -= samples[n] * Math.sin(w * n);
            }
            // A pure tone of the session gives 1.
            if (2 * (re * re + im * im) / (samples.length * energy) > 0.5) {
                return session.getKey();
            }
        }
        throw new Fail("No session found");
    }

    /** The WAV that /sound/<sessionId>.wav serves, or null. */
    private synchronized byte[] sound(String path) {
        Matcher matcher = SOUND.matcher(path);
        Session session = matcher.matches() ? sessions.get(matcher.group(1)) : null;
        if (session == null) {
            return null;
        }
        int rate = rate(session.mode);
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * rate).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(UTF_8)).putInt(36 + 2 * rate).put("WAVEfmt ".getBytes(UTF_8)).putInt(16);
        wav.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes(UTF_8)).putInt(2 * rate);
        for (int n = 0; n < rate; n++) {
            wav.putShort((short) (16000 * Math.sin(2 * Math.PI * tone(session) * n / rate)));
        }
        return wav.array();
    }
}
