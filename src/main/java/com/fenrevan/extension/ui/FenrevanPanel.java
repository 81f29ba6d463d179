package com.fenrevan.extension.ui;

import com.fenrevan.usecase.interactor.UsecaseInteractable;
import com.fenrevan.usecase.interactor.UsecaseInteractor;

import java.io.InputStream;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;

import okhttp3.ResponseBody;

/**
 * A java swing panel which are attached to java FX panel and has main UI functions.
 */
public final class FenrevanPanel extends JFXPanel {
	/**
	 * FenrevanWebPanel uses the same serialVersionUID value.
	 */
	private static final long serialVersionUID = 8471556542618111295L;
	
    private UsecaseInteractable m_usecase;
    private ControlPane m_controlPane;
    
    /**
     * Create the panel and do user login with token.
     * 
     * @return panel started by token login.
     */
    public static FenrevanPanel getFenrevanPanel() {
    	// The constructor only creates the use case. The login and the first scene are loaded
    	// later on the JavaFX application thread.
    	FenrevanPanel fenrevan = new FenrevanPanel();
    	// The panel is returned before this task runs, so it has no scene yet. Until the task
    	// runs, m_controlPane is null.
    	Platform.runLater(new Runnable() {
    		@Override
    		public void run() {
    			fenrevan.userLogin();
    		}
    	});
    	return fenrevan;
    }
    
    /**
     * Set project list UI
     */
    public void setprojectListPane() {
    	gotoProjectListPane();
    }
    
    /**
     * Select the project and go to project manager UI.
     * 
     * @param projectName name of the project
     * @param updatedDate updated date of the project
     */
    public void selectProject(String projectName, String updatedDate) {
    	gotoProjectManagerPane(projectName, updatedDate);
    }
    
    /**
     * Log out of Fenrevan and go to the login UI on success.
     */
    public void logoutFenrevan(){
    	// The login pane is shown only when logout succeeds. On failure the current pane stays.
    	if (m_usecase.logoutFenrevan()) {
    		gotoLoginPane();
    	}
    }
    
    /**
     * Re-register the token for solibri plugin.
     */
    public void registerToken() {
    	m_usecase.registerToken();
    }
    
    /**
     * Delete all the models from Solibri.
     */
    public void deleteModels() {
    	m_usecase.deleteModels();
    }
    
    /**
     * Get ResponseBody to import ifc model files into Solibri.
     * 
     * @param building building name of the models to be imported
     * @param category category name of the models to be imported
     * @param floor floor name of the models to be imported
     * @return ResponseBody to import the models
     */
    public ResponseBody getBodyForImportModel(String building, String category, String floor) {
    	return m_usecase.getBodyForIfcFile(building, category, floor);
    }
    
    /**
     * Import the ifc model files into Solibri.
     * 
     * @param modelFiles array of model files to be imported
     * @return true: the all the modelFiles are imported successfully. false: otherwise
     */
    public boolean importModels(InputStream[] modelFiles) {
    	return m_usecase.importModels(modelFiles);
    }
    
    /**
     * Get issue view data array
     * 
     * @return issue view data array, or null when the issues can't be refreshed
     */
    public BcfExportViewData[] getIssues() {
    	// Null means the refresh failed. An empty array means there are no issues. Callers must
    	// handle the two cases separately.
    	if (!m_usecase.refreshIssues()) {
    		return null;
    	}
        String[] titles = m_usecase.getIssueTitles();

        HashMap<String, String> createdDates = m_usecase.getIssueCreatedDates();
        HashMap<String, String> updatedDates = m_usecase.getIssueUpdatedDates();
        HashMap<String, String> exportedDates = m_usecase.getIssueExportedDates();
        
        List<BcfExportViewData> viewDataList = new ArrayList<>();
        // Convert the issue titles to ViewData
        for (String title : titles) {
            // An exported date takes priority over an updated date. For example, a title with
            // updated and exported dates gives EXPORT, and a title with only a created date gives
            // NEW.
            IssueStatus status =  updatedDates.get(title) != null ? IssueStatus.UPDATE : IssueStatus.NEW;
            if (exportedDates.get(title) != null) {
            	status = IssueStatus.EXPORT;
            }
            
            // Create a BcfExportViewData object with the issue attributes
            BcfExportViewData viewData = new BcfExportViewData(title, createdDates.get(title), updatedDates.get(title), status);
            viewDataList.add(viewData);
        }
        
        // The array keeps the order of getIssueTitles.
        return viewDataList.toArray(new BcfExportViewData[ viewDataList.size() ]);
    }
    
