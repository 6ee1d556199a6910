/*
 * Draws an image through a shader that takes an angle range in radians as the start_angle and
 * end_angle uniforms, and maps a progress value from 0 to 1 onto that range. The shader is either
 * passed in by the caller or taken from a shared asset that is loaded on demand. draw installs it
 * on the batch, reapplies the current value, draws, then puts back the batch's default shader.
 */
package com.torromex.digga.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.clanplatform.ui.ClansCore;

public class CircularProgressBar extends Image {

    private static final float DEGREE_START = -180.f;
    private float value = 0;
    private Direction direction = Direction.Counterclockwise;

    private ShaderProgram shader;

    public CircularProgressBar(Texture texture) {
        this(texture, null);
    }

    public CircularProgressBar(Texture texture, ShaderProgram program) {
        super(texture);
        if (program == null) {
            AssetManager manager = ClansCore.getInstance().getResourceManager().getAssetManager();
            // One program serves every bar; the asset manager holds it and releases it when disposed.
            if (!manager.isLoaded("shaders/circularProgress/vertex.glsl")) {
                ShaderProgramLoader.ShaderProgramParameter files = new ShaderProgramLoader.ShaderProgramParameter();
                files.fragmentFile = "shaders/circularProgress/fragment.glsl";
                manager.load("shaders/circularProgress/vertex.glsl", ShaderProgram.class, files);
            }
            // Blocks until the program is loaded, so the get below can return it.
            manager.finishLoadingAsset("shaders/circularProgress/vertex.glsl");
            shader = manager.get("shaders/circularProgress/vertex.glsl");
            // Texture unit 0 is selected only when no program is passed in.
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        } else {
            shader = program;
        }

        shader.begin();
        // Both angles start at -π, an empty range, which matches a value of 0.
        shader.setUniformf("start_angle", (float) Math.toRadians(DEGREE_START));
        shader.setUniformf("end_angle", (float) Math.toRadians(DEGREE_START));
        shader.end();

        this.setScaling(Scaling.fill);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setShader(shader);
        // The program may serve other bars too, so this bar's angles are set again before drawing.
        setValue(value);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Values outside 0 to 1 are ignored, leaving the old value and uniforms in place.
        if (value > 1.f || value < 0.f) return;
        this.value = value;

        shader.begin();
        // Counterclockwise fixes start at -π and moves end: 0.25 gives 0.25*360-180 = -90°, so the
        // range is -π to -π/2, and 1 reaches π. Clockwise fixes end at π and moves start downward:
        // 0.25 gives -(90-180) = 90°, so the range is π/2 to π.
        if (direction == Direction.Clockwise) {
            shader.setUniformf("end_angle", MathUtils.PI);
            shader.setUniformf("start_angle", (float) Math.toRadians(-(value*360+DEGREE_START)));
        } else {
            shader.setUniformf("end_angle", (float) Math.toRadians(value*360+DEGREE_START));
            shader.setUniformf("start_angle", -MathUtils.PI);
        }
        shader.end();
    }

    public void setDirection(Direction direction) {
        // The uniforms aren't updated here; the next draw reapplies the value with the new
        // direction.
        this.direction = direction;
    }

    public enum Direction {
        Clockwise(1), Counterclockwise(-1);

        int sign;
        /**
         * Any sign of zero or above becomes 1, and any negative sign becomes -1.
         */
        Direction(int sign) { this.sign = (sign >= 1 || sign > -1) ? 1 : -1; }
        public int getSign() { return sign; }
    }
}
