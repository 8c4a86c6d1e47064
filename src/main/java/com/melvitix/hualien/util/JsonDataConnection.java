/*
 * Fetches a JSON object over HTTP, by POST with a form-encoded body or by GET with a query string,
 * and keeps the outcome in fields instead of throwing. The caller sets url, method and params
 * through the constructor or the setters, then calls ActionJsonDataConnection, which runs one of
 * the two private request methods and returns the parsed object. The raw text (POST only), error
 * message and error code are read from the getters afterwards. Each request builds its own client
 * with both timeouts and shuts it down in its finally block.
 */
package com.melvitix.hualien.util;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataConnection {
	private String url = new String();
	private String method = new String();
	private List<NameValuePair> params = null;
	private JSONObject jsonObject = null;
	private String jsonResult = new String();
	private String errorMsg = new String();
	private int errorCode = 0; // 0:正常, 1:JSONException, 2:SocketTimeoutException, 3:Exception
	
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 seconds.
	 */
	private int timeoutConnection = 30000; // 連接逾時
	private int timeoutSocket = 30000;  // 資料逾時
	
	/**
	 * A null or blank url or method keeps the empty default, and an empty list leaves params null,
	 * so ActionJsonDataConnection sends nothing until the setters supply the missing values.
	 */
	public JsonDataConnection(String p_url, String p_method, List<NameValuePair> p_params) {
		if (p_url != null && p_url.trim().length() != 0)
			url = p_url;
		if (p_method != null && p_method.trim().length() != 0)
			method = p_method;
		if (p_params != null && !p_params.isEmpty())
			params = p_params;
	}
	
	/**
	 * The setters assign as given, with no blank check; url and method must not be null when
	 * ActionJsonDataConnection runs, because it calls length() on them.
	 */
	public void SetUrl(String p_url) {
		url = p_url;
	}
	
	public void SetMethod(String p_method) {
		method = p_method;
	}
	
	public void SetParams(List<NameValuePair> p_params) {
		params = p_params;
	}

	public JSONObject GetJsonObject() {
		return jsonObject;
	}
	
	public String GetJsonResult() {
		return jsonResult;
	}
	
	public String GetErrorMsg() {
		return errorMsg;
	}
	
	public int GetErrorCode() {
		return errorCode;
	}
	
	/**
	 * The method name is matched case-sensitively, so "POST" or "get" sends no request and returns
	 * whatever jsonObject already holds, null if no call has succeeded yet.
	 */
	public JSONObject ActionJsonDataConnection() {
		errorCode = 0;
		if (url.length() != 0 && method.length() != 0)
		{
			if (method.equals("Post"))
				ActionPostJsonData();
			else if (method.equals("Get"))
				ActionGetJsonData();
		}
		return jsonObject;
	}
	
	private void ActionPostJsonData() {
		DefaultHttpClient httpClient = null;
		try {
			HttpPost httpRequest = new HttpPost(url);
			// With no params an empty form entity is still attached, so the POST always carries a
			// form body.
			if (params != null && !params.isEmpty())
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			else
				httpRequest.setEntity(new UrlEncodedFormEntity(new ArrayList(), "UTF-8"));

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 falls into the generic catch with errorCode 3 and the
			// status line as errorMsg, once its body is consumed.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				jsonResult = EntityUtils.toString(httpResponse.getEntity());
				// A body that is not a JSON object, such as a top-level array, throws
				// JSONException here and gives code 1, while jsonResult already holds the text.
				jsonObject = new JSONObject(jsonResult);
			}
			else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new Exception("Error Response: " + httpResponse.getStatusLine().toString());
			}
		} 
		catch (JSONException e) {
		    errorMsg = e.getMessage();
		    errorCode = 1;
			Log.v("ActionPostJsonData JSONException", e.getMessage());
			e.printStackTrace();
		}
		catch (SocketTimeoutException e) {
			errorMsg = e.getMessage();
			errorCode = 2;
			Log.v("ActionPostJsonData SocketTimeoutException", e.getMessage());
			e.printStackTrace();
		} 
		catch (Exception e) {
			errorMsg = e.getMessage();
			errorCode = 3;
			Log.v("ActionPostJsonData Exception", e.getMessage());
			e.printStackTrace();
		}
		finally {
			// The client is created per call, so shutting its connection manager down here frees
			// its connections on every path, including after an exception.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
	
	private void ActionGetJsonData() {
		String get_url = new String();
		DefaultHttpClient httpClient = null;
		try {
			// The first pair gets "?" and the rest "&", so url should not already hold a query;
			// for example, [("q","a b"),("n","1")] gives "?q=a+b&n=1".
			if (params != null && !params.isEmpty())
			{
				for (NameValuePair entry : params)
				{
					// Builds "?a=1&b=2" from params, each name and value URL-encoded as UTF-8.
					if (get_url.length() == 0)
						get_url += "?";
					else
						get_url += "&";
					get_url += URLEncoder.encode(entry.getName(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
				}
			}
			
		    HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpClient = new DefaultHttpClient(httpParameters);
			// Only GET requests send this fixed browser User-Agent header.
			HttpProtocolParams.setUserAgent(httpClient.getParams(), "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.1.9) Gecko/20100315 Firefox/3.5.9");
			
		    String charset = "UTF-8";
		    HttpGet httpRequest = new HttpGet();
		    String responseText = "";
		    // A url that is not a valid URI once joined with the query makes the URI constructor
		    // throw URISyntaxException, which gives code 3.
		    httpRequest.setURI(new URI(url + get_url));
		    HttpResponse response = httpClient.execute(httpRequest);

		    HttpEntity entity = response.getEntity();
		    // Unlike POST, the body is parsed whatever the status code is; with no entity,
		    // responseText stays "" and the parse below fails with code 1.
		    if(entity != null){
		        responseText = EntityUtils.toString(entity, charset);
		    }
		    // The body has already been read into responseText, so aborting the request here loses
		    // no data.
		    httpRequest.abort();
		    jsonObject = new JSONObject(responseText);
		}
		catch (JSONException e) {
		    errorMsg = e.getMessage();
		    errorCode = 1;
			Log.v("ActionGetJsonData JSONException", e.getMessage());
			e.printStackTrace();
		}
		catch (SocketTimeoutException e) {
			errorMsg = e.getMessage();
			errorCode = 2;
			Log.v("ActionPostJsonData SocketTimeoutException", e.getMessage());
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.toString();
			errorMsg = e.getMessage();
			errorCode = 3;
			Log.v("ActionGetJsonData Exception", e.getMessage());
			e.printStackTrace();
		}
		finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
