/*
 * Stand-in for the fleet's SOAP servers (main.asmx on webtrac.example, tracking.example,
 * tracking-service.example, service.example and fleet-service.example) and for the Google
 * geocoder, which cannot be had here. A small server on 127.0.0.1 (HTTPS on 443, HTTP on 80) that
 * answers every call from its data file, fleet.txt.
 *
 * Run through stubs/server/run, or: java FleetServer.java KEYSTORE.p12 PASSWORD fleet.txt
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FleetServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final List<String> ALARMS = List.of("Panic", "IgnitionBreakin", "Immobilize",
            "Auto Immo", "Breakin", "BreakIn", "Emergency", "Main Power Off", "Tampering");

    /** The data file's rows by kind (company, branch, user, vehicle, record, place). */
    private final Map<String, List<String[]>> data = new HashMap<>();

    FleetServer(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\\|", -1);
                data.computeIfAbsent(fields[0], k -> new ArrayList<>()).add(fields);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        FleetServer fleet = new FleetServer(Path.of(args[2]));
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", fleet::handle);
            server.start();
        }
        System.out.println("fleet stand-in serving on 127.0.0.1:443 and :80");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/maps/api/geocode/json")) {
                reply(exchange, 200, "application/json", geocode(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/main.asmx") && exchange.getRequestMethod().equals("POST")) {
                soap(exchange);
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            reply(exchange, 500, "text/xml; charset=utf-8", fault(String.valueOf(e.getMessage())));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The first place whose name is the address before its first comma, '+' read as a space. */
    String geocode(String query) {
        // With no address parameter the search still runs and ends in ZERO_RESULTS unless a place
        // row has an empty name, whereas the Google Geocoding API answers INVALID_REQUEST when the
        // address is missing.
        String address = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("address=")) {
                address = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).split(",")[0].trim();
            }
        }
        for (String[] place : rows("place")) {
            if (place[1].equalsIgnoreCase(address)) {
                // Only an exact, case-insensitive name match counts, and one result at most comes
                // back, holding just formatted_address and the location. The Google Geocoding API
                // matches free-form addresses, may return several results, and also gives address
                // components and a place ID.
                return "{\"results\":[{\"formatted_address\":\"" + place[1] + "\",\"geometry\":{\"location\":{\"lat\":"
                        + place[2] + ",\"lng\":" + place[3] + "}}}],\"status\":\"OK\"}";
            }
        }
        return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
    }

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement();
        Element method = firstElement(firstChild(root, "Body"));
        Map<String, String> params = new HashMap<>();
        for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element param = (Element) n;
                params.put(param.getLocalName(),
                        "true".equals(param.getAttributeNS(XSI, "nil")) ? null : param.getTextContent());
            }
        }
        String name = method.getLocalName();
        if (!NAMESPACE.equals(method.getNamespaceURI())
                || !("\"" + NAMESPACE + name + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
            throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction.");
        }
        reply(exchange, 200, "text/xml; charset=utf-8", envelope(name, answer(name, params)));
    }

    /** The rows that method answers for those parameters. */
    List<Map<String, String>> answer(String method, Map<String, String> p) {
        List<Map<String, String>> rows = new ArrayList<>();
        switch (method) {
            case "GetLoginValidate": {
                Optional<String[]> user = find("user", u -> u[2].equals(p.get("userid")));
                String status = user.isEmpty() ? "Username not found !"
                        : user.get()[3].equals(p.get("password")) ? "SUCCESS" : "Invalid Password !";
                boolean valid = status.equals("SUCCESS");
                rows.add(row("Username", status, "IntRoleGroupID", valid ? user.get()[5] : "",
                        "InternalRole", valid ? user.get()[4] : ""));
                break;
            }
            case "GetCompIDByUserID":
                find("user", u -> u[2].equals(p.get("UserID")) && u[3].equals(p.get("Password")))
                        .ifPresent(u -> rows.add(row("UserID", u[1], "CompanyID", u[6], "CompanyName", company(u[6])[2])));
                break;
            case "GetCompanyList":
                for (String[] c : rows("company")) {
                    rows.add(row("CompanyID", c[1], "CompanyName", c[2]));
                }
                break;
            case "GetBranchList": {
                Optional<String[]> user = find("user", u -> u[1].equals(p.get("userId")));
                for (String[] b : rows("branch")) {
                    if (b[2].equals(p.get("idName")) && user.isPresent()
                            && (user.get()[7].equals("*") || Arrays.asList(user.get()[7].split(",")).contains(b[1]))) {
                        rows.add(row("BranchID", b[1], "BranchName", b[3]));
                    }
                }
                break;
            }
            case "GetVehicleList":
                for (String[] v : vehicles(v -> v[4].equals(p.get("idName")))) {
                    rows.add(row("VehicleID", v[1], "VehicleNo", v[2], "VehicleNoBodyNumber", v[2] + " / " + v[3]));
                }
                break;
            case "GetLiveVehicleList":
                latest(vehicles(v -> v[4].equals(p.get("ID"))), r -> true, rows);
                break;
            case "GetLocationByVehicle":
                latest(vehicles(v -> v[1].equals(p.get("id"))), r -> true, rows);
                break;
            case "CountHistoryData":
            case "GetHistoryTrails": {
                Optional<String[]> vehicle = find("vehicle", v -> v[1].equals(p.get("vehicleID")));
                if (vehicle.isEmpty()) {
                    break;
                }
                LocalDateTime start = time(p.get("sDate"), p.get("sTime"));
                LocalDateTime end = time(p.get("eDate"), p.get("eTime"));
                List<Map<String, String>> trail = new ArrayList<>();
                for (String[] r : records(vehicle.get()[1])) {
                    LocalDateTime at = time(r[2], r[3]).withSecond(0);
                    if (!at.isBefore(start) && !at.isAfter(end)) {
                        trail.add(record(vehicle.get(), r));
                    }
                }
                if (method.equals("GetHistoryTrails")) {
                    rows.addAll(trail);
                } else {
                    rows.add(row("sLocation", trail.isEmpty() ? "NO" : "YES"));
                }
                break;
            }
            case "GetDistanceList": {
                double lat = Double.parseDouble(p.get("latitude"));
                double lng = Double.parseDouble(p.get("longitude"));
                double radius = Double.parseDouble(p.get("radius"));
                latest(vehicles(v -> v[4].equals(p.get("branchid"))),
                        r -> !r[4].isEmpty() && distanceKm(lat, lng, Double.parseDouble(r[4]), Double.parseDouble(r[5])) <= radius, rows);
                break;
            }
            case "GetVehMonitoringSts": {
                String branch = p.get("branchid");
                Predicate<String[]> inScope = branch != null ? v -> v[4].equals(branch)
                        : v -> branch(v[4])[2].equals(p.get("companyid"));
                Predicate<String[]> alarm = "SPEEDING".equals(p.get("type")) ? r -> r[9].contains("Speeding")
                        : r -> ALARMS.stream().anyMatch(r[9]::contains);
                latest(vehicles(inScope), alarm, rows);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
        return rows;
    }

    /** Adds the latest record of each vehicle, where it passes the test. */
    private void latest(List<String[]> vehicles, Predicate<String[]> test, List<Map<String, String>> rows) {
        for (String[] v : vehicles) {
            records(v[1]).stream().max(Comparator.comparing(r -> time(r[2], r[3])))
                    .filter(test).ifPresent(r -> rows.add(record(v, r)));
        }
    }

    /** A position record with every field that the app's callers read. */
    private Map<String, String> record(String[] v, String[] r) {
        String[] b = branch(v[4]);
        String[] ymd = r[2].split("-");
        return row("VehicleID", v[1], "VehicleNo", v[2], "vehicleNo", v[2], "DriverName", v[5], "DriverID", v[5],
                "VoiceNo", v[6], "CompanyName", company(b[2])[2], "BranchName", b[3],
                "Date", r[2], "sDate", r[2], "DisplayDate", ymd[2] + "/" + ymd[1] + "/" + ymd[0],
                "Time", r[3], "sTime", r[3], "sLatitude", r[4], "sLongitude", r[5], "sSpeed", r[6], "sFuel", r[7],
                "sTemperature", r[8], "VehicleDisplaySignal", r[9], "sLocation", r[10], "Location", r[10],
                "DoCustName", r[11], "DOCustName", r[11], "DoSiteLocation", r[12], "DOCustLocation", r[12],
                "DeliveryOrderNo", r[13]);
    }

    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private List<String[]> rows(String kind) {
        return data.getOrDefault(kind, List.of());
    }

    private Optional<String[]> find(String kind, Predicate<String[]> test) {
        return rows(kind).stream().filter(test).findFirst();
    }

    private List<String[]> vehicles(Predicate<String[]> test) {
        return rows("vehicle").stream().filter(test).toList();
    }

    private List<String[]> records(String vehicleId) {
        return rows("record").stream().filter(r -> r[1].equals(vehicleId)).toList();
    }

    private String[] branch(String id) {
        return find("branch", b -> b[1].equals(id)).orElseThrow();
    }

    private String[] company(String id) {
        return find("company", c -> c[1].equals(id)).orElseThrow();
    }

    /** Reads a date and time padded or not: 2026-3-5 and 9:5 as well as 2026-03-05 and 09:05:00. */
    static LocalDateTime time(String date, String time) {
        String[] d = date.trim().split("-");
        String[] t = time.trim().split(":");
        return LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),
                Integer.parseInt(t[0]), Integer.parseInt(t[1]), t.length > 2 ? Integer.parseInt(t[2]) : 0);
    }

    /** Great-circle distance in kilometres. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The method's Result holds one container, NewDataSet, whose children are the rows. */
    private static String envelope(String method, List<Map<String, String>> rows) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(method).append("Response xmlns=\"").append(NAMESPACE)
                .append("\"><").append(method).append("Result><NewDataSet>");
        for (Map<String, String> row : rows) {
            xml.append("<Table>");
            row.forEach((name, value) -> xml.append(value.isEmpty() ? "<" + name + " />"
                    : "<" + name + ">" + escape(value) + "</" + name + ">"));
            xml.append("</Table>");
        }
        return xml.append("</NewDataSet></").append(method).append("Result></").append(method)
                .append("Response></soap:Body></soap:Envelope>").toString();
    }

    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(message)
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName.equals(n.getLocalName()) && ENV.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No SOAP " + localName);
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No method in the SOAP Body");
    }
}
