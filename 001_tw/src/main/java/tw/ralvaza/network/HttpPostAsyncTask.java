/*
 * doInBackground builds the form body from the map, sends one POST and buffers the whole reply as
 * UTF-8 text. It returns either that text or the Exception it caught as a single Object.
 * onPostExecute picks the callback by the result's type, so callers get exactly one callback per
 * task. setListener must run before the result is delivered, or the result is dropped.
 */
package tw.ralvaza.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs the params form-encoded to the URL off the main thread; the response body goes to the
 * listener's onReceiveResponse, a failure (no connection, an HTTP error status) to onReceiveError,
 * both on the main thread.
 */
public class HttpPostAsyncTask extends AsyncTask<Void, Void, Object> {
	/**
	 * Applies separately to connecting and to each wait for data, so a slow reply can take longer
	 * than this in total.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private final String url;
	private final Map<String, String> params;
	/**
	 * Not final because setListener sets it after construction; it is read only in onPostExecute.
	 */
	private HttpRequestListener listener;

	/** context: the caller's; the request needs none. */
	public HttpPostAsyncTask(Context context, String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public void setListener(HttpRequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected Object doInBackground(Void... voids) {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs follow the map's iteration order and are joined by '&'; e.g. {a="x y", b=null}
			// gives a=x+y&b= because URLEncoder turns spaces into '+' and a null value is sent as
			// empty.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				connection.setConnectTimeout(TIMEOUT_MILLIS);
				connection.setReadTimeout(TIMEOUT_MILLIS);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
				int status = connection.getResponseCode();
				// Statuses of 400 and above are thrown here with the status in the message; the
				// catch below turns that into the error result.
				if (status >= 400) {
					throw new IOException("HTTP " + status + " from " + url);
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads in 4 KB chunks until read returns -1, keeping the whole body in memory.
				for (int n; (n = in.read(buffer)) != -1; ) {
					body.write(buffer, 0, n);
				}
				in.close();
				return body.toString("UTF-8");
			} finally {
				// Runs whether the request succeeded or threw, so the connection is released on
				// both paths.
				connection.disconnect();
			}
		} catch (Exception e) {
			// Any failure, including a malformed URL built from an empty host, is returned rather
			// than thrown, so it still reaches onPostExecute and the listener.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (listener == null) {
			return;
		}
		// An Exception result goes to onReceiveError; anything else is cast to the response body
		// String.
		if (result instanceof Exception) {
			listener.onReceiveError(this, (Exception) result);
		} else {
			listener.onReceiveResponse(this, (String) result);
		}
	}
}
