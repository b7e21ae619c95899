/*
 * Declares the asynchronous Retrofit form posts for the statement and its complement. Each call
 * sends its field map as a URL-encoded body to the endpoint path named at call time, and hands the
 * raw Response to its Callback. The open calls send fields only, while the page fetches also put a
 * query map on the URL.
 */
package br.com.velnemex.fgtslite.network;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface StatementService {
	@POST("/{endPoint}")
	@FormUrlEncoded
	@Headers({ "Content-Type: application/x-www-form-urlencoded" })
	void openStatement(@Path("endPoint") String endPoint,
			@FieldMap Map<String, Object> fields, Callback<Response> callback);

	@POST("/{endPoint}")
	@FormUrlEncoded
	@Headers({ "Content-Type: application/x-www-form-urlencoded" })
	void fetchStatementPage(@Path("endPoint") String endPoint,
			@FieldMap Map<String, Object> fields, @QueryMap Map<String, Object> queries,
			Callback<Response> callback);

	@POST("/{endPoint}")
	@FormUrlEncoded
	@Headers({ "Content-Type: application/x-www-form-urlencoded" })
	void openComplement(@Path("endPoint") String endPoint,
			@FieldMap Map<String, Object> fields, Callback<Response> callback);

	@POST("/{endPoint}")
	@FormUrlEncoded
	@Headers({ "Content-Type: application/x-www-form-urlencoded" })
	void fetchComplementPage(@Path("endPoint") String endPoint,
			@FieldMap Map<String, Object> fields, @QueryMap Map<String, Object> queries,
			Callback<Response> callback);
}
