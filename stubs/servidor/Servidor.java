/*
 * Stand-in for the hosted backend, for this host (a JVM under Robolectric, where the real one cannot
 * be had). One small HTTP server on 127.0.0.1 that does the real work of every request the app makes:
 * auth (/auth/v1, GoTrue style), REST tables and RPC (/rest/v1, PostgREST dialect, rows per user),
 * storage (/storage/v1: bucket "anexos" per user; public bucket "android" = the update channel, read
 * from pasta/atualizacoes/), the site API (/api/conta/criar|apagar, /api/ler-foto, /api/rota,
 * /api/geocodificar), Nominatim's /reverse and Overpass's /api/interpreter (data: lugares.tsv and
 * estradas.json next to this file). State is kept in memory and persisted in pasta/estado.json and
 * pasta/anexos/. No mail: a one-time code is printed on standard output. Every user is unpaid: only
 * test code may add a paid row, through inserir(). /api/ler-foto reads nothing: it answers the reading that
 * test code gives it in leitura.
 */
package servidor;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.text.Normalizer;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import org.json.*;

public final class Servidor implements HttpHandler {
    /** The public key the app sends by default (BuildConfig.SUPABASE_CHAVE); `apikey` must match it. */
    public static final String CHAVE = System.getProperty("servidor.chave", "SUPABASE_PUBLISHABLE_KEY_PLACEHOLDER");
    /** The owner column: set to the token's user on insert, and no row may name another user. */
    static final String DONO = "motorista_id";
    static final Set<String> SO_LEITURA = Set.of("subscricoes", "aparelhos", "area_de_servico", "ponto_estrada");
    static final Set<String> RESERVADAS = Set.of("select", "order", "limit", "offset", "on_conflict", "columns");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final SecureRandom SORTE = new SecureRandom();
    static final long HORA = 3_600_000L;

    private final HttpServer http;
    private final ExecutorService fila;
    private final File pasta;
    private final JSONObject e;         // usuarios, sessoes, codigos, tabelas, convites, duplas, ficheiros, ultimo
    private final JSONObject estrada;   // the shared tables area_de_servico and ponto_estrada
    private final List<Via> vias = new ArrayList<>();
    private final List<String[]> lugares = new ArrayList<>();   // nome, pais, lat, lng, tipo

    static final class Via { long id; JSONObject tags; double[][] pts; }

    /** Starts the server on 127.0.0.1:[porta] (0 = a free port); [pasta] keeps the state (null = a temporary folder). */
    public static Servidor iniciar(int porta, File pasta) throws IOException { return new Servidor(porta, pasta); }

