/*
 * Holds a store house id and num, both exposed through plain getters and setters on a serializable
 * object.
 */
package com.melvoza.model;

import java.io.Serializable;

/**
 * Store house (仓库); num is its label.
 */
public class StoreHouse implements Serializable {
    private Integer id;
    private String num;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
