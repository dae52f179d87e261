/*
 * Stand-in for the event app's server (HttpClient.WEB), which can't be had here; also the push server
 * (its /push/ path, named as KPush by the push parameters) and the QR code service (its /qr/ path).
 * Written for this project from the app's requests: com.sun.net.httpserver on 127.0.0.1, state in
 * memory, seeded from server/seed.json; images and documents are the files under server/files.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AppServer {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s/]+@[^@\\s/]+\\.[^@\\s/]+");
    /** What the app looks for in a failed quick verification ("phone verification failed"). */
    static final String QUICK_VERIFICATION_FAILED = "手機驗證失敗";

    private final HttpServer server;
    private final JsonObject seed;
    public final List<JsonObject> events = new ArrayList<>();
    /** device uuid -> the e-mail it is bound to */
    public final Map<String, String> devices = new HashMap<>();
    /** confirmation token -> {uuid, email}, sent by the register and change requests */
    private final Map<String, String[]> pendingLinks = new HashMap<>();
    /** e-mail -> the last link "sent" to it */
    public final Map<String, String> mailbox = new HashMap<>();
    /** device uuid -> iids of the private events it unlocked */
    final Map<String, Set<Integer>> unlocked = new HashMap<>();
    /** event iid -> member e-mail -> the sign-up answers (question id -> answer) */
    public final Map<Integer, Map<String, Map<Long, String>>> signups = new HashMap<>();
    /** member e-mail -> profile field -> value */
    public final Map<String, Map<String, String>> profiles = new HashMap<>();
    public final List<JsonObject> questions = new ArrayList<>();
    public final List<JsonObject> questionnaireAnswers = new ArrayList<>();
    public final List<JsonObject> pushRegistrations = new ArrayList<>();
    /** Set when this version of the app is no longer served: the list answers code -200. */
    public boolean appVersionRetired;

    public AppServer() throws Exception {
        try (InputStream in = resource("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement event : seed.getAsJsonArray("events"))
            addEvent(event.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The organizer publishes an event. Its dates are "+days HH:mm", days counted from today.
     */
    public synchronized void addEvent(JsonObject event) {
        JsonObject copy = event.deepCopy();
        for (String key : new String[]{"sdate", "edate", "signupSdate", "signupEdate"})
            copy.addProperty(key, date(copy.get(key).getAsString()));
        events.add(copy);
        signups.put(copy.get("iid").getAsInt(), new LinkedHashMap<>());
    }

    static String date(String relative) {
        String[] parts = relative.split(" ");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].replace("+", "")));
        return new SimpleDateFormat("yyyy/MM/dd").format(day.getTime()) + (parts.length > 1 ? " " + parts[1] : "");
    }

    private static InputStream resource(String name) {
        return AppServer.class.getClassLoader().getResourceAsStream("server/" + name);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Integer) {
                send(exchange, (Integer) answer, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else {
                String type = answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
                send(exchange, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** The answer: a JsonElement or String (200), byte[] (a file), an Integer status, or null (404). */
    private Object route(String method, String path, String query, String body) throws Exception {
        Matcher m;
        if (method.equals("GET")) {
            if ((m = match("/event/phone2/device/background/enable/([^/]+)/([^/]+)", path)) != null)
                return enableInBackground(decode(m.group(1)), m.group(2));
            if ((m = match("/event/phone2/device/confirm/([^/]+)", path)) != null)
                return confirm(m.group(1));
            if ((m = match("/event/phone2/device/([^/]+)", path)) != null)
                return checkDevice(m.group(1));
            if (path.equals("/event/util/search/parm"))
                return parameters(query);
            if ((m = match("/event/push/phone/([^/]*)/", path)) != null)
                return pushMessages(decode(m.group(1)));
            if ((m = match("/event/phone/signup/question/(\\d+)/([^/]+)", path)) != null)
                return eventData(Integer.parseInt(m.group(1)), "signupQuestions", "questions");
            if ((m = match("/event/phone/vote/(\\d+)", path)) != null)
                return eventData(Integer.parseInt(m.group(1)), "questionnaire", "questions");
            if ((m = match("/event/download/image/(\\w+)/(\\w+)/png", path)) != null)
                return file("files/image/" + m.group(1) + "/" + m.group(2) + ".png");
            if ((m = match("/event/download/doc/doc/(\\d+)/(\\w+)", path)) != null)
                return file("files/doc/" + m.group(1) + "." + m.group(2));
            if (path.equals("/event/policy"))
                return file("files/policy.pdf");
            if (path.equals("/qr/"))
                return qrCode(query);
            return null;
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/event/phone2/event/list": return eventList(uuid(request), member(request));
            case "/event/phone/event/unlock": return unlock(request);
            case "/event/phone2/device/register": return register(request);
            case "/event/phone2/member/change": return changeEmail(request);
            case "/event/util/member/search": return memberSearch(request);
            case "/event/util/member/update": return memberUpdate(request);
            case "/event/phone/agenda/list": return agendaList(request);
            case "/event/phone/attendee/list": return listOf(request, "attendees", "attendees");
            case "/event/phone/doc/list": return listOf(request, "docs", "docs");
            case "/event/phone/info/list": return infoList(request);
            case "/event/phone/signup": return signup(request);
            case "/event/signup/cancel": return cancelSignup(request);
            case "/event/phone/question/add": return addQuestion(request);
            case "/event/phone/vote/answer": return questionnaireAnswer(request);
            case "/push/register": return pushRegister(request);
            default: return null;
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String uuid(JsonObject request) {
        JsonObject device = request.getAsJsonObject("device");
        return device != null && device.has("uuid") ? device.get("uuid").getAsString() : "";
    }

    private static String member(JsonObject request) {
        JsonObject device = request.getAsJsonObject("device");
        return device != null && device.has("member") ? device.get("member").getAsString() : "";
    }

    private static JsonObject header(int code, String message) {
        JsonObject header = new JsonObject();
        header.addProperty("code", code);
        header.addProperty("length", 0);
        header.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        return answer;
    }

    private JsonObject event(int iid) {
        for (JsonObject event : events)
            if (event.get("iid").getAsInt() == iid)
                return event;
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    // ---------------------------------------------------------------- events

    private int seatsLeft(JsonObject event) {
        return event.get("seats").getAsInt() - signups.get(event.get("iid").getAsInt()).size();
    }

    /** Public events and the private ones this device unlocked, newest first. */
    public JsonObject eventList(String uuid, String member) {
        JsonObject answer = header(appVersionRetired ? -200 : 0, appVersionRetired ? "Please update the app." : "");
        JsonArray list = new JsonArray();
        JsonObject organizers = new JsonObject(), payments = new JsonObject(), signed = new JsonObject();
        Set<Integer> mine = unlocked.getOrDefault(uuid, new LinkedHashSet<>());
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject event : events)
            if (!event.has("password") || mine.contains(event.get("iid").getAsInt()))
                shown.add(event);
        shown.sort((a, b) -> b.get("iid").getAsInt() - a.get("iid").getAsInt());
        for (JsonObject event : shown) {
            String iid = event.get("iid").getAsString();
            JsonObject item = event.deepCopy();
            for (String serverOnly : new String[]{"password", "seats", "organizer", "payment", "agendas", "details",
                    "attendees", "docs", "infos", "signupQuestions", "questionnaire", "votes"})
                item.remove(serverOnly);
            item.addProperty("numbers", seatsLeft(event));
            list.add(item);
            organizers.add(iid, event.get("organizer"));
            payments.add(iid, event.get("payment"));
            signed.addProperty(iid, signups.get(event.get("iid").getAsInt()).containsKey(member) ? 1 : 0);
        }
        answer.getAsJsonObject("header").addProperty("length", list.size());
        answer.add("events", list);
        answer.add("organizers", organizers);
        answer.add("payments", payments);
        answer.add("signups", signed);
        answer.addProperty("cancelSignup", seed.get("cancelSignup").getAsBoolean());
        return answer;
    }

    private Object unlock(JsonObject request) {
        String password = text(request, "password");
        for (JsonObject event : events)
            if (event.has("password") && event.get("password").getAsString().equals(password)) {
                unlocked.computeIfAbsent(uuid(request), k -> new LinkedHashSet<>()).add(event.get("iid").getAsInt());
                return eventList(uuid(request), member(request));
            }
        return 403;
    }

    private Object eventData(int iid, String key, String as) {
        JsonObject event = event(iid);
        if (event == null)
            return 404;
        JsonObject answer = header(0, "");
        answer.add(as, event.has(key) ? event.get(key) : new JsonArray());
        return answer;
    }

    private Object listOf(JsonObject request, String key, String as) {
        return eventData(request.get("event").getAsInt(), key, as);
    }

    private Object agendaList(JsonObject request) {
        JsonObject event = event(request.get("event").getAsInt());
        if (event == null)
            return 404;
        JsonObject answer = header(0, "");
        JsonArray details = new JsonArray();
        JsonObject byAgenda = new JsonObject();
        for (JsonElement agenda : event.has("agendas") ? event.getAsJsonArray("agendas") : new JsonArray()) {
            JsonArray ofAgenda = new JsonArray();
            for (JsonElement detail : event.getAsJsonArray("details")) {
                JsonObject copy = detail.getAsJsonObject().deepCopy();
                if (copy.get("agenda").getAsInt() != agenda.getAsJsonObject().get("iid").getAsInt())
                    continue;
                copy.addProperty("date", date(copy.get("date").getAsString()));
                ofAgenda.add(copy);
            }
            byAgenda.add(agenda.getAsJsonObject().get("iid").getAsString(), ofAgenda);
        }
        answer.add("agendas", event.has("agendas") ? event.get("agendas") : new JsonArray());
        answer.add("details", byAgenda);
        return answer;
    }

    private Object infoList(JsonObject request) {
        JsonObject event = event(request.get("event").getAsInt());
        if (event == null)
            return 404;
        JsonObject sections = new JsonObject();
        for (JsonElement card : event.has("infos") ? event.getAsJsonArray("infos") : new JsonArray()) {
            String type = card.getAsJsonObject().get("type").getAsString();
            if (!sections.has(type))
                sections.add(type, new JsonArray());
            sections.getAsJsonArray(type).add(card);
        }
        JsonObject answer = new JsonObject();
        answer.add("infos", sections);
        return answer;
    }

    // ---------------------------------------------------------------- devices and members

    private JsonObject checkDevice(String uuid) {
        if (!devices.containsKey(uuid))
            return header(1, "This device is not verified.");
        JsonObject answer = header(2, "Verified.");
        answer.addProperty("email", devices.get(uuid));
        return answer;
    }

    /** Mails to the address "to" the link that binds the device to the e-mail. */
    private String sendLink(String uuid, String email, String to) {
        String token = UUID.randomUUID().toString();
        pendingLinks.put(token, new String[]{uuid, email});
        String link = url() + "/event/phone2/device/confirm/" + token;
        mailbox.put(to, link);
        System.out.println("[app server] verification mail to " + to + ": " + link);
        return link;
    }

    private JsonObject register(JsonObject request) {
        String email = member(request);
        if (!EMAIL.matcher(email).matches())
            return header(-1, "Invalid e-mail address.");
        sendLink(uuid(request), email, email);
        return header(1, "A verification mail was sent.");
    }

    private Object confirm(String token) {
        String[] link = pendingLinks.remove(token);
        if (link == null)
            return 404;
        devices.put(link[0], link[1]);
        return "Your e-mail " + link[1] + " is verified. You may return to the app.";
    }

    private Object enableInBackground(String email, String uuid) {
        if (!EMAIL.matcher(email).matches())
            return QUICK_VERIFICATION_FAILED + ": " + email;
        devices.put(uuid, email);
        return header(0, "Your e-mail " + email + " is verified.");
    }

    private JsonObject changeEmail(JsonObject request) {
        String newEmail = text(request, "newEmail");
        if (!member(request).equals(devices.get(uuid(request))))
            return header(-1, "This device is not verified with " + member(request) + ".");
        if (!EMAIL.matcher(newEmail).matches())
            return header(-1, "Invalid e-mail address.");
        sendLink(uuid(request), newEmail, member(request));
        return header(0, "A verification mail was sent.");
    }

    private JsonObject memberSearch(JsonObject request) {
        Map<String, String> profile = profiles.getOrDefault(text(request, "member"), new HashMap<>());
        JsonArray info = new JsonArray();
        for (JsonElement field : seed.getAsJsonArray("profileFields")) {
            JsonObject row = field.getAsJsonObject().deepCopy();
            row.addProperty("ans", profile.getOrDefault(row.get("field").getAsString(), ""));
            info.add(row);
        }
        JsonObject answer = header(0, "");
        answer.add("info", info);
        return answer;
    }

    private JsonObject memberUpdate(JsonObject request) {
        String member = text(request, "member");
        if (!devices.containsValue(member))
            return header(-1, "Unknown member.");
        Set<String> fields = new LinkedHashSet<>();
        for (JsonElement field : seed.getAsJsonArray("profileFields"))
            fields.add(field.getAsJsonObject().get("field").getAsString());
        Map<String, String> changes = new HashMap<>();
        for (JsonElement change : request.getAsJsonArray("infomation")) {
            String field = text(change.getAsJsonObject(), "field");
            if (!fields.contains(field))
                return header(-1, "Unknown field " + field + ".");
            changes.put(field, text(change.getAsJsonObject(), "newValue"));
        }
        profiles.computeIfAbsent(member, k -> new HashMap<>()).putAll(changes);
        return header(0, "Saved.");
    }

    // ---------------------------------------------------------------- sign-up, questions, questionnaire

    private JsonObject signup(JsonObject request) {
        JsonObject event = event(request.get("event").getAsInt());
        String member = member(request);
        if (event == null)
            return header(-1, "No such event.");
        if (!member.equals(devices.get(uuid(request))))
            return header(-1, "Please verify your e-mail first.");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(Calendar.getInstance().getTime());
        if (now.compareTo(event.get("signupSdate").getAsString()) < 0 || now.compareTo(event.get("signupEdate").getAsString()) > 0)
            return header(-1, "Registration is not open.");
        Map<String, Map<Long, String>> ofEvent = signups.get(event.get("iid").getAsInt());
        if (ofEvent.containsKey(member))
            return header(-1, "You have already signed up.");
        if (seatsLeft(event) <= 0)
            return header(-1, "The event is fully booked.");
        Map<Long, String> answers = new HashMap<>();
        for (JsonElement answer : request.getAsJsonArray("answers"))
            answers.put(answer.getAsJsonObject().get("question").getAsLong(), text(answer.getAsJsonObject(), "answer"));
        for (JsonElement q : event.getAsJsonArray("signupQuestions")) {
            JsonObject question = q.getAsJsonObject();
            long id = question.get("question_id").getAsLong();
            String answer = answers.getOrDefault(id, "");
            if (answer.isEmpty())
                return header(-1, question.get("question_name").getAsString() + " is missing.");
            if (id == 1 && !answer.equals(member))
                return header(-1, "The e-mail must be the verified one.");
            if (question.get("question_style").getAsInt() != 1
                    && !question.getAsJsonArray("default_answers").toString().contains("\"" + answer + "\""))
                return header(-1, answer + " is not an answer of " + question.get("question_name").getAsString() + ".");
        }
        ofEvent.put(member, answers);
        return header(0, "You are signed up for " + event.get("name").getAsString() + ".");
    }

    private JsonObject cancelSignup(JsonObject request) {
        Map<String, Map<Long, String>> ofEvent = signups.get(request.get("eventID").getAsInt());
        boolean cancelled = ofEvent != null && ofEvent.remove(text(request, "member")) != null;
        JsonObject header = new JsonObject();
        header.addProperty("returnCode", cancelled ? "0" : "1");
        header.addProperty("returnMag", cancelled ? "Your registration is cancelled." : "You have not signed up for this event.");
        JsonObject answer = new JsonObject();
        answer.add("header", header);
        return answer;
    }

    private JsonObject addQuestion(JsonObject request) {
        if (event(request.get("event").getAsInt()) == null || text(request, "question").trim().isEmpty())
            return header(-1, "The question is empty.");
        questions.add(request);
        return header(0, "Received.");
    }

    private JsonObject questionnaireAnswer(JsonObject request) {
        JsonObject event = event(request.get("event").getAsInt());
        if (event == null)
            return header(-1, "No such event.");
        Set<Long> ids = new LinkedHashSet<>();
        for (JsonElement question : event.getAsJsonArray("questionnaire"))
            ids.add(question.getAsJsonObject().get("iid").getAsLong());
        for (JsonElement answer : request.getAsJsonArray("answers"))
            if (!ids.contains(answer.getAsJsonObject().get("question").getAsLong()))
                return header(-1, "Unknown question.");
        questionnaireAnswers.add(request);
        return header(0, "Thank you.");
    }

    // ---------------------------------------------------------------- parameters, push, files, QR

    private JsonArray parameters(String query) {
        JsonArray rows = new JsonArray();
        if (query != null && query.startsWith("id=push")) {
            rows.add(row("Server", "127.0.0.1"));
            rows.add(row("Port", String.valueOf(server.getAddress().getPort())));
            rows.add(row("KPush", url() + "/push/"));
        } else {
            rows.add(row("QuickVerification", seed.get("quickVerification").getAsString()));
        }
        return rows;
    }

    private static JsonObject row(String key, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("sys_key", key);
        row.addProperty("sys_value", value);
        return row;
    }

    private JsonObject pushMessages(String member) {
        JsonArray data = new JsonArray();
        for (JsonElement message : seed.getAsJsonArray("pushMessages")) {
            String to = message.getAsJsonObject().get("member").getAsString();
            if (to.equals("*") || to.equals(member))
                data.add(message);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private JsonObject pushRegister(JsonObject request) {
        JsonObject device = request.getAsJsonObject("device");
        if (device == null || !device.has("uuid") || !device.has("token"))
            return header(-1, "token and uuid are needed.");
        pushRegistrations.add(device);
        return header(0, "Registered.");
    }

    private static byte[] file(String name) throws Exception {
        try (InputStream in = resource(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static byte[] qrCode(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
        }
        String[] size = params.getOrDefault("size", "200x200").split("x");
        BitMatrix matrix = new QRCodeWriter().encode(params.get("data"), BarcodeFormat.QR_CODE,
                Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
