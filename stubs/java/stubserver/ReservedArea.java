/*
 * Stub server, reserved-area API (host api.ecoservizi.example, paths under /r11/v9): stands in for
 * the server behind it.obsatix.areariservata.ServiceInterface, which can't be reached here. From
 * the areaRiservata part of stubs/data.json: accounts (register with a mailed PIN, confirm, new
 * PIN, password reset by PIN, change password), OAuth-style tokens (password and refresh_token
 * grants; access tokens expire, refresh tokens last), and per account the soggetto, utenze, their
 * detail, invoices (totals computed from the installments), svuotamenti (generated at start-up
 * from weekly rules) and files, inline as base64 or by S3 key for the S3 stand-in in StubServer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static stubserver.Json.arr;
import static stubserver.Json.integer;
import static stubserver.Json.objs;
import static stubserver.Json.required;
import static stubserver.Json.str;

final class ReservedArea {

    private static final String PREFIX = "/r11/v9";
    private static final long ACCESS_TOKEN_LIFETIME_MS = 60_000;

    private final StubServer server;
    private final JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, String> accessUser = new HashMap<>();
    private final Map<String, String> refreshUser = new HashMap<>();
    private final Map<Integer, List<JsonObject>> svuotamenti = new HashMap<>();

    static final class User {
        String UserId, Username, Password, Email, Telefono, CodCliente;
        boolean Confermato;
        transient String confirmPin, resetPin;
    }

    ReservedArea(StubServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (JsonObject u : objs(arr(data, "utenti"))) {
            User user = Json.GSON.fromJson(u, User.class);
            users.put(user.Username.toLowerCase(Locale.ROOT), user);
        }
        generateSvuotamenti();
    }

    Http.Response handle(Http.Request r) {
        if (!r.path.startsWith(PREFIX + "/")) throw new Http.Fail(404, "Risorsa non trovata: " + r.path);
        String p = r.path.substring(PREFIX.length());
        if (r.method.equals("GET")) {
            if (p.equals("/profili/user")) return user(auth(r));
            if (p.startsWith("/common/soggetti/")) return soggetti(auth(r), p.substring("/common/soggetti/".length()));
            if (p.startsWith("/common/files/")) return file(auth(r), p.substring("/common/files/".length()));
            throw new Http.Fail(404, "Risorsa non trovata: " + r.path);
        }
        if (!r.method.equals("POST")) throw new Http.Fail(405, "Metodo non ammesso");
        JsonObject q = r.params();
        switch (p) {
            case "/profili/Register": return register(q);
            case "/profili/ConfirmRegistration": return confirm(q);
            case "/profili/RequestNewPin": return requestNewPin(q);
            case "/profili/RequestResetPasswordPin": return requestResetPin(q);
            case "/profili/ResetPasswordPin": return resetPassword(q);
            case "/profili/token": return token(q);
            case "/profili/ChangePassword": return changePassword(auth(r), q);
            case "/tariffa/utenze/ricerca": return utenze(auth(r), q);
            case "/tariffa/utenze/dettaglio/ricerca": return Http.Response.json(200, dettaglio(auth(r), integer(q, "IdUtenza")));
            case "/tariffa/utenti/fatture": return fatture(auth(r), q);
            case "/tariffa/svuotamenti/dettaglio": return svuotamenti(auth(r), q);
            default: throw new Http.Fail(404, "Risorsa non trovata: " + r.path);
        }
    }

    // --- accounts ---

    private void checkApiKey(JsonObject q, String key) {
        if (!str(data, "apiKey").equals(str(q, key))) throw new Http.Fail(400, "API key non valida");
    }

    private User user(String username) {
        User u = username == null ? null : users.get(username.toLowerCase(Locale.ROOT));
        if (u == null) throw new Http.Fail(400, "Utente non trovato: " + username);
        return u;
    }

    private void mailPin(User u, String pin) { server.message("MAIL " + u.Username + " PIN " + pin); }

    /** A new, unconfirmed account for a known CodCliente whose codice fiscale or partita IVA matches. */
    private Http.Response register(JsonObject q) {
        checkApiKey(q, "AntheaApiKey");
        String username = required(q, "Username"), email = required(q, "Email"), password = required(q, "Password");
        String codCliente = required(q, "CodCliente"), cfPiva = required(q, "CodFiscPIva");
        if (users.containsKey(username.toLowerCase(Locale.ROOT))) throw new Http.Fail(400, "Nome utente già registrato");
        JsonObject soggetto = data.getAsJsonObject("soggetti").getAsJsonObject(codCliente);
        if (soggetto == null) throw new Http.Fail(400, "Codice cliente non trovato");
        if (!cfPiva.equalsIgnoreCase(String.valueOf(str(soggetto, "CodiceFiscale"))) && !cfPiva.equalsIgnoreCase(String.valueOf(str(soggetto, "PartitaIva")))) {
            throw new Http.Fail(400, "Codice fiscale o partita IVA non corrispondente al codice cliente");
        }
        User u = new User();
        u.UserId = "u-" + UUID.randomUUID();
        u.Username = username;
        u.Password = password;
        u.Email = email;
        u.CodCliente = codCliente;
        u.confirmPin = server.newPin();
        users.put(username.toLowerCase(Locale.ROOT), u);
        mailPin(u, u.confirmPin);
        return Http.Response.text("Registrazione effettuata: il PIN di conferma è stato inviato a " + email + ".");
    }

    private Http.Response confirm(JsonObject q) {
        String userId = required(q, "UserId");
        User u = users.values().stream().filter(x -> x.UserId.equals(userId)).findFirst().orElseThrow(() -> new Http.Fail(400, "Utente non trovato"));
        if (u.Confermato) throw new Http.Fail(400, "Account già confermato");
        if (u.confirmPin == null || !u.confirmPin.equals(str(q, "ConfirmToken"))) throw new Http.Fail(400, "PIN non valido");
        u.Confermato = true;
        u.confirmPin = null;
        return Http.Response.text("Registrazione confermata: ora puoi accedere.");
    }

    private Http.Response requestNewPin(JsonObject q) {
        checkApiKey(q, "ApiKey");
        User u = user(str(q, "Username"));
        if (u.Confermato) throw new Http.Fail(400, "Account già confermato");
        u.confirmPin = server.newPin();
        mailPin(u, u.confirmPin);
        return Http.Response.text("Un nuovo PIN è stato inviato a " + u.Email + ".");
    }

    private Http.Response requestResetPin(JsonObject q) {
        checkApiKey(q, "ApiKey");
        User u = user(str(q, "Username"));
        u.resetPin = server.newPin();
        mailPin(u, u.resetPin);
        return Http.Response.text("Il PIN per reimpostare la password è stato inviato a " + u.Email + ".");
    }

    private Http.Response resetPassword(JsonObject q) {
        checkApiKey(q, "ApiKey");
        User u = user(str(q, "Username"));
        if (u.resetPin == null || !u.resetPin.equals(str(q, "ResetToken"))) throw new Http.Fail(400, "PIN non valido");
        u.Password = required(q, "NewPassword");
        u.resetPin = null;
        return Http.Response.text("Password reimpostata: ora puoi accedere con la nuova password.");
    }

    private Http.Response changePassword(User u, JsonObject q) {
        if (!u.Password.equals(str(q, "OldPassword"))) throw new Http.Fail(400, "La password attuale non è corretta");
        u.Password = required(q, "NewPassword");
        return Http.Response.text("Password modificata.");
    }

    // --- tokens ---

    /** grant_type password (with apikey) or refresh_token; the answer is the TokenResponse. */
    private Http.Response token(JsonObject q) {
        if (!str(data, "clientId").equals(str(q, "client_id"))) throw new Http.Fail(400, "client_id non valido");
        String grant = String.valueOf(str(q, "grant_type"));
        User u;
        String refresh;
        if (grant.equals("password")) {
            checkApiKey(q, "apikey");
            u = str(q, "username") == null ? null : users.get(str(q, "username").toLowerCase(Locale.ROOT));
            if (u == null || !u.Password.equals(str(q, "password"))) throw new Http.Fail(400, "Nome utente o password non corretti");
            refresh = UUID.randomUUID().toString();
            refreshUser.put(refresh, u.Username.toLowerCase(Locale.ROOT));
        } else if (grant.equals("refresh_token")) {
            refresh = str(q, "refresh_token");
            String username = refresh == null ? null : refreshUser.get(refresh);
            if (username == null) throw new Http.Fail(400, "Sessione scaduta: accedi di nuovo");
            u = users.get(username);
        } else {
            throw new Http.Fail(400, "grant_type non supportato: " + grant);
        }
        String access = UUID.randomUUID().toString();
        accessUser.put(access, u.Username.toLowerCase(Locale.ROOT));
        accessExpiry.put(access, System.currentTimeMillis() + ACCESS_TOKEN_LIFETIME_MS);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", access);
        answer.put("token_type", "bearer");
        answer.put("expires_in", ACCESS_TOKEN_LIFETIME_MS / 1000);
        answer.put("refresh_token", refresh);
        answer.put("ConfigId", "stub");
        answer.put("CodCliente", u.CodCliente);
        answer.put("UserId", u.UserId);
        answer.put("ApiKey", str(data, "apiKey"));
        answer.put("AccountConfirmed", u.Confermato);
        return Http.Response.json(200, answer);
    }

    void expireAccessTokens() {
        accessUser.clear();
        accessExpiry.clear();
    }

    private static String bearer(Http.Request r) {
        String h = r.header("authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    /** The account of a valid access token: 401 when missing or expired, 403 when not confirmed. */
    private User auth(Http.Request r) {
        String token = bearer(r);
        Long expiry = accessExpiry.get(token);
        if (expiry == null || System.currentTimeMillis() > expiry) {
            accessUser.remove(token);
            accessExpiry.remove(token);
            throw new Http.Fail(401, "Authorization has been denied for this request.");
        }
        User u = users.get(accessUser.get(token)); // every token in accessExpiry has its user
        if (!u.Confermato) throw new Http.Fail(403, "Account non confermato");
        return u;
    }

    // --- the account's data ---

    private Http.Response user(User u) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Username", u.Username);
        answer.put("Telefono", u.Telefono);
        answer.put("Email", u.Email);
        return Http.Response.json(200, answer);
    }

    private Http.Response soggetti(User u, String codCliente) {
        if (!u.CodCliente.equals(codCliente)) throw new Http.Fail(403, "Soggetto non accessibile");
        return Http.Response.json(200, data.getAsJsonObject("soggetti").getAsJsonObject(codCliente));
    }

    private List<JsonObject> utenze(User u) {
        return objs(arr(data.getAsJsonObject("utenze"), u.CodCliente));
    }

    /** The utenze of the account; UtenzaSuperficie is the sum of the detail's Superfici. */
    private Http.Response utenze(User u, JsonObject q) {
        JsonObject query = q.getAsJsonObject("Query");
        if (!u.CodCliente.equals(str(query, "IdUtente"))) throw new Http.Fail(403, "Utente non accessibile");
        JsonArray answer = new JsonArray();
        for (JsonObject utenza : utenze(u)) {
            JsonObject copy = utenza.deepCopy();
            int superficie = 0;
            for (JsonObject s : objs(arr(dettaglio(u, integer(utenza, "UtenzaId")), "Superfici"))) superficie += integer(s, "Superficie");
            copy.addProperty("UtenzaSuperficie", superficie);
            answer.add(copy);
        }
        return Http.Response.json(200, answer);
    }

    private JsonObject dettaglio(User u, Integer idUtenza) {
        for (JsonObject utenza : utenze(u)) {
            if (integer(utenza, "UtenzaId").equals(idUtenza)) return data.getAsJsonObject("dettagliUtenze").getAsJsonObject(String.valueOf(idUtenza));
        }
        throw new Http.Fail(404, "Utenza non trovata: " + idUtenza);
    }

    /** Invoices, newest first; the totals and DettaglioDocumento come from the installments (Rate). */
    private Http.Response fatture(User u, JsonObject q) {
        if (!u.CodCliente.equals(str(q, "IdUtente"))) throw new Http.Fail(403, "Utente non accessibile");
        List<JsonObject> answer = new ArrayList<>();
        for (JsonObject f : objs(arr(data.getAsJsonObject("fatture"), u.CodCliente))) {
            JsonObject copy = f.deepCopy();
            copy.remove("Rate");
            BigDecimal totale = BigDecimal.ZERO, incassato = BigDecimal.ZERO;
            JsonArray dettaglio = new JsonArray();
            int n = 0;
            for (JsonObject rata : objs(arr(f, "Rate"))) {
                BigDecimal importo = rata.get("Importo").getAsBigDecimal(), pagato = rata.get("Incassato").getAsBigDecimal();
                totale = totale.add(importo);
                incassato = incassato.add(pagato);
                JsonObject d = new JsonObject();
                d.addProperty("DataScadenza", str(rata, "DataScadenza"));
                d.addProperty("NumeroRata", ++n);
                d.addProperty("Residuo", importo.subtract(pagato));
                d.addProperty("Incassato", pagato);
                dettaglio.add(d);
            }
            copy.addProperty("TotaleImportoDocumento", totale);
            copy.addProperty("Incassato", incassato);
            copy.addProperty("Residuo", totale.subtract(incassato));
            copy.add("DettaglioDocumento", dettaglio);
            answer.add(copy);
        }
        answer.sort(Comparator.comparing((JsonObject f) -> str(f, "DataDocumento")).reversed());
        return Http.Response.json(200, answer);
    }

    /** One page of the utenza's svuotamenti, newest first, optionally of one Anno and Mese. */
    private Http.Response svuotamenti(User u, JsonObject q) {
        int idUtenza = integer(q, "IdUtenza", 0);
        dettaglio(u, idUtenza);
        Integer anno = integer(q, "Anno"), mese = integer(q, "Mese");
        int page = Math.max(1, integer(q, "NumPage", 1)), take = Math.max(1, integer(q, "Take", 100));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : svuotamenti.getOrDefault(idUtenza, new ArrayList<>())) {
            LocalDate d = Json.day(str(s, "Data"));
            if ((anno == null || d.getYear() == anno) && (mese == null || d.getMonthValue() == mese)) found.add(s);
        }
        int first = (page - 1) * take, last = Math.min(found.size(), first + take);
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("ElementiPerPagina", take);
        paging.put("ElementiTotali", found.size());
        paging.put("PrimoElemento", first < last ? first + 1 : 0);
        paging.put("UltimoElemento", first < last ? last : 0);
        paging.put("NumeroPagina", page);
        paging.put("PagineTotali", Math.max(1, (found.size() + take - 1) / take));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Paging", paging);
        answer.put("Data", first < last ? found.subList(first, last) : new ArrayList<>());
        return Http.Response.json(200, answer);
    }

    /**
     * From each rule, one emptying per matching day from 1 January of the first of the last
     * anniSvuotamenti years to yesterday; Peso varies around PesoMedio, deterministically.
     */
    private void generateSvuotamenti() {
        LocalDate today = LocalDate.now(), from = LocalDate.of(today.getYear() - integer(data, "anniSvuotamenti", 3) + 1, 1, 1);
        for (JsonObject rule : objs(arr(data, "svuotamenti"))) {
            int idUtenza = integer(rule, "IdUtenza"), idContenitore = integer(rule, "IdContenitore");
            JsonObject contenitore = null;
            for (JsonObject c : objs(arr(data.getAsJsonObject("dettagliUtenze").getAsJsonObject(String.valueOf(idUtenza)), "Contenitori"))) {
                if (integer(c.getAsJsonObject("Contenitore"), "Id") == idContenitore) contenitore = c.getAsJsonObject("Contenitore");
            }
            if (contenitore == null) throw new IllegalStateException("svuotamenti: no contenitore " + idContenitore + " in utenza " + idUtenza);
            double pesoMedio = rule.get("PesoMedio").getAsDouble();
            List<JsonObject> rows = svuotamenti.computeIfAbsent(idUtenza, k -> new ArrayList<>());
            for (LocalDate d = from; d.isBefore(today); d = d.plusDays(1)) {
                if (!Json.onDay(rule, d)) continue;
                JsonObject s = new JsonObject();
                s.addProperty("Id", Long.parseLong(d.toString().replace("-", "")) * 10000 + idContenitore);
                s.addProperty("Data", d + "T" + str(rule, "Ora") + ":00");
                s.addProperty("Contenitore", str(contenitore, "Descrizione"));
                s.addProperty("Rifiuto", str(rule, "Rifiuto"));
                s.addProperty("Matricola", str(contenitore, "Matricola"));
                s.addProperty("Tag", str(contenitore, "Tag"));
                s.addProperty("Volume", rule.get("Volume").getAsDouble());
                s.addProperty("Peso", Math.round(pesoMedio * (0.8 + 0.04 * ((d.getDayOfYear() * 7 + idContenitore) % 11)) * 100) / 100.0);
                s.addProperty("Mezzo", str(rule, "Mezzo"));
                s.addProperty("Targa", str(rule, "Targa"));
                s.addProperty("Annullato", false);
                rows.add(s);
            }
        }
        for (List<JsonObject> rows : svuotamenti.values()) {
            rows.sort(Comparator.comparing((JsonObject s) -> str(s, "Data")).thenComparing(s -> s.get("Id").getAsLong()).reversed());
        }
    }

    // --- files ---

    /** A file of the account (an invoice's FileDocumento or a container's IdFile): inline, or by S3 key. */
    private Http.Response file(User u, String id) {
        boolean owned = false;
        for (JsonElement f : arr(data.getAsJsonObject("fatture"), u.CodCliente)) owned |= id.equals(str(f.getAsJsonObject(), "FileDocumento"));
        for (JsonObject utenza : utenze(u)) {
            for (JsonObject c : objs(arr(dettaglio(u, integer(utenza, "UtenzaId")), "Contenitori"))) {
                owned |= id.equals(str(c.getAsJsonObject("Contenitore"), "IdFile"));
            }
        }
        JsonObject f = data.getAsJsonObject("files").getAsJsonObject(id);
        if (!owned || f == null) throw new Http.Fail(404, "File non trovato: " + id);
        JsonObject s3 = data.getAsJsonObject("s3");
        boolean inline = "inline".equals(str(f, "Consegna"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Id", Integer.valueOf(id));
        answer.put("Nome", str(f, "Nome"));
        answer.put("Descrizione", str(f, "Descrizione"));
        answer.put("Estensione", str(f, "Estensione"));
        answer.put("FileContent", inline ? Base64.getEncoder().encodeToString(server.fileBytes(str(f, "File"))) : null);
        answer.put("S3Key", inline ? null : str(f, "S3Key"));
        answer.put("S3Bucket", inline ? null : str(s3, "bucket"));
        answer.put("S3DownloadKey", inline ? null : str(s3, "accessKey"));
        answer.put("S3DownloadSecret", inline ? null : str(s3, "secret"));
        return Http.Response.json(200, answer);
    }

    /** The stubs/files name of the S3 object with this key, or null. */
    String s3File(String key) {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("files").entrySet()) {
            JsonObject f = e.getValue().getAsJsonObject();
            if ("s3".equals(str(f, "Consegna")) && key.equals(str(f, "S3Key"))) return str(f, "File");
        }
        return null;
    }
}
