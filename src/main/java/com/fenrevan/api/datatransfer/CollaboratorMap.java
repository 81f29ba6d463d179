package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

/**
 * Information about the collaboratorMap when getting sent as object in a HttpResponse
 */
public class CollaboratorMap extends DataInfo {
    private String m_collaboratorId;
    private String m_roleDefinitionId;

    /**
     * Both keys are required, and a missing one makes this constructor throw JSONException.
     */
    public CollaboratorMap(JSONObject jsonObject) {
        generateDataInfo(jsonObject);
    }

    /**
     * Returns the id of the {@code m_collaboratorId}
     *
     * @return The id of the {@code m_collaboratorId}
     */
    public String getCollaboratorId() {
        return m_collaboratorId;
    }

    /**
     * Returns the id of the {@code m_roleDefinitionId}
     *
     * @return The id of the {@code m_roleDefinitionId}
     */
    public String getRoleDefinitionId() {
        return m_roleDefinitionId;
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        // No "id" is read here, so getId() stays null for this type.
        m_collaboratorId = jsonObject.getString("collaboratorId");
        m_roleDefinitionId = jsonObject.getString("roleDefinitionId");
    }
}
