/*
 * Represents one board piece. createSpriteWithType picks its sprite and frame-name stem, and for
 * king types a random combo count shown on a label. tick is called each frame: it runs
 * processMove, then processDisappear. Movement is either a fall toward myTargetY or, while
 * mySwapI/mySwapJ are not -1, a slide to mySwapX/Y, first on x and then on y. setPosX snaps the
 * position and resets both targets to it, which is how each motion ends. combine starts a shrink
 * countdown that tick reports as finished, and canSelect, canCombine and isSwapFinished read this
 * shared state to tell when the gem has settled.
 */
package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Global;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.ccColor3B;

public class Gem extends GameObject 
{
	/**
	 * Destination of a fall started by moveTo; processMove only moves downward toward myTargetY,
	 * and setPosX resets both values to the current position.
	 */
	public float myTargetX;
	public float myTargetY;
	public int myI;
	public int myJ;
	/**
	 * Grid cell of the gem this one swaps with; -1 in both means no swap, which lets processMove
	 * fall instead and lets canSelect and canCombine pass.
	 */
	public int mySwapI;
	public int mySwapJ;
	/**
	 * Slide speed per unit of dt, reset to 100 by swapTo and raised on every sliding tick after
	 * the move is applied, so the first step uses exactly 100.
	 */
	public float mySwapSpeed;
	public float mySwapX;
	public float mySwapY;
	
	// if combine time is not zero, means dead
	public float myCombineTime;
	public boolean isAlive;
	public boolean myStartCombine;
	/**
	 * Raised by swapTo and moveTo and cleared by combine.
	 */
	public boolean myNeedCheckCombinationFlag;
	public int mySpecialType;
	public boolean inNormalAnimate ; //普通狀態動畫
	public boolean isReady = false;
	//--R King --//
	public int comboRequest;
	private CCLabel ComboText; 
	private String typeTxt;
	
	/**
	 * Cached one-pass animation built by setupAnimation or runAnimation and replaced by
	 * runKingAnimation; while it is non-null, setupAnimation and runAnimation reuse it instead of
	 * rebuilding.
	 */
	CCAnimate noramlAction;

	public Gem()
	{
		super();
		
	}
	/**
	 * Clears swap state and the combine countdown but leaves position, targets and isAlive as they
	 * are, so canSelect passes again once the position matches the targets.
	 */
	public void reset()
	{
		mySwapI = -1;
		mySwapJ = -1;
		myCombineTime = 0;
	}
	
