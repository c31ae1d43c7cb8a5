package galmetia.resources;

import com.badlogic.gdx.utils.ArrayMap;

public class ParticleEffectAtlas extends BaseAtlas<ParticleEffect> {

    public ParticleEffectAtlas(int size) {
        super(size);
    }

    @Override
    public void dispose() {
        // The atlas owns its effects: each one is disposed before the map is cleared.
        final ArrayMap<String, ParticleEffect> map = this.getMap();
        for (int i = 0, n = map.size; i < n; ++i) {
            map.getValueAt(i).dispose();
        }
        map.clear();
    }
}
