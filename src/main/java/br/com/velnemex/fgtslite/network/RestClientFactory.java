package br.com.velnemex.fgtslite.network;

import com.a.a.m;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClientFactory {
	public <S> S createService(Class<S> paramClass, String paramString,
			boolean paramBoolean) {
		m client = new m();
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.a(new PinnedSocketFactory(localKeyStore));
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
		client.a(localCookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(paramClass);
		}
	
	
	public <S> S createServiceWithTimeout(Class<S> paramClass, String paramString,
			boolean paramBoolean, int timeout) {
		m client = new m();
		client.b(timeout, TimeUnit.SECONDS);
		client.a(timeout, TimeUnit.SECONDS);
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.a(new PinnedSocketFactory(localKeyStore));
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
		client.a(localCookieManager);
		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(paramString)
				.setClient(new OkClient(client))
				.setLogLevel(RestAdapter.LogLevel.NONE).build();
		return adapter.create(paramClass);
		}
	
	public <S> S createServiceWithHeaders(Class<S> paramClass, String paramString,
			boolean paramBoolean, final Map<String, Object> headers) {
		m client = new m();
		try {
			KeyStore localKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			localKeyStore.load(null, null);
			client.a(new PinnedSocketFactory(localKeyStore));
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
				.setClient(new OkClient(new m()))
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
