package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

/**
 * Subclasses fill m_id in generateDataInfo. It stays null in any subclass that does not read it.
 */
public abstract class DataInfo {
    protected String m_id;

    /**
     * Returns id of the object it belongs to
     *
     * @return The id of the object it belongs to
     */
    public String getId() {
        return m_id;
    }

    protected abstract void generateDataInfo(JSONObject jsonObject);
}
