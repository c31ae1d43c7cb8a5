/*
 * Wraps a libGDX Music stream that can be bound to at most one SoundtrackStream at a time. A
 * StreamedAudio is its own already-loaded source. Loader is the lazy source that opens a new Music
 * on each request. The completion listener turns Music completions into loop or finish callbacks
 * on a delegate, which SoundtrackStream installs when it plays.
 */
package galmetia.resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

public class StreamedAudio implements Disposable, StreamedAudioSource {

    /**
     * Each getStreamedAudio call opens a new Music, so the caller owns and must dispose it;
     * returning false tells SoundtrackStream to do so.
     */
    public static class Loader implements StreamedAudioSource {
        private final FileHandle file;
        private final float volume;
        public Loader(FileHandle file, float volume) {
            this.file = file;
            this.volume = volume;
        }

        public StreamedAudio load() {
            return new StreamedAudio(file, volume);
        }
        @Override
        public StreamedAudio getStreamedAudio() {
            return load();
        }

        @Override
        public boolean hasStreamedAudioLoaded() {
            return false;
        }
    }

    public static class Delegate {
        protected void onAudioLooped(StreamedAudio audio, int loopCount) {

        }

        protected void onAudioFinished(StreamedAudio audio) {

        }
    }

    /**
     * While looping, each completion increments and reports the loop count; otherwise it reports
     * the finish.
     */
    private final Music.OnCompletionListener musicListener = new Music.OnCompletionListener() {

        @Override
        public void onCompletion(Music music) {
            if (music.isLooping()) {
                ++loopCounter;
                if (delegate != null) {
                    delegate.onAudioLooped(StreamedAudio.this, loopCounter);
                }
            }else if (delegate != null) {
                delegate.onAudioFinished(StreamedAudio.this);
            }
        }
    };
    private final float initialVolume;
    private final FileHandle file;
    private final Music music;
    /**
     * The stream currently holding this audio; unbind notifies it before releasing it.
     */
    private SoundtrackStream musicStream;
    private Delegate delegate;
    private int loopCounter;

    public StreamedAudio(FileHandle file, float initialVolume) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }
        this.file = file;
        // Needs the libGDX audio backend to be initialized, since the Music is created here.
        this.music = Gdx.audio.newMusic(file);
        this.initialVolume = initialVolume;
        this.music.setOnCompletionListener(musicListener);
    }

    public StreamedAudio(FileHandle file) {
        this(file, 1);
    }

    public FileHandle getFile() {
        return file;
    }

    public float getInitialVolume() {
        return initialVolume;
    }

    /**
     * Only records the holder. Callers should unbind from the previous holder first, as
     * SoundtrackStream.play(source) does.
     */
    protected void bind(SoundtrackStream musicStream) {
        this.musicStream = musicStream;
    }
    protected void unbind() {
        if (musicStream != null) {
            musicStream.unbind(this);
            musicStream = null;
        }
    }

    protected void setVolume(float volume) {
        // Scales the stream volume by the per-file volume; for example, 0.5 × 0.8 plays at 0.4.
        music.setVolume(initialVolume * volume);
    }
    protected void setPan(float pan) {
        // libGDX sets pan and volume together, so the current volume is passed back unchanged.
        music.setPan(pan, music.getVolume());
    }
    protected void setLoop(boolean loop) {
        // The loop count restarts only when looping is turned off.
        if (loop == false) {
            loopCounter = 0;
        }
        music.setLooping(loop);
    }
    protected void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    protected void play() {
        music.play();
    }
    protected void stop() {
        music.stop();
    }
    protected void pause() {
        music.pause();
    }

    @Override
    public void dispose() {
        music.dispose();
    }

    @Override
    public StreamedAudio getStreamedAudio() {
        return this;
    }

    @Override
    public boolean hasStreamedAudioLoaded() {
        return true;
    }
}
