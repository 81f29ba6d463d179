/*
 * Wraps one authenticated Fenrevan session and the single project currently opened in it. The
 * constructor uses the token to load the current user, then the info of every project that user
 * belongs to, keyed by project name. openProject turns one of those infos into a ProjectData,
 * which downloads the project's contents. Every building, discipline, floor, IFC and BCF call
 * delegates to that ProjectData, so those calls throw IOException until a project has been opened.
 * refreshProject reloads the open project only when the server reports a different version.
 */
package com.fenrevan.usecase.interactor;

import com.fenrevan.api.datatransfer.Model;
import com.fenrevan.api.datatransfer.ModelInfo;
import com.fenrevan.api.datatransfer.Project;
import com.fenrevan.api.datatransfer.ProjectInfo;
import com.fenrevan.api.datatransfer.RoleAction;
import com.fenrevan.api.datatransfer.UserInfo;
import com.fenrevan.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import okhttp3.ResponseBody;

public class FenrevanInterface {
  private String                        m_authToken;      //認証トークン
  /**
   * Holds all projects returned for the current user, keyed by name; it is filled once in
   * initialize and changed afterwards only by refreshProject.
   */
  private HashMap<String,ProjectInfo>   m_projectInfos;   //Visoplanのプロジェクト情報
  /**
   * Stays null until openProject succeeds; the getters that check it throw IOException while it is
   * null.
   */
  private ProjectData                   m_projectData;    //Visoplanのプロジェクトデータ
  private UserInfo                      m_currentUser;    //現在のユーザ情報

  public FenrevanInterface( String token ) throws IOException{
    m_authToken = token;
    initialize();
  }
  
  public String getToken(){
    return m_authToken;
  }

  public void openProject(String projectName) throws IOException {
    //プロジェクトデータを取得する
    if( !m_projectInfos.containsKey(projectName) ){
      throw new IOException( "Not contain "+projectName+ m_projectInfos.toString() );
    }
    // The assignment comes after the download, so if getProjectData throws, the previously opened
    // project stays selected.
    m_projectData = getProjectData( m_projectInfos.get(projectName) );
  }

  public boolean CanCreateIssue(String projectName) {
    if( !m_projectInfos.containsKey(projectName) ){
      return false;
    }
    var project = m_projectInfos.get(projectName);
    // Unknown names return false above; for a known project the answer depends on the role
    // permission of the user loaded in initialize.
    return project.isActionAllowed( RoleAction.IssueManagement_Creation, m_currentUser.getId() );
  }

  public String[] getProjectNames() {
    // The names come back in HashMap order, not sorted or in server order.
    Set<String> projectNames = m_projectInfos.keySet();
    return projectNames.toArray(new String[0]);
  }

  public String[] getBuildingNames() throws IOException {
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getBuildingNames();
  }

  public String[] getDisciplineNames() throws IOException {    
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getDisciplineNames();
  }

  public String[] getFloorNames() throws IOException {
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getFloorNames();
  }

  public String getCurrentProjectName() throws IOException {
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getProjectName();
  }

  public String getCreatorName( String projectName ) {
    if( m_projectInfos.containsKey(projectName) ){
      return m_projectInfos.get(projectName).getOwnerName();
    }
    return null;
  }

  public String getCreationDate( String projectName ) {
    if( m_projectInfos.containsKey(projectName) ){
      return m_projectInfos.get(projectName).getCreationDate();
    }
    return null;
  }

  public String getUpdatedDate( String projectName ) throws IOException {
    if( m_projectInfos.containsKey(projectName) ){
      var projectInfo = m_projectInfos.get(projectName);
      // The latest model upload is the update date when the project has models; with no model ids
      // the URI is blank and the project's own edit date is used.
      String uri = Utility.getUriFromIds( projectInfo.getModelIds().toArray(new String[0]) );
      if( uri.isBlank() ){
        return projectInfo.getEditDate();
      }
      var model = new Model( m_authToken );
      model.prepareAccessInfoForObjectData(uri);
      HashMap<Integer, ModelInfo> modelInfos = model.getModelInfos();
      var versions = modelInfos.keySet().toArray(new Integer[modelInfos.size()]);
      // Sorting in descending order puts the newest version first, e.g. keys {1, 3, 2} become {3,
      // 2, 1} and the creation date of version 3 is returned.
      Arrays.sort(versions, Collections.reverseOrder());
      return modelInfos.get(versions[0]).getCreationDate();
    }
    return null;
  }

