package com.fenrevan.api.datatransfer;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Information about the collaboratorRoleDefinition when getting sent as object in a HttpResponse
 */
public class CollaboratorRoleDefinitionDto extends DataInfo {
    private String m_name;
    private HashSet<RoleActionMap> m_actions;

    public CollaboratorRoleDefinitionDto(JSONObject jsonObject) {
        generateDataInfo(jsonObject);
    }

    /**
     * Returns the name of the collaboratorRoleDefinition
     *
     * @return The name of the collaboratorRoleDefinition
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the actions of the collaboratorRoleDefinition
     *
     * @return The actions of the collaboratorRoleDefinition
     */
    public HashSet<RoleActionMap> getActions() {
        // This returns the internal set itself, so changes made by the caller change this object.
        return m_actions;
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        m_id = jsonObject.getString("id");
        m_name = jsonObject.getString("name");
        m_actions = getActionsFromJsonObject(jsonObject);
    }

    private HashSet<RoleActionMap> getActionsFromJsonObject(JSONObject jsonObject) {
        // "actions" is required. An empty array yields an empty set.
        JSONArray jsonArray = jsonObject.getJSONArray("actions");
        HashSet<RoleActionMap> actions = new HashSet<>();
        // Every entry must be a JSON object, or the cast throws ClassCastException. The set does
        // not keep array order.
        for (Object object : jsonArray) actions.add(new RoleActionMap((JSONObject) object));
        return actions;
    }
}
