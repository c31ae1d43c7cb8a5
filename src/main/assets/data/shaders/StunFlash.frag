#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec2 resolution;
uniform float intensity;

// A pale blue flash, brightest at the middle of the screen.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    float fade = 1.0 - 0.5 * distance(gl_FragCoord.xy / resolution, vec2(0.5));
    gl_FragColor = vec4(mix(color.rgb, vec3(0.6, 0.8, 1.0), clamp(intensity * fade, 0.0, 1.0)), color.a);
}