	/**
	 * The typeTxt chosen here is the stem of every later frame name, jewel_<typeTxt>_<n>.png, so
	 * those frames must already be in the shared sprite frame cache. An unknown type keeps typeTxt
	 * as "error" and leaves mySprite unchanged.
	 */
	public void createSpriteWithType( int type )
	{
		// save type
		myType = type;
		mySpecialType = type;
		
		// create CCSprite
		typeTxt = "error";
		// add normal animation
		inNormalAnimate = false;
		isAlive = true;
		
		switch(type){
		case Global.TYPE_GEM_1 : // B
			mySprite = CCSprite.sprite("jewel_b_1.png", true);
			typeTxt = "b";
			break;
		case Global.TYPE_GEM_6 : // P
			mySprite = CCSprite.sprite("jewel_p_1.png", true);
			typeTxt = "p";
			break;
		case Global.TYPE_GEM_4 : // LB
			mySprite = CCSprite.sprite("jewel_lb_1.png", true);
			typeTxt = "lb";
			break;
		case Global.TYPE_GEM_3 : // G
			mySprite = CCSprite.sprite("jewel_g_1.png", true);
			typeTxt = "g";
			break;
		case Global.TYPE_GEM_7 : // R
			mySprite = CCSprite.sprite("jewel_r_1.png", true);
			typeTxt = "r";
			break;
		case Global.TYPE_GEM_5 : // O
			mySprite = CCSprite.sprite("jewel_o_1.png", true);
			typeTxt = "o";
			break;
		case Global.TYPE_GEM_2 : // BL
			mySprite = CCSprite.sprite("jewel_bl_1.png", true);
			typeTxt = "bl";
			break;
		case Global.TYPE_GEM_8 : // V
			mySprite = CCSprite.sprite("jewel_v_1.png", true);
            typeTxt = "v";

            break;
		case Global.TYPE_HEART : // heart
			mySprite = CCSprite.sprite("jewel_heart_1.png", true);
			typeTxt = "heart";
			break;
		case Global.TYPE_APPLE: // apple
			mySprite = CCSprite.sprite("jewel_apple_1.png", true);
			typeTxt = "apple";
			break;
		case Global.TYPE_SELECT: // select
			mySprite = CCSprite.sprite("jewel_select.png", true);
			typeTxt = "select";
			break;
		case Global.TYPE_GEM_KING_1: // B king
			mySprite = CCSprite.sprite("jewel_b_King_1.png", true);
			typeTxt = "b_King";
			//request
			comboRequest = (int) (Math.random() * 10 + 70);
			ComboText = CCLabel.makeLabel("X", "Arial", 24);
			ComboText.setColor(ccColor3B.ccBLACK);
			// Centred horizontally and 24 below the sprite's vertical middle, added at z-order
			// 2001 so it draws above children with lower z.
			ComboText.setPosition(mySprite.getContentSize().width /2 ,mySprite.getContentSize().height/2 - 24);
            mySprite.addChild(ComboText, 2001);
			ComboText.setString(comboRequest + "");
			break;
		case Global.TYPE_GEM_KING_7: // R king
			mySprite = CCSprite.sprite("jewel_r_king_1.png", true);
			typeTxt = "r_king";
			//request
			comboRequest = (int) (Math.random() * 10 + 10);
			ComboText = CCLabel.makeLabel("X", "Arial", 24);
			ComboText.setColor(ccColor3B.ccBLACK);
			ComboText.setPosition(mySprite.getContentSize().width /2 ,mySprite.getContentSize().height/2 - 24);
            mySprite.addChild(ComboText, 2001);
			ComboText.setString(comboRequest+"");
			break;
		case Global.TYPE_GEM_KING_2: //小頭頭
			mySprite = CCSprite.sprite("jewel_blk_1.png", true);
			typeTxt = "blk";
			//request
			comboRequest = (int) (Math.random() * 25 + 50);
			ComboText = CCLabel.makeLabel("X", "Arial", 24);
			ComboText.setColor(ccColor3B.ccWHITE);
			ComboText.setPosition(mySprite.getContentSize().width /2 ,mySprite.getContentSize().height/2 - 24);
            mySprite.addChild(ComboText, 2001);
			ComboText.setString(comboRequest+"");
			break;
		default :
			break;
		}
		// setupAnimation runs last because it needs the typeTxt and mySprite set by the switch.
		isReady = true;
		setupAnimation();
	}
	
	/**
	 * Builds and caches the normal animation once. Types above 7 use frames 1 to 6 and the rest
	 * use frames 1 to 7, each shown for 0.15 s, so a 7-frame pass lasts 1.05 s.
	 */
	private void setupAnimation(){
		// select has no animation
		if(myType == Global.TYPE_SELECT)
			return;
		if(noramlAction != null)
			return;
		
		int frame;
		if(myType > 7){
			frame = 6;
		}else
			frame = 7;
		
		mySprite.stopAllActions();
		mySprite.setOpacity(255);
		ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrame spriteFrame;
		String gemFile;
		
		for(int i = 0 ; i < frame;i++){
			gemFile = "jewel_"+typeTxt+"_"+ (i+1) +".png";
			spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gemFile);
			readyFrames.add(spriteFrame);
		}
		
