/*
 * A plain serializable record holding an id and a description. Being Serializable, it can travel
 * in an Intent or Bundle as one value.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * Business record a workflow task belongs to.
 */
public class BusinessObject implements Serializable {
    private Integer id;
    private String description;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
