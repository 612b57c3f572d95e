package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.e.d_2;
import com.google.android.exoplayer.e.e_2;
import com.google.android.exoplayer.e.f_2;
import com.google.android.exoplayer.e.h_2;
import com.google.android.exoplayer.e.j_2;

import java.io.IOException;

// Extractor that recognises nothing and extracts nothing
public class CustomExtractor implements d_2, j_2 {

    @Override
    public void init(f_2 output) {

    }

    @Override
    public boolean sniff(e_2 input) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public int read(e_2 input, h_2 seekPosition) throws IOException, InterruptedException {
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