    private Servidor(int porta, File pasta) throws IOException {
        this.pasta = pasta != null ? pasta : Files.createTempDirectory("servidor").toFile();
        new File(this.pasta, "atualizacoes").mkdirs();
        try {
            File f = new File(this.pasta, "estado.json");
            e = f.isFile() ? new JSONObject(Files.readString(f.toPath())) : new JSONObject();
            estrada = new JSONObject(dados("estradas.json"));
            JSONArray vs = estrada.getJSONArray("vias");
            for (int i = 0; i < vs.length(); i++) {
                JSONObject v = vs.getJSONObject(i);
                Via via = new Via();
                via.id = v.getLong("id"); via.tags = v.getJSONObject("tags"); via.pts = pontos(v.getJSONArray("pontos"));
                vias.add(via);
            }
            for (String t : new String[] {"area_de_servico", "ponto_estrada"}) {
                JSONArray a = estrada.getJSONArray(t);
                for (int i = 0; i < a.length(); i++) caixa(a.getJSONObject(i));
            }
        } catch (Exception x) { throw new IOException("servidor: dados ilegíveis", x); }
        for (String l : dados("lugares.tsv").split("\n"))
            if (!l.isBlank() && !l.startsWith("#")) lugares.add(l.trim().split("\t"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        fila = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "servidor"); t.setDaemon(true); return t; });
        http.setExecutor(fila);
        http.createContext("/", this);
        http.start();
    }

    public int porta() { return http.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + porta(); }
    public File pasta() { return pasta; }
    public void parar() { http.stop(0); fila.shutdownNow(); }

    /** Points the app's settings (Java system properties) at this server. */
    public void apontar() {
        System.setProperty("welvoto.supabase", base());
        System.setProperty("welvoto.supabase.chave", CHAVE);
        System.setProperty("welvoto.app", base());
        System.setProperty("welvoto.atualizacoes", base() + "/storage/v1/object/public/android");
        System.setProperty("welvoto.nominatim", base());
        System.setProperty("welvoto.overpass", base() + "/api/interpreter");
    }

    /** For test code: adds [linha] to this user's (id or e-mail) rows of [tabela], as the owner's own write. */
    public synchronized void inserir(String quem, String tabela, JSONObject linha) {
        try {
            JSONObject u = o(e, "usuarios").optJSONObject(quem);
            if (u == null) u = porEmail(quem);
            if (u == null) throw new IllegalArgumentException("sem utilizador " + quem);
            String t = iso(marca());
            if (!linha.has("id")) linha.put("id", UUID.randomUUID().toString());
            linhas(s(u, "id"), tabela, true).put(linha.put(DONO, s(u, "id")).put("criado_em", t).put("atualizado_em", t));
            guardar();
        } catch (IOException | JSONException x) { throw new IllegalStateException(x); }
    }

    /** For test code: the fields /api/ler-foto answers for every photo (empty: nothing read). */
    public volatile JSONObject leitura = new JSONObject();

    /** For test code: the last one-time code "sent" to this e-mail (also printed on standard output). */
    public synchronized String ultimoCodigo(String email) {
        JSONObject k = o(e, "codigos").optJSONObject(email.trim().toLowerCase(Locale.ROOT));
        return k == null ? null : s(k, "codigo");
    }

    public static void main(String[] a) throws Exception {
        Servidor s = iniciar(a.length > 0 ? Integer.parseInt(a[0]) : 0, a.length > 1 ? new File(a[1]) : null);
        System.out.println("[servidor] " + s.base() + "  (pasta " + s.pasta + ")");
        Thread.currentThread().join();
    }

    // ——— HTTP ———

    static final class Erro extends RuntimeException {
        final int st; final String cod;
        Erro(int st, String cod, String msg) { super(msg); this.st = st; this.cod = cod; }
    }

    static final class Resp {
        final int st; final byte[] b; final String tipo; final Map<String, String> h = new LinkedHashMap<>();
        Resp(int st, byte[] b, String tipo) { this.st = st; this.b = b; this.tipo = tipo; }
    }

    static final class Ped {
        final String m, path; final Headers h; final byte[] corpo; final List<String[]> q = new ArrayList<>(); String uid, token;
        Ped(HttpExchange x) throws IOException {
            m = x.getRequestMethod().toUpperCase(Locale.ROOT); path = x.getRequestURI().getPath(); h = x.getRequestHeaders();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String par : raw.split("&")) {
                if (par.isEmpty()) continue;
                int i = par.indexOf('=');
                q.add(new String[] {dec(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : dec(par.substring(i + 1))});
            }
            try (InputStream in = x.getRequestBody()) { corpo = in.readAllBytes(); }
        }
        String q1(String k) { for (String[] p : q) if (p[0].equals(k)) return p[1]; return null; }
        String texto() { return new String(corpo, StandardCharsets.UTF_8); }
        JSONObject json() throws JSONException { return texto().isBlank() ? new JSONObject() : new JSONObject(texto()); }
        boolean prefere(String p) {
            for (String v : h.getOrDefault("Prefer", List.of())) for (String t : v.split(",")) if (t.trim().equals(p)) return true;
            return false;
        }
    }

    @Override public void handle(HttpExchange x) {
        String path = x.getRequestURI().getPath();
        Resp r;
        try {
            Ped p = new Ped(x);
            synchronized (this) { r = despachar(p); if (!p.m.equals("GET")) guardar(); }
        } catch (Erro er) {
            r = erro(path, er);
        } catch (Exception ex) {
            boolean pedido = ex instanceof JSONException || ex instanceof IllegalArgumentException
                || ex instanceof ClassCastException || ex instanceof NullPointerException;
            if (!pedido) ex.printStackTrace();
            r = erro(path, new Erro(pedido ? 400 : 500, pedido ? "PGRST102" : "interno", String.valueOf(ex.getMessage())));
        }
        try {
            if (r.tipo != null) x.getResponseHeaders().set("Content-Type", r.tipo);
            r.h.forEach((k, v) -> x.getResponseHeaders().set(k, v));
            x.sendResponseHeaders(r.st, r.b == null || r.b.length == 0 ? -1 : r.b.length);
            if (r.b != null && r.b.length > 0) x.getResponseBody().write(r.b);
        } catch (IOException ignored) {
        } finally { x.close(); }
    }

    /** The error body in the dialect of each family: GoTrue, PostgREST, Storage, the site. */
    private static Resp erro(String path, Erro x) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (path.startsWith("/auth/")) { o.put("code", x.st); o.put("error_code", x.cod); o.put("msg", x.getMessage()); }
        else if (path.startsWith("/rest/")) { o.put("code", x.cod); o.put("message", x.getMessage()); o.put("details", null); o.put("hint", null); }
        else if (path.startsWith("/storage/")) { o.put("statusCode", String.valueOf(x.st)); o.put("error", x.cod); o.put("message", x.getMessage()); }
        else { o.put("erro", x.cod); o.put("message", x.getMessage()); }
        StringBuilder b = new StringBuilder("{");
        o.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(JSONObject.quote(k)).append(':')
            .append(v == null ? "null" : v instanceof Integer ? v.toString() : JSONObject.quote(v.toString())));
        return json(x.st, b.append('}').toString());
    }

    private Resp despachar(Ped p) throws Exception {
        String c = p.path;
        String publico = "/storage/v1/object/public/android/";
        if (c.startsWith(publico)) return atualizacao(c.substring(publico.length()));
        if (c.equals("/reverse")) return reverso(p);
        if (c.equals("/api/interpreter")) return overpass(p);
        if (c.startsWith("/api/")) return site(p, c.substring(5));
        if (!CHAVE.equals(p.h.getFirst("apikey"))) throw new Erro(401, "no_api_key", "Invalid API key");
        if (c.startsWith("/auth/v1/")) return auth(p, c.substring(9));
        p.uid = quem(p);
        if (c.startsWith("/rest/v1/rpc/")) return rpc(p, c.substring(13));
        if (c.startsWith("/rest/v1/")) return tabela(p, c.substring(9));
        if (c.startsWith("/storage/v1/object/")) return armazem(p, c.substring(19));
        throw new Erro(404, "not_found", "sem caminho " + c);
    }

    /** The user of the Bearer token; 401 without a live session. */
    private String quem(Ped p) throws JSONException {
        String a = p.h.getFirst("Authorization");
        p.token = a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : "";
        JSONObject s = o(e, "sessoes").optJSONObject(p.token);
        if (s == null) throw new Erro(401, "PGRST301", "invalid JWT: no session for this token");
        if (s.optLong("expira") < agora()) throw new Erro(401, "PGRST301", "JWT expired");
        return s(s, "uid");
    }

    // ——— auth (/auth/v1) ———

    private Resp auth(Ped p, String acao) throws Exception {
        JSONObject c = p.json(), sessoes = o(e, "sessoes"), codigos = o(e, "codigos");
        switch (acao) {
            case "token": {
                String gt = p.q1("grant_type");
                if ("password".equals(gt)) {
                    JSONObject u = porEmail(s(c, "email"));
                    String pw = s(c, "password");
                    if (u == null || pw == null || !hash(s(u, "id"), pw).equals(s(u, "senha")))
                        throw new Erro(400, "invalid_credentials", "Invalid login credentials");
                    return json(200, sessao(u));
                }
                if ("refresh_token".equals(gt)) {
                    String rt = s(c, "refresh_token");
                    for (String a : chaves(sessoes)) {
                        JSONObject x = sessoes.getJSONObject(a);
                        if (rt != null && rt.equals(s(x, "renovacao"))) {
                            sessoes.remove(a);   // the refresh token is spent: a new pair replaces it
                            return json(200, sessao(o(e, "usuarios").getJSONObject(s(x, "uid"))));
                        }
                    }
                    throw new Erro(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found");
                }
                throw new Erro(400, "unsupported_grant_type", "grant_type " + gt);
            }
            case "otp": {
                String em = email(s(c, "email"));
                JSONObject u = porEmail(em);
                if (u == null) {
                    if (!c.optBoolean("create_user", true)) throw new Erro(422, "otp_disabled", "Signups not allowed for otp");
                    JSONObject d = c.optJSONObject("data");
                    u = novoUtilizador(em, null, d == null ? null : s(d, "lingua"));
                }
                String cod = String.format(Locale.ROOT, "%06d", SORTE.nextInt(1_000_000));
                codigos.put(em, new JSONObject().put("codigo", cod).put("expira", agora() + HORA));
                System.out.println("[servidor] código de entrada para " + em + ": " + cod);
                return json(200, new JSONObject());
            }
            case "verify": {
                String em = String.valueOf(s(c, "email")).trim().toLowerCase(Locale.ROOT);
                JSONObject k = codigos.optJSONObject(em);
                if (k == null || k.optLong("expira") < agora() || !String.valueOf(s(c, "token")).equals(s(k, "codigo")))
                    throw new Erro(403, "otp_expired", "Token has expired or is invalid");
                codigos.remove(em);
                JSONObject u = porEmail(em);
                if (s(u, "confirmado") == null) u.put("confirmado", iso(agora()));
                return json(200, sessao(u));
            }
            case "user": {
                String uid = quem(p);
                JSONObject u = o(e, "usuarios").getJSONObject(uid);
                if (p.m.equals("PUT")) {
                    String pw = s(c, "password");
                    if (pw != null && pw.length() < 8) throw new Erro(422, "weak_password", "Password should be at least 8 characters.");
                    if (pw != null) u.put("senha", hash(uid, pw));
                    u.put("atualizado", iso(agora()));
                }
                return json(200, utilizador(u));
            }
            case "logout": {
                String uid = quem(p), scope = p.q1("scope") == null ? "global" : p.q1("scope");
                for (String a : chaves(sessoes))
                    if (uid.equals(s(sessoes.getJSONObject(a), "uid"))
                        && (scope.equals("global") || scope.equals("local") == a.equals(p.token))) sessoes.remove(a);
                return json(204, "");
            }
            default: throw new Erro(404, "not_found", "auth/" + acao);
        }
    }

    private JSONObject sessao(JSONObject u) throws JSONException {
        String a = aleatorio(32), r = aleatorio(24);
        long exp = agora() + HORA;
        o(e, "sessoes").put(a, new JSONObject().put("uid", s(u, "id")).put("renovacao", r).put("expira", exp));
        return new JSONObject().put("access_token", a).put("token_type", "bearer").put("expires_in", 3600)
            .put("expires_at", exp / 1000).put("refresh_token", r).put("user", utilizador(u));
    }

    private static JSONObject utilizador(JSONObject u) throws JSONException {
        return new JSONObject().put("id", s(u, "id")).put("aud", "authenticated").put("role", "authenticated")
            .put("email", s(u, "email")).put("email_confirmed_at", u.opt("confirmado"))
            .put("created_at", s(u, "criado")).put("updated_at", u.has("atualizado") ? s(u, "atualizado") : s(u, "criado"))
            .put("app_metadata", new JSONObject().put("provider", "email"))
            .put("user_metadata", new JSONObject().put("lingua", u.opt("lingua")));
    }

    private JSONObject novoUtilizador(String email, String senha, String lingua) throws JSONException {
        String id = UUID.randomUUID().toString();
        JSONObject u = new JSONObject().put("id", id).put("email", email).put("criado", iso(agora())).put("lingua", lingua);
        if (senha != null) u.put("senha", hash(id, senha)).put("confirmado", iso(agora()));
        o(e, "usuarios").put(id, u);
        return u;
    }

    private JSONObject porEmail(String email) throws JSONException {
        if (email == null) return null;
        JSONObject us = o(e, "usuarios");
        for (String id : chaves(us)) if (email.trim().equalsIgnoreCase(s(us.getJSONObject(id), "email"))) return us.getJSONObject(id);
        return null;
    }

    private static String email(String em) {
        String x = em == null ? "" : em.trim().toLowerCase(Locale.ROOT);
        if (!x.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Erro(400, "email", "Unable to validate email address: invalid format");
        return x;
    }

    // ——— the site API (/api) ———

    private Resp site(Ped p, String c) throws Exception {
        JSONObject b = p.json();
        if (c.equals("conta/criar")) {
            String em = email(s(b, "email")), pw = s(b, "palavra_passe");
            if (pw == null || pw.length() < 8) throw new Erro(400, "palavra_passe", "a palavra-passe precisa de 8 caracteres");
            if (porEmail(em) != null) throw new Erro(409, "existe", "já existe uma conta com este e-mail");
            return json(200, sessao(novoUtilizador(em, pw, s(b, "lingua"))));
        }
        String uid = quem(p);
        switch (c) {
            case "conta/apagar":
                if (pago(uid)) throw new Erro(409, "subscricao", "há uma subscrição por anular");
                apagarConta(uid);
                return json(200, new JSONObject().put("apagada", true));
            case "ler-foto": {
                String img = s(b, "imagem");
                int i = img == null ? -1 : img.indexOf(";base64,");
                if (s(b, "tipo") == null || !img.startsWith("data:") || i < 0) throw new Erro(400, "imagem", "falta tipo ou imagem data:…;base64,");
                Base64.getMimeDecoder().decode(img.substring(i + 8));
                return json(200, new JSONObject().put("leitura", leitura));
            }
            case "rota": return json(200, rota(b));
            case "geocodificar": {
                String[] l = achar(s(b, "texto"));
                if (l == null) throw new Erro(404, "nao_encontrado", "sítio não encontrado");
                return json(200, new JSONObject().put("lat", Double.parseDouble(l[2])).put("lng", Double.parseDouble(l[3]))
                    .put("nome", l[0]).put("pais", l[1]));
            }
            default: throw new Erro(404, "nao_existe", "/api/" + c);
        }
    }

    /** A straight line through the given points, with haversine distances (km). */
    private static JSONObject rota(JSONObject b) throws JSONException {
        JSONArray pts = b.optJSONArray("pontos");
        if (pts == null || pts.length() < 2) throw new Erro(400, "pontos", "são precisos dois pontos");
        JSONArray linha = new JSONArray(), pernas = new JSONArray();
        double km = 0; double[] ant = null;
        for (int i = 0; i < pts.length(); i++) {
            Object o = pts.get(i);
            double[] q = o instanceof JSONArray ? new double[] {((JSONArray) o).getDouble(0), ((JSONArray) o).getDouble(1)}
                : new double[] {((JSONObject) o).getDouble("lat"), ((JSONObject) o).has("lng") ? ((JSONObject) o).getDouble("lng") : ((JSONObject) o).getDouble("lon")};
            if (ant != null) {
                double d = km(ant[0], ant[1], q[0], q[1]);
                km += d;
                pernas.put(new JSONObject().put("de", i - 1).put("ate", i).put("km", r3(d)));
            }
            linha.put(new JSONObject().put("lat", q[0]).put("lng", q[1]).put("km", r3(km)));
            ant = q;
        }
        return new JSONObject().put("km", r3(km)).put("linha", linha).put("pernas", pernas)
            .put("adr", b.optBoolean("adr")).put("altitude", false).put("fonte", "linha_reta");
    }

    private String[] achar(String texto) {
        String t = norm(texto), cab = t.split(",")[0].trim();
        if (cab.isEmpty()) return null;
        for (int modo = 0; modo < 3; modo++)
            for (String[] l : lugares) {
                String n = norm(l[0]);
                if (modo == 0 ? n.equals(t) || n.equals(cab) : modo == 1 ? n.startsWith(cab)
                    : cab.length() >= 3 && (n.contains(cab) || cab.contains(n))) return l;
            }
        return null;
    }

    private boolean pago(String uid) {
        JSONArray a = linhas(uid, "subscricoes", false);
        for (int i = 0; i < a.length(); i++) {
            JSONObject r = a.optJSONObject(i);
            String ate = s(r, "ate");
            Instant fim = ate == null ? null : instante(ate);
            if (Set.of("active", "trialing").contains(s(r, "estado")) && (ate == null || fim != null && fim.isAfter(Instant.now()))) return true;
        }
        return false;
    }

    private void apagarConta(String uid) throws Exception {
        JSONObject u = o(e, "usuarios").getJSONObject(uid);
        o(e, "codigos").remove(s(u, "email"));
        o(e, "usuarios").remove(uid);
        o(e, "tabelas").remove(uid);
        JSONObject par = parDe(uid);
        if (par != null) o(e, "duplas").remove(s(par, "id"));
        for (JSONObject m : List.of(o(e, "sessoes"), o(e, "convites"))) for (String k : chaves(m)) if (uid.equals(s(m.getJSONObject(k), "uid"))) m.remove(k);
        for (String k : chaves(o(e, "ficheiros"))) if (k.startsWith(uid + "/")) o(e, "ficheiros").remove(k);
        File d = new File(pasta, "anexos/" + uid);
        File[] fs = d.listFiles();
        if (fs != null) for (File f : fs) f.delete();
        d.delete();
    }

    // ——— REST tables (/rest/v1/<tabela>) ———

    private Resp tabela(Ped p, String t) throws Exception {
        if (!t.matches("[a-z_][a-z0-9_]*")) throw new Erro(404, "PGRST205", "tabela " + t);
        if (!p.m.equals("GET") && SO_LEITURA.contains(t))
            throw new Erro(403, "42501", "new row violates row-level security policy for table \"" + t + "\"");
        Predicate<JSONObject> f = filtros(p);
        JSONArray todas = linhas(p.uid, t, !p.m.equals("GET"));
        List<JSONObject> saida = new ArrayList<>();
        switch (p.m) {
            case "GET": {
                for (int i = 0; i < todas.length(); i++) { JSONObject r = todas.optJSONObject(i); if (r != null && f.test(r)) saida.add(r); }
                if (p.q1("order") != null) saida.sort(ordem(p.q1("order")));
                int total = saida.size(), de = p.q1("offset") == null ? 0 : Integer.parseInt(p.q1("offset"));
                int max = p.q1("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(p.q1("limit"));
                saida = saida.subList(Math.min(de, total), (int) Math.min(total, (long) de + max));
                Resp resp = json(200, selecionar(saida, p.q1("select")).toString());
                resp.h.put("Content-Range", (saida.isEmpty() ? "*" : de + "-" + (de + saida.size() - 1)) + "/" + (p.prefere("count=exact") ? total : "*"));
                return resp;
            }
            case "POST": {
                String corpo = p.texto().trim();
                // Postgres' jsonb/text cannot hold U+0000: the whole batch is refused, as one transaction.
                if (corpo.contains("\\u0000")) throw new Erro(400, "22P05", "unsupported Unicode escape sequence: \\u0000 cannot be converted to text");
                JSONArray novas = corpo.startsWith("[") ? new JSONArray(corpo) : new JSONArray().put(new JSONObject(corpo));
                List<String> conflito = p.q1("on_conflict") == null ? List.of() : Arrays.asList(p.q1("on_conflict").split(","));
                String agora = iso(marca());
                for (int i = 0; i < novas.length(); i++) {
                    JSONObject n = novas.getJSONObject(i);
                    dono(n, p.uid);
                    if (!n.has(DONO)) n.put(DONO, p.uid);
                    JSONObject velha = null;
                    for (int j = 0; j < todas.length() && !conflito.isEmpty() && velha == null; j++) {
                        JSONObject r = todas.getJSONObject(j);
                        boolean igual = true;
                        for (String k : conflito) { Object a = val(r, k.trim()), b = val(n, k.trim()); igual &= a != null && b != null && comparar(a, b) == 0; }
                        if (igual) velha = r;
                    }
                    if (velha == null) {
                        if (!n.has("apagado")) n.put("apagado", false);
                        if (!n.has("criado_em")) n.put("criado_em", agora);
                        todas.put(velha = n);
                    } else if (p.prefere("resolution=ignore-duplicates")) continue;
                    else if (!p.prefere("resolution=merge-duplicates"))
                        throw new Erro(409, "23505", "duplicate key value violates unique constraint on " + conflito);
                    else for (String k : chaves(n)) velha.put(k, n.get(k));
                    velha.put("atualizado_em", agora);
                    saida.add(velha);
                }
                return p.prefere("return=representation") ? json(201, selecionar(saida, p.q1("select")).toString()) : json(201, "");
            }
            case "PATCH": {
                JSONObject m = p.json();
                dono(m, p.uid);
                m.remove("atualizado_em");
                String agora = iso(marca());
                for (int i = 0; i < todas.length(); i++) {
                    JSONObject r = todas.getJSONObject(i);
                    if (!f.test(r)) continue;
                    for (String k : chaves(m)) r.put(k, m.get(k));
                    saida.add(r.put("atualizado_em", agora));
                }
                return p.prefere("return=representation") ? json(200, selecionar(saida, p.q1("select")).toString()) : json(204, "");
            }
            default: throw new Erro(405, "PGRST117", "método " + p.m);
        }
    }

    private static void dono(JSONObject n, String uid) {
        Object d = val(n, DONO);
        if (d != null && !uid.equals(d.toString()))
            throw new Erro(403, "42501", "new row violates row-level security policy (" + DONO + ")");
    }

    private JSONArray linhas(String uid, String t, boolean criar) {
        try {
            if (estrada.has(t)) return estrada.getJSONArray(t);
            JSONObject dele = o(o(e, "tabelas"), uid);
            if (!dele.has(t) && !criar) return new JSONArray();
            if (!dele.has(t)) dele.put(t, new JSONArray());
            return dele.getJSONArray(t);
        } catch (JSONException x) { throw new IllegalStateException(x); }
    }

    private static JSONArray selecionar(List<JSONObject> rs, String sel) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject r : rs) {
            if (sel == null || sel.trim().equals("*")) { a.put(r); continue; }
            JSONObject o = new JSONObject();
            for (String c : sel.split(",")) o.put(c.trim(), r.has(c.trim()) ? r.get(c.trim()) : JSONObject.NULL);
            a.put(o);
        }
        return a;
    }

    /** Every filter of the query (col=op.val, or=(…), and=(…), not.…), ANDed. */
    private static Predicate<JSONObject> filtros(Ped p) {
        Predicate<JSONObject> f = r -> true;
        for (String[] q : p.q) {
            if (RESERVADAS.contains(q[0])) continue;
            f = f.and(q[0].matches("(not\\.)?(and|or)") ? logica(q[0], q[1]) : cond(q[0], q[1]));
        }
        return f;
    }

    private static Predicate<JSONObject> logica(String op, String lista) {
        boolean nao = op.startsWith("not.");
        boolean ou = op.endsWith("or");
        String dentro = lista.trim();
        if (!dentro.startsWith("(") || !dentro.endsWith(")")) throw new Erro(400, "PGRST100", "failed to parse logic tree " + lista);
        List<Predicate<JSONObject>> ps = new ArrayList<>();
        for (String parte : dividir(dentro.substring(1, dentro.length() - 1))) {
            parte = parte.trim();
            Matcher m = Pattern.compile("^((?:not\\.)?(?:and|or))\\(").matcher(parte);
            if (m.find()) ps.add(logica(m.group(1), parte.substring(m.group(1).length())));
            else { int d = parte.indexOf('.'); if (d < 0) throw new Erro(400, "PGRST100", "filtro " + parte); ps.add(cond(parte.substring(0, d), parte.substring(d + 1))); }
        }
        Predicate<JSONObject> r = x -> { for (Predicate<JSONObject> q : ps) if (q.test(x) == ou) return ou; return !ou; };
        return nao ? r.negate() : r;
    }

    private static Predicate<JSONObject> cond(String col, String expr) {
        boolean nao = expr.startsWith("not.");
        if (nao) expr = expr.substring(4);
        int d = expr.indexOf('.');
        if (d < 0) throw new Erro(400, "PGRST100", "filtro " + col + "=" + expr);
        String op = expr.substring(0, d), v = expr.substring(d + 1);
        if (op.equals("is")) return r -> nao != (v.equals("null") ? val(r, col) == null : String.valueOf(val(r, col)).equals(v));
        List<String> vs = new ArrayList<>();
        if (op.equals("in")) {
            if (!v.startsWith("(") || !v.endsWith(")")) throw new Erro(400, "PGRST100", "in sem parênteses: " + v);
            if (v.length() > 2) for (String x : dividir(v.substring(1, v.length() - 1))) vs.add(semAspas(x));
        } else vs.add(semAspas(v));
        if (!Set.of("eq", "neq", "gt", "gte", "lt", "lte", "in").contains(op)) throw new Erro(400, "PGRST100", "operador " + op);
        return r -> {
            Object x = val(r, col);
            if (x == null) return false;   // SQL: a comparison with null is never true, negated or not
            boolean sim = false;
            for (String w : vs) {
                int c = comparar(x, w);
                sim |= switch (op) { case "neq" -> c != 0; case "gt" -> c > 0; case "gte" -> c >= 0; case "lt" -> c < 0; case "lte" -> c <= 0; default -> c == 0; };
            }
            return nao != sim;
        };
    }

    private static Comparator<JSONObject> ordem(String ord) {
        Comparator<JSONObject> c = (a, b) -> 0;
        for (String parte : dividir(ord)) {
            List<String> t = Arrays.asList(parte.trim().split("\\."));
            String col = t.get(0);
            boolean desc = t.contains("desc"), nulosPrimeiro = t.contains("nullsfirst") || desc && !t.contains("nullslast");
            c = c.thenComparing((a, b) -> {
                Object x = val(a, col), y = val(b, col);
                if (x == null || y == null) return x == y ? 0 : (x == null) == nulosPrimeiro ? -1 : 1;
                return desc ? -comparar(x, y) : comparar(x, y);
            });
        }
        return c;
    }

    /** Numbers as numbers, booleans as booleans, ISO instants as instants, anything else as text. */
    static int comparar(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            Double x = num(a), y = num(b);
            if (x != null && y != null) return Double.compare(x, y);
        }
        if (a instanceof Boolean || b instanceof Boolean) return Boolean.compare(Boolean.parseBoolean(a.toString()), Boolean.parseBoolean(b.toString()));
        String s = a.toString(), t = b.toString();
        Instant i = instante(s), j = instante(t);
        return i != null && j != null ? i.compareTo(j) : s.compareTo(t);
    }

    static Double num(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try { return Double.parseDouble(o.toString()); } catch (NumberFormatException x) { return null; }
    }

    static Instant instante(String s) {
        if (s.length() < 19 || s.charAt(4) != '-' || s.charAt(10) != 'T' && s.charAt(10) != ' ') return null;
        String t = s.replace(' ', 'T');
        try { return OffsetDateTime.parse(t).toInstant(); } catch (Exception x) {
            try { return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC); } catch (Exception y) { return null; }
        }
    }

    /** Splits at the commas outside parentheses and double quotes. */
    static List<String> dividir(String s) {
        List<String> r = new ArrayList<>();
        int nivel = 0, de = 0; boolean aspas = false;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (aspas) { if (ch == '\\') i++; else if (ch == '"') aspas = false; }
            else if (ch == '"') aspas = true;
            else if (ch == '(') nivel++;
            else if (ch == ')') nivel--;
            else if (ch == ',' && nivel == 0) { r.add(s.substring(de, i)); de = i + 1; }
        }
        r.add(s.substring(de));
        return r;
    }

    static String semAspas(String v) {
        v = v.trim();
        if (v.length() < 2 || !v.startsWith("\"") || !v.endsWith("\"")) return v;
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < v.length() - 1; i++) { char c = v.charAt(i); if (c == '\\' && i + 2 < v.length()) c = v.charAt(++i); b.append(c); }
        return b.toString();
    }

    // ——— RPC (/rest/v1/rpc/<nome>) ———

    private Resp rpc(Ped p, String nome) throws Exception {
        JSONObject c = p.json(), convites = o(e, "convites");
        String eu = p.uid;
        JSONObject par = parDe(eu);
        switch (nome) {
            case "registar_aparelho": {
                String id = s(c, "p_aparelho");
                if (id == null) throw new Erro(400, "P0001", "p_aparelho em falta");
                JSONArray ap = linhas(eu, "aparelhos", true);
                JSONObject r = null;
                for (int i = 0; i < ap.length() && r == null; i++) if (id.equals(s(ap.getJSONObject(i), "aparelho"))) r = ap.getJSONObject(i);
                if (r == null) { ap.put(r = new JSONObject().put("aparelho", id).put(DONO, eu).put("criado_em", iso(agora()))); }
                for (String k : new String[] {"plataforma", "versao", "sistema", "modelo", "lingua"}) r.put(k, c.opt("p_" + k));
                r.put("atualizado_em", iso(marca()));
                return json(204, "");
            }
            case "dupla_convidar": {
                if (par != null) throw new Erro(400, "P0001", "ja_em_dupla");
                for (String k : chaves(convites)) if (eu.equals(s(convites.getJSONObject(k), "uid"))) convites.remove(k);
                String cod;
                do { cod = codigo(); } while (convites.has(cod));
                convites.put(cod, new JSONObject().put("uid", eu).put("expira", agora() + 24 * HORA));
                return json(200, JSONObject.quote(cod));
            }
            case "dupla_aceitar": {
                String cod = String.valueOf(s(c, "p_codigo")).trim().toUpperCase(Locale.ROOT);
                JSONObject cv = convites.optJSONObject(cod);
                if (cv == null || cv.optLong("expira") < agora()) throw new Erro(400, "P0001", "codigo_invalido");
                String outro = s(cv, "uid");
                if (outro.equals(eu)) throw new Erro(400, "P0001", "codigo_proprio");
                if (par != null || parDe(outro) != null) throw new Erro(400, "P0001", "ja_em_dupla");
                for (String k : chaves(convites)) if (Set.of(eu, outro).contains(s(convites.getJSONObject(k), "uid"))) convites.remove(k);
                String id = UUID.randomUUID().toString(), t = iso(marca());
                o(e, "duplas").put(id, new JSONObject().put("id", id).put("desde", t).put("camiao", JSONObject.NULL)
                    .put("membros", new JSONObject().put(outro, new JSONObject()).put(eu, new JSONObject())).put("atualizado_em", t));
                return json(204, "");
            }
            case "dupla_estado": {
                JSONArray a = new JSONArray();
                if (par != null) {
                    JSONObject membros = par.getJSONObject("membros");
                    String outro = null;
                    for (String k : chaves(membros)) if (!k.equals(eu)) outro = k;
                    JSONObject u = o(e, "usuarios").optJSONObject(outro);
                    a.put(new JSONObject().put("dupla", s(par, "id")).put("desde", s(par, "desde")).put("colega", outro)
                        .put("colega_email", u == null ? JSONObject.NULL : s(u, "email"))
                        .put("camiao", par.opt("camiao")).put("camiao_desde", par.opt("camiao_desde")).put("camiao_ate", par.opt("camiao_ate"))
                        .put("eu_camiao", eu.equals(s(par, "camiao")))
                        .put("dados", membros.getJSONObject(outro)).put("meus", membros.getJSONObject(eu))
                        .put("atualizado_em", s(par, "atualizado_em")));
                }
                return json(200, a.toString());
            }
            case "dupla_camiao": {
                if (par == null) throw new Erro(400, "P0001", "sem_dupla");
                String desde = s(c, "p_desde") == null ? iso(agora()) : s(c, "p_desde");
                String ultimo = s(par, "pedido_em");
                if (ultimo != null && comparar(desde, ultimo) < 0) return json(204, "");   // an older request than the one applied
                if (c.optBoolean("p_ligar")) par.put("camiao", eu).put("camiao_desde", desde).put("camiao_ate", JSONObject.NULL);
                else if (eu.equals(s(par, "camiao"))) par.put("camiao", JSONObject.NULL).put("camiao_ate", desde);
                par.put("pedido_em", desde).put("atualizado_em", iso(marca()));
                return json(204, "");
            }
            case "dupla_sair": {
                for (String k : chaves(convites)) if (eu.equals(s(convites.getJSONObject(k), "uid"))) convites.remove(k);
                if (par != null) o(e, "duplas").remove(s(par, "id"));
                return json(204, "");
            }
            default: {
                // Any other dupla_* call (named by the engine's duplaPlano) publishes its body to the
                // colleague: the keys, without "p_", go into this member's slot, which the colleague
                // reads as `dados` in dupla_estado.
                if (!nome.startsWith("dupla_")) throw new Erro(404, "PGRST202", "Could not find the function public." + nome);
                if (par == null) throw new Erro(400, "P0001", "sem_dupla");
                JSONObject meu = par.getJSONObject("membros").getJSONObject(eu);
                for (String k : chaves(c)) meu.put(k.startsWith("p_") ? k.substring(2) : k, c.get(k));
                par.put("atualizado_em", iso(marca()));
                return json(204, "");
            }
        }
    }

    private JSONObject parDe(String uid) throws JSONException {
        JSONObject ds = o(e, "duplas");
        for (String k : chaves(ds)) if (ds.getJSONObject(k).getJSONObject("membros").has(uid)) return ds.getJSONObject(k);
        return null;
    }

    private static String codigo() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) b.append(abc.charAt(SORTE.nextInt(abc.length())));
        return b.toString();
    }

    // ——— storage (/storage/v1/object/…) and the update channel ———

    private Resp armazem(Ped p, String resto) throws Exception {
        String caminho = resto.startsWith("authenticated/") ? resto.substring(14) : resto;
        if (!caminho.startsWith("anexos/")) throw new Erro(404, "not_found", "Bucket not found");
        String chave = caminho.substring(7);
        List<String> seg = Arrays.asList(chave.split("/"));
        if (seg.size() < 2 || seg.contains("") || seg.contains(".") || seg.contains("..")) throw new Erro(400, "invalid_key", "Invalid key: " + chave);
        boolean meu = seg.get(0).equals(p.uid);
        File f = new File(pasta, "anexos/" + chave);
        JSONObject tipos = o(e, "ficheiros");
        switch (p.m) {
            case "POST": case "PUT": {
                if (!meu) throw new Erro(403, "Unauthorized", "new row violates row-level security policy");
                if (f.exists() && p.m.equals("POST") && !"true".equals(p.h.getFirst("x-upsert"))) throw new Erro(409, "Duplicate", "The resource already exists");
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), p.corpo);
                String tipo = p.h.getFirst("Content-Type");
                tipos.put(chave, tipo == null ? "application/octet-stream" : tipo);
                return json(200, new JSONObject().put("Key", "anexos/" + chave).put("Id", UUID.nameUUIDFromBytes(chave.getBytes(StandardCharsets.UTF_8)).toString()));
            }
            case "GET":
                if (!meu || !f.isFile()) throw new Erro(404, "not_found", "Object not found");
                return new Resp(200, Files.readAllBytes(f.toPath()), tipos.has(chave) ? s(tipos, chave) : "application/octet-stream");
            case "DELETE":
                if (!meu || !f.isFile()) throw new Erro(404, "not_found", "Object not found");
                f.delete();
                tipos.remove(chave);
                return json(200, new JSONObject().put("message", "Successfully deleted"));
            default: throw new Erro(405, "method", "método " + p.m);
        }
    }

    /** versao.json and the APK it names, from pasta/atualizacoes/ (no auth). */
    private Resp atualizacao(String nome) throws IOException {
        File d = new File(pasta, "atualizacoes"), f = new File(d, nome);
        if (nome.isEmpty() || Arrays.asList(nome.split("/")).contains("..") || !f.isFile()) throw new Erro(404, "not_found", "Object not found");
        String tipo = nome.endsWith(".json") ? "application/json" : nome.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Resp(200, Files.readAllBytes(f.toPath()), tipo);
    }

    // ——— Nominatim (/reverse) and Overpass (/api/interpreter) ———

    private Resp reverso(Ped p) throws Exception {
        double lat = Double.parseDouble(p.q1("lat")), lng = Double.parseDouble(p.q1("lon"));
        String lingua = p.q1("accept-language") == null ? "en" : p.q1("accept-language");
        String[] perto = null; double melhor = Double.MAX_VALUE;
        for (String[] l : lugares) {
            double d = km(lat, lng, Double.parseDouble(l[2]), Double.parseDouble(l[3]));
            if (d < melhor) { melhor = d; perto = l; }
        }
        if (perto == null || melhor > 60) return json(200, new JSONObject().put("error", "Unable to geocode"));
        Via via = null; double dv = 150;   // a road within 150 m names the spot, as zoom 17 does
        for (Via v : vias) { double d = aVia(v, lat, lng); if (d < dv) { dv = d; via = v; } }
        String estrada = via == null ? null : via.tags.has("name") ? s(via.tags, "name") : s(via.tags, "ref");
        String pais = new Locale.Builder().setRegion(perto[1]).build().getDisplayCountry(Locale.forLanguageTag(lingua.split(",")[0]));
        JSONObject morada = new JSONObject();
        if (estrada != null) morada.put("road", estrada);
        morada.put(perto[4], perto[0]).put("country", pais).put("country_code", perto[1].toLowerCase(Locale.ROOT));
        String nome = estrada != null ? estrada : perto[0];
        return json(200, new JSONObject().put("place_id", Math.abs((nome + perto[0]).hashCode()))
            .put("lat", String.valueOf(lat)).put("lon", String.valueOf(lng))
            .put("category", via != null ? "highway" : "place").put("type", via != null ? s(via.tags, "highway") : perto[4])
            .put("name", nome).put("display_name", (estrada != null ? estrada + ", " : "") + perto[0] + ", " + pais)
            .put("address", morada));
    }

    private Resp overpass(Ped p) throws Exception {
        String q = p.q1("data");
        for (String par : p.texto().split("&")) if (par.startsWith("data=")) q = dec(par.substring(5));
        Matcher m = Pattern.compile("around:([\\d.]+),(-?[\\d.]+),(-?[\\d.]+)").matcher(q == null ? "" : q);
        if (!m.find()) throw new Erro(400, "query", "só se serve way(around:r,lat,lon)");
        double r = Double.parseDouble(m.group(1)), lat = Double.parseDouble(m.group(2)), lng = Double.parseDouble(m.group(3));
        Matcher h = Pattern.compile("\\[highway~\"([^\"]+)\"\\]").matcher(q);
        Pattern tipo = h.find() ? Pattern.compile(h.group(1)) : null;
        JSONArray el = new JSONArray();
        for (Via v : vias) {
            if (tipo != null && !tipo.matcher(String.valueOf(s(v.tags, "highway"))).find() || aVia(v, lat, lng) > r) continue;
            JSONArray g = new JSONArray();
            for (double[] pt : v.pts) g.put(new JSONObject().put("lat", pt[0]).put("lon", pt[1]));
            el.put(new JSONObject().put("type", "way").put("id", v.id).put("tags", v.tags).put("geometry", g));
        }
        return json(200, new JSONObject().put("version", 0.6).put("generator", "servidor").put("elements", el));
    }

    // ——— helpers ———

    private long marca() throws JSONException {   // strictly increasing, so atualizado_em works as a cursor
        long t = Math.max(agora(), e.optLong("ultimo") + 1);
        e.put("ultimo", t);
        return t;
    }

    private void guardar() throws IOException {
        File f = new File(pasta, "estado.json"), tmp = new File(pasta, "estado.json.tmp");
        Files.writeString(tmp.toPath(), e.toString());
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String dados(String nome) throws IOException {
        try (InputStream in = Servidor.class.getResourceAsStream(nome)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(new File(System.getProperty("servidor.dados", "stubs/servidor"), nome).toPath());
    }

    /** Fills lat_min…lng_max from linha or from latitude/longitude, where absent. */
    private static void caixa(JSONObject r) throws JSONException {
        double[][] pts = r.optJSONArray("linha") != null ? pontos(r.getJSONArray("linha")) : new double[][] {{r.getDouble("latitude"), r.getDouble("longitude")}};
        double[] c = {90, -90, 180, -180};
        for (double[] p : pts) { c[0] = Math.min(c[0], p[0]); c[1] = Math.max(c[1], p[0]); c[2] = Math.min(c[2], p[1]); c[3] = Math.max(c[3], p[1]); }
        String[] k = {"lat_min", "lat_max", "lng_min", "lng_max"};
        for (int i = 0; i < 4; i++) if (!r.has(k[i])) r.put(k[i], c[i]);
    }

    private static double[][] pontos(JSONArray a) throws JSONException {
        double[][] r = new double[a.length()][];
        for (int i = 0; i < a.length(); i++) r[i] = new double[] {a.getJSONArray(i).getDouble(0), a.getJSONArray(i).getDouble(1)};
        return r;
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double dl = Math.toRadians(la2 - la1), dg = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dg / 2), 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Metres from the point to the nearest segment of the road (local flat projection). */
    static double aVia(Via v, double lat, double lng) {
        double kx = 111_320 * Math.cos(Math.toRadians(lat)), ky = 111_320, melhor = Double.MAX_VALUE;
        for (int i = 0; i < v.pts.length; i++) {
            double[] a = v.pts[i], b = v.pts[Math.min(i + 1, v.pts.length - 1)];
            double ax = (a[1] - lng) * kx, ay = (a[0] - lat) * ky, dx = (b[1] - a[1]) * kx, dy = (b[0] - a[0]) * ky, l2 = dx * dx + dy * dy;
            double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l2));
            melhor = Math.min(melhor, Math.hypot(ax + t * dx, ay + t * dy));
        }
        return melhor;
    }

    static double r3(double x) { return Math.round(x * 1000) / 1000.0; }
    static long agora() { return System.currentTimeMillis(); }
    static String iso(long ms) { return ISO.format(Instant.ofEpochMilli(ms)); }
    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** A value that is absent or JSON null reads as null (Android's and org.json's optString differ on null). */
    static String s(JSONObject o, String k) { Object v = val(o, k); return v == null ? null : v.toString(); }
    static Object val(JSONObject o, String k) { Object v = o == null ? null : o.opt(k); return v == null || JSONObject.NULL.equals(v) ? null : v; }

    static JSONObject o(JSONObject pai, String k) {
        try {
            if (!(pai.opt(k) instanceof JSONObject)) pai.put(k, new JSONObject());
            return pai.getJSONObject(k);
        } catch (JSONException x) { throw new IllegalStateException(x); }
    }

    static List<String> chaves(JSONObject o) {
        List<String> r = new ArrayList<>();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) r.add(i.next());
        return r;
    }

    static String aleatorio(int n) {
        byte[] b = new byte[n];
        SORTE.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    static String hash(String sal, String senha) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((sal + ":" + senha).getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception x) { throw new IllegalStateException(x); }
    }

    static Resp json(int st, Object corpo) { return new Resp(st, corpo.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8"); }
}
