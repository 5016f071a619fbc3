/*
 * Stands in for the training portal the app talks to (its api/ calls and its upload folders, under
 * /kots or not, on every host in stubs/hosts) and for the app store's details page that the update
 * check reads. It answers over TLS on 127.0.0.1:443 from stubs/portal-data.json (users, events,
 * trainees, photos, published versions) and from what the app posts, which it keeps while it runs.
 * Of the portal's view_*.php pages only the two JSON ones that View_fragment reads are answered; its
 * record web pages are not rebuilt.
 */
package stubs.portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer implements HttpHandler {
    private static final Gson GSON = new Gson();
    private static final Type ROWS = new TypeToken<List<Map<String, String>>>() { }.getType();
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm:ss a");
    /** The nine list calls and the kind of record each counts. */
    private static final Map<String, String> LISTS = pairs("get_data_safety_check", "safetycheck",
            "get_all_attandance_sheet", "attendance", "get_all_classroom_session", "classroom",
            "get_all_toolbox_talk", "toolbox", "get_all_safety_pledge", "safetypledge",
            "get_all_training_evaluation", "training_evaluation", "get_all_medial_declaration", "medical",
            "get_all_practical_assessment", "practical_assessment", "get_all_trainee_feedback", "trainee_feedback");
    /** The form posts and the kind of record each stores. */
    private static final Map<String, String> POSTS = pairs("add_event_data_safety", "safetycheck",
            "add_attandance_sheet_post", "attendance", "add_attandance_image_post", "day_image",
            "post_add_classroom_session", "classroom", "post_add_toolbox_talk", "toolbox",
            "post_add_safety_pledge", "safetypledge", "add_training_evaluation_post", "training_evaluation",
            "add_medial_declaration_post", "medical", "medical_upload", "medical",
            "add_practical_assessment_post", "practical_assessment", "add_trainee_feedback_post", "trainee_feedback");
    private static final Map<String, String> LABELS = pairs("safetycheck", "Safety check", "attendance", "Attendance",
            "day_image", "Day image", "classroom", "Classroom session", "toolbox", "Toolbox talk",
            "safetypledge", "Method of instruction", "training_evaluation", "Training evaluation",
            "medical", "Medical declaration", "practical_assessment", "Practical assessment",
            "trainee_feedback", "Trainee feedback");
    /** The field that names an existing record to update instead of adding one. */
    private static final Map<String, String> UPDATE_KEYS = pairs("attendance", "attendant_id",
            "medical", "medical_id", "practical_assessment", "practical_assessment_id");
    private static final List<String> PER_TRAINEE = Arrays.asList("training_evaluation", "medical",
            "practical_assessment", "trainee_feedback");

    private static HttpsServer server;

    private final List<Map<String, String>> users, events, trainees;
    private final Map<String, String> store;
    /** Every stored record: its posted fields plus id, kind, date and the names of its files. */
    private final List<Map<String, String>> records = new ArrayList<>();
    private final List<Map<String, String>> approvals = new ArrayList<>();
    /** Served files by path under the site root, e.g. uploads/x.jpg or uploaded/medical/x.jpg. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int lastId;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            char[] password = System.getProperty("portal.password", "portal-stub").toCharArray();
            KeyStore keys = KeyStore.getInstance(new File(System.getProperty("portal.keystore", "target/stub-key.jks")), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("portal.address", "127.0.0.1"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", new PortalServer(new File(System.getProperty("portal.data", "stubs/portal-data.json"))));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "portal-stub");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the dispatcher thread it makes is a daemon too and
            // never keeps a test's JVM alive; main keeps its own thread waiting instead.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException | GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException("The portal stand-in could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Portal stand-in listening on https://127.0.0.1:443");
        Thread.currentThread().join();
    }

    private PortalServer(File data) throws IOException {
        JsonObject json;
        try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
            json = GSON.fromJson(in, JsonObject.class);
        }
        users = GSON.fromJson(json.get("users"), ROWS);
        events = GSON.fromJson(json.get("events"), ROWS);
        trainees = GSON.fromJson(json.get("trainees"), ROWS);
        store = GSON.fromJson(json.get("store"), new TypeToken<Map<String, String>>() { }.getType());
        Map<String, String> photos = GSON.fromJson(json.get("files"), new TypeToken<Map<String, String>>() { }.getType());
        for (Map.Entry<String, String> f : photos.entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode(f.getValue()));
        }
        // Each trainee of the data file is an attendee of its event, kept under the trainee's id.
        for (Map<String, String> t : trainees) {
            lastId = Math.max(lastId, Integer.parseInt(t.get("id")));
            records.add(pairs("id", t.get("id"), "kind", "attendance", "event_id", t.get("event"),
                    "trainee_name", t.get("name"), "organisation", t.get("company"),
                    "date", event(t.get("event")).get("date_from") + " 09:00:00"));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (path.startsWith("/kots/")) {
                path = path.substring(5);
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            List<Upload> uploads = new ArrayList<>();
            if (ex.getRequestMethod().equals("POST")) {
                byte[] body = readAll(ex.getRequestBody());
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, uploads);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    Object answer = api(path.substring(5), params, uploads);
                    if (answer != null) {
                        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                } else if (path.equals("/view_safety_check_api.php") || path.equals("/view_attendance_api.php")) {
                    Object rows = viewRows(path.contains("safety") ? "safetycheck" : "attendance", String.valueOf(params.get("event_id")));
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(rows).getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (path.equals("/store/apps/details") && store.containsKey(params.get("id"))) {
                    // Only a title and the version block that the update check reads are served,
                    // not the store's full listing page.
                    String page = "<!DOCTYPE html><html><head><title>" + params.get("id") + "</title></head><body>"
                            + "<div>Current Version</div><div><span itemprop=\"softwareVersion\">"
                            + store.get(params.get("id")) + "</span></div></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (files.containsKey(path.substring(1))) {
                    send(ex, 200, contentType(path), files.get(path.substring(1)));
                    return;
                }
            }
            send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The answer to api/NAME, or null when there is no such call. */
    private Object api(String name, Map<String, String> p, List<Upload> uploads) {
        switch (name) {
            case "login": {
                String type = "1".equals(p.get("usertype")) ? "t" : "2".equals(p.get("usertype")) ? "tc" : "";
                for (Map<String, String> u : users) {
                    if (u.get("email").equalsIgnoreCase(p.get("email")) && u.get("password").equals(p.get("password"))
                            && u.get("type").equals(type)) {
                        return pairs("status", "1", "message", "Welcome " + u.get("fullname"), "id", u.get("id"),
                                "usertype", type, "fullname", u.get("fullname"));
                    }
                }
                return pairs("status", "0", "message", "Invalid email, password or user type.");
            }
            case "forgot_password":
                for (Map<String, String> u : users) {
                    if (u.get("email").equalsIgnoreCase(p.get("email"))) {
                        return pairs("status", "1", "message", "Your password has been sent to " + u.get("email") + ".");
                    }
                }
                return pairs("status", "0", "message", "This email is not registered.");
            case "get_company_name": {
                TreeSet<String> companies = new TreeSet<>(), modules = new TreeSet<>();
                for (Map<String, String> t : trainees) {
                    companies.add(t.get("company"));
                    modules.add(event(t.get("event")).get("module"));
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("company", companies);
                answer.put("module", modules);
                return answer;
            }
            case "search_trainee": {
                String by = "1".equals(p.get("type")) ? "id" : "2".equals(p.get("type")) ? "company" : "3".equals(p.get("type")) ? "module" : "";
                List<Map<String, String>> found = new ArrayList<>();
                for (Map<String, String> t : find(by, p)) {
                    Map<String, String> e = event(t.get("event"));
                    found.add(pairs("trainee_name", t.get("name"), "trainee_id", traineeShowId(t.get("id")),
                            "kote_id", String.valueOf(49500 + Integer.parseInt(t.get("id"))), "company_name", t.get("company"),
                            "trainer", userName(e.get("trainer")), "training_module", e.get("module"),
                            "photograph", t.get("photo").isEmpty() ? "" : "https://media.example/uploads/" + t.get("photo"),
                            "date_from", dmy(e.get("date_from")), "date_to", dmy(e.get("date_to")),
                            "validity", t.get("validity"), "result_status", t.get("result")));
                }
                if (found.isEmpty()) {
                    return pairs("status", "0", "message", "No trainee found.");
                }
                return by.equals("id") ? found.get(0) : found;
            }
            case "list_approval": {
                Map<String, String> request = new LinkedHashMap<>(p);
                request.put("date", LocalDateTime.now().format(STAMP));
                approvals.add(request);
                int count = find(String.valueOf(p.get("type")), p).size();
                return count > 0
                        ? pairs("code", "200", "message", "Your request to download " + count + " trainee record(s) has been sent for approval.")
                        : pairs("code", "404", "message", "No trainee records match this request.");
            }
            case "my_events": {
                List<Object> rows = new ArrayList<>();
                String today = LocalDate.now().toString();
                for (Map<String, String> e : userEvents(p)) {
                    String status = today.compareTo(e.get("date_from")) < 0 ? "Upcoming"
                            : today.compareTo(e.get("date_to")) > 0 ? "Completed" : "Ongoing";
                    rows.add(pairs("id", e.get("id"), "title", e.get("address"), "status", status,
                            "date_from", dmy(e.get("date_from")), "date_to", dmy(e.get("date_to")), "bd", e.get("client")));
                }
                return rows.isEmpty() ? pairs("status", "0", "message", "No events found.") : rows;
            }
            case "add_number_trainee": {
                Map<String, String> e = event(p.get("event_id"));
                if (e == null || !String.valueOf(p.get("number_trainee")).matches("\\d{1,6}")) {
                    return pairs("status", "0", "message", "Unknown event or number of trainees.");
                }
                e.put("trainee_limit", String.valueOf(Integer.parseInt(p.get("number_trainee"))));
                return pairs("status", "1", "message", "Number of trainees set to " + e.get("trainee_limit") + ".");
            }
            default:
                if (LISTS.containsKey(name)) {
                    return list(LISTS.get(name), p);
                }
                return POSTS.containsKey(name) ? post(POSTS.get(name), p, uploads) : null;
        }
    }

    /** The user's events as rows of one list, each with the count of its records of that kind. */
    private Object list(String kind, Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> e : userEvents(p)) {
            String id = e.get("id");
            Map<String, Object> row = new LinkedHashMap<>(pairs("event_id", id, "kots_id_show", "180" + id,
                    "client_name", e.get("client"), "from_date", dmy(e.get("date_from")), "to_date", dmy(e.get("date_to")),
                    "training_type", e.get("module"), "trainer", userName(e.get("trainer")),
                    "co_trainer", userName(e.get("co_trainer")), "generated_by", userName(e.get("coordinator")),
                    "address", e.get("address"), "parent_company", e.get("parent_company"), "account_name", e.get("account"),
                    "no_of_trainee", e.get("trainee_limit"), "view_count", String.valueOf(select(kind, id, null).size())));
            if (PER_TRAINEE.contains(kind)) {
                List<Map<String, String>> evaluations = select("training_evaluation", id, null);
                List<Object> attendees = new ArrayList<>();
                for (Map<String, String> a : select("attendance", id, null)) {
                    List<Map<String, String>> own = select(kind, id, kind.equals("training_evaluation") ? null : a.get("id"));
                    Map<String, String> last = own.isEmpty() ? new LinkedHashMap<>() : own.get(own.size() - 1);
                    Map<String, String> t = pairs("event_id", id, "kots_id_show", "180" + id,
                            "training_evaluation_id", evaluations.isEmpty() ? "" : evaluations.get(evaluations.size() - 1).get("id"),
                            "trainee_name", a.get("trainee_name"), "trainee_id_show", traineeShowId(a.get("id")),
                            "organisation", a.get("organisation"), "trainee_id", a.get("id"),
                            "trainer", row.get("trainer").toString(), "co-trainer", row.get("co_trainer").toString(),
                            "client_name", e.get("client"), "training_module", e.get("module"),
                            "status", last.getOrDefault("pass_fail", ""), "time", last.getOrDefault("time", last.getOrDefault("clock", "")),
                            "view_count", own.isEmpty() ? "" : String.valueOf(own.size()));
                    if (kind.equals("medical")) {
                        t.put("verification_status", own.isEmpty() ? "" : "0");
                    }
                    attendees.add(t);
                }
                row.put("trainee_list", attendees);
            }
            rows.add(row);
        }
        return rows.isEmpty() ? pairs("status", "0", "message", "No data found.") : rows;
    }

    /**
     * The records of an event that View_fragment draws as a table: safety checks with their lists as
     * JSON arrays, or attendees with their details.
     */
    private Object viewRows(String kind, String eventId) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, String> r : select(kind, eventId, null)) {
            Map<String, String> row = new LinkedHashMap<>();
            if (kind.equals("safetycheck")) {
                for (String key : Arrays.asList("sub_work_activity", "risk_evaluation_l", "risk_evaluation_s", "risk_evaluation_rl",
                        "risk_control_l", "risk_control_s", "risk_control_rl", "risk_control_level", "risk_control_remarks")) {
                    row.put(key, r.getOrDefault(key, ""));
                }
                row.put("hazards", GSON.toJson(listOf(r.get("hazards"))));
                row.put("risk_evaluation_control", GSON.toJson(listOf(r.get("effect"))));
                row.put("risk_control_additional", GSON.toJson(listOf(r.get("risk_control_additional"))));
            } else {
                row.put("ktc_trainee_id", traineeShowId(r.get("id")));
                row.put("trainee", r.getOrDefault("trainee_name", ""));
                for (String key : Arrays.asList("organisation", "employee_id", "designation", "qualification", "dob",
                        "blood_group", "adharno", "mobile_number", "emergency_number", "email_id")) {
                    row.put(key, r.getOrDefault(key, ""));
                }
            }
            row.put("date", r.get("date"));
            rows.add(row);
        }
        return rows;
    }

    /** The entries of a comma-separated choice as the app sends it. */
    private static List<String> listOf(String choice) {
        List<String> items = new ArrayList<>();
        for (String item : String.valueOf(choice == null ? "" : choice).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** Stores a form (or, given its id field, updates the record it names) with its files. */
    private Object post(String kind, Map<String, String> p, List<Upload> uploads) {
        if (event(p.get("event_id")) == null) {
            return pairs("status", "0", "message", "Unknown event.");
        }
        if (kind.equals("day_image") && select("attendance", p.get("event_id"), null).stream().noneMatch(a -> a.get("id").equals(p.get("attendant_id")))) {
            return pairs("status", "0", "message", "Unknown attendee.");
        }
        String updateKey = UPDATE_KEYS.get(kind);
        String updateId = updateKey == null ? "" : p.getOrDefault(updateKey, "");
        Map<String, String> record = null;
        for (Map<String, String> r : records) {
            if (!updateId.isEmpty() && r.get("kind").equals(kind) && r.get("id").equals(updateId)) {
                record = r;
            }
        }
        if (!updateId.isEmpty() && record == null) {
            return pairs("status", "0", "message", LABELS.get(kind) + " " + updateId + " not found.");
        }
        if (record == null) {
            record = new LinkedHashMap<>();
            records.add(record);
        }
        String id = record.isEmpty() ? String.valueOf(++lastId) : record.get("id");
        record.putAll(p);
        record.put("id", id);
        record.put("kind", kind);
        record.put("date", LocalDateTime.now().format(STAMP));
        record.put("clock", LocalDateTime.now().format(CLOCK));
        String folder = kind.equals("medical") ? "uploaded/medical/" : kind.equals("practical_assessment") ? "uploaded/practical_assessment/" : "uploads/";
        for (Upload u : uploads) {
            String file = new File(u.fileName).getName();
            files.put(folder + file, u.data);
            record.put(u.field, file);
        }
        return pairs("status", "1", "message", LABELS.get(kind) + (updateId.isEmpty() ? " saved." : " updated.")
                + (uploads.isEmpty() ? "" : " " + uploads.size() + " file(s) uploaded."));
    }

    /** Trainees of the data file found by id, ktc_id (the digits of their shown id), or company or module within dates. */
    private List<Map<String, String>> find(String by, Map<String, String> p) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : trainees) {
            Map<String, String> e = event(t.get("event"));
            boolean within = p.get("date_from") != null && p.get("date_to") != null
                    && e.get("date_from").compareTo(p.get("date_from")) >= 0 && e.get("date_to").compareTo(p.get("date_to")) <= 0;
            if (by.equals("id") && t.get("id").equals(p.get("id"))
                    || by.equals("ktc_id") && traineeShowId(t.get("id")).replaceAll("\\D+", "").equals(p.get("ktc_id"))
                    || by.equals("company") && within && t.get("company").equalsIgnoreCase(String.valueOf(p.get("company_name")).trim())
                    || by.equals("module") && within && e.get("module").equalsIgnoreCase(String.valueOf(p.get("training_module")).trim())) {
                found.add(t);
            }
        }
        return found;
    }

    /** A trainer ("t") has the events they train or co-train; a coordinator ("tc") those they coordinate. */
    private List<Map<String, String>> userEvents(Map<String, String> p) {
        List<Map<String, String>> mine = new ArrayList<>();
        String user = String.valueOf(p.get("user_id"));
        for (Map<String, String> e : events) {
            if ("t".equals(p.get("usertype")) && (user.equals(e.get("trainer")) || user.equals(e.get("co_trainer")))
                    || "tc".equals(p.get("usertype")) && user.equals(e.get("coordinator"))) {
                mine.add(e);
            }
        }
        return mine;
    }

    /** Stored records of a kind for an event, and for one trainee when traineeId is given, oldest first. */
    private List<Map<String, String>> select(String kind, String eventId, String traineeId) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("kind").equals(kind) && r.get("event_id").equals(eventId)
                    && (traineeId == null || traineeId.equals(r.get("trainee_id")))) {
                found.add(r);
            }
        }
        return found;
    }

    private Map<String, String> event(String id) {
        for (Map<String, String> e : events) {
            if (e.get("id").equals(id)) {
                return e;
            }
        }
        return null;
    }

    private String userName(String id) {
        for (Map<String, String> u : users) {
            if (u.get("id").equals(id)) {
                return u.get("fullname");
            }
        }
        return "";
    }

    private static String traineeShowId(String id) {
        return String.format("KT%04d", Integer.parseInt(id));
    }

    private static String dmy(String isoDate) {
        return LocalDate.parse(isoDate).format(DMY);
    }

    private static Map<String, String> pairs(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** URL-decodes, keeping text that is not validly encoded (the app sends some values raw). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body into plain fields and uploaded files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, List<Upload> uploads) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String disposition = headers.replaceAll("(?is).*content-disposition:([^\r\n]*).*", "$1");
            String name = disposition.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (disposition.contains("filename=")) {
                uploads.add(new Upload(name, disposition.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), content));
            } else {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Upload {
        final String field, fileName;
        final byte[] data;

        Upload(String field, String fileName, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.data = data;
        }
    }
}
