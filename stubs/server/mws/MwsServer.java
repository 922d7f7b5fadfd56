/*
 * Stand-in for the mobile web services (MWS) and the geocoder, which can't be had here. A small
 * HTTP server on 127.0.0.1 that answers the calls the app makes (see shared/mws.md) from its own
 * data, mws-data.json beside this file: it checks passwords and sessions, filters, sorts and pages
 * boats, converts prices, lists and moves leads, records sent messages and error reports, and
 * geocodes the addresses of its gazetteer. Its photos are plain placeholder PNGs.
 */
package mws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request through one handler on a pool of daemon threads. The query string and any
 * form body are merged into one parameter map. Then answer, holding the server's lock, routes by
 * path to the geocoder, the placeholder images, or the three calls that need no session. All other
 * boat, contact and lead calls run only once the JSESSIONID cookie names a session that login
 * created. All calls read and change the one JSON tree that reset loads, so sent messages, read
 * marks and folder moves last until the next reset. A runtime or JSON failure while answering
 * becomes a 400 text reply.
 */
public final class MwsServer {
    private static final String BASE = "/mobile-web-services/";
    private static final String GEOCODE = "/geocode/json";
    private static final String COOKIE = "JSESSIONID";
    private static final int SENT = -1;

    private final HttpServer server;
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final List<String> reports = new ArrayList<String>();
    private JSONObject data;
    private long nextId;

    private MwsServer(HttpServer server) {
        this.server = server;
        reset();
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mws");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static MwsServer start() throws IOException {
        return new MwsServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public String geocodeUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + GEOCODE;
    }

