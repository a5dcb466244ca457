/*
 * Holds the catalogue data for one type: code and name, display text, image and thumbnail links, a
 * sort number, an online flag, a grid of prices, a scrap period and a weight. Every field is a
 * wrapper type with a plain getter and setter, so any of them may be null and nothing is checked
 * on the way in. Equality and hashing rest on id alone. Two objects with different prices but the
 * same id therefore count as one entry in sets and as one map key.
 */
package com.melvoza.model;

import java.io.Serializable;
import java.util.Objects;

public class ExtinguisherType  implements Serializable  {
    /**
     * The only field read by equals and hashCode. Two instances whose id is null compare equal,
     * since Objects.equals(null, null) is true.
     */
    private Integer id;
    private String code;
    private String name;
    private String description;
    private String imageUrl;
    private String thumbImageUrl;
    private Integer sortnum;
    /**
     * Boolean wrapper, so besides true and false it may be null. A condition such as if
     * (getOnline()) throws NullPointerException when it is unset.
     */
    private Boolean online;
    /**
     * Prices are boxed Double, so an unset price is null. Unboxing a null price in arithmetic
     * throws NullPointerException, so check for null before adding or multiplying.
     */
    private Double priceRepair;
    private Double priceNormal;
    private Double priceVip;
    private Double priceSvip;
    private Double priceDiscount;
    /**
     * The four Department prices are separate values next to priceRepair, priceNormal, priceVip
     * and priceSvip. Nothing here derives one set from the other.
     */
    private Double priceRepairDepartment;
    private Double priceNormalDepartment;
    private Double priceVipDepartment;
    private Double priceSvipDepartment;
    private Integer scrapYears;
    private Integer weight;

    /**
     * The field name starts with a capital letter while the accessors are getDiscountDesc and
     * setDiscountDesc. Tools that go through the accessors see a property named discountDesc,
     * whereas tools that read fields directly see DiscountDesc.
     */
    private String DiscountDesc;

    /**
     * The getClass comparison means an instance of a subclass never equals a plain
     * ExtinguisherType, even when both carry the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExtinguisherType that = (ExtinguisherType) o;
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
     * Hashes only id, matching equals. For example, Objects.hash(5) gives 31 * 1 + 5 = 36, and a
     * null id gives 31.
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
     * Changing id changes equals and hashCode. An instance already held in a HashSet or used as a
     * HashMap key will no longer be found after this call.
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
