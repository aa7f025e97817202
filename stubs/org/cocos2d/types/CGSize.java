// Stands in for the cocos2d-android engine's CGSize: a width and height.
package org.cocos2d.types;

public class CGSize {
    public float width;
    public float height;

    public static CGSize make(float w, float h) {
        CGSize s = new CGSize();
        s.width = w;
        s.height = h;
        return s;
    }
}
