// Stands in for the cocos2d-android engine's CCMenu: a layer of CCMenuItemImage children that
// takes touches as a targeted delegate and fires an item when a touch ends on it.
package org.cocos2d.menus;

import android.view.MotionEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCMenu extends CCLayer {
    private CCMenuItemImage selectedItem;

    public CCMenu() {
        setIsTouchEnabled(true);
    }

    // The menu starts at the window's centre.
    public static CCMenu menu(CCMenuItemImage... items) {
        CCMenu menu = new CCMenu();
        for (CCMenuItemImage item : items) menu.addChild(item);
        CGSize s = CCDirector.sharedDirector().winSize();
        menu.setPosition(s.width / 2, s.height / 2);
        return menu;
    }

    // Priority 0, swallowing the touches it claims.
    @Override
    protected void registerWithTouchDispatcher() {
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
    }

    // From CCTouchDispatcher: true when the touch is over an item that can take it. Down and move
    // select that item, up fires it.
    public boolean ccTouch(int action, MotionEvent event) {
        if (selectedItem != null) selectedItem.setSelected(false);
        selectedItem = null;
        CCMenuItemImage item = itemAt(event);
        if (item == null) return false;
        if (action == MotionEvent.ACTION_UP) {
            item.activate();
        } else if (action != MotionEvent.ACTION_CANCEL) {
            selectedItem = item;
            item.setSelected(true);
        }
        return true;
    }

    // The visible, enabled item under the touch, if this menu and all its ancestors are visible.
    private CCMenuItemImage itemAt(MotionEvent event) {
        for (CCNode n = this; n != null; n = n.getParent()) {
            if (!n.getVisible()) return null;
        }
        CGPoint p = CCDirector.sharedDirector()
                .convertToGL(CGPoint.ccp(event.getX(), event.getY()));
        for (CCNode c : children) {
            if (c instanceof CCMenuItemImage item && item.getVisible() && item.isEnabled) {
                CGSize s = item.getContentSize();
                CGPoint q = item.convertToNodeSpace(p);
                if (CGRect.containsPoint(CGRect.make(0, 0, s.width, s.height), q)) {
                    return item;
                }
            }
        }
        return null;
    }
}
