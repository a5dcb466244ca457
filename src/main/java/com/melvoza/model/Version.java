/*
 * Describes a version entry as a serializable bean whose equality rests on id alone.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Objects;

public class Version implements Serializable {
    private Boolean descFlag;
    private Integer id;
    private String memo;
    private String name;
    private Boolean read;
    /**
     * Kept as a String rather than a Date, so any text is accepted and sorting by it would compare
     * characters, not times.
     */
    private String releaseTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Version version = (Version) o;
        // Compares id only, so a read and an unread copy of the same version are equal; two
        // versions with null id are also equal.
        return Objects.equals(id, version.id);
    }

    public Boolean getDescFlag() {
        return descFlag;
    }

    public Integer getId() {
        return id;
    }

    public String getMemo() {
        return memo;
    }

    public String getName() {
        return name;
    }

    public Boolean getRead() {
        return read;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    @Override
    public int hashCode() {
        // Hashes only id, matching equals.
        return Objects.hash(id);
    }

    public void setDescFlag(Boolean descFlag) {
        this.descFlag = descFlag;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }
}
