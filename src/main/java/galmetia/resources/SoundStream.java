/*
 * Groups the sound-effect settings with one looping background soundtrack that is held internally.
 * Sound effects are played only while this stream is enabled. Enabling, disabling or toggling also
 * enables, pauses or resumes the soundtrack. Volume and pan are forwarded to the soundtrack; pitch
 * is only stored here.
 */
package galmetia.resources;

public class SoundStream extends BaseFeedbackStream {
    private final SoundtrackStream soundtrackStream = new SoundtrackStream();

    private float volume = 1, pitch = 1;
    private float pan;

    public SoundStream() {
        soundtrackStream.setLoop(true);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        soundtrackStream.setVolume(volume);
    }
    public float getVolume() {
        return volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }
    public float getPitch() {
        return pitch;
    }

    public void setPan(float pan) {
        this.pan = pan;
        soundtrackStream.setPan(pan);
    }
    public float getPan() {
        return pan;
    }

    /**
     * The gate that SoundEffect.play passes through: when disabled, performPlay is skipped
     * entirely.
     */
    protected void playSoundEffect(SoundEffect soundEffect) {
        if (this.isEnabled()) {
            soundEffect.performPlay();
        }
    }

    public void playSoundtrack() {
        soundtrackStream.play();
    }
    public void playSoundtrack(StreamedAudio audio) {
        soundtrackStream.play(audio);
    }
    public void stopSoundtrack() {
        soundtrackStream.stop();
    }
    public void pauseSoundtrack() {
        soundtrackStream.pause();
    }

    @Override
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        soundtrackStream.setEnabled(flag);
    }

    @Override
    public boolean toggle() {
        // Uses the state that the base toggle returns, so the soundtrack ends up with the same
        // enabled flag.
        final boolean result = super.toggle();
        soundtrackStream.setEnabled(result);
        return result;
    }
}
