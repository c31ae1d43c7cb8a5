/*
 * A playable sound that remembers its own volume, pitch, pan and last playback id. Playing goes
 * through a SoundStream, which either calls back performPlay or drops the request when the stream
 * is disabled. The setters also adjust the most recently started instance through lastSoundId.
 * That id is -1 until the first play.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.TimeUtils;

public class SoundEffect {

    private final LoadedAudio audio;
    private SoundStream soundStream;

    private long lastSoundId = -1;
    private float volume = 1, pitch = 1;
    private float pan;
    private long lastPlayTime;
    /**
     * Minimum milliseconds between accepted play requests; 0 accepts every call.
     */
    private long playIntervalLimit;

    public SoundEffect(LoadedAudio audio, SoundStream soundStream) {
        this.audio = audio;
        this.soundStream = soundStream;
    }

    /**
     * Copies only the audio and stream; volume, pitch, pan, interval and sound id start from
     * defaults.
     */
    public SoundEffect(SoundEffect soundEffect) {
        if (soundEffect == null) {
            throw new IllegalArgumentException("sound effect cannot be null.");
        }
        this.audio = soundEffect.audio;
        this.soundStream = soundEffect.soundStream;
    }

    public SoundEffect(LoadedAudio audio) {
        this(audio, null);
    }

    public void setLastSoundId(long lastSoundId) {
        this.lastSoundId = lastSoundId;
    }
    public long getLastSoundId() {
        return lastSoundId;
    }

    public void setPlayIntervalLimit(long millis) {
        playIntervalLimit = millis;
    }
    public long getPlayIntervalLimit() {
        return playIntervalLimit;
    }

    public LoadedAudio getAudio() {
        return audio;
    }

    public void setSoundStream(SoundStream soundStream) {
        this.soundStream = soundStream;
    }
    public SoundStream getSoundStream() {
        return soundStream;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (audio != null) {
            audio.setVolume(lastSoundId, volume);
        }
    }
    public float getVolume() {
        return volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        audio.setPitch(lastSoundId, pitch);
    }
    public float getPitch() {
        return pitch;
    }

    public void setPan(float pan) {
        this.pan = pan;
        audio.setPan(lastSoundId, pan, volume);
    }
    public float getPan() {
        return pan;
    }

    /**
     * Throttles by wall-clock time. With a 100ms limit, calls at 1000 and 1100 are passed on and a
     * call at 1050 is dropped. The timestamp is updated before the stream's enabled check, so a
     * request swallowed by a disabled stream still starts a new interval. Without a stream nothing
     * happens.
     */
    public void play() {
        if (soundStream != null) {
            final long now = TimeUtils.millis();
            if (now - lastPlayTime >= playIntervalLimit) {
                lastPlayTime = now;
                soundStream.playSoundEffect(this);
            }
        }
    }

    /**
     * Called back by SoundStream; records the new instance id so that later setters address it.
     */
    protected void performPlay() {
        lastSoundId = audio.play(volume, pitch, pan);
    }
}
