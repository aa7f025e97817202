/*
 * Holds a grid cell and a pixel position for one jewel, and copies the position to mySprite
 * through Util.pos whenever a sprite is attached.
 */
package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Util;

import org.cocos2d.nodes.CCSprite;

public class Jewel 
{
	public float myX;
	public float myY;
	public int myI;
	public int myJ;
	
	public CCSprite mySprite;

	public void init( int type )
	{
		
	}
	
	public void setIJ( int i, int j )
	{
		myI = i;
		myJ = j;
	}
	
	public void setPos( float x, float y )
	{
		myX = x;
		myY = y;
		if( mySprite != null )
		{
			mySprite.setPosition(Util.pos(x, y));
		}
	}
	
}
