// Stand-in for Caixa's two servers, which can't be reached from here: the mobile login service
// (/appFgtsTrabalhador/invoke) that CaixaService calls and the statement site (/SIBNS) that
// StatementFetcher calls. It answers them over HTTP on 127.0.0.1, computing every answer from the
// request and from caixa-data.json beside it.
package caixa;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps login state in three maps that must be filled in order. First, a POST to getDadosUsuario
 * without a WL-Instance-Id header gets a fresh id, which is stored in instanceIds. Repeating the
 * POST with that header uses the id up, since each id works once. If the credentials check against
 * the users read from caixa-data.json, a certificate mapped to the user comes back. A statement
 * menu page then turns that certificate, plus a matching SGR_CODIGO_CREDENCIAL, into a JSESSIONID
 * session. The _sisgr pages of the same kind use that session to render the account at
 * indicePagina, linking onward unless it is the last.
 */
public class CaixaStandIn {

    static class Data {
        List<User> usuarios;
    }

    static class User {
        String pis, senha, nome;
        List<Account> extrato, complemento;
    }

    static class Account {
        String empresa, admissao, carteira, inscricao, tipoConta, contaFgts, movimentacao, taxaJuros;
        double valorRescisorio;
        List<Entry> lancamentos;
    }

    static class Entry {
        String data, descricao;
        double valor;
    }

    private static class Session {
        final User user;
        final boolean complemento;

        Session(User user, boolean complemento) {
            this.user = user;
            this.complemento = complemento;
        }
    }

    private static final String WRONG_LOGIN = "PIS ou senha inválidos. Verifique os dados e tente novamente.";

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> instanceIds = ConcurrentHashMap.newKeySet();
    private final Map<String, User> certificates = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final HttpServer server;

    private CaixaStandIn(int port) throws IOException {
        InputStream in = CaixaStandIn.class.getResourceAsStream("caixa-data.json");
        Data data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        for (User user : data.usuarios) {
            users.put(user.pis, user);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/appFgtsTrabalhador/invoke", this::invoke);
        server.createContext("/SIBNS/", this::statement);
        server.start();
    }

    /** Starts serving on 127.0.0.1; port 0 takes any free port. */
    public static CaixaStandIn start(int port) throws IOException {
        return new CaixaStandIn(port);
    }

    /** http://127.0.0.1:port, the base of both services. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CaixaStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Caixa stand-in: " + standIn.url() + "/appFgtsTrabalhador and " + standIn.url() + "/SIBNS");
    }

    // The mobile service: submitAuthentication (GET), then getDadosUsuario (POST), first answered
    // with the anti-XSRF challenge and then, with the instance id it handed out, with the user data.
    private void invoke(HttpExchange exchange) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> params = parse(post ? readBody(exchange) : exchange.getRequestURI().getRawQuery());
        User user = null;
        try {
            JsonArray credentials = gson.fromJson(params.get("parameters"), JsonArray.class);
            User candidate = users.get(credentials.get(0).getAsString());
            if (candidate != null && candidate.senha.equals(credentials.get(1).getAsString())) {
                user = candidate;
            }
        } catch (RuntimeException e) {
            // malformed parameters: no user
        }

        JsonObject answer = new JsonObject();
        String procedure = params.get("procedure");
        if (!post && "submitAuthentication".equals(procedure)) {
            if (user == null) {
                answer.add("error", message(WRONG_LOGIN));
            } else {
                answer.addProperty("isSuccessful", true);
            }
        } else if (post && "getDadosUsuario".equals(procedure)) {
            String instanceId = exchange.getRequestHeaders().getFirst("WL-Instance-Id");
            if (instanceId == null) {
                String id = UUID.randomUUID().toString();
                instanceIds.add(id);
                JsonObject realm = new JsonObject();
                realm.addProperty("WL-Instance-Id", id);
                JsonObject challenges = new JsonObject();
                challenges.add("wl_antiXSRFRealm", realm);
                answer.add("challenges", challenges);
            } else if (!instanceIds.remove(instanceId)) {
                answer.add("error", message("Sessão expirada. Entre novamente."));
            } else if (user == null) {
                answer.add("error", message(WRONG_LOGIN));
            } else {
                String certificate = UUID.randomUUID().toString().replace("-", "");
                certificates.put(certificate, user);
                JsonObject dados = new JsonObject();
                dados.addProperty("certificacao", certificate);
                dados.addProperty("displayName", user.nome.split(" ")[0]);
                dados.addProperty("isUserAuthenticated", 1);
                dados.addProperty("nomeUsuario", user.nome);
                dados.addProperty("ultimoAcesso", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
                dados.addProperty("userId", user.pis);
                answer.add("dados", dados);
            }
        } else {
            send(exchange, 404, "text/plain", "procedimento desconhecido");
            return;
        }
        send(exchange, 200, "application/json", "/*-secure-\n" + answer + "*/");
    }

