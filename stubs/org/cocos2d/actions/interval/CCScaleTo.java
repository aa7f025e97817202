// Stands in for the cocos2d-android engine's CCScaleTo: scales both axes of its node to a value.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
    private final float end;
    private float startX;
    private float startY;

    private CCScaleTo(float duration, float scale) {
        super(duration);
        end = scale;
    }

    public static CCScaleTo action(float duration, float scale) {
        return new CCScaleTo(duration, scale);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        startX = node.getScaleX();
        startY = node.getScaleY();
    }

    @Override
    protected void update(float t) {
        target.setScaleX(startX + (end - startX) * t);
        target.setScaleY(startY + (end - startY) * t);
    }
}
