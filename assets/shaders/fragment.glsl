#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_mask;
uniform float start_angle;
uniform float end_angle;

// The image masked by the alpha of u_mask, within the arc from start_angle to end_angle.
void main() {
    vec2 p = v_texCoords - vec2(0.5);
    float angle = atan(p.y, p.x);
    if (angle < start_angle || angle > end_angle) {
        discard;
    }
    vec4 color = v_color * texture2D(u_texture, v_texCoords);
    gl_FragColor = vec4(color.rgb, color.a * texture2D(u_mask, v_texCoords).a);
}
