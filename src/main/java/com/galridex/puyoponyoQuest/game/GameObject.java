/*
 * The base for board pieces. It wraps one cocos2d sprite plus logical position, speed and
 * acceleration fields. Adding, removing, showing, hiding and positioning tolerate a null sprite.
 * Scaling, fading, invisible and onExit dereference it directly, so they require one.
 */
package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Util;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class GameObject {

    public CCSprite mySprite;
    public int myType;

    public float myX;
    public float myY;
    public float mySpeedX;
    public float mySpeedY;
    public float myAccY;

	public void addSpriteIn(CCNode layer) {
        if (mySprite != null) layer.addChild(mySprite);
	}

    public void addSpriteIn(CCNode layer, int zLayer) {
        if (mySprite != null) layer.addChild(mySprite, zLayer);
    }

    public void removeSprite() {
        if ( mySprite != null ) {
            // Removes the sprite without cleanup and drops the reference, so later null-checked
            // calls become no-ops.
            mySprite.removeFromParentAndCleanup(false);
            mySprite = null;
        }
    }

    public void show() {

        if ( mySprite != null ) {

            mySprite.setVisible(true);
        }
    }

    public void hide() {

        if ( mySprite != null ) {

            mySprite.setVisible(false);
        }
    }

    /**
     * Stores the logical coordinates and places the sprite at Util.pos of them.
     */
    public void setPosX(final float x,final float y){
        myX = x;
        myY = y;
        if ( mySprite != null ) {
            mySprite.setPosition(Util.pos(x, y));
        }
    }

    public void setScale(float scale) {
        mySprite.setScale(scale);
    }

    public void fadeIn ( float time ) {
        // Opacity is zeroed first so the fade always starts fully transparent.
        mySprite.setOpacity(0);
        mySprite.runAction(CCFadeIn.action(time));
    }

    public void fadeOut ( float time ) {
        mySprite.runAction(CCFadeOut.action(time));
        mySprite.runAction(CCSequence.actions(
                CCFadeOut.action(time),
                CCCallFunc.action(this, "invisible")));
    }

    /**
     * Called by name through CCCallFunc at the end of fadeOut.
     */
    public void invisible () {
        mySprite.setVisible(false);
    }

    public void onExit() {
        mySprite.removeSelf();
    }
}
