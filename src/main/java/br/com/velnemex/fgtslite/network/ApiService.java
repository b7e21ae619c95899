/*
 * Retrofit interface whose methods run asynchronously and pass the raw Response to a Callback for
 * the caller to parse; endPoint "invoke" targets the base URL plus /invoke, submit sending the map
 * as POST form fields and fetch as GET query parameters.
 */
package br.com.velnemex.fgtslite.network;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface ApiService {
	@POST("/{endPoint}")
	@FormUrlEncoded
	@Headers({ "Content-Type: application/x-www-form-urlencoded" })
	void submit(@Path("endPoint") String endPoint,
			@FieldMap Map<String, Object> fields, Callback<Response> callback);

	@GET("/{endPoint}")
	void fetch(@Path("endPoint") String endPoint,
			@QueryMap Map<String, Object> queries, Callback<Response> callback);
}
