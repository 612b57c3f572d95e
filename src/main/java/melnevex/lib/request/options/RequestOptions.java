/*
 * Carries a request's name and path plus an active flag, a state and an optional extra string, and
 * can be serialized. Instances come from Builder, whose cache setting becomes the active flag.
 * State starts at STATE_FIRST, and extra stays null until it is set.
 */
package melnevex.lib.request.options;

import java.io.Serializable;

public class RequestOptions implements Serializable {


    public static final int STATE_FIRST =0;
    public static final int STATE_SECOND =1;
    public static final int STATE_THIRD =2;

    private int state;

    private String name;

    private String path;

    private boolean active = true;

    private String extra;

    /**
     * Copies name, path and cache from the builder, so later changes to the builder do not affect
     * this object.
     */
    public RequestOptions(Builder builder) {
        this.name = builder.name;
        this.path = builder.path;
        this.active = builder.cache;
        state=STATE_FIRST;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Name and path are fixed at construction and cache defaults to true. Each setter returns the
     * builder, so calls can be chained before build.
     */
    public  static class Builder {
        private final String name;
        private final String path;

        private boolean cache = true;
        private boolean secure = true;

        public Builder(final String name, final String path) {
            this.name = name;
            this.path = path;
        }

        public Builder disableCache() {
            this.cache = false;
            return this;
        }

        public Builder enableCache() {
            this.cache = true;
            return this;
        }

        public Builder enableSecure() {
            this.secure = true;
            return this;
        }

        public Builder disableSecure() {
            this.secure = false;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(this);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * The STATE_ constants cover 0 to 2, but any int is stored as given.
     */
    public void setState(int state) {
        this.state = state;
    }
}
