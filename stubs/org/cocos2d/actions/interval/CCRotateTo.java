// Stands in for the cocos2d-android engine's CCRotateTo: turns its node through the literal
// difference to the angle (from 0 to -720 is two full turns).
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
    private final float end;
    private float start;

    private CCRotateTo(float duration, float angle) {
        super(duration);
        end = angle;
    }

    public static CCRotateTo action(float duration, float angle) {
        return new CCRotateTo(duration, angle);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        start = node.getRotation();
    }

    @Override
    protected void update(float t) {
        target.setRotation(start + (end - start) * t);
    }
}
