// Stands in for the cocos2d-android engine's CCAction: something a node runs over frames.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
    protected CCNode target;
    private int tag;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    // Also restarts an action that ran before.
    public void start(CCNode node) {
        target = node;
    }

    public void stop() {
        target = null;
    }

    // Advances by dt seconds. Returns the part of dt left over once the action has finished, or
    // a negative number while it is still running.
    public abstract float step(float dt);
}
