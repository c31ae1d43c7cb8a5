/*
 * Plays one streamed track at a time and tracks its playing and paused state. It pushes stored
 * volume, pan, loop and delegate settings onto the StreamedAudio each time playback starts.
 * play(source) swaps tracks: it stops the current track, releases it when it was created on
 * demand, takes the new audio away from any stream that holds it, and starts playing. A
 * StreamedAudio calls unbind back on its previous holder when another stream claims it.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.Disposable;

public class SoundtrackStream extends BaseFeedbackStream implements Disposable {

    /**
     * Callback base with no-op defaults; override only the events of interest.
     */
    public static class Delegate {

        public void onCurrentSoundtrackLooped(SoundtrackStream soundtrackStream, int loopCount) {

        }
        public void onCurrentSoundtrackFinished(SoundtrackStream soundtrackStream) {

        }
    }
    /**
     * Forwards the audio's loop and finish callbacks to this stream's delegate, passing the stream
     * instead of the audio.
     */
    private final StreamedAudio.Delegate audioDelegate = new StreamedAudio.Delegate() {

        @Override
        public void onAudioLooped(StreamedAudio audio, int loopCount) {
            if (delegate != null) {
                delegate.onCurrentSoundtrackLooped(SoundtrackStream.this, loopCount);
            }
        }

        @Override
        public void onAudioFinished(StreamedAudio audio) {
            if (delegate != null) {
                delegate.onCurrentSoundtrackFinished(SoundtrackStream.this);
            }
        }
    };

    private StreamedAudio audio;
    private StreamedAudioSource audioSource;
    private Delegate delegate;

    private float volume = 1;
    private float pan;
    private boolean loop = true;
    private boolean paused, playing;

    public SoundtrackStream() {

    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (audio != null) {
            audio.setVolume(volume);
        }
    }
    public float getVolume() {
        return volume;
    }

    public void setPan(float pan) {
        this.pan = pan;
        if (audio != null) {
            audio.setPan(pan);
        }
    }
    public float getPan() {
        return pan;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        if (audio != null) {
            audio.setLoop(loop);
        }
    }
    public boolean isLoop() {
        return loop;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }
    public Delegate getDelegate() {
        return delegate;
    }

    public boolean hasAudio() {
        return audio != null;
    }

    /**
     * With identity false this calls equals on the argument, so the argument must be non-null.
     */
    public boolean resourceEquals(StreamedAudio audio, boolean identity) {
        return identity ? (audio == this.audio) : audio.equals(this.audio);
    }

    public StreamedAudioSource getAudioSource() {
        return audioSource;
    }

    /**
     * Starts a stopped track or resumes a paused one, and only while enabled. Properties are
     * reapplied every time because the audio may have been swapped or changed since it was last
     * played.
     */
    public void play() {
        if (this.isEnabled() && audio != null && (paused || !playing)) {
            applyProperties();
            audio.bind(this);
            audio.play();

            paused = false;
            playing = true;
        }
    }
    /**
     * The order matters. Stop first, then dispose the current on-demand audio. unbind detaches the
     * new audio from any other stream before this one binds it in play(). A null source leaves the
     * current audio in place unless dispose released it.
     */
    public void play(StreamedAudioSource audioSource) {
        if (isPlaying() || isPaused()) {
            stop();
        }
        dispose();
        if (audioSource != null) {
            final StreamedAudio streamedAudio = audioSource.getStreamedAudio();
            streamedAudio.unbind();
            audio = streamedAudio;
            this.audioSource = audioSource;
            play();
        }
    }
    public void stop() {
        // Clears both flags, so a later play() restarts the track instead of treating it as
        // paused.
        if (audio != null && (playing || paused)) {
            playing = false;
            paused = false;
            audio.stop();
        }
    }
    public void pause() {
        if (audio != null && playing) {
            playing = false;
            paused = true;
            audio.pause();
        }
    }

    public boolean isPlaying() {
        return playing;
    }
    public boolean isPaused() {
        return paused;
    }

    private void applyProperties() {
        audio.setVolume(volume);
        audio.setLoop(loop);
        audio.setDelegate(audioDelegate);
        audio.setPan(pan);
    }

    /**
     * Enabling starts the track if it is stopped or paused, not only if it is paused; disabling
     * pauses it.
     */
    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        if (flag) {
            if (!isPlaying()) {
                play();
            }
        }else {
            pause();
        }
    }

    @Override
    public boolean toggle() {
        final boolean result = super.toggle();
        if (result) {
            if (!isPlaying()) {
                play();
            }
        }else {
            pause();
        }
        return result;
    }

    /**
     * Releases the audio only when the source created it on demand, for example a Loader.
     * Preloaded audio, such as atlas entries, stays owned by its holder, and the fields stay set.
     */
    @Override
    public void dispose() {
        if (audioSource != null && !audioSource.hasStreamedAudioLoaded()) {
            audio.dispose();
            audio = null;
            audioSource = null;
        }
    }

    /**
     * Called by StreamedAudio when another stream takes the audio; ignored if this stream has
     * since moved to a different track.
     */
    protected void unbind(StreamedAudio audio) {
        if (audio == this.audio) {
            playing = false;
            paused = false;

            dispose();

            this.audio = null;
        }
    }
}
