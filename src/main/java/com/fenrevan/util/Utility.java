package com.fenrevan.util;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.StringJoiner;

import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {

    // JSON object attributes
    public static final String ID = "id";
    public static final String EMAIL = "email";
    public static final String IMAGEID = "imageId";
    public static final String PHONE = "phone";
    public static final String ROLE = "role";
    public static final String FIRSTNAME = "firstName";
    public static final String LASTNAME = "lastName";
    public static final String CREATIONDATE = "creationDate";
    public static final String PROJECTIDS = "projectIds";
    public static final String TIMESTAMP = "timestamp";

    public static final String USERPREVIEWS = "userPreviews";
    public static final String ISSUECOUNT = "issueCount";
    public static final String MODELSCOUNT = "modelsCount";
    public static final String USERCOUNT = "userCount";
    public static final String LASTACTIVITYTIME = "lastActivityTime";

    public static final String OWNER = "owner";
    public static final String CREATOR = "creator";
    public static final String MODELIDS = "modelIds";
    public static final String ISSUEIDS = "issueIds";
    public static final String DOCUMENTIDS = "documentIds";

    public static final String NAME = "name";
    public static final String EDITDATE = "editDate";
    public static final String ABBREVIATION = "abbreviation";
    public static final String OFFICES = "offices";
    public static final String DISCIPLINES = "disciplines";
    public static final String BUILDINGS = "buildings";
    public static final String LAYERS = "layers";

    public static final String BEARER = "bearer";
    public static final String EXPIRES = "expires";

    public static final String VERSION = "version";
    public static final String PROJECTID = "projectId";
    public static final String USERID = "userId";
    public static final String FILEIDS = "fileIds";
    public static final String CHANGEDFILEID = "changedFileId";
    public static final String CHANGEDFILE = "changedFile";
    public static final String FILEID = "fileId";
    public static final String FILENAME = "fileName";
    public static final String DISCIPLINE = "discipline";
    public static final String BUILDING = "building";
    public static final String FLOOR = "floor";
    public static final String AUTHORUSERID = "authorUserId";
    public static final String AUTHOR = "author";
    public static final String CHANGSETID = "changSetId";
    public static final String GROUPIDS = "groupIds";
    public static final String NODES = "nodes";

    public static final String GLOBALID = "globalId";
    public static final String ELEMENTID = "elementId";
    public static final String ELEMENTNAME = "elementName";
    public static final String ELEMENTTYPE = "elementType";
    public static final String SHAPEID = "shapeId";
    public static final String STYLEIDS = "styleIds";

    public static final String CONTAINSELEMENTIDS = "containElementIds";
    public static final String CONTAINEDINELEMENTIDS = "containedInElementIds";
    public static final String DECOMPOSITIONELEMENTIDS = "decompositionElementIds";
    public static final String DECOMPOSESELEMENTIDS = "decomposesElementIds";
    public static final String TYPE = "type";

    public static final String LASTFILEVERSIONID = "lastFileVersionId";
    public static final String HASSHAPE = "hasShape";
    public static final String BOUNDS = "bounds";
    public static final String CENTER = "center";
    public static final String SIZE = "size";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Z = "z";

    public static final String ELEMENTIDS = "elementIds";
    public static final String PROPERTYGROUPS = "propertyGroups";
    public static final String DESCRIPTION = "description";
    public static final String PROPERTIES = "properties";
    public static final String VALUE = "value";
    public static final String UNIT = "unit";
    public static final String CHANGEDDATE = "changedDate";

    public static final String MATERIALS = "materials";
    public static final String SET = "set";
    public static final String THICKNESS = "thickness";

    // Maximum number of ids per uri part
    public static final int LIMIT = 128;

    public static final String DISCIPLINEMETADATAIDS = "disciplineMetaDataIds";
    public static final String BUILDINGMETADATAIDS = "buildingMetaDataIds";
    public static final String LAYERMETADATAIDS = "layerMetaDataIds";
    public static final String DISCIPLINEMETADATAID = "disciplineMetaDataId";
    public static final String BUILDINGMETADATAID = "buildingMetaDataId";
    public static final String FLOORMETADATAID = "floorMetaDataId";

    public static final String COLLABORATORID = "collaboratorId";
    public static final String ROLEDEFINITIONID = "roleDefinitionId";
    public static final String ISALLOWED = "isAllowed";
    public static final String ACTION = "action";
    public static final String ACTIONS = "actions";
    public static final String CREATORID = "creatorId";
    public static final String COLLABORATORROLES = "collaboratorRoles";
    public static final String COLLABORATORROLEDEFINITIONS = "collaboratorRoleDefinitions";

    public static final String EMPTY = "";

    /**
     * Returns null, not an empty set, when the array is empty, so callers must check for null.
     * Duplicate strings collapse into one entry and array order is not kept.
     */
    public static HashSet<String> getStringListFromJsonObjectByKey(JSONObject jsonObject, String key) {
        // org.json throws JSONException if the key is missing or not an array, and getString below
        // throws if an element is not a string.
        JSONArray jsonArray = jsonObject.getJSONArray(key);
        if (jsonArray.length() <= 0) {
            return null;
        }

        HashSet<String> stringList = new HashSet<>();
        for(int i = 0; i < jsonArray.length(); ++i) {
            String element = jsonArray.getString(i);
            stringList.add(element);
        }
        return stringList;
    }

    /**
     * Helper method to get id list for uri
     * @param ids list of ids
     * @return query in uri form ("[id],[id],...")
     */
    public static String getUriFromIds(String[] ids) {
        // Ids are joined as given, with no encoding. An empty input yields an empty string.
        StringJoiner uri = new StringJoiner(",");
        for (String s : ids) {
            uri.add(s);
        }
        return uri.toString();
    }

    /**
     * Helper method to get id list for uri - separated into smaller parts, if id size is too large
     * @param ids list of ids
     * @return query in uri array form - each array item holding at most LIMIT ids
     */
    public static String[] getUriArrayFromIds(String[] ids) {
        // Splits into LIMIT-sized chunks plus one shorter chunk for any remainder. For example,
        // 300 ids give loop 2 and remainder 44, so three entries holding 128, 128 and 44 ids. 256
        // ids give exactly two full entries. An empty input gives an empty array.
        int loop = ids.length / LIMIT;
        int remainder = ids.length % LIMIT;
        int size = remainder > 0 ? loop + 1 : loop;

        String[] uriArray = new String[size];
        for (int i = 0; i < loop; ++i) {
            int begin = LIMIT * i;
            String[] subIds = new String[LIMIT];
            // Copies a full LIMIT block starting at begin, so each of the first loop entries holds
            // exactly LIMIT ids.
            System.arraycopy(ids, begin, subIds, 0, subIds.length);
            uriArray[i] = getUriFromIds(subIds);
        }

        if (remainder > 0) {
            // The leftover ids start right after the last full block and always go into the final
            // slot, index loop.
            int begin = LIMIT * loop;
            String[] subIds = new String[remainder];
            System.arraycopy(ids, begin, subIds, 0, subIds.length);
            uriArray[loop] = getUriFromIds(subIds);
        }
        return uriArray;
    }

    /**
     * Builds file path by appending file name to the Fenrevan directory
     *
     * @param fileName name of file
     * @return full file path
     */
    public static String getFilePath(String fileName) {
        return Paths.get(getFenrevanPath(), fileName).toString();
    }

    /**
     * Builds directory path to where Fenrevan related data should be saved
     *
     * @return full path to Fenrevan directory
     */
    public static String getFenrevanPath() {
        return Paths.get(getLocalDataDir(), "Fenrevan", "Solibri").toString();
    }

    /**
     * Builds path to the local data directory
     * Takes into account whether application is running on Windows or Mac
     *
     * @return full path to local data directory
     */
    public static String getLocalDataDir() {
        // On Windows this returns LOCALAPPDATA as is, which is null if the variable is unset. The
        // callers then pass it to Paths.get, which throws NullPointerException on null.
        if (isWindows()) {
            return System.getenv("LOCALAPPDATA");
        }
        else {
            // Unix Based system (MacOS)
            return Paths.get(System.getenv("HOME"), "Library", "Caches").toString();
        }
    }

    /**
     * Is the current operating system Windows based?
     * @return true if Windows based, false otherwise
     */
    public static boolean isWindows() {
        // The name is lower-cased so that values such as "Windows 10" match regardless of case.
        String osName = System.getProperty("os.name").toLowerCase();
        return osName.contains("windows");
    }

    /**
     * Creates an Alert window with given message and icon
     *
     * @param message message displayed in alert
     * @param icon window icon, may be null
     */
    public static void alert(String message, Image icon) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Fenrevan");
        // A null header removes the header area, so only the message is shown.
        alert.setHeaderText(null);
        alert.setContentText(message);

        // Set icon into window
        if (icon != null) {
            // The dialog's window is a Stage, and its icon list is where the window icon is set.
            Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(icon);
        }

        // Hide graphic
        alert.getDialogPane().setGraphic(null);
        // Blocks until the user closes the dialog. JavaFX requires this to run on the FX
        // application thread.
        alert.showAndWait();
    }

}
