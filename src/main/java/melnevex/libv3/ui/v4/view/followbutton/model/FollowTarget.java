package melnevex.libv3.ui.v4.view.followbutton.model;

import melnevex.lib.data.type.ContentType;

/**
 * Whatever a follow button is bound to; getKind() should return one of the ObFollowView KIND_
 * values.
 */
public interface FollowTarget {
    ContentType getContentType();

    /*
     * Binders describe the target under either set of names below; each name of the first set
     * falls back to its partner of the second.
     */

    default int getId() {
        return getTargetId();
    }

    default int getKind() {
        return getTargetType();
    }

    default String getName() {
        return getTargetName();
    }

    default int getTargetId() {
        return 0;
    }

    default int getTargetType() {
        return 0;
    }

    default String getTargetName() {
        return getTitle();
    }

    default String getTitle() {
        return null;
    }

    /**
     * How deep the target sits in its category tree (widget lists tell it; the follow button does
     * not read it).
     */
    default int getDepth() {
        return 0;
    }
}
