// Stand-in for the app's API server, which is not rebuilt here: a small working server on
// 127.0.0.1 that answers the requests the app's API code makes. It keeps tables of rows (the
// FQL table user_nux_status to start with) and quick experiments, and computes each reply from the
// request: FQL queries on "/fql", the quick-experiment sync and exposure calls, and batches POSTed
// to "/" as the app's MethodBatcherImpl sends them.
// It also serves the files (such as images) it is given, at their paths.
// The FQL table app_feed_config holds the feed store's configuration: a row for each feed service
// it offers, in order.
package com.facebook.stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves on a free port of 127.0.0.1 from construction until {@link #stop()}. Every request needs
 * an access_token param. "/fql?q=SELECT a, b FROM t WHERE c IN ('x', 'y') OR d = 1" answers
 * {"data": [rows]}; "/" with a "batch" param (a JSON array of {method, relative_url, body, name,
 * depends_on}) answers an array of {code, headers, body}, with null for an entry whose dependency
 * failed. Quick experiments: "/quick_experiments/NAME" answers the experiment's meta info
 * {id, groups, params, default_group, expiration}; "/UID/quick_experiments?experiments=[{name,
 * hash}]" answers {"data": [{name, group, in_experiment, hash, params, exposure_ttl_ms}]} for the
 * experiments it keeps, the user's assigned group or else the default one, and only {name, hash}
 * where the client's hash is the same; "/UID/quick_experiment_exposures?experiment=E&group=G"
 * keeps the exposure and answers true. Errors are {"error": {"code", "message"}} with status 400;
 * an unknown path is a plain 404.
 */
public class StubApiServer {
  private static final Pattern SELECT = Pattern.compile(
      "(?is)\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?\\s*");
  private static final Pattern CONDITION = Pattern.compile(
      "(?is)\\s*(\\w+)\\s*(?:IN\\s*\\((.*)\\)|=\\s*(.+?))\\s*");
  private static final Pattern LITERAL = Pattern.compile("'((?:[^']|'')*)'|([-\\w.]+)");
  private static final Pattern QUICK_EXPERIMENT = Pattern.compile("quick_experiments/([^/]+)");
  private static final Pattern USER_QUICK_EXPERIMENTS =
      Pattern.compile("([^/]+)/quick_experiment(s|_exposures)");

  private final ObjectMapper mObjectMapper = new ObjectMapper();
  private final Map<String, Table> mTables = new HashMap<String, Table>();
  private final List<JsonNode> mLoggedEvents = new ArrayList<JsonNode>();
  private final Map<String, Experiment> mExperiments = new HashMap<String, Experiment>();
  private final List<String> mExposures = new ArrayList<String>();
  private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
  private final List<String> mFileRequests = new ArrayList<String>();
  private final HttpServer mServer;

