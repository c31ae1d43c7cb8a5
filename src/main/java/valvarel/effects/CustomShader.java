package valvarel.effects;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public abstract class CustomShader extends ShaderProgram {
    public CustomShader(String vertexData, String fragmentData) {
        super(vertexData, fragmentData);
    }

    // Called whenever a uniform value changes; does nothing by default.
    protected void change() {
    }

    public void flush() {
        apply();
    }

    /**
     * Uniforms can only be set while the program is bound, hence begin before and end after.
     */
    public void apply() {
        begin();
        applyUniforms();
        end();
    }

    protected abstract void applyUniforms();
}
