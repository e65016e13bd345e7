/*
 * STAND-IN for the company's web services (the real server cannot be had here). A small working
 * replacement, not compiled into the app, run as:
 *
 *     java stubs/server/DatasetServices.java [port] [data.json]
 *
 * It keeps its drivers, companies (details, vehicles, operators, problem and alert types, waste
 * types, tipping sites), jobs, route loads and what the app sends (completions, problem reports,
 * error reports, lifts) in the JSON data file, and writes the file back after every change.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatasetServices {

    private static final int MAX_ERRORS = 500;
    private final Path dataFile;
    private final Map<String, Object> data;

    DatasetServices(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = asMap(Json.parse(Files.readString(dataFile)));
        for (String key : new String[]{"completions", "problems", "errors", "lifts", "routeLoads"}) {
            data.putIfAbsent(key, new ArrayList<>());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path file = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        DatasetServices services = new DatasetServices(file);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", services::handle);
        server.start();
        System.out.println("DatasetServices listening on http://localhost:" + port + "/ with " + file);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath(), query, body);
            }
        } catch (RuntimeException e) {
            reply = new Object[]{500, "<html><body><p>The server encountered an error processing the request. "
                    + e + "</p><p>at DatasetServices</p></body></html>"};
        }
        byte[] bytes = String.valueOf(reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object[] route(String path, Map<String, String> q, String body) throws IOException {
        switch (path) {
            case "/Login": return login(q.get("userName"), q.get("password"), q.get("deviceId"), q.get("jobDate"));
            case "/GetOpenJobs": return ok(openJobs(num(q.get("driverId")), num(q.get("companyId")), q.get("jobDate")));
            case "/GetUpdatedJobs": return updatedJobs(asMap(Json.parse(body)));
            case "/GetCompanyDetails": return companyPart(q, "Details");
            case "/GetTippingSites": return companyPart(q, "TippingSites");
            case "/GetWasteTypes": return companyPart(q, "WasteTypes");
            case "/CompleteJob": case "/CompleteJobWithQrCode": case "/CompleteJobWithOperator":
            case "/CompleteJobWithRouteLoad": return finishJob("completions", asMap(Json.parse(body)));
            case "/ProblemJob": return finishJob("problems", asMap(Json.parse(body)));
            case "/GetRouteLoadID": return ok(routeLoadId(q.get("vehicleReg"), num(q.get("companyID"))));
            case "/AddRouteLoad": return addToRouteLoad(num(q.get("routeLoadID")), num(q.get("job")));
            case "/CountRouteLoadJobs": return countRouteLoad(num(q.get("routeLoadID")));
            case "/CloseRouteLoad": return closeRouteLoad(asMap(Json.parse(body)));
            case "/LogError": return record("errors", asMap(Json.parse(body)));
            case "/UploadLifts": return uploadLifts(asMap(Json.parse(body)));
            default: return new Object[]{404, ""};
        }
    }

    private Object[] login(String user, String password, String deviceId, String jobDate) throws IOException {
        for (Map<String, Object> driver : list("drivers")) {
            if (String.valueOf(driver.get("DriverUserId")).equalsIgnoreCase(String.valueOf(user))
                    && String.valueOf(driver.get("DriverPassword")).equals(password)
                    && asList(driver.get("DeviceIds")).contains(deviceId)) {
                Map<String, Object> company = company(num(driver.get("CompanyId")));
                Map<String, Object> answer = new LinkedHashMap<>();
                Map<String, Object> d = new LinkedHashMap<>(driver);
                d.remove("DeviceIds");
                d.put("JobFilterDate", jobDate);
                d.put("RouteLoadId", 0);
                answer.put("Driver", d);
                for (String part : new String[]{"Vehicles", "Operators", "ProblemTypes", "AlertTypes"}) {
                    answer.put(part, company != null ? company.get(part) : new ArrayList<>());
                }
                return ok(answer);
            }
        }
        return new Object[]{401, ""};
    }

    private List<Object> openJobs(long driverId, long companyId, String jobDate) {
        List<Object> jobs = new ArrayList<>();
        for (Map<String, Object> job : list("jobs")) {
            if (isOpenFor(job, driverId, companyId, jobDate)) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    private static boolean isOpenFor(Map<String, Object> job, long driverId, long companyId, String jobDate) {
        return num(job.get("DriverId")) == driverId && num(job.get("CompanyId")) == companyId
                && String.valueOf(job.get("JobDate")).startsWith(String.valueOf(jobDate))
                && !Boolean.TRUE.equals(job.get("Done"));
    }

    /**
     * New open jobs the app lacks come back whole; jobs the app holds that are done or no longer
     * its own come back with an empty JobTimestamp.
     */
    private Object[] updatedJobs(Map<String, Object> request) {
        long driverId = num(request.get("driverId"));
        long companyId = num(request.get("companyId"));
        String jobDate = String.valueOf(request.get("jobDate"));
        Map<Long, String> held = new HashMap<>();
        for (Object o : asList(request.get("jobs"))) {
            held.put(num(asMap(o).get("JobNumber")), String.valueOf(asMap(o).get("JobTimestamp")));
        }
        List<Object> changes = new ArrayList<>();
        for (Object o : openJobs(driverId, companyId, jobDate)) {
            if (!held.containsKey(num(asMap(o).get("JobNumber")))) {
                changes.add(o);
            }
        }
        for (Long jobNumber : held.keySet()) {
            Map<String, Object> job = job(jobNumber);
            if (job == null || !isOpenFor(job, driverId, companyId, jobDate)) {
                Map<String, Object> gone = new LinkedHashMap<>();
                gone.put("JobNumber", jobNumber);
                gone.put("JobTimestamp", "");
                changes.add(gone);
            }
        }
        return ok(changes);
    }

    private Object[] companyPart(Map<String, String> q, String part) {
        Map<String, Object> company = company(num(q.get("companyID")));
        return company == null ? new Object[]{404, ""} : ok(company.get(part));
    }

    private Object[] finishJob(String kind, Map<String, Object> request) throws IOException {
        Map<String, Object> job = job(num(request.get("jobNumber")));
        if (job == null) {
            throw new IllegalArgumentException("Unknown job " + request.get("jobNumber"));
        }
        job.put("Done", true);
        if (num(request.get("routeLoadId")) != 0) {   // a completion sent with its route load joins it
            addToRouteLoad(num(request.get("routeLoadId")), num(request.get("jobNumber")));
        }
        return record(kind, request);
    }

    private Object[] record(String kind, Map<String, Object> entry) throws IOException {
        List<Object> entries = asList(data.get(kind));
        entries.add(entry);
        if (kind.equals("errors") && entries.size() > MAX_ERRORS) {
            entries.remove(0);
        }
        save();
        return ok("");
    }

    private long routeLoadId(String vehicleReg, long companyId) throws IOException {
        long next = 1;
        for (Map<String, Object> load : list("routeLoads")) {
            if (String.valueOf(load.get("vehicleReg")).equals(vehicleReg) && num(load.get("companyId")) == companyId
                    && !Boolean.TRUE.equals(load.get("closed"))) {
                return num(load.get("routeLoadId"));
            }
            next = Math.max(next, num(load.get("routeLoadId")) + 1);
        }
        Map<String, Object> load = new LinkedHashMap<>();
        load.put("routeLoadId", next);
        load.put("vehicleReg", vehicleReg);
        load.put("companyId", companyId);
        load.put("jobs", new ArrayList<>());
        load.put("closed", false);
        asList(data.get("routeLoads")).add(load);
        save();
        return next;
    }

    private Map<String, Object> routeLoad(long routeLoadId) {
        for (Map<String, Object> load : list("routeLoads")) {
            if (num(load.get("routeLoadId")) == routeLoadId) {
                return load;
            }
        }
        return null;
    }

    private Object[] addToRouteLoad(long routeLoadId, long jobNumber) throws IOException {
        Map<String, Object> load = routeLoad(routeLoadId);
        if (load == null || Boolean.TRUE.equals(load.get("closed")) || job(jobNumber) == null) {
            return new Object[]{409, ""};
        }
        List<Object> jobs = asList(load.get("jobs"));
        if (!jobs.contains(jobNumber)) {
            jobs.add(jobNumber);
            save();
        }
        return ok("");
    }

    private Object[] countRouteLoad(long routeLoadId) {
        Map<String, Object> load = routeLoad(routeLoadId);
        return load == null ? new Object[]{404, ""} : ok(asList(load.get("jobs")).size());
    }

    private Object[] closeRouteLoad(Map<String, Object> request) throws IOException {
        Map<String, Object> load = routeLoad(num(request.get("routeLoadId")));
        if (load == null || Boolean.TRUE.equals(load.get("closed"))) {
            return new Object[]{409, ""};
        }
        load.put("closed", true);
        load.put("closing", request);
        save();
        return ok("");
    }

    private Object[] uploadLifts(Map<String, Object> request) throws IOException {
        for (Object lift : asList(request.get("lifts"))) {
            asList(data.get("lifts")).add(lift);
        }
        save();
        return ok("");
    }

    private Map<String, Object> company(long companyId) {
        for (Map<String, Object> company : list("companies")) {
            if (num(asMap(company.get("Details")).get("CompanyId")) == companyId) {
                return company;
            }
        }
        return null;
    }

    private Map<String, Object> job(long jobNumber) {
        for (Map<String, Object> job : list("jobs")) {
            if (num(job.get("JobNumber")) == jobNumber) {
                return job;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) (List<?>) asList(data.get(key));
    }

    private void save() throws IOException {
        Files.writeString(dataFile, Json.write(data));
    }

    private static Object[] ok(Object value) {
        return new Object[]{200, value instanceof String ? value : Json.write(value)};
    }

    private static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.space();
            if (json.i != text.length()) throw new IllegalArgumentException("Trailing text at " + json.i);
            return value;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private Object value() {
            space();
            if (i >= s.length()) throw new IllegalArgumentException("Unexpected end");
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') { i++; return map; }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("Expected } at " + i);
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') { i++; return list; }
                do {
                    list.add(value());
                    space();
                } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("Expected ] at " + i);
                return list;
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String number = s.substring(start, i);
            if (number.isEmpty()) throw new IllegalArgumentException("Unexpected " + c + " at " + i);
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("Expected " + c + " at " + (i - 1));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            char c;
            while ((c = s.charAt(i++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i++);
                    switch (c) {
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: sb.append(c);
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) sb.append(',');
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else if (value instanceof String) {
                sb.append('"');
                for (char c : ((String) value).toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            } else {
                sb.append(value);
            }
        }
    }
}
