/*
 * Exposes a flash shader as a game field global effect and forwards the screen width and height to
 * it as its resolution, ignoring the viewport size.
 */
package valvarel.game.engine.plugins;

import valvarel.effects.CustomShader;
import valvarel.effects.FlashShader;
import valvarel.game.engine.GameField;

public final class BombFlashGlobalEffect implements GameField.GlobalEffect {
    private final FlashShader shader;

    public BombFlashGlobalEffect(FlashShader shader) {
        this.shader = shader;
    }

    @Override
    public CustomShader getShader() {
        return shader;
    }

    @Override
    public void resize(float width, float height, float viewportWidth, float viewportHeight) {
        shader.setResolution(width, height);
    }
}
