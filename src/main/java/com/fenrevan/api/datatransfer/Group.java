package com.fenrevan.api.datatransfer;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class to get the information about the groups of a bim project
 */
public class Group extends DataTransferObject {
    private static final String URLKEY = "group";

    /**
     * Creates a new group by the given token
     *
     * @param token The token
     */
    public Group(String token) {
        m_authToken = token;
    }

    /**
     * Returns all the groups of the related project
     *
     * @return all the groups of the related project
     * @throws IOException If the data inside the json is empty
     */
    public GroupInfo[] getGroupInfos() throws IOException {
        // prepareAccessInfoForObjectData must run first. An unread array and an empty one both
        // throw IOException instead of returning a zero-length array.
        if (m_jsonArrayData == null || m_jsonArrayData.isEmpty()) {
            throw new IOException("Group is empty." + String.valueOf(m_jsonArrayData));
        }
        int amount = m_jsonArrayData.length();
        GroupInfo[] groups = new GroupInfo[amount];
        for (int i = 0; i < amount; i++) {
            JSONObject object = m_jsonArrayData.getJSONObject(i);
            groups[i] = new GroupInfo(object);
        }
        return groups;
    }

    @Override
    public void prepareAccessInfoForObjectData(String id) throws IOException {
        // e.g. id "p1" reads from "group/p1".
        String url = URLKEY + "/" + id;
        readArrayData(url);
    }
}
