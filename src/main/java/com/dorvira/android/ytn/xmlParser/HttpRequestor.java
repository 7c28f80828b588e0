package com.dorvira.android.ytn.xmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * url 에 GET 요청을 보내고 응답 stream 을 돌려줍니다.
 */
public class HttpRequestor {
	private URL url;

	public HttpRequestor(URL url) {
		this.url = url;
	}

	/**
	 * The caller reads and closes the returned stream. Connection errors propagate.
	 */
	public InputStream sendGet() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		return conn.getInputStream();
	}
}
