package com.welrotia.jzben.helper;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Posts the pairs as a UTF-8 form and returns the response body. Any status other than 200
	 * throws, as does a failed connection.
	 */
	public static String post(String url, List<NameValuePair> nameValuePairs) throws IOException {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			return EntityUtils.toString(response.getEntity(), "utf-8");
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
