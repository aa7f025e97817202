/*
 * One cell of the game board. Its type selects a panel sprite and sets its blocking and counting
 * flags. Vertical and horizontal block cells carry a countdown that restarts at 5 to 8, which can
 * be shown on a label. runCounter decrements that countdown, and on expiry it restarts it and
 * plays three expanding shadow pulses. Grid indices map to a position through the gem size plus an
 * offset. The fade-out effects remove the sprite from its parent once they finish.
 */
package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Global;

import java.util.Random;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.types.ccColor3B;

public class Board extends  GameObject {
    public CCLabel displayText;
    public int myFlag;
    public int myI;
    public int myJ;
    /**
     * Set for the empty, block, vertical, horizontal and advanced-block types.
     */
    public boolean isBlock;
    /**
     * False for the empty, vertical and horizontal types, true for all others.
     */
    public boolean isCount;

    private Random m_random;
    /**
     * Countdown value; it stays 0 for types other than the vertical and horizontal blocks.
     */
    private int counter;

    public void createSpriteWithType(int type) {

        myType = type;
        isCount = true;
        myFlag = 0;
        counter = 0;
        displayText = null;

        long seed = System.currentTimeMillis();
        m_random=new Random(seed);

        isBlock = false;

        switch (type) {

            case Global.TYPE_BOARD: {

                mySprite =  CCSprite.sprite("panel_clear.png", true);
                break;
            }
            case Global.TYPE_BOARD_BG: {

                mySprite =  CCSprite.sprite("panel_clear.png", true);
                break;
            }
            case Global.TYPE_BOARD_EMPTY: {

                mySprite =  CCSprite.sprite("panel_block.png", true);
                isBlock = true;
                isCount = false;
                break;
            }
            case Global.TYPE_BOARD2: {

                mySprite =  CCSprite.sprite("panel_clear2.png", true);
                break;
            }
            case Global.TYPE_BOARD_BLOCK: {

                mySprite =  CCSprite.sprite("panel_block2.png", true);
                isBlock = true;
                break;
            }

            case Global.TYPE_BOARD_BLOCK_V: {

                mySprite =  CCSprite.sprite("panel_block_Ver.png", true);
                isBlock = true;
                isCount = false;
                // Math.random() * 4 + 5 truncates to an integer from 5 to 8.
                counter = (int)(Math.random() * 4 + 5);
                break;
            }
            case Global.TYPE_BOARD_BLOCK_H: {

                mySprite =  CCSprite.sprite("panel_block_Hor.png", true);
                isBlock = true;
                isCount = false;
                counter = (int)(Math.random() * 4 + 5);
                break;
            }

            case Global.TYPE_BOARD_BLOCK_ADV: {

                mySprite =  CCSprite.sprite("panel_block2adv.png", true);
                isBlock = true;
                break;
            }
        }
    }

    public void addText() {
        // Only vertical and horizontal blocks get a label, and a second call keeps the first
        // label.
        if ( myType != Global.TYPE_BOARD_BLOCK_H && myType != Global.TYPE_BOARD_BLOCK_V) return;
        if ( displayText != null ) return;
        displayText = CCLabel.makeLabel( "X", "Balthazar Regular.ttf", 60 );
        displayText.setColor( ccColor3B.ccWHITE );
        // The label is placed 4 units above the sprite but is not added to any node here, so the
        // caller must add it.
        displayText.setPosition( mySprite.getPosition().x, mySprite.getPosition().y + 4 );
        displayText.setString( "" + counter );

    }

    public void reset () {

        myFlag = 0;
    }

    public void setIJ( int i, int j ) {
        myI = i;
        myJ = j;
    }

    public void setPosByIJ( int offsetX, int offsetY ) {

        // With a gem width of 80, for example, i = 2 and offsetX = 10 give x = 170.
        setPosX( myI * Global.GEM_OBJECT_WIDTH + offsetX, myJ * Global.GEM_OBJECT_HEIGHT + offsetY );
    }

    /**
     * Invoked by name through CCCallFuncND; tmp is the sprite passed as the action's data.
     */
    public void removePreSprite( Object sender, Object tmp ) {
        ((CCSprite)(tmp)).removeFromParentAndCleanup(true);
    }

    /**
     * Returns true once the countdown reaches zero or below. For types other than vertical and
     * horizontal blocks the counter starts at 0, so the first call gives -1 and returns true, and
     * later calls keep returning true. Vertical and horizontal blocks restart at 5 to 8 instead.
     */
    public boolean runCounter() {
        counter--;
        if (displayText != null) {
            displayText.setString("" + counter);
        }
        if ( counter <= 0 ) {
            if ( myType == Global.TYPE_BOARD_BLOCK_H || myType == Global.TYPE_BOARD_BLOCK_V) {
                counter = (int)(Math.random() * 4 + 5);
                runHVAnimation();
            }
            return true;
        }
        else {
            return false;
        }
    }

    private void runHVAnimation() {


        // Three shadow pulses, 0.2 s apart.
        mySprite.runAction(CCSequence.actions(
                CCCallFunc.action(this, "playShadow"),
                CCDelayTime.action(0.2f),
                CCCallFunc.action(this, "playShadow"),
                CCDelayTime.action(0.2f),
                CCCallFunc.action(this, "playShadow")));
    }

    /**
     * Called by name through CCCallFunc. The half-transparent copy grows fourfold and fades out
     * over 0.3 s, and is then removed.
     */
    public void playShadow () {

        CCSpriteFrame cloneTex = mySprite.displayedFrame();
        CCSprite clone = CCSprite.sprite(cloneTex);
        clone.setPosition( mySprite.getPosition() );
        // The clone goes on the sprite's parent, so the sprite must already have one. The clone is
        // then unaffected by the sprite's own actions.
        mySprite.getParent().addChild( clone, 201);
        clone.setOpacity(128);
        clone.runAction( CCSequence.actions( CCScaleTo.action(0.3f, 4f), CCCallFuncND.action(this, "removePreSprite", clone) ));
        clone.runAction( CCFadeOut.action(0.3f));

    }

    public void destroyShadow (CCSprite tmp) {
        if ( tmp != null ) tmp.removeFromParentAndCleanup(true);
    }

    public void fadeOutSpecial(float time) {

        CCSprite tmp = mySprite;

        // Block types spin -720 degrees over 4 × time. They grow to 2× and then shrink to 0.01 in
        // two halves, and fade during the first half. With time 0.25, for example, the spin lasts
        // 1 s and the fade 0.5 s. Removal waits for the spin to end.
        if(myType==Global.TYPE_BOARD_BLOCK || myType==Global.TYPE_BOARD_BLOCK_ADV){
            tmp.runAction(CCSequence.actions(
                    CCRotateTo.action(time *4, -720),
                    CCCallFuncND.action(this, "removePreSprite", tmp)
            ));
            tmp.runAction(CCSequence.actions(
                    CCScaleTo.action(time *4 / 2, 2f),
                    CCScaleTo.action(time *4 / 2, 0.01f)
            ));
            tmp.runAction(CCFadeOut.action(time *4 / 2));
        }else {
            // Other types fade for time and are then removed; the mySprite field still refers to
            // the removed sprite.
            tmp.runAction(CCSequence.actions(
                    CCFadeOut.action(time),
                    CCCallFuncND.action(this, "removePreSprite", tmp)
            ));
        }
    }

}
