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
	public <S> S createService(Class<S> paramClass, String paramString,
			boolean paramBoolean) {
		OkHttpClient client = new OkHttpClient();
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(localKeyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (!paramBoolean){
			RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
					.setClient(new OkClient(client))
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			return adapter.create(paramClass);
		}
		CookieManager localCookieManager = new CookieManager();
		localCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(localCookieManager);
		client.setCookieHandler(localCookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(paramClass);
		}
	
	
	public <S> S createServiceWithTimeout(Class<S> paramClass, String paramString,
			boolean paramBoolean, int timeout) {
		OkHttpClient client = new OkHttpClient();
		client.setReadTimeout(timeout, TimeUnit.SECONDS);
		client.setConnectTimeout(timeout, TimeUnit.SECONDS);
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(localKeyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (!paramBoolean){
			RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
					.setClient(new OkClient(client))
					.setLogLevel(RestAdapter.LogLevel.NONE).build();
			return adapter.create(paramClass);
		}
		CookieManager localCookieManager = new CookieManager();
		localCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(localCookieManager);
		client.setCookieHandler(localCookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(paramClass);
		}
	
	public <S> S createServiceWithHeaders(Class<S> paramClass, String paramString,
			boolean paramBoolean, final Map<String, Object> headers) {
		OkHttpClient client = new OkHttpClient();
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.setSslSocketFactory(new PinnedSocketFactory(localKeyStore));
			client.setHostnameVerifier(new PermissiveHostnameVerifier());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (paramBoolean){
			CookieManager localCookieManager = new CookieManager();
			localCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
			CookieHandler.setDefault(localCookieManager);
		}
		// Requests here go through a fresh client, not the one configured above
		RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(paramString)
				.setClient(new OkClient(new OkHttpClient()))
				.setLogLevel(RestAdapter.LogLevel.NONE);
		
		builder.setRequestInterceptor(new RequestInterceptor() {
	        @Override
	        public void intercept(RequestFacade paramRequest) {
	        	for(String key : headers.keySet()){
	        		if(key != null)
	                paramRequest.addHeader(key, String.valueOf(headers.get(key)));
	        	}
	            
	        }
	    });
		return builder.build().create(paramClass);
		}
}
