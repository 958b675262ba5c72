/*
 * Plays a bundled ringing sound in a loop through a MediaPlayer and releases it on stop; play and
 * stop just forward to startRingtone and stopRingtone.
 */
package app.prefs;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.zalsarel.cyrador.R;

import java.io.IOException;

// Plays the ringtone in a loop
public class RingtonePlayer {
    public static final String TAG = "w";
    public Context context;
    public MediaPlayer player = null;

    public RingtonePlayer(Context context) {
        // The application context is kept, so the player holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    public void startRingtone() {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Call mode and speakerphone are set even when the ringer mode prevents playback, and
        // stopping does not reset them.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(true);
        // A player is created only for the normal ringer mode; otherwise player stays null.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            this.player = new MediaPlayer();
            // Plays on the notification stream, so that stream's volume applies.
            this.player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            try {
                // The URI points at the raw ringing resource inside this app's package; prepare
                // loads it synchronously before looping playback starts.
                this.player.setDataSource(this.context, Uri.parse("android.resource://" + this.context.getPackageName() + "/" + R.raw.ringing));
                this.player.prepare();
                this.player.setLooping(true);
                this.player.start();
            } catch (IOException e) {
                Log.e(TAG, "Could not setup media player for ringtone");
                // Releasing and nulling the player makes a later stopRingtone a no-op.
                this.player.release();
                this.player = null;
            }
        }
    }

    public void play() {
        startRingtone();
    }

    public void stop() {
        stopRingtone();
    }

    /**
     * Does nothing when no player exists, as after silent mode or a failed setup; otherwise it
     * stops, releases and clears the player so the next start builds a fresh one.
     */
    public void stopRingtone() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }
}
