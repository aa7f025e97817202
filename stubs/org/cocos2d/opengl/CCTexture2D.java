// Stands in for the cocos2d-android engine's CCTexture2D: an image's pixel size.
package org.cocos2d.opengl;

public class CCTexture2D {
    public final int width;
    public final int height;

    public CCTexture2D(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
