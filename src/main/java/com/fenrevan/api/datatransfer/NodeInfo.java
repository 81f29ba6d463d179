/*
 * Parses one model node from JSON. Global id, element id and element type are required.
 * ModelFileInfo keys its node map by getGlobalId.
 */
package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

public class NodeInfo extends DataInfo 
{
	
	private String m_globalId;
	private String m_elementId;
	private String m_elementName;
	private String m_elementType;
	
	public NodeInfo(JSONObject jsonObject) 
	{ 
		generateDataInfo(jsonObject);
	}

	public String getGlobalId() 
	{
		return m_globalId;
	}
	
	public String getElementId() 
	{
		return m_elementId;
	}
	
	public String getElementName() 
	{
		return m_elementName;
	}
	
	public String getElementType() 
	{
		return m_elementType;
	}
	
	@Override
	protected void generateDataInfo(JSONObject jsonObject) 
	{
		m_globalId = jsonObject.getString("globalId");
		m_elementId = jsonObject.getString("elementId");
		// elementName is optional and stays null when the key is absent.
		if (jsonObject.has("elementName"))
			m_elementName = jsonObject.getString("elementName");
		m_elementType = jsonObject.getString("elementType");
	}

}
