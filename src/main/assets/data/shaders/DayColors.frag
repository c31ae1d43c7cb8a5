#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float contrastIntensity;
uniform float lightIntensity;
uniform float sepiaIntensity;
uniform float darkIntensity;
uniform float grayscaleIntensity;

// Contrast, light, sepia, grayscale and darkness, each mixed in by its intensity.
void main() {
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    vec3 rgb = color.rgb;
    rgb = mix(rgb, (rgb - 0.5) * 1.5 + 0.5, contrastIntensity);
    rgb = mix(rgb, vec3(1.0), lightIntensity * 0.5);
    float gray = dot(rgb, vec3(0.299, 0.587, 0.114));
    rgb = mix(rgb, vec3(gray) * vec3(1.2, 1.0, 0.8), sepiaIntensity);
    rgb = mix(rgb, vec3(gray), grayscaleIntensity);
    rgb = mix(rgb, vec3(0.0), darkIntensity * 0.5);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), color.a);
}
