/*
 * Holds one project's display strings. The constructor turns two offset date-time strings into
 * dd/MM/yyyy text and appends the creator's name to the creation date; the setters store text
 * unchanged.
 */
package com.fenrevan.extension.ui;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

public class ProjectViewData {
    
    private String m_projectName;
    private String m_creationData;
    private String m_updatedDate;

    public String getProjectName() {
        return m_projectName;
    }

    public void setProjectName(String projectName) {
        this.m_projectName = projectName;
    }

    public String getCreationData() {
        return m_creationData;
    }

    public void setCreationData(String createdDate) {
        this.m_creationData = createdDate;
    }

    public String getUpdatedDate() {
        return m_updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.m_updatedDate = updatedDate;
    }
    

    /**
     * Both dates must parse as offset date-times, or the constructor throws; the creation text
     * takes the form "date by creator".
     */
    public ProjectViewData(String name, String creationDate, String updatedDate, String creatorName)
    {
        m_projectName = name;
        m_creationData = getDateString(creationDate) + " by " + creatorName;
        m_updatedDate = getDateString(updatedDate);
    }
    
    private String getDateString(String datetime)
    {
        OffsetDateTime  date =  OffsetDateTime.parse(datetime);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return date.format(formatter);
    }
}