    /** Reloads the data file, ends every session and forgets what was sent and reported. */
    public synchronized void reset() {
        try (InputStream in = MwsServer.class.getResourceAsStream("mws-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            sessions.clear();
            reports.clear();
            nextId = 9001;
            Map<Long, JSONObject> contacts = new HashMap<Long, JSONObject>();
            for (JSONObject c : list(data.getJSONArray("contacts"))) {
                contacts.put(c.getLong("id"), c);
            }
            long now = System.currentTimeMillis();
            for (JSONObject lead : list(data.getJSONArray("leads"))) {
                for (JSONObject m : list(lead.getJSONArray("messages"))) {
                    long when = m.has("minutesAgo") ? now - m.getLong("minutesAgo") * 60000L
                            : daysAgo(m.getInt("daysAgo"), m.getInt("hour"));
                    m.put("receivedDate", when).put("sendDate", when);
                    if (m.getBoolean("read")) {
                        m.put("readDate", when);
                    }
                    m.put("contact", contacts.get(m.getLong("contact")));
                }
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("mws-data.json can't be read", e);
        }
    }

    /** The error reports received, oldest first. */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    /** A lead as the server holds it, with its folder and messages, or null. */
    public synchronized JSONObject lead(long id) throws JSONException {
        for (JSONObject lead : list(data.getJSONArray("leads"))) {
            if (lead.getLong("id") == id) {
                return lead;
            }
        }
        return null;
    }

    // HTTP ------------------------------------------------------------------------------------

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String cookie;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Reply json(Object body) {
        return new Reply(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            synchronized (this) {
                reply = answer(exchange.getRequestURI().getPath(), params,
                        exchange.getRequestHeaders().getFirst("Cookie"));
            }
        } catch (RuntimeException | JSONException e) {
            reply = text(400, "Bad request: " + e.getMessage());
        }
        if (reply.cookie != null) {
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + reply.cookie + "; Path=" + BASE);
        }
        exchange.getResponseHeaders().add("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Reply answer(String path, Map<String, String> p, String cookies) throws JSONException {
        if (path.equals(GEOCODE)) {
            return geocode(p.get("address"));
        }
        if (!path.startsWith(BASE)) {
            return text(404, "Not found");
        }
        String call = path.substring(BASE.length());
        if (call.startsWith("images/")) {
            return image(call, p);
        }
        switch (call) {
            case "login/login.do":
                return login(p.get("userName"), p.get("password"));
            case "password/recover.act":
                return recover(p.get("username"));
            case "reporting/submitError.act":
                reports.add(p.get("report"));
                return text(200, "OK");
        }
        JSONObject user = sessions.get(session(cookies));
        if (user == null) {
            return text(401, "Not signed in");
        }
        switch (call) {
            case "boats/count.do":
                return json(new JSONObject().put("count", boats(user, p).size()));
            case "boats/list.do":
                return boatList(user, p);
            case "boat/boatById.do":
                return boat(p.get("boatid"), currency(p));
            case "boats/fetchBoatClassCodes.do":
                return json(data.getJSONObject("boatClasses"));
            case "boats/fetchCountryCodes.do":
                return json(new JSONObject().put("CountryID", data.getJSONArray("countries")));
            case "contact/list.do":
                return contacts(user, p);
            case "lead/list.do":
                return leadList(user, p);
            case "lead/lead.do":
                return leadThread(user, p);
            case "lead/read.do":
                return markRead(user, Long.parseLong(p.get("leadMessageId")));
            case "lead/folder.do":
                return move(user, Long.parseLong(p.get("leadId")), Integer.parseInt(p.get("folder")));
            case "lead/send.do":
                return send(user, p);
            default:
                return text(404, "Not found");
        }
    }

    private static String session(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    // Accounts ---------------------------------------------------------------------------------

    private JSONObject user(String userName) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (user.getString("userName").equals(userName)) {
                return user;
            }
        }
        return null;
    }

    private Reply login(String userName, String password) throws JSONException {
        JSONObject user = user(userName);
        if (user == null || !user.getString("password").equals(password)) {
            return text(401, "Invalid user name or password");
        }
        String id = UUID.randomUUID().toString();
        sessions.put(id, user);
        Reply reply = json(new JSONObject().put("accountId", user.getInt("accountId"))
                .put("isBroker", user.getBoolean("isBroker")).put("sessionId", id)
                .put("userAccountId", user.getInt("userAccountId")));
        reply.cookie = id;
        return reply;
    }

    private Reply recover(String userName) throws JSONException {
        JSONObject user = user(userName);
        if (user == null) {
            return json(new JSONObject().put("msg", "No account was found for the user name " + userName + "."));
        }
        return json(new JSONObject().put("msg", "Your new password was sent to " + user.getString("email") + "."));
    }

    // Boats ------------------------------------------------------------------------------------

    private String currency(Map<String, String> p) throws JSONException {
        String currency = p.containsKey("currency") ? p.get("currency") : "USD";
        if (!data.getJSONObject("rates").has(currency)) {
            throw new IllegalArgumentException("unknown currency " + currency);
        }
        return currency;
    }

    /** The office of the broker with that key. */
    private JSONObject office(String broker) throws JSONException {
        return data.getJSONObject("offices").getJSONObject(data.getJSONObject("brokers").getJSONObject(broker).getString("office"));
    }

    /** The price in the given currency, rounded to whole units; 0 when the boat has none. */
    private long price(JSONObject boat, String currency) {
        JSONObject rates = data.optJSONObject("rates");
        return Math.round(boat.optDouble("Price") / rates.optDouble(boat.optString("CurrencyCode")) * rates.optDouble(currency));
    }

    private static double metres(JSONObject boat) {
        double length = boat.optDouble("Length");
        return "feet".equals(boat.optString("LengthUnits")) ? length * 0.3048 : length;
    }

    private boolean ofType(JSONObject boat, String type, JSONObject user) throws JSONException {
        if (type == null || type.equals("mls-boats")) {
            return true;
        }
        if (user.isNull("broker")) {
            return false;
        }
        String broker = user.getString("broker");
        JSONObject mine = office(broker);
        JSONObject theirs = office(boat.getString("broker"));
        switch (type) {
            case "my-boats":
                return boat.getString("broker").equals(broker);
            case "office-boats":
                return theirs == mine;
            case "brokerage-boats":
                return theirs.getString("company").equals(mine.getString("company"));
            default:
                throw new IllegalArgumentException("unknown boat-type " + type);
        }
    }

    private static boolean outside(double value, Map<String, String> p, String min, String max) {
        return (p.containsKey(min) && value < Double.parseDouble(p.get(min)))
                || (p.containsKey(max) && value > Double.parseDouble(p.get(max)));
    }

    private static boolean differs(JSONObject boat, String field, Map<String, String> p, String param) throws JSONException {
        return p.containsKey(param) && !p.get(param).equalsIgnoreCase(boat.optString(field));
    }

    private List<JSONObject> boats(JSONObject user, Map<String, String> p) throws JSONException {
        String currency = currency(p);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject boat : list(data.getJSONArray("boats"))) {
            String words = (boat.getInt("Year") + " " + boat.getString("Make") + " " + boat.getString("Model") + " "
                    + boat.getString("BoatName")).toLowerCase(Locale.ROOT);
            boolean priced = boat.getDouble("Price") > 0;
            if (!ofType(boat, p.get("boat-type"), user)
                    || ("true".equals(p.get("coopOnly")) && !boat.getBoolean("CoopIndicator"))
                    || ("true".equals(p.get("exclusiveOnly")) && !boat.getBoolean("CentralIndicator"))
                    || !containsAll(words, p.get("title"))
                    || outside(boat.getInt("Year"), p, "yearMin", "yearMax")
                    || ((p.containsKey("priceMin") || p.containsKey("priceMax"))
                        && (!priced || outside(price(boat, currency), p, "priceMin", "priceMax")))
                    || outside(metres(boat), p, "lengthMin", "lengthMax")
                    || differs(boat, "BoatCategory", p, "boatCategory") || differs(boat, "BoatClass", p, "boatClass")
                    || differs(boat, "Country", p, "country") || differs(boat, "State", p, "state")) {
                continue;
            }
            found.add(boat);
        }
        return found;
    }

