/*
 * Holds a user's profile as Gson maps it from JSON, with private fields behind getters and
 * setters.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {
    /**
     * An int, so a missing id reads as 0.
     */
    @SerializedName("id")
    private int userId;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    /**
     * Integer, so a missing coins or verified value stays null, which callers must tell apart from
     * 0.
     */
    @SerializedName("coins")
    private Integer coins;
    @SerializedName("verified")
    private Integer verified;
    @SerializedName("promotion_code")
    private String promotionCode;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Integer getCoins() {
        return coins;
    }

    public void setCoins(Integer coins) {
        this.coins = coins;
    }

    public Integer getVerified() {
        return verified;
    }

    public void setVerified(Integer verified) {
        this.verified = verified;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }
}
