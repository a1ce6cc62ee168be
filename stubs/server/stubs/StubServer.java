package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the pages under {@code https://<paptap_domain>/api/<page>.php}):
 * an HTTPS server on 127.0.0.1 whose answers come from a JSON data set. Nothing here knows a page
 * or an action; the data set says, per page and action:
 * <ul>
 * <li>{@code records}: the records of that action; {@code target} ("page/action") uses another
 * action's records instead (when that action keeps none, the records it reaches through its own
 * target and in);</li>
 * <li>{@code match}: request parameter -> record field; a read keeps the records whose fields equal
 * the parameters the request carries (an absent or empty parameter, or one whose value is in the
 * data set's top-level {@code any} list, e.g. "-1", or in the action's own {@code any}, does not filter);</li>
 * <li>{@code shape}: how a read answers: "list" (default, a JSON array), "first" (the first record),
 * "value:FIELD" (that field of the first record, as plain text), "each:KEY" (a JSON array of {"KEY": record})
 * or any other word W ({"W": [...]},
 * with the fields of {@code with}, e.g. {"code": "1"}, beside it);</li>
 * <li>{@code op}: "upsert" or "delete" makes the action a write on its records: upsert updates the
 * records matching every {@code match} parameter or adds one; {@code fields} (parameter -> field,
 * or "*" for all but the device parameters) and {@code set} (field -> constant) fill it; a record it
 * adds starts from {@code new} (field -> constant) and gets in the field {@code id} (or in each of a
 * list of fields) one more than the largest number there or in the records it deleted, which "$FIELD" in its reply gives; the "1"/"0" fields that {@code flip} names turn over in the records it
 * updates; "$NAME" strings in {@code new} and {@code set} stand for the request's parameter NAME, else
 * the field NAME of the record written (e.g. a list kept inside the record, filled from the request);</li>
 * <li>{@code from}: a list of lookups ({@code target}, {@code in}, {@code match} as above): before a
 * write, the fields of each one's first matching record join the request's parameters where it has
 * none of that name (e.g. the title of the item a wish list names);</li>
 * <li>{@code also}: a list of further writes (specs as above), done after the write with the
 * request's parameters and the fields of the record written (a write that changes another
 * action's records too);</li>
 * <li>{@code where}: field -> value: a read keeps only the records whose fields have these values; a write
 * changes only those of its records that have them, and adds none (e.g. an album's count, and no other record);</li>
 * <li>{@code add}: field -> value (as in {@code reply}): a read answers each record with these fields
 * added, worked out with the record's fields beside the request's parameters (e.g. a business's
 * average over its ratings);</li>
 * <li>{@code page}: {"offset": parameter, "size": "N"}: a read answers at most N records, from the
 * record whose index the parameter gives; with {"after": field}, from the record after the one whose
 * field has the parameter's value;</li>
 * <li>{@code by} and {@code variants}: the action answers by the variant (a spec as above) named by the
 * request's value of the parameter {@code by} (or of the first parameter of a list {@code by} whose value names one),
 * and by the rest of its spec for any other value;</li>
 * <li>{@code reply}: a write's answer, the answer of an action without records, and a read's answer
 * when nothing matched; a string is sent as plain text; a string "@page/action" inside it stands for
 * that action's records, and a string "$NAME" the request's parameter NAME (in a write's reply, when the request has none, the
 * field NAME of the record written or deleted, as it is; "$NAME" with other text, as in "0:0:$NAME" or "$FIRST $LAST", is replaced by it as text,
 * here and in {@code new} and {@code set}); an object {"of": "page/action", "match": {parameter: field}}
 * stands for the records of that action that match the request's parameters, with "average": FIELD their
 * average of FIELD (one decimal), with "total": true their number (with "where": {field: value} only those that have these values), with "count": FIELD and "as": KEY a list of {KEY: value, "count": n},
 * one per value of FIELD (a whole number counted without its decimals: 4.0 as 4); an object {"join": [text, ...]} stands for
 * its texts ("$NAME" in them as above), each trimmed, those not empty joined by ", " (e.g. an address from its parts).</li>
 * <li>{@code pairs}: {"key": FIELD, "value": FIELD}: an upsert that sets, in each record whose key FIELD
 * names a request parameter, the value FIELD to that parameter (the fields of a form); with "fields":
 * {NAME: field} in place of "value", in each record each field to the parameter NAME with "#" in it
 * replaced by the key FIELD (e.g. "day_#" for the day the record numbers); a list of two fields
 * takes a time range "FROM-TO", each end kept as a 24-hour "HH:mm" time ("07:30 AM-06:00 PM": 07:30, 18:00);</li>
 * <li>{@code each}: a parameter holding a JSON array of objects: the write is done once for each
 * object, with its fields over the request's parameters (a list saved at once); a parameter holding a
 * comma-separated list of values is done once for each value, as that parameter (e.g. ids chosen at once); with {@code order}: FIELD,
 * the records are then sorted by that number (e.g. pages put in a new order); with {@code index}: NAME, each object's place in
 * the list (1, 2, ...) is the parameter NAME unless the object has one (a list whose order is its elements' places);</li>
 * <li>{@code keep}: a text ("$NAME" as in {@code set}, e.g. "paptap/$name"): a write keeps the bytes of the request's body as
 * the storage object of that name, which /storage/NAME then answers (an upload to a storage bucket);</li>
 * <li>{@code json}: a list of fields: a write keeps the JSON text that it puts in these fields as the object or list that
 * the text holds (e.g. an element's pictures sent inside a list, which a reader takes as an object);</li>
 * <li>{@code dates}: parameter -> field: a write keeps the user's date that the parameter gives (in the
 * pattern that the data set's {@code date_formats} names for the request's {@code country}, "*" for any
 * other) in the field as yyyy-MM-dd;</li>
 * <li>{@code stamp}: field -> pattern: a write puts the time it is done (UTC, the server's clock) in the
 * field, in that SimpleDateFormat pattern (e.g. the date of a review);</li>
 * <li>{@code at}: field -> {"date": parameter, "time": parameter, "plus": parameter, "pattern": P}: a write puts in the field
 * the moment (UTC) of the date parameter (year-month-day, with or without leading zeros) at the time parameter (24-hour
 * "HH:mm"; none: the day's start), plus the minutes that the "plus" parameter gives, as Unix seconds, or with "pattern" in
 * that DateTimeFormatter pattern (e.g. a class date's start and end, from the day and time picked and the class's length);</li>
 * <li>{@code values}: text -> text: a write takes a parameter that has one of these texts as the text given
 * (e.g. "true" -> "1": a flag as the records keep it);</li>
 * <li>{@code in}: {"list": FIELD, "match": {parameter: field}}: the records are the list FIELD inside
 * the first record (of the action, or of its target) that matches every parameter, e.g. an app's
 * modules inside its app data (a FIELD that holds one object: that one record, e.g. a customer's details); without "match", the first record whose list FIELD holds a record that
 * the spec's own "match" selects (e.g. an app in its owner's list);</li>
 * <li>{@code contains}: request parameter -> record field; a read keeps the records whose field
 * holds the parameter's text, in any case (a search);</li>
 * <li>{@code skip} (request parameters) and {@code size}: a read leaves out as many records as those
 * parameters add up to, and answers at most size records (a page).</li>
 * </ul>
 * A path /admin/api/PAGE/A/B is page PAGE with parameters "1"=A, "2"=B. Any other address outside
 * /api/, /<page>/<action> (e.g. /pyze/i), is read as that page and action; /files/NAME, /icon/NAME (an app's icon) and
 * /bizImages/NAME (a picture that a record names by its file name, e.g. a business's logo) answer the
 * file NAME of the folder files beside the data set (the images its records name by address); /modimg/NAME (a
 * module's own picture) answers the placeholder files/module.png; any other
 * address of an .svg file that the data set has no entry for answers the placeholder icon files/icon.svg;
 * /storage/NAME (the storage's public read address, the app's storage_url) answers the bytes that a write with
 * {@code keep} kept as the object NAME (e.g. paptap/4101/1.png), else the file NAME of files (e.g. paptap/system/sorry.png).
 * Every request (method, page, action, parameters of the query and of the body) is kept in order:
 * {@link #requests()} in the same JVM, or GET /stub/requests.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18443;
    public static final String DEFAULT_DATA = "stubs/server/data/stub-server.json";
    private static final String DATA_RESOURCE = "/stub-server.json";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();

    private static StubServer running;

    private final HttpsServer server;
    private final Map<String, Object> pages;
    private final List<Object> deviceParams;
    private final List<Object> any;
    /** The data set's date_formats: the request's country -> the pattern of the user's dates ("*": any other). */
    private final Map<String, Object> dateFormats;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** The records deleted from each list, whose ids a new record does not take again. */
    private final Map<List<Map<String, Object>>, List<Map<String, Object>>> deleted = new java.util.IdentityHashMap<>();
    /** The storage objects that writes kept ("keep"): object name -> the bytes of the request's body. */
    private final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();
    /** The data set's files folder; null: /files/ on the class path, beside the data set's resource. */
    private String files;

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String page;
        public final String action;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String page, String action, Map<String, String> params, String body) {
            this.method = method;
            this.page = page;
            this.action = action;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + page + "/" + action + " " + params;
        }
    }

    @SuppressWarnings("unchecked")
    private StubServer(int port, Map<String, Object> data, String keyStore) throws IOException, GeneralSecurityException {
        pages = (Map<String, Object>) data.get("pages");
        deviceParams = data.containsKey("device_params") ? (List<Object>) data.get("device_params") : new ArrayList<Object>();
        any = data.containsKey("any") ? (List<Object>) data.get("any") : new ArrayList<Object>();
        dateFormats = data.containsKey("date_formats") ? (Map<String, Object>) data.get("date_formats") : new LinkedHashMap<String, Object>();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server (or returns the one already running in this class loader). dataFile null
     * reads the data set from the class path; the key store is the system property stub.keystore,
     * else javax.net.ssl.trustStore (the test JVM's trust store holds the server's key).
     */
    @SuppressWarnings("unchecked")
    public static synchronized StubServer start(int port, String dataFile) throws IOException, GeneralSecurityException {
        if (running != null) {
            return running;
        }
        String text;
        if (dataFile != null) {
            text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream(DATA_RESOURCE)) {
                if (in == null) {
                    throw new IOException("no " + DATA_RESOURCE + " on the class path");
                }
                text = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        String keyStore = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore"));
        running = new StubServer(port, (Map<String, Object>) Json.parse(text), keyStore);
        running.files = dataFile == null ? null : Paths.get(dataFile).resolveSibling("files").toString();
        return running;
    }

    public static synchronized StubServer running() {
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The latest request for page/action, or null. */
    public Request lastRequest(String page, String action) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            Request r = all.get(i);
            if (r.page.equals(page) && r.action.equals(action)) {
                return r;
            }
        }
        return null;
    }

    /** The records an action reads and writes, as they are now. */
    public synchronized List<Map<String, Object>> records(String page, String action) {
        Map<String, Object> spec = spec(page, action);
        return spec == null ? null : new ArrayList<>(recordsOf(spec, Collections.<String, String>emptyMap()));
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] raw = readAll(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (path.equals("/stub/requests")) {
                List<Object> log = new ArrayList<>();
                for (Request r : requests()) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("method", r.method);
                    entry.put("page", r.page);
                    entry.put("action", r.action);
                    entry.put("params", r.params);
                    log.add(entry);
                }
                send(exchange, 200, log);
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            String page;
            String pathAction = null;
            if (path.startsWith("/admin/api/")) {
                // /admin/api/<page>/<a>/<b>...: the segments after the page are parameters "1", "2", ...
                String[] segments = path.substring("/admin/api/".length()).split("/");
                page = segments[0];
                for (int i = 1; i < segments.length; i++) {
                    params.put(String.valueOf(i), decode(segments[i]));
                }
            } else if (path.startsWith("/api/") && path.endsWith(".php")) {
                page = path.substring("/api/".length(), path.length() - ".php".length());
            } else if (path.lastIndexOf('/') > 0) {
                // any other address /<page>/<action> (the bundled SDKs' servers) is that page and action
                page = path.substring(1, path.lastIndexOf('/'));
                pathAction = path.substring(path.lastIndexOf('/') + 1);
            } else {
                send(exchange, 404, "not found: " + path);
                return;
            }
            addParams(exchange.getRequestURI().getRawQuery(), params);
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) Json.parse(trimmed)).entrySet()) {
                    params.putIfAbsent(String.valueOf(e.getKey()), text(e.getValue()));
                }
            } else {
                addParams(body, params);
            }
            String action = pathAction != null ? pathAction : params.containsKey("action") ? params.get("action") : "";
            requests.add(new Request(exchange.getRequestMethod(), page, action, params, body));
            if (page.equals("files") || page.equals("icon") || page.equals("bizImages") || page.equals("modimg")) {
                // the files, the apps' icons (icon/NAME) and the pictures given by name (bizImages/NAME), from the data set's files/; a module's own picture
                // (modimg/NAME), which the app loads as a bitmap, is its placeholder module.png
                sendFile(exchange, page.equals("modimg") ? "module.png" : action);
                return;
            }
            if (path.startsWith("/storage/")) {
                // a storage object: the bytes an upload kept under its name, else the file of that name
                String object = path.substring("/storage/".length());
                if (objects.containsKey(object)) {
                    sendBytes(exchange, object, objects.get(object));
                } else {
                    sendFile(exchange, object);
                }
                return;
            }
            if (pathAction != null && action.endsWith(".svg") && spec(page, action) == null) {
                // a theme's icon (templates/THEME/NAME.svg), which the app tints
                sendFile(exchange, "icon.svg");
                return;
            }

            Object answer;
            synchronized (this) {
                Map<String, Object> spec = spec(page, action);
                if (spec == null) {
                    send(exchange, 404, "no data for " + page + "/" + action);
                    return;
                }
                Object variants = spec.get("variants");
                for (Object by : spec.get("by") instanceof List ? (List<Object>) spec.get("by") : Collections.singletonList(spec.get("by"))) {
                    if (variants instanceof Map && ((Map<?, ?>) variants).containsKey(params.get(by))) {
                        spec = (Map<String, Object>) ((Map<?, ?>) variants).get(params.get(by));
                        break;
                    }
                }
                answer = answer(spec, params);
                if (spec.containsKey("keep")) {
                    objects.put(text(resolve(spec.get("keep"), params, null)), raw);
                }
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** The spec of "page/action"; the data set must have it. */
    private Map<String, Object> spec(String target) {
        int slash = target.indexOf('/');
        Map<String, Object> spec = spec(target.substring(0, slash), target.substring(slash + 1));
        if (spec == null) {
            throw new IllegalStateException("data set: no " + target);
        }
        return spec;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> spec(String page, String action) {
        Map<String, Object> actions = (Map<String, Object>) pages.get(page);
        return actions == null ? null : (Map<String, Object>) actions.get(action);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> recordsOf(Map<String, Object> spec, Map<String, String> params) {
        Map<String, Object> owner = spec.containsKey("target") ? spec((String) spec.get("target")) : spec;
        List<Map<String, Object>> records = (List<Map<String, Object>>) owner.get("records");
        if (records == null && owner != spec && (owner.containsKey("target") || owner.containsKey("in"))) {
            records = recordsOf(owner, params);
        } else if (records == null) {
            records = new ArrayList<>();
            owner.put("records", records);
        }
        if (spec.containsKey("in")) {
            Map<String, Object> in = (Map<String, Object>) spec.get("in");
            List<Map<String, Object>> parents;
            if (in.containsKey("match")) {
                parents = select(records, (Map<String, String>) in.get("match"), params, true);
            } else {
                // the records whose list holds one that the spec's own match selects
                parents = new ArrayList<>(records);
                parents.removeIf(record -> !(record.get(in.get("list")) instanceof List || record.get(in.get("list")) instanceof Map)
                        || select(inner(record, (String) in.get("list")), (Map<String, String>) spec.get("match"), params, true).isEmpty());
            }
            return parents.isEmpty() ? new ArrayList<Map<String, Object>>() : inner(parents.get(0), (String) in.get("list"));
        }
        return records;
    }

    /** The records kept in the record's field: its list (an empty one put there when it has none), or the one record an object there is. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> inner(Map<String, Object> record, String field) {
        return record.get(field) instanceof Map ? new ArrayList<>(List.of((Map<String, Object>) record.get(field)))
                : (List<Map<String, Object>>) record.computeIfAbsent(field, k -> new ArrayList<Object>());
    }

    @SuppressWarnings("unchecked")
    private Object answer(Map<String, Object> spec, Map<String, String> params) {
        Map<String, String> match = spec.containsKey("match") ? (Map<String, String>) (Map<?, ?>) spec.get("match") : new LinkedHashMap<String, String>();
        Object reply = spec.get("reply");
        String op = (String) spec.get("op");

        if (op != null && spec.containsKey("each")) {
            Map<String, Object> one = new LinkedHashMap<>(spec);
            one.remove("each");
            String list = params.get(spec.get("each"));
            int place = 0;
            for (Object item : list == null || list.isEmpty() ? new ArrayList<Object>() : list.startsWith("[") ? (List<Object>) Json.parse(list) : List.<Object>of((Object[]) list.split(","))) {
                Map<String, String> itemParams = new LinkedHashMap<>(params);
                if (spec.containsKey("index")) {
                    itemParams.put((String) spec.get("index"), String.valueOf(++place));
                }
                for (Map.Entry<?, ?> e : (item instanceof Map ? (Map<?, ?>) item : Map.of(spec.get("each"), item)).entrySet()) {
                    itemParams.put(String.valueOf(e.getKey()), text(e.getValue()));
                }
                answer(one, itemParams);
            }
            if (spec.containsKey("order")) {
                String field = (String) spec.get("order");
                recordsOf(spec, params).sort(java.util.Comparator.comparingLong(r -> text(r.get(field)).matches("\\d+") ? Long.parseLong(text(r.get(field))) : Long.MAX_VALUE));
            }
            return resolve(reply, params, null);
        }
        if (op != null) {
            if (spec.containsKey("values")) {
                Map<String, Object> values = (Map<String, Object>) spec.get("values");
                params = new LinkedHashMap<>(params);
                params.replaceAll((k, v) -> values.containsKey(v) ? text(values.get(v)) : v);
            }
            List<Map<String, Object>> records = recordsOf(spec, params);
            if (spec.containsKey("pairs")) {
                Map<String, Object> pairs = (Map<String, Object>) spec.get("pairs");
                Map<String, Object> fields = pairs.containsKey("fields") ? (Map<String, Object>) pairs.get("fields") : Map.of("#", pairs.get("value"));
                for (Map<String, Object> record : records) {
                    for (Map.Entry<String, Object> f : fields.entrySet()) {
                        String name = f.getKey().replace("#", text(record.get(pairs.get("key"))));
                        if (params.containsKey(name)) {
                            put(record, f.getValue(), params.get(name));
                        }
                    }
                }
                return resolve(reply, params, null);
            }
            params = lookUp(spec, params);
            List<Map<String, Object>> hits = select(records, match, params, true);
            keepWhere(hits, spec);
            Map<String, Object> written = hits.isEmpty() ? null : hits.get(0);
            if (op.equals("delete")) {
                records.removeAll(hits);
                deleted.computeIfAbsent(records, list -> new ArrayList<>()).addAll(hits);
            } else {
                Map<String, Object> record = new LinkedHashMap<>();
                copy(match, params, record);
                Object fields = spec.get("fields");
                if ("*".equals(fields)) {
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        if (!p.getKey().equals("action") && !deviceParams.contains(p.getKey())) {
                            record.put(p.getKey(), p.getValue());
                        }
                    }
                } else if (fields != null) {
                    copy((Map<String, String>) fields, params, record);
                }
                for (Object json : spec.containsKey("json") ? (List<Object>) spec.get("json") : List.of()) {
                    if (record.containsKey(json)) {
                        record.put((String) json, Json.parse(text(record.get(json))));
                    }
                }
                for (Map.Entry<String, Object> d : spec.containsKey("dates") ? ((Map<String, Object>) spec.get("dates")).entrySet() : Set.<Map.Entry<String, Object>>of()) {
                    if (params.containsKey(d.getKey())) {
                        record.put((String) d.getValue(), date(params.get(d.getKey()), params.get("country")));
                    }
                }
                if (spec.containsKey("set")) {
                    record.putAll((Map<String, Object>) resolve(spec.get("set"), params, written == null ? record : written));
                }
                for (Map.Entry<String, Object> t : spec.containsKey("stamp") ? ((Map<String, Object>) spec.get("stamp")).entrySet() : Set.<Map.Entry<String, Object>>of()) {
                    java.text.SimpleDateFormat now = new java.text.SimpleDateFormat(String.valueOf(t.getValue()), Locale.US);
                    now.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    record.put(t.getKey(), now.format(new java.util.Date()));
                }
                for (Map.Entry<String, Object> t : spec.containsKey("at") ? ((Map<String, Object>) spec.get("at")).entrySet() : Set.<Map.Entry<String, Object>>of()) {
                    Map<String, Object> at = (Map<String, Object>) t.getValue();
                    if (params.containsKey(at.get("date"))) {
                        String[] day = params.get(at.get("date")).split("-");
                        String[] time = params.getOrDefault(at.get("time"), "0:0").split(":");
                        java.time.LocalDateTime moment = java.time.LocalDateTime.of(Integer.parseInt(day[0]), Integer.parseInt(day[1]), Integer.parseInt(day[2]),
                                Integer.parseInt(time[0]), Integer.parseInt(time[1])).plusMinutes(Long.parseLong(params.getOrDefault(at.get("plus"), "0")));
                        record.put(t.getKey(), at.containsKey("pattern") ? java.time.format.DateTimeFormatter.ofPattern((String) at.get("pattern"), Locale.US).format(moment)
                                : String.valueOf(moment.toEpochSecond(java.time.ZoneOffset.UTC)));
                    }
                }
                if (hits.isEmpty() && !spec.containsKey("where")) {
                    Object ids = spec.containsKey("id") ? spec.get("id") : List.of();
                    for (Object field : ids instanceof List ? (List<Object>) ids : List.of(ids)) {
                        long last = 0;
                        List<Map<String, Object>> known = new ArrayList<>(records);
                        known.addAll(deleted.getOrDefault(records, List.of()));
                        for (Map<String, Object> r : known) {
                            String id = text(r.get(field));
                            last = id.matches("\\d+") ? Math.max(last, Long.parseLong(id)) : last;
                        }
                        record.put((String) field, String.valueOf(last + 1));
                        params.put((String) field, String.valueOf(last + 1));
                    }
                    written = new LinkedHashMap<>();
                    if (spec.containsKey("new")) {
                        written.putAll((Map<String, Object>) resolve(spec.get("new"), params, record));
                    }
                    written.putAll(record);
                    records.add(written);
                } else {
                    for (Map<String, Object> hit : hits) {
                        hit.putAll(record);
                        for (Object flip : spec.containsKey("flip") ? (List<Object>) spec.get("flip") : List.of()) {
                            hit.put((String) flip, text(hit.get(flip)).equals("1") ? "0" : "1");
                        }
                    }
                }
            }
            if (spec.containsKey("also")) {
                for (Object also : (List<Object>) spec.get("also")) {
                    answer((Map<String, Object>) also, joined(params, written));
                }
            }
            return resolve(reply, params, written);
        }

        if (!spec.containsKey("records") && !spec.containsKey("target")) {
            return resolve(reply, params, null);
        }
        if (spec.containsKey("any")) {
            params = new LinkedHashMap<>(params);
            params.values().removeAll((List<Object>) spec.get("any"));
        }
        List<Map<String, Object>> hits = select(recordsOf(spec, params), match, params, false);
        keepWhere(hits, spec);
        if (spec.containsKey("contains")) {
            for (Map.Entry<String, String> c : ((Map<String, String>) (Map<?, ?>) spec.get("contains")).entrySet()) {
                String value = params.containsKey(c.getKey()) ? params.get(c.getKey()).toLowerCase() : "";
                hits.removeIf(record -> !text(record.get(c.getValue())).toLowerCase().contains(value));
            }
        }
        if (spec.containsKey("size")) {
            int skip = 0;
            for (Object p : (List<Object>) spec.get("skip")) {
                skip += params.containsKey(p) ? Integer.parseInt(params.get(p)) : 0;
            }
            hits = hits.subList(Math.min(skip, hits.size()), Math.min(skip + ((Number) spec.get("size")).intValue(), hits.size()));
        }
        if (spec.containsKey("page")) {
            Map<String, Object> page = (Map<String, Object>) spec.get("page");
            String offset = params.get(text(page.get("offset")));
            int from = Math.min(hits.size(), offset == null || offset.isEmpty() || page.containsKey("after") ? 0 : Integer.parseInt(offset));
            for (int i = 0; page.containsKey("after") && i < hits.size(); i++) {
                if (text(hits.get(i).get(page.get("after"))).equals(offset)) {
                    from = i + 1;
                }
            }
            hits = hits.subList(from, Math.min(hits.size(), from + Integer.parseInt(text(page.get("size")))));
        }
        if (spec.containsKey("add")) {
            List<Map<String, Object>> added = new ArrayList<>();
            for (Map<String, Object> hit : hits) {
                Map<String, Object> record = new LinkedHashMap<>(hit);
                record.putAll((Map<String, Object>) resolve(spec.get("add"), joined(params, hit), hit));
                added.add(record);
            }
            hits = added;
        }
        String shape = spec.containsKey("shape") ? (String) spec.get("shape") : "list";
        if (hits.isEmpty() && reply != null) {
            return resolve(reply, params, null);
        }
        if (shape.equals("list")) {
            return hits;
        }
        if (shape.startsWith("each:")) {
            List<Object> wrapped = new ArrayList<>();
            for (Map<String, Object> hit : hits) {
                wrapped.add(Collections.singletonMap(shape.substring("each:".length()), hit));
            }
            return wrapped;
        }
        if (shape.equals("first")) {
            return hits.isEmpty() ? new LinkedHashMap<String, Object>() : hits.get(0);
        }
        if (shape.startsWith("value:")) {
            return hits.isEmpty() ? "" : text(hits.get(0).get(shape.substring("value:".length())));
        }
        Map<String, Object> wrapped = new LinkedHashMap<>();
        if (spec.containsKey("with")) {
            wrapped.putAll((Map<String, Object>) spec.get("with"));
        }
        wrapped.put(shape, hits);
        return wrapped;
    }

    private List<Map<String, Object>> select(List<Map<String, Object>> records, Map<String, String> match,
                                                    Map<String, String> params, boolean all) {
        List<Map<String, Object>> hits = new ArrayList<>();
        if (all && (match.isEmpty() || !params.keySet().containsAll(match.keySet()))) {
            return hits;
        }
        for (Map<String, Object> record : records) {
            boolean ok = true;
            for (Map.Entry<String, String> m : match.entrySet()) {
                String value = params.get(m.getKey());
                if (!all && (value == null || value.isEmpty() || any.contains(value))) {
                    continue;
                }
                if (!text(record.get(m.getValue())).equals(value)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                hits.add(record);
            }
        }
        return hits;
    }

    /** Keeps the hits whose fields have the values of the spec's "where" (field -> value), if it has one. */
    @SuppressWarnings("unchecked")
    private static void keepWhere(List<Map<String, Object>> hits, Map<String, Object> spec) {
        for (Map.Entry<String, Object> w : ((Map<String, Object>) spec.getOrDefault("where", Map.of())).entrySet()) {
            hits.removeIf(record -> !text(record.get(w.getKey())).equals(text(w.getValue())));
        }
    }

    private static void copy(Map<String, String> mapping, Map<String, String> params, Map<String, Object> record) {
        for (Map.Entry<String, String> m : mapping.entrySet()) {
            if (params.containsKey(m.getKey())) {
                record.put(m.getValue(), params.get(m.getKey()));
            }
        }
    }

    /** The field gets the value; a list of two fields gets the ends of a time range "FROM-TO", each as a 24-hour "HH:mm" time. */
    private static void put(Map<String, Object> record, Object field, String value) {
        if (!(field instanceof List)) {
            record.put((String) field, value);
            return;
        }
        String[] ends = (value + "-").split("-", -1);
        for (int i = 0; i < 2; i++) {
            Matcher twelve = Pattern.compile("(\\d{1,2}):(\\d{2}) ?([AP])M").matcher(ends[i].trim().toUpperCase(Locale.US));
            record.put((String) ((List<?>) field).get(i), !twelve.matches() ? ends[i].trim() : String.format(Locale.US, "%02d:%s",
                    Integer.parseInt(twelve.group(1)) % 12 + (twelve.group(3).equals("P") ? 12 : 0), twelve.group(2)));
        }
    }

    /** The parameters, and beside them the fields of the record (none when it is null). */
    private static Map<String, String> joined(Map<String, String> params, Map<String, Object> record) {
        Map<String, String> joined = new LinkedHashMap<>(params);
        for (Map.Entry<String, Object> f : record == null ? Set.<Map.Entry<String, Object>>of() : record.entrySet()) {
            joined.putIfAbsent(f.getKey(), text(f.getValue()));
        }
        return joined;
    }

    /**
     * Puts the records of "@page/action" strings and {"of": ...} objects, and the parameters (else the
     * fields of the record written) of "$NAME" strings, in place of them.
     */
    @SuppressWarnings("unchecked")
    private Object resolve(Object reply, Map<String, String> params, Map<String, Object> written) {
        if (reply instanceof String && ((String) reply).matches("\\$\\w+")) {
            String name = ((String) reply).substring(1);
            return params.containsKey(name) ? params.get(name) : written != null && written.containsKey(name) ? written.get(name) : "";
        }
        if (reply instanceof String && ((String) reply).indexOf('$') >= 0) {
            Matcher names = Pattern.compile("\\$(\\w+)").matcher((String) reply);
            StringBuffer out = new StringBuffer();
            while (names.find()) {
                names.appendReplacement(out, Matcher.quoteReplacement(text(resolve("$" + names.group(1), params, written))));
            }
            return names.appendTail(out).toString();
        }
        if (reply instanceof String && ((String) reply).startsWith("@")) {
            return recordsOf(spec(((String) reply).substring(1)), params);
        }
        if (reply instanceof Map && ((Map<?, ?>) reply).containsKey("of")) {
            Map<String, Object> of = (Map<String, Object>) reply;
            List<Map<String, Object>> hits = select(recordsOf(spec((String) of.get("of")), params),
                    (Map<String, String>) of.getOrDefault("match", Map.of()), params, false);
            keepWhere(hits, of);
            if (of.containsKey("total")) {
                return String.valueOf(hits.size());
            }
            if (of.containsKey("average")) {
                double sum = 0;
                for (Map<String, Object> hit : hits) {
                    sum += Double.parseDouble(text(hit.get(of.get("average"))));
                }
                return String.format(Locale.US, "%.1f", hits.isEmpty() ? 0 : sum / hits.size());
            }
            if (of.containsKey("count")) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Map<String, Object> hit : hits) {
                    counts.merge(text(hit.get(of.get("count"))).replaceAll("\\.0+$", ""), 1, Integer::sum);
                }
                List<Object> out = new ArrayList<>();
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    out.add(Map.of((String) of.get("as"), c.getKey(), "count", String.valueOf(c.getValue())));
                }
                return out;
            }
            return hits;
        }
        if (reply instanceof Map && ((Map<?, ?>) reply).containsKey("join")) {
            List<String> parts = new ArrayList<>();
            for (Object part : (List<Object>) ((Map<?, ?>) reply).get("join")) {
                parts.add(text(resolve(part, params, written)).trim());
            }
            parts.removeIf(String::isEmpty);
            return String.join(", ", parts);
        }
        if (reply instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) reply).entrySet()) {
                out.put(e.getKey(), resolve(e.getValue(), params, written));
            }
            return out;
        }
        if (reply instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) reply) {
                out.add(resolve(item, params, written));
            }
            return out;
        }
        return reply == null ? "" : reply;
    }

    /** The request's parameters, and beside them the fields of the first record of each of the spec's "from" lookups. */
    @SuppressWarnings("unchecked")
    private Map<String, String> lookUp(Map<String, Object> spec, Map<String, String> params) {
        Map<String, String> joined = new LinkedHashMap<>(params);
        for (Object from : spec.containsKey("from") ? (List<Object>) spec.get("from") : List.of()) {
            Map<String, Object> lookup = (Map<String, Object>) from;
            List<Map<String, Object>> hits = select(recordsOf(lookup, joined), (Map<String, String>) lookup.get("match"), joined, true);
            for (Map.Entry<String, Object> f : hits.isEmpty() ? Set.<Map.Entry<String, Object>>of() : hits.get(0).entrySet()) {
                joined.putIfAbsent(f.getKey(), text(f.getValue()));
            }
        }
        return joined;
    }

    /** A user's date, in the pattern that date_formats gives for the country, as the records keep it (yyyy-MM-dd); else as it is. */
    private String date(String value, String country) {
        Object pattern = dateFormats.containsKey(country) ? dateFormats.get(country) : dateFormats.get("*");
        try {
            java.text.SimpleDateFormat user = new java.text.SimpleDateFormat(String.valueOf(pattern), Locale.US);
            user.setLenient(false);
            return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(user.parse(value));
        } catch (java.text.ParseException | IllegalArgumentException e) {
            return value;
        }
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Map || value instanceof List) {
            return Json.write(value);
        }
        return value.toString();
    }

    private static void addParams(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        boolean plain = answer instanceof String;
        byte[] bytes = (plain ? (String) answer : Json.write(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", plain ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        try (InputStream in = files != null ? new FileInputStream(Paths.get(files, name).toFile())
                : StubServer.class.getResourceAsStream("/files/" + name)) {
            if (in == null) {
                send(exchange, 404, "no file " + name);
                return;
            }
            sendBytes(exchange, name, readAll(in));
        } catch (java.io.FileNotFoundException e) {
            send(exchange, 404, "no file " + name);
        }
    }

    private static void sendBytes(HttpExchange exchange, String name, byte[] bytes) throws IOException {
        String type = java.net.URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Arguments: [port] [data file] [key store]; defaults 18443, stubs/server/data/stub-server.json, target/stub-server.p12. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        System.setProperty("stub.keystore", args.length > 2 ? args[2] : System.getProperty("stub.keystore", "target/stub-server.p12"));
        StubServer s = start(port, data);
        System.out.println("stub server on https://localhost:" + s.port() + " (data " + data + ")");
        Thread.currentThread().join();
    }
}
