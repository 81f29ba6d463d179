package com.fenrevan.extension.ui;

import com.solibri.smc.api.model.Component;
import com.fenrevan.usecase.interactor.UsecaseInteractor;
import com.fenrevan.util.Utility;

import javafx.scene.image.Image;

import netscape.javascript.JSObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge between the page script and the model. Outgoing calls go through functions on the JS
 * object m_fenrevanWeb.
 */
public abstract class BaseWebConnector {

    protected final JSObject m_fenrevanWeb;
    protected final UsecaseInteractor m_usecase;

    public BaseWebConnector(JSObject object){
        m_fenrevanWeb = object;
        m_usecase = new UsecaseInteractor();
    }

    public void registerLanguage(boolean isGerman){
        m_fenrevanWeb.call("registerLanguage", isGerman);
    }

    public void alertAPI(String message) {
        Utility.alert(message, getFenrevanIcon());
    }

    public void setLocation(String location){
        m_fenrevanWeb.call("setLocation", location);
    }

    /**
     * ids is a comma-separated list. With null, nothing is looked up and nothing is sent back.
     */
    public void requestElementNames(String ids){
        if (ids != null){
            Component[] components = m_usecase.getComponents(splitString(ids));
            int length = components.length;
            JSONArray names = new JSONArray();
            for (int i = 0; i < length; i++) {
                names.put(makeComponentJsObjectFromComponent(components[i]));
            }
            // Names go back as one JSON array string of objects with ifcName and ifcGuid.
            m_fenrevanWeb.call("registerElementNames", names.toString());
        }
    }

    protected Image getFenrevanIcon() {
        // icon.png is resolved relative to the runtime class's package.
        // Loaded from its URL, so the image closes the stream it reads.
        return new Image(getClass().getResource("icon.png").toExternalForm());
    }

    protected String[] splitString(String bunch){
        // Parts are not trimmed, so "a, b" yields "a" and " b".
        return bunch.split(",");
    }

    protected JSONObject makeComponentJsObjectFromComponent(Component component) {
        JSONObject jsObject = new JSONObject();
        jsObject.put("ifcName", component.getName());
        jsObject.put("ifcGuid", component.getGUID());
        return jsObject;
    }
}
