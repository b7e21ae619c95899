package br.com.velnemex.fgtslite.extrato;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import br.com.velnemex.fgtslite.model.user.UserData;
import br.com.velnemex.fgtslite.network.ApiService;
import br.com.velnemex.fgtslite.network.RestClientFactory;
import br.com.velnemex.fgtslite.util.ApiConstants;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class CaixaService {
	/**
	 * Given to onError whenever no server text exists: transport failures, unreadable bodies,
	 * missing JSON fields or a missing user object.
	 */
	private final String timeoutMessage = "O servidor da caixa está temporariamente fora do ar! Tente novamente mais tarde!";
	private static CaixaService instance;

	private CaixaService() {
	}

	/**
	 * Lazily creates one shared instance; it keeps no per-request state, since each request builds
	 * its own service and callback.
	 */
	public static CaixaService getInstance() {
		if (instance == null)
			instance = new CaixaService();
		return instance;
	}

	/**
	 * Joins lines with no separator, so lines {"a": and 1} come back as {"a":1}; an IOException
	 * returns null, which makes the caller's replace throw and end in the timeout text.
	 */
	private String readResponseBody(Response response) {
		StringBuilder body = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getBody().in()))) {
			while (true) {
				String line = reader.readLine();
				if (line == null)
					break;
				body.append(line);
			}
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}

	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		// Backslashes are doubled before quotes are escaped; in the other order a"b would become
		// a\\"b instead of a\"b. A null value stays null and is concatenated as the text null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public void login(final String username, final String password,
			final ResultCallback callback) {
		
		ApiService service = new RestClientFactory().createService(
				ApiService.class,
				ApiConstants.urlMobilidade, true);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "submitAuthentication");
		map.put("compressResponse", "");
		// The adapter expects a JSON array of two strings as text; user ana and password p"1 give
		// ["ana","p\"1"].
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2889274748498021");

		// fetch is a GET, so these entries travel as query parameters on the cookie-enabled client
		// built above.
		service.fetch("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response result,
					Response response) {
				try{
				// The JSON body arrives wrapped in a secure comment block
				String json = readResponseBody(result).replace(
						"/*-secure-", "");

				JsonObject answer = new Gson()
						.fromJson(json.replace("*/", ""), JsonObject.class);

				if (answer.has("error")) {
					// An error object without mensagem makes getAsString throw, which the catch
					// turns into the timeout text.
					callback.onError(answer.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					// Login itself yields no data; the same callback is passed on so the final
					// UserData or error reaches the caller.
					fetchUserDataWithChallenge(username, password,
							callback);
				}
				}catch(Exception e){
					callback.onError(timeoutMessage);
				}
			}

			public void success(Response result, Response response) {
				handleResponse(result, response);
			}
		});
	}

	/**
	 * Last step: POSTs getDadosUsuario with the challenge's instance id as WL-Instance-Id, through
	 * createServiceWithHeaders without cookies.
	 */
	public void fetchUserDataByInstance(final String instance, final String username, final String password,
			final ResultCallback<UserData> callback) {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("x-wl-app-version", "1.0.0");
		headers.put("WL-Instance-Id", instance);
		ApiService service = new RestClientFactory().createServiceWithHeaders(
				ApiService.class,
				ApiConstants.urlMobilidade, false, headers);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "getDadosUsuario");
		map.put("compressResponse", "");
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2559548728402762");

		service.submit("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response result,
					Response response) {
				
				try{
				String json = readResponseBody(result).replace(
						"/*-secure-", "");
				Gson gson = new Gson();
				JsonObject answer = gson.fromJson(json.replace("*/", ""), JsonObject.class);
				if (answer.has("error")) {
					callback.onError(answer.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					// A reply without "dados" gives a null element, which Gson turns into a null
					// UserData and so into the timeout text below.
					UserData userData = gson.fromJson(answer.getAsJsonObject("dados"),
							UserData.class);
					if (userData != null) {
						callback.onSuccess(userData);
						return;
					}
					callback.onError(timeoutMessage);
				}
				}catch(Exception e){
					callback.onError(timeoutMessage);
				}
			}

			public void success(Response result, Response response) {
				handleResponse(result, response);
			}
		});
	}

	/**
	 * Middle step: POSTs without an instance header, expecting a challenge instead of user data;
	 * its id drives the retry in fetchUserDataByInstance.
	 */
	public void fetchUserDataWithChallenge(final String username, final String password,
			final ResultCallback<UserData> callback) {
		ApiService service = new RestClientFactory().createService(
				ApiService.class,
				ApiConstants.urlMobilidade, false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "getDadosUsuario");
		map.put("compressResponse", "");
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2559548728402762");

		service.submit("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response result,
					Response response) {
				try{
				String json = readResponseBody(result).replace(
						"/*-secure-", "");
				JsonObject answer = new Gson()
						.fromJson(json.replace("*/", ""), JsonObject.class);
				if (answer.has("error")) {
					callback.onError(answer.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					// The first call answers with an anti-XSRF challenge holding the instance id
					String instance = answer.getAsJsonObject("challenges").getAsJsonObject("wl_antiXSRFRealm").get("WL-Instance-Id").getAsString();
					
					if(instance != null){
						fetchUserDataByInstance(instance, username, password, callback);
					}else{
						callback.onError(timeoutMessage);
					}
				}
				}catch(Exception e){
					callback.onError(timeoutMessage);
				}
			}

			public void success(Response result, Response response) {
				handleResponse(result, response);
			}
		});
	}
}
