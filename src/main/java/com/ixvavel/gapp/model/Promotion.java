/*
 * Holds a named promotion with its discount and description, set by the constructor and left as
 * public mutable fields.
 */
package com.ixvavel.gapp.model;

public class Promotion {
    public String name;
    public float discount;
    public String description;

    public Promotion(String name, float discount, String description) {
        this.name = name;
        this.discount = discount;
        this.description = description;
    }
}
