/*
 * Extractor and SeekMap for no format: sniff always answers false, so it is never chosen by
 * sniffing, and the seek map reports not seekable with position 0 for every time.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.google.android.exoplayer.extractor.SeekMap;

import java.io.IOException;

// Extractor that recognises nothing and extracts nothing
public class CustomExtractor implements Extractor, SeekMap {

    @Override
    public void init(ExtractorOutput output) {

    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        return false;
    }

    /**
     * Returns 0 without consuming any input.
     */
    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        return 0;
    }

    @Override
    public void seek() {

    }

    @Override
    public boolean isSeekable() {
        return false;
    }


    @Override
    public long getPosition(long positionUs) {
        return 0;
    }
}