    private static boolean containsAll(String text, String words) {
        if (words != null) {
            for (String word : words.toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!text.contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<JSONObject> page(List<JSONObject> all, Map<String, String> p) {
        int first = Math.min(all.size(), p.containsKey("firstResult") ? Integer.parseInt(p.get("firstResult")) : 0);
        int max = p.containsKey("maxResult") ? Integer.parseInt(p.get("maxResult")) : all.size();
        return all.subList(first, Math.min(all.size(), first + max));
    }

    private Reply boatList(JSONObject user, Map<String, String> p) throws JSONException {
        final String currency = currency(p);
        List<JSONObject> found = boats(user, p);
        String sort = p.get("sort");
        if (sort != null && !sort.equals("null")) {
            String[] order = sort.split("\\|");
            Comparator<JSONObject> by;
            if (order[0].equals("price")) {
                by = Comparator.comparingLong(b -> price(b, currency));
            } else if (order[0].equals("length")) {
                by = Comparator.comparingDouble(MwsServer::metres);
            } else {
                throw new IllegalArgumentException("unknown sort " + sort);
            }
            Collections.sort(found, order.length > 1 && order[1].equals("desc") ? by.reversed() : by);
        }
        JSONArray boats = new JSONArray();
        for (JSONObject boat : page(found, p)) {
            boats.put(summary(boat, currency));
        }
        return json(new JSONObject().put("boats", new JSONObject().put("count", found.size()).put("boat", boats)));
    }

    private JSONObject summary(JSONObject boat, String currency) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"ID", "Year", "Make", "Model", "Length", "LengthUnits", "Location"}) {
            out.put(key, boat.get(key));
        }
        out.put("Price", price(boat, currency)).put("CurrencyCode", currency);
        if (boat.getInt("Photos") > 0) {
            out.put("Thumbnail", photo(boat, 0));
        }
        return out;
    }

    private String photo(JSONObject boat, int n) throws JSONException {
        return baseUrl() + "images/" + boat.getString("ID") + "/" + n + ".png?w=256&h=256";
    }

