// Stands in for the cocos2d-android engine's CCScene: the root of a scene tree, filling the
// window.
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
    protected CCScene() {
        fillWindow();
    }

    public static CCScene node() {
        return new CCScene();
    }
}
