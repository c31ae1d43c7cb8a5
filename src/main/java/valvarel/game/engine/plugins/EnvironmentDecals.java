/*
 * Adds decoration actors to an environment group for the given weather and repositions them on
 * resize.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.scenes.scene2d.Group;

import valvarel.DayController;

public interface EnvironmentDecals {
    void apply(Group environmentGroup, DayController.WeatherInfo weather);

    void resize(float width, float height);
}
