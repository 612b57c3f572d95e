/*
 * Holds the book and audio parts of cross-sale data, bound from the JSON keys "book" and "audio";
 * with getters only, Jackson fills the annotated private fields directly.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Cross-sale object containing book and audio cross-sale info.
 */
public class CrossSaleInfo {
    @JsonProperty("book")
    private BookCrossSaleInfo book;
    @JsonProperty("audio")
    private AudioCrossSaleInfo audio;

    public AudioCrossSaleInfo getAudio() {
        return audio;
    }

    public BookCrossSaleInfo getBook() {
        return book;
    }
}
