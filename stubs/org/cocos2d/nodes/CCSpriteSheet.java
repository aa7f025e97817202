// Stands in for the cocos2d-android engine's CCSpriteSheet: a node holding one texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSpriteSheet extends CCNode {
    private CCTexture2D texture;

    public static CCSpriteSheet spriteSheet(String imagePath) {
        CCSpriteSheet s = new CCSpriteSheet();
        s.texture = CCTextureCache.sharedTextureCache().addImage(imagePath);
        return s;
    }
}
