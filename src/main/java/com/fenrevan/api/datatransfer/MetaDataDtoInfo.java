package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

/**
 * Information about the metaDataDto when getting sent as object in a HttpResponse
 */
public class MetaDataDtoInfo extends DataInfo {
    private String m_name;
    private String m_abbreviation;

    public MetaDataDtoInfo(JSONObject jsonObject) {
        generateDataInfo(jsonObject);
    }

    /**
     * Returns the name of the metaDataDto
     *
     * @return The name of the metaDataDto
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the abbreviation of the metaDataDto
     *
     * @return The abbreviation of the metaDataDto
     */
    public String getAbbreviation() {
        return m_abbreviation;
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        // All three keys are required, and a missing one makes the constructor throw
        // JSONException. The abbreviation is the map key in MetaDataDto.getMetaDataInfos.
        m_id = jsonObject.getString("id");
        m_name = jsonObject.getString("name");
        m_abbreviation = jsonObject.getString("abbreviation");
    }
}
