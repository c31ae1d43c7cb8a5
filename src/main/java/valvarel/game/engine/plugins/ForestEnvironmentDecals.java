/*
 * Decorates the forest environment with one pooled sprite per wood region and, in windy weather,
 * makes the trees sway. apply obtains the actors, adds them to the group and stores them by region
 * index. resize later places them by that index, so apply has to run before resize, and at least
 * four regions are required. Indices 0 to 3 are taken as left-top, right-top, right-bottom and
 * left-bottom.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;

import valvarel.DayController;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.util.InterpolationExt;

import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledSpriteActor;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class ForestEnvironmentDecals implements EnvironmentDecals {
    /**
     * Parallel to woods: actors[i] shows woods[i] once apply has run.
     */
    private final PooledSpriteActor[] actors;
    private final XTextureRegion[] woods;

    public ForestEnvironmentDecals(Shared shared) {
        woods = shared.assets.getAssets(GameAssets.class).regions.environmentWoods;
        actors = new PooledSpriteActor[woods.length];
    }

    @Override
    public void apply(Group environmentGroup, DayController.WeatherInfo weather) {
        XTextureRegion[] regions = woods;
        PooledSpriteActor[] decalActors = actors;

        int rSize = regions.length;

        for (int i = 0; i < rSize; i++) {
            PooledSpriteActor actor = Pools.obtain(PooledSpriteActor.class);
            actor.setRegion(regions[i]);

            environmentGroup.addActor(actor);

            decalActors[i] = actor;
        }

        // Sway the trees in the wind, each starting at a random phase
        if (weather.isWind()) {
            // The sway amplitude scales with wind intensity; for example, an intensity of 0.5
            // gives 1.5.
            final float movement = 3f * weather.getWindProp().getIntensity();

            final Actor leftTopActor = decalActors[0];
            final Actor rightTopActor = decalActors[1];
            final Actor rightBottomActor = decalActors[2];
            final Actor leftBottomActor = decalActors[3];

            // Moves the rotation origin of the right-side trees to their right edge, so they pivot
            // at the screen edge the same way the left trees pivot at their default origin.
            rightBottomActor.setOriginX(rightBottomActor.getWidth());
            rightTopActor.setOriginX(rightTopActor.getWidth());

            // Left trees rotate to the negative amplitude and right trees to the positive one,
            // each repeating a 0.6 s step with vibeLine easing, so the two sides move as mirror
            // images.
            leftBottomActor.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(-movement, 0.6f, InterpolationExt.vibeLine))));
            rightBottomActor.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(movement, 0.6f, InterpolationExt.vibeLine))));
            leftTopActor.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(-movement, 0.6f, InterpolationExt.vibeLine))));
            rightTopActor.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(movement, 0.6f, InterpolationExt.vibeLine))));

            // Advances each actor by a random fraction of one 0.6 s period, so the four trees
            // start out of phase instead of in lockstep.
            leftBottomActor.act(0.6f * MathUtils.random(0, 1f));
            rightBottomActor.act(0.6f * MathUtils.random(0, 1f));
            leftTopActor.act(0.6f * MathUtils.random(0, 1f));
            rightTopActor.act(0.6f * MathUtils.random(0, 1f));
        }
    }

    @Override
    public void resize(float width, float height) {
        // The bottom pair sits at 45% of the height and the top pair at 65%; at a height of 1000
        // that gives y = 450 and y = 650.
        final float alignY1 = height * 0.45f;
        final float alignY2 = height * 0.65f;

        final Actor leftTopActor = actors[0];
        final Actor rightTopActor = actors[1];
        final SpriteActor rightBottomActor = actors[2];
        final Actor leftBottomActor = actors[3];

        leftBottomActor.setPosition(0, alignY1);
        // Right-side trees are placed flush with the right edge; at a width of 800 and a sprite
        // width of 120, x is 680.
        rightBottomActor.setPosition(width - rightBottomActor.getWidth(), alignY1);
        leftTopActor.setPosition(0, alignY2);
        rightTopActor.setPosition(width - rightTopActor.getWidth(), alignY2);
    }
}
