package galmetia.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

/**
 * A sound held whole in memory, the counterpart of {@link StreamedAudio}. Each play returns the id
 * of its instance, which the setters take.
 */
public class LoadedAudio implements Disposable {
    private final Sound sound;

    public LoadedAudio(FileHandle file) {
        this.sound = Gdx.audio.newSound(file);
    }

    public long play(float volume, float pitch, float pan) {
        return sound.play(volume, pitch, pan);
    }

    public void setVolume(long id, float volume) {
        sound.setVolume(id, volume);
    }

    public void setPitch(long id, float pitch) {
        sound.setPitch(id, pitch);
    }

    public void setPan(long id, float pan, float volume) {
        sound.setPan(id, pan, volume);
    }

    @Override
    public void dispose() {
        sound.dispose();
    }
}
