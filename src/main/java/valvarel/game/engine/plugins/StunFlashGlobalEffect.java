/*
 * Global effect wrapping a flash shader; resize passes only the stage size as the resolution and
 * ignores the viewport size.
 */
package valvarel.game.engine.plugins;

import valvarel.effects.CustomShader;
import valvarel.effects.FlashShader;
import valvarel.game.engine.GameField;

public final class StunFlashGlobalEffect implements GameField.GlobalEffect {
	
	private final FlashShader shader;

	public StunFlashGlobalEffect(FlashShader shader) {
		this.shader = shader;
	}

	@Override public CustomShader getShader() {
		return shader;
	}
	
	@Override public void resize(float stageWidth, float stageHeight, float viewportWidth, float viewportHeight) {
		shader.setResolution(stageWidth, stageHeight);
	}
}
