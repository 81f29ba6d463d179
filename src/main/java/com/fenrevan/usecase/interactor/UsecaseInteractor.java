/*
 * Serves a UI layer by routing each of its requests to a Fenrevan session, the Solibri client or
 * the local database. A login, by mail and password or by the token stored in a file, builds all
 * three collaborators at once in initialize; a failed login leaves the previous ones in place.
 * Opening a project is allowed only if the user may create issues in it, and it sets both the
 * session and the database to that project. Model imports download IFC data from the session and
 * pass it to Solibri. Issue refresh reads issues back from Solibri along one of two paths chosen
 * by Solibri's version. Raw DELETE and PATCH requests are sent with a caller-supplied token.
 */
package com.fenrevan.usecase.interactor;

import com.solibri.smc.api.model.Component;
import com.fenrevan.api.datatransfer.Account;
import com.fenrevan.api.datatransfer.DocumentVersion;
import com.fenrevan.api.datatransfer.HttpClientParser;
import com.fenrevan.api.datatransfer.Resource;
import com.fenrevan.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.util.HashMap;

import javax.swing.JFrame;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coordinates the Fenrevan service, the Solibri client and the local issue/model database.
 * m_fenrevan and m_database stay null until a login succeeds. Most methods log failures and return
 * false, null or 0 instead of throwing.
 */
