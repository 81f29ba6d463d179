package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

/**
 * Information about the element when getting sent as object in a HttpResponse
 */
public class ElementInfo extends DataInfo {
    private String m_projectId;
    private String m_name;
    private String m_globalId;
    private String m_type;
    private String m_discipline;
    private String m_building;
    private String m_floor;

    /**
     * All fields are set once from the JSON at construction.
     */
    public ElementInfo(JSONObject jsonObject) {
        generateDataInfo(jsonObject);
    }

    /**
     * Returns the id of the related project
     *
     * @return The id of the related project
     */
    public String getProjectId() {
        return m_projectId;
    }

    /**
     * Returns the name of the element
     *
     * @return The name of the element
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the global Id of the element
     *
     * @return The global id of the element
     */
    public String getGlobalId() {
        return m_globalId;
    }

    /**
     * Returns the type of the element
     *
     * @return The type of the element
     */
    public String getType() {
        return m_type;
    }

    /**
     * Returns the discipline of the element
     *
     * @return The discipline of the element
     */
    public String getDiscipline() {
        return m_discipline;
    }

    /**
     * Returns the building of the element
     *
     * @return The building of the element
     */
    public String getBuilding() {
        return m_building;
    }

    /**
     * Returns the floor of the element
     *
     * @return The floor of the element
     */
    public String getFloor() {
        return m_floor;
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        m_id = jsonObject.getString("id");
        m_projectId = jsonObject.getString("projectId");
        // "name" is the only optional key, and without it getName() returns null. Every other key
        // is required, and a missing one makes the constructor throw JSONException.
        if (jsonObject.has("name")) m_name = jsonObject.getString("name");
        m_globalId = jsonObject.getString("globalId");
        m_type = jsonObject.getString("type");
        m_discipline = jsonObject.getString("discipline");
        m_building = jsonObject.getString("building");
        m_floor = jsonObject.getString("floor");
    }
}
