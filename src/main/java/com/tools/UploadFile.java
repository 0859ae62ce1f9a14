/*
 * Sends any number of files plus one JSON text in a single multipart POST with a new Apache
 * HttpClient, and returns the response body. All errors and non-200 replies are reduced to the
 * string "-1". The request blocks until it finishes.
 */
package com.tools;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;

/**
 * 将图片和字符串一起上传 (multipart POST), called from a worker thread.
 */
public class UploadFile {

	/**
	 * Sends each non-null file as a part named "file" (filename = the file's name), then json as
	 * the UTF-8 text part "json". Returns the reply body on HTTP 200, "-1" on any failure.
	 */
	public static String execute(File[] files, String url, String json) {
		// Each call creates its own client, and the finally block shuts it down, so no connection
		// outlives the call.
		HttpClient client = new DefaultHttpClient();
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// A null array throws inside the try, which also gives "-1".
			for (File file : files) {
				if (file != null) {
					// Every file uses the same part name "file" and the default binary content
					// type.
					builder.addBinaryBody("file", file);
				}
			}
			// An explicit UTF-8 charset is set because the default text type would not carry
			// Chinese text intact.
			builder.addTextBody("json", json, ContentType.create("text/plain", "UTF-8"));
			HttpPost post = new HttpPost(url);
			post.setEntity(builder.build());
			HttpResponse response = client.execute(post);
			// Any status other than 200 falls through to "-1", and the body is not read.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is read completely before the finally block shuts the client down.
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return "-1";
	}
}
