/*
 * FXML controller for the login form. The start button logs in through the shared panel, and only
 * after a successful login with remember checked does it ask the panel to register the token.
 */
package com.fenrevan.extension.ui;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public final class LoginPane extends ControlPane implements Initializable {
    @FXML
    private TextField m_txtUserName;
    @FXML
    private PasswordField m_txtPassword;
    @FXML
    private Label m_lbError;
    @FXML
    private CheckBox m_chkRemember;
    
    private String m_error;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The localized error text is read once from the bundle, which must contain label.error.
        m_error = rb.getString("label.error");
        m_lbError.setText("");
    }    
    
    @FXML
    private void onClickStartButton(ActionEvent event) {
        String errorText = "";
        if (m_fenrevan.userLogin(m_txtUserName.getText(), m_txtPassword.getText())) {
            if (m_chkRemember.isSelected()) {
                m_fenrevan.registerToken();
            }
        } else { 
            errorText = m_error;
        }
        // Runs after both success and failure, so a successful attempt clears any earlier error.
        m_lbError.setText(errorText);
    }
}
