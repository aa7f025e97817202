// Stands in for the cocos2d-android engine's CCRepeatForever: restarts its action whenever it
// finishes.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
    private final CCAction action;

    private CCRepeatForever(CCAction action) {
        this.action = action;
    }

    public static CCRepeatForever action(CCAction action) {
        return new CCRepeatForever(action);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        action.start(node);
    }

    @Override
    public float step(float dt) {
        float left = action.step(dt);
        if (left >= 0 && target != null) {
            action.start(target);
            action.step(left);
        }
        return -1;
    }
}
