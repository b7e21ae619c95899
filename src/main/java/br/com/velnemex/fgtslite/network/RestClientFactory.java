/*
 * Builds Retrofit service proxies over OkHttp clients, each call creating a new client. All three
 * variants try to install PinnedSocketFactory and PermissiveHostnameVerifier; if that setup
 * throws, the error is printed and the client keeps its defaults. With withCookies a new
 * accept-all CookieManager becomes the process default, and createService and
 * createServiceWithTimeout also set it on their client. Logging is off in every adapter.
 */
package br.com.velnemex.fgtslite.network;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import br.com.velnemex.fgtslite.util.PermissiveHostnameVerifier;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClientFactory {
	public <S> S createService(Class<S> serviceClass, String baseUrl,
			boolean withCookies) {
		OkHttpClient client = new OkHttpClient();
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// A keystore must be loaded before use; load(null, null) creates it empty without
			// reading a file.
			keyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(keyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!withCookies){
			RestAdapter adapter = new RestAdapter.Builder().setEndpoint(baseUrl)
					.setClient(new OkClient(client))
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			return adapter.create(serviceClass);
		}
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// setDefault is process-wide, so each cookie-enabled service replaces the default
		// installed by the one before.
		CookieHandler.setDefault(cookieManager);
		client.setCookieHandler(cookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(baseUrl)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(serviceClass);
		}
	
	
	public <S> S createServiceWithTimeout(Class<S> serviceClass, String baseUrl,
			boolean withCookies, int timeout) {
		OkHttpClient client = new OkHttpClient();
		// Both limits use the same count in seconds; 30 gives 30 seconds to connect and 30 seconds
		// between reads.
		client.setReadTimeout(timeout, TimeUnit.SECONDS);
		client.setConnectTimeout(timeout, TimeUnit.SECONDS);
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			keyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(keyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!withCookies){
			RestAdapter adapter = new RestAdapter.Builder().setEndpoint(baseUrl)
					.setClient(new OkClient(client))
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			return adapter.create(serviceClass);
		}
		CookieManager cookieManager = new CookieManager();
		cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(cookieManager);
		client.setCookieHandler(cookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(baseUrl)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(serviceClass);
		}
	
	public <S> S createServiceWithHeaders(Class<S> serviceClass, String baseUrl,
			boolean withCookies, final Map<String, Object> headers) {
		OkHttpClient client = new OkHttpClient();
		try {
			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			keyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(keyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (withCookies){
			// This manager is only installed as the process default, not set on any client.
			CookieManager cookieManager = new CookieManager();
			cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(cookieManager);
		}
		// Requests here go through a fresh client, not the one configured above
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(baseUrl)
				.setClient(new OkClient(new OkHttpClient()))
				.setLogLevel(RestAdapter.LogLevel.NONE);
		
		// Runs for every request and adds each entry with a non-null key, the value made text by
		// String.valueOf, so 1 becomes "1" and a null value becomes "null".
		builder.setRequestInterceptor(new RequestInterceptor() {
	        @Override
	        public void intercept(RequestFacade request) {
	        	for(String key : headers.keySet()){
	        		if(key != null)
	                request.addHeader(key, String.valueOf(headers.get(key)));
	        	}
	            
	        }
	    });
		return builder.build().create(serviceClass);
		}
}