    /**
     * Get export BCF file stream.
     * 
     * @return InputStream of the BCF file.
     */
    public InputStream getBcfFileStream() {
    	return m_usecase.getBcfFileStream();
    }
    
    /**
     * Export issues as BCF file data.
     * 
     * @param files issue file data bytes
     * @return true when the export succeeds
     */
    public boolean exportBcfFile(byte[] files) {
    	return m_usecase.exportBcfFile(files);
    }
    
    public String getImportedState(String building, String category, String floor) {
    	return m_usecase.getImportedState(building, category, floor);
    }
    
    /**
     * Save the imported model state.
     * 
     * @param modelViewData model view data which have building, category and floors.
     */
    public void saveImportedState(ImportModelViewData[] modelViewData) {
		// One update is made per floor of each entry. For example, entries with 3 and 1 floors
		// give 4 updates, and then one save. A null array throws before anything is saved.
		for (ImportModelViewData viewData : modelViewData) {
			for (String floor : viewData.getFloors()) {
				m_usecase.updateModelState(viewData.getBuilding(), viewData.getCategory(), floor);
			}
		}
		// The save runs once after all updates, even when the array is empty.
		m_usecase.saveModelState();
    }
    
    public OffsetDateTime getUploadTime(String building, String category, String floor) {
    	return m_usecase.getUploadTime(building, category, floor);
    }
    
    /**
     * Set the status of the issue as export
     */
    public void setIssueStatusToExport() {
    	m_usecase.setIssueStatusToExport();
    }
    
    /**
     * Refresh the current project
     * 
     * @return true : refresh the model information from fenrevan server, false : otherwise
     */
    public boolean refreshProject() {
    	return m_usecase.refreshProject();
    }
    
    /**
     * Get the project version
     * 
     * @return the project version
     */
    public int getProjectVersion() {
    	return m_usecase.getProjectVersion();
    }
    
    /**
     * Get all buildings of the current projects in string format.
     * 
     * @return an array of all buildings.
     */
    public String[] getBuildings() {
    	return m_usecase.getBuildingNames();
    }
    
    /**
     * Get all categories of the current projects in string format.
     * 
     * @return an array of all categories.
     */
    public String[] getCategories() {
    	return m_usecase.getDisciplineNames();
    }
    
    /**
     * Get all floors of the current projects in string format.
     * 
     * @return an array of all floors.
     */
    public String[] getFloors() {
    	return m_usecase.getFloorNames();
    }
    
    /**
     * Get the version of the certain model
     * 
     * @param building building name
     * @param category category name
     * @param floor floor name
     * @return version of the model file
     */
    public int getModelVersion(String building, String category, String floor) {
    	return m_usecase.getModelVersion(building, category, floor);
    }

    /**
     * Get the updated date of the project.
     * 
     * @param projectName name of the project
     * @return updated date string of the project
     */
    public String getUpdateDate(String projectName) {
    	return m_usecase.getUpdatedDate(projectName);
    }
    
    /**
     * Check the existence of the imported model in Solibri
     * 
     * @return true when Solibri has models, otherwise false.
     */
    public boolean existModelsInSolibri() {
    	return m_usecase.existModelsInSolibri();
    }

    /**
     * Login Fenrevan plugin with user name and password.
     * 
     * @param username login user name
     * @param password login password
     * @return true: auth is successfully done, otherwise the authentification is failed.
     */
    public boolean userLogin(String username, String password) {
        // The pane changes only on success. On failure the caller gets false and the login pane
        // stays.
        boolean result = m_usecase.loginFenrevan(username, password);
    	if (result) {
            gotoProjectListPane();
    	}
    	return result;
    }

