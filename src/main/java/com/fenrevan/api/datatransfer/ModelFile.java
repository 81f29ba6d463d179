package com.fenrevan.api.datatransfer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class to get the information about the model files of a bim project
 */
public class ModelFile extends DataTransferObject{
    private static final String URLKEY = "modelfile";

    /**
     * Creates a new model file by the given token
     *
     * @param token The token
     */
    public ModelFile(String token) {
        m_authToken = token;
    }

    /**
     * Returns all the model files of the related project
     *
     * @return all the model files of the related project
     * @throws IOException If the data inside the json is empty
     */
    public ModelFileInfo[] getModelFileInfos() throws IOException {
        // prepareAccessInfoForObjectData must run first. An unread array and an empty one both
        // throw IOException instead of returning a zero-length array.
        if (m_jsonArrayData == null || m_jsonArrayData.isEmpty()) {
            throw new IOException("Model file data is empty." + String.valueOf(m_jsonArrayData));
        }
        int amount = m_jsonArrayData.length();
        ModelFileInfo[] modelFiles = new ModelFileInfo[amount];
        for (int i = 0; i < amount; i++) {
            JSONObject object = m_jsonArrayData.getJSONObject(i);
            modelFiles[i] = new ModelFileInfo(object);
        }
        return modelFiles;
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
        // e.g. id "p1" reads from "modelfile/p1".
        String url =  URLKEY + "/" + id;
        readArrayData(url);
    }
}
