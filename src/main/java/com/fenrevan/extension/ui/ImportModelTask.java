/*
 * Downloads model files on a background JavaFX task, one per distinct building, category and floor
 * combination taken from the selected import rows. The constructor builds the combination list
 * once, skipping duplicates and any combination for which the parent panel reports no imported
 * state. call() then fetches each combination in list order through the panel, buffers the whole
 * response in memory and returns the streams in that same order. While bytes are copied it
 * publishes progress and a percent message, and each combination owns an equal share of the
 * progress bar.
 */
package com.fenrevan.extension.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javafx.concurrent.Task;

import okhttp3.ResponseBody;

public class ImportModelTask extends Task<List<InputStream>> {
    private FenrevanPanel m_fenrevan;
    private List<ImportCondition> m_importConditions;
    
    /**
     * Key of one download request. equals dereferences the receiver's three fields, so those must
     * be non-null when isInserted runs.
     */
    private class ImportCondition {
        private String m_building;
        private String m_category;
        private String m_floor;

        public ImportCondition(String building, String category, String floor) {
            m_building = building;
            m_category = category;
            m_floor = floor;
        }
        
        /**
         * Overloads rather than overrides Object.equals, so it is chosen only where the argument's
         * static type is ImportCondition, as in isInserted. Collections calling equals(Object)
         * would compare identity instead.
         */
        public boolean equals(ImportCondition condition) {
            return m_building.equals(condition.m_building) &&
                   m_category.equals(condition.m_category) &&
                   m_floor.equals(condition.m_floor);
        }
    }
    
    public ImportModelTask(ImportModelViewData[] viewDataList, FenrevanPanel parent) {
        m_fenrevan = parent;
        prepareImportCondition(viewDataList);
    }

    @Override
    protected List<InputStream> call() throws Exception {
        List<InputStream> modelFiles = new ArrayList<>();
        // The list gets one entry per condition, in list order, so the index passed on matches
        // that condition's progress slot. A condition whose body is null still adds an entry,
        // which is null.
        for (int i = 0; i < m_importConditions.size(); i++) {
            ImportCondition condition = m_importConditions.get(i);
            modelFiles.add(getModelFile(condition, i));
        }
        return modelFiles;
    }
    
    private InputStream getModelFile(ImportCondition condition, int index) throws IOException {
        ResponseBody body = m_fenrevan.getBodyForImportModel(condition.m_building, 
                condition.m_category, condition.m_floor);
        double total = m_importConditions.size();
        ByteArrayInputStream modelFile = null;
        if (body != null) {
            double length = body.contentLength();
            // Unknown content length: assume a default size for progress reporting
            if (length == -1) {
                length = 5.12E06;
            }
            double copyLength = 0;
            InputStream file = body.byteStream();
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream temp= new ByteArrayOutputStream();
            while (true) {
                int read = file.read(buffer);
                if (read == -1) {
                    break;
                }
                temp.write(buffer, 0, read);
                copyLength += read;
                // Example with two conditions at index 1 and 2.56E06 of 5.12E06 bytes read: (0.5 +
                // 1) / 2 = 0.75. The cap (1 + 1) / 2 * 0.99 = 0.99 stops an underestimated length
                // from pushing progress past this slot.
                double progress = Math.min(((copyLength / length) + index) / total, 
                        ((index+1) / total) * 0.99);
                updateProgress(progress, 1.0);
                progress *= 100;
                updateMessage(Integer.toString((int)progress) + "%");
            }
            // The whole body is held in memory before the response is closed, so the returned
            // stream no longer reads from the connection.
            modelFile = new ByteArrayInputStream(temp.toByteArray());
            body.close();
        }
        return modelFile;
    }
    
    private void prepareImportCondition(ImportModelViewData[] viewDataList) {
        m_importConditions = new ArrayList<>();
        for (ImportModelViewData viewData : viewDataList) {
            for (String floor : viewData.getFloors()) {
                ImportCondition condition = new ImportCondition(viewData.getBuilding(), 
                        viewData.getCategory(), floor);
                // A combination that appears in several rows is queued only once.
                if (!isInserted(condition)) {
                    if (!isNull(condition)) {
                        m_importConditions.add(condition);
                    }
                }
            }
        }
    }

    private boolean isInserted(ImportCondition condition) {
        for(ImportCondition prospect : m_importConditions) {
            if (prospect.equals(condition)) {
                return true;
            }
        }
        return false;
    }

    private boolean isNull(ImportCondition condition) {
        return m_fenrevan.getImportedState(condition.m_building,
                condition.m_category, condition.m_floor) == null;
    }
}
