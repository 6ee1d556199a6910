/*
 * An Image drawn through a mask shader, so the icon texture is cut by a square mask image.
 * Scaling.fill makes the picture cover the bounds while keeping its aspect ratio. createShader
 * loads the shared shader and mask once per asset manager, and draw switches the batch to that
 * shader for this actor only.
 */
package com.torromex.clanplatform.ui.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.torromex.clanplatform.ui.ClansCore;

public class UserIcon extends Image {

    private ShaderProgram shader;

    public UserIcon() {
        super();

        setScaling(Scaling.fill);

        createShader();
    }

    /**
     * finishLoadingAsset blocks until the asset is ready, so the first icon can stall a frame
     * while the shader loads and compiles.
     */
    private void createShader() {
        AssetManager manager = ClansCore.getInstance().getResourceManager().getAssetManager();
        // One program serves every icon; the asset manager holds it and releases it when disposed.
        if (!manager.isLoaded("clans/shaders/userIconMask/vertex.glsl")) {
            ShaderProgramLoader.ShaderProgramParameter files = new ShaderProgramLoader.ShaderProgramParameter();
            files.fragmentFile = "clans/shaders/userIconMask/fragment.glsl";
            manager.load("clans/shaders/userIconMask/vertex.glsl", ShaderProgram.class, files);
        }
        manager.finishLoadingAsset("clans/shaders/userIconMask/vertex.glsl");
        shader = manager.get("clans/shaders/userIconMask/vertex.glsl");

        shader.begin();
        // The sampler uniforms name texture units: the icon samples unit 0 and the mask samples
        // unit 4.
        shader.setUniformi("u_texture", 0);
        shader.setUniformi("u_mask", 4);
        shader.end();

        if (!manager.isLoaded("clans/shaders/userIconMask/square_mask.png")) {
            manager.load("clans/shaders/userIconMask/square_mask.png", Texture.class);
        }
        manager.finishLoadingAsset("clans/shaders/userIconMask/square_mask.png");
        Texture mask = manager.get("clans/shaders/userIconMask/square_mask.png");
        // bind(4) leaves unit 4 active; switching back to unit 0 makes the batch bind icon
        // textures where u_texture samples.
        mask.bind(4);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Setting a shader flushes the batch, and resetting it to null restores the default shader
        // for the actors drawn after this one.
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }
}
