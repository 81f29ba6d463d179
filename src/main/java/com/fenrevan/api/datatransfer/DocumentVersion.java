package com.fenrevan.api.datatransfer;

import java.io.IOException;

import okhttp3.Response;

/**
 * Class to get the saved files in the {@code DOCUMENTTYPE}s aimed for it.
 */
public class DocumentVersion extends DataTransferObject {
    private static final String URLKEY = "documentVersion";

    /**
     * Creates a new document version by the given token
     *
     * @param token The token
     */
    public DocumentVersion(String token) {
        m_authToken = token;
    }

    /**
     * Downloads a specific documentVersion
     *
     * @param id          Id of the documentVersion wanted
     * @param contentType Format of the wanted file
     * @return The content of the documentVersion
     * @throws IOException If the state of the stream is invalid
     */
    public byte[] getDocument(String id, String contentType) throws IOException {
        String url = URLKEY + "/download";
        // The endpoint takes a JSON array of ids. Here the array always holds exactly one, e.g.
        // ["abc"].
        String[] body = new String[1];
        body[0] = id;
        Response response = HttpClientParser.postRequest(url, body, m_authToken, contentType);
        // The whole document is read into memory before the body is closed.
        byte[] arr = response.body().bytes();
        response.body().close();
        return arr;
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
    }
}
