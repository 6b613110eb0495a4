/*
 * Calls the privacy list and delete endpoints as GET requests on a fixed pool of two daemon
 * threads. Each public method queues a task that builds the idfa and token parameters, appends
 * them URL-encoded to the endpoint and hands the URL to sendRequest. sendRequest opens the
 * connection with the timeout from Config, reads the body and reports to the ResponseCallback on
 * that pool thread. Config must be loaded before the first request.
 */
package com.applovin.apps.privacy.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.apps.privacy.core.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client that calls Privacy App APIs
 */
public class PrivacyApiClient {
  private static ExecutorService executor;

  static {
    final ThreadFactory threadFactory = new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        // Daemon threads do not keep the process's VM from exiting. The handler logs any exception
        // that escapes a task instead of leaving it to the default handler.
        final Thread thread = new Thread(r, "Acme:OptOut - Network");
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
          @Override
          public void uncaughtException(Thread t, Throwable e) {
            Log.e("OptOut", "Caught unhandled exception", e);
          }
        });
        return thread;
      }
    };

    // Two threads. LinkedBlockingQueue holds further tasks, so a third execute() while two requests
    // are busy waits for a free thread.
    executor = new ThreadPoolExecutor(
        2, 2,
        60L, TimeUnit.SECONDS,
        new LinkedBlockingQueue<Runnable>(),
        threadFactory
    );
  }

  public interface ResponseCallback {
    void onResponse(JSONObject response, int responseCode, int errorCode);
  }

  /**
   * The request runs later on a pool thread, so this returns at once and the callback does not run
   * on the caller's thread.
   */
  public static void deleteUserData(final String idfa, final String token, final ResponseCallback callback) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        getWithParams("https://privacyapp.acme.example/gdpr_app/delete", buildParams(idfa, token), callback);
      }
    });
  }

  /**
   * The token is sent only when it is non-empty. HashMap gives no fixed order, so idfa and token
   * may appear in either order in the query.
   */
  private static Map<String, Object> buildParams(String idfa, String token) {
    final Map<String, Object> params = new HashMap<>();
    params.put("idfa", idfa);
    if (!TextUtils.isEmpty(token)) {
      params.put("token", token);
    }
    return params;
  }

  public static void listUserData(final String idfa, final String token, final ResponseCallback callback) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        getWithParams("https://privacyapp.acme.example/gdpr_app/list", buildParams(idfa, token), callback);
      }
    });
  }

  /**
   * Each pair is written as key=encoded value followed by &, and the final & is then cut. For idfa
   * a b and token t this gives url?idfa=a%20b&token=t, or the same two pairs swapped.
   */
  private static void getWithParams(String url, Map<String, Object> params, ResponseCallback callback) {
    // build url
    final StringBuilder urlBuilder = new StringBuilder(url);
    urlBuilder.append("?");
    for (String key : params.keySet()) {
      urlBuilder.append(key);
      urlBuilder.append("=");
      urlBuilder.append(Uri.encode(String.valueOf(params.get(key))));
      urlBuilder.append("&");
    }
    if (urlBuilder.length() > 0 && urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
      urlBuilder.deleteCharAt(urlBuilder.length() - 1);
    }

    sendRequest(urlBuilder.toString(), "GET", null, callback);
  }

  /**
   * Every error type has a positive code, so callers treat it as a failure. Success is reported
   * separately as -1.
   */
  public enum ErrorType {
    UNKNOWN(1),
    IO_EXCEPTION(100),
    TIMEOUT(102),
    NO_NETWORK(103),
    PARSE_ERROR(104);

    private final int code;

    ErrorType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }
  }

  /**
   * UnknownHostException and SocketTimeoutException are both IOExceptions, so they must be tested
   * before IOException or they would map to 100. Anything unmatched, such as a
   * NumberFormatException, stays UNKNOWN (1).
   */
  private static ErrorType toErrorType(Throwable e) {
    ErrorType errorType = ErrorType.UNKNOWN;
    if (e instanceof UnknownHostException) {
      errorType = ErrorType.NO_NETWORK;
    } else if (e instanceof SocketTimeoutException) {
      errorType = ErrorType.TIMEOUT;
    } else if (e instanceof IOException) {
      errorType = ErrorType.IO_EXCEPTION;
    } else if (e instanceof JSONException) {
      errorType = ErrorType.PARSE_ERROR;
    }
    return errorType;
  }

  /**
   * The one timeout applies separately to connecting and to reading, so each phase may wait up to
   * timeoutMillis. Caches are off so that every call reaches the server.
   */
  private static HttpURLConnection openConnection(String endpoint, String method, int timeoutMillis) throws IOException {
    final URL url = new URL(endpoint);
    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestMethod(method);
    connection.setConnectTimeout(timeoutMillis);
    connection.setReadTimeout(timeoutMillis);
    connection.setDefaultUseCaches(false);
    connection.setAllowUserInteraction(false);
    connection.setUseCaches(false);
    connection.setInstanceFollowRedirects(true);
    connection.setDoInput(true);
    return connection;
  }

  private static void closeQuietly(InputStream inputStream) {
    if (inputStream != null) {
      try {
        inputStream.close();
      } catch (Exception e) {
        // no-op
      }
    }
  }

  private static void disconnect(HttpURLConnection connection) {
    if (connection != null) {
      try {
        connection.disconnect();
      } catch (Exception e) {
        // no-op
      }
    }
  }

  /**
   * Returns null for a null stream; a read failure throws its IOException. The body is always
   * decoded as UTF-8, whatever the response headers say.
   */
  private static String readStream(InputStream inputStream) throws IOException {
    if (inputStream == null) return null;

    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    final byte[] buffer = new byte[1024];
    int len;
    // Each read adds at most 1024 bytes, so a 2500-byte body needs at least three reads. The loop
    // ends when read returns -1 at end of stream.
    while ((len = inputStream.read(buffer)) > 0) {
      outputStream.write(buffer, 0, len);
    }
    return outputStream.toString("UTF-8");
  }

  private static void sendRequest(String endpoint, String method, Map<String, Object> body, ResponseCallback callback) {
    HttpURLConnection connection = null;
    InputStream responseStream = null;
    int responseCode = 0;
    try {
      // Config.getInt throws NumberFormatException when network_timeout_millis is missing, and the
      // outer catch reports that as UNKNOWN (1).
      connection = openConnection(endpoint, method, Config.getInt("network_timeout_millis"));
      if (body != null) {
        final String bodyString = body.toString();
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setDoOutput(true);
        // Fixed-length streaming needs the UTF-8 byte count, not the character count: a body of é
        // is one char but two bytes.
        connection.setFixedLengthStreamingMode(bodyString.getBytes(Charset.forName("UTF-8")).length);
        final PrintWriter out = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF8"));
        out.print(bodyString);
        out.close();
      }
      try {
        responseCode = connection.getResponseCode();
        // getResponseCode() returns -1 when the reply is not valid HTTP. For status 400 and above,
        // getInputStream() throws an IOException, which reaches the outer catch as IO_EXCEPTION
        // (100).
        if (responseCode > 0) {
          final String response = readStream(connection.getInputStream());
          // A body that is not a JSON object throws JSONException, which is reported as
          // PARSE_ERROR (104).
          callback.onResponse(new JSONObject(response), responseCode, -1); // success
        } else {
          // Here errorCode carries the raw response code rather than an ErrorType code.
          callback.onResponse(null, -1, responseCode); // connection error
        }
      } catch (MalformedURLException malformedURLException) {
        callback.onResponse(null, -1, responseCode);
      }
    } catch (Throwable t) {
      final ErrorType errorType = toErrorType(t);
      callback.onResponse(null, -1, errorType.getCode());
    } finally {
      // Runs on every path, so the connection is released whether the callback saw success or an
      // error.
      closeQuietly(responseStream);
      disconnect(connection);
    }
  }
}
