/*
 * Holds a department region's id and name as a plain serializable data object with getters and
 * setters.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * Region (区块) inside a department.
 */
public class DepartmentRegion implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