		CCAnimation animation = CCAnimation.animation("gemAnimate_"+typeTxt,0.15f,readyFrames);
		noramlAction = CCAnimate.action(animation,true);
	}
	
	/**
	 * Stops every other action, then loops frames 1 to 6 forever without touching noramlAction or
	 * inNormalAnimate, so only a later stopAllActions, such as the one in processDisappear, ends
	 * it.
	 */
	public void runSpecialAniamtion(){
		int frame = 6;

		mySprite.stopAllActions();

		ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrame spriteFrame;
		String gemFile;
		
		for(int i = 0 ; i < frame;i++){
			gemFile = "jewel_"+typeTxt+"_"+ (i+1) +".png";
			spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gemFile);
			readyFrames.add(spriteFrame);
		}
		
		CCAnimation animation = CCAnimation.animation("SpecialAnimate",0.15f,readyFrames);
		CCAnimate specialAction = CCAnimate.action(animation,true);
		CCRepeatForever repeat = CCRepeatForever.action( specialAction );
		mySprite.runAction(repeat);
		
	}
	
	/**
	 * Returns the sprite to frame 1, its resting look after a normal pass.
	 */
	private void runNormal(){
		CCSpriteFrame spriteFrame;
		spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("jewel_"+typeTxt+"_1.png");
		mySprite.setDisplayFrame(spriteFrame);
	}
	
	/**
	 * Plays one pass of noramlAction, after which CCCallFunc calls setNoAnimation to clear
	 * inNormalAnimate and show frame 1 again. inNormalAnimate is therefore true only while a pass
	 * plays. The callback is found by its method name, so renaming setNoAnimation breaks it.
	 */
	public  void runAnimation(){
		if(myType == Global.TYPE_SELECT ) //選擇怪
			return;
		if(! isAlive)
			return;
		
		inNormalAnimate = true;
		
		if(noramlAction == null){
			int frame;
			if(myType > 7){
				frame = 6;
			}else
				frame = 7;
			
		
			mySprite.stopAllActions();
			mySprite.setOpacity(255);
			ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
			CCSpriteFrame spriteFrame;
			String gemFile;
			for(int i = 0 ; i < frame;i++){
				gemFile = "jewel_"+typeTxt+"_"+ (i+1) +".png";
				spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gemFile);
				readyFrames.add(spriteFrame);
			}
			
			CCAnimation animation = CCAnimation.animation("gemAnimate_"+typeTxt,0.15f,readyFrames);
			noramlAction = CCAnimate.action(animation, true);
			
		}
		mySprite.runAction(CCSequence.actions(noramlAction,CCCallFunc.action(this, "setNoAnimation")));
	}
	
	/**
	 * Loops seven frames forever for live gems and stores the action in noramlAction. Later
	 * runAnimation calls therefore replay those seven frames once, instead of the six frames
	 * setupAnimation builds for types above 7.
	 */
	public  void runKingAnimation(){
		// only king types (above 30) loop this animation
		if(myType <= 30)
			return;
		if(! isAlive)
			return;
			int frame = 7;
			
		
			mySprite.stopAllActions();
			mySprite.setOpacity(255);
			ArrayList<CCSpriteFrame> readyFrames = new ArrayList<CCSpriteFrame>();
			CCSpriteFrame spriteFrame;
			String gemFile;
			for(int i = 0 ; i < frame;i++){
				gemFile = "jewel_"+typeTxt+"_"+ (i+1) +".png";
				spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(gemFile);
				readyFrames.add(spriteFrame);
			}
			
			CCAnimation animation = CCAnimation.animation("gem_R_KingAnimate_"+typeTxt,0.15f,readyFrames);
			noramlAction = CCAnimate.action(animation, true);
			CCRepeatForever repeat = CCRepeatForever.action(noramlAction);
			noramlAction.setTag(23);
			
			mySprite.runAction(repeat);
		
	}
    
	public void setNoAnimation(){
		inNormalAnimate = false;
		runNormal();
	}
	/**
	 * Moves the gem by dt, then returns true when its disappear countdown has run out.
	 */
	public boolean tick( float dt )
	{
		processMove( dt );
		return processDisappear( dt );
	}
	
	/**
	 * While myCombineTime is non-zero the gem is dead: each tick lowers it by dt, stops animations
	 * and scales the sprite by the remaining fraction, so after a quarter of DISAPPEAR_DURATION
	 * the scale is 0.75.
	 */
	public boolean processDisappear( float dt )
	{
		boolean flag = false;
		if( myCombineTime != 0 )
		{
			// Clearing myStartCombine on the first tick ends the grace period that canCombine
			// allows.
			myStartCombine = false;
			myCombineTime -= dt;
			isAlive = false;
			this.mySprite.stopAllActions();
			this.setScale(myCombineTime / Global.DISAPPEAR_DURATION);
			// The sprite is hidden and true is returned once the countdown reaches zero or below.
			if( myCombineTime <= 0 )
			{
				this.mySprite.setVisible(false);
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * A pending swap takes priority over falling, and both slides accelerate by SWAP_ACC per unit
	 * of dt.
	 */
	public void processMove( float dt )
	{
		// process move
		if( mySwapI == -1 && mySwapJ == -1 )
		{
			// process normal move
			if( myY != myTargetY )
			{
				// y decreases as the gem falls; a gem already below its target still moves down
				// once, then the check below snaps it up to the target.
				move( 0, -mySpeedY * dt );
				if( myY <= myTargetY )
				{
					// setPosX also resets myTargetY, so the fall stops on the next tick; mySpeedY
					// is reset only when moveTo starts a new fall.
					setPosX(myX, myTargetY);
				}
				mySpeedY += Global.MOVE_ACC * dt;
			}
		}
		else
		{
			// process swap x
			if( myX != mySwapX )
			{
				float d1 = mySwapX - myX;
				if( d1 > 0 )
				{
					move( mySwapSpeed * dt, 0 );
				}
				else
				{
					move( -mySwapSpeed * dt, 0 );
				}
				
				float d2 = mySwapX - myX;
				// Arrival is detected when the remaining distance reaches zero or changes sign.
				// With mySwapX 100, myX 95, speed 100 and dt 0.1, the gem moves to 105, d1 is 5
				// and d2 is -5, so it snaps to 100.
				if( ( d1 >= 0 && d2 <= 0 ) || ( d1 <= 0 && d2 >= 0 ) )
				{
					setPosX(mySwapX, myY);
					// Swap state clears here only if the board has already moved myI to the swap
					// cell through setIJ; otherwise the final else clears it on a later tick, once
					// both x and y match.
					if( mySwapI == myI )
					{
						mySwapI = -1;
						mySwapJ = -1;
					}
				}
				
				// 2000 units/s², starting from the 100 set in swapTo.
				mySwapSpeed += Global.SWAP_ACC * dt;
			}
			else if( myY != mySwapY )
			{
				float d1 = mySwapY - myY;
				if( d1 > 0 )
				{
					move( 0, mySwapSpeed * dt );
				}
				else
				{
					move( 0, -mySwapSpeed * dt );
				}
				
				float d2 = mySwapY - myY;
				if( ( d1 >= 0 && d2 <= 0 ) || ( d1 <= 0 && d2 >= 0 ) )
				{
					setPosX(myX, mySwapY);
					if( mySwapJ == myJ )
					{
						mySwapI = -1;
						mySwapJ = -1;
					}
				}
				
				mySwapSpeed += Global.SWAP_ACC * dt;
			}
			else
			{
				// Both coordinates already match the swap point, so the swap is over.
				mySwapI = -1;
				mySwapJ = -1;
			}
		}
	}
	
	public void setIJ( int i, int j )
	{
		myI = i;
		myJ = j;
	}
	
	/**
	 * Besides placing the sprite through GameObject, this sets the fall and swap targets to the
	 * new position, which ends any motion in processMove and lets canSelect and canCombine pass.
	 */
	@Override
	public void setPosX(float _x, float _y)
	{
		super.setPosX(_x, _y);
		myTargetX = _x;
		myTargetY = _y;
		mySwapX = _x;
		mySwapY = _y;
	}
	
	/**
	 * Shifts by an offset through the parent setter and leaves the targets untouched, so
	 * processMove keeps heading for them.
	 */
	public void move( float x, float y )
	{
		super.setPosX(myX + x, myY + y);
	}
	
	/**
	 * With myI 3 and startX 20, x is 3 × GEM_OBJECT_WIDTH + 20, and setPosX also makes that point
	 * the target.
	 */
	public void setPosByIJ( int startX, int startY )
	{
		setPosX(myI * Global.GEM_OBJECT_WIDTH + startX, myJ * Global.GEM_OBJECT_HEIGHT + startY);
	}
	
	/**
	 * True only at rest: position equals both the fall and swap targets, no swap cell is set and
	 * no positive combine time remains.
	 */
	public boolean canSelect()
	{
		return myTargetY == myY && myTargetX == myX && mySwapY == myY && mySwapX == myX && mySwapI == -1 && mySwapJ == -1 && !( myCombineTime > 0 );
	}
	
	/**
	 * Uses the same resting checks as canSelect, but a gem that combine has just marked still
	 * counts until its first disappear tick, so matches found in the same frame can include it.
	 */
	public boolean canCombine() 
	{
		boolean flag = true;
		
		if( myTargetY != myY || myTargetX != myX )
		{
			flag = false;
		}
		else if( mySwapY != myY || mySwapX != myX )
		{
			flag = false;
		}
		else if( mySwapI != -1 || mySwapJ != -1 )
		{
			flag = false;
		}
		else if( myCombineTime != 0 )
		{
			if( !myStartCombine )
			{
				// A combining gem still counts until its first disappear tick clears
				// myStartCombine. The exact compare works because combine() stores the same
				// DISAPPEAR_DURATION.
				if( Global.DISAPPEAR_DURATION != myCombineTime ) 
				{
					flag = false;
				}
			}
		}
		
		return flag;
	}
	
	/**
	 * Compares whole-pixel parts, e.g. mySwapX 128 and myX 128.7 both floor to 128 and count as
	 * done; with no swap cell set it returns false.
	 */
	public boolean isSwapFinished()
	{
		boolean flag = false;
		
		if( mySwapI != -1 || mySwapJ != -1 )
		{
			if( Math.floor(mySwapY) == Math.floor(myY) && Math.floor(mySwapX) == Math.floor(myX) )
			{
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Records the other gem's cell and current position as the slide goal. Only this gem changes,
	 * so the other gem moves only if swapTo is also called on it.
	 */
	public void swapTo( Gem gem )
	{
		mySwapI = gem.myI;
		mySwapJ = gem.myJ;
		mySwapX = gem.myX;
		mySwapY = gem.myY;
		mySwapSpeed = 100.0f;
		myNeedCheckCombinationFlag = true;
	}
	
	/**
	 * Starts a fall at MOVE_INIT_SPEED. processMove applies it only while no swap is pending and
	 * only ever changes y, so x should already equal the current x.
	 */
	public void moveTo( float x, float y )
	{
		myTargetX = x;
		myTargetY = y;
		mySpeedY = Global.MOVE_INIT_SPEED;
		myNeedCheckCombinationFlag = true;
	}
	
	public void combine() 
	{
		// Same DISAPPEAR_DURATION as the divisor in processDisappear, so the scale starts at 1.
		myCombineTime = Global.DISAPPEAR_DURATION;
		myNeedCheckCombinationFlag = false;
		myStartCombine = true;
		
	}
	/**
	 * ComboText exists only for the three king types, so for other gems only the number changes.
	 */
	public void reduceRequest(){
		comboRequest--;
		if(ComboText != null)
			ComboText.setString(comboRequest+"");
	}
}
