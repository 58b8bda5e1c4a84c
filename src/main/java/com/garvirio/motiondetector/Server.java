/*
 * Sends each call as a POST to the server address plus a path, through one request helper, and
 * parses the answer as a JSON object. string and id pick the result out of the answer's "data"
 * object; the other calls test or read "data" themselves. Calls block, throw IOException on a
 * network failure or an error HTTP status, and throw JSONException on an answer that is not JSON.
 */
package com.garvirio.motiondetector;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the service's server. Each call returns its result and the server's whole answer;
 * a refused call answers "message" and "messageString" and gives null, -1 or false as its result.
 * The server's address is the string resource server_address, unless Address is set.
 */
public class Server {
    /**
     * Set it before the first call to send every call to another server; once it is read from the
     * resource, the value is cached here.
     */
    public static String Address;

    public static String getAddress() {
        if (Address == null)
            Address = App.getInstance().getString(R.string.server_address);
        return Address;
    }

    public static Pair<JSONObject, JSONObject> GetTokenConfig() throws IOException, JSONException {
        JSONObject answer = request("/token/config", null);
        // The result is the "data" object, or null when the answer lacks it or it is not an
        // object.
        return new Pair<>(answer.optJSONObject("data"), answer);
    }

    public static Pair<String, JSONObject> GetUserToken(String email, String password) throws IOException, JSONException {
        return string(request("/user/token", null, "email", email, "password", password), "uToken");
    }

    public static Pair<JSONObject, JSONObject> GetUser(String uToken) throws IOException, JSONException {
        JSONObject answer = request("/user", null, "uToken", uToken);
        return new Pair<>(answer.optJSONObject("data"), answer);
    }

    public static Pair<String, JSONObject> GetDeviceToken(String guid) throws IOException, JSONException {
        return string(request("/device/token", null, "guid", guid), "dToken");
    }

    public static Pair<List<Integer>, JSONObject> GetDeviceCameras(String uToken, String dToken) throws IOException, JSONException {
        JSONObject answer = request("/device/cameras", null, "uToken", uToken, "dToken", dToken);
        // A refusal has no "data" and gives a null list, not an empty one.
        if (answer.optJSONObject("data") == null)
            return new Pair<>(null, answer);
        JSONArray cameras = answer.getJSONObject("data").getJSONArray("cameras");
        List<Integer> ids = new ArrayList<>();
        // For example, "cameras": [3, 7] becomes the list 3, 7; a non-numeric entry throws
        // JSONException.
        for (int i = 0; i < cameras.length(); i++)
            ids.add(cameras.getInt(i));
        return new Pair<>(ids, answer);
    }

    public static Pair<Integer, JSONObject> RegisterDevice(String dToken) throws IOException, JSONException {
        return id(request("/device/register", null, "dToken", dToken));
    }

    public static Pair<Boolean, JSONObject> LinkDevice(String uToken, String dToken) throws IOException, JSONException {
        JSONObject answer = request("/device/link", null, "uToken", uToken, "dToken", dToken);
        // Success means only that "data" is present, whatever it holds.
        return new Pair<>(answer.has("data"), answer);
    }

    public static Pair<Integer, JSONObject> RegisterCamera(String uToken, String dToken, int port) throws IOException, JSONException {
        return id(request("/camera/register", null, "uToken", uToken, "dToken", dToken, "port", String.valueOf(port)));
    }

    public static Pair<Integer, JSONObject> RegisterFile(String uToken, int idCamera, String title, String filename, int size) throws IOException, JSONException {
        return id(request("/file/register", null, "uToken", uToken, "idCamera", String.valueOf(idCamera),
                "title", title, "filename", filename, "size", String.valueOf(size)));
    }

    public static Pair<Boolean, JSONObject> UploadFile(String uToken, int idFile, String filepath, String filename) throws IOException, JSONException {
        JSONObject answer = request("/file/upload", filepath, "uToken", uToken, "idFile", String.valueOf(idFile), "filename", filename);
        return new Pair<>(answer.has("data"), answer);
    }

    private static Pair<String, JSONObject> string(JSONObject answer, String key) throws JSONException {
        // When "data" is present, a missing key throws JSONException rather than giving null.
        return new Pair<>(answer.has("data") ? answer.getJSONObject("data").getString(key) : null, answer);
    }

    private static Pair<Integer, JSONObject> id(JSONObject answer) throws JSONException {
        // -1 stands for a refused call.
        return new Pair<>(answer.has("data") ? answer.getJSONObject("data").getInt("id") : -1, answer);
    }

    /**
     * Posts the parameters, given as name and value pairs, as a form; with a file, the file is the
     * body and the parameters go into the query.
     */
    private static JSONObject request(String path, String filepath, String... params) throws IOException, JSONException {
        StringBuilder form = new StringBuilder();
        // Pairs go out as name=value joined by &, with values URL-encoded and names as given:
        // "email", "a b", "password", "x" gives email=a+b&password=x.
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        // Only an upload puts the form into the query string; otherwise the form is the body.
        String url = getAddress() + path + (filepath == null ? "" : "?" + form);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read may wait up to 30 s before an IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", filepath == null ? "application/x-www-form-urlencoded" : "application/octet-stream");
        // The body is written and closed before the answer is read, as HttpURLConnection requires.
        try (OutputStream out = connection.getOutputStream()) {
            if (filepath == null) {
                out.write(form.toString().getBytes("UTF-8"));
            } else {
                try (InputStream in = new FileInputStream(filepath)) {
                    copy(in, out);
                }
            }
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // getInputStream throws for an error status, so a refusal has to arrive as a successful
        // response with a JSON body; disconnect runs in every case.
        try (InputStream in = connection.getInputStream()) {
            copy(in, answer);
        } finally {
            connection.disconnect();
        }
        return new JSONObject(answer.toString("UTF-8"));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; with a non-empty buffer
        // it never returns 0.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
    }
}
