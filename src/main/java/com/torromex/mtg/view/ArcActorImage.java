/*
 * Image drawn through a caller-supplied shader that receives start and end angles, in radians, as
 * uniforms; the actor is a square whose side is twice the radius.
 */
package com.torromex.mtg.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;

public class ArcActorImage extends Image {
    private float radius;
    private ShaderProgram shader;
    private float degreeStart;
    private float degreeEnd;

    public ArcActorImage(float r, float degreeStart, float degreeEnd, ShaderProgram shader) {
        super();
        this.radius = r;
        this.shader = shader;
        this.degreeStart = degreeStart;
        this.degreeEnd = degreeEnd;

        setScaling(Scaling.fill);
        // Diameter square: a radius of 50 gives a 100 by 100 actor.
        setSize(this.radius * 2f, this.radius * 2f);
        setDegrees(degreeStart, degreeEnd);
        setPosition(0,0);
    }

    public void setDegrees(float degreeStart, float degreeEnd) {
        this.degreeStart = degreeStart;
        this.degreeEnd = degreeEnd;

        // Uniforms can only be set while the program is bound, hence begin and end; the values
        // persist in the program, so draw() does not resend them.
        shader.begin();
        shader.setUniformf("start_angle", this.degreeStart * MathUtils.degreesToRadians);
        shader.setUniformf("end_angle", this.degreeEnd * MathUtils.degreesToRadians);
        shader.end();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The shader is swapped in only around this draw call, and resetting to null restores the
        // batch default for later actors.
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDegreeStart() {
        return degreeStart;
    }

    public void setDegreeStart(float degreeStart) {
        this.degreeStart = degreeStart;
        setDegrees(degreeStart, degreeEnd);
    }

    public float getDegreeEnd() {
        return degreeEnd;
    }

    public void setDegreeEnd(float degreeEnd) {
        this.degreeEnd = degreeEnd;
        setDegrees(degreeStart, degreeEnd);
    }
}
