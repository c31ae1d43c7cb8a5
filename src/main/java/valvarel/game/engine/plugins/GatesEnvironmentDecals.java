/*
 * Decorates the gates environment with one pooled sprite per arc region. apply obtains the sprites
 * and stores them by index, and resize places them. Index 0 goes at the left edge at half the
 * height, and index 1 goes flush right at 60% of the height. resize reads the array that apply
 * fills, so apply must run first and at least two regions are needed.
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

public final class GatesEnvironmentDecals implements EnvironmentDecals {
    private final PooledSpriteActor[] actors;
    private final XTextureRegion[] arcs;

    public GatesEnvironmentDecals(Shared shared) {
        arcs = shared.assets.getAssets(GameAssets.class).regions.environmentArcs;
        actors = new PooledSpriteActor[arcs.length];
    }

    @Override
    public void apply(Group environmentGroup, DayController.WeatherInfo weather) {
        XTextureRegion[] regions = arcs;
        PooledSpriteActor[] decalActors = actors;

        int rSize = regions.length;

        for (int i = 0; i < rSize; i++) {
            // Each call obtains fresh actors from the libGDX pool and overwrites the array slots.
            PooledSpriteActor actor = Pools.obtain(PooledSpriteActor.class);
            actor.setRegion(regions[i]);

            environmentGroup.addActor(actor);

            decalActors[i] = actor;
        }
    }

    @Override
    public void resize(float width, float height) {
        final Actor leftActor = actors[0];
        final Actor rightActor = actors[1];

        leftActor.setPosition(0, height * 0.5f);
        // The right arc is offset by its own width so that its right edge meets the screen edge;
        // at a width of 800 and an arc width of 200, x is 600.
        rightActor.setPosition(width - rightActor.getWidth(), height * 0.6f);
    }
}
