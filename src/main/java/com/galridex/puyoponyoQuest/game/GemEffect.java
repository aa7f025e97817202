/*
 * Plays the short effect shown where a gem is cleared. createSpriteWithType picks the burst
 * sprite, frame count and frame time, and textureSetup builds the burst and bubble frame names.
 * runAnimation plays the burst once, then ableBubble and runBubble switch to an eight-frame bubble
 * pass that ends in die. isAlive turning false marks the end: after the bubble for most types,
 * right after the burst for the heart. The apple has no frames and never animates.
 */
package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Global;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.ccColor3B;

public class GemEffect extends GameObject 
{
	/**
	 * Seconds per frame: 5 burst frames take 0.25 s and 8 bubble frames take 0.4 s, while the
	 * heart's 7 burst frames at 0.1 s take 0.7 s.
	 */
	private static final float ANIMATE_DURATION = 0.05f;
	private static final float ANIMATE_HEART_DURATION = 0.1f;
	/**
	 * Sized 8, the most frames any phase uses.
	 */
	private String[] burstFile;
	private String[] bubbleFile;

	public String typeTxt;
	public int myI;
	public int myJ;
	// if isAlive, means not dead
	public boolean isAlive;
	public boolean inNormalAnimate ; //普通狀態動畫

	/**
	 * Set once the burst finishes; after that runAnimation does nothing, so the burst cannot
	 * restart.
	 */
	private boolean isBubble;
	private int bubbleType;
	private int numOfFrame;
	private int currentFrame;
	private float frameTimer;
    private static final int	NUM_TYPE_BUBBLE = 3;
    
	private Random m_random = new Random();

	public GemEffect()
	{
		super();
		burstFile = new String[8];
		bubbleFile = new String[8];
	}
	
	public void createSpriteWithType( int type ){

		myType = type;
		typeTxt = "error";
		// add normal animation
		inNormalAnimate = false;
		isAlive = true;
		isBubble = false;
		numOfFrame = 5; //burst frame number
		currentFrame = 0;
		if(type != Global.TYPE_HEART)
			frameTimer = ANIMATE_DURATION;
		else
			frameTimer = ANIMATE_HEART_DURATION;
		bubbleType = 0;
		
		switch(type){
		case Global.TYPE_GEM_1 : // B
			mySprite = CCSprite.sprite("obj_burst_b_1.png",true);
			typeTxt = "b";
			break;
		case Global.TYPE_GEM_6 : // P
			mySprite = CCSprite.sprite("obj_burst_p_1.png",true);
			typeTxt = "p";
			break;
		case Global.TYPE_GEM_4 : // LB
			mySprite = CCSprite.sprite("obj_burst_lb_1.png",true);
			typeTxt = "lb";
			break;
		case Global.TYPE_GEM_3 : // G
			mySprite = CCSprite.sprite("obj_burst_g_1.png",true);
			typeTxt = "g";
			break;
		case Global.TYPE_GEM_7 : // R
			mySprite = CCSprite.sprite("obj_burst_r_1.png",true);
			typeTxt = "r";
			break;
		case Global.TYPE_GEM_5 : // O
			mySprite = CCSprite.sprite("obj_burst_o_1.png",true);
			typeTxt = "o";
			break;
		case Global.TYPE_GEM_2 : // BL
			mySprite = CCSprite.sprite("obj_burst_bl_1.png",true);
			typeTxt = "bl";
			break;
		case Global.TYPE_GEM_8 : // V
			mySprite = CCSprite.sprite("obj_burst_v_1.png",true);
			typeTxt = "v";
			break;
		case Global.TYPE_HEART : // heart
			mySprite = CCSprite.sprite("obj_burst_heart_1.png",true);
			typeTxt = "heart";
			numOfFrame = 7;
			break;
		case Global.TYPE_APPLE: // apple has no burst sprite
			typeTxt = "apple";
			numOfFrame = 0;
			break;
		case Global.TYPE_GEM_KING_1: // B king
			mySprite = CCSprite.sprite("jewel_b_King_1.png",true);
			typeTxt = "b_King";
			break;
		case Global.TYPE_GEM_KING_7: // R king
			mySprite = CCSprite.sprite("obj_burst_r_king_1.png",true);
			typeTxt = "r_king";
			break;
			
		case Global.TYPE_GEM_KING_2: //小頭頭
			mySprite = CCSprite.sprite("jewel_blk_1.png",true);
			typeTxt = "blk";
			break;
		default :
			break;
		}
		textureSetup();
	}
	
