/*
 * Keyed store of streamed audio that owns its entries: dispose releases every Music and then
 * empties the map.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.ArrayMap;

public class StreamedAudioAtlas extends BaseAtlas<StreamedAudio> {

    public StreamedAudioAtlas() {
        this(0);
    }
    public StreamedAudioAtlas(int size) {
        super(size);
    }

    @Override
    public void dispose() {
        final ArrayMap<String, StreamedAudio> map = this.getMap();
        // Entries report themselves as already loaded, so SoundtrackStream never disposes them;
        // releasing them is left to this atlas.
        for (int i = 0, n = map.size; i < n; ++i) {
            final StreamedAudio streamedAudio = map.getValueAt(i);
            streamedAudio.dispose();
        }
        map.clear();
    }
}
