/*
 * Maps normalized heights in 0..1 onto the band between the wall's vertical midline and the top of
 * the game field, and builds monster move steps in that band. update reads the wall and field
 * sizes and must run before the other methods, because minY, height and width stay zero until it
 * does.
 */
package valvarel.game.engine.utils;

import com.badlogic.gdx.math.Interpolation;

import valvarel.game.engine.GameField;
import valvarel.game.engine.Monster;
import valvarel.game.engine.Wall;
import valvarel.game.engine.steps.MonsterMoveStep;

public final class MonsterPositionManager {
    private final Wall wall;
    private final GameField gameField;

    private float minY;
    private float height;
    private float width;

    public MonsterPositionManager(Wall wall, GameField gameField) {
        this.wall = wall;
        this.gameField = gameField;
    }

    /**
     * height plus minY equals the field height, so y is taken as a share of the whole field and
     * multiplied by speed.
     */
    public float getDuration(float speed, float y) {
        return y / (height + minY) * speed;
    }

    public MonsterMoveStep getMove(float x, float y, float duration, Monster monster) {
        // With wall y 10 and wall height 20, minY is 20; on a field 100 high, height is 80, so y
        // 0.5 maps to 20 + 80 * 0.5 = 60.
        return MonsterMoveStep.obtain(x, minY + height * y, duration, width, height, minY, monster);
    }

    public MonsterMoveStep getMove(float x, float y, float duration, Interpolation interpolation, Monster monster) {
        return MonsterMoveStep.obtain(x, minY + height * y, duration, interpolation, width, height, minY, monster);
    }

    public MonsterMoveStep getMoveY(float y, float duration, Monster monster) {
        return MonsterMoveStep.obtain(0.0f, minY + height * y, duration, width, height, minY, monster);
    }

    public MonsterMoveStep getMoveY(float y, float duration, Interpolation interpolation, Monster monster) {
        return MonsterMoveStep.obtain(0.0f, minY + height * y, duration, interpolation, width, height, minY, monster);
    }

    /**
     * Reverses the mapping used by getMove: 60 gives (60 - 20) / 80 = 0.5.
     */
    public float getYPercent(float y) {
        return (y - minY) / height;
    }

    public void update() {
        minY = wall.getY() + wall.getHeight() * 0.5f;
        height = gameField.getHeight() - minY;
        width = gameField.getWidth();
    }

    public float getMinY() {
        return minY;
    }

    public float getHeight() {
        return height;
    }
}
