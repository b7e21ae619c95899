/*
 * Fetches a worker's FGTS statement (type 1) or complement (type 2) by logging in, opening the
 * statement area, then requesting pages one at a time and scraping each HTML page into an
 * FgtsAccount. Control runs from fetchStatements through the CaixaService login to openStatement
 * or openComplement, then requestPage, requestStatement or requestComplement, and handleResponse,
 * which loops back to requestPage while a next-page button is present. The singleton's pageIndex
 * and statements fields carry progress across these asynchronous callbacks and are reset at the
 * start of each fetch. Network and parsing failures reach callback.onError as "timeout" or a
 * generic server message, while login errors pass through unchanged.
 */
package br.com.velnemex.fgtslite.extrato;

import br.com.velnemex.fgtslite.model.AccountEntry;
import br.com.velnemex.fgtslite.model.FgtsAccount;
import br.com.velnemex.fgtslite.model.RequestConfig;
import br.com.velnemex.fgtslite.model.user.UserData;
import br.com.velnemex.fgtslite.network.RestClientFactory;
import br.com.velnemex.fgtslite.network.StatementService;
import br.com.velnemex.fgtslite.util.ApiConstants;
import br.com.velnemex.fgtslite.util.FgtsFormatUtils;
import br.com.velnemex.fgtslite.views.BaseRateActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StatementFetcher {
    /**
     * Created lazily on the first getInstance call and shared by every caller.
     */
    private static StatementFetcher instance;
    /**
     * Zero-based number of the next page to request; it also becomes the index stored in each
     * parsed FgtsAccount.
     */
    private int pageIndex;
    /**
     * Gets one FgtsAccount per fetched page; this same list object is handed to onSuccess.
     */
    private List<FgtsAccount> statements;
    /**
     * Login result from the most recent successful login.
     */
    private UserData session;

    private StatementFetcher(){
    }

    /**
     * Scrapes one page: entries come from the bordered table, employer and balance from labelled
     * text in the raw response, and worker details from fillEmployeeData. A missing marker that
     * makes substring or parseDouble throw propagates to the caller, whose catch turns it into the
     * generic error.
     */
    private FgtsAccount parseStatement(String response, int index) {
        List<AccountEntry> entryList = new ArrayList<>();

        String content = response.trim();
        // Double quotes become single quotes so the table tag and cell pattern below can be
        // written with single quotes; the employer and balance lookups later use the untouched
        // response instead.
        content = content.replace("\"","'");

        // startIndex lands 126 characters after the start of the table tag; if the tag is absent,
        // indexOf returns -1 and the cut starts at 125.
        int startIndex = content.indexOf("<table style='border-collapse: collapse;' width= '100%' border='1'  bordercolor='darkgray' cellpadding='3' cellspacing = '0'>") + 126;
        String lancamentos = content.substring(startIndex);

        // If no closing table tag follows, endIndex is -1 and substring throws.
        int endIndex = lancamentos.indexOf("</table>");
        lancamentos = lancamentos.substring(0, endIndex);

        // The reluctant quantifiers make each match stop at the first closing td, so every cell is
        // captured separately.
        String patternString = "<td class='txttabela' height='20px' width=.*?>(.+?)<\\/td>";

        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(lancamentos);

        List<String> lancamento = new ArrayList<>();
        int count = 0;
        int nLancamento = 0;
        while (matcher.find()) {

            // The first four cells are headers; each row's fourth cell closes the entry built from its first three.
            if (count > 3){

                // Rows occupy cells 4 to 7, 8 to 11 and so on: with nLancamento 0, cells 4, 5 and
                // 6 are collected and cell 7 builds the entry without its own text being kept;
                // with nLancamento 1 the row closes at cell 11. Cells after the last complete row
                // are collected but never used.
                if (count != (nLancamento * 4) + 7){
                    lancamento.add(matcher.group(1));
                } else {
                    // The third cell holds an amount in Brazilian format: "1.234,56" drops its
                    // thousands dots to give "1234,56", and the comma becomes a decimal point,
                    // giving 1234.56. The cell counter at the row's end is passed as the first
                    // argument.
                    AccountEntry accountEntry = new AccountEntry(count, index, lancamento.get(0), lancamento.get(1), Double.parseDouble(lancamento.get(2).replace(".", "").replace(",", ".")));
                    entryList.add(accountEntry);

                    // Clearing makes get(0), get(1) and get(2) refer to the next row's cells.
                    lancamento.clear();
                    nLancamento += 1;
                }
            }

            count = count + 1;
        }

        // Adding 8 skips the "Empresa:" label; the name runs to the next closing td and is
        // trimmed.
        int employerIndex = response.indexOf("Empresa:");
        employerIndex += 8;
        String employer = response.substring(employerIndex);

        endIndex = employer.indexOf("</td>");
        employer = employer.substring(0,endIndex).trim();

        // Adding 6 skips "SALDO:", and the value ends at the next closing b tag; "R$ 1.234,56"
        // becomes "1234.56" before parsing.
        int saldoIndex = response.indexOf("SALDO:");
        saldoIndex += 6;
        String saldo = response.substring(saldoIndex);

        endIndex = saldo.indexOf("</b>");
        saldo = saldo.substring(0,endIndex).trim();
        saldo = saldo.replace("R$", "").replace(".","").replace(",",".").trim();

        FgtsAccount account = new FgtsAccount(index, employer, Double.parseDouble(saldo));
        account.setLancamentos(entryList);

        // Receives the quote-normalised content, so its label lookups see single quotes.
        fillEmployeeData(content,account);

        return account;
    }

    public static StatementFetcher getInstance(){
        if (instance == null){
            instance = new StatementFetcher();
        }

        return instance;
    }

    /**
     * Sends one statement-page request; on success the body goes to handleResponse tagged as type
     * 1, so any further paging stays on the statement endpoint.
     */
    private void requestStatement(final BaseRateActivity activity, RequestConfig request, final ResultCallback<List<FgtsAccount>> callback){
        RestClientFactory restClientFactory = new RestClientFactory();
        StatementService service = restClientFactory.createServiceWithTimeout(StatementService.class, request.getBaseUrl(),false,20);

        service.fetchStatementPage(request.getEndPoint(), request.getParametersMap(), request.getQueriesMap(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    // The body is read from the callback's first argument cast to Response, not
                    // from its second parameter.
                    String responseBody = FgtsFormatUtils.readBody((Response)o);
                    handleResponse(activity,callback,responseBody,1);

                }catch (Exception e){
                    // Also catches any exception thrown while handleResponse parses this page.
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // String.valueOf turns a null message into "null", so the contains check cannot
                // throw; a message containing "timed" reports "timeout".
                if (String.valueOf(error.getLocalizedMessage()).contains("timed")){
                    callback.onError("timeout");
                } else {
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }
        });
    }

    /**
     * Builds the request for one page: type 1 targets the statement endpoint and type 2 the
     * complement endpoint, each posting hdnAction and the page index with the same fixed query
     * values. Any other type sends no request and never calls back.
     */
    private void requestPage(final BaseRateActivity activity, final ResultCallback<List<FgtsAccount>> callback, int type, String index){
        RequestConfig requestConfig = new RequestConfig();

        if (type == 1) {
            requestConfig.setEndPoint("menu_extrato_sisgr.processa");
            requestConfig.setBaseUrl(ApiConstants.urlSibns);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("hdnAction", "ret_extrato");
            parameters.put("indicePagina", index);
            requestConfig.setParametersMap(parameters);

            Map<String, Object> queries = new HashMap<>();
            queries.put("req", "C");
            queries.put("opcao", "X");
            queries.put("novo", "S");
            requestConfig.setQueriesMap(queries);

            requestStatement(activity, requestConfig, callback);
        } else if (type == 2) {
            RequestConfig requestConfigComplement = new RequestConfig();

            requestConfigComplement.setEndPoint("menu_ext_comp_sisgr.processa");
            requestConfigComplement.setBaseUrl(ApiConstants.urlSibns);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("hdnAction", "ret_extrato");
            parameters.put("indicePagina", index);
            requestConfigComplement.setParametersMap(parameters);

            Map<String, Object> queries = new HashMap<>();
            queries.put("req", "C");
            queries.put("opcao", "X");
            queries.put("novo", "S");
            requestConfigComplement.setQueriesMap(queries);

            requestComplement(activity, requestConfigComplement, callback);
        }
    }

    /**
     * Parses the page under the current pageIndex and then advances it: the first page is stored
     * as index 0 and the next request asks for page "1".
     */
    private void handleResponse(final BaseRateActivity activity, final ResultCallback<List<FgtsAccount>> callback, String response, int type){
        FgtsAccount statement = parseStatement(response,pageIndex);
        statements.add(statement);

        pageIndex++;

        // The next-page button image in the HTML is the only signal that more pages exist; without
        // it the accumulated list is delivered.
        if (response.indexOf("bt_extrato_proximo.gif") != -1){
            requestPage(activity, callback, type, String.valueOf(pageIndex));
        } else {
            callback.onSuccess(statements);
        }
    }

    /**
     * Posts the login form to open the statement area; the reply body is ignored, and success
     * starts paging at the current pageIndex, which fetchStatements has set to 0.
     */
    private void openStatement(final BaseRateActivity activity, Map<String, Object> loginData, final ResultCallback<List<FgtsAccount>> callback){
        RequestConfig requestConfig = new RequestConfig();

        requestConfig.setEndPoint("menu_extrato.processa");
        requestConfig.setBaseUrl(ApiConstants.urlSibns);

        RestClientFactory restClientFactory = new RestClientFactory();
        StatementService service = restClientFactory.createServiceWithTimeout(StatementService.class, requestConfig.getBaseUrl(), true,20);

        service.openStatement(requestConfig.getEndPoint(), loginData, new Callback() {

            @Override
            public void success(Object o, Response response) {
                requestPage(activity, callback, 1, String.valueOf(pageIndex));
            }

            @Override
            public void failure(RetrofitError error) {
                if (String.valueOf(error.getLocalizedMessage()).contains("timed")){
                    callback.onError("timeout");
                } else {
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }
        });
    }

    /**
     * Works like requestStatement but fetches complement pages and tags their responses as type 2.
     */
    private void requestComplement(final BaseRateActivity activity, RequestConfig requestConfig, final ResultCallback<List<FgtsAccount>> callback){

        RestClientFactory factory = new RestClientFactory();
        StatementService service = factory.createServiceWithTimeout(StatementService.class, requestConfig.getBaseUrl(), false,20);

        service.fetchComplementPage(requestConfig.getEndPoint(), requestConfig.getParametersMap(), requestConfig.getQueriesMap(), new Callback() {
            @Override
            public void success(Object o, Response response) {
                try {
                    String result = FgtsFormatUtils.readBody((Response) o);
                    handleResponse(activity, callback, result,2);
                }catch (Exception e){
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (String.valueOf(error.getLocalizedMessage()).contains("timed")){
                    callback.onError("timeout");
                } else {
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }
        });
    }

    /**
     * Complement counterpart of openStatement; paging then continues with type 2.
     */
    private void openComplement(final BaseRateActivity activity, Map<String, Object> loginData, final ResultCallback<List<FgtsAccount>> callback){
        RequestConfig requestConfig = new RequestConfig();

        requestConfig.setEndPoint("menu_ext_comp.processa");
        requestConfig.setBaseUrl(ApiConstants.urlSibns);

        RestClientFactory restClientFactory = new RestClientFactory();
        StatementService service = restClientFactory.createServiceWithTimeout(StatementService.class, requestConfig.getBaseUrl(), true,20);

        service.openComplement(requestConfig.getEndPoint(), loginData, new Callback() {

            @Override
            public void success(Object o, Response response) {
                requestPage(activity, callback, 2, String.valueOf(pageIndex));
            }

            @Override
            public void failure(RetrofitError error) {
                if (String.valueOf(error.getLocalizedMessage()).contains("timed")){
                    callback.onError("timeout");
                } else {
                    callback.onError("Erro no servidor da Caixa. Tente novamente mais tarde!");
                }
            }
        });
    }

    /**
     * Resets the shared counter and list, logs in, then opens the route chosen by type. Any other
     * type stops after login without calling back. Results and errors arrive asynchronously
     * through callback.
     */
    public void fetchStatements(final BaseRateActivity activity, final String pis, String senha, final int type, final ResultCallback<List<FgtsAccount>> callback){
        statements = new ArrayList<>();
        pageIndex = 0;


        CaixaService.getInstance().login(pis, senha, new ResultCallback<UserData>() {
            @Override
            public void onSuccess(UserData result) {
                // The form below also reads the certification and user name from this same result.
                session = result;

                Map<String,Object> loginData = new HashMap<>();
                loginData.put("LINK", "https://extratofgts.caixa.gov.br/SIBNS/menu_extrato.processa");
                loginData.put("SGR_CERTIFICACAO",result.getCertificacao());
                loginData.put("SGR_TIPO_CREDENCIAL","0001");
                // The PIS is sent under both credential field names, SGR_CODIGO_CREDENCIAL and
                // SGR_CO_CREDENCIAL.
                loginData.put("SGR_CODIGO_CREDENCIAL",pis);
                loginData.put("SGR_ESTAGIO_AMBIENTE","PRODUCAO");
                loginData.put("SGR_NOME_USUARIO",result.getNomeUsuario());
                loginData.put("SGR_TIPO_AMBIENTE","N");
                loginData.put("SGR_SIGLA_AMBIENTE","C0000001");
                loginData.put("SGR_NIVEL_AUTENTICACAO","03");
                loginData.put("SGR_SISTEMA","SFG");
                loginData.put("SGR_PROCESSO","S03");
                loginData.put("SGR_TP_CREDENCIAL","0001");
                loginData.put("SGR_CO_CREDENCIAL",pis);

                if (type == 1){
                    openStatement(activity, loginData, callback);
                } else if (type == 2){
                    openComplement(activity, loginData, callback);
                }
            }

            @Override
            public void onError(String result) {
                // Login errors are forwarded unchanged, unlike the network errors later in the
                // chain.
                callback.onError(result);
            }
        });
    }

    /**
     * Each field is read the same way: find the label, skip its length (5 for "Nome:", 24 for
     * "Inscri&ccedil;&atilde;o:"), and take the trimmed text up to the next closing td. Values are
     * stored as raw text. A missing label leaves index1 at -1; the substring is still attempted
     * but the setter is skipped, and any exception is printed before the next field is tried.
     */
    public void fillEmployeeData(String response, FgtsAccount accountStatement) {
        try {
            int index1 = response.indexOf("Nome:");
            // With index1 at -1, indexOf searches from the start of the string, so this may return
            // unrelated text; the guard on the next line discards it.
            final String name = response.substring(index1 + 5, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setNomeTrabalhador(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Inscri&ccedil;&atilde;o:");
            final String inscricao = response.substring(index1 + 24, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setInscricao(inscricao);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Carteira de Trabalho:");
            final String carteira = response.substring(index1 + 21, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setCarteiraDeTrabalho(carteira);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Tipo Conta:");
            final String tipo = response.substring(index1 + 11, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setTipoConta(tipo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Conta FGTS:");
            final String conta = response.substring(index1 + 11, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setContaFGTS(conta);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Data/C&oacute;d. Movimenta&ccedil;&atilde;o:");
            // 44 skips the whole label, counting each HTML entity at its full encoded length.
            final String data = response.substring(index1 + 44, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setDataECodigo(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Taxa Juros:");
            final String taxa = response.substring(index1 + 11, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setTaxaDeJuros(taxa);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Data Admiss&atilde;o:");
            final String data = response.substring(index1 + 21, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setDataAdmissao(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            int index1 = response.indexOf("Valor para Fins Rescis&oacute;rios:");
            // 35 is the length of "Valor para Fins Rescis&oacute;rios:" with its entity encoded;
            // the amount is stored as text, not parsed.
            final String valor = response.substring(index1 + 35, response.indexOf("</td>", index1)).trim();
            if (index1 != -1) accountStatement.setValorRecisorios(valor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
