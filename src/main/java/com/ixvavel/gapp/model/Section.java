/*
 * Tree of named sections read from JSON by Gson, each with optional subsections and a list of
 * LaneInfo entries. The helpers list subsection names, list featured titles, and flatten every
 * lane in the tree depth first.
 */
package com.ixvavel.gapp.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements Serializable {
    /**
     * Tag names used as section names; getFeaturedTitles looks for TAG_HERO.
     */
    public static final String TAG_ALL = "#all";

    public static final String TAG_PROMOTE = "##promote";
    public static final String TAG_HERO = "#hero";
    public static final String TAG_PICK = "#pick";
    public static final String TAG_NEW_RELEASE = "#new-release";

    @SerializedName("name")
    public String name;
    @SerializedName("ttl")
    public String title;
    @SerializedName("img")
    public String imageUrl;

    @SerializedName("subs")
    public List<Section> subsections;
    /**
     * No SerializedName, so Gson maps it by the field name lanes.
     */
    private List<LaneInfo> lanes;
    public boolean featured;

    public Section() {

    }

    public Section(String name, String title, boolean featured) {
        this.name = name;
        this.title = title;
        this.featured = featured;
    }

    public List<LaneInfo> getLanes() {
        return lanes;
    }

    public void setLanes(List<LaneInfo> lanes) {
        this.lanes = lanes;
    }

    /**
     * Null when there are no subsections; otherwise the names in list order.
     */
    public List<String> getSubsectionNames() {
        if (subsections == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (Section s : subsections) {
            result.add(s.name);
        }
        return result;
    }

    /**
     * Adds a #hero subsection at the front when none exists, changing the list in place; later
     * calls find it and add no second one. The new entry takes this section's featured flag. With
     * name News, featured true and subsections a (featured) and b, the result is News #hero
     * followed by a's title.
     */
    public List<String> getFeaturedTitles() {
        if (subsections == null) {
            return null;
        }
        if (!this.hasSubsection(Section.TAG_HERO)) {
            subsections.add(0, new Section(Section.TAG_HERO, this.name + " " + Section.TAG_HERO, this.featured));
        }
        List<String> result = new ArrayList<String>();
        for (Section s : subsections) {
            if (s.featured) {
                result.add(s.title);
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match on each subsection name.
     */
    private boolean hasSubsection(String name) {
        for (Section s : subsections) {
            if (s.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public List<LaneInfo> getAllLanes() {
        ArrayList<LaneInfo> result = new ArrayList<LaneInfo>();
        collectLanes(this, result);
        return result;
    }

    /**
     * Adds a section's own lanes before descending into its subsections in order.
     */
    private void collectLanes(Section section, List<LaneInfo> result) {
        if (section.lanes != null) {
            result.addAll(section.lanes);
        }
        if (section.subsections == null) {
            return;
        }
        for (Section s : section.subsections) {
            collectLanes(s, result);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
