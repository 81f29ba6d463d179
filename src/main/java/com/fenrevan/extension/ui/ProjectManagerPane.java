/*
 * Drives the project screen, which switches between a model-import view and a BCF-sync view. Both
 * views are loaded from FXML into one stacked pane, and only one is visible at a time. The flag
 * m_selectedImportScene decides which view, titles, button texts and Process/Cancel behaviour
 * apply, and every tab change runs switchScene to reapply them. Import and export each run a
 * JavaFX Task on a new thread, with the progress bar and state label bound to it. The task's
 * success handler, run on the JavaFX thread, hands the result to m_fenrevan and restores the
 * controls. A WatchProjectThread is created after a task ends and is stopped before navigation,
 * logout or a new task.
 */
package com.fenrevan.extension.ui;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.stage.StageStyle;

public final class ProjectManagerPane extends ControlPane implements Initializable{


    /**
     * Resource names resolved relative to this class's package by getResource.
     */
    private static final String IMPORTMODEL = "ImportModel.fxml";
    private static final String BCFSYNC = "BcfSync.fxml";
    /**
     * The bold style marks the active tab, and also an inactive tab while the mouse is over it.
     */
    private static final String IDLE_BUTTON_STYLE = "-fx-font-weight: normal;";
    private static final String HOVERED_BUTTON_STYLE = "-fx-font-weight: bold;";
    
    @FXML
    private ProgressBar m_progressBar;
    @FXML
    private Button m_btnSelectBcf;
    @FXML
    private Button m_btnSelectModel;
    @FXML
    private Button m_btnCancel;
    @FXML
    private Button m_btnProcess;
    @FXML
    private Button m_btnAllProject;
    @FXML
    private Button m_btnLogout;
    @FXML
    private Label m_lbDate;
    @FXML
    private Label m_lbProjectName;
    @FXML
    private Label m_lbState;
    @FXML
    private Label m_lbTitle;
    @FXML
    private Label m_lbDesc;
    @FXML
    private Label m_lbNote;
    /**
     * Shows the number of new BCF issues, visible only while that number is above zero.
     */
    @FXML
    private Label m_lbCount;
    /**
     * Shown and hidden together with m_lbNote; switchButtonText reads m_lbNote's visibility to
     * choose the process button label.
     */
    @FXML
    private Label m_lbNotification;
    /**
     * Holds both child views stacked; visibility, not removal, selects which one shows.
     */
    @FXML
    private StackPane m_childPane;
    
    /**
     * The child panes and controllers stay null when their FXML failed to load.
     */
    private AnchorPane m_paneImportModel;
    private AnchorPane m_paneSyncBcf;
    private ImportModelPane m_importModel;
    private SyncBcfPane m_syncBcf;
    private ResourceBundle m_resources;
    /**
     * True means the import view is active; starting true makes initialize open on that view.
     */
    private boolean m_selectedImportScene = true;
    /**
     * Replaced on each showAlert call; callers compare the dialog result with m_yesButton by
     * identity, so it must be read right after the dialog that set it.
     */
    private ButtonType m_yesButton;
    private ButtonType m_noButton;
    /**
     * Kept so the success handlers can read the task value and the post-processing can cancel the
     * task.
     */
    private ImportModelTask m_importTask;
    private ExportBcfTask m_exportTask;
    /**
     * Non-null only while watching; closeWatchThread clears it so that setNewModelVersion creates
     * a fresh thread.
     */
    private WatchProjectThread m_watch;


    /**
     * Resources are stored first because the child FXML loads use them, and the children must be
     * in the stack before switchScene sets their visibility. initializeControlState runs last and
     * calls setNewModelNotification(false), which sets the process button to the import label.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        m_resources = resources;
        initializeChildrenPane();
        initializeButtonStyle();
        switchScene();
        initializeControlState();
    }


    /**
     * The label text also serves as the project key passed to getUpdateDate in
     * setNewModelNotification.
     */
    public void setProjectName(String projectName)
    {
        m_lbProjectName.setText(projectName);
    }

    
    
