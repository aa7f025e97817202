// Stands in for the cocos2d-android engine's CCSprite: a node showing a texture rect, centred
// on its position.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

/**
 * Sprite stub whose frames set its texture, rect and content size; setColor only stores the
 * colour, whereas the engine's CCSprite also tints its vertices with it.
 */
public class CCSprite extends CCNode {
    private CCTexture2D texture;
    private CGRect rect;
    private ccColor3B color = ccColor3B.ccWHITE;

    protected CCSprite() {
        setAnchorPoint(0.5f, 0.5f);
    }

    public static CCSprite sprite(String imagePath) {
        CCTexture2D t = CCTextureCache.sharedTextureCache().addImage(imagePath);
        return sprite(CCSpriteFrame.frame(t, CGRect.make(0, 0, t.width, t.height), null));
    }

    public static CCSprite sprite(String name, boolean isFrame) {
        return isFrame ? sprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name))
                : sprite(name);
    }

    public static CCSprite sprite(CCSpriteFrame frame) {
        CCSprite s = new CCSprite();
        s.setDisplayFrame(frame);
        return s;
    }

    // The frame's texture and rect; the content size is the rect's size.
    public void setDisplayFrame(CCSpriteFrame frame) {
        texture = frame.texture;
        rect = frame.rect;
        setContentSize(rect.size);
    }

    public CCSpriteFrame displayedFrame() {
        return CCSpriteFrame.frame(texture, rect, null);
    }

    public void setTexture(CCTexture2D t) {
        texture = t;
    }

    public CCTexture2D getTexture() {
        return texture;
    }

    public CGRect getTextureRect() {
        return rect;
    }

    public void setColor(ccColor3B c) {
        color = c;
    }
}
