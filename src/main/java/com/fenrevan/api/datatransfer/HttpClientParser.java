package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to use the HttpClient more efficiently
 */
public class HttpClientParser {
    /**
     * Every endpoint is appended to BASE_URL as is, so an endpoint must not begin with "/". BEARER
     * keeps its trailing space, so the header reads "bearer <token>". Every request carries the
     * client id header. BASE_URL can be set by the system property fenrevan.api.url.
     */
    private static final String BASE_URL = System.getProperty("fenrevan.api.url", "https://prerelease-api.planner.example/api/"), BEARER = "bearer ", POST = "POST",
            CONTENTTYPE = "Content-Type", GET = "GET", DELETE = "DELETE", ACCEPT = "Accept", FILE = "file",
            PATCH = "PATCH", PROJECTAUTHORIZATION = "X-Project-Authorization", CLIENTID = "Fenrevan-Client-Id",
            SOLIBRI = "Fenrevan Plugin Solibri";

    /**
     * Post request to the base url with a string body in the mediatype
     *
     * @param endPoint  The url where to send the request
     * @param mediaType The mediatype of the request
     * @param body      The information that will be sent
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response postRequest(String endPoint, String mediaType, String body) throws IOException {
        // MediaType.parse returns null for a string it cannot parse. The body is then sent without
        // a media type, but the Content-Type header still carries the raw string.
        MediaType mType = MediaType.parse(mediaType);
        RequestBody requestBody = RequestBody.create(body, mType);
        // This overload adds no authorization header. Account uses it for login, before any token
        // exists.
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(POST, requestBody)
                .addHeader(CONTENTTYPE, mediaType)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Sends a post request with a byte[] from a file to the base url
     *
     * @param endPoint    The url where to send the request
     * @param mediaType   The mediatype of the request
     * @param buffer      The information that will be sent
     * @param authToken   The authToken-String if needed
     * @param filesFormat The format of the file as string
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response postRequest(String endPoint, String mediaType, byte[] buffer, String authToken, String filesFormat) throws IOException {
        MediaType mType = MediaType.parse(mediaType);
        // The file travels as a single form part named "file", with filesFormat as the part's file
        // name.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(FILE, filesFormat, RequestBody.create(buffer, mType))
                .build();
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(POST, requestBody)
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CONTENTTYPE, mediaType)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Sends a post request with a string array to the base url
     *
     * @param endPoint    The endPoint where to send the request
     * @param body        The information that will be sent
     * @param authToken   The authToken-String if needed
     * @param filesFormat The format of the file as string
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response postRequest(String endPoint, String[] body, String authToken, String filesFormat) throws IOException {
        MediaType mediaType = MediaType.parse("application/json");
        // The strings become a JSON array, e.g. {"a","b"} is sent as ["a","b"]. The Accept header
        // asks for raw bytes.
        RequestBody requestBody = RequestBody.create(getJsonArrayString(body), mediaType);
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(POST, requestBody)
                .addHeader(ACCEPT, "application/octet-stream")
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Sends a get request to the base url
     *
     * @param endPoint    The endPoint where to send the request
     * @param contentType The ContentType of the request
     * @param authToken   The authToken-String if needed
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response getRequest(String endPoint, String contentType, String authToken) throws IOException {
        // A GET has no body, so the method is given null.
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(GET, null)
                .addHeader(ACCEPT, contentType)
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Sends a delete request to the base url with a string body in the mediatype
     *
     * @param endPoint    The url where to send the request
     * @param mediaType   The mediatype of the request
     * @param contentType The ContentType of the request
     * @param authToken   The authToken-String if needed
     * @param body        The information that will be sent
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response deleteRequest(String endPoint, String mediaType, String contentType, String authToken, String body) throws IOException {
        MediaType mType = MediaType.parse(mediaType);
        RequestBody requestBody = RequestBody.create(body, mType);
        // mediaType describes the body, while contentType becomes the Accept header.
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(DELETE, requestBody)
                .addHeader(ACCEPT, contentType)
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Sends a patch request to the base url with a certain body
     *
     * @param endPoint    The endPoint where to send the request
     * @param mediaType   The mediatype of the request for the body
     * @param contentType The ContentType of the request for the header
     * @param authToken   The authToken-String if needed
     * @param body        The information that will be sent
     * @return The response from the request
     * @throws IOException If the connection could not be established.
     */
    public static Response patchRequest(String endPoint, String mediaType, String contentType, String authToken, String body) throws IOException {
        MediaType mType = MediaType.parse(mediaType);
        RequestBody requestBody = RequestBody.create(body, mType);
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .method(PATCH, requestBody)
                .addHeader(ACCEPT, contentType)
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CLIENTID,SOLIBRI)
                .build();
        return sendRequest(request);
    }

    /**
     * Gets a json object from a http response
     *
     * @param response The response which has the data for it
     * @return The response as json object
     * @throws IOException If the state of the stream is invalid
     */
    public static JSONObject getJsonObjectFromResponse(Response response) throws IOException {
        // string() reads the whole body into memory and can be called only once. The body is
        // closed before parsing, so malformed JSON throws JSONException after the connection is
        // released.
        String jsonData = response.body().string();
        response.body().close();
        return new JSONObject(jsonData);
    }

    /**
     * Gets a json array from a http response
     *
     * @param response The response which has the data for it
     * @return The response as json array
     * @throws IOException If the state of the stream is invalid
     */
    public static JSONArray getJsonArrayFromResponse(Response response) throws IOException {
        // The body is closed before parsing. A reply holding an object instead of an array throws
        // JSONException.
        String jsonData = response.body().string();
        response.body().close();
        return new JSONArray(jsonData);
    }

    /**
     * Downloads a Ifc-File from the API and saves under the {@code filePath}
     *
     * @param fileName  Name Of the file created in the API by its Id
     * @param authToken The token for authorizing access to the API
     * @return The filePath the file is saved to
     * @throws IOException If the request fails or the server refuses it
     */
    public static String importIfcFileAsync(String fileName, String authToken) throws IOException {
        // The resource id is the file name without its last extension, e.g. "abc.ifc" requests
        // "resource/abc".
        Request request = new Request.Builder()
                .url(BASE_URL + "resource" + "/" + getFileId(fileName))
                .method(GET, null)
                .addHeader(ACCEPT, "application/ifc")
                .addHeader(PROJECTAUTHORIZATION, BEARER + authToken)
                .addHeader(CLIENTID,SOLIBRI)
                .build();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.MINUTES);
        builder.readTimeout(30, TimeUnit.MINUTES);
        builder.writeTimeout(30, TimeUnit.MINUTES);
        OkHttpClient client = builder.build();

        String filePath = Utility.getFilePath(fileName);
        // enqueue returns at once. The server's answer is awaited, so a failed request throws
        // here; filePath is handed back before the download ends, and the file exists only after
        // onResponse has written it.
        CompletableFuture<IOException> answer = new CompletableFuture<>();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.complete(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    answer.complete(new IOException("Unexpected code" + response.toString()));
                    return;
                }
                answer.complete(null);

                // The whole file is held in memory before writing, and any file already at
                // filePath is overwritten.
                byte[] buffer = response.body().bytes();
                File file = new File(filePath);
                try (response; FileOutputStream outStream = new FileOutputStream(file)) {
                    outStream.write(buffer);
                }
            }
        });
        IOException error = answer.join();
        if (error != null) throw error;
        return filePath;
    }

    private static String getFileId(String fileName) {
        // Only the last dot counts, and a dot at index 0 is kept. "a.b.ifc" gives "a.b", ".ifc"
        // stays ".ifc", and "abc" stays "abc".
        int index = fileName.lastIndexOf('.');
        if (index > 0) return fileName.substring(0, index);
        return fileName;
    }

    private static Response sendRequest(Request request) throws IOException {
        // Each request builds its own client with 30-minute connect, read and write timeouts, so
        // calls share no connection pool.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.MINUTES);
        builder.readTimeout(30, TimeUnit.MINUTES);
        builder.writeTimeout(30, TimeUnit.MINUTES);
        OkHttpClient client = builder.build();

        Response response = client.newCall(request).execute();
        // On a non-2xx status the body is closed and IOException carries the status line. On
        // success the caller owns the response and must close its body.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code" + response.toString());
        }
        return response;
    }

    private static String getJsonArrayString(String[] body) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < body.length; i++) {
            array.put(body[i]);
        }
        return array.toString();
    }
}
