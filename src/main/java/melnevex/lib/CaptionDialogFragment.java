package melnevex.lib;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an image download as the image loader reads it; closing it closes the
 * connection's stream.
 */
public class CaptionDialogFragment extends FilterInputStream {

    public CaptionDialogFragment(InputStream in) {
        super(in);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }
}