	/**
	 * Burst names are obj_burst_<typeTxt>_<n>.png. Bubble names for every type but the heart are
	 * obj_bubble_<typeTxt>_1_<n>.png, because bubbleType stays 0.
	 */
	private void textureSetup(){
		bubbleType = 0;

		for(int i = 0 ; i < numOfFrame ; i++){
			burstFile[i] = "obj_burst_"+typeTxt+"_"+(i+1) + ".png";
		}
        if (myType != Global.TYPE_HEART) {
	        if(myType >= Global.TYPE_GEM_KING_1){
	        		bubbleType = 0;
	        }
	        
	        for(int i = 0 ; i < 8 ; i++){
				bubbleFile[i] = "obj_bubble_"+typeTxt+"_"+(bubbleType+1) +"_"+(i+1)+".png";
			}
        }
		
	}
	
	/**
	 * The three steps run as one sequence, and the callbacks are found by method name, so renaming
	 * ableBubble or runBubble breaks the chain.
	 */
	public  void runAnimation(){

			if(isBubble || numOfFrame == 0)
				return;

			mySprite.stopAllActions();
			
			if(myType == Global.TYPE_GEM_KING_2){
				mySprite.setColor(new ccColor3B(0,0,0));
			}

			ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
			CCSpriteFrame fram;
			for(int i = 0 ; i < numOfFrame ; i++){
				fram = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(burstFile[i]);
				readyFrames.add(fram);
			}
			CCAnimation animation;
			
			animation = CCAnimation.animation("burstAnimate",frameTimer,readyFrames);
			
			CCAnimate brustAction = CCAnimate.action(animation,false);
			brustAction.setTag(1);
			mySprite.runAction(CCSequence.actions(brustAction,CCCallFunc.action(this,"ableBubble"),CCCallFunc.action(this, "runBubble")));
	}
	
	/**
	 * For the heart, clearing isAlive and numOfFrame makes runBubble return at once, so the effect
	 * ends with the burst; other types get eight bubble frames.
	 */
	public void ableBubble(){
		isBubble = true;
		if(myType == Global.TYPE_HEART){
			isAlive = false;
			numOfFrame = 0;

		}else
			numOfFrame = 8;
	}
	
	public void die(){
		isAlive = false;
	}
	
	public void runBubble(){
		
		if(!isBubble || !isAlive || numOfFrame == 0)
			return;

		// Stops the burst by its tag 1 before the bubble, tagged 2, starts.
		mySprite.stopAction(1);

		ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrame fram;
		for(int i = 0 ; i < numOfFrame ; i++){
			fram = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(bubbleFile[i]);
			readyFrames.add(fram);
		}
		CCAnimation animation;

		animation = CCAnimation.animation("bubbleAnimate",frameTimer,readyFrames);

		CCAnimate bubbleAction = CCAnimate.action(animation,false);
		bubbleAction.setTag(2);
		mySprite.runAction(CCSequence.actions(bubbleAction,CCCallFunc.action(this, "die")));
	}
	
	
	public void setNoAnimation(){
		inNormalAnimate = false;
	}
	
	
	public void setIJ( int i, int j )
	{
		myI = i;
		myJ = j;
	}

	public void move( float x, float y )
	{
		super.setPosX(myX + x, myY + y);
	}
	
	/**
	 * Computes the position from grid indices the same way as Gem.setPosByIJ, through the parent
	 * setPosX.
	 */
	public void setPosByIJ( int startX, int startY )
	{
		setPosX(myI * Global.GEM_OBJECT_WIDTH + startX, myJ * Global.GEM_OBJECT_HEIGHT + startY);
	}

}
