package com.fenrevan.api.datatransfer;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Class to get the information about the attributes of the disciplines, buildings, floors and so on of a bim project
 */
public class MetaDataDto extends DataTransferObject {
    /**
     * URLKEY already ends with "/", so getEndpoint appends the suffix directly. e.g. FLOOR with id
     * "p1" gives "metaData/floor/p1".
     */
    private static final String URLKEY = "metaData/";

    /**
     * Creates a new MetaData Object by the giving token
     *
     * @param token The token
     */
    public MetaDataDto(String token) {
        m_authToken = token;
    }

    /**
     * Prepares the {@code MetaDataDtoInfo}s to handle them
     *
     * @param id   Id of related project
     * @param kind {@code MetaDataDtoKind} of the part of the {@code Project} wanted
     * @throws IOException If the connection could not be established.
     */
    public void prepareMetaDataDtoForObjectData(String id, MetaDataDtoKind kind) throws IOException {
        String endPoint = getEndpoint(kind);
        String url = endPoint + id;
        readArrayData(url);
    }

    /**
     * Returns all MetaData by it kind, e.g. all buildings of the project
     *
     * @return The {@code HashMap} with the abbreviations of the {@code MetaDataDto} and its belonging {@code MetaDataInfo}s
     * @throws IOException If the data inside the json is empty
     */
    public HashMap<String, MetaDataDtoInfo> getMetaDataInfos() throws IOException {
        // prepareMetaDataDtoForObjectData or prepareAccessInfoForObjectData must run first. An
        // unread array and an empty one both throw IOException.
        if (m_jsonArrayData == null || m_jsonArrayData.isEmpty()) {
            throw new IOException("MetaData is empty." + String.valueOf(m_jsonArrayData));
        }
        HashMap<String, MetaDataDtoInfo> metaDataInfos = new HashMap<>();
        for (int i = 0; i < m_jsonArrayData.length(); i++) {
            JSONObject jObj = m_jsonArrayData.getJSONObject(i);
            MetaDataDtoInfo metaDataInfo = new MetaDataDtoInfo(jObj);
            // Entries are keyed by abbreviation. When two share one, the later entry in the array
            // replaces the earlier.
            metaDataInfos.put(metaDataInfo.getAbbreviation(), metaDataInfo);
        }
        return metaDataInfos;
    }

//region AbstractMethods

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
        String url = URLKEY + id;
        readArrayData(url);
    }
//endregion

    private String getEndpoint(MetaDataDtoKind kind) {
        String endPoint = "";
        // All three kinds are handled here. A null kind throws NullPointerException at the switch.
        switch (kind) {
            case DISCIPLINE:
                endPoint = "discipline/";
                break;
            case BUILDING:
                endPoint = "building/";
                break;
            case FLOOR:
                endPoint = "floor/";
                break;
            default:
                break;
        }
        return URLKEY + endPoint;
    }
}
