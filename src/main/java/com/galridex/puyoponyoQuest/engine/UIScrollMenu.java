/*
 * A horizontally swipeable menu page, chained to neighbouring pages through prevMenu and nextMenu.
 * Only the page flagged as current takes touches and animates. A drag shifts it, and setOtherMenu
 * keeps the neighbour one base image width beside it. On release the page either springs back to 0
 * or slides a full width, and tick then hands the current flag and touch input to that neighbour.
 * While mySpeedX is non-zero a slide is running, and all touch and goto calls are ignored.
 */
package com.galridex.puyoponyoQuest.engine;

import android.view.MotionEvent;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.Util;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGPoint;

public class UIScrollMenu extends UIMenu {

    public Boolean isCurrentMenu = false;

    /**
     * Unfloored horizontal offset; the node itself is placed at its floor.
     */
    public float myX;
    public float mySpeedX;
    /**
     * Seconds accumulated by tick, used as the clock for myClickTime.
     */
    public float myTotalTime;
    public float myClickTime;
    public float myTargetX;
    /**
     * Touch-down x in design units, so drag offsets are measured from where the finger started.
     */
    public float myTouchX;
    public UIScrollMenu prevMenu;
    public UIScrollMenu nextMenu;

    public void tick(float ccTime) {
        super.tick(ccTime);

        myTotalTime += ccTime;
        // Non-current pages still advance the clock but never animate.
        if ( !isCurrentMenu ) return;

        // Handle move to

        // Keep moving while the target is not reached
        if ( Math.floor( myTargetX ) != Math.floor( myX ) && mySpeedX != 0 ) {
            float dis = mySpeedX * ccTime;
            float diff = myTargetX - myX;

            // Do not overshoot the target
            if ( dis < 0 ) {
                // Clamps the step to the remaining distance, e.g. diff -5 and dis -12 give -5.
                dis = Math.max(diff, dis);
            } else {
                dis = Math.min(diff, dis);
            }

            // Set next displacement
            setXDisplacment ( myX + dis );

            if ( Math.floor( myTargetX ) == Math.floor( myX ) ) {
                mySpeedX = 0f;
                // Snaps exactly onto the target; for a full-width slide this leaves the neighbour
                // at offset 0.
                setXDisplacment ( (float)Math.floor(myTargetX) );
                if ( myX == 0 ) {

                } else if ( myX < 0 ) {

                    // A slide to minus one width brings in nextMenu, which setOtherMenu has
                    // already placed at width + x = 0.
                    hide();
                    isCurrentMenu = false;
                    setIsTouchEnabled(false);
                    nextMenu.isCurrentMenu = true;
                    nextMenu.setIsTouchEnabled(true);
                    nextMenu.show();

                } else if ( myX > 0 ) {

                    hide();
                    isCurrentMenu = false;
                    setIsTouchEnabled(false);
                    prevMenu.isCurrentMenu = true;
                    prevMenu.setIsTouchEnabled(true);
                    prevMenu.show();

                }
            }
            else {
                // Speed is recomputed from the remaining distance every frame, so the slide eases
                // out until it reaches the minimum speed.
                calcSpeed();
            }


        } else {

            mySpeedX = 0f;
        }
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        if ( isCurrentMenu == false ) return false;
        if ( mySpeedX != 0f ) return false;

        myClickTime = myTotalTime;
        // Screen coordinates are converted to GL space and then scaled back to design units.
        CGPoint pos = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()) );
        myTouchX = pos.x * Util.scaleX_reverse;

        return super.ccTouchesBegan(event);
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        if ( isCurrentMenu == false ) return false;
        if ( mySpeedX != 0f ) return false;
        // Without a next page, dragging and release are ignored entirely.
        if ( nextMenu == null ) return false;

        CGPoint pos = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

        // Offset from the touch-down point, truncated to whole units.
        int newX = (int)( pos.x * Util.scaleX_reverse - myTouchX );

        mySpeedX = 0f;
        setXDisplacment( newX );

        return super.ccTouchesMoved(event);
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        if ( isCurrentMenu == false ) return false;
        if ( mySpeedX != 0f ) return false;
        if ( nextMenu == null ) return false;

        CGPoint pos = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

        int touch = (int)( pos.x * Util.scaleX_reverse - myTouchX );

        // Short swipes snap back, longer ones move to the neighbouring menu
        if ( Math.abs(touch) < Util.g_fBaseImageWidth / 4f ) {

            moveToX(0);
        }
        else {
            int tmp;
            if ( touch < 0 ) {
                tmp = (int)( -Util.g_fBaseImageWidth );
            } else {
                tmp = (int)( Util.g_fBaseImageWidth );
            }
            moveToX(tmp);
        }

        return super.ccTouchesEnded(event);
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        if ( isCurrentMenu == false ) return false;
        if ( mySpeedX != 0f ) return false;

        return super.ccTouchesCancelled(event);
    }

    /**
     * Both neighbours must be non-null, because each branch dereferences them. At x = 0 both are
     * hidden. For x = -100 with a width of 640, nextMenu sits at 540, just right of this page.
     */
    public void setOtherMenu(float x) {

        if ( x == 0 ) {

            prevMenu.hide();
            nextMenu.hide();
        }
        else if ( x < 0 ) {

            prevMenu.hide();
            nextMenu.show();
            nextMenu.setXDisplacment(Util.g_fBaseImageWidth + x);
        } else {

            nextMenu.hide();
            prevMenu.show();
            prevMenu.setXDisplacment(x - Util.g_fBaseImageWidth);
        }
    }

    public void setXDisplacment( float x ) {

        myX = x;
        setPosition((float) Math.floor(x), 0);
        // The current page alone drags its neighbour along, and the neighbour is not current, so
        // the call does not recurse.
        if ( isCurrentMenu ) {
            setOtherMenu(x);
        }
    }

    /**
     * True only when this page is current and idle.
     */
    public Boolean canDetect () {

        if ( isCurrentMenu == false )
            return false;
        if ( mySpeedX != 0 )
            return false;

        return true;
    }

    /**
     * diff / duration gives a speed that would cover the rest in MENUPAGE_MOVE_DURATION. The speed
     * is clamped to the scaled min and max and then signed toward the target. Before clamping,
     * diff -320 with a duration of 0.5 gives -640.
     */
    public void calcSpeed() {
        float diff = myTargetX - myX;

        float time = Global.MENUPAGE_MOVE_DURATION;
        mySpeedX = Math.abs( diff ) / time;
        mySpeedX = Math.max(mySpeedX, Global.MENUPAGE_SCROLL_SPEED_MIN * Util.scaleX_reverse);
        mySpeedX = Math.min(mySpeedX, Global.MENUPAGE_SCROLL_SPEED_MAX * Util.scaleX_reverse);

        if ( diff < 0 ) {
            mySpeedX = - mySpeedX;
        }
    }

    public void moveToX ( int x ) {

        myTargetX = x;
        calcSpeed();
    }

    public void gotoNextMenu() {
        if ( isCurrentMenu == false ) return;
        if ( mySpeedX != 0f ) return;

        moveToX((int)( -Util.g_fBaseImageWidth ));
    }

    public void gotoPrevMenu() {
        if ( isCurrentMenu == false ) return;
        if ( mySpeedX != 0f ) return;

        moveToX((int)( Util.g_fBaseImageWidth ));
    }

    /**
     * Makes this page the visible, touchable page at offset 0, and hides both neighbours through
     * setOtherMenu.
     */
    public void setCurrentMenu() {
        isCurrentMenu = true;
        show();
        setXDisplacment(0);
        setIsTouchEnabled( true );
    }

    public void onExit() {
        super.onExit();
        unscheduleAllSelectors();
    }
}
