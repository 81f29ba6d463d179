package com.fenrevan.api.datatransfer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class to get the information about the elements of a bim project
 */
public class Element extends DataTransferObject {
    private static final String URLKEY = "element";

    /**
     * Creates a new element by the given token
     *
     * @param token The token
     */
    public Element(String token) {
        m_authToken = token;
    }

    /**
     * Returns all the elements of the related project
     *
     * @return all the elements of the related project
     * @throws IOException If the data inside the json is empty
     */
    public ElementInfo[] getElementInfos() throws IOException {
        // prepareAccessInfoForObjectData must run first. An unread array and an empty one both
        // throw IOException, so a zero-length result is never returned.
        if (m_jsonArrayData == null || m_jsonArrayData.isEmpty()) {
            throw new IOException("Element is empty." + String.valueOf(m_jsonArrayData));
        }
        int amount = m_jsonArrayData.length();
        ElementInfo[] elements = new ElementInfo[amount];
        for (int i = 0; i < amount; i++) {
            JSONObject object = m_jsonArrayData.getJSONObject(i);
            elements[i] = new ElementInfo(object);
        }
        return elements;
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
        // e.g. id "p1" reads from "element/p1".
        String url = URLKEY + "/" + id;
        readArrayData(url);
    }
}
