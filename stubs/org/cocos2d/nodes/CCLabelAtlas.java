// Stands in for the cocos2d-android engine's CCLabelAtlas: a string of fixed-size glyphs cut
// from a charmap image.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGSize;

public class CCLabelAtlas extends CCNode {
    private CCTexture2D charMap;
    private int itemWidth;
    private int itemHeight;
    private String string;

    // Glyph c is the (c - startChar)th cell of the charmap; only its size matters here.
    public static CCLabelAtlas label(String string, String charMapFile, int itemWidth,
            int itemHeight, char startChar) {
        CCLabelAtlas l = new CCLabelAtlas();
        l.charMap = CCTextureCache.sharedTextureCache().addImage(charMapFile);
        l.itemWidth = itemWidth;
        l.itemHeight = itemHeight;
        l.setString(string);
        return l;
    }

    public void setString(String s) {
        string = s;
        setContentSize(CGSize.make(s.length() * itemWidth, itemHeight));
    }
}