  public InputStream[] getIfcFiles( String building, String discipline, String floor ) throws IOException{
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getIfcFiles( building, discipline, floor );
  }

  public InputStream getIfcFile( String building, String discipline, String floor ) throws IOException{
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getIfcFile( building, discipline, floor );
  }
  
  public ResponseBody getBodyForIfcFile( String building, String discipline, String floor ) throws IOException{
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getBodyForIfcFile( building, discipline, floor );
  }

  public void importBcfFile( byte[] fileData ) throws IOException{
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    m_projectData.importBcfFile(fileData);
  }

  public String getCurrentUserId() throws IOException{
    return m_currentUser.getId();
  }

  public String getCurrentProjectId() throws IOException{
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getId();
  }

  public int getModelVersion( String building, String category, String floor ) throws Exception {
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getModelVersion( building, category, floor );
  }

  public String getUploadTime(String building, String category, String floor) throws Exception {
    if( m_projectData == null ){
      throw new IOException( "There is no selected project." );
    }
    return m_projectData.getCreatedTime( building, category, floor );
  }

  public void refreshProject() throws IOException {
    // Throws if no project is open, so refreshing needs openProject first.
    String projectId = getCurrentProjectId();
    var project = new Project(m_authToken);
    project.prepareAccessInfoForObjectData(projectId);
    // The request asks for one project id, so only the first returned info is read.
    var newProjectInfo = project.getProjectInfos()[0];
    // When the versions match nothing is downloaded; e.g. a local version of 4 and a server
    // version of 5 cause a full reload.
    if( newProjectInfo.getVersion() != getCurrentProjectVersion() ){
      // Map.replace changes an entry only if the name is already a key, so a project renamed on
      // the server is not added under its new name here.
      m_projectInfos.replace(newProjectInfo.getName(), newProjectInfo);
      m_projectData.setProjectInfo(newProjectInfo);
      m_projectData.retrieveProjectData();
    }
  }

  public int getCurrentProjectVersion(){
    return m_projectData.getVersion();
  }

  public String getCurrentUserName() {
    return m_currentUser.getUserName();
  }

  public String getUserMail() {
    return m_currentUser.getUserMail();
  }

  /**
   * Builds a new ProjectData and fills it before returning, so callers never see a half-loaded
   * object.
   */
  private ProjectData getProjectData(ProjectInfo projectInfo) throws IOException {
    var projectData = new ProjectData(m_authToken);
    projectData.setProjectInfo(projectInfo);
    projectData.retrieveProjectData();
    return projectData;
  }

  private void initialize() throws IOException {
    //プロジェクトIDsを取得する
    String[] projectIds = getProjectIdsFromUser();
    //プロジェクト情報を取得する
    ProjectInfo[] projectInfos = getProjectInfos(projectIds);
    m_projectInfos = new HashMap<>();
    for( ProjectInfo projectInfo: projectInfos ){
      // Projects sharing a name collapse to one entry, the one later in the array winning.
      m_projectInfos.put(projectInfo.getName(), projectInfo);
    }
  }

  private ProjectInfo[] getProjectInfos(String[] projectIds) throws IOException {
    var project = new Project( m_authToken );
    project.prepareAccessInfoForObjectData( Utility.getUriFromIds(projectIds) );
    ProjectInfo[] projectInfos = project.getProjectInfos();
    if( projectInfos == null ){
      throw new IOException( "Project is empty." + project.toString() );
    }
    return projectInfos;
  }

  private String[] getProjectIdsFromUser() throws IOException{
    // Besides returning the ids, this sets m_currentUser, which CanCreateIssue, getCurrentUserId
    // and the user name and mail getters read later.
    m_currentUser = new UserInfo( m_authToken );
    m_currentUser.prepareAccessInfoForObjectData( "" );
    String[] projectIds = m_currentUser.getProjectIds();
    if( projectIds == null ){
      throw new IOException( "Project is empty. " + m_currentUser.toString() );
    }
    return projectIds;
  }
}
