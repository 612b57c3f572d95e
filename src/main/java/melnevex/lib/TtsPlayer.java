/*
 * Speaks text by cutting it into chunks of at most 20 characters and streaming each chunk as audio
 * from a URL through one MediaPlayer. speak resets the position to the start. The completion
 * listener then calls playNextChunk, so chunks play one after another until offset reaches the
 * text length.
 */
package melnevex.lib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.net.URLEncoder;

public class TtsPlayer {

    private Context context;
    private MediaPlayer player;
    private String text;
    private int offset;
    private int textLength;

    public TtsPlayer(Context context) {
        this.context = context;
        player=new MediaPlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                Toast.makeText(TtsPlayer.this.context,"playcompelte",Toast.LENGTH_SHORT).show();
                // Chains to the next chunk, and returns without playing once the whole text has
                // been used.
                playNextChunk(TtsPlayer.this.text);
            }
        });
    }

    public void speak(String text) {
        this.text = text;
        this.textLength = text.length();
        this.offset = 0;

        playNextChunk(text);
    }


    private void playNextChunk(String text) {
        try {

            if( this.textLength-this.offset <= 0) {
                return;
            }

            String chunk;
            // For a 45-character text this yields characters 0–20, then 20–40, then the last 5,
            // with offset ending at 45.
            if(this.textLength-this.offset > 20) {
                chunk = text.substring(this.offset,this.offset+20);
                this.offset += 20;
            }
            else {
                chunk = text.substring(this.offset);
                this.offset = this.textLength;
            }

            // Streams the chunk as speech from the Google Translate TTS endpoint
            String encodeText = URLEncoder.encode(chunk, "utf-8");
            Log.d("LYu.TTS", encodeText);
            Uri voice = Uri.parse("http://translate.google.com/translate_tts?tl=th&q="+encodeText);
            player.reset();
            player.setDataSource(context,voice);
            // prepare blocks while the stream is fetched. Any exception here returns before start
            // is called, so no completion callback fires and the remaining chunks are never
            // played.
            player.prepare();

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        player.start();

    }


}
