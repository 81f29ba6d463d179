package com.fenrevan.extension.ui;

/**
 * Issue states passed between the panel and the web pages.
 */
public enum IssueStatus {
    NEW,
    UPDATE,
    EXPORT
}
