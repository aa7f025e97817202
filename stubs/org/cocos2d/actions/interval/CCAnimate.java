// Stands in for the cocos2d-android engine's CCAnimate: shows an animation's frames on its
// sprite for the animation's delay each, and can put the original frame back at the end.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
    private final CCAnimation animation;
    private final boolean restoreOriginalFrame;
    private CCSpriteFrame originalFrame;

    private CCAnimate(CCAnimation animation, boolean restoreOriginalFrame) {
        super(animation.delay * animation.frames.size());
        this.animation = animation;
        this.restoreOriginalFrame = restoreOriginalFrame;
    }

    public static CCAnimate action(CCAnimation animation) {
        return action(animation, true);
    }

    public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
        return new CCAnimate(animation, restoreOriginalFrame);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        originalFrame = ((CCSprite) node).displayedFrame();
    }

    // A missing (null) frame leaves the one before it showing.
    @Override
    protected void update(float t) {
        int n = animation.frames.size();
        CCSpriteFrame frame = t >= 1 && restoreOriginalFrame ? originalFrame
                : n == 0 ? null : animation.frames.get(Math.min(n - 1, (int) (t * n)));
        if (frame != null) ((CCSprite) target).setDisplayFrame(frame);
    }
}
