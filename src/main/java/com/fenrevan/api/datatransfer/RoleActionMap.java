/*
 * Parses one permission entry: a required boolean "isAllowed" and a required integer "action"
 * code.
 */
package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

public class RoleActionMap extends DataInfo
{

    private RoleAction m_action;
    private boolean m_isAllowed;
    

    public RoleActionMap(JSONObject jsonObject) { generateDataInfo(jsonObject); }

    public RoleAction getAction() { return m_action; };
    public boolean getIsAllowed() { return m_isAllowed; }


    @Override
    protected void generateDataInfo(JSONObject jsonObject) 
    { 
        m_isAllowed = jsonObject.getBoolean("isAllowed");
        m_action = getActionFromJsonObject(jsonObject);
    }
    
    /**
     * Searches the enum values linearly. For example, code 201 gives IssueManagement_Editing. A
     * code with no constant gives None, and the entry's isAllowed value is still kept and attached
     * to None.
     */
    private RoleAction getActionFromJsonObject(JSONObject jsonObject)
    {
        int code = jsonObject.getInt("action");
        
        for(RoleAction action:RoleAction.values())
        {
            if(action.getActionCode() == code)
            {
                return action;
            }
        }
        
        return RoleAction.None;
    }
}
