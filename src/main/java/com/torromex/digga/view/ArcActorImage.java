/*
 * An image drawn through a caller-supplied shader that gets start and end angles as uniforms,
 * converted from degrees to radians. The image is a square with sides of twice the radius.
 * setDegrees and the single-angle setters send new angles to the shader immediately. draw switches
 * the batch to that shader only for this image. Uniforms belong to the program, so every actor
 * sharing the same shader sees the same angles.
 */
package com.torromex.digga.view;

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

    public ArcActorImage(float radius, float degreeStart, float degreeEnd, ShaderProgram shader) {
        super();
        this.radius = radius;
        this.shader = shader;

        this.degreeStart = degreeStart;
        this.degreeEnd = degreeEnd;

        setScaling(Scaling.fill);
        setSize(this.radius * 2f, this.radius * 2f);
        setDegrees(degreeStart, degreeEnd);
        setPosition(0, 0);
    }

    public void setDegrees(float degreeStart, float degreeEnd) {
        this.degreeStart = degreeStart;
        this.degreeEnd = degreeEnd;
        // Uniforms can be set only while the program is bound, hence the begin and end around
        // them. For example, 90 degrees is sent as about 1.5708 radians.
        shader.begin();
        shader.setUniformf("start_angle", this.degreeStart * MathUtils.degRad);
        shader.setUniformf("end_angle", this.degreeEnd * MathUtils.degRad);
        shader.end();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        // Setting null restores the batch's default shader for the actors drawn after this one.
        batch.setShader(null);
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Only the field changes; the size set from the constructor's radius is left as it was.
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getDegreeStart() {
        return degreeStart;
    }

    public void setDegreeStart(float degreeStart) {
        this.degreeStart = degreeStart;
        setDegrees(this.degreeStart, this.degreeEnd);
    }

    public float getDegreeEnd() {
        return degreeEnd;
    }

    public void setDegreeEnd(float degreeEnd) {
        this.degreeEnd = degreeEnd;
        setDegrees(this.degreeStart, this.degreeEnd);
    }
}
