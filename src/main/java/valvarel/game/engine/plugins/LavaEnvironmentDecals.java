/*
 * Decorates the lava environment with one pooled sprite per horn region, added to the group in
 * apply and stored by index for resize. resize puts horn 0 at the left edge at 30% of the height,
 * and horns 1 and 2 flush right at 80% and 25% of the height. Because resize reads the array that
 * apply fills, apply must come first and at least three regions are needed.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;

import valvarel.DayController;
import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledSpriteActor;

public final class LavaEnvironmentDecals implements EnvironmentDecals {
    private final PooledSpriteActor[] actors;
    private final XTextureRegion[] horns;

    public LavaEnvironmentDecals(Shared shared) {
        horns = shared.assets.getAssets(GameAssets.class).regions.environmentHorns;
        actors = new PooledSpriteActor[horns.length];
    }

    @Override
    public void apply(Group environmentGroup, DayController.WeatherInfo weather) {
        PooledSpriteActor[] decalActors = actors;
        XTextureRegion[] regions = horns;

        int rSize = regions.length;

        for (int i = 0; i < rSize; i++) {
            PooledSpriteActor actor = Pools.obtain(PooledSpriteActor.class);
            actor.setRegion(regions[i]);
            environmentGroup.addActor(actor);
            // The index ties each sprite to its region and to the position that resize assigns to
            // it.
            decalActors[i] = actor;
        }
    }

    @Override
    public void resize(float width, float height) {
        final Actor leftHorn = actors[0];
        final Actor rightTopHorn = actors[1];
        final Actor rightBottomHorn = actors[2];

        leftHorn.setPosition(0, (height * 0.3f));
        // Both right horns are offset by their own width to touch the right edge; at a width of
        // 800 and a horn width of 150, x is 650, with y at 0.8 and 0.25 of the height.
        rightTopHorn.setPosition(width - rightTopHorn.getWidth(), (height * 0.8f));
        rightBottomHorn.setPosition(width - rightBottomHorn.getWidth(), (height * 0.25f));
    }
}
