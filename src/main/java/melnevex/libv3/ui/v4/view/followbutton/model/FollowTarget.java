package melnevex.libv3.ui.v4.view.followbutton.model;

import melnevex.lib.data.type.ContentType;

/**
 * Whatever a follow button is bound to; getKind() should return one of the ObFollowView KIND_
 * values.
 */
public interface FollowTarget {
    int getId();
    ContentType getContentType();
    int getKind();
    String getName();
}
