/*
 * Stand-in for the live vote server (ws://HttpClient.IP_vote:1337), which can't be had here. Written for
 * this project from the app's frames: on VitalLogin it sends AnswerableStatus 1 and the session's question
 * (setQuestion with title, votes and targets, from the seed's "votes" of the agenda detail), or
 * ClearDisplay for a session without one; it echoes VitalPing; it tallies each VitalSetAnswer per session
 * and option and prints it.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class VoteServer extends WebSocketServer {
    /** The app's fixed port. */
    public static final int PORT = 1337;
    private final JsonObject sessions;
    /** "session/option" -> votes */
    public final Map<String, Integer> tally = new ConcurrentHashMap<>();
    private final CompletableFuture<Void> started = new CompletableFuture<>();

    public VoteServer() throws Exception {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
        JsonObject votes = new JsonObject();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("server/seed.json")) {
            for (JsonElement event : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("events"))
                if (event.getAsJsonObject().has("votes"))
                    for (Map.Entry<String, JsonElement> session : event.getAsJsonObject().getAsJsonObject("votes").entrySet())
                        votes.add(session.getKey(), session.getValue());
        }
        sessions = votes;
    }

    /** Starts and waits until the port is bound; an error before that (a port that is taken) fails the start. */
    public VoteServer startAndWait() throws Exception {
        start();
        started.get(10, TimeUnit.SECONDS);
        return this;
    }

    @Override
    public void onStart() {
        started.complete(null);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = JsonParser.parseString(message).getAsJsonObject();
        JsonObject data = frame.getAsJsonObject("data");
        switch (frame.get("action").getAsString()) {
            case "VitalLogin": {
                JsonObject question = sessions.getAsJsonObject(data.get("sessionId").getAsString());
                if (question == null) {
                    conn.send("{\"action\":\"ClearDisplay\"}");
                    return;
                }
                JsonObject setQuestion = question.deepCopy();
                setQuestion.addProperty("action", "setQuestion");
                conn.send("{\"action\":\"AnswerableStatus\",\"answerable_status\":1}");
                conn.send(setQuestion.toString());
                break;
            }
            case "VitalPing":
                conn.send(message);
                break;
            case "VitalSetAnswer": {
                String key = data.get("sessionId").getAsString() + "/" + data.get("value").getAsInt();
                int count = tally.merge(key, 1, Integer::sum);
                System.out.println("[vote server] " + data.get("name").getAsString() + " voted option "
                        + data.get("value").getAsInt() + " in session " + data.get("sessionId").getAsString() + ": " + count);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
        if (conn == null)
            started.completeExceptionally(ex);
    }
}
