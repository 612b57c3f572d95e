package melnevex.libv3.ui.v4.detail.ui.common.list.item;

import java.io.Serializable;

/**
 * A followable link of a detail page: its publisher, author or category, with the id, name and
 * picture that the server gives it, and which of these it is (1 publisher, 2 author, 3 primary
 * category, 4 secondary category). The list link is taken but the follow list does not open it.
 */
public class LinkItem implements Serializable {

    private final int id;
    private final String name;
    private final String imageUrl;
    private final int targetType;

    public LinkItem(int id, String name, String linkUrl, String imageUrl, int targetType) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.targetType = targetType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTargetType() {
        return targetType;
    }
}
