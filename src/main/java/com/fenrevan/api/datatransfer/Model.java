package com.fenrevan.api.datatransfer;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class to get the information about the models of a bim project
 */
public class Model extends DataTransferObject {
    private static final String URLKEY = "model";

    /**
     * Creates a new model by the given token
     *
     * @param token The token
     */
    public Model(String token) {
        m_authToken = token;
    }

    /**
     * Returns the model Information by version (for {@code HashMap})
     *
     * @return The corresponding {@code HashMap} with the version and its information
     * @throws IOException If the data inside the json is empty
     */
    public HashMap<Integer, ModelInfo> getModelInfos() throws IOException {
        // prepareAccessInfoForObjectData must run first. An unread array and an empty one both
        // throw IOException instead of returning an empty map.
        if (m_jsonArrayData == null || m_jsonArrayData.isEmpty()) {
            throw new IOException("Model data is empty." + String.valueOf(m_jsonArrayData));
        }
        HashMap<Integer, ModelInfo> models = new HashMap<>();
        for (int i = 0; i < m_jsonArrayData.length(); i++) {
            JSONObject jObj = m_jsonArrayData.getJSONObject(i);
            ModelInfo modelInfo = new ModelInfo(jObj);
            // Models are keyed by version. When two share a version, only the later one in array
            // order is kept.
            models.put(modelInfo.getVersion(), modelInfo);
        }
        return models;
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
        // e.g. id "p1" reads from "model/p1".
        String url =  URLKEY + "/" + id;
        readArrayData(url);
    }
}
