/*
 * Holds one HTTP request waiting in the persistent queue: its url, the two url lists, the body, a
 * callback of type HttpMethod and a retry counter. RequestQueue keeps these objects in its list,
 * writes them to a file through JsonFileStore, reads them back on load and passes each one to
 * ApiClient.execute.
 */
package ir.tapsell.sdk.network.queue;

import ir.tapsell.sdk.network.request.HttpMethod;

import java.util.Map;

public class QueuedRequest {

	private String url;
	private Map<String, String> params;
	private Object body;
	private HttpMethod callback;
	private boolean shouldRetry;
	private int retryCount;
	private String[] urlList;
	private String[] altUrlList;

	/**
	 * A new request starts with retry enabled and a count of zero, so a request read back from a
	 * file without these fields keeps the same starting values.
	 */
	public QueuedRequest() {
		shouldRetry = true;
		retryCount = 0;
	}

	public String getUrl() {
		return url;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setCallback(HttpMethod callback) {
		this.callback = callback;
	}

	public void setBody(Object body) {
		this.body = body;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlList(String[] urlList) {
		this.urlList = urlList;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setAltUrlList(String[] altUrlList) {
		this.altUrlList = altUrlList;
	}

	public Object getBody() {
		return body;
	}

	public HttpMethod getCallback() {
		return callback;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String[] getUrlList() {
		return urlList;
	}

	public String[] getAltUrlList() {
		return altUrlList;
	}

	public boolean shouldRetry() {
		return shouldRetry;
	}
}
