/*
 * Stand-in for the park's backoffice web service, which can't be had here: a small working
 * replacement on the JDK's HTTP server, on loopback only, at a port chosen at start. It serves the
 * app's AppSvc.asmx requests, the chat's ChatSvc.asmx requests and the images, from the data in
 * park.json beside it, and keeps what the app sends. The licence login always refuses.
 */
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backoffice {
    private static final List<String> languages = Arrays.asList("nl", "en", "de", "fr");

    private final HttpServer server;
    private final JSONObject data;

    /** What the app has sent, kept in arrival order. */
    public final List<JSONObject> complaints = new ArrayList<>();
    public final List<JSONObject> reservations = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> registrations = new ArrayList<>();
    public final List<JSONObject> pushConfirmations = new ArrayList<>();
    /** The seats taken per slot and start time. */
    private final Map<String, Integer> seatsTaken = new HashMap<>();
    private final Map<String, JSONObject> chatAccounts = new HashMap<>();
    private final List<JSONObject> chatSubjects = new ArrayList<>();
    private final List<JSONObject> chatMessages = new ArrayList<>();
    private int checkIds;

    private Backoffice(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a backoffice with the data of park.json. */
    public static Backoffice start() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/backoffice/park.json")), StandardCharsets.UTF_8);
        return new Backoffice(new JSONObject(json));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/AppSvc.asmx/") || path.startsWith("/ChatSvc.asmx/")) {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), charset(exchange)));
                String method = path.substring(path.lastIndexOf('/') + 1);
                Object reply = path.startsWith("/AppSvc") ? app(method, body) : chat(method, body);
                send(exchange, 200, "application/json", new JSONObject().put("d", reply).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", image(exchange.getRequestURI().toString()));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The request body's character set, as its Content-Type header names it; UTF-8 when none is named. */
    private static Charset charset(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        return at < 0 ? StandardCharsets.UTF_8 : Charset.forName(type.substring(at + 8).trim());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object app(String method, JSONObject body) throws Exception {
        String lang = language(body.optInt("languageid"));
        switch (method) {
            case "GetContent":
                JSONObject content = (JSONObject) localize(data.getJSONObject("content"), lang);
                return content.put("languageid", languages.indexOf(lang) + 1);
            case "GetTranslations":
                return new JSONObject().put("d", localize(data.getJSONObject("translations"), lang));
            case "Login":
                return error("login_alert_license");
            case "ConfirmPush":
                pushConfirmations.add(body);
                return ok();
            case "RegisterDevice":
                registrations.add(body);
                return ok();
            case "GetPlan":
                return plan(body.optString("location"));
            case "GetParks":
                return new JSONObject().put("parks", data.getJSONArray("parks"));
            case "GetEvents":
                return events(body.optInt("eventid"), body.optInt("offset"));
            case "GetSeats":
                return new JSONObject().put("seats", seatsLeft(body.optInt("slotid"), body.optLong("ustart")));
            case "AddReservation":
                return reserve(body);
            case "SendComplaint":
                complaints.add(body);
                return ok();
            case "GetShop":
                JSONObject catalogue = data.getJSONObject("catalogues").getJSONObject(String.valueOf(body.optInt("shopid")));
                return ((JSONObject) localize(catalogue, lang)).put("shopid", body.optInt("shopid"));
            case "Checkout":
                return new JSONObject().put("checkid", ++checkIds);
            case "CheckPrices":
                return prices(body.getJSONArray("lines"));
            case "GetOrderTimes":
                return orderTimes(body.optInt("shopid"), body.optLong("date"));
            case "SubmitOrder":
                return order(body);
        }
        return error("Unknown method " + method);
    }

    private static String language(int languageId) {
        return languageId >= 1 && languageId <= 4 ? languages.get(languageId - 1) : "nl";
    }

    /** A value in several languages is an object with language keys: the asked one, else English, else Dutch. */
    private static Object localize(Object value, String lang) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.length() > 0 && languages.containsAll(keys(object)))
                return object.has(lang) ? object.get(lang) : object.optString("en", object.optString("nl"));
            JSONObject result = new JSONObject();
            for (String key : keys(object)) result.put(key, localize(object.get(key), lang));
            return result;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            JSONArray result = new JSONArray();
            for (int i = 0; i < array.length(); i++) result.put(localize(array.get(i), lang));
            return result;
        }
        return value;
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> i = object.keys(); i.hasNext(); ) keys.add(i.next());
        return keys;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("success", false).put("message", message);
    }

    /** The plan of the park, or of the part a place number lies in. */
    private JSONObject plan(String location) throws Exception {
        JSONObject plans = data.getJSONObject("plans");
        int plan = plans.getInt("default");
        if (!location.equalsIgnoreCase("default")) {
            plan = -1;
            JSONArray places = plans.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject range = places.getJSONObject(i);
                if (location.matches("\\d+") && Integer.parseInt(location) >= range.getInt("from") && Integer.parseInt(location) <= range.getInt("to"))
                    plan = range.getInt("plan");
            }
            if (plan < 0) return error("Unknown place number " + location);
        }
        return new JSONObject().put("url", "plan.jpg?app=" + plan);
    }

    /** The event's slots in the week (Monday to Sunday) that lies offset days from this one. */
    private JSONObject events(int eventId, int offset) throws Exception {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        day.setFirstDayOfWeek(Calendar.MONDAY);
        day.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        day.add(Calendar.DAY_OF_MONTH, offset);
        JSONObject result = new JSONObject().put("periodfrom", dateFormat.format(day.getTime()));
        JSONArray dates = new JSONArray();
        JSONArray schedule = data.getJSONArray("schedule");
        for (int d = 0; d < 7; d++) {
            JSONArray times = new JSONArray();
            for (int i = 0; i < schedule.length(); i++) {
                JSONObject slot = schedule.getJSONObject(i);
                if (slot.getInt("event") != eventId || slot.getInt("weekday") != d + 1) continue;
                String[] time = slot.getString("time").split(":");
                Calendar start = (Calendar) day.clone();
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                start.set(Calendar.SECOND, 0);
                long uStart = start.getTimeInMillis() / 1000;
                times.put(new JSONObject().put("id", i + 1).put("Time", slot.getString("time")).put("uStart", uStart)
                        .put("uEnd", uStart + slot.getInt("minutes") * 60L).put("Text1", slot.getString("text1"))
                        .put("Text2", slot.getString("text2")).put("Reserv", slot.getBoolean("reserv"))
                        .put("Full", seatsLeft(i + 1, uStart) <= 0).put("Image", new JSONObject().put("url", slot.getString("image"))));
            }
            if (times.length() > 0) dates.put(new JSONObject().put("Date", dateFormat.format(day.getTime())).put("RecreationDateTimes", times));
            if (d < 6) day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result.put("periodto", dateFormat.format(day.getTime())).put("recreationdates", dates);
    }

    private int seatsLeft(int slotId, long uStart) throws Exception {
        JSONArray schedule = data.getJSONArray("schedule");
        if (slotId < 1 || slotId > schedule.length()) return 0;
        Integer taken = seatsTaken.get(slotId + "@" + uStart);
        return schedule.getJSONObject(slotId - 1).getInt("seats") - (taken == null ? 0 : taken);
    }

    /** One seat, while the slot has one left. */
    private JSONObject reserve(JSONObject body) throws Exception {
        int slotId = body.optInt("eventid");
        long uStart = body.optLong("ustart");
        if (seatsLeft(slotId, uStart) <= 0) return error("events_alert_body_nospotsleft");
        seatsTaken.merge(slotId + "@" + uStart, 1, Integer::sum);
        reservations.add(body);
        return ok();
    }

    private JSONObject article(int articleId) throws Exception {
        JSONObject catalogues = data.getJSONObject("catalogues");
        for (String shop : keys(catalogues)) {
            JSONArray articles = catalogues.getJSONObject(shop).getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                if (article.getInt("id") == articleId) return article;
                JSONArray portions = article.getJSONArray("portions");
                for (int j = 0; j < portions.length(); j++)
                    if (portions.getJSONObject(j).getInt("id") == articleId) return portions.getJSONObject(j);
            }
        }
        return null;
    }

    /** Today's catalogue price of each line's article. */
    private JSONObject prices(JSONArray lines) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject article = article(lines.getJSONObject(i).optInt("articleid"));
            if (article != null) result.put(new JSONObject().put("articleid", article.getInt("id")).put("price", article.getDouble("price")));
        }
        return new JSONObject().put("lines", result);
    }

    /** The shop's order times on that day, from its day settings, not sooner than its lead time from now. */
    private JSONObject orderTimes(int shopId, long date) throws Exception {
        JSONArray shops = data.getJSONObject("content").getJSONArray("shops");
        JSONArray result = new JSONArray();
        for (int i = 0; i < shops.length(); i++) {
            JSONObject shop = shops.getJSONObject(i);
            if (shop.getInt("id") != shopId) continue;
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(date);
            String[] weekdays = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
            JSONObject settings = shop.getJSONObject(weekdays[day.get(Calendar.DAY_OF_WEEK) - 1]);
            if (!settings.getBoolean("canorder")) break;
            long earliest = System.currentTimeMillis() + shop.getJSONObject("settings").getInt("minimalminutesbefore") * 60000L;
            JSONArray times = settings.getJSONArray("ordertimes");
            for (int t = 0; t < times.length(); t++) {
                String[] time = times.getString(t).split(":");
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                if (day.getTimeInMillis() >= earliest) result.put(times.getString(t));
            }
        }
        return new JSONObject().put("ordertimes", result);
    }

    /** Numbers and keeps the order; the reply tells whether the shop's till is online. */
    private JSONObject order(JSONObject body) throws Exception {
        JSONArray lines = body.optJSONArray("lines");
        if (lines == null || lines.length() == 0) return error("ordering_alert_empty_cart");
        orders.add(body);
        JSONObject catalogue = data.getJSONObject("catalogues").getJSONObject(String.valueOf(body.optInt("shopid")));
        return new JSONObject().put("orderid", orders.size()).put("ordernr", String.format(Locale.US, "%04d", 1000 + orders.size()))
                .put("possynconline", catalogue.getBoolean("possynconline") || !catalogue.getBoolean("ispossynced"));
    }

    private Object chat(String method, JSONObject body) throws Exception {
        String email = body.optString("email");
        JSONObject account = chatAccounts.get(email);
        if (method.equals("CreateAccount")) {
            if (account != null) return new JSONObject().put("success", false);
            chatAccounts.put(email, new JSONObject().put("name", body.optString("name")).put("pwd", body.optString("pwd")));
            return ok();
        }
        if (account == null || !account.getString("pwd").equals(body.optString("pwd"))) return new JSONObject().put("success", false);
        switch (method) {
            case "Login":
                return ok();
            case "GetSubjects":
                return ok().put("subjects", new JSONArray(chatSubjects));
            case "CreateChatSubject":
                for (JSONObject subject : chatSubjects)
                    if (subject.getString("title").equalsIgnoreCase(body.optString("title")))
                        return new JSONObject().put("success", false).put("useid", subject.getInt("id"));
                int id = chatSubjects.size() + 1;
                chatSubjects.add(new JSONObject().put("id", id).put("title", body.optString("title")));
                return ok().put("subjectid", id);
            case "PostChatMessage":
                chatMessages.add(new JSONObject().put("subjectid", body.optInt("subjectid")).put("email", email)
                        .put("name", account.getString("name")).put("msg", body.optString("message"))
                        .put("stamp", new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(Calendar.getInstance().getTime())));
                return ok();
            case "GetMessages":
                JSONArray messages = new JSONArray();
                for (JSONObject message : chatMessages)
                    if (message.getInt("subjectid") == body.optInt("subjectid"))
                        messages.put(new JSONObject(message.toString()).put("own", message.getString("email").equals(email)));
                return ok().put("messages", messages);
        }
        return new JSONObject().put("success", false);
    }

    /** A placeholder picture for any image address: one solid colour that follows from the address. */
    private static byte[] image(String address) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(((address.hashCode() * 0x9E3779B9) >>> 16) / 65536f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
