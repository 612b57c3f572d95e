/*
 * Decodes bitmaps for Glide from streams whose bytes must first pass through a decrypting cipher.
 * Each constructor forwards its arguments unchanged to the matching StreamBitmapDecoder
 * constructor, so pooling, format and downsampling behave as in the base class; only decode
 * differs.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDecoder;

import java.io.InputStream;

import melnevex.lib.AppUtils;

public class EncryptedStreamBitmapDecoder extends StreamBitmapDecoder {
    public EncryptedStreamBitmapDecoder(Context context) {
        super(context);
    }

    public EncryptedStreamBitmapDecoder(BitmapPool bitmapPool) {
        super(bitmapPool);
    }

    public EncryptedStreamBitmapDecoder(Context context, DecodeFormat decodeFormat) {
        super(context, decodeFormat);
    }

    public EncryptedStreamBitmapDecoder(BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        super(bitmapPool, decodeFormat);
    }

    public EncryptedStreamBitmapDecoder(Downsampler downsampler, BitmapPool bitmapPool, DecodeFormat decodeFormat) {
        super(downsampler, bitmapPool, decodeFormat);
    }

    // Wraps the stream in a decrypting stream before the default decoding.
    @Override
    public Resource<Bitmap> decode(final InputStream stream, int width, int height) {
        // A fresh cipher is built on each call, so every stream gets its own cipher state. The
        // requested width and height pass through untouched and apply to the decrypted image.
        return super.decode(new org.bouncycastle.crypto.io.CipherInputStream(stream, AppUtils.createDecryptCipher(false)), width, height);
    }
}
