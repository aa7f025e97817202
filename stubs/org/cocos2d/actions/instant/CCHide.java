// Stands in for the cocos2d-android engine's CCHide: makes its node invisible.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;

public class CCHide extends CCAction {
    public static CCHide action() {
        return new CCHide();
    }

    @Override
    public float step(float dt) {
        target.setVisible(false);
        return dt;
    }
}
