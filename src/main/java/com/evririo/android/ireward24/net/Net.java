/*
 * Sends JSON POST requests to the configured service URL and returns the parsed JSON reply,
 * logging in again once when the server reports an authorization error. post builds the body from
 * an action name, version and language, while postJSON sends a body supplied by the caller. Both
 * build a client, send, and parse a 200 reply through toJson; on AUTHORIZATION_ERROR they call
 * autologin, which logs in with the stored session credentials and saves a fresh token in
 * UserSession before the request is resent once. Failures are not thrown but recorded in
 * errorCode, which callers read with getErrorCode.
 */
package com.evririo.android.ireward24.net;

import com.evririo.android.ireward24.App;
import com.evririo.android.ireward24.R;
import com.evririo.android.ireward24.model.UserSession;
import com.evririo.android.library.log.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Class used for data communication with server
 **/
public class Net {

	String LOG_TAG = "Net";
	String SERVICE_URL = App.SERVICE_URL;
	public static final String INTERNAL_SYSTEM_ERROR = "INTERNAL_SYSTEM_ERROR";

	/**
	 * Holds the latest failure code from HttpCodes. It starts at 0 and nothing in this class
	 * resets it, so a reused instance still reports its last failure.
	 */
	private int errorCode = 0;
	/**
	 * Shared by toJson and postJSON and exposed by getGson.
	 */
	private Gson gson = new Gson();

	/**
	 * Returns null on transport errors and on statuses other than 200; only 403, 404 and 500 set a
	 * matching errorCode, and other statuses leave it unchanged.
	 */
	public JsonObject post(String actionName, String version, String language) {

		HttpParams httpParameters = new BasicHttpParams();
		// Allows 10,000 ms to connect and again for each socket read, so a stalled server surfaces
		// as an IOException caught below.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// A new connection manager and client are built on every call, so requests share no
		// connections.
		ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);
		HttpClient httpclient = new DefaultHttpClient(clientConnManager,
				httpParameters);

		HttpPost httppost = new HttpPost(SERVICE_URL);
		httppost.setHeader("Content-type", "application/json");

		Logger.d("XXX SERVICE URL: " + SERVICE_URL);
		Logger.d("XXX " + httppost);

		JsonObject responseObject = null;

		try {

			String postBody = createPostBody(actionName, version, language)
					.toString();
			httppost.setEntity(new StringEntity(postBody, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			Logger.d("|||| ====>>> RESPONSE GET STATUS LINE: "
					+ response.getStatusLine() + "<<<==== ||||");
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					responseObject = toJson(EntityUtils.toString(entity));

					// -----AUTOLOGIN-------
					if (isNotLoggedIn(responseObject)) {
						// Try autologin
						Logger.d("-----------AUTOLOGIN-TRUE ------------------");

						// Reached only when the reply's errCode is AUTHORIZATION_ERROR, as
						// isNotLoggedIn decides.
						boolean login = autologin();

						if (login) {

							Logger.i("Autologin success --EASY");
							// The body is rebuilt rather than reused because createPostBody takes
							// the token from UserSession, which autologin has just updated.
							String newPostBody = createPostBody(actionName,
									version, language).toString();
							httppost.setEntity(new StringEntity(newPostBody,
									"UTF-8"));

							// Only one retry is made: its status is not examined, and its body
							// replaces the first reply without another login check.
							HttpResponse responseautologin = httpclient
									.execute(httppost);

							responseObject = toJson(new StringBuilder()
									.append(EntityUtils.toString(responseautologin.getEntity()))
									.toString());
						} else {
							Logger.i("Autologin fail -->");
							// When login fails, the caller still gets the authorization-error
							// reply, with errorCode marking the failure.
							errorCode = HttpCodes.PROTOCOL_ERROR;
						}
					}

					Logger.d(LOG_TAG, "action: " + actionName
							+ "\nResponse body: ");
					Logger.logJson(String.valueOf(responseObject));
					Logger.d("----------------------");

				}
			} else if (statusCode == HttpCodes.HTTP_403)
				errorCode = HttpCodes.HTTP_403;
			else if (statusCode == HttpCodes.HTTP_404)
				errorCode = HttpCodes.HTTP_404;
			else if (statusCode == HttpCodes.HTTP_500)
				errorCode = HttpCodes.HTTP_500;

		} catch (ClientProtocolException e) {
			Logger.d("Exception ClientProtocolException ", e);
			errorCode = HttpCodes.PROTOCOL_ERROR;
		} catch (ConnectTimeoutException e) {
			Logger.d("Exception ConnectTimeoutException ", e);
			errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
		} catch (IOException e) {
			// Any other I/O failure, read timeouts included, is reported as the timeout code.
			Logger.d("Exception IOException ", e);
			errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
		}