  public StubApiServer() throws IOException {
    mTables.put("user_nux_status",
        new Table("rank", "nux_id", "nux_type", "nux_data", "nux_triggers"));
    mTables.put("app_feed_config", new Table("app_id", "color", "auth_url"));
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  /**
   * "127.0.0.1:port", as the app's server setting names it.
   */
  public String getAddress() {
    return "127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() {
    mServer.stop(0);
  }

  /**
   * Keeps a row; each value is stored as JSON, and each key must be a column of the table.
   */
  public synchronized void addRow(String table, Map<String, ?> row) {
    Table rows = mTables.get(table);
    if (rows == null || !rows.mColumns.containsAll(row.keySet())) {
      throw new IllegalArgumentException("No such table or columns: " + table + " " + row);
    }
    Map<String, JsonNode> kept = new HashMap<String, JsonNode>();
    for (Map.Entry<String, ?> value : row.entrySet()) {
      kept.put(value.getKey(), mObjectMapper.valueToTree(value.getValue()));
    }
    rows.mRows.add(kept);
  }

  /**
   * The analytics events received so far, in the order they came.
   */
  public synchronized List<JsonNode> getLoggedEvents() {
    return new ArrayList<JsonNode>(mLoggedEvents);
  }

  /**
   * Keeps an experiment: its groups, in order, each with its params, the group of users who are
   * not assigned one, and how long an exposure log lasts.
   */
  public synchronized void addExperiment(String name, Map<String, Map<String, String>> groups,
      String defaultGroup, long exposureTtlMs) {
    mExperiments.put(name, new Experiment(groups, defaultGroup, exposureTtlMs));
  }

  /**
   * Puts the user in the experiment's group.
   */
  public synchronized void assign(String uid, String experiment, String group) {
    mExperiments.get(experiment).mAssignments.put(uid, group);
  }

  /**
   * The exposures logged so far, each "uid:experiment:group".
   */
  public synchronized List<String> getExposures() {
    return new ArrayList<String>(mExposures);
  }

  /**
   * Keeps a file (such as an image) that a GET of "/" + path then serves, as a CDN would: with no
   * access token, and typed from its first bytes.
   */
  public synchronized void putFile(String path, byte[] bytes) {
    mFiles.put(path, bytes.clone());
  }

  /**
   * The paths of the kept files that were asked for so far, in order.
   */
  public synchronized List<String> getFileRequests() {
    return new ArrayList<String>(mFileRequests);
  }

  private boolean serveFile(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(1);
    byte[] file;
    synchronized (this) {
      file = mFiles.get(path);
      if (file == null || !"GET".equals(exchange.getRequestMethod())) {
        return false;
      }
      mFileRequests.add(path);
    }
    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(file));
    exchange.getResponseHeaders().set(
        "Content-Type", type != null ? type : "application/octet-stream");
    exchange.sendResponseHeaders(200, file.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(file);
    }
    return true;
  }