    /**
     * Does nothing when the import view failed to load; otherwise fills its lists and then builds
     * its table.
     */
    public void setImportModelContents()
    {
        if (m_importModel == null){
            return;
        }
        
        setModelContents();
        m_importModel.initializeTable();
    }
    

    /**
     * Refreshes the lists without rebuilding the table. It is synchronized on this pane, like the
     * other synchronized methods here, so these calls never interleave.
     */
    synchronized public void updateModelContents()
    {
        m_importModel.setContents(m_fenrevan.getBuildings(),
                                        m_fenrevan.getCategories(), 
                                        m_fenrevan.getFloors());
    }
    
    
    
    public void setLastUpdatedDate(String updatedDate)
    {
        m_lbDate.setText(updatedDate);
    }
    

    /**
     * The highest ImportedState by declaration order wins across all floors, and a floor of lower
     * rank is skipped by the continue. The timestamp is the latest of the DOWNLOADED floors. No
     * floors leave NONE, which maps to null text.
     */
    public String getImportedStateWord(ImportModelViewData info)
    {
        ImportedState importedState = ImportedState.NONE;
        // MIN makes the first parsed timestamp always replace it.
        LocalDateTime downloadTime = LocalDateTime.MIN;
        for(String floor : info.getFloors())
        {
            String state = m_fenrevan.getImportedState(info.getBuilding(), 
                                                        info.getCategory(),
                                                        floor);
            ImportedState prospect = getImportedState(state);
            if (importedState.ordinal() < prospect.ordinal())
            {
                importedState = prospect;
            }else if (importedState != prospect) {
                continue;
            }
            if (importedState ==  ImportedState.DOWNLOADED)
            {
                // get the maximum day
                LocalDateTime time = LocalDateTime.parse(state);
                if (downloadTime.isBefore(time))
                {
                    downloadTime = time;
                }
            }
        }
        return getContentOfImportedState(importedState, downloadTime);
    }
    

    /**
     * Takes the highest model version over all floors, padded to two digits: versions 3 and 12
     * give "V12", no floors gives "V00", and 105 prints in full as "V105".
     */
    public String getImportedModelVersion(ImportModelViewData info)
    {
        int lastVersion = 0;
        for(String floor : info.getFloors())
        {
            int modelVersion = m_fenrevan.getModelVersion(info.getBuilding(), 
                                                            info.getCategory(),
                                                            floor);
            if (lastVersion < modelVersion)
            {
                lastVersion = modelVersion;
            }
        }
        
        return String.format("V%02d", lastVersion);
    }
    
    
    synchronized public boolean refreshProject()
    {
        return m_fenrevan.refreshProject();
    }
    
    
    synchronized public int getProjectVersion()
    {
        return m_fenrevan.getProjectVersion();
    }
    
    
    /**
     * Shows or hides the note and notification labels together. When shown, the date label gets
     * the project's update date as dd/MM/yyyy. The process label only changes in the import view,
     * because the BCF view keeps its sync label.
     */
    synchronized public void setNewModelNotification(boolean show)
    {
        m_lbNote.setVisible(show);
        m_lbNotification.setVisible(show);
        
        if (show == true)
        {
            // show last updated date
            m_lbDate.setText(getDateFormatterString(m_fenrevan.getUpdateDate(m_lbProjectName.getText())));
        }
        if (m_selectedImportScene == true)
        {
            setProcessButtonText(show);
        }
    }
    
    
    synchronized public void updateImportedModelVersion()
    {
        m_importModel.updateModelVersion();
    }
    
    
    /**
     * Creates the watch thread lazily and gives it the current project version as its baseline.
     */
    public void setNewModelVersion()
    {

       if (m_watch == null)
       {
        m_watch = new WatchProjectThread(this);
       }
       m_watch.setImportedVersion(getProjectVersion());
       
    }
    

