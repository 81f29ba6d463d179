package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Information about the group when getting sent as object in a HttpResponse
 */
public class GroupInfo extends DataInfo {
    private String m_projectId;
    private String m_name;
    private String m_globalId;
    private String m_type;
    private HashSet<String> m_elementIds;

    public GroupInfo(JSONObject jsonObject) {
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
     * Returns the name of the group
     *
     * @return The name of the group
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the global id of the group
     *
     * @return The global id of the group
     */
    public String getGlobalId() {
        return m_globalId;
    }

    /**
     * Returns the type of the group
     *
     * @return The type of the group
     */
    public String getType() {
        return m_type;
    }

    /**
     * Returns the Ids of the elements of the group
     *
     * @return The Ids of the elements of the group
     */
    public HashSet<String> getElementIds() {
        // The copy keeps callers from changing this group's ids. Null passes through unchanged.
        if (m_elementIds == null) return null;
        HashSet<String> deepCopy = new HashSet<>();
        deepCopy.addAll(m_elementIds);
        return deepCopy;
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        m_id = jsonObject.getString("id");
        m_projectId = jsonObject.getString("projectId");
        m_name = jsonObject.getString("name");
        // "globalId" is optional, so getGlobalId() returns null without it. "name" is required
        // here, and a missing one throws JSONException.
        if (jsonObject.has("globalId"))
            m_globalId = jsonObject.getString("globalId");
        m_type = jsonObject.getString("type");
        // The ids are held in a set, so an id repeated in "elementIds" keeps one entry.
        m_elementIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "elementIds");
    }
}
