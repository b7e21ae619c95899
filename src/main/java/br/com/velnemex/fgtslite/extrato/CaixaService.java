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
	private final String timeoutMessage = "O servidor da caixa está temporariamente fora do ar! Tente novamente mais tarde!";
	private static CaixaService instance;

	private CaixaService() {
	}

	public static CaixaService getInstance() {
		if (instance == null)
			instance = new CaixaService();
		return instance;
	}

	private String readResponseBody(Response response) {
		String str = null;
		StringBuilder localStringBuilder = new StringBuilder();
		try (BufferedReader localBufferedReader = new BufferedReader(
					new InputStreamReader(response.getBody().in()))) {
			while (true) {
				String line = localBufferedReader.readLine();
				if (line == null)
					break;
				localStringBuilder.append(line);
			}
		} catch (IOException localIOException) {
			return str;
		}
		str = localStringBuilder.toString();
		return str;
	}

	// Escapes a value for use inside a JSON string literal
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public void login(final String username, final String password,
			final ResultCallback callback) {
		
		ApiService localObject = new RestClientFactory().createService(
				ApiService.class,
				ApiConstants.urlMobilidade, true);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "submitAuthentication");
		map.put("compressResponse", "");
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2889274748498021");

		localObject.fetch("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response paramResponse1,
					Response paramResponse2) {
				try{
				// The JSON body arrives wrapped in a secure comment block
				String str1 = readResponseBody(paramResponse1).replace(
						"/*-secure-", "");

				JsonObject localObject = new Gson()
						.fromJson(str1.replace("*/", ""), JsonObject.class);

				if (localObject.has("error") == true) {
					callback.onError(localObject.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					fetchUserDataWithChallenge(username, password,
							callback);
				}
				}catch(Exception e){
					callback.onError(timeoutMessage);
				}
			}

			public void success(Response paramResponse1, Response paramResponse2) {
				handleResponse((Response) paramResponse1, paramResponse2);
			}
		});
	}

	public void fetchUserDataByInstance(final String instance, final String username, final String password,
			final ResultCallback<UserData> callback) {
		Map<String, Object> headers = new HashMap<String, Object>();
		headers.put("x-wl-app-version", "1.0.0");
		headers.put("WL-Instance-Id", instance);
		ApiService localObject = new RestClientFactory().createServiceWithHeaders(
				ApiService.class,
				ApiConstants.urlMobilidade, false, headers);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "getDadosUsuario");
		map.put("compressResponse", "");
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2559548728402762");

		localObject.submit("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response paramResponse1,
					Response paramResponse2) {
				
				try{
				String str1 = readResponseBody(paramResponse1).replace(
						"/*-secure-", "");
				Gson localObject0 = new Gson();
				JsonObject localObject = localObject0.fromJson(str1.replace("*/", ""), JsonObject.class);
				if (localObject.has("error") == true) {
					callback.onError(localObject.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					UserData localObject1 = localObject0.fromJson(localObject.getAsJsonObject("dados"),
							UserData.class);
					if (localObject1 != null) {
						callback.onSuccess(localObject1);
						return;
					}
					callback.onError(timeoutMessage);
				}
				}catch(Exception e){
					callback.onError(timeoutMessage);
				}
			}

			public void success(Response paramResponse1, Response paramResponse2) {
				handleResponse((Response) paramResponse1, paramResponse2);
			}
		});
	}

	public void fetchUserDataWithChallenge(final String username, final String password,
			final ResultCallback<UserData> callback) {
		ApiService localObject = new RestClientFactory().createService(
				ApiService.class,
				ApiConstants.urlMobilidade, false);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("adapter", "LoginAdapter");
		map.put("procedure", "getDadosUsuario");
		map.put("compressResponse", "");
		map.put("parameters", "[\"" + escapeJson(username) + "\",\"" + escapeJson(password) + "\"]");
		map.put("isAjaxRequest", true);
		map.put("x", "0.2559548728402762");

		localObject.submit("invoke", map, new Callback<Response>() {
			public void failure(RetrofitError error) {
				callback.onError(timeoutMessage);
			}

			public void handleResponse(Response paramResponse1,
					Response paramResponse2) {
				try{
				String str1 = readResponseBody(paramResponse1).replace(
						"/*-secure-", "");
				JsonObject localObject = new Gson()
						.fromJson(str1.replace("*/", ""), JsonObject.class);
				if (localObject.has("error") == true) {
					callback.onError(localObject.getAsJsonObject("error").get("mensagem").getAsString());
				} else {
					// The first call answers with an anti-XSRF challenge holding the instance id
					String instance = localObject.getAsJsonObject("challenges").getAsJsonObject("wl_antiXSRFRealm").get("WL-Instance-Id").getAsString();
					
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

			public void success(Response paramResponse1, Response paramResponse2) {
				handleResponse((Response) paramResponse1, paramResponse2);
			}
		});
	}
}
