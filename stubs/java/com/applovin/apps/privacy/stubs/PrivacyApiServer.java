package com.applovin.apps.privacy.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the privacy API server (https://privacyapp.acme.example), which can't be had here.
 * A small real HTTPS server on 127.0.0.1:443 that keeps per-advertising-ID records loaded from
 * stubs/privacy-data.json and issues, processes and erases tokens for GET /gdpr_app/list and
 * /gdpr_app/delete; /icons/* answers stubs/icon.png. The JVM's hosts file (stubs/hosts) points the
 * API's name at this machine. Settings (system properties): stub.dir, stub.keystore,
 * stub.keystore.password, and stub.processing.delay.seconds (how long a new token processes, 0 by
 * default).
 */
public class PrivacyApiServer {
  private final HttpsServer server;
  private final String stubDir = System.getProperty("stub.dir", "stubs");
  /** Per advertising ID: "device" and "applications", as the data file gives them. */
  private final Map<String, JsonObject> records = new HashMap<>();
  /** Token id to [advertising ID, active date in seconds]. */
  private final Map<String, Object[]> tokens = new HashMap<>();
  private int requests;

  private PrivacyApiServer() throws Exception {
    try (Reader reader = Files.newBufferedReader(Paths.get(stubDir, "privacy-data.json"))) {
      for (JsonElement record : JsonParser.parseReader(reader).getAsJsonArray()) {
        records.put(record.getAsJsonObject().get("idfa").getAsString(), record.getAsJsonObject());
      }
    }
    final char[] password = System.getProperty("stub.keystore.password").toCharArray();
    final KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
      keyStore.load(in, password);
    }
    final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, password);
    final SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(keyManagers.getKeyManagers(), null, null);

    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
    server.createContext("/gdpr_app/list", exchange -> answer(exchange, false));
    server.createContext("/gdpr_app/delete", exchange -> answer(exchange, true));
    server.createContext("/icons/", exchange -> send(exchange, "image/png",
        Files.readAllBytes(Paths.get(stubDir, "icon.png"))));
  }

  public static PrivacyApiServer start() throws Exception {
    final PrivacyApiServer stub = new PrivacyApiServer();
    stub.server.start();
    return stub;
  }

  public void stop() {
    server.stop(0);
  }

  /** Whether the data file's records for this advertising ID are still held. */
  public synchronized boolean hasRecords(String idfa) {
    final JsonObject record = records.get(idfa);
    return record != null && (record.has("device") || record.has("applications"));
  }

  /** How many list and delete requests were answered. */
  public synchronized int requests() {
    return requests;
  }

  private void answer(HttpExchange exchange, boolean delete) throws IOException {
    final Map<String, String> query = new HashMap<>();
    final String rawQuery = exchange.getRequestURI().getRawQuery();
    for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
      final String[] keyValue = pair.split("=", 2);
      query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
    }
    final JsonObject body = respond(query.get("idfa"), query.get("token"), delete);
    send(exchange, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
  }

  private synchronized JsonObject respond(String idfa, String tokenId, boolean delete) {
    requests++;
    final long now = System.currentTimeMillis() / 1000;
    Object[] token = tokens.get(tokenId);
    final boolean known = token != null && token[0].equals(idfa);
    if (!known) {
      tokenId = UUID.randomUUID().toString();
      token = new Object[] {idfa, now + Long.getLong("stub.processing.delay.seconds", 0)};
      tokens.put(tokenId, token);
    }
    final long activeDate = (Long) token[1];
    final JsonObject body = new JsonObject();
    body.addProperty("token", tokenId);
    body.addProperty("active_date_seconds", activeDate);
    body.addProperty(delete ? "automatically_erase_data" : "automatically_retrieve_data", true);
    if (!known || activeDate > now) {
      return body;
    }
    if (delete) {
      final JsonObject record = records.get(idfa);
      if (record != null) {
        record.remove("device");
        record.remove("applications");
      }
      body.addProperty("data_erased", true);
    } else {
      body.add("profile", profile(idfa));
    }
    return body;
  }

  private JsonObject profile(String idfa) {
    final JsonObject profile = new JsonObject();
    if (hasRecords(idfa)) {
      final JsonObject record = records.get(idfa);
      profile.addProperty("idfa", idfa);
      profile.add("device", record.has("device") ? record.get("device") : new JsonObject());
      profile.add("applications", record.has("applications") ? record.get("applications") : new JsonArray());
    }
    return profile;
  }

  private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
