package com.fenrevan.api.datatransfer;

import org.json.JSONObject;

/**
 * Information about the collaborator when getting sent as object in a HttpResponse
 */
public class CollaboratorDto extends DataInfo {
    private String m_email;
    private String m_firstName;
    private String m_lastName;

    /**
     * All fields are set once from the JSON at construction.
     */
    public CollaboratorDto(JSONObject jsonObject) {
        generateDataInfo(jsonObject);
    }

    /**
     * Returns the email address of the collaborator
     *
     * @return The email address of the collaborator
     */
    public String getEmail() {
        return m_email;
    }

    /**
     * Returns the first name of the collaborator
     *
     * @return The first name of the collaborator
     */
    public String getFirstName() {
        return m_firstName;
    }

    /**
     * Returns the last name of the collaborator
     *
     * @return The last name of the collaborator
     */
    public String getLastName() {
        return m_lastName;
    }

    /**
     * Returns the name of the collaborator, the first name followed by the last name.
     *
     * @return The name of the collaborator
     */
    public String getName() {
        // The two names are joined by a single space, e.g. "Ann" and "Lee" give "Ann Lee".
        return String.format("%s %s", m_firstName, m_lastName);
    }

    @Override
    protected void generateDataInfo(JSONObject jsonObject) {
        // All four keys are required. JSONObject.getString throws JSONException for a missing key,
        // so construction fails rather than leaving a field unset.
        m_id = jsonObject.getString("id");
        m_email = jsonObject.getString("email");
        m_firstName = jsonObject.getString("firstName");
        m_lastName = jsonObject.getString("lastName");
    }
}
