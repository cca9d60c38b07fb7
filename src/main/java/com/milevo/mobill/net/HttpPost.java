/*
 * Sends a POST request over a connection opened by the inherited client and returns the response
 * body as a string. The body and the Content-Type header both branch on bodyType, so they match:
 * form-encoded for NORMAL, JSON for anything else. Only statuses 200 and 201 count as success; any
 * other status becomes an IOException that carries the status, headers and error body.
 */
package com.milevo.mobill.net;

import com.google.gson.Gson;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpPost extends OKHttpTemplate {

	HttpPost(String url) {
		super(url);
	}

	@Override
	String getResponse() throws IOException {
		long requestedAt = System.currentTimeMillis();
		HttpURLConnection connection = client.open(new URL(this.url));

		// Any bodyType other than NORMAL is sent as JSON, the same split parametersToByteValue
		// uses.
		if (this.bodyType.equals(BodyType.NORMAL)) {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		} else {
			connection.setRequestProperty("Content-Type", "application/json");
		}

		InputStream is = null;
		OutputStream os = null;

		try {
			// Headers and method are set before getOutputStream, since opening that stream
			// connects and HttpURLConnection rejects these changes afterwards.
			connection.setRequestMethod(HttpMethod.POST.name());

			os = connection.getOutputStream();
			os.write(this.parametersToByteValue());
			os.close();

			// getResponseCode blocks until the reply arrives, so responseTime covers opening,
			// sending and waiting.
			int responseCode = connection.getResponseCode();
			long responseTime = System.currentTimeMillis() - requestedAt;
			DebugLog.d("------------------------------ HTTP Request -------------------------------------------------------");
			DebugLog.d("URL: %s", this.url);
			DebugLog.d("Method: %s", HttpMethod.POST.name());
			// The body is serialized again here just for the log.
			DebugLog.d("[RequestBody]\n%s", new String(this.parametersToByteValue(), "utf-8"));
			DebugLog.d("---------------------------------------------------------------------------------------------------");

			if (responseCode != HttpURLConnection.HTTP_OK && (responseCode != HttpURLConnection.HTTP_CREATED)) {
				// The error text comes from getErrorStream, because the normal input stream is not
				// used for error statuses.
				IOException e = new IOException("HTTP Response - " + connection.getResponseCode() + " " + connection.getResponseMessage() + "\n[HEADERS]\n"
						+ this.getArrangedHeaders(connection.getHeaderFields()) + "[BODY]\n"
						+ CodecUtils.readStreamToString(connection.getErrorStream()));
				DebugLog.e(e);

				throw e;
			} else {
				is = connection.getInputStream();

				String responseData = CodecUtils.readStreamToString(is);

				DebugLog.d("------------------------------ HTTP Response ------------------------------------------------------");
				DebugLog.d("responseCode: %d, responseTime:%dm/s", responseCode, responseTime);
				DebugLog.d("[ResponseBody]\n%s", responseData);
				DebugLog.d("---------------------------------------------------------------------------------------------------");

				return responseData;
			}
		} finally {
			// The streams are closed here even when an exception is thrown; os was already closed
			// after writing.
			CodecUtils.closeQuietly(os);
			CodecUtils.closeQuietly(is);
		}
	}

	/**
	 * Form-encodes the parameters for NORMAL and uses Gson JSON otherwise, then returns the text
	 * as UTF-8 bytes.
	 */
	private byte[] parametersToByteValue() throws UnsupportedEncodingException {
		String parameterStringValue;
		if (this.bodyType.equals(BodyType.NORMAL)) {
			parameterStringValue = CodecUtils.encodeURLParameters(this.parameters);
		} else {
			parameterStringValue = new Gson().toJson(this.parameters);
		}

		return parameterStringValue.getBytes("utf-8");
	}
}
