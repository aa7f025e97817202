/*
 * Maps a 640x960 design layout onto the device screen through shared static fields. setDefinition
 * reads the window size and derives centering margins and a uniform scale, with the Y scale copied
 * from the X scale. pos and getPos then add or subtract those margins, while the other helpers
 * multiply by the scale or its inverse. setDefinition must run before them, because until then the
 * margins are 0 and the scales are 1.
 */
package com.galridex.puyoponyoQuest;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class Util {
	public static int	ScreenWidth = (int) CCDirector.sharedDirector().winSize().width;
	public static int	ScreenHeight = (int) CCDirector.sharedDirector().winSize().height;
	public static float	g_nMargin_x = 0;
	public static float	g_nMargin_y = 0;
	public static float	g_fBaseImageWidth = 640;
	public static float	g_fBaseImageHeight = 960;
	public static float g_fBaseImageHeight2 = 1136;
	public static float	scaleX = 1f;
	public static float	scaleY = 1f;
	public static float	scaleX_reverse = 1f;
	public static float	scaleY_reverse = 1f;
	
	public static void setDefinition() {
		CGSize sz = CCDirector.sharedDirector().winSize();
		// On a 720-wide screen the X margin is (720-640)/2 = 40; it goes negative when the screen
		// is narrower than 640.
		g_nMargin_x = (sz.width - g_fBaseImageWidth) / 2;
		g_nMargin_y = (sz.height - g_fBaseImageHeight) / 2;
		scaleX = sz.width / g_fBaseImageWidth;
		scaleX_reverse = g_fBaseImageWidth / sz.width;
		// Y reuses the width ratio so art keeps its aspect: on 720x1280, scaleY is 1.125, not
		// 1280/960.
		scaleY = scaleX;
		scaleY_reverse = scaleX_reverse;
	}
	
	public static void setScaleNode(CCNode target) {
		if (target == null) return;
		CGSize sz = CCDirector.sharedDirector().winSize();
		// Recomputing here also overwrites the shared scaleX and scaleY fields that the other
		// helpers read.
		if (g_fBaseImageWidth != sz.width) {
			scaleX = sz.width / g_fBaseImageWidth;
			scaleY = scaleX;
		}
		target.setScaleX(scaleX);
		target.setScaleY(scaleY);
	}
	
	public static float getObjectWidth(float x) {
		return x *= scaleX;
	}
	
	public static float getObjectHeight(float x) {
		return x *= scaleY;
	}
	
	public static void setBottomAlignNode(CCNode target) {
		CGSize sz = CCDirector.sharedDirector().winSize();
		// With scaleY 1.125 and height 1280, y = (1080-1280)/2 = -100.
		target.setPosition(0, ((g_fBaseImageHeight * scaleY) - sz.height) / 2);
	}
	
	public static CGPoint pos(float x, float y) {
		return CGPoint.make(g_nMargin_x + x, g_nMargin_y + y);
	}
	
	public static CGPoint getPos(CCNode node) {
		return CGPoint.make(node.getPosition().x - g_nMargin_x,	node.getPosition().y - g_nMargin_y);
	}
	
	public static CGPoint baseLoc(CGPoint pt) {
		return CGPoint.make(pt.x * scaleX_reverse, pt.y * scaleY_reverse);
	}
	
	public static CGPoint getGamePoint(CGPoint touchLocation) {
		CGPoint location = new CGPoint();
		location.x = touchLocation.x * scaleX;
		location.y = touchLocation.y * scaleY;
		return location;
	}
	
	public static Boolean onTouchSprite(CCSprite sp, CGPoint pt) {
		// Converting the touch into the sprite's local space lets a plain (0,0,width,height) box
		// account for the sprite's position and transforms.
		CGPoint nodeClickPos = sp.convertToNodeSpace(pt);
		CGRect spriteBb = CGRect.make(0, 0, sp.getContentSize().width, sp.getContentSize().height);
		if (CGRect.containsPoint(spriteBb, nodeClickPos) == true) {
			return true;
		}
		return false;
	}
	
	// 0から指定した数未満の乱数を生成
	public static int getRand(int max) {
		// Guards max of 0 against a modulo by zero; for max > 1 the result is in [0, max).
		if (max <= 1) return 0;
		return (int)(Math.random()* 100000)%max;
	}
}