    private static JsonObject message(String text) {
        JsonObject error = new JsonObject();
        error.addProperty("mensagem", text);
        return error;
    }

    // The statement site: menu_extrato / menu_ext_comp open a session for the holder of a
    // certificate handed out above; their _sisgr pages then give one account a page.
    private void statement(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring("/SIBNS/".length());
        Map<String, String> form = parse(readBody(exchange));
        boolean complemento = page.startsWith("menu_ext_comp");
        if (page.equals("menu_extrato.processa") || page.equals("menu_ext_comp.processa")) {
            User user = certificates.get(String.valueOf(form.get("SGR_CERTIFICACAO")));
            if (user == null || !user.pis.equals(form.get("SGR_CODIGO_CREDENCIAL"))) {
                send(exchange, 403, "text/html", "<html><body>Acesso negado</body></html>");
                return;
            }
            String id = UUID.randomUUID().toString();
            sessions.put(id, new Session(user, complemento));
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/SIBNS");
            send(exchange, 200, "text/html", "<html><body>Extrato de " + user.nome + "</body></html>");
        } else if (page.equals("menu_extrato_sisgr.processa") || page.equals("menu_ext_comp_sisgr.processa")) {
            Session session = sessions.get(cookie(exchange, "JSESSIONID"));
            if (session == null || session.complemento != complemento) {
                send(exchange, 403, "text/html", "<html><body>Sessão expirada</body></html>");
                return;
            }
            List<Account> accounts = complemento ? session.user.complemento : session.user.extrato;
            int index;
            try {
                index = Integer.parseInt(form.get("indicePagina"));
            } catch (NumberFormatException e) {
                index = -1;
            }
            if (index < 0 || index >= accounts.size()) {
                send(exchange, 404, "text/html", "<html><body>P&aacute;gina inexistente</body></html>");
                return;
            }
            send(exchange, 200, "text/html", render(session.user, accounts.get(index), index < accounts.size() - 1));
        } else {
            send(exchange, 404, "text/html", "<html><body>N&atilde;o encontrado</body></html>");
        }
    }

    private static String render(User user, Account account, boolean more) {
        StringBuilder html = new StringBuilder("<html><head><title>Extrato do FGTS</title></head><body>\n");
        html.append("<table width=\"100%\">\n")
                .append("<tr><td>Nome: ").append(user.nome).append("</td><td>Carteira de Trabalho: ").append(account.carteira).append("</td></tr>\n")
                .append("<tr><td>Empresa: ").append(account.empresa).append("</td><td>Inscri&ccedil;&atilde;o: ").append(account.inscricao).append("</td></tr>\n")
                .append("<tr><td>Tipo Conta: ").append(account.tipoConta).append("</td><td>Conta FGTS: ").append(account.contaFgts).append("</td></tr>\n")
                .append("<tr><td>Data Admiss&atilde;o: ").append(account.admissao)
                .append("</td><td>Data/C&oacute;d. Movimenta&ccedil;&atilde;o: ").append(account.movimentacao).append("</td></tr>\n")
                .append("<tr><td>Taxa Juros: ").append(account.taxaJuros)
                .append("</td><td>Valor para Fins Rescis&oacute;rios: R$ ").append(money(account.valorRescisorio)).append("</td></tr>\n")
                .append("</table>\n");
        String cell = "<td class=\"txttabela\" height=\"20px\" width=\"25%\">";
        html.append("<table style=\"border-collapse: collapse;\" width= \"100%\" border=\"1\"  bordercolor=\"darkgray\" cellpadding=\"3\" cellspacing = \"0\">\n")
                .append("<tr>").append(cell).append("Data</td>").append(cell).append("Lan&ccedil;amentos</td>")
                .append(cell).append("Valor</td>").append(cell).append("Total</td></tr>\n");
        double total = 0;
        for (Entry entry : account.lancamentos) {
            total += entry.valor;
            html.append("<tr>").append(cell).append(entry.data).append("</td>").append(cell).append(entry.descricao).append("</td>")
                    .append(cell).append(money(entry.valor)).append("</td>").append(cell).append(money(total)).append("</td></tr>\n");
        }
        html.append("</table>\n<p><b>SALDO: R$ ").append(money(total)).append("</b></p>\n");
        if (more) {
            html.append("<a href=\"#\"><img src=\"img/bt_extrato_proximo.gif\"></a>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    private static String money(double value) {
        return String.format(new Locale("pt", "BR"), "%,.2f", value);
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String pair : header.split(";")) {
                    String[] parts = pair.trim().split("=", 2);
                    if (parts.length == 2 && parts[0].equals(name)) {
                        return parts[1];
                    }
                }
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
