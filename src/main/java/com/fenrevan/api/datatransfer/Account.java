package com.fenrevan.api.datatransfer;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Class to authorize and authenticate you to the API
 */
public class Account extends DataTransferObject {
    private static final String URLKEY = "account";

    /**
     * Returns the token
     *
     * @return The token
     */
    public String getAuthToken() {
        return m_authToken;
    }

    /**
     * Returns a new token by the old one
     *
     * @param oldToken Old token to get the new one by
     * @return The new token
     * @throws IOException If the connection could not be established.
     */
    public String getNewTokenByOldToken(String oldToken) throws IOException {
        // The old token goes out as the project authorization header of a GET to "account". The
        // new token is the reply's "bearer" field, and getString throws JSONException if that
        // field is absent.
        Response response = HttpClientParser.getRequest(URLKEY, "application/json", oldToken);
        JSONObject jsonObject = HttpClientParser.getJsonObjectFromResponse(response);
        return jsonObject.getString("bearer");
    }

    /**
     * Logs the user in
     *
     * @param mail     Mail address of the user
     * @param password Password for the user
     * @throws IOException If the connection could not be established.
     */
    public void loginFenrevan(String mail, String password) throws IOException {
        String token = postAccount(mail, password);
        // A blank token is rejected before it is stored, so m_authToken keeps its earlier value
        // when login yields nothing usable.
        if (token.isBlank()) throw new IOException("Authorization token is empty.");
        m_authToken = token;
    }

    /**
     * Unauthorizes the token of the user
     *
     * @param token Token of the user
     * @throws IOException If the connection could not be established.
     */
    public void logoutFenrevan(String token) throws IOException {
        String url = URLKEY + "/signout";
        // Sent as a DELETE with an empty text/plain body.
        HttpClientParser.deleteRequest(url, "text/plain", "application/json", token, "");
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
    }

    private String postAccount(String mail, String password) throws IOException {
        String body = getJsonString(mail, password);
        // Login is the only request here sent without an authorization header. sendRequest throws
        // IOException on any non-2xx status.
        Response response = HttpClientParser.postRequest(URLKEY, "application/json", body);
        JSONObject jsonObject = HttpClientParser.getJsonObjectFromResponse(response);
        return jsonObject.getString("bearer");
    }

    private String getJsonString(String mail, String password) {
        JSONObject json = new JSONObject();
        json.put("mail", mail);
        json.put("password", password);
        // "remember" is always sent as true.
        json.put("remember", true);
        return json.toString();
    }
}
