/*
 * Holds one model file record read from a JSON object. The constructor passes the object to
 * generateDataInfo, which copies the required keys (org.json throws if any is missing or of the
 * wrong type) and reads projectId, groupIds and nodes only when they are present. Each node is
 * parsed by NodeInfo and stored under its global id. Set and map getters return copies, so callers
 * cannot change the stored collections. equalsModel matches files by placement ids alone.
 */
package com.fenrevan.api.datatransfer;

import com.fenrevan.util.Utility;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModelFileInfo extends DataInfo 
{
		
	private String m_name;
	private String m_projectId;
	private String m_fileId;
	private String m_fileName;
	private String m_disciplineId;
	private String m_buildingId;
	private String m_floorId;
	private int m_version;
	private HashSet<String> m_groupIds;
	private HashMap<String, NodeInfo> m_nodes;
	
	private String m_createdTime;
	
	public ModelFileInfo(JSONObject jsonObject) 
	{
		generateDataInfo(jsonObject);
	}

	public String getName()
	{
		return m_name;
	}
	
	public String getProjectId()
	{
		return m_projectId;
	}
	
	public String getFileId()
	{
		return m_fileId;
	}
	
	public String getFileName()
	{
		return m_fileName;
	}
	
	public String getDisciplineId()
	{
		return m_disciplineId;
	}
	
	public String getBuildingId()
	{
		return m_buildingId;
	}
	
	public String getFloorId()
	{
		return m_floorId;
	}
	
	public int getVersion()
	{
		return m_version;
	}
	
	/**
	 * Returns null, not an empty set, when groupIds was absent or empty, so callers must check for
	 * null; otherwise it returns a copy.
	 */
	public HashSet<String> getGroupIds()
	{
		if(m_groupIds == null || m_groupIds.isEmpty())
		{
			return null;
		}
		
		HashSet<String> groupIds = new HashSet<>();
		groupIds.addAll(m_groupIds);
		
		return groupIds;
	}
	
	/**
	 * Returns a copy of the node map, keyed by each node's global id; empty when "nodes" was absent.
	 */
	public HashMap<String, NodeInfo> getNodes()
	{
		HashMap<String, NodeInfo> nodes = new HashMap<>();
		if(m_nodes != null)
		{
			nodes.putAll(m_nodes);
		}
		
		return nodes;
	}
	
	public String getCreatedTime()
	{
		return m_createdTime;
	}
	
	public void setCreatedTime(String time)
	{
		m_createdTime = time;
	}

	/**
	 * Two files match when their building, discipline and floor ids are equal. Name, file id and
	 * version are ignored, so two versions of the same placement compare equal.
	 */
	public boolean equalsModel(ModelFileInfo modelFile)
	{
		// The &= steps run all three comparisons, and the result stays true only if every one
		// matches.
		boolean result = true;
		
		result &= getBuildingId().equals(modelFile.getBuildingId());
		result &= getDisciplineId().equals(modelFile.getDisciplineId());
		result &= getFloorId().equals(modelFile.getFloorId());
		
		return result;
	}
	
	@Override
	protected void generateDataInfo(JSONObject jsonObject) 
	{
		m_id = jsonObject.getString("id");
		
		m_name = jsonObject.getString("name");
		m_fileId = jsonObject.getString("fileId");
		m_fileName = jsonObject.getString("fileName");
		m_disciplineId = jsonObject.getString("disciplineMetaDataId");
		m_buildingId = jsonObject.getString("buildingMetaDataId");
		m_floorId = jsonObject.getString("floorMetaDataId");
		m_version = jsonObject.getInt("version");
		// Required when parsing; setCreatedTime can replace it later.
		m_createdTime = jsonObject.getString("creationDate");
		
		if(jsonObject.has("projectId"))
		{
			m_projectId = jsonObject.getString("projectId");
		}
		
		if(jsonObject.has("groupIds"))
		{
			m_groupIds = Utility.getStringListFromJsonObjectByKey(jsonObject, "groupIds");
		}
		
		if(jsonObject.has("nodes"))
		{
			retrieveNodes(jsonObject);
		}
	}

	/**
	 * A node whose global id repeats an earlier one replaces it. For example, two nodes with
	 * globalId "A" leave a single entry, the second one.
	 */
	private void retrieveNodes(JSONObject jsonObject) 
	{
		m_nodes = new HashMap<>();
		
		JSONArray jsonArray = jsonObject.getJSONArray("nodes");
		if(!jsonArray.isEmpty())
		{
			for(int i = 0; i < jsonArray.length(); ++i)
			{
				JSONObject subObject = jsonArray.getJSONObject(i);
				NodeInfo nodeInfo = new NodeInfo(subObject);
				
				m_nodes.put(nodeInfo.getGlobalId(), nodeInfo);
			}
		}
	}
}
