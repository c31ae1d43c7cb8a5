/*
 * Keeps named in-memory sounds and owns them: disposing the atlas disposes every sound, then
 * empties the map.
 */
package galmetia.resources;

import com.badlogic.gdx.utils.ArrayMap;

public class LoadedAudioAtlas extends BaseAtlas<LoadedAudio> {

    public LoadedAudioAtlas() {
        super(0);
    }

    @Override
    public void dispose() {
        final ArrayMap<String, LoadedAudio> map = this.getMap();
        for (int i = 0, n = map.size; i < n; ++i) {
            map.getValueAt(i).dispose();
        }
        // Emptied only after the loop, so no disposed sound stays reachable by name.
        map.clear();
    }
}
