// Stands in for the cocos2d-android engine's CCSequence: runs its actions one after another,
// passing each one's leftover time to the next.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCAction {
    private final CCAction[] actions;
    private int current;

    private CCSequence(CCAction[] actions) {
        this.actions = actions;
    }

    public static CCSequence actions(CCAction first, CCAction... rest) {
        CCAction[] all = new CCAction[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return new CCSequence(all);
    }

    @Override
    public void start(CCNode node) {
        super.start(node);
        current = 0;
        actions[0].start(node);
    }

    // Stops early when a callback has stopped this sequence.
    @Override
    public float step(float dt) {
        while (current < actions.length) {
            dt = actions[current].step(dt);
            if (dt < 0 || target == null) return -1;
            if (++current < actions.length) actions[current].start(target);
        }
        return dt;
    }
}
