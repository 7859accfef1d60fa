/*
 * Stub server, recycling API (host recycling-api.example): stands in for the server behind
 * it.datamove.differenziatisdk.ServiceInterface, which can't be reached here. It answers from
 * stubs/data.json: the /api/json lists of the ente (304 when the hash in the path is the MD5 of
 * the body), services and calendar computed from the collection rules, news, reverse geocoding to
 * the nearest street; and keeps while it runs the phone PINs and tokens, saved profiles, news and
 * service subscriptions per device token, reports (which join the avanzamenti of their phone
 * number) and the pushes sent to each device (lastNotifications).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.Json.arr;
import static stubserver.Json.has;
import static stubserver.Json.integer;
import static stubserver.Json.objs;
import static stubserver.Json.required;
import static stubserver.Json.str;

final class RecyclingApi {

    /** Farther than this from every street, reverseGeocode answers empty. */
    private static final double MAX_GEOCODE_METRES = 2000;

    private final StubServer server;
    private final JsonObject data;
    private final String ente;
    private final Map<String, String> lists = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, String> phoneTokens = new HashMap<>();
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<Avanzamento> avanzamenti = new ArrayList<>();
    private final List<NewsSubscription> newsSubscriptions = new ArrayList<>();
    private final List<ServiceSubscription> serviceSubscriptions = new ArrayList<>();
    private final Map<String, List<Push>> pushes = new HashMap<>();
    private int sequence = 1000;

    /** The JSON each model parses: Gson writes these fields and skips the transient ones. */
    static final class Avanzamento { String TicketNumber, Descrizione, StatoDescription, Data; int Stato; transient String numCell; }
    static final class NewsSubscription { String Id, Cliente, Categoria; transient String device, criteria; }
    static final class ServiceSubscription { String Id, Cliente, Via, Servizio; Integer Reminder; transient String device, criteria; transient int tipo; }
    static final class Push { int Tipo; String Data, Testo; }

    RecyclingApi(StubServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        this.ente = str(data, "ente");
        String[][] names = {{"servizi/clienti", "clienti"}, {"aree", "aree"}, {"conferimenti", "conferimenti"}, {"banner", "banner"}};
        for (String[] n : names) lists.put(n[0], Json.GSON.toJson(arr(data, n[1])));
        for (JsonObject s : objs(arr(data, "segnalazioni"))) {
            Avanzamento a = Json.GSON.fromJson(s, Avanzamento.class);
            a.numCell = str(s, "NumCell");
            avanzamenti.add(a);
        }
    }

    Http.Response handle(Http.Request r) {
        String p = r.path;
        String[] s = p.split("/");
        if (r.method.equals("GET")) {
            if (p.startsWith("/api/json/")) return jsonList(p.substring("/api/json/".length()));
            if (s.length == 6 && p.startsWith("/api/segnalazioni/avanzamenti/")) return avanzamenti(s[4], s[5]);
            if (s.length == 6 && p.startsWith("/api/profile/validate/")) return validatePhone(s[4], s[5]);
            if (s.length == 5 && p.startsWith("/api/news/categorie/")) return Http.Response.json(200, ente.equals(s[4]) ? arr(data, "newsCategorie") : new JsonArray());
            if (s.length == 4 && p.startsWith("/api/news/")) return news(s[3]);
            throw new Http.Fail(404, "Risorsa non trovata: " + p);
        }
        if (!r.method.equals("POST")) throw new Http.Fail(405, "Metodo non ammesso");
        JsonObject q = r.params();
        switch (p) {
            case "/api/geocode/reverse": return reverseGeocode(q);
            case "/api/profile/getToken": return getToken(q);
            case "/api/profile/save": return saveProfile(q);
            case "/api/device/changeVersion": return ok();
            case "/api/serviziOSM/ServiziLookUp": return servizi(q);
            case "/api/serviziOSM/getCalendario": return calendario(q);
            case "/api/serviziOSM/subscribe": return serviceSubscribe(q);
            case "/api/serviziOSM/executionSubscriptions": return Http.Response.json(200, serviceSubscriptions(required(q, "deviceToken"), 1));
            case "/api/serviziOSM/changesSubscriptions": return Http.Response.json(200, serviceSubscriptions(required(q, "deviceToken"), 2));
            case "/api/serviziOSM/unsubscribeExecution": return serviceUnsubscribe(q, 1);
            case "/api/serviziOSM/unsubscribeChanges": return serviceUnsubscribe(q, 2);
            case "/api/news/subscribe": return newsSubscribe(q);
            case "/api/news/unsubscribe": return newsUnsubscribe(q);
            case "/api/news/subscriptions": return newsSubscriptions(required(q, "deviceToken"));
            case "/api/news/renewSubscriptions": return renew(q);
            case "/api/news/getNumberFrom": return newsNumberFrom(q);
            case "/api/notification/last": return lastNotifications(q);
            case "/api/segnalazioni/add":
            case "/api/segnalazioni/addbidonerotto":
            case "/api/segnalazioni/adddiscaricaabusiva":
                return report(p, q);
            default: throw new Http.Fail(404, "Risorsa non trovata: " + p);
        }
    }

    private static Http.Response ok() { return Http.Response.message(200, "OK"); }

    private void checkEnte(JsonObject q, String key) {
        if (!ente.equals(str(q, key))) throw new Http.Fail(400, "Ente sconosciuto: " + str(q, key));
    }

    // --- lists and lookups ---

    /** "servizi/clienti/156/<hash>": the list of the ente, or 304 when the hash is the body's MD5. */
    private Http.Response jsonList(String rest) {
        int last = rest.lastIndexOf('/'), previous = last < 0 ? -1 : rest.lastIndexOf('/', last - 1);
        String body = previous < 0 ? null : lists.get(rest.substring(0, previous));
        if (body == null) throw new Http.Fail(404, "Lista sconosciuta: " + rest);
        if (!ente.equals(rest.substring(previous + 1, last))) body = "[]";
        if (rest.substring(last + 1).equalsIgnoreCase(Json.md5(body))) return new Http.Response(304, null, new byte[0]);
        return Http.Response.json(200, body);
    }

    private JsonObject cliente(Integer idCliente) {
        for (JsonObject c : objs(arr(data, "clienti"))) if (idCliente != null && integer(c, "IDCliente").equals(idCliente)) return c;
        throw new Http.Fail(400, "Comune sconosciuto: " + idCliente);
    }

    private JsonObject via(JsonObject cliente, Integer idVia) {
        for (JsonObject v : objs(arr(cliente, "Vie"))) if (idVia != null && integer(v, "IDVia").equals(idVia)) return v;
        throw new Http.Fail(400, "Via sconosciuta per " + str(cliente, "Localita") + ": " + idVia);
    }

    /** {via, cliente, distance} of the street nearest to the point; null if none. */
    private JsonObject nearestVia(double lat, double lon) {
        JsonObject best = null;
        JsonObject coordinates = data.getAsJsonObject("coordinateVie");
        for (JsonObject c : objs(arr(data, "clienti"))) {
            for (JsonObject v : objs(arr(c, "Vie"))) {
                JsonArray at = coordinates.getAsJsonArray(str(v, "IDVia"));
                if (at == null) continue;
                double d = Json.distance(lat, lon, at.get(0).getAsDouble(), at.get(1).getAsDouble());
                if (best == null || d < best.get("distance").getAsDouble()) {
                    best = new JsonObject();
                    best.add("via", v);
                    best.add("cliente", c);
                    best.addProperty("distance", d);
                }
            }
        }
        return best;
    }

    /** The nearest street of the data: City = its comune's Localita, Street = its Nome; both null beyond 2 km. */
    private Http.Response reverseGeocode(JsonObject q) {
        JsonObject nearest = ente.equals(str(q, "IdEnte")) ? nearestVia(Json.dbl(q, "Latitude"), Json.dbl(q, "Longitude")) : null;
        JsonObject answer = new JsonObject();
        boolean found = nearest != null && nearest.get("distance").getAsDouble() <= MAX_GEOCODE_METRES;
        answer.addProperty("City", found ? str(nearest.getAsJsonObject("cliente"), "Localita") : null);
        answer.addProperty("Street", found ? str(nearest.getAsJsonObject("via"), "Nome") : null);
        return Http.Response.json(200, answer);
    }

    /** The rules collecting at this via and zone; none for a via out of service. */
    private List<JsonObject> rules(JsonObject cliente, JsonObject via, String zona) {
        List<JsonObject> found = new ArrayList<>();
        if (!via.get("InServizio").getAsBoolean()) return found;
        for (JsonObject rule : objs(arr(data, "regole"))) {
            if (!integer(rule, "IDCliente").equals(integer(cliente, "IDCliente"))) continue;
            if (has(rule, "IDVie") && !Json.ints(arr(rule, "IDVie")).contains(integer(via, "IDVia"))) continue;
            if (has(rule, "Zona") && !str(rule, "Zona").equalsIgnoreCase(zona)) continue;
            found.add(rule);
        }
        found.sort(Comparator.comparing(rule -> integer(rule, "IDServizio")));
        return found;
    }

    private boolean collects(JsonObject rule, LocalDate day) {
        for (JsonElement f : arr(data, "festivi")) if (day.toString().endsWith("-" + f.getAsString())) return false;
        return Json.onDay(rule, day);
    }

    private JsonObject servizio(int id) {
        for (JsonObject s : objs(arr(data, "servizi"))) if (integer(s, "IDServizio") == id) return s;
        throw new Http.Fail(400, "Servizio sconosciuto: " + id);
    }

    /** The services of a via and zone; with Data, only those collecting that day. */
    private Http.Response servizi(JsonObject q) {
        Map<Integer, JsonObject> found = new TreeMap<>();
        if (ente.equals(str(q, "IDEnte"))) {
            JsonObject cliente = cliente(integer(q, "IDCliente"));
            JsonObject via = via(cliente, integer(q, "IDVia"));
            LocalDate day = has(q, "Data") ? Json.day(str(q, "Data")) : null;
            for (JsonObject rule : rules(cliente, via, str(q, "Descrizione"))) {
                if (day == null || collects(rule, day)) found.put(integer(rule, "IDServizio"), servizio(integer(rule, "IDServizio")));
            }
        }
        return Http.Response.json(200, found.values());
    }

    /** One entry per service and collection day from DataInizio to DataFine, both included. */
    private Http.Response calendario(JsonObject q) {
        checkEnte(q, "IDEnte");
        JsonObject cliente = cliente(integer(q, "IDCliente"));
        JsonObject via = via(cliente, integer(q, "IDVia"));
        LocalDate from = Json.day(required(q, "DataInizio")), to = Json.day(required(q, "DataFine"));
        if (ChronoUnit.DAYS.between(from, to) > 800) throw new Http.Fail(400, "Intervallo troppo lungo");
        List<JsonObject> rules = rules(cliente, via, str(q, "Descrizione"));
        JsonArray days = new JsonArray();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            for (JsonObject rule : rules) {
                if (!collects(rule, d)) continue;
                JsonObject entry = new JsonObject();
                entry.addProperty("Data", d + "T00:00:00");
                entry.addProperty("Servizio", str(servizio(integer(rule, "IDServizio")), "Descrizione"));
                days.add(entry);
            }
        }
        return Http.Response.json(200, days);
    }

    /** The news of the ente, newest first. */
    private Http.Response news(String idEnte) {
        List<JsonObject> news = ente.equals(idEnte) ? objs(arr(data, "news")) : new ArrayList<>();
        news.sort(Comparator.comparing((JsonObject n) -> str(n, "Data")).reversed());
        return Http.Response.json(200, news);
    }

    private Http.Response newsNumberFrom(JsonObject q) {
        checkEnte(q, "IdEnte");
        int from = integer(q, "IdNews", 0), n = 0;
        for (JsonObject news : objs(arr(data, "news"))) if (integer(news, "IDNews") > from) n++;
        JsonObject answer = new JsonObject();
        answer.addProperty("N", n);
        return Http.Response.json(200, answer);
    }

    // --- phone validation, profile, reports ---

    private static String checkNumber(String numCell) {
        if (numCell == null || !numCell.matches("\\+39\\d{9,10}")) throw new Http.Fail(400, "Numero di cellulare non valido: " + numCell);
        return numCell;
    }

    /** Sends the "SMS" with a new PIN for the number. */
    private Http.Response validatePhone(String idEnte, String numCell) {
        if (!ente.equals(idEnte)) throw new Http.Fail(400, "Ente sconosciuto: " + idEnte);
        String pin = server.newPin();
        pins.put(checkNumber(numCell), pin);
        server.message("SMS " + numCell + " PIN " + pin);
        return Http.Response.text("SMS inviato");
    }

    /** Only the last PIN sent to the number, once: then {"token": ...} for that number. */
    private Http.Response getToken(JsonObject q) {
        checkEnte(q, "IdEnte");
        String numCell = checkNumber(str(q, "NumCell"));
        String pin = pins.get(numCell);
        if (pin == null || !pin.equals(str(q, "Pine"))) throw new Http.Fail(400, "Pin errato");
        pins.remove(numCell);
        String token = UUID.randomUUID().toString();
        phoneTokens.put(numCell, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        return Http.Response.json(200, answer);
    }

    private String checkPhoneToken(JsonObject q) {
        String numCell = checkNumber(str(q, "NumCell"));
        String token = str(q, "Token");
        if (token == null || !token.equals(phoneTokens.get(numCell))) throw new Http.Fail(401, "Numero di cellulare non verificato");
        return numCell;
    }

    private Http.Response saveProfile(JsonObject q) {
        checkEnte(q, "IdEnte");
        String numCell = checkPhoneToken(q);
        JsonObject cliente = cliente(integer(q, "IDCliente"));
        if (has(q, "IDVia")) via(cliente, integer(q, "IDVia"));
        JsonObject profile = q.deepCopy();
        profile.remove("Token");
        profiles.put(numCell, profile);
        return ok();
    }

    /** The avanzamenti of a number, newest first. */
    private Http.Response avanzamenti(String idEnte, String numCell) {
        List<Avanzamento> found = new ArrayList<>();
        if (ente.equals(idEnte)) for (Avanzamento a : avanzamenti) if (a.numCell.equals(numCell)) found.add(0, a);
        found.sort(Comparator.comparing((Avanzamento a) -> a.Data).reversed());
        return Http.Response.json(200, found);
    }

    /** A report of a verified number: kept, and listed from then on among its avanzamenti. */
    private Http.Response report(String endpoint, JsonObject q) {
        checkEnte(q, "IDEnte");
        String numCell = checkPhoneToken(q);
        String where;
        if (has(q, "IDCliente") && has(q, "IDVia")) {
            JsonObject cliente = cliente(integer(q, "IDCliente"));
            JsonObject via = via(cliente, integer(q, "IDVia"));
            String zona = has(q, "Via") && !str(q, "Via").equalsIgnoreCase(str(via, "Nome")) ? ", zona " + str(q, "Via") : "";
            where = str(via, "Nome") + zona + " (" + str(cliente, "Localita") + ")";
        } else {
            where = (has(q, "Via") ? str(q, "Via") : "-") + (has(q, "Comune") ? " (" + str(q, "Comune") + ")" : "");
        }
        String what;
        if (endpoint.endsWith("addbidonerotto")) what = "Contenitore rotto";
        else if (endpoint.endsWith("adddiscaricaabusiva")) what = "Rifiuti abbandonati";
        else if (has(q, "IDServizio")) what = "Mancata raccolta";
        else what = "Segnalazione";
        if (has(q, "IDServizio")) where = str(servizio(integer(q, "IDServizio")), "Descrizione") + ", " + where;
        try {
            if (has(q, "Img")) Base64.getMimeDecoder().decode(str(q, "Img"));
        } catch (IllegalArgumentException e) {
            throw new Http.Fail(400, "Immagine non valida");
        }
        Avanzamento a = new Avanzamento();
        a.TicketNumber = "T-" + (++sequence);
        a.Descrizione = what + ": " + where;
        a.Stato = 0;
        a.StatoDescription = arr(data, "statiSegnalazione").get(0).getAsString();
        a.Data = Json.now();
        a.numCell = numCell;
        avanzamenti.add(a);
        JsonObject received = q.deepCopy();
        received.addProperty("TicketNumber", a.TicketNumber);
        received.addProperty("Endpoint", endpoint);
        reports.add(received);
        JsonObject answer = new JsonObject();
        answer.addProperty("TicketNumber", a.TicketNumber);
        return Http.Response.json(200, answer);
    }

    // --- subscriptions and pushes ---

    void push(String deviceToken, int tipo, String testo) {
        Push p = new Push();
        p.Tipo = tipo;
        p.Data = Json.now();
        p.Testo = testo;
        pushes.computeIfAbsent(deviceToken, k -> new ArrayList<>()).add(p);
    }

    private Http.Response lastNotifications(JsonObject q) {
        // the last Numero sent, oldest first: the app lists them in reverse, newest first
        List<Push> sent = pushes.getOrDefault(required(q, "DeviceToken"), new ArrayList<>());
        return Http.Response.json(200, sent.subList(Math.max(0, sent.size() - integer(q, "Numero", 10)), sent.size()));
    }

    /** A news subscription by category, comune and/or service; the same criteria twice give one. */
    private Http.Response newsSubscribe(JsonObject q) {
        checkEnte(q, "IDEnte");
        String device = required(q, "DeviceToken");
        String categoria = null;
        if (has(q, "IDCategoriaNews")) {
            for (JsonObject c : objs(arr(data, "newsCategorie"))) if (integer(c, "IDCategoriaNews").equals(integer(q, "IDCategoriaNews"))) categoria = str(c, "Descrizione");
            if (categoria == null) throw new Http.Fail(400, "Categoria sconosciuta: " + str(q, "IDCategoriaNews"));
        }
        if (has(q, "IDServizio")) {
            String servizio = str(servizio(integer(q, "IDServizio")), "Descrizione");
            categoria = categoria == null ? servizio : categoria + ", " + servizio;
        }
        NewsSubscription s = new NewsSubscription();
        s.device = device;
        s.criteria = str(q, "IDCategoriaNews") + "/" + str(q, "IDCliente") + "/" + str(q, "IDServizio");
        s.Cliente = has(q, "IDCliente") ? str(cliente(integer(q, "IDCliente")), "Localita") : null;
        s.Categoria = categoria;
        for (NewsSubscription old : newsSubscriptions) if (old.device.equals(device) && old.criteria.equals(s.criteria)) return ok();
        s.Id = "N" + (++sequence);
        newsSubscriptions.add(s);
        return ok();
    }

    private Http.Response newsSubscriptions(String device) {
        List<NewsSubscription> found = new ArrayList<>();
        for (NewsSubscription s : newsSubscriptions) if (s.device.equals(device)) found.add(s);
        return Http.Response.json(200, found);
    }

    private Http.Response newsUnsubscribe(JsonObject q) {
        String device = required(q, "DeviceToken"), id = required(q, "Id");
        if (!newsSubscriptions.removeIf(s -> s.device.equals(device) && s.Id.equals(id))) throw new Http.Fail(404, "Sottoscrizione non trovata");
        return ok();
    }

    /** Tipo 1 = execution reminders (with Reminder), 2 = changes; one subscription per service. */
    private Http.Response serviceSubscribe(JsonObject q) {
        checkEnte(q, "IDEnte");
        String device = required(q, "DeviceToken");
        int tipo = integer(q, "Tipo", 0);
        if (tipo != 1 && tipo != 2) throw new Http.Fail(400, "Tipo di sottoscrizione non valido");
        JsonObject cliente = cliente(integer(q, "IDCliente"));
        JsonObject via = via(cliente, integer(q, "IDVia"));
        List<Integer> ids = Json.ints(arr(q, "IDServizi"));
        if (ids.isEmpty()) throw new Http.Fail(400, "Nessun servizio scelto");
        for (int id : ids) {
            ServiceSubscription s = new ServiceSubscription();
            s.device = device;
            s.tipo = tipo;
            s.criteria = integer(via, "IDVia") + "/" + id;
            s.Cliente = str(cliente, "Localita");
            s.Via = str(via, "Nome");
            s.Servizio = str(servizio(id), "Descrizione");
            s.Reminder = tipo == 1 ? integer(q, "Reminder", 1) : null;
            serviceSubscriptions.removeIf(old -> old.device.equals(device) && old.tipo == s.tipo && old.criteria.equals(s.criteria));
            s.Id = (tipo == 1 ? "E" : "C") + (++sequence);
            serviceSubscriptions.add(s);
        }
        return ok();
    }

    private List<ServiceSubscription> serviceSubscriptions(String device, int tipo) {
        List<ServiceSubscription> found = new ArrayList<>();
        for (ServiceSubscription s : serviceSubscriptions) if (s.device.equals(device) && s.tipo == tipo) found.add(s);
        return found;
    }

    private Http.Response serviceUnsubscribe(JsonObject q, int tipo) {
        String device = required(q, "DeviceToken"), id = required(q, "Id");
        if (!serviceSubscriptions.removeIf(s -> s.device.equals(device) && s.tipo == tipo && s.Id.equals(id))) {
            throw new Http.Fail(404, "Sottoscrizione non trovata");
        }
        return ok();
    }

    /** A new device token takes over the old one's subscriptions and pushes. */
    private Http.Response renew(JsonObject q) {
        String from = required(q, "OldDeviceToken"), to = required(q, "NewDeviceToken");
        for (NewsSubscription s : newsSubscriptions) if (s.device.equals(from)) s.device = to;
        for (ServiceSubscription s : serviceSubscriptions) if (s.device.equals(from)) s.device = to;
        List<Push> moved = pushes.remove(from);
        if (moved != null) pushes.computeIfAbsent(to, k -> new ArrayList<>()).addAll(0, moved);
        return ok();
    }

    String reportsJson() { return Json.GSON.toJson(reports); }

    String profilesJson() { return Json.GSON.toJson(profiles); }
}
