/*
 * Parses one project record from JSON and answers permission questions about it. generateDataInfo
 * reads the ids, dates, metadata id sets, user previews, collaborator roles and role definitions,
 * then derives the owner name from the previews. isActionAllowed chains three lookups: the user's
 * role in the collaborator roles, that role's definition in the role definitions, and the action
 * in that definition's action maps. Apart from abbreviation, every key read with an org.json
 * getter is required and throws when missing.
 */
package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.util.HashSet;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectInfo extends DataInfo {
	
	private String m_name;
	private int m_version;
	private HashSet<String> m_modelIds;
	private HashSet<String> m_issueIds;
	private HashSet<String> m_documentIds;
	private String m_abbreviation;
	private String m_ownerName;
	private String m_creationDate;
	private String m_editDate;
	private HashSet<String> m_buildingIds;
	private HashSet<String> m_disciplineIds;
	private HashSet<String> m_layerIds;
	private HashSet<String> m_offices;
	private String m_collaboratorId;
	private HashSet<CollaboratorMap> m_collaboratorRoles;
	private HashSet<CollaboratorRoleDefinitionDto> m_collaboratorRoleDefinitions;
	private HashSet<CollaboratorDto> m_userPreviews;
	
	public ProjectInfo(JSONObject jsonObject) 
	{ 
		generateDataInfo(jsonObject);
	}

	public String getName()
	{
		return m_name;
	}
	
	public int getVersion()
	{
		return m_version;
	}
	
	/**
	 * Unlike the other id getters, this one tolerates a null set and then returns an empty one.
	 */
	public HashSet<String> getModelIds()
	{	
		HashSet<String> modelIds = new HashSet<>();
		if(m_modelIds != null)
			modelIds.addAll(m_modelIds);
	
		return modelIds;
	}
	
	public HashSet<String> getIssueIds()
	{	
		HashSet<String> issueIds = new HashSet<>();
		issueIds.addAll(m_issueIds);
	
		return issueIds;
	}
	
	public HashSet<String> getDocumentIds()
	{	
		HashSet<String> documentIds = new HashSet<>();
		documentIds.addAll(m_documentIds);
	
		return documentIds;
	}
	
	public String getAbbreviation()
	{
		return m_abbreviation;
	}
	
	public String getOwnerName()
	{
		return m_ownerName;
	}
	
	public String getCreationDate()
	{
		return m_creationDate;
	}
	
	public String getEditDate()
	{
		return m_editDate;
	}
	
	public HashSet<String> getBuildingIds()
	{
		HashSet<String> buildings = new HashSet<>();
		buildings.addAll(m_buildingIds);
		
		return buildings;
	}
	
	public HashSet<String> getDisciplineIds()
	{
		HashSet<String> disciplines = new HashSet<>();
		disciplines.addAll(m_disciplineIds);
		
		return disciplines;
	}
	
	public HashSet<String> getLayerIds()
	{
		HashSet<String> layers = new HashSet<>();
		layers.addAll(m_layerIds);
		
		return layers;
	}
	
	public HashSet<String> getOffices()
	{
		HashSet<String> offices = new HashSet<>();
		offices.addAll(m_offices);
		
		return offices;
	}
	
	public String getCollaboratorId()
	{
		return m_collaboratorId;
	}
	
	/**
	 * Returns the stored set itself, not a copy, so changes made by the caller affect this object.
	 * The same holds for the two role getters below.
	 */
	public HashSet<CollaboratorDto> getUserPreviews()
	{
		return m_userPreviews;
	}
	
	public HashSet<CollaboratorMap> getCollaboratorRoles()
	{
		return m_collaboratorRoles;
	}
	
	public HashSet<CollaboratorRoleDefinitionDto> getCollaboratorRoleDefinitions()
	{
		return m_collaboratorRoleDefinitions;
	}
	
	/**
	 * Returns false in three cases: the user has no role, the role's definition is not found, or
	 * the action is not listed. Example: a user with role R, where R lists
	 * IssueManagement_Creation as allowed, gets true for that action and false for
	 * Document_Upload.
	 */
	public boolean isActionAllowed(RoleAction action, String userId)
	{
		HashSet<RoleActionMap> actionMaps = null;
		for(CollaboratorMap role:getCollaboratorRoles())
		{
			// Objects.equals lets a null collaborator id or userId be compared without throwing.
			if(Objects.equals(role.getCollaboratorId(), userId))
			{
				actionMaps = getRoleActionMap(role.getRoleDefinitionId());
				// Only the first matching role found in the set's iteration order is used, and a
				// HashSet defines no order.
				break;
			}
		}
		
		if(actionMaps == null)
		{
			return false;
		}
		
		return isActionAllowed(actionMaps, action);
	}
	
	/**
	 * Returns null when no definition has the given id, which the caller treats as not allowed.
	 */
	private HashSet<RoleActionMap> getRoleActionMap(String id)
	{
		for(CollaboratorRoleDefinitionDto definition:getCollaboratorRoleDefinitions())
		{
			if(Objects.equals(definition.getId(), id))
			{
				return definition.getActions();
			}
		}
		
		return null;
	}
	
	/**
	 * The first map entry for the action decides the answer, including an explicit denial. An
	 * action with no entry yields false.
	 */
	private boolean isActionAllowed(HashSet<RoleActionMap> actions, RoleAction action)
	{
		for(RoleActionMap map:actions)
		{
			if(map.getAction() == action)
			{
				return map.getIsAllowed();
			}
		}
		
		return false;
	}

	@Override
	protected void generateDataInfo(JSONObject jsonObject) 
	{
		m_id = jsonObject.getString("id");
		m_name = jsonObject.getString("name");
		m_version = jsonObject.getInt("version");
		m_modelIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "modelIds");
		m_issueIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "issueIds");
		m_documentIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "documentIds");
		
		if (jsonObject.has("abbreviation"))
			m_abbreviation = jsonObject.getString("abbreviation");
		
		m_collaboratorId = jsonObject.getString("collaboratorId");
		m_userPreviews = getUserPreviewsFromJsonObject(jsonObject);
		m_collaboratorRoles = getCollaboratorRolesFromJsonObject(jsonObject);
		m_collaboratorRoleDefinitions = getCollaboratorRoleDefinitionsFromJsonObject(jsonObject);
		// Must run after m_collaboratorId and m_userPreviews are set, because getCreatorName reads
		// both. Moving it earlier would make its loop run over a null set.
		m_ownerName = getCreatorName();

		m_creationDate = jsonObject.getString("creationDate");
		m_editDate = jsonObject.getString("editDate");
		
		m_buildingIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "buildingMetaDataIds");
		m_disciplineIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "disciplineMetaDataIds");
		m_layerIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "layerMetaDataIds");
		// "offices" is a JSON object whose values are kept and whose keys are dropped. Equal
		// values collapse into one: {"a":"X","b":"X"} gives {"X"}.
		m_offices = getValuesFromJsonObjectByKey(jsonObject, "offices");
	}
	
	/**
	 * Each array element is cast to JSONObject, so an element of any other type throws
	 * ClassCastException. The two following parsers do the same.
	 */
	private HashSet<CollaboratorDto> getUserPreviewsFromJsonObject(JSONObject jsonObject)
	{
		JSONArray jsonArray = jsonObject.getJSONArray("userPreviews");
		HashSet<CollaboratorDto> userPreviews = new HashSet<>();
		
		for(Object object:jsonArray) 
		{
			userPreviews.add(new CollaboratorDto((JSONObject)object));
		}
		
		return userPreviews;
	}
	
	private HashSet<CollaboratorMap> getCollaboratorRolesFromJsonObject(JSONObject jsonObject)
	{
		JSONArray jsonArray = jsonObject.getJSONArray("collaboratorRoles");
		HashSet<CollaboratorMap> maps = new HashSet<>();
		
		for(Object object:jsonArray) 
		{
			maps.add(new CollaboratorMap((JSONObject)object));
		}
		
		return maps;
	}
	
	private HashSet<CollaboratorRoleDefinitionDto> getCollaboratorRoleDefinitionsFromJsonObject(JSONObject jsonObject)
	{
		JSONArray jsonArray = jsonObject.getJSONArray("collaboratorRoleDefinitions");
		HashSet<CollaboratorRoleDefinitionDto> definitions = new HashSet<>();
		
		for(Object object:jsonArray) 
		{
			definitions.add(new CollaboratorRoleDefinitionDto((JSONObject)object));
		}
		
		return definitions;
	}
	
	/**
	 * Returns the name of the preview whose id equals collaboratorId, or "" when none matches.
	 */
	private String getCreatorName()
	{
		for(CollaboratorDto user:m_userPreviews)
		{
			if(Objects.equals(user.getId(), getCollaboratorId()))
			{
				return user.getName();
			}
		}
		
		return "";
	}
	
	private HashSet<String> getValuesFromJsonObjectByKey(JSONObject jsonObject, String key)
	{
		JSONObject subObject = jsonObject.getJSONObject(key);
		HashSet<String> values = new HashSet<>();
		
		for(String subKey:subObject.keySet())
		{
			values.add(subObject.getString(subKey));
		}
		
		return values;
	}
}
