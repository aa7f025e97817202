// Stands in for the cocos2d-android engine's CCTransitionScene: a scene that runs the incoming
// scene and, once its duration is over, leaves that scene running (see CCDirector).
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCTransitionScene extends CCScene {
    public final float duration;
    public final CCScene inScene;

    protected CCTransitionScene(float duration, CCScene scene) {
        this.duration = duration;
        inScene = scene;
        addChild(scene);
    }
}