    /**
     * Watching stops before leaving for the project list.
     */
    @FXML
    private void onClickProjectButton(ActionEvent event) {
        closeWatchThread();
        m_fenrevan.setprojectListPane();
    }
    
    
    /**
     * Clicking the tab that is already active does nothing.
     */
    @FXML
    private void onClickModelImportButton(ActionEvent event) {
        if (m_selectedImportScene == false)
        {
            m_selectedImportScene = true;
            switchScene();
        }
    }
    
    
    @FXML
    private void onClickBcfButton(ActionEvent event) {
        if (m_selectedImportScene == true)
        {
            m_selectedImportScene = false;
            switchScene();
        }
    }
    
    
    /**
     * Only the Yes button stops the watch and logs out; No or closing the dialog leaves everything
     * as it is.
     */
    @FXML
    private void onClickLogoutButton(ActionEvent event) {
        final String header = m_resources.getString("label.logout");
        final String content = m_resources.getString("label.logoutDesc");
        
        Optional<ButtonType> result = showAlert(AlertType.CONFIRMATION, header, content);
        
        if (result.get() == m_yesButton)
        {
            closeWatchThread();
            m_fenrevan.logoutFenrevan();
        }
    }
    
    
    /**
     * In the import view this button, shown only during an import, ends it through
     * postProcessImportModel, which cancels the task. In the BCF view the same button reads
     * Refresh and reloads the issues.
     */
    @FXML
    private void onClickCancelButton(ActionEvent event) {
        if (m_selectedImportScene == true)
        {
            postProcessImportModel();
        }else {
            refreshIssues();
        }
    }
    
    
    /**
     * Watching stops before either task starts; the task's post-processing starts a new watch.
     */
    @FXML
    private void onClickProcessButton(ActionEvent event) {
        closeWatchThread();
        if (m_selectedImportScene == true)
        {
            importModels();
        }else {
            synchronizeBcf();
        }
    }


    /**
     * setNewModelNotification(false) also hides both notification labels.
     */
    private void initializeControlState()
    {
        m_btnCancel.setVisible(false);
        m_progressBar.setVisible(false);
        m_lbState.setVisible(false);
        m_lbCount.setVisible(false);
        setNewModelNotification(false);
    }
    
    
    /**
     * Hover bolding applies only to the inactive tab, since switchButtonStyle already makes the
     * active one bold; leaving restores normal weight.
     */
    private void initializeButtonStyle() {
        m_btnSelectModel.setOnMouseEntered(e -> {
            if (m_selectedImportScene == false)
            {
                m_btnSelectModel.setStyle(HOVERED_BUTTON_STYLE);
            }
        });

        m_btnSelectModel.setOnMouseExited(e -> {
            if (m_selectedImportScene == false)
            {
                m_btnSelectModel.setStyle(IDLE_BUTTON_STYLE);
            }
        });
        
        m_btnSelectBcf.setOnMouseEntered(e -> {
            if (m_selectedImportScene == true)
            {
                m_btnSelectBcf.setStyle(HOVERED_BUTTON_STYLE);
            }
        });
        
        m_btnSelectBcf.setOnMouseExited(e -> {
            if (m_selectedImportScene == true)
            {
                m_btnSelectBcf.setStyle(IDLE_BUTTON_STYLE);
            }
        });
    }
    
    

