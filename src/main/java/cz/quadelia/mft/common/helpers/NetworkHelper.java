package cz.quadelia.mft.common.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import cz.quadelia.mft.dto.ServiceResponseDto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * The app's HTTP client for the REST API and FCM. The body of the answer is returned whatever the
 * HTTP status, as the server reports its own status inside the JSON. When the system property
 * mft.server is set (e.g. http://127.0.0.1:8089) it replaces every URL's scheme, host and port.
 */
public class NetworkHelper {

	public static final String HEADER_ORGANIZATION = "X-Organization-Id";

	public static final String HEADER_DEVICE = "X-Device-Id";

	public static final String HEADER_SECURITY_KEY = "X-Security-Key";

	private static final String FCM_SEND_URL = "https://fcm.googleapis.com/fcm/send";

	private static final String FCM_SERVER_KEY = "fcm-server-key-placeholder";

	private static final int TIMEOUT_MS = 15000;

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Context mContext;

	public NetworkHelper(Context context) {
		mContext = context;
	}

	public boolean isNetworkOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String get(String url, String idOrg, Long idDev, String securityKey) throws IOException {
		return request("GET", url, null, idOrg, idDev, securityKey);
	}

	public static String post(String url, String json, String idOrg, Long idDev, String securityKey) throws IOException {
		return request("POST", url, json == null ? "" : json, idOrg, idDev, securityKey);
	}

	public static String put(String url, String json, String idOrg, Long idDev, String securityKey) throws IOException {
		return request("PUT", url, json == null ? "" : json, idOrg, idDev, securityKey);
	}

	/**
	 * True when the server confirms the delete with status 0.
	 */
	public static boolean delete(String url, String idOrg, Long idDev, String securityKey) throws IOException {
		DeleteResponse response = new Gson().fromJson(request("DELETE", url, null, idOrg, idDev, securityKey), DeleteResponse.class);
		return response != null && response.status == ServiceResponseDto.STATUS_OK;
	}

	/**
	 * Posts a message to FCM's HTTP send endpoint.
	 */
	public static String postFcm(String json) throws IOException {
		HttpURLConnection connection = open("POST", FCM_SEND_URL);
		connection.setRequestProperty("Authorization", "key=" + FCM_SERVER_KEY);
		return send(connection, json);
	}

	private static String request(String method, String url, String json, String idOrg, Long idDev, String securityKey) throws IOException {
		HttpURLConnection connection = open(method, url);
		if (idOrg != null)
			connection.setRequestProperty(HEADER_ORGANIZATION, idOrg);
		if (idDev != null)
			connection.setRequestProperty(HEADER_DEVICE, idDev.toString());
		if (securityKey != null)
			connection.setRequestProperty(HEADER_SECURITY_KEY, securityKey);
		return send(connection, json);
	}

	private static HttpURLConnection open(String method, String url) throws IOException {
		URL target = new URL(url);
		String server = System.getProperty("mft.server");
		if (server != null) {
			// getFile() is the path with the query
			target = new URL(new URL(server), target.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) target.openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestProperty("Accept", "application/json");
		return connection;
	}

	/**
	 * Writes the JSON body (none when null) and reads the answer's body as UTF-8.
	 */
	private static String send(HttpURLConnection connection, String json) throws IOException {
		try {
			if (json != null) {
				byte[] body = json.getBytes(UTF8);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
			if (in == null)
				throw new IOException("HTTP " + code + " without a body");
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1)
					result.write(buffer, 0, read);
				return new String(result.toByteArray(), UTF8);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static class DeleteResponse extends ServiceResponseDto {
	}

}