    /**
     * Try user login with stored token data
     */
    private void userLogin() {
    	// The stored token decides the first pane: the project list when it works, the login pane
    	// otherwise.
    	if (m_usecase.loginByToken()) {
            gotoProjectListPane();
    	}
    	else {
    		gotoLoginPane();
    	}
    }
    
    /**
     * The constructor is private, so panels come only from getFenrevanPanel, which also queues the
     * token login.
     */
    private FenrevanPanel() {
        initialize();
    }

    /**
     * Create the usecase interactor.
     */
    private void initialize() {
    	m_usecase = new UsecaseInteractor();
    }
    
    /**
     * Replace the scene content as login UI.
     */
    private void gotoLoginPane(){
        try {
        	replaceSceneContent("Login");
        } catch (Exception ex) {
            // Scene load failures are logged and swallowed. The caller cannot tell whether the
            // pane changed.
            Logger.getLogger(FenrevanPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Replace the scene content as project list UI and set project information with project names.
     */
    private void gotoProjectListPane(){
        try {
        	replaceSceneContent("ProjectList");
            
        	// Fill the project list with the data of each project
        	String[] projectNames = m_usecase.getProjectNames();
        	// When getProjectNames returns null, the project list stays empty.
        	if (projectNames != null) {
        		// This cast relies on replaceSceneContent having just set m_controlPane to the
        		// ProjectList controller. A mismatch is caught and logged below.
        		ProjectListPane projectListPane = (ProjectListPane)m_controlPane;
        		for (String projectName : projectNames) {
        			String creationDate = m_usecase.getCreationDate(projectName);
        			String updatedDate = m_usecase.getUpdatedDate(projectName);
        			String creatorName = m_usecase.getCreatorName(projectName);
        			projectListPane.addProjectViewData( new ProjectViewData(
        														projectName, 
        														creationDate,
        														updatedDate,
        														creatorName) );
        		}
        	}
        } catch (Exception ex) {
            Logger.getLogger(FenrevanPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Replace the scene content as project manager UI and set model information.
     */
    private void gotoProjectManagerPane(String projectName, String updatedDate) {
        try {
        	// The pane is switched only when the project opens. If openProject fails, the project
        	// list stays.
            if (m_usecase.openProject(projectName)) {
            	replaceSceneContent("ProjectManager");
            	ProjectManagerPane projectManager = (ProjectManagerPane)m_controlPane;
            	projectManager.setImportModelContents();
            	projectManager.setProjectName(projectName);
            	projectManager.setLastUpdatedDate(updatedDate);
            }
        } catch (Exception ex) {
            Logger.getLogger(FenrevanPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Replace the scene content as target UI and set ControlPane.
     * 
     * @param key one of [Login, ProjectList, ProjectManager]
     * @throws Exception FXML isn't loaded.
     */
    private void replaceSceneContent(String key)throws Exception{
    	// For example, the key "Login" gives the bundle "com.fenrevan.extension.ui.Login" and the
    	// file "Login.fxml", which is looked up next to this class.
    	String baseName = this.getClass().getPackageName() + "." + key;
    	
    	// load the property file corresponding to current location.
    	ResourceBundle currentResource = ResourceBundle.getBundle(baseName);
    	
        String fxml = key + ".fxml";
        FXMLLoader loader = new FXMLLoader(FenrevanPanel.class.getResource(fxml), currentResource);
        // The root element of the FXML must be an AnchorPane, or the cast throws.
        AnchorPane page = loader.load();
        Scene scene = new Scene(page);
        setScene(scene);
        // The controller must implement ControlPane. If the cast fails, the new scene is already
        // set, but m_controlPane still points to the old controller.
        m_controlPane = loader.getController();
        // This gives the controller a reference back to the panel, so its UI actions can call the
        // public methods above.
        m_controlPane.setFenrevan(this);
    }
}
