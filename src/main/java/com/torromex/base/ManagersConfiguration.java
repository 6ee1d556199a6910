/*
 * Holds asset paths under one shared root, used in this package to find fonts, their shaders and a
 * spinner sprite path template with one placeholder.
 */
package com.torromex.base;

class ManagersConfiguration {
    static final String root = "clans/";
    static final String loaderPath = root + "/sprites/%s/spinner.png";

    static final String fontsPath = root + "/fonts/";
    static final String fontsVertexShaderPath = root + "/shaders/distanceFonts/vertex.glsl";
    static final String fontsFragmentShaderPath = root + "/shaders/distanceFonts/fragment.glsl";
}
