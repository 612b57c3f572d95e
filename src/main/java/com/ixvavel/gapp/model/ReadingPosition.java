/*
 * A serializable reader location: an int position plus the id of the current paragraph. Gson can
 * fill it from JSON, or code can build it directly.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReadingPosition implements Serializable {
    @SerializedName("current_position")
    protected int position = 0;

    @SerializedName("current_paragraph_id")
    protected String paragraphId;

    /**
     * When Gson uses this constructor, a JSON object without current_position leaves position at 0
     * and paragraphId null.
     */
    public ReadingPosition() { }

    public ReadingPosition(int position, String paragraphId) {
        this.position = position;
        this.paragraphId = paragraphId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getParagraphId() { return paragraphId; }

    public void setParagraphId(String paragraphId) { this.paragraphId = paragraphId; }
}
