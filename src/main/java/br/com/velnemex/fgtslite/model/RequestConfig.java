/*
 * Carries the settings for one named request: a base URL, an endpoint, a full url, and maps of
 * headers, parameters and queries with Object values. The fields are independent, and nothing here
 * joins baseUrl and endPoint into url or checks any value.
 */
package br.com.velnemex.fgtslite.model;

import java.util.Map;

public class RequestConfig {

    private String name;
    private String baseUrl;
    private String endPoint;
    private String url;
    private Map<String, Object> headersMap;
    private Map<String, Object> parametersMap;
    private Map<String, Object> queriesMap;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public Map<String, Object> getHeadersMap() {
        return headersMap;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParametersMap() {
        return parametersMap;
    }

    public Map<String, Object> getQueriesMap() {
        return queriesMap;
    }

    public String getUrl() {
        return url;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    /**
     * The map is stored as given, not copied, so later changes the caller makes show through
     * getHeadersMap. The parameter and query setters behave the same way.
     */
    public void setHeadersMap(Map<String, Object> headersMap) {
        this.headersMap = headersMap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParametersMap(Map<String, Object> parametersMap) {
        this.parametersMap = parametersMap;
    }

    public void setQueriesMap(Map<String, Object> queriesMap) {
        this.queriesMap = queriesMap;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
