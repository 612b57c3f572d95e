/*
 * Book variant that keeps the mature flag in its own field, bound to the JSON key isMatureContent,
 * and overrides the parent's accessors so both read and write that field.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.catalogapi.response.Book2;

public class MatureContentOption extends Book2 {

    @JsonProperty("isMatureContent")
    private boolean matureContent2;

    @Override
    public void setMatureContent(boolean matureContent) {
        this.matureContent2 = matureContent;
    }

    @Override
    public boolean isMatureContent() {
        return this.matureContent2;
    }

}
