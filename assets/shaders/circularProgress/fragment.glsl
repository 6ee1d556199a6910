#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float start_angle;
uniform float end_angle;

// Shows the part of the image between start_angle and end_angle (radians, around its centre).
void main() {
    vec2 p = v_texCoords - vec2(0.5);
    float angle = atan(p.y, p.x);
    if (angle < start_angle || angle > end_angle) {
        discard;
    }
    gl_FragColor = v_color * texture2D(u_texture, v_texCoords);
}
