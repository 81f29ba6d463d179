package com.fenrevan.api.datatransfer;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Superclass for all Data Transfer Data.
 * Includes some methods, which are doing the same actions for every subclass.
 */
public abstract class DataTransferObject {
    /**
     * Set by subclass constructors and sent by every read as the project authorization header.
     */
    protected String m_authToken;
    /**
     * Null until the first read. Each later read replaces the stored data.
     */
    protected JSONObject m_jsonObjectData = null;
    protected JSONArray m_jsonArrayData = null;

    /**
     * Prepares the {@code ObjectInfo}s to handle them
     *
     * @param id Id of related project
     * @throws IOException If the state of the stream is invalid
     */
    public abstract void prepareAccessInfoForObjectData(String id) throws IOException;

    /**
     * Reads the data returned as Object out of the Data Flow and saves it
     *
     * @param url URL where the Data will come from
     * @throws IOException If the state of the stream is invalid
     */
    protected void readObjectData(String url) throws IOException {
        // sendRequest throws IOException on a non-2xx status. The body is consumed and closed by
        // getJsonObjectFromResponse.
        Response response = HttpClientParser.getRequest(url, "application/json", m_authToken);
        m_jsonObjectData = HttpClientParser.getJsonObjectFromResponse(response);
    }

    /**
     * Reads the data returned as JSON out of the Data Flow and saves it
     *
     * @param url URL where the Data will come from
     * @throws IOException If the state of the stream is invalid
     */
    protected void readArrayData(String url) throws IOException {
        Response response = HttpClientParser.getRequest(url, "application/json", m_authToken);
        m_jsonArrayData = HttpClientParser.getJsonArrayFromResponse(response);
    }
}
