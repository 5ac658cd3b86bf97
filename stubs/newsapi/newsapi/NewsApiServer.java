// Stand-in for the news site's API, which can't be had here: a small HTTP server on 127.0.0.1 over
// its own data file (news-data.json beside this class). It answers the paths the app calls with the
// fields its parsers read, computing every answer from the data (filter, order, page), keeps posted
// comments, votes and flags in memory, and answers every /img/ path with one placeholder PNG.
package newsapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Data file: topics {id, name}, authors {id, name, twitter}, stories (the story fields of the API
 * plus author_id and hours_ago) and comments {id, story_id, parent, user_name, hours_ago, votes,
 * title, description}. Ages are counted back from the server's start. "{base}" in any answer
 * becomes the address the request was sent to.
 */
public class NewsApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Comparator<JsonObject> BY_DATE =
            Comparator.comparingLong((JsonObject s) -> s.get("pubDate").getAsLong()).reversed();
    private static final Comparator<JsonObject> BY_STAT =
            Comparator.comparingInt((JsonObject s) -> s.get("stat").getAsInt()).reversed().thenComparing(BY_DATE);

    private final HttpServer server;
    private final long now = System.currentTimeMillis() / 1000;
    private final Map<String, JsonObject> topics = new LinkedHashMap<>();
    private final Map<String, JsonObject> authors = new LinkedHashMap<>();
    private final List<JsonObject> stories = new ArrayList<>();
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final byte[] png;
    private int posted;

    /** Starts the server on the given 127.0.0.1 port. */
    public static NewsApiServer start(int port) throws IOException {
        return new NewsApiServer(port);
    }

    private NewsApiServer(int port) throws IOException {
        JsonObject data;
        try (InputStream in = NewsApiServer.class.getResourceAsStream("news-data.json");
             InputStream img = NewsApiServer.class.getResourceAsStream("placeholder.png")) {
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            png = img.readAllBytes();
        }
        for (JsonElement e : data.getAsJsonArray("topics")) topics.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("authors")) authors.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("stories")) stories.add(dated(e.getAsJsonObject(), "pubDate"));
        for (JsonElement e : data.getAsJsonArray("comments")) comments.add(dated(e.getAsJsonObject(), "add_date"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Path and raw query of every request so far, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    private JsonObject dated(JsonObject o, String field) {
        o.addProperty(field, now - Math.round(o.remove("hours_ago").getAsDouble() * 3600));
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
        Map<String, List<String>> q = params(raw);
        if ("POST".equals(ex.getRequestMethod())) q.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "").replace(".json", "");
        if (path.startsWith("/img/")) {
            send(ex, 200, "image/png", png);
            return;
        }
        JsonObject out = new JsonObject();
        int code = 200;
        switch (path) {
            case "": // the network probe
                send(ex, 200, "text/html", "<html><body>News API stand-in</body></html>".getBytes(UTF_8));
                return;
            case "/api/v1/story/latest":
                out.add("items", stories(s -> true, BY_DATE, q));
                break;
            case "/api/v1/story/popular":
                out.add("items", stories(s -> true, BY_STAT, q));
                break;
            case "/api/v1/story/topics":
                List<String> topicIds = all(q, "topic_ids[]");
                out.add("items", stories(s -> topicIds.contains(str(s, "topicId")), BY_DATE, q));
                break;
            case "/api/v1/story/author":
                List<String> authorIds = all(q, "author_ids[]");
                out.add("items", stories(s -> authorIds.contains(str(s, "author_id")), BY_DATE, q));
                break;
            case "/api/v1/story/search":
                out.add("result", stories(s -> matches(s, one(q, "query")), BY_DATE, q));
                break;
            case "/api/v1/story/story":
                JsonObject s = find(one(q, "id"), one(q, "url"));
                if (s != null) out.add("result", story(s));
                else code = 404;
                break;
            case "/api/v1/story/comments":
                out.add("items", paged(thread(one(q, "story_id"), null, 0, new ArrayList<>()), c -> true, null, q, c -> c));
                break;
            case "/api/v1/topic/hot_topics": // the five topics with the newest stories
                out.add("topics", select(topics.values(), t -> true,
                        Comparator.comparingLong((JsonObject t) -> newest(str(t, "id"))).reversed(), 0, 5, this::idAndName));
                break;
            case "/api/v1/topic/all":
                out.add("topics", select(topics.values(), t -> true, Comparator.comparing(t -> str(t, "name")), 0, Long.MAX_VALUE, this::idAndName));
                break;
            case "/api/v1/author/all":
                out.add("authors", select(authors.values(), a -> true, Comparator.comparing(a -> str(a, "name")), 0, Long.MAX_VALUE, this::author));
                break;
            case "/api/v1/member/comment":
                out.add("result", postComment(q));
                break;
            case "/api/v1/member/post_vote":
                out.add("result", vote(ex, q));
                break;
            default:
                code = 404;
        }
        if (code == 404) out.addProperty("message", "Not found");
        String host = ex.getRequestHeaders().getFirst("Host");
        String json = GSON.toJson(out).replace("{base}", host == null ? baseUrl() : "http://" + host);
        send(ex, code, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    /** The matching stories in the given order, one page of them (skip, limit; 20 by default). */
    private JsonArray stories(Predicate<JsonObject> filter, Comparator<JsonObject> order, Map<String, List<String>> q) {
        return paged(stories, filter, order, q, this::story);
    }

    private static JsonArray paged(Collection<JsonObject> items, Predicate<JsonObject> filter, Comparator<JsonObject> order,
                                   Map<String, List<String>> q, Function<JsonObject, JsonObject> view) {
        return select(items, filter, order, Long.parseLong(one(q, "skip", "0")), Long.parseLong(one(q, "limit", "20")), view);
    }

    private static JsonArray select(Collection<JsonObject> items, Predicate<JsonObject> filter, Comparator<JsonObject> order,
                                    long skip, long limit, Function<JsonObject, JsonObject> view) {
        Stream<JsonObject> s = items.stream().filter(filter);
        JsonArray a = new JsonArray();
        (order == null ? s : s.sorted(order)).skip(skip).limit(limit).map(view).forEach(a::add);
        return a;
    }

    /** The story as the API gives it: the stored fields plus the ones computed from the data. */
    private JsonObject story(JsonObject s) {
        JsonObject o = s.deepCopy(), a = authors.get(str(o, "author_id")), credit = new JsonObject();
        String guid = str(s, "guid"), topic = str(topics.get(str(s, "topicId")), "name"), link = "{base}/article/" + guid + "/";
        o.remove("author_id");
        o.addProperty("link", link);
        o.addProperty("shortUrl", link);
        o.addProperty("media:thumbnail", "{base}/img/" + guid + ".png");
        o.addProperty("media:credit", str(a, "name"));
        credit.addProperty("author_name", str(a, "name"));
        credit.addProperty("author_twitter", str(a, "twitter"));
        JsonArray credits = new JsonArray();
        credits.add(credit);
        o.add("authors", credits);
        o.addProperty("category", topic);
        o.addProperty("topicName", topic);
        o.addProperty("comment_count", comments.stream().filter(c -> guid.equals(str(c, "story_id"))).count());
        return o;
    }

    private boolean matches(JsonObject s, String query) {
        if (query == null || query.isBlank()) return false;
        StringBuilder text = new StringBuilder(str(s, "title") + " " + str(s, "description"));
        for (JsonElement p : s.getAsJsonArray("pages")) text.append(' ').append(str(p.getAsJsonObject(), "story_body"));
        String t = text.toString().toLowerCase();
        return Arrays.stream(query.toLowerCase().trim().split("\\s+")).allMatch(t::contains);
    }

    /** By guid, or else by the story's link (compared without host and trailing slash). */
    private JsonObject find(String id, String url) {
        String path = url == null ? null : url.replaceFirst("^\\w+://[^/]*", "").replaceAll("/+$", "");
        for (JsonObject s : stories) {
            if (str(s, "guid").equals(id) || ("/article/" + str(s, "guid")).equals(path)) return s;
        }
        return null;
    }

    /** Comments of a story in thread order: top level newest first, each followed by its replies. */
    private List<JsonObject> thread(String storyId, String parent, int depth, List<JsonObject> out) {
        Comparator<JsonObject> byDate = Comparator.comparingLong(c -> c.get("add_date").getAsLong());
        comments.stream().filter(c -> Objects.equals(str(c, "story_id"), storyId) && Objects.equals(str(c, "parent"), parent))
                .sorted(depth == 0 ? byDate.reversed() : byDate).forEach(c -> {
                    JsonObject o = new JsonObject(), user = new JsonObject();
                    for (String f : new String[]{"id", "title", "description", "votes", "add_date"}) o.add(f, c.get(f));
                    o.addProperty("thread_depth", depth);
                    user.addProperty("user_name", str(c, "user_name"));
                    user.addProperty("avatar", "{base}/img/user-" + str(c, "user_name") + ".png");
                    o.add("user", user);
                    out.add(o);
                    thread(storyId, str(c, "id"), depth + 1, out);
                });
        return out;
    }

    private long newest(String topicId) {
        return stories.stream().filter(s -> topicId.equals(str(s, "topicId")))
                .mapToLong(s -> s.get("pubDate").getAsLong()).max().orElse(0);
    }

    private JsonObject idAndName(JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(t, "id"));
        o.addProperty("name", str(t, "name"));
        return o;
    }

    private JsonObject author(JsonObject a) {
        JsonObject o = idAndName(a);
        o.addProperty("story_count", String.valueOf(stories.stream().filter(s -> str(a, "id").equals(str(s, "author_id"))).count()));
        o.addProperty("photo", "{base}/img/author-" + str(a, "id") + ".png");
        return o;
    }

    /** Form fields asset_id, subject, comment and, for a reply, parent_content_id. */
    private JsonObject postComment(Map<String, List<String>> q) {
        String storyId = one(q, "asset_id"), title = one(q, "subject"), text = one(q, "comment");
        if (find(storyId, null) == null) return result(false, "The story was not found.");
        if (title == null || title.isBlank() || text == null || text.isBlank()) {
            return result(false, "Please enter a title and a comment.");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", "p" + ++posted);
        c.addProperty("story_id", storyId);
        c.addProperty("parent", one(q, "parent_content_id"));
        c.addProperty("user_name", "app_reader");
        c.addProperty("add_date", System.currentTimeMillis() / 1000);
        c.addProperty("votes", 0);
        c.addProperty("title", title);
        c.addProperty("description", text);
        comments.add(c);
        return result(true, "Your comment was posted.");
    }

    /** content_type up counts a vote, flag a flag; once per comment, as the cookie lists them. */
    private JsonObject vote(HttpExchange ex, Map<String, List<String>> q) {
        boolean up = "up".equals(one(q, "content_type"));
        String id = one(q, "asset_id"), cookie = up ? "comment_votes" : "comment_flags", field = up ? "votes" : "flags";
        JsonObject c = comments.stream().filter(x -> str(x, "id").equals(id)).findFirst().orElse(null);
        if (c == null) return result(false, "The comment was not found.");
        List<String> done = new ArrayList<>();
        for (String part : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())).split(";\\s*")) {
            if (part.startsWith(cookie + "=")) done.addAll(Arrays.asList(dec(part.substring(cookie.length() + 1)).split("\\s*,\\s*")));
        }
        if (done.contains(id)) return result(false, up ? "You already voted for this comment." : "You already flagged this comment.");
        int count = (c.has(field) ? c.get(field).getAsInt() : 0) + 1;
        c.addProperty(field, count);
        done.add(id);
        done.remove("");
        ex.getResponseHeaders().add("Set-Cookie", cookie + "=" + URLEncoder.encode(String.join(",", done), UTF_8) + "; Path=/");
        JsonObject r = result(true, up ? "Thanks for your vote." : "Thanks, the comment was flagged.");
        r.addProperty("count", count);
        return r;
    }

    private static JsonObject result(boolean success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", success ? "success" : "failure");
        r.addProperty("message", message);
        return r;
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> m = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.computeIfAbsent(dec(i < 0 ? p : p.substring(0, i)), k -> new ArrayList<>()).add(i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    private static List<String> all(Map<String, List<String>> q, String name) {
        return q.getOrDefault(name, Collections.emptyList());
    }

    private static String one(Map<String, List<String>> q, String name) {
        return one(q, name, null);
    }

    private static String one(Map<String, List<String>> q, String name, String fallback) {
        List<String> v = all(q, name);
        return v.isEmpty() ? fallback : v.get(0);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }
}
