/*
 * Global effect wrapping a radial blur shader: getShader hands the shader out, and resize passes
 * the stage size as its resolution and the viewport size as its viewport.
 */
package valvarel.game.engine.plugins;

import valvarel.effects.CustomShader;
import valvarel.effects.RadialBlurShader;
import valvarel.game.engine.GameField;

public final class RadialBlurGlobalEffect implements GameField.GlobalEffect {
	
	private final RadialBlurShader shader;

	public RadialBlurGlobalEffect(RadialBlurShader shader) {
		this.shader = shader;
	}
	
	@Override public CustomShader getShader() {
		return shader;	
	}
	
	@Override public void resize(float stageWidth, float stageHeight, float viewportWidth, float viewportHeight) {
		shader.setResolution(stageWidth, stageHeight);
		shader.setViewport(viewportWidth, viewportHeight);
	}
}
