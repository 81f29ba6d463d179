/*
 * Import states a model can have: none, downloaded, new or update.
 */
package com.fenrevan.extension.ui;

public enum  ImportedState {
    NONE,
    DOWNLOADED,
    NEW,
    UPDATE,
}
