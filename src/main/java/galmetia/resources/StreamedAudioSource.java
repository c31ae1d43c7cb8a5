/*
 * Source of streamed audio; SoundtrackStream disposes audio only when it is not preloaded.
 */
package galmetia.resources;

public interface StreamedAudioSource {
    StreamedAudio getStreamedAudio();
    boolean hasStreamedAudioLoaded();
}
