package com.dalsato.allevents.organizer.model;

/**
 * One row of the form data dialog: a field's label (name), its type ("text" or "image") and its
 * value. The two-argument constructor makes a "text" row.
 */
public class FormKeyObj {
    private String name;
    private String type = "text";
    private String value;

    public FormKeyObj() {
    }

    public FormKeyObj(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