    private void initializeChildrenPane() {
        retrieveChildrenPane();
        addChildrenPane();
    }
    
    
    /**
     * Both panes are added to the same StackPane and overlap; switchPane decides which is visible.
     * A pane that failed to load is skipped.
     */
    private void addChildrenPane() {
        m_childPane.setAlignment(Pos.CENTER);
        
        if (m_paneImportModel != null)
        {
            m_childPane.getChildren().add(m_paneImportModel);
        }
        
        if (m_paneSyncBcf != null)
        {
            m_childPane.getChildren().add(m_paneSyncBcf);
        }
    }
    
    
    /**
     * One try covers both loads, so if the import pane throws, the BCF pane is not loaded either.
     * The error is logged and the screen continues with whatever loaded.
     */
    private void retrieveChildrenPane() {
        
        try{
            retrieveImportModelPane();
            retrieveSyncBcfPane();
            
        }catch(Exception ex){
            Logger.getLogger(ProjectManagerPane.class.getName()).log(Level.SEVERE,null,ex);
        }
    }
    
    
    /**
     * The loader gets the bundle so the child FXML resolves its text keys, and setParent gives the
     * import controller a reference back to this pane.
     */
    private void retrieveImportModelPane() throws Exception{
        FXMLLoader loader = new FXMLLoader(ProjectManagerPane.class.getResource(IMPORTMODEL), m_resources);
        m_paneImportModel = loader.load();
        m_importModel = loader.getController();
        m_importModel.setParent(this);
        
    }
    
    
    /**
     * Unlike the import controller, the BCF controller gets no reference to this pane.
     */
    private void retrieveSyncBcfPane() throws Exception{
        FXMLLoader loader = new FXMLLoader(ProjectManagerPane.class.getResource(BCFSYNC), m_resources);
        m_paneSyncBcf = loader.load();
        m_syncBcf = loader.getController();
    }

    
    /**
     * Runs on every tab change and once from initialize.
     */
    private void switchScene() {
        switchButtonStyle();
        switchPane();
        switchTitleLabel();
        switchButtonText();
    }
    
    
    /**
     * The process button first gets the sync label. The import view then overrides it with Update
     * or Import, depending on whether the new-model note is visible.
     */
    private void switchButtonText() {
        String label = "button.syncBcf";
        
        label = m_resources.getString(label);
        m_btnProcess.setText(label);
        
        if (m_selectedImportScene == true)
        {
            setProcessButtonText(m_lbNote.isVisible());
        }
        
        // Hidden in the import view, where it appears only during an import; shown in the BCF view
        // as Refresh.
        m_btnCancel.setVisible(!m_selectedImportScene);
        
        label = m_selectedImportScene ? "button.cancel":"button.refresh";
        label = m_resources.getString(label);
        m_btnCancel.setText(label);
    }

    
    private void switchTitleLabel() {
        String title = m_selectedImportScene ? "label.modelImport":"label.bcf";
        String description = m_selectedImportScene ? "label.modelDesc":"label.SyncDesc";
        
        title = m_resources.getString(title);
        description = m_resources.getString(description);
        m_lbTitle.setText(title);
        m_lbDesc.setText(description);
        
        // The title's minimum width is 100 for the import view and 75 for the BCF view.
        double width = m_selectedImportScene ? 100:75;
        
        m_lbTitle.setMinWidth(width);
    }
    

    private void switchPane() {
        if (m_paneImportModel != null)
        {
            m_paneImportModel.setVisible(m_selectedImportScene);
        }
        if (m_paneSyncBcf != null)
        {
            m_paneSyncBcf.setVisible(!m_selectedImportScene);
        }
    }
    
    
    private void switchButtonStyle() {
        m_btnSelectModel.setStyle(getWeightString(m_selectedImportScene));
        m_btnSelectBcf.setStyle(getWeightString(!m_selectedImportScene));
    }

    
    private String getWeightString(boolean bold) {
        return bold ? HOVERED_BUTTON_STYLE : IDLE_BUTTON_STYLE;
    }

    
    /**
     * A null selection from the import view means nothing is imported. If models already exist,
     * Yes deletes them first; No keeps them, and the import runs either way.
     */
    private void importModels() {

        ImportModelViewData[] modelViewData = m_importModel.getModelViewData();
        
        if (modelViewData != null)
        {
            // check exist models
            if (m_fenrevan.existModelsInSolibri() == true)
            {
                // ask before deleting all models
                final String header = m_resources.getString("label.areyousure");
                final String content = m_resources.getString("label.existmodel");

                Optional<ButtonType> result = showAlert(AlertType.CONFIRMATION, header, content);

                if (result.get() == m_yesButton)
                {
                    m_fenrevan.deleteModels();
                }
            }

            processImportModels(modelViewData);
        }
    }

    
    /**
     * Each import gets a new task. Unbinding first drops any binding left from the previous task
     * before binding to this one.
     */
    private void processImportModels(ImportModelViewData viewDataList[])
    {
        prepareControlForImportModels();
        m_importTask = new ImportModelTask(viewDataList, m_fenrevan);
        m_progressBar.progressProperty().unbind();
        m_progressBar.progressProperty().bind(m_importTask.progressProperty());
        
        m_lbState.textProperty().unbind();
        m_lbState.textProperty().bind(m_importTask.messageProperty());

        // Only success is handled here, and on the JavaFX thread it imports the returned streams
        // and restores the controls.
        m_importTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>()
        { 
            @Override
            public void handle(WorkerStateEvent t)
            {
                List<InputStream> modelFiles = m_importTask.getValue();
                importModelIntoSolibri(modelFiles);
                postProcessImportModel();
            }
        });
        
