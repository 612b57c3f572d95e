/*
 * Holds a widget that Jackson reads from JSON, with child widgets nested in the Subwidgets list
 * and extra values carried as key/value pairs in OptionalParams. Average rating, review count and
 * save text are not mapped from JSON. Each is looked up by name in OptionalParams on the first
 * getter call and then kept in its field. The values -1, -1 and null mean "not read yet".
 */
package melnevex.lib.widget.api;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WidgetInfo2 {
    @JsonProperty("Description")
    private String description;

    @JsonProperty("HeadImageUrl")
    private String headImageUrl;

    @JsonProperty("Id")
    private String widgetId;

    @JsonProperty("ImageUrl")
    private String imageUrl;

    @JsonProperty("ItemCode")
    private String itemCode;

    @JsonProperty("ItemType")
    private int itemType;

    @JsonProperty("LinkUrl")
    private String linkUrl;

    @JsonProperty("OptionalParams")
    private List<KeyValue> optionalParams;

    @JsonProperty("OrderWidget")
    private int orderWidget;

    @JsonProperty("ParentId")
    private int parentId;

    @JsonProperty("ParentPredefinedId")
    private String parentPredefinedId;

    @JsonProperty("PredefinedId")
    private String predefinedId;

    @JsonProperty("Price")
    private String price;

    @JsonProperty("Subwidgets")
    private List<WidgetInfo2> subwidgets;

    @JsonProperty("Title")
    private String title;

    @JsonProperty("Type")
    private int type;

    @JsonProperty("RemainingIssue")
    private int remainingIssue;

    /**
     * -1 means not yet read from the optional parameters; 0 is stored when the parameter is
     * absent.
     */
    private double averageRating = -1;

    private int numberOfReview = -1;

    /**
     * null means not yet read; an empty string means the parameter was absent.
     */
    private String save;

    @JsonProperty("ReserverCount")
    private int reserverCount;

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDescription() {
        return description;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getWidgetId() {
        return widgetId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getItemCode() {
        return itemCode;
    }

    public int getItemType() {
        return itemType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<KeyValue> getOptionalParams() {
        return optionalParams;
    }

    public int getOrderWidget() {
        return orderWidget;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentPredefinedId() {
        return parentPredefinedId;
    }

    public String getPredefinedId() {
        return predefinedId;
    }

    public String getPrice() {
        return price;
    }

    public List<WidgetInfo2> getSubwidgets() {
        return subwidgets;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getRemainingIssue() {
        return remainingIssue;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getReserverCount() {
        return reserverCount;
    }

    /**
     * An "AverageRating" value of "4.5" gives 4.5, and a missing parameter gives 0. A value that
     * is not a number makes parseDouble throw, and nothing is stored, so the next call parses
     * again.
     */
    public double getAverageRating() {
        if (averageRating == -1.) {
            KeyValue param = findOptionalParam("AverageRating");
            if (param == null) {
                averageRating = 0;
            } else {
                averageRating = Double.parseDouble(param.getValue());
            }
        }
        return averageRating;
    }

    /**
     * "NumberOfReview" must parse as a whole number: "12" gives 12, while "12.0" makes parseInt
     * throw and nothing is stored.
     */
    public int getNumberOfReview() {
        if (numberOfReview == -1) {
            KeyValue param = findOptionalParam("NumberOfReview");
            if (param == null) {
                numberOfReview = 0;
            } else {
                numberOfReview = Integer.parseInt(param.getValue());
            }
        }
        return numberOfReview;
    }

    /**
     * Returns the raw "Save" value with no parsing; the empty string marks an absent parameter, so
     * it is looked up only once.
     */
    public String getSave() {
        if (save == null) {
            KeyValue param = findOptionalParam("Save");
            if (param == null) {
                save = "";
            } else {
                save = param.getValue();
            }
        }
        return save;
    }

    /**
     * Returns the first entry whose key equals the name exactly, matching case; gives null when
     * there is no list or no match.
     */
    private KeyValue findOptionalParam(String paramName) {
        if (optionalParams == null)
            return null;
        for (KeyValue param : optionalParams) {
            if (param.getKey().equals(paramName))
                return param;
        }
        return null;
    }
}