public class UsecaseInteractor implements UsecaseInteractable {
  /**
   * The name of the token file in the Fenrevan folder that createDirectory makes (see
   * getTokenFileName).
   */
  private static final String TOKENFILE      = "token";
  private static final Logger LOG = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );
  private FenrevanInterface   m_fenrevan;         //Visoplanインターフェース
  /**
   * Created here as well as in initialize so that Solibri-only calls such as deleteModels and
   * getIssueNames work before any login.
   */
  private SolibriInterface    m_solibri = new SolibriInterface(); //Solibriインターフェース
  private DatabaseInterface   m_database;         //データベース

  /**デフォルトコンストラクタ*/
  public UsecaseInteractor() {
    // The result is ignored here; registerToken and getOldToken check the folder again before
    // touching the token file.
    createDirectory();  //トークンファイルの保存場所を作成する
  }

  @Override
  public boolean loginFenrevan( String mail, String password ) {
    //未ログインの状態からログインする
    var account = new Account();
    boolean result = false;
    try{
      account.loginFenrevan( mail, password );   //Visoplanからログインする
      // If the account login throws, initialize is skipped and any earlier session, client and
      // database remain in use.
      initialize( account.getAuthToken() );     //Visoplanの各種データを取得する
      result = true;
    }catch(IOException e){
      LOG.error( "Log in with {} failed.", account.toString(), e );
    }
    return result;
  }

  @Override
  public String[] getProjectNames() {
    //ログイン後の状態からプロジェクト名を取得する
    if( m_fenrevan == null ){
      return null;
    }
    return m_fenrevan.getProjectNames();
  }

  @Override
  public boolean openProject( String projectName ) {
    if( m_fenrevan == null || m_database == null ){
      return false;
    }else if( !m_fenrevan.CanCreateIssue(projectName) ){
      return false;
    }
    //プロジェクトを選択する
    boolean result = false;
    try{
      m_fenrevan.openProject( projectName );  //Visoplanからモデル情報などの各種情報を取得する
      // The database is switched only after the session has opened the project, because it is
      // keyed by the id that the open project provides.
      m_database.setProject( m_fenrevan.getCurrentProjectId() );   //データベースから現在の状態を取得する
      result = true;
    }catch(IOException e){
      LOG.info( "Can not open a project. ", m_fenrevan.toString(), e );
    }
    return result;
  }

  @Override
  public String[] getBuildingNames() {
    if( m_fenrevan == null ){
      return null;
    }
    String[] buildingNames = null;
    try{
      buildingNames = m_fenrevan.getBuildingNames();
    }catch(IOException e){
      LOG.error( "There is no building in the project.", e );
    }
    return buildingNames;
  }

  @Override
  public String[] getDisciplineNames() {
    if( m_fenrevan == null ){
      return null;
    }
    String[] disciplineNames = null;
    try{
      disciplineNames = m_fenrevan.getDisciplineNames();
    }catch(IOException e){
      LOG.error( "There is no discipline in the project.", e );
    }
    return disciplineNames;
  }

  @Override
  public String[] getFloorNames() {
    if( m_fenrevan == null ){
      return null;
    }
    String[] floorNames = null;
    try{
      floorNames = m_fenrevan.getFloorNames();
    }catch(IOException e){
      LOG.error( "There is no floor in the project.", e );
    }
    return floorNames;
  }

  @Override
  public boolean importModels( String building, String discipline, String floor ) {
    //建物・分野・階からIFCファイルを取得し、Solibriにインポートする
    if( m_fenrevan == null ){
      return false;
    }
    boolean result = false;
    try{
      var ifcFiles = m_fenrevan.getIfcFiles( building, discipline, floor );
      // The project name is passed with the streams, so this also fails with IOException when no
      // project is open.
      m_solibri.importModels( m_fenrevan.getCurrentProjectName(), ifcFiles );
      result = true;
    }catch(IOException e){
      LOG.error( "Can not import models.", e );
    }
    return result;
  }

  @Override
  public boolean importModels( InputStream[] models ) {
    //IFCファイルのストリームをSolibriにインポートする
    if( m_solibri == null || m_fenrevan == null ){
      return false;
    }
    boolean result = false;
    try{
      m_solibri.importModels( m_fenrevan.getCurrentProjectName(), models );
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not import models.", ex );
    }
    return result;
  }

  @Override
  public boolean loginByToken() {
    boolean result = false;
    var account = new Account();
    try{
      // The stored token is exchanged for a fresh one. Order matters: initialize must run before
      // registerToken, because registerToken reads the token back from m_fenrevan.
      String newToken = account.getNewTokenByOldToken( getOldToken() );  //新しいトークンを取得する
      // A failed exchange or a missing token file throws before initialize, leaving the stored
      // token and the current session unchanged.
      initialize( newToken );                           //Visoplanの各種データを取得する
      registerToken();                                  //新しいトークンを登録する
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not login by token.", ex );
    }
    return result;
  }


  @Override
  public void registerToken() {
    if( createDirectory() ){
      // Needs a completed login, since the token is taken from m_fenrevan.
      String token = m_fenrevan.getToken();
      String fileName = getTokenFileName();
      // FileWriter truncates an existing file, so only the latest token is kept; the writer is
      // closed even if the write fails.
      try( BufferedWriter writer = new BufferedWriter( new FileWriter( fileName ) ) ){
        writer.write( token );
      }catch(IOException ex){
        LOG.error( "Can not write a token to file.", ex );
      }
    }
  }

  @Override
  public boolean logoutFenrevan() {
    var account = new Account();
    boolean result = false;
    try{
      // This logs out the session of the token held by the current m_fenrevan.
      account.logoutFenrevan( m_fenrevan.getToken() );
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not logout Fenrevan.", ex );
    }
    return result;
  }

  @Override
  public String getCreatorName( String projectName ) {
    return m_fenrevan.getCreatorName( projectName );
  }

  @Override
  public String getCreationDate( String projectName ) {
    return m_fenrevan.getCreationDate( projectName );
  }

  @Override
  public String getUpdatedDate( String projectName ) {
    String result = null;
    try{
      // A project name not in the loaded list gives null without an error.
      result = m_fenrevan.getUpdatedDate( projectName );
    }catch(IOException e){
      LOG.error("Can not get update date of Project.", e );
    }
    return result;
  }

  @Override
  public boolean importModel( String building, String discipline, String floor ) {
    if( m_fenrevan == null ){
      return false;
    }
    boolean result = false;
    try{
      var ifcFile = m_fenrevan.getIfcFile( building, discipline, floor );
      m_solibri.importModel( m_fenrevan.getCurrentProjectName(), ifcFile );
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not import model.", ex );
    }
    return result;
  }

  @Override
  public boolean updateModel( String building, String discipline, String floor ) {
    if( m_fenrevan == null ){
      return false;
    }
    boolean result = false;
    try{
      var ifcFile = m_fenrevan.getIfcFile( building, discipline, floor );
      // Unlike importModel, no project name is passed; the stream updates a model already present
      // in Solibri.
      m_solibri.updateModel( ifcFile );
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not update model", ex );
    }
    return result;
  }

  @Override
  public boolean deleteModels(){
    if( m_solibri == null ){
      return false;
    }
    m_solibri.deleteModels();
    return true;
  }

  @Override
  public ResponseBody getBodyForIfcFile( String building, String discipline, String floor ){
    ResponseBody body = null;
    if( m_fenrevan != null ){
      try{
        body = m_fenrevan.getBodyForIfcFile( building, discipline, floor );
      }catch(IOException ex){
        LOG.error( "Can not response body to import model.", ex );
      }
    }
    return body;
  }

  @Override
  public boolean updateModels( InputStream[] models ) {
    if( m_solibri == null ){
      return false;
    }
    boolean result = false;
    try{
      // Streams are applied in order; an IOException stops the loop with the earlier updates
      // already applied, and false is returned.
      for( InputStream in: models ){
        m_solibri.updateModel( in );
      }
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not update models.", ex );
    }
    return result;
  }

  @Override
  public String[] getIssueNames() {
    if( m_solibri == null ){
      return null;
    }
    return m_solibri.getIssueNames();
  }

  @Override
  public InputStream getBcfFileStream() {
    if( m_solibri == null || m_fenrevan == null ){
      return null;
    }else {
      try{
        var email = m_fenrevan.getUserMail();
        // The user's mail address is handed to Solibri for the BCF export; any exception, not only
        // IOException, yields null.
        return m_solibri.getBcf( email );
      }catch(Exception ex){
        LOG.error( "Can't get BCF file in Solibri.", ex );
      }
    }
    return null;
  }

  @Override
  public boolean exportBcfFile( byte[] fileData ){
    if( m_fenrevan == null ){
      return false;
    }
    boolean result = false;
    try{
      // The direction is Solibri to Fenrevan: the BCF bytes exported from Solibri are imported
      // into the open Fenrevan project.
      m_fenrevan.importBcfFile( fileData );
      result = true;
    }catch(IOException e){
      LOG.error( "Can't import BCF file in Fenrevan.", e );
    }
    return result;
  }

  @Override
  public String getImportedState( String building, String category, String floor ) {
    String state = null;
    try{
      // The current Fenrevan model version is part of the lookup key, so a newer upload finds no
      // matching imported state. Any failure yields null.
      int version = m_fenrevan.getModelVersion( building, category, floor );
      state = m_database.getImportedState( building, category, floor, version );
    }catch(Exception ex){
      LOG.error( "Can not get the state of imported model.", ex );
    }
    return state;
  }


  @Override
  public void updateModelState( String building, String category, String floor ) {
    try{
      int version = m_fenrevan.getModelVersion( building, category, floor );
      m_database.updateImportedState( building, category, floor, version );
    }catch(Exception ex){
      LOG.error( "Can't update the state of imported model.", ex );
    }
  }

  @Override
  public void saveModelState() {
    try{
      m_database.saveImportedState( m_fenrevan.getCurrentProjectId() );
    }catch(IOException ex){
      LOG.error( "Can't save the state of imported model.", ex );
    }
  }

  @Override
  public boolean refreshIssues(){
    boolean result = false;
    // The two paths read different data: a newer client supplies title and modified-time maps
    // directly, while an older one is read through a generated BCF file.
    if( m_solibri.isLowerVersion() ){
      //Solibriが旧バージョンの場合
      result = refreshIssuesInLowerVersion();
    }else{
      //Solibriが新バージョンの場合
      result = refreshIssuesInUpperVersion();
    }
    return result;
  }

  @Override
  public String[] getIssueTitles(){
    return m_database.getIssueTitles();
  }

  @Override
  public HashMap<String, String> getIssueCreatedDates() {
    return m_database.getIssueCreatedDates();
  }

  @Override
  public HashMap<String, String> getIssueUpdatedDates() {
    return m_database.getIssueUpdatedDates();
  }

  @Override
  public HashMap<String, String> getIssueExportedDates() {
    return m_database.getIssueExportedDates();
  }

  @Override
  public OffsetDateTime getUploadTime( String building, String category, String floor ){
    OffsetDateTime uploadTime = null;
    try{
      String time = m_fenrevan.getUploadTime( building, category, floor );
      // The time must be ISO-8601 text with an offset; text without an offset fails to parse, is
      // logged, and null is returned.
      uploadTime = OffsetDateTime.parse( time );
    }catch(Exception ex){
      LOG.error( "Can't the uploaded time of the model", ex );
    }
    return uploadTime;
  }

  @Override
  public void setIssueStatusToExport(){
    m_database.setIssueStatusToExport();
  }

  @Override
  public boolean refreshProject(){
    boolean result = false;
    try{
      m_fenrevan.refreshProject();
      result = true;
    }catch(IOException ex){
      LOG.error( "Can not get the information of the project", ex );      
    }
    return result;
  }

  @Override
  public int getProjectVersion() {
    return m_fenrevan.getCurrentProjectVersion();
  }
  
  @Override
  public int getModelVersion( String building, String category, String floor ) {
    try {
      return m_fenrevan.getModelVersion( building, category, floor );
    } catch (Exception e) {
      LOG.error( "Can not get a version of the model", e );
    }
    // 0 is returned for every failure, including no open project, so callers cannot tell it apart
    // from a real version 0.
    return 0;
  }

  @Override
  public boolean existModelsInSolibri(){
    return m_solibri.existModels();
  }

  @Override
  public void highLightComponents( String[] ifcGuids ){
    m_solibri.highLightComponents( ifcGuids );
  }
  
  @Override
  public Component[] getComponents( String[] ifcGuids ) {
    return m_solibri.getComponents( ifcGuids );
  }
  
  
  @Override
  public void selectViewpoint( String viewpoint ){
    try{
      m_solibri.selectViewpoint( viewpoint );
    }catch(JSONException ex){
      LOG.error( "Can not display a viewpoint.", ex );
    }
  }

  @Override
  public  String getCurrentViewpoint( String projectId, String token ) {
    return m_solibri.getCurrentViewpoint( projectId, token );
  }
  
  @Override
  public byte[] downloadDocumentVersion(String id, String fileName, String token) {
    var doc = new DocumentVersion(token);
    try{
      return doc.getDocument( id, fileName );
    }catch(IOException ex){
      LOG.error( "Can't download the document.", ex );
    }
    return null;
  }
  
  @Override
  public JFrame getParentFrame(){
    return m_solibri.getApplicationFrame();
  }
  
  @Override
  public boolean importModels( String projectName, String[] files ){
    try{
      // Existing models are removed first, so the given files replace what Solibri shows instead
      // of adding to it.
      m_solibri.deleteModels();
      m_solibri.importModels( projectName, files );
      return true;
    }catch(IOException ex){
      LOG.error( "Can't download the models.", ex );
    }
    return false;
  }
  
  @Override
  public JSONArray getDetectedResult() {
    return m_solibri.getDetectedResult();
  }
  
  @Override
  public JSONArray getViewpoints( JSONObject presentation, String projectId, String token, boolean isOnlyOne ) {
    return m_solibri.getViewpoints( presentation, projectId, token, isOnlyOne );
  }
  
  @Override
  public String[] getImportedModels( String[] ids, String token ) {
    try{
      int length = ids.length;
      var files = new String[length];
      Resource resource = new Resource(token);
      // Each id keeps its position: e.g. ids {a, b} with only a cached locally give {local path of
      // a, downloaded path of b}; one failed download makes the whole result null.
      for( int i = 0; i < length; i++ ){
        String filePath = Utility.getFilePath(ids[i]);
        if( existFile(filePath) ){
          files[i] = filePath;
        }else{
          files[i] = resource.getIfcFilePath(ids[i]);
        }
      }
      return files;      
    } catch (IOException ex) {
      LOG.error( "Can't download the models.", ex );
    }
    return null;
  }
  
  @Override
  public JSONArray getRuleSetData(){
    return m_solibri.getRuleSetData();
  }  

  @Override
  public boolean deleteRequest(String endpoint, String body, String token){
    try{
      // isSuccessful is true only for status codes 200 to 299; the body is closed so the
      // connection is released before the result is returned.
      Response response = HttpClientParser.deleteRequest(endpoint,"application/json","application/json",token,body);      
      boolean result = response.isSuccessful();
      response.body().close();
      return result;
    }catch(IOException ex){
      LOG.error("Delete request failed", ex);
    }
    return false;
  } 
  
  @Override
  public boolean patchRequest(String endpoint, String body, String token){
    try{
      Response response = HttpClientParser.patchRequest(endpoint,"application/json","application/json",token,body);      
      boolean result = response.isSuccessful();
      response.body().close();
      return result;
    }catch(IOException ex){
      LOG.error("Patch request failed", ex);
    }
    return false;
  }  
  
  /**
   * Returns true whether the folder already existed or was just created, and false only when
   * mkdirs fails.
   */
  private boolean createDirectory() {
    File fenrevan = new File( Utility.getFenrevanPath() );
    if( fenrevan.exists() ){
      return true;
    }
    return fenrevan.mkdirs();
  }
  
  private boolean existFile( String path ) {
    return new File(path).exists();
  }
  
  private InputStream[] getModels( String[] ids, String token ) throws IOException{
    int length = ids.length;
    var models = new InputStream[length];
    Resource resource = new Resource(token);
    for( int i = 0; i < length; i++ ){
      models[i] = resource.getIfcFile(ids[i]);
    }
    return models;
  }

  private void initialize( String token ) throws IOException {
    // Order matters: DatabaseInterface needs the current user id, which m_fenrevan loads in its
    // constructor. A new SolibriInterface replaces the one created at field initialisation.
    m_fenrevan = new FenrevanInterface( token );    //Visoplanの認可情報を取得する
    m_solibri = new SolibriInterface();  //Solibriのクライアントを作成する    
    m_database = new DatabaseInterface( m_fenrevan.getCurrentUserId() );
  }

  private String getOldToken() throws IOException{
    String token = null; 
    if( createDirectory() ){
      String fileName = getTokenFileName();
      // The whole file is read as the token using the platform default charset; a missing file
      // throws an IOException that loginByToken logs.
      token = new String( Files.readAllBytes( Paths.get( fileName ) ) );   //ファイルを読み込む      
    }
    return token;
  }  

  private String getTokenFileName() {
    return Utility.getFilePath( TOKENFILE );
  }

  private boolean refreshIssuesInUpperVersion() {
    var issueTitles = m_solibri.getIssueTitles();
    var modifiedTimes = m_solibri.getModifiedTimes();
    boolean result = false;
    // The two maps must have exactly the same issue keys; otherwise the database is not touched
    // and false is returned.
    if( issueTitles.keySet().equals(modifiedTimes.keySet()) ){
      try {
        m_database.refreshIssues(issueTitles,modifiedTimes,m_fenrevan.getCurrentProjectId());
        result = true;
      } catch (IOException e) {
        LOG.error("Can't refresh the Issues.", e);
      }
    }else{
      LOG.error("The quantities of issues are different.",issueTitles, modifiedTimes );
    }
    return result;
  }  
  
  private boolean refreshIssuesInLowerVersion(){
    boolean result = false;
    try{
      // Any exception while building or parsing the BCF text is logged and reported as false.
      String bcfFile = m_solibri.createBcfFile();
      m_database.refreshIssues( bcfFile, m_fenrevan.getCurrentProjectId() );
      result = true;
    }catch(Exception e){
      LOG.error( "Can't get the issues from Solibri.", e );
    }    
    return result;
  }
}
