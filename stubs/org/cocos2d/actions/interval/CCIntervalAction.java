// Stands in for the cocos2d-android engine's CCIntervalAction: an action over a duration,
// updated with the fraction done (0..1). A zero duration finishes on its first step.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public abstract class CCIntervalAction extends CCAction {
    protected final float duration;
    private float elapsed;

    protected CCIntervalAction(float duration) {
        this.duration = duration;
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        elapsed = 0;
    }

    @Override
    public float step(float dt) {
        elapsed += dt;
        update(duration > 0 ? Math.min(1, elapsed / duration) : 1);
        return elapsed >= duration ? elapsed - duration : -1;
    }

    protected abstract void update(float t);
}
