/*
 * Lists role permissions with their integer codes. RoleActionMap maps a JSON "action" code back to
 * a constant by comparing getActionCode. Codes are grouped by hundreds: activity log, project,
 * issues, documents, folders. None (-1) is the fallback for codes that have no constant.
 */
package com.fenrevan.api.datatransfer;

public enum RoleAction 
{
	None(-1),
	ActivityLog_Access(0),
	ActivityLog_Export(1),
	Project_ModeUpload(100),
	IssueManagement_Creation(200),
	IssueManagement_Editing(201),
	IssueManagement_StatusEditing(202),
	IssueManagement_CreatingComments(203),
	IssueManagement_BcfUpload(204),
	IssueManagement_Export(205),
	IssueManagement_Assigned_Editing(206),
	IssueManagement_Assigned_StatusEditing(207),
	IssueManagement_Creator_Editing(208),
	IssueManagement_Creator_StatusEditing(209),
	IssueManagement_Reviewer_Editing(210),
	IssueManagement_Reviewer_StatusEditing(211),
	IssueManagement_StatusEditing_SetClosed(212),
	IssueManagement_StatusEditing_UnsetClosed(213),
	Document_Upload(300),
	Document_Download(301),
	Document_Editing(302),
	Document_Sharing(303),
	Document_Delete(305),
	Folder_Edit(400),
	Folder_EditAccessList(401);
	
	private final int m_actionCode;

    RoleAction(int actionCode)
    {
        this.m_actionCode = actionCode;
    }

    public int getActionCode() { return m_actionCode; }
}