    private Reply boat(String id, String currency) throws JSONException {
        for (JSONObject boat : list(data.getJSONArray("boats"))) {
            if (boat.getString("ID").equals(id)) {
                JSONObject out = summary(boat, currency);
                for (String key : new String[] {"BoatCategory", "BoatClass", "BoatName", "CentralIndicator", "CoopIndicator",
                        "Description", "Fuel", "HullMaterial", "SalesClass", "YWID"}) {
                    out.put(key, boat.get(key));
                }
                if (boat.getDouble("Price") > 0) {
                    out.put("ActualPrice", boat.getLong("Price") + "|" + boat.getString("CurrencyCode"));
                }
                if (boat.has("Details")) {
                    out.put("AdditionalDetails", new JSONObject().put("description", boat.getJSONArray("Details")));
                }
                if (boat.getInt("Photos") > 0) {
                    JSONArray images = new JSONArray();
                    for (int n = 0; n < boat.getInt("Photos"); n++) {
                        images.put(new JSONObject().put("url", photo(boat, n))
                                .put("desc", n % 2 == 0 ? boat.getString("BoatName") + " " + (n + 1) : ""));
                    }
                    out.put("Images", new JSONObject().put("Image", images));
                }
                JSONObject office = office(boat.getString("broker"));
                JSONObject seller = data.getJSONObject("brokers").getJSONObject(boat.getString("broker"));
                out.put("Office", pick(office, "Address", "Company", "Email", "Name", "Phone"));
                out.put("Seller", pick(seller, "Address", "Email", "Name", "Phone"));
                return json(new JSONObject().put("boat", out));
            }
        }
        return text(404, "No boat " + id);
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) {
            out.put(key, from.get(key));
        }
        return out;
    }

    /** A plain PNG of the asked size (w, h, at most 1024), shaded by the photo's number. */
    private static Reply image(String call, Map<String, String> p) {
        int w = Math.max(1, Math.min(1024, Integer.parseInt(p.getOrDefault("w", "256"))));
        int h = Math.max(1, Math.min(1024, Integer.parseInt(p.getOrDefault("h", "256"))));
        int n = Integer.parseInt(call.substring(call.lastIndexOf('/') + 1, call.indexOf(".png")));
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(40 + 50 * (n % 4), 90, 160).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Sent as octet-stream: a JVM URLConnection turns image/png into an AWT image, while the
        // app, as on Android, reads the content as a stream.
        return new Reply(200, "application/octet-stream", out.toByteArray());
    }

    // Contacts and leads -----------------------------------------------------------------------

    private Reply contacts(JSONObject user, Map<String, String> p) throws JSONException {
        boolean withEmail = "true".equals(p.get("shouldHaveEmail"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : list(data.getJSONArray("contacts"))) {
            if (c.getInt("accountId") == user.getInt("accountId")
                    && (!withEmail || !c.getString("homeEmail").isEmpty() || !c.getString("workEmail").isEmpty())) {
                found.add(c);
            }
        }
        return json(new JSONArray(page(found, p)));
    }

    private List<JSONObject> leads(JSONObject user) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject lead : list(data.getJSONArray("leads"))) {
            if (lead.getInt("accountId") == user.getInt("accountId")) {
                found.add(lead);
            }
        }
        return found;
    }

    /** The newest message of the lead; in the sent folder, the newest sent one; null if none. */
    private static JSONObject last(JSONObject lead, int folder) {
        JSONObject last = null;
        for (JSONObject m : list(lead.optJSONArray("messages"))) {
            if ((folder != SENT || m.optString("messageType").equals("sent"))
                    && (last == null || m.optLong("receivedDate") >= last.optLong("receivedDate"))) {
                last = m;
            }
        }
        return last;
    }

    private static String contactText(JSONObject m) throws JSONException {
        JSONObject c = m.optJSONObject("contact");
        return c == null ? m.getString("to")
                : c.optString("firstName") + " " + c.optString("lastName") + " " + c.optString("homeEmail") + " " + c.optString("workEmail");
    }

    /** searchType 0 looks anywhere, 1 in the contact, 2 in the subject, 3 in subject and contact. */
    private static boolean matches(JSONObject lead, String words, String type) throws JSONException {
        if (words == null || words.isEmpty()) {
            return true;
        }
        for (JSONObject m : list(lead.getJSONArray("messages"))) {
            String text;
            switch (type == null ? "0" : type) {
                case "1":
                    text = contactText(m);
                    break;
                case "2":
                    text = m.getString("subject");
                    break;
                case "3":
                    text = m.getString("subject") + " " + contactText(m);
                    break;
                default:
                    text = m.getString("subject") + " " + contactText(m) + " " + m.getString("textBody");
            }
            if (containsAll(text.toLowerCase(Locale.ROOT), words)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject leadJson(JSONObject lead, int folder, List<JSONObject> messages) throws JSONException {
        JSONObject out = new JSONObject().put("id", lead.getLong("id"))
                .put("messageCount", lead.getJSONArray("messages").length())
                .put("source", lead.getString("source")).put("AccountName", lead.getString("AccountName"))
                .put("lastMessage", message(last(lead, folder)));
        JSONArray all = new JSONArray();
        for (JSONObject m : messages) {
            all.put(message(m));
        }
        return out.put("messages", all);
    }

    private static JSONObject message(JSONObject m) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "leadId", "receivedDate", "sendDate", "readDate", "subject", "textBody",
                "htmlBody", "messageType", "to", "cc", "bcc", "productIds", "contact"}) {
            out.putOpt(key, m.opt(key));
        }
        return out;
    }

    private static List<JSONObject> byDate(JSONObject lead) throws JSONException {
        List<JSONObject> messages = list(lead.getJSONArray("messages"));
        messages.sort(Comparator.comparingLong(m -> m.optLong("receivedDate")));
        return messages;
    }

    private Reply leadList(JSONObject user, Map<String, String> p) throws JSONException {
        final int folder = Integer.parseInt(p.get("folder"));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject lead : leads(user)) {
            if ((folder == SENT ? last(lead, SENT) != null : lead.getInt("folder") == folder)
                    && matches(lead, p.get("searchWords"), p.get("searchType"))) {
                found.add(lead);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject lead) -> last(lead, folder).optLong("receivedDate")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject lead : page(found, p)) {
            out.put(leadJson(lead, folder, byDate(lead)));
        }
        return json(out);
    }

    private JSONObject ownLead(JSONObject user, long id) throws JSONException {
        JSONObject lead = lead(id);
        return lead != null && lead.getInt("accountId") == user.getInt("accountId") ? lead : null;
    }

    private Reply leadThread(JSONObject user, Map<String, String> p) throws JSONException {
        JSONObject lead = ownLead(user, Long.parseLong(p.get("leadId")));
        if (lead == null) {
            return text(404, "No lead " + p.get("leadId"));
        }
        return json(leadJson(lead, lead.getInt("folder"), page(byDate(lead), p)));
    }

    private Reply markRead(JSONObject user, long messageId) throws JSONException {
        for (JSONObject lead : leads(user)) {
            for (JSONObject m : list(lead.getJSONArray("messages"))) {
                if (m.getLong("id") == messageId) {
                    m.put("readDate", System.currentTimeMillis());
                    return json(new JSONObject().put("success", true));
                }
            }
        }
        return json(new JSONObject().put("success", false));
    }

    private Reply move(JSONObject user, long leadId, int folder) throws JSONException {
        JSONObject lead = ownLead(user, leadId);
        boolean moved = lead != null && folder >= 1 && folder <= 4;
        if (moved) {
            lead.put("folder", folder);
        }
        return json(new JSONObject().put("success", moved));
    }

    private Reply send(JSONObject user, Map<String, String> p) throws JSONException {
        String to = p.getOrDefault("email", "");
        if (!to.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
            return text(400, "Invalid recipient " + to);
        }
        JSONArray products = new JSONArray();
        for (String id : p.getOrDefault("productIds", "").split(",")) {
            if (!id.isEmpty()) {
                products.put(Long.parseLong(id.trim()));
            }
        }
        JSONArray cc = new JSONArray();
        for (String address : p.getOrDefault("cc", "").split(",")) {
            if (!address.trim().isEmpty()) {
                cc.put(address.trim());
            }
        }
        JSONObject lead;
        if (p.containsKey("leadId")) {
            lead = ownLead(user, Long.parseLong(p.get("leadId")));
            if (lead == null) {
                return text(404, "No lead " + p.get("leadId"));
            }
        } else {
            lead = new JSONObject().put("id", nextId++).put("accountId", user.getInt("accountId")).put("folder", SENT)
                    .put("source", "BoatWizard").put("AccountName", user.getString("userName")).put("messages", new JSONArray());
            data.getJSONArray("leads").put(lead);
        }
        JSONObject contact = new JSONObject().put("homeEmail", to);
        for (JSONObject c : list(data.getJSONArray("contacts"))) {
            if (to.equalsIgnoreCase(c.getString("homeEmail")) || to.equalsIgnoreCase(c.getString("workEmail"))) {
                contact = c;
            }
        }
        long now = System.currentTimeMillis();
        lead.getJSONArray("messages").put(new JSONObject().put("id", nextId++).put("leadId", lead.getLong("id"))
                .put("receivedDate", now).put("sendDate", now).put("readDate", now)
                .put("subject", p.getOrDefault("subject", "")).put("textBody", p.getOrDefault("messageBody", ""))
                .put("htmlBody", "").put("messageType", "sent").put("to", to).put("cc", cc).put("bcc", new JSONArray())
                .put("productIds", products).put("contact", contact));
        return text(200, "Message is sent");
    }

    // Geocoding --------------------------------------------------------------------------------

    private static String plain(String address) {
        return address == null ? "" : address.toLowerCase(Locale.ROOT).replace("<br/>", " ").replaceAll("[^a-z0-9]+", " ").trim();
    }

    /**
     * Unlike the Google Geocoding API, which resolves free-form and partial addresses, this
     * answers only when the address matches a gazetteer entry exactly once both are normalised the
     * same way: lower-cased, with <br/> read as a space and every run of other characters cut to
     * one space. For example, "12 Main St.<br/>Boston" becomes "12 main st boston". A missing or
     * empty address always gives ZERO_RESULTS.
     */
    private Reply geocode(String address) throws JSONException {
        String wanted = plain(address);
        JSONArray results = new JSONArray();
        for (JSONObject place : list(data.getJSONArray("gazetteer"))) {
            if (!wanted.isEmpty() && plain(place.getString("address")).equals(wanted)) {
                // Each result carries only formatted_address and geometry.location, while the
                // Google service also sends fields such as address_components, place_id and types;
                // no parameter but address, such as a key, is read here.
                results.put(new JSONObject().put("formatted_address", place.getString("address"))
                        .put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng")))));
            }
        }
        return json(new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results));
    }

    // Helpers ----------------------------------------------------------------------------------

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static long daysAgo(int days, int hour) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