  private void handle(HttpExchange exchange) throws IOException {
    if (serveFile(exchange)) {
      return;
    }
    Reply reply;
    try {
      Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
      params.putAll(parseBody(exchange));
      if (params.get("access_token") == null) {
        reply = Reply.error(190, "An access token is required");
      } else {
        reply = answer(exchange.getRequestURI().getPath().substring(1), params);
      }
    } catch (RuntimeException | JsonProcessingException e) {
      reply = Reply.error(100, "Bad request: " + e.getMessage());
    }
    byte[] body = reply.mBody.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", reply.mContentType);
    exchange.sendResponseHeaders(reply.mCode, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private Reply answer(String path, Map<String, String> params) throws IOException {
    if (path.isEmpty() && params.containsKey("batch")) {
      return batch(params.get("batch"), params.get("access_token"));
    } else if (path.equals("fql")) {
      return fql(params.get("q"));
    } else if (path.equals("logging_client_events")) {
      return logEvents(params.get("message"));
    }
    Matcher experiment = QUICK_EXPERIMENT.matcher(path);
    if (experiment.matches()) {
      return quickExperiment(URLDecoder.decode(experiment.group(1), "UTF-8"));
    }
    Matcher user = USER_QUICK_EXPERIMENTS.matcher(path);
    if (user.matches()) {
      String uid = URLDecoder.decode(user.group(1), "UTF-8");
      return user.group(2).equals("s")
          ? userQuickExperiments(uid, mObjectMapper.readTree(params.get("experiments")))
          : exposure(uid, params.get("experiment"), params.get("group"));
    }
    return new Reply(404, "text/plain", "No such path: /" + path);
  }

  private Reply batch(String batchJson, String accessToken) throws IOException {
    JsonNode entries = mObjectMapper.readTree(batchJson);
    if (entries == null || !entries.isArray()) {
      return Reply.error(100, "The batch must be a JSON array");
    }
    ArrayNode replies = mObjectMapper.createArrayNode();
    Map<String, Integer> codes = new HashMap<String, Integer>();
    for (JsonNode entry : entries) {
      String name = text(entry, "name");
      String dependsOn = text(entry, "depends_on");
      if (dependsOn != null && !Integer.valueOf(200).equals(codes.get(dependsOn))) {
        replies.addNull();
        codes.put(name, -1);
        continue;
      }
      String[] url = String.valueOf(text(entry, "relative_url")).split("\\?", 2);
      Map<String, String> params = parseQuery(url.length > 1 ? url[1] : null);
      params.putAll(parseQuery(text(entry, "body")));
      params.put("access_token", accessToken);
      Reply reply = answer(url[0], params);
      codes.put(name, reply.mCode);
      ObjectNode replyNode = replies.addObject();
      replyNode.put("code", reply.mCode);
      replyNode.putArray("headers").addObject()
          .put("name", "Content-Type").put("value", reply.mContentType);
      replyNode.put("body", reply.mBody);
    }
    return new Reply(200, "application/json", replies.toString());
  }

  /**
   * Keeps the events of the "message" param, {"data": [events]}, and answers true.
   */
  private synchronized Reply logEvents(String message) throws IOException {
    JsonNode data = message == null ? null : mObjectMapper.readTree(message).get("data");
    if (data == null || !data.isArray()) {
      return Reply.error(100, "The message must hold a data array of events");
    }
    for (JsonNode event : data) {
      mLoggedEvents.add(event);
    }
    return new Reply(200, "application/json", "true");
  }

  private synchronized Reply fql(String query) {
    Matcher select = SELECT.matcher(query == null ? "" : query);
    if (!select.matches()) {
      return Reply.error(601, "Parser error: " + query);
    }
    Table table = mTables.get(select.group(2));
    List<String> fields = Arrays.asList(select.group(1).trim().split("\\s*,\\s*"));
    if (table == null || !table.mColumns.containsAll(fields)) {
      return Reply.error(601, "Unknown table or column in: " + query);
    }
    ArrayNode data = mObjectMapper.createArrayNode();
    for (Map<String, JsonNode> row : table.mRows) {
      if (select.group(3) == null || matches(row, select.group(3))) {
        ObjectNode out = data.addObject();
        for (String field : fields) {
          out.put(field, row.get(field));
        }
      }
    }
    ObjectNode reply = mObjectMapper.createObjectNode();
    reply.put("data", data);
    return new Reply(200, "application/json", reply.toString());
  }

  private synchronized Reply quickExperiment(String name) {
    Experiment experiment = mExperiments.get(name);
    if (experiment == null) {
      return Reply.error(100, "Unknown experiment: " + name);
    }
    ObjectNode reply = mObjectMapper.createObjectNode();
    reply.put("id", name);
    ArrayNode groups = reply.putArray("groups");
    for (String group : experiment.mGroups.keySet()) {
      groups.add(group);
    }
    reply.put("params", mObjectMapper.valueToTree(experiment.mGroups));
    reply.put("default_group", experiment.mDefaultGroup);
    reply.put("expiration", 0);
    return new Reply(200, "application/json", reply.toString());
  }

  /**
   * The user's group in each kept experiment the request names; the hash is computed from what
   * the entry says, so the client's hash matches while nothing changed.
   */
  private synchronized Reply userQuickExperiments(String uid, JsonNode requested) {
    ObjectNode reply = mObjectMapper.createObjectNode();
    ArrayNode data = reply.putArray("data");
    for (JsonNode request : requested) {
      String name = text(request, "name");
      Experiment experiment = mExperiments.get(name);
      if (experiment == null) {
        continue;
      }
      String assigned = experiment.mAssignments.get(uid);
      String group = assigned != null ? assigned : experiment.mDefaultGroup;
      ObjectNode entry = mObjectMapper.createObjectNode();
      entry.put("name", name);
      entry.put("group", group);
      entry.put("in_experiment", assigned != null);
      entry.put("params", mObjectMapper.valueToTree(experiment.mGroups.get(group)));
      entry.put("exposure_ttl_ms", experiment.mExposureTtlMs);
      String hash = Integer.toHexString(entry.toString().hashCode());
      if (hash.equals(text(request, "hash"))) {
        entry.retain("name");
      }
      data.add(entry.put("hash", hash));
    }
    return new Reply(200, "application/json", reply.toString());
  }

  private synchronized Reply exposure(String uid, String name, String group) {
    Experiment experiment = mExperiments.get(name);
    if (experiment == null || !experiment.mGroups.containsKey(group)) {
      return Reply.error(100, "Unknown experiment or group: " + name + " " + group);
    }
    mExposures.add(uid + ":" + name + ":" + group);
    return new Reply(200, "application/json", "true");
  }

  /**
   * A WHERE clause of "column IN (values)" and "column = value" terms joined by AND and OR, AND
   * binding closer.
   */
  private static boolean matches(Map<String, JsonNode> row, String where) {
    for (String any : where.split("(?i)\\s+OR\\s+")) {
      boolean all = true;
      for (String term : any.split("(?i)\\s+AND\\s+")) {
        Matcher condition = CONDITION.matcher(term);
        if (!condition.matches()) {
          throw new IllegalArgumentException("Cannot read the condition " + term);
        }
        JsonNode value = row.get(condition.group(1));
        String values = condition.group(2) != null ? condition.group(2) : condition.group(3);
        all &= value != null && literals(values).contains(value.asText());
      }
      if (all) {
        return true;
      }
    }
    return false;
  }

  private static String text(JsonNode node, String field) {
    JsonNode value = node.get(field);
    return value == null || value.isNull() ? null : value.asText();
  }

  private static List<String> literals(String list) {
    List<String> literals = new ArrayList<String>();
    Matcher literal = LITERAL.matcher(list);
    while (literal.find()) {
      literals.add(literal.group(1) != null ? literal.group(1).replace("''", "'") : literal.group(2));
    }
    return literals;
  }

  private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    String body = read(exchange.getRequestBody());
    if (contentType != null && contentType.startsWith("multipart/form-data")) {
      return parseMultipart(body, contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
    }
    return parseQuery(body);
  }

  private static Map<String, String> parseMultipart(String body, String boundary) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    for (String part : body.split("--" + Pattern.quote(boundary))) {
      int headersEnd = part.indexOf("\r\n\r\n");
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
      if (headersEnd >= 0 && name.find() && name.start() < headersEnd) {
        params.put(name.group(1), part.substring(headersEnd + 4).replaceFirst("\r\n$", ""));
      }
    }
    return params;
  }

  private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (query != null && !query.isEmpty()) {
      for (String pair : query.split("&")) {
        String[] nameAndValue = pair.split("=", 2);
        params.put(URLDecoder.decode(nameAndValue[0], "UTF-8"),
            nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
      }
    }
    return params;
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1; ) {
      bytes.write(buffer, 0, n);
    }
    return bytes.toString("UTF-8");
  }

  private static class Table {
    final List<String> mColumns;
    final List<Map<String, JsonNode>> mRows = new ArrayList<Map<String, JsonNode>>();

    Table(String... columns) {
      mColumns = Arrays.asList(columns);
    }
  }

  private static class Experiment {
    final Map<String, Map<String, String>> mGroups;
    final String mDefaultGroup;
    final long mExposureTtlMs;
    final Map<String, String> mAssignments = new HashMap<String, String>();

    Experiment(Map<String, Map<String, String>> groups, String defaultGroup, long exposureTtlMs) {
      mGroups = new LinkedHashMap<String, Map<String, String>>(groups);
      mDefaultGroup = defaultGroup;
      mExposureTtlMs = exposureTtlMs;
    }
  }

  private static class Reply {
    final int mCode;
    final String mContentType;
    final String mBody;

    Reply(int code, String contentType, String body) {
      mCode = code;
      mContentType = contentType;
      mBody = body;
    }

    static Reply error(int code, String message) {
      ObjectNode error = new ObjectMapper().createObjectNode();
      error.putObject("error").put("code", code).put("message", message);
      return new Reply(400, "application/json", error.toString());
    }
  }
}
