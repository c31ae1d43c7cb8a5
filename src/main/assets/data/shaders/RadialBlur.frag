#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 resolution;
uniform vec2 point;
uniform float intensity;

// Blurs along the lines that run out of point (in stage coordinates), more with intensity.
void main() {
    vec2 delta = (v_texCoords - point / resolution) * intensity * 0.02;
    vec4 sum = vec4(0.0);
    for (int i = 0; i < 8; i++) {
        sum += texture2D(u_texture, v_texCoords - delta * float(i));
    }
    gl_FragColor = v_color * sum / 8.0;
}
