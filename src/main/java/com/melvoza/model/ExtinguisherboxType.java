/*
 * Describes one box type with the same set of fields as the extinguisher type model. These are
 * code, name, description, image and thumbnail links, sort number, online flag, repair, normal,
 * vip, svip and discount prices, the matching department prices, scrap years, weight and a
 * discount description. Values pass through plain accessors with no checks, and every field is a
 * wrapper, so null stands for unset. Equality and hashing use id only.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Objects;

public class ExtinguisherboxType implements Serializable {
    /**
     * Sole key for equals and hashCode. Keep it stable while the object sits in a hash-based
     * collection, or lookups will miss it.
     */
    private Integer id;
    private String code;
    private String name;
    private String description;
    private String imageUrl;
    private String thumbImageUrl;
    private Integer sortnum;
    /**
     * Three-state flag: true, false or null. Unboxing it directly in a condition throws
     * NullPointerException when it has never been set.
     */
    private Boolean online;
    /**
     * Boxed Double prices stay null until set. Reading one into a primitive double without a null
     * check throws NullPointerException.
     */
    private Double priceRepair;
    private Double priceNormal;
    private Double priceVip;
    private Double priceSvip;
    private Double priceDiscount;
    /**
     * Department prices are stored independently of the matching non-department prices and are
     * never computed from them here.
     */
    private Double priceRepairDepartment;
    private Double priceNormalDepartment;
    private Double priceVipDepartment;
    private Double priceSvipDepartment;
    private Integer scrapYears;
    private Integer weight;

    /**
     * The field name is capitalised. Mapping through the accessors exposes it as discountDesc,
     * while direct field access exposes it as DiscountDesc.
     */
    private String DiscountDesc;

    /**
     * Because getClass must match exactly, an ExtinguisherboxType never equals an
     * ExtinguisherType, even when both carry the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtinguisherboxType that = (ExtinguisherboxType) o;
        return Objects.equals(id, that.id);
    }

    public String getCode() {
        return this.code;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDiscountDesc() {
        return this.DiscountDesc;
    }

    public Integer getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public Double getPriceDiscount() {
        return this.priceDiscount;
    }

    public Double getPriceNormal() {
        return this.priceNormal;
    }

    public Double getPriceNormalDepartment() {
        return this.priceNormalDepartment;
    }

    public Double getPriceRepair() {
        return this.priceRepair;
    }

    public Double getPriceRepairDepartment() {
        return this.priceRepairDepartment;
    }

    public Double getPriceSvip() {
        return this.priceSvip;
    }

    public Double getPriceSvipDepartment() {
        return this.priceSvipDepartment;
    }

    public Double getPriceVip() {
        return this.priceVip;
    }

    public Double getPriceVipDepartment() {
        return this.priceVipDepartment;
    }

    public Integer getScrapYears() {
        return this.scrapYears;
    }

    public Integer getSortnum() {
        return this.sortnum;
    }

    public String getThumbImageUrl() {
        return this.thumbImageUrl;
    }

    public Integer getWeight() {
        return this.weight;
    }

    /**
     * Built from id alone to stay consistent with equals. For example, an id of 12 hashes to 31 +
     * 12 = 43, and a null id hashes to 31.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscountDesc(String DiscountDesc) {
        this.DiscountDesc = DiscountDesc;
    }

    /**
     * Resetting id on an instance already stored in a HashSet or used as a HashMap key leaves it
     * filed under its old hash.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setPriceDiscount(Double priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public void setPriceNormal(Double priceNormal) {
        this.priceNormal = priceNormal;
    }

    public void setPriceNormalDepartment(Double priceNormalDepartment) {
        this.priceNormalDepartment = priceNormalDepartment;
    }

    public void setPriceRepair(Double priceRepair) {
        this.priceRepair = priceRepair;
    }

    public void setPriceRepairDepartment(Double priceRepairDepartment) {
        this.priceRepairDepartment = priceRepairDepartment;
    }

    public void setPriceSvip(Double priceSvip) {
        this.priceSvip = priceSvip;
    }

    public void setPriceSvipDepartment(Double priceSvipDepartment) {
        this.priceSvipDepartment = priceSvipDepartment;
    }

    public void setPriceVip(Double priceVip) {
        this.priceVip = priceVip;
    }

    public void setPriceVipDepartment(Double priceVipDepartment) {
        this.priceVipDepartment = priceVipDepartment;
    }

    public void setScrapYears(Integer scrapYears) {
        this.scrapYears = scrapYears;
    }

    public void setSortnum(Integer sortnum) {
        this.sortnum = sortnum;
    }

    public void setThumbImageUrl(String thumbImageUrl) {
        this.thumbImageUrl = thumbImageUrl;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

}
