/*
 * Name and value pair in which both parts are strings.
 */
package com.syvivia.common.model;

public class dic extends namevalue<String> {
    public dic(String title, String value)
    {
        super(title, value);
    }
}
