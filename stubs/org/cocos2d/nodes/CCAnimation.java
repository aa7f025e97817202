// Stands in for the cocos2d-android engine's CCAnimation: frames shown for a delay each.
package org.cocos2d.nodes;

import java.util.ArrayList;

public class CCAnimation {
    public final float delay;
    public final ArrayList<CCSpriteFrame> frames;

    private CCAnimation(float delay, ArrayList<CCSpriteFrame> frames) {
        this.delay = delay;
        this.frames = frames;
    }

    public static CCAnimation animation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
        return new CCAnimation(delay, frames);
    }
}