		return responseObject;
	}

	/**
	 * Follows the same flow as post, except that the body is the caller's JSON string sent
	 * unchanged.
	 */
	public JsonObject postJSON(String json) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry);
		HttpClient httpclient = new DefaultHttpClient(clientConnManager,
				httpParameters);

		HttpPost httppost = new HttpPost(SERVICE_URL);
		httppost.setHeader("Content-type", "application/json");
		JsonObject responseObject = null;

		try {
			httppost.setEntity(new StringEntity(json, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			Logger.d("|||| ====>>> RESPONSE GET STATUS LINE: "
					+ response.getStatusLine() + "<<<==== ||||");
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();

				if (entity != null) {
					responseObject = toJson(EntityUtils.toString(entity));

					// Autologin -----------
					if (isNotLoggedIn(responseObject)) {
						Logger.d("-----------AUTOLOGIN-TRUE ------------------");

						boolean login = autologin();
						if (login) {
							Logger.i("(((((((Autologin success))))))");
							// On retry the caller's JSON is parsed and its token set to the new
							// session token; addProperty replaces any token already present, so
							// the resent request carries fresh credentials.
							JsonObject jo = gson.fromJson(
									json,
									new TypeToken<JsonObject>() {
									}.getType());
							jo.addProperty("token", UserSession.getUserToken());

							httppost.setEntity(new StringEntity(jo.toString(),
									"UTF-8"));

							HttpResponse responseautologin = httpclient
									.execute(httppost);

							responseObject = toJson(EntityUtils.toString(responseautologin
									.getEntity()));
						} else {
							Logger.i("Autologin fail");

							errorCode = HttpCodes.PROTOCOL_ERROR;
						}
					}
				}

			} else if (statusCode == HttpCodes.HTTP_403)
				errorCode = HttpCodes.HTTP_403;
			else if (statusCode == HttpCodes.HTTP_404)
				errorCode = HttpCodes.HTTP_404;
			else if (statusCode == HttpCodes.HTTP_500)
				errorCode = HttpCodes.HTTP_500;

		} catch (ClientProtocolException e) {
			Logger.e("Exception ClientProtocolException ", e);
			errorCode = HttpCodes.PROTOCOL_ERROR;
		} catch (ConnectTimeoutException e) {
			Logger.e("Exception ConnectTimeoutException ", e);
			errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
		} catch (IOException e) {
			Logger.e("Exception IOException ", e);
			errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
		}

		return responseObject;
	}

	/**
	 * Always adds action, lngCode and version, plus token when a user is logged in. A null or
	 * empty version is replaced by a fixed default string, so the server always gets one.
	 */
	private JsonObject createPostBody(String actionName, String version,
			String language) {
		JsonObject ob = new JsonObject();
		ob.addProperty("action", actionName);
		ob.addProperty("lngCode", language);
		if (version != null && version.length() > 0)
			ob.addProperty("version", version);
		else
			ob.addProperty("version", "1970-01-16 05:02:52.122");
		if (UserSession.isUserLogged())
			ob.addProperty("token", UserSession.getUserToken());

		return ob;
	}

	/**
	 * Returns true only when a 200 reply carries a non-blank token and no AUTHORIZATION_ERROR; any
	 * exception, including JSON or hashing failures, gives false.
	 */
	private boolean autologin() {

		boolean result = false;

		UserSession.getUserMode();
		// Session mode NL skips the login request and returns false.
		if (!UserSession.getUserMode().equals("NL")) {
			try {

				JSONObject json = new JSONObject();

				json.put("action", "login");
				json.put("deviceType", "Android");
				json.put("osVersion", UserSession.getUserOSVersion());
				json.put("lngCode", UserSession.getUserLanguageCode(App
						.getAppCtx()));
				json.put("deviceId", UserSession.getUserDeviceId(App
						.getAppCtx()));

				// Mode FB sends the stored facebookToken with an empty login and pass.
				if (UserSession.getUserMode().equals("FB")) {
					json.put("login", "");
					json.put("pass", "");
					json.put("facebookToken",
							UserSession.getUserFacebookToken());

				} else {

					json.put("login", UserSession.getUserLogin());
					String hashing = App.getAppCtx()
							.getString(R.string.password_hashing);
					Logger.i("PASSWORD HASHING: " + hashing);

					// The password_hashing string resource selects the digest input: if it equals
					// password, ignoring case, only the password is hashed; any other value hashes
					// the login followed by the password.
					json.put(
							"pass",
							hashing.equalsIgnoreCase("password") ? SHA1(UserSession.getUserPassword())
									: SHA1(UserSession.getUserLogin()
											+ UserSession.getUserPassword()));
					json.put("facebookToken", "");

				}

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);

				SchemeRegistry schemeRegistry = new SchemeRegistry();
				schemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https",
						SSLSocketFactory.getSocketFactory(), 443));

				ThreadSafeClientConnManager clientConnManager = new ThreadSafeClientConnManager(
						httpParameters, schemeRegistry);
				HttpClient httpclient = new DefaultHttpClient(clientConnManager,
						httpParameters);

				HttpPost httppost = new HttpPost(SERVICE_URL);
				httppost.setHeader("Content-type", "application/json");

				JsonObject responseObject = null;

				try {

					httppost.setEntity(new StringEntity(json.toString(),
							"UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					Logger.d("|||| ====>>> RESPONSE GET STATUS LINE: "
							+ response.getStatusLine() + "<<<==== ||||");

					int statusCode = response.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							responseObject = toJson(EntityUtils
									.toString(entity));

							if (responseObject.has("token")) {
								String token = responseObject.get("token")
										.getAsString();
								// The token is saved to UserSession before the authorization check
								// below, so it stays saved even when that check sets the result to
								// false.
								if (token != null && !token.trim().isEmpty()) {
									Logger.d("--HAS TOKEN AUTOLOGIN NOT FAIL :))---");
									UserSession.setUserToken(responseObject
											.get("token").getAsString());

									result = true;

								}
							} else {
								Logger.d("Autologin fail token not found in response.");
							}

						}

						// responseObject is still null here when the entity was missing;
						// isNotLoggedIn then returns false.
						if (isNotLoggedIn(responseObject)) {
							Logger.w("Autologin fail, refresh desktop and clear session info");
							result = false;
						}
					} else if (statusCode == HttpCodes.HTTP_403)
						errorCode = HttpCodes.HTTP_403;
					else if (statusCode == HttpCodes.HTTP_404)
						errorCode = HttpCodes.HTTP_404;
					else if (statusCode == HttpCodes.HTTP_500)
						errorCode = HttpCodes.HTTP_500;

				} catch (ClientProtocolException e) {
					Logger.d("Exception ClientProtocolException ", e);
					errorCode = HttpCodes.PROTOCOL_ERROR;
				} catch (ConnectTimeoutException e) {
					Logger.d("Exception ConnectTimeoutException ", e);
					errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
				} catch (IOException e) {
					Logger.d("Exception IOException ", e);
					errorCode = HttpCodes.CONNECTION_TIMEOUT_ERROR;
				}

			} catch (Exception e) {
				Logger.d("Exception when try autologin user.", e);
			}
		}

		return result;

	}

	/**
	 * Writes each byte as two lowercase hex digits, high nibble first; the do-while runs exactly
	 * twice per byte. For example, byte 0xAF is sign-extended to an int, but shifting right by 4
	 * and masking with 0x0F leaves 0xA, giving a; then b & 0x0F gives 0xF, giving f, so the output
	 * is af.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Returns the 40-character hex form of the SHA-1 digest of text encoded as ISO-8859-1. That
	 * charset gives one byte per char, so text.length() equals the number of bytes passed to
	 * update; chars it cannot encode become a replacement byte.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * A null response gives an empty object rather than null, so later checks such as
	 * isNotLoggedIn can run on it.
	 */
	private JsonObject toJson(String response) {
		JsonObject jo = new JsonObject();
		if (response != null) {
			jo = gson.fromJson(response, new TypeToken<JsonObject>() {
			}.getType());
		}
		return jo;
	}

	/**
	 * A missing errCode makes get return null and getAsString throw, and a null jo throws as well;
	 * both cases are caught and return false.
	 */
	private boolean isNotLoggedIn(JsonObject jo) {
		try {
			String err = jo.get("errCode").getAsString();
			return (err != null && err.equals("AUTHORIZATION_ERROR"));

		} catch (NullPointerException e) {
			Logger.d("Can not get error code from result");
			return false;
		}

	}

	/**
	 * @return the errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the gson
	 */
	public Gson getGson() {
		return gson;
	}

}