        new Thread(m_importTask).start();
    }
    
    
    /**
     * The BCF tab, navigation and logout are disabled during the import; Cancel is shown so the
     * user can stop it.
     */
    private void prepareControlForImportModels() {
        m_btnProcess.setDisable(true);
        m_btnSelectBcf.setDisable(true);
        m_btnAllProject.setDisable(true);
        m_btnLogout.setDisable(true);
        m_paneImportModel.setDisable(true);
        
        m_btnCancel.setVisible(true);
        m_lbState.setVisible(true);
        m_progressBar.setVisible(true);
        m_progressBar.setProgress(0);
    }
    
    
    /**
     * An empty result imports nothing and saves no state; otherwise the imported state is saved
     * from the import view's current data.
     */
    private void importModelIntoSolibri(List<InputStream> modelFiles) {
         // import models into Solibri
        if (!modelFiles.isEmpty())
        {
            m_fenrevan.importModels(modelFiles.toArray(new InputStream[modelFiles.size()]));
            m_fenrevan.saveImportedState(m_importModel.getModelViewData());
        }        
    }

    
    /**
     * Restores the controls after success or Cancel. cancel(true) stops a task that is still
     * running. Unbinding must come before setProgress, because setting a bound JavaFX property
     * throws. It ends by restarting the watch.
     */
    private void postProcessImportModel() {
        m_btnCancel.setVisible(false);
        m_progressBar.setVisible(false);
        m_lbState.setVisible(false);
        m_btnProcess.setDisable(false);
        m_btnAllProject.setDisable(false);
        m_btnSelectBcf.setDisable(false);
        m_btnLogout.setDisable(false);
        m_paneImportModel.setDisable(false);
        m_importTask.cancel(true);
        m_progressBar.progressProperty().unbind();
        
        m_progressBar.setProgress(0);
        m_lbState.textProperty().unbind();
        
        setNewModelVersion();
    }
    
    
    /**
     * Reloads the issues into the BCF view and updates the count badge.
     */
    private void refreshIssues() {
        BcfExportViewData[] issues = m_fenrevan.getIssues();
        m_syncBcf.setIssues(issues);
        showNewIssueCount();
    }

    
    /**
     * A count of zero or below hides the badge.
     */
    private void showNewIssueCount() {
        int count = m_syncBcf.getNewItemCount();
        if (count > 0)
        {
            m_lbCount.setText(Integer.toString(count));
            m_lbCount.setVisible(true);
        }else {
            m_lbCount.setVisible(false);
        }
    }
    
    
    /**
     * A null stream means no export starts.
     */
    private void synchronizeBcf() {

        InputStream bcfFile = m_fenrevan.getBcfFileStream();
        if (bcfFile != null)
        {
            processExportBcf(bcfFile);
        }
    }
    
    
    /**
     * Mirrors processImportModels. Here a failed task also restores the controls, and the success
     * handler passes the produced bytes to exportBcfFile.
     */
    private void processExportBcf(InputStream bcfFile)
    {
        prepareControlForExportBcf();
        m_exportTask = new ExportBcfTask(bcfFile);
        m_progressBar.progressProperty().unbind();
        m_progressBar.progressProperty().bind(m_exportTask.progressProperty());
        
        m_lbState.textProperty().unbind();
        m_lbState.textProperty().bind(m_exportTask.messageProperty());

        m_exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>()
        { 
            @Override
            public void handle(WorkerStateEvent t)
            {

                byte[] files = m_exportTask.getValue();
                exportBcfFile(files);
                postProcessExportBcf();
            }

        });
        
        m_exportTask.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED,
                        new EventHandler<WorkerStateEvent>()
        { 
            @Override
            public void handle(WorkerStateEvent t)
            {
                postProcessExportBcf();
            }
        });
        
        new Thread(m_exportTask).start();
    }
    
    
    /**
     * Runs only when the export reports success. The result dialog reads the counts before the
     * issue statuses are changed in the view and in m_fenrevan, and then the badge is refreshed.
     */
    private void exportBcfFile(byte[] files) {
        if (m_fenrevan.exportBcfFile(files) == true)
        {
            showSyncResult();
            m_syncBcf.setIssueStatusToExport();
            m_fenrevan.setIssueStatusToExport();
            showNewIssueCount();
        }
    }

    
    /**
     * With 3 new and 0 updated issues, the dialog shows one line, "3 " plus the new-issue text.
     * With 2 and 4 it shows two lines joined by a newline. With both zero no dialog appears.
     */
    private void showSyncResult() {
        
        final String header = m_resources.getString("label.BcfTitle");
        int newCount = m_syncBcf.getNewItemCount();
        int updateCount = m_syncBcf.getUpdateItemCount();
        String content = "";
        if (newCount > 0)
        {
            content = Integer.toString(newCount) + " " + m_resources.getString("label.newIssue");
        }
        
        if (updateCount > 0)
        {
            if (newCount > 0)
            {
                content += "\n";
            }
            content += Integer.toString(updateCount) + " " + m_resources.getString("label.updateIssue");
        }

        if (!content.isEmpty())
        {
            showAlert(AlertType.INFORMATION, header, content);
        }
    }
    
    
    /**
     * Cancel stays hidden because the export cannot be stopped; the model tab, navigation and
     * logout are disabled.
     */
    private void prepareControlForExportBcf() {
        m_btnProcess.setDisable(true);
        m_btnSelectModel.setDisable(true);
        m_btnAllProject.setDisable(true);
        m_btnLogout.setDisable(true);
        m_paneSyncBcf.setDisable(true);
        
        m_btnCancel.setVisible(false);
        m_lbState.setVisible(true);
        m_progressBar.setVisible(true);
        m_progressBar.setProgress(0);
    }
    
    
    /**
     * Cancel reappears as the BCF view's Refresh button; the rest matches postProcessImportModel,
     * including restarting the watch.
     */
    private void postProcessExportBcf() {
        m_btnCancel.setVisible(true);
        m_progressBar.setVisible(false);
        m_lbState.setVisible(false);
        m_btnProcess.setDisable(false);
        m_btnAllProject.setDisable(false);
        m_btnSelectModel.setDisable(false);
        m_btnLogout.setDisable(false);
        m_paneSyncBcf.setDisable(false);
        m_exportTask.cancel(true);
        m_progressBar.progressProperty().unbind();

        m_progressBar.setProgress(0);
        m_lbState.textProperty().unbind();
        setNewModelVersion();

    }

    
    /**
     * Builds a styled dialog that blocks until it is closed. CONFIRMATION gives Yes and No, and
     * any other type gives a single Done button. Each call replaces m_yesButton, which is the
     * button given the extra style class.
     */
    private Optional<ButtonType> showAlert(AlertType type, String header, 
                                                            String content) {
        Dialog<ButtonType> dialog = new Dialog<ButtonType>();
        
        dialog.initStyle(StageStyle.TRANSPARENT);
        DialogPane dialogPane = new DialogPane();
        dialog.setDialogPane(dialogPane);
        dialogPane.setHeaderText(header);
        dialogPane.setContentText(content);
        //Adding base.css to dialogPane
        dialogPane.getStylesheets().add(getClass().getResource("base.css").toExternalForm());

        if(type == AlertType.CONFIRMATION) {

            m_yesButton = new ButtonType(m_resources.getString("button.yes"), ButtonData.OK_DONE);
            m_noButton = new ButtonType(m_resources.getString("button.no"), ButtonData.CANCEL_CLOSE);
            dialogPane.getButtonTypes().setAll(m_yesButton, m_noButton);
        }else {
            m_yesButton = new ButtonType(m_resources.getString("button.done"), ButtonData.OK_DONE);
            dialogPane.getButtonTypes().setAll(m_yesButton);
        }

        //Adding CSS class to the default button

        Button defaultButton = (Button) dialogPane.lookupButton(m_yesButton);

        // The style class "button-over" is expected in base.css, which is added to this dialog.
        defaultButton.getStyleClass().add("button-over");
        //Region used as spacer in the ButtonBar
        Region spacer = new Region();
        //ButtonBar places its children by their ButtonData
        ButtonBar.setButtonData(spacer, ButtonData.BIG_GAP);
        HBox.setHgrow(spacer, Priority.ALWAYS);
        // CSS is applied so the dialog's button bar exists before the ".container" lookup.
        dialogPane.applyCss();

        // The spacer, set to grow, is appended to the button bar's container so it takes up the
        // free width beside the buttons.
        HBox hbox = (HBox) dialogPane.lookup(".container");
        hbox.getChildren().add(spacer);

        // Every dialog gets the same preferred size of 280 by 150.
        dialogPane.setPrefSize(280, 150);

        return dialog.showAndWait();
    }
    
    
    /**
     * Maps a stored floor state to its rank: null, "Update" and "New" are fixed words, and
     * anything else is treated as a download timestamp.
     */
    private ImportedState getImportedState(String state) {
        
        if (state == null)
        {
            return ImportedState.NONE;
        }else if (state.equals("Update"))
        {
            return ImportedState.UPDATE;
        }else if (state.equals("New"))
        {
            return ImportedState.NEW;
        }else // any other value is a download timestamp
        {
            return ImportedState.DOWNLOADED;
        }
    }

    
    /**
     * NONE reaches the default branch and returns null, so the cell shows no text.
     */
    private String getContentOfImportedState(ImportedState state, LocalDateTime downloadTime) {
        
        String result = null;
        switch(state)
        {
            case UPDATE:
                result = m_resources.getString("cell.update");
                break;
                
            case NEW:
                result = m_resources.getString("cell.new");
                break;
                
            case DOWNLOADED:
                result = getDownloadDays(downloadTime);
                break;
                
            default:
                break;
        }
        
        return result;
    }

    
    
    /**
     * Counts whole days from the download to now, rounded down: a download 36 hours ago gives "1".
     * Every "COUNT" in the cell.download text is replaced by that number.
     */
    private String getDownloadDays(LocalDateTime downloadTime) {
        LocalDateTime now = LocalDateTime.now();
        String count = Long.toString(ChronoUnit.DAYS.between(downloadTime, now));
        String result = m_resources.getString("cell.download");
        result = result.replace("COUNT", count);
        return result;
    }
    
    
    /**
     * Same work as updateModelContents, but without its synchronization.
     */
    private void setModelContents() {
        m_importModel.setContents(m_fenrevan.getBuildings(), 
                                    m_fenrevan.getCategories(), 
                                    m_fenrevan.getFloors());
        
    }
    
    
    private void closeWatchThread() {
        if (m_watch != null)
        {
            m_watch.stop();
            m_watch = null;
        }
    }
    
    
    /**
     * Shows Update while a new model is noted, otherwise Import.
     */
    private void setProcessButtonText(boolean show) {
        String label = show ? "button.update" : "button.import";
        label = m_resources.getString(label);
        m_btnProcess.setText(label);

    }
    
    
    /**
     * The input must be an offset date-time; only its date part, in its own offset, is kept.
     */
    private String getDateFormatterString(String datetime)
    {
        OffsetDateTime  date =  OffsetDateTime.parse(datetime);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return date.format(formatter);
    }
 
}
