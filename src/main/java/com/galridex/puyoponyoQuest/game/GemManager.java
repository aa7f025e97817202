/*
 * Runs the match-three board for one quest stage, holding gems in myGemArray and tiles in
 * myBoardArray, both indexed by column i and row j, with row 0 drawn at START_Y. The constructor
 * loads the stage layout and initGameBoard builds tile sprites on a layer. reset then picks the
 * round's colours, and while enable is true, tick drives every frame: it refills columns from
 * above, advances gem animations, settles or undoes swaps, clears runs and, after game over, drops
 * all gems off screen. Clearing a gem marks the tile under it, chips neighbouring block tiles and
 * feeds counters that decide when a heart, king or apple gem spawns.
 */
package com.galridex.puyoponyoQuest.game;

import android.util.Log;

import com.galridex.puyoponyoQuest.Global;
import com.galridex.puyoponyoQuest.PuyoponyoQuest;
import com.galridex.puyoponyoQuest.QuestLevel;
import com.galridex.puyoponyoQuest.Util;

import java.util.ArrayList;
import java.util.Random;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.types.CGPoint;

public class GemManager
{
  /**
   * Pixel origin passed to setPosByIJ for cell (0,0); fillGem also targets x = START_X +
   * GEM_OBJECT_WIDTH * i.
   */
  public static final int START_X = 40;
  /**
   * Row j of a gem is drawn at START_Y + GEM_OBJECT_HEIGHT * j, as the moveTo calls in fillGem
   * show.
   */
  public static final int START_Y = 140;
  private static final int ENDY = 780;
  /**
   * Seconds between one-point score drains while the TYPE_GEM_KING_2 gem is on the board, which is
   * roughly 13 points a second; timerCount holds the countdown.
   */
  private static final float TIMER_KING_1 = 0.075F;
  private static final String BubblePath = "3.game/Gem/Bubble/";
  /**
   * When combineCourt reaches 80, the next spawned gem is a heart and 80 is subtracted, so any
   * excess over 80 carries toward the next heart.
   */
  private static final int HEART_COUNT = 80;
  /**
   * Above level 100 with a TYPE_GEM_KING_7 king, the next spawn becomes that king once
   * kingCombineCourt exceeds 17; 17 is then deducted.
   */
  private static final int KING_COUNT = 17;
  /**
   * Seconds that every gem must stay idle before tick plays the idle animation on one random
   * colour.
   */
  private static final float ANIMATION_BUFFER = 0.5F;
  public MyGameLayer myGameLayer;
  /**
   * A null entry is an empty cell; fillGem keeps each gem's myJ equal to the row it sits in.
   */
  private Gem[][] myGemArray = new Gem[Global.GAME_BOARD_WIDTH][Global.GAME_BOARD_HEIGHT];
  private Board[][] myBoardArray = new Board[Global.GAME_BOARD_WIDTH][Global.GAME_BOARD_HEIGHT];
  /**
   * Separate tile grid filled only by initBoardBG; no other method in this class reads it.
   */
  private Board[][] myBoardBGArray = new Board[Global.GAME_BOARD_WIDTH][Global.GAME_BOARD_HEIGHT];
  float timerCount;
  public boolean enable;
  public boolean myGameOverFlag;
  /**
   * While true, fillGem rerolls each new gem's type until it forms no match, so a fresh board
   * starts without ready-made runs; the first spawn sets it false.
   */
  private boolean myClearAllGem;
  /**
   * Tile code per cell, copied from the stage data by QuestBoard and read through isGrid; code 0
   * marks a cell that the fill, clear and match checks all skip.
   */
  private int[][] QUEST_LEVEL;
  /**
   * The QUEST_MODE_GEM_COUNT distinct colours chosen for this round; spawns, the idle animation
   * and the apple's target all draw from it.
   */
  private int[] myRandomGemTypeArray;
  private ArrayList<Integer> typeList;
  private int currentLevel;
  /**
   * Gems cleared since the last heart spawned; compared with HEART_COUNT in fillGem.
   */
  private int combineCourt;
  private boolean isAllNoAniamtion;
  /**
   * Grows by one per cleared gem and one more per run, and is drained in steps of KING_COUNT when
   * a TYPE_GEM_KING_7 spawns.
   */
  private int kingCombineCourt;
  private float animationBuffer;
  /**
   * While positive, tick counts it down and skips refilling columns.
   */
  public float myFillGemDelayTime;
  /**
   * Live effect animations; dead ones are removed in tick or EffectTick.
   */
  private ArrayList<GemEffect> effectList;
  /**
   * Gems that were the third cell of a run of five or more; when such a gem finishes and leaves
   * its cell, tick places an apple there.
   */
  private ArrayList<Gem> appleList;
  /**
   * Number of TYPE_BOARD_BLOCK tiles counted in initGameBoard and decremented by killBlock2;
   * advanced blocks can only start clearing once it is zero or less.
   */
  int blockCount = 0;
  /**
   * Base colour picked as the king's colour, or -1 when the level has no king.
   */
  public int kingTypeID = -1;
  /**
   * Set when a king 1 or king 2 spawns so that fillGem creates no second one until reset.
   */
  boolean kingHere;
  /**
   * King colour plus 30, set only above level 100; fillGem compares it with the TYPE_GEM_KING_
   * constants.
   */
  private int kingType;
  /**
   * Cleared while a king 1 that disabled items is on the board; useSpecialGem then only removes
   * the special gem, and checkKingsDie sets it back.
   */
  boolean isEnableItem = true;
  /**
   * Seeded from the clock, so every run differs; the Math.random calls elsewhere are separate
   * sources.
   */
  private Random m_random;

  public GemManager(int stage)
  {
    this.QUEST_LEVEL = new int[Global.GAME_BOARD_WIDTH][Global.GAME_BOARD_HEIGHT];
    this.myRandomGemTypeArray = new int[Global.QUEST_MODE_GEM_COUNT];
    // QUEST_LEVEL must be allocated first, since QuestBoard writes into it; stage is 1-based.
    QuestBoard(stage);
    long seed = System.currentTimeMillis();
    this.m_random = new Random(seed);
    // Cells start empty; no sprite exists until initGameBoard and fillGem create them.
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        this.myGemArray[i][j] = null;
        this.myBoardArray[i][j] = null;
      }
    this.effectList = new ArrayList();
    this.appleList = new ArrayList();
  }

  /**
   * Needs a layer whose myGameMode is set; tiles are built only in quest mode, so in other modes
   * myBoardArray stays null and every gem cell is free.
   */
  public void initGameBoard(MyGameLayer gameLayer)
  {
    this.myGameLayer = gameLayer;
    // The panel sheets are loaded once per layer; a second call on the same layer reuses them.
    if (this.myGameLayer.myPanelNode == null)
    {
      CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("3.game/Panel/panel_Animation-hd.plist");
      this.myGameLayer.myPanelNode = CCSpriteSheet.spriteSheet("3.game/Panel/panel_Animation-hd.png");
      this.myGameLayer.addChild(this.myGameLayer.myPanelNode, Global.LAYER_BOARD);
    }
    if (this.myGameLayer.myPanelNode2 == null)
    {
      CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("3.game/Panel/panel_Animation2-hd.plist");
      this.myGameLayer.myPanelNode2 = CCSpriteSheet.spriteSheet("3.game/Panel/panel_Animation2-hd.png");
      this.myGameLayer.addChild(this.myGameLayer.myPanelNode2, Global.LAYER_BOARD);
    }
    if (this.myGameLayer.myGameMode == Global.GAME_MODE_QUEST)
      for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
        for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        {
          // Raises the z order by 6 for advanced blocks only, so they draw above the ordinary
          // tiles at LAYER_BOARD.
          int tmp = 0;
          this.myBoardArray[i][j] = new Board();
          this.myBoardArray[i][j].reset();
          int boardIndex = isGrid(i, j);
          if (boardIndex == 1)
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_BG);
          else if (boardIndex == 2)
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD2);
          else if (boardIndex == 3)
          {
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_BLOCK);
            // Only plain blocks (code 3) are counted; vertical, horizontal and advanced blocks are
            // not.
            this.blockCount += 1;
          }
          else if (boardIndex == 4)
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_BLOCK_V);
          else if (boardIndex == 5)
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_BLOCK_H);
          else if (boardIndex == 6)
          {
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_BLOCK_ADV);
            tmp = 6;
          }
          else
          {
            this.myBoardArray[i][j].createSpriteWithType(Global.TYPE_BOARD_EMPTY);
          }
          this.myBoardArray[i][j].addSpriteIn(gameLayer, tmp + Global.LAYER_BOARD);
          this.myBoardArray[i][j].setIJ(i, j);
          this.myBoardArray[i][j].setPosByIJ(START_X, START_Y);
          this.myBoardArray[i][j].addText();
          // addText may leave displayText null, so the label is added only when present.
          if (this.myBoardArray[i][j].displayText != null)
            this.myGameLayer.addChild(this.myBoardArray[i][j].displayText, 2);
        }
    // Starts the first fill in no-match mode.
    this.myClearAllGem = true;
    this.myGameOverFlag = false;
  }

  /**
   * Draws the round's colours without replacement from 1 to MAX_GEM_TYPE_COUNT. Above level 100 it
   * first picks a king colour and removes it, so the king's base colour never spawns as a normal
   * gem. The draw needs at least QUEST_MODE_GEM_COUNT entries left, or nextInt throws
   * IllegalArgumentException.
   */
  private void randomizeGemTypeArray()
  {
    this.kingTypeID = -1;
    if (this.typeList != null)
    {
      this.typeList.clear();
      this.typeList = null;
    }
    this.typeList = new ArrayList();
    for (int i = 1; i <= Global.MAX_GEM_TYPE_COUNT; i++)
      this.typeList.add(Integer.valueOf(i));
    if (this.currentLevel > 100)
    {
      // rand lies in 0..99, so tmp 0 covers 34 values and 1 and 2 cover 33 each; for example rand
      // 57 gives tmp 0 and TYPE_GEM_1.
      int rand = (int)(Math.random() * 100.0D);
      int tmp = rand % 3;
      if (tmp == 0)
        this.kingType = Global.TYPE_GEM_1;
      else if (tmp == 1)
        this.kingType = Global.TYPE_GEM_2;
      else
        this.kingType = Global.TYPE_GEM_7;
      this.kingTypeID = this.kingType;
      // remove(int) deletes by index; the list still holds 1..MAX in order, so index kingType - 1
      // is the value kingType when gem types are numbered from 1.
      this.typeList.remove(this.kingType - 1);
      this.kingType += 30;
    }
    for (int i = 0; i < Global.QUEST_MODE_GEM_COUNT; i++)
    {
      // Each draw removes the chosen value, so the array never holds one colour twice.
      int randNum = this.m_random.nextInt(this.typeList.size());
      System.out.println("randomQ: " + randNum);
      Integer tmp = this.typeList.get(randNum);
      this.typeList.remove(randNum);
      this.myRandomGemTypeArray[i] = tmp.intValue();
    }
    // Twenty random pair swaps reorder the array; indexA may equal indexB, which leaves it
    // unchanged.
    for (int i = 0; i < 20; i++)
    {
      int indexA = this.m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
      int indexB = this.m_random.nextInt(Global.QUEST_MODE_GEM_COUNT);
      int tmp = this.myRandomGemTypeArray[indexA];
      this.myRandomGemTypeArray[indexA] = this.myRandomGemTypeArray[indexB];
      this.myRandomGemTypeArray[indexB] = tmp;
    }
  }

  /**
   * Takes the effect sprites off the layer but leaves the list entries; reset replaces the list.
   */
  public void clearALLEffect()
  {
    if (this.effectList != null)
      for (int i = 0; i < this.effectList.size(); i++)
      {
        GemEffect obj = this.effectList.get(i);
        this.myGameLayer.removeChild(obj.mySprite, true);
      }
  }

  /**
   * Builds the second tile grid from the same layout but knows only codes 1 to 3; every other code
   * gets an empty tile. It uses myGameLayer, so initGameBoard must have run first.
   */
  public void initBoardBG()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Board b = new Board();
        b.reset();
        this.myBoardBGArray[i][j] = b;
        int boardIndex = isGrid(i, j);
        if (boardIndex == 1)
          b.createSpriteWithType(Global.TYPE_BOARD_BG);
        else if (boardIndex == 2)
          b.createSpriteWithType(Global.TYPE_BOARD2);
        else if (boardIndex == 3)
          b.createSpriteWithType(Global.TYPE_BOARD_BLOCK);
        else
          b.createSpriteWithType(Global.TYPE_BOARD_EMPTY);
        b.addSpriteIn(this.myGameLayer);
        b.setIJ(i, j);
        b.setPosByIJ(START_X, START_Y);
      }
  }

  /**
   * Replaces whatever gem reference the cell held without removing that gem's sprite.
   */
  public void setGem(int i, int j, int type)
  {
    this.myGemArray[i][j] = new Gem();
    this.myGemArray[i][j].reset();
    this.myGemArray[i][j].createSpriteWithType(type);
    this.myGemArray[i][j].addSpriteIn(this.myGameLayer, Global.LAYER_GEM);
    this.myGemArray[i][j].setIJ(i, j);
    this.myGemArray[i][j].setPosByIJ(START_X, START_Y);
  }

  public void reset()
  {
    // The shared gem sheet is attached once per layer and only if it has been loaded.
    if ((this.myGameLayer.myGemNode == null) && (PuyoponyoQuest.getInstance().gemSheet != null))
    {
      this.myGameLayer.myGemNode = PuyoponyoQuest.getInstance().gemSheet;
      this.myGameLayer.addChild(this.myGameLayer.myGemNode, Global.LAYER_GEM);
    }
    // The level is read from the app's current game layer rather than myGameLayer; it must be set
    // before randomizeGemTypeArray below, which checks it for the king.
    MyGameLayer layer = PuyoponyoQuest.getInstance().getCurrGameLayer();
    this.currentLevel = layer.myCurrQuestLevel;
    // Only references are dropped here; the gems' sprites are not removed from the layer.
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if (this.myGemArray[i][j] != null)
          this.myGemArray[i][j] = null;
    this.kingHere = false;
    this.timerCount = TIMER_KING_1;
    // enable is cleared below, so tick does nothing until the caller turns it back on.
    this.myGameLayer.myStage = MyGameLayer.STAGE_PREPARE;
    this.myClearAllGem = true;
    this.myGameOverFlag = false;
    this.isAllNoAniamtion = true;
    this.animationBuffer = 0.0F;
    if (this.effectList != null)
    {
      this.effectList.clear();
      this.effectList = null;
    }
    this.effectList = new ArrayList();
    if (this.appleList != null)
    {
      this.appleList.clear();
      this.appleList = null;
    }
    this.appleList = new ArrayList();
    this.myFillGemDelayTime = 0.0F;
    this.combineCourt = 0;
    this.kingCombineCourt = 0;
    this.enable = false;
    this.isEnableItem = true;
    randomizeGemTypeArray();
  }

  /**
   * Stops running actions first so a fade-out still in progress does not fight the new fade; every
   * sprite then goes from opacity 0 to full over half of LEVEL_CLEAR_MENU_DURATION.
   */
  public void playFadeInEffect()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Board b = this.myBoardArray[i][j];
        Gem g = this.myGemArray[i][j];
        if ((b != null) && (b.mySprite != null))
        {
          b.mySprite.stopAllActions();
          b.mySprite.setOpacity(0);
          b.mySprite.runAction(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0F));
        }
        if ((g != null) && (g.mySprite != null))
        {
          g.mySprite.stopAllActions();
          g.mySprite.setOpacity(0);
          g.mySprite.runAction(CCFadeIn.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0F));
        }
      }
  }

  /**
   * Runs on top of any current actions, taking half of LEVEL_CLEAR_MENU_DURATION.
   */
  public void playFadeOutEffect()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Board b = this.myBoardArray[i][j];
        Gem g = this.myGemArray[i][j];
        if ((b != null) && (b.mySprite != null))
          b.mySprite.runAction(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0F));
        if ((g != null) && (g.mySprite != null))
          g.mySprite.runAction(CCFadeOut.action(Global.LEVEL_CLEAR_MENU_DURATION / 2.0F));
      }
  }

  /**
   * True when every counted tile on a playable cell has reached BOARD_CLEAR; cells with code 0 or
   * isCount false are ignored. It reads b.isCount before the null test, so it expects
   * initGameBoard to have built a tile for every cell.
   */
  public boolean isAllClear()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
    {
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        int boardIndex = isGrid(i, j);
        Board b = this.myBoardArray[i][j];
        if ((boardIndex != 0) && (b.isCount))
        {
          if ((b == null) || (b.myFlag != Global.BOARD_CLEAR))
            return false;
        }
      }
    }
    return true;
  }

  /**
   * Takes each dead effect off the list and the layer and calls onExit on it.
   */
  public void EffectTick(float dt)
  {
    for (int i = 0; i < this.effectList.size(); i++)
    {
      GemEffect e = this.effectList.get(i);
      if (e.isAlive)
        continue;
      this.effectList.remove(i);
      this.myGameLayer.removeChild(e.mySprite, true);
      e.onExit();
    }
  }

  public void tick(float dt)
  {
    if (!this.enable)
      return;
    // Reset every frame and cleared by any gem still in its normal animation, so it means "idle
    // this frame".
    this.isAllNoAniamtion = true;
    // The countdown is clamped at zero so the refill check below starts on the frame it expires.
    if (this.myFillGemDelayTime > 0.0F)
    {
      this.myFillGemDelayTime -= dt;
      if (this.myFillGemDelayTime <= 0.0F)
        this.myFillGemDelayTime = 0.0F;
    }
    if (this.myFillGemDelayTime <= 0.0F)
    {
      // Snapshot taken because fillGem clears myClearAllGem on its first spawn; every column in
      // this frame still uses the same mode.
      boolean currClearGem = this.myClearAllGem;
      for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
        fillGem(i, currClearGem);
    }
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if (this.myGemArray[i][j] != null)
        {
          Gem obj = this.myGemArray[i][j];
          if (obj.inNormalAnimate)
            this.isAllNoAniamtion = false;
          // this king slowly drains the score while it stays on the board
          if ((obj.myType == Global.TYPE_GEM_KING_2) && (!PuyoponyoQuest.getInstance().getCurrGameLayer().myWaitHelpFlag))
            if ((this.timerCount -= dt) <= 0.0F)
            {
              this.timerCount = TIMER_KING_1;
              if (this.myGameLayer.myScore > 0)
                this.myGameLayer.myScore -= 1;
            }
          // tick returns true once the gem is finished: the cell is emptied and its tile's
          // clearing is completed. If the gem was recorded in appleList, found by reference, an
          // apple takes its cell.
          if (obj.tick(dt))
          {
            int index = -1;
            for (int k = 0; k < this.appleList.size(); k++)
              if (this.myGemArray[i][j] == this.appleList.get(k))
                index = k;
            this.myGemArray[i][j] = null;
            clearBoard(i, j);
            if (index != -1)
            {
              this.appleList.remove(index);
              createApple(i, j);
            }
          }
        }
    // Same dead-effect sweep as EffectTick, except that onExit is not called.
    for (int i = 0; i < this.effectList.size(); i++)
    {
      GemEffect e = this.effectList.get(i);
      if (e.isAlive)
        continue;
      this.effectList.remove(i);
      this.myGameLayer.removeChild(e.mySprite, true);
    }
    // With dt around 0.016 the buffer reaches 0.5 after about 32 idle frames; then every gem of
    // one random round colour plays its animation and the wait restarts.
    if (this.isAllNoAniamtion)
    {
      if (this.animationBuffer < ANIMATION_BUFFER)
      {
        this.animationBuffer += dt;
      }
      else
      {
        int randType = this.myRandomGemTypeArray[this.m_random.nextInt(Global.QUEST_MODE_GEM_COUNT)];
        this.animationBuffer = 0.0F;
        for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
          for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
            if ((this.myGemArray[i][j] != null) && (this.myGemArray[i][j].myType == randType))
              this.myGemArray[i][j].runAnimation();
      }
    }
    // Finished swaps are settled before the match scan, so a committed swap is matched in the same
    // frame; falling runs only after game over.
    processSwapGem();
    processCheckCombination();
    processFallAllGem();
  }

  /**
   * For each gem whose swap animation has finished, the partner is read from the gem's swap
   * target, which still holds it because the slots have not been exchanged yet. If either gem
   * would form a match at its new cell, the swap is committed; otherwise both animate back.
   */
  private void processSwapGem()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if (this.myGemArray[i][j] != null)
        {
          Gem obj = this.myGemArray[i][j];
          if (obj.isSwapFinished())
          {
            Gem obj2 = this.myGemArray[obj.mySwapI][obj.mySwapJ];
            // From -1, -1 means no cell is excluded; false means only selectable neighbours count.
            // obj2's swap target is obj's old cell.
            if ((hasCombination(obj.mySwapI, obj.mySwapJ, obj.myType, -1, -1, false)) || (hasCombination(obj2.mySwapI, obj2.mySwapJ, obj2.myType, -1, -1, false)))
            {
              // Committing exchanges the array slots, updates myI and myJ to the new cells and
              // resets the swap targets to -1.
              this.myGemArray[i][j] = obj2;
              this.myGemArray[obj.mySwapI][obj.mySwapJ] = obj;
              obj.myI = obj.mySwapI;
              obj.myJ = obj.mySwapJ;
              obj.mySwapJ = -1;
              obj.mySwapI = -1;
              obj.setPosX(obj.mySwapX, obj.mySwapY);
              obj2.myI = obj2.mySwapI;
              obj2.myJ = obj2.mySwapJ;
              obj2.mySwapJ = -1;
              obj2.mySwapI = -1;
              obj2.setPosX(obj2.mySwapX, obj2.mySwapY);
            }
            else
            {
              // no match after the swap: swap the gems back
              obj.setPosX(obj.mySwapX, obj.mySwapY);
              obj2.setPosX(obj2.mySwapX, obj2.mySwapY);
              // Starts the return animation; the swap targets are set to each gem's own cell, so
              // the next finish reads the gem itself as its partner.
              obj.swapTo(obj2);
              obj2.swapTo(obj);
              obj.mySwapI = obj.myI;
              obj.mySwapJ = obj.myJ;
              obj2.mySwapI = obj2.myI;
              obj2.mySwapJ = obj2.myJ;
            }
          }
        }
  }

  /**
   * Runs only when some selectable gem is flagged for checking. The first pass walks each column
   * bottom to top for vertical runs, and the second walks each row left to right for horizontal
   * runs. A run needs three matching combinable gems, or five for TYPE_GEM_KING_7. combineCount is
   * the run's position within this pass (1, 2, ...) and is handed to doCombineCalculation. When no
   * check is needed and no move can make a match, the layer is told there are no more moves.
   */
  private void processCheckCombination()
  {
    boolean haveCombine = false;
    if (needCheckCombination())
    {
      int combineCount = 0;
      for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
        for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        {
          Gem obj = this.myGemArray[i][j];
          if ((obj != null) && (obj.canCombine()))
          {
            // Cleared on every combinable gem visited, whether or not it ends up in a run, so the
            // scan is not repeated next frame unless something sets the flag again.
            obj.myNeedCheckCombinationFlag = false;
            int checkType = obj.myType;
            int endJ = j;
            for (int jj = j + 1; jj < Global.GAME_BOARD_HEIGHT; jj++)
            {
              Gem obj2 = this.myGemArray[i][jj];
              if ((obj2 == null) || (!obj2.canCombine()) || (obj2.myType != checkType))
                break;
              endJ = jj;
            }
            // King 7 runs need five and do not set haveCombine or call checkKingsDie, so they play
            // no combine sound of their own.
            if (this.myGemArray[i][j].myType == Global.TYPE_GEM_KING_7)
            {
              if (endJ - j >= 4)
              {
                for (int jj = j; jj <= endJ; jj++)
                  if (this.myGemArray[i][jj] != null)
                  {
                    killBlock2(i, jj);
                    this.myGemArray[i][jj].combine();
                    this.combineCourt += 1;
                    this.kingCombineCourt += 1;
                    createEffectOn(this.myGemArray[i][jj].myType, this.myGemArray[i][jj].myI, this.myGemArray[i][jj].myJ);
                    startClearBoard(i, jj);
                  }
                combineCount++;
                this.kingCombineCourt += 1;
                this.myGameLayer.doCombineCalculation(endJ - j + 1, true, combineCount);
                // Jumping j to endJ makes the loop resume after the run, so gems in its middle are
                // not scanned as the start of a shorter one.
                j = endJ;
              }
            }
            else if (endJ - j >= 2)
            {
              // Example: a run from j = 2 to j = 6 gives endJ - j = 4, so it counts as five, the
              // gem at j + 2 = 4 goes into appleList and doCombineCalculation gets 5.
              haveCombine = true;
              boolean isFiveCombine = false;
              if (endJ - j >= 4)
                isFiveCombine = true;
              // A run starting on an apple fires the apple and returns at once, which skips the
              // rest of both passes and the combine sound.
              if (this.myGemArray[i][j].mySpecialType == Global.TYPE_APPLE)
              {
                useSpecialGem(i, j, true);
                return;
              }
              for (int jj = j; jj <= endJ; jj++)
                if (this.myGemArray[i][jj] != null)
                {
                  killBlock2(i, jj);
                  this.myGemArray[i][jj].combine();
                  this.combineCourt += 1;
                  this.kingCombineCourt += 1;
                  createEffectOn(this.myGemArray[i][jj].myType, this.myGemArray[i][jj].myI, this.myGemArray[i][jj].myJ);
                  startClearBoard(i, jj);
                  // Special gems other than the apple fire when they are cleared as part of a run.
                  if ((this.myGemArray[i][jj].mySpecialType >= 10) && (this.myGemArray[i][jj].mySpecialType != Global.TYPE_APPLE))
                    useSpecialGem(i, jj, true);
                  if ((isFiveCombine) && (jj == j + 2))
                    this.appleList.add(this.myGemArray[i][jj]);
                }
              combineCount++;
              this.kingCombineCourt += 1;
              this.myGameLayer.doCombineCalculation(endJ - j + 1, true, combineCount);
              j = endJ;
              // Counts down every king's combo request once per normal run.
              checkKingsDie();
            }
          }
        }
      // Mirror of the vertical pass along rows; a gem can be counted in both a vertical and a
      // horizontal run.
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
        {
          Gem obj = this.myGemArray[i][j];
          if ((obj != null) && (obj.canCombine()))
          {
            obj.myNeedCheckCombinationFlag = false;
            int checkType = obj.myType;
            int endI = i;
            for (int ii = i + 1; ii < Global.GAME_BOARD_WIDTH; ii++)
            {
              Gem obj2 = this.myGemArray[ii][j];
              if ((obj2 == null) || (!obj2.canCombine()) || (obj2.myType != checkType))
                break;
              endI = ii;
            }
            if (this.myGemArray[i][j].myType == Global.TYPE_GEM_KING_7)
            {
              if (endI - i >= 4)
              {
                for (int ii = i; ii <= endI; ii++)
                  if (this.myGemArray[ii][j] != null)
                  {
                    killBlock2(ii, j);
                    this.myGemArray[ii][j].combine();
                    this.combineCourt += 1;
                    this.kingCombineCourt += 1;
                    createEffectOn(this.myGemArray[ii][j].myType, this.myGemArray[ii][j].myI, this.myGemArray[ii][j].myJ);
                    startClearBoard(ii, j);
                  }
                combineCount++;
                this.kingCombineCourt += 1;
                this.myGameLayer.doCombineCalculation(endI - i + 1, true, combineCount);
                i = endI;
              }
            }
            else if (endI - i >= 2)
            {
              haveCombine = true;
              boolean isFiveCombine = false;
              if (endI - i >= 4)
                isFiveCombine = true;
              if (this.myGemArray[i][j].mySpecialType == Global.TYPE_APPLE)
              {
                useSpecialGem(i, j, true);
                return;
              }
              for (int ii = i; ii <= endI; ii++)
                if (this.myGemArray[ii][j] != null)
                {
                  killBlock2(ii, j);
                  this.myGemArray[ii][j].combine();
                  this.combineCourt += 1;
                  this.kingCombineCourt += 1;
                  createEffectOn(this.myGemArray[ii][j].myType, this.myGemArray[ii][j].myI, this.myGemArray[ii][j].myJ);
                  startClearBoard(ii, j);
                  if ((this.myGemArray[ii][j].mySpecialType >= 10) && (this.myGemArray[ii][j].mySpecialType != Global.TYPE_APPLE))
                    useSpecialGem(ii, j, true);
                  if ((isFiveCombine) && (ii == i + 2))
                    this.appleList.add(this.myGemArray[ii][j]);
                }
              combineCount++;
              this.kingCombineCourt += 1;
              this.myGameLayer.doCombineCalculation(endI - i + 1, true, combineCount);
              i = endI;
              checkKingsDie();
            }
          }
        }
      // One sound per pass, however many normal runs were found.
      if (haveCombine)
        Global.playCombineSound();
    }
    else if (!findFirstCombination())
    {
      this.myGameLayer.doNoMore();
    }
  }

  /**
   * The apple is placed directly in its cell with its special animation; it does not drop in from
   * above.
   */
  private void createApple(int i, int j)
  {
    Gem g = new Gem();
    g.reset();
    this.myGemArray[i][j] = g;
    this.myGemArray[i][j].createSpriteWithType(Global.TYPE_APPLE);
    this.myGemArray[i][j].addSpriteIn(this.myGameLayer, Global.LAYER_GEM);
    this.myGemArray[i][j].setIJ(i, j);
    this.myGemArray[i][j].setPosByIJ(START_X, START_Y);
    this.myGemArray[i][j].runSpecialAniamtion();
  }

  /**
   * Counts gems whose myType is 10 or more.
   */
  private int getSpecialTypeCount()
  {
    int count = 0;
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if ((this.myGemArray[i][j] != null) && (this.myGemArray[i][j].myType >= 10))
          count++;
    return count;
  }

  /**
   * True as soon as one selectable gem carries myNeedCheckCombinationFlag.
   */
  private boolean needCheckCombination()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if ((this.myGemArray[i][j] != null) && (this.myGemArray[i][j].canSelect()) && (this.myGemArray[i][j].myNeedCheckCombinationFlag))
          return true;
    return false;
  }

  /**
   * Returns true either while the board is still settling or when at least one single-step move
   * exists, so doNoMore is called only on a settled board with no move.
   */
  private boolean findFirstCombination()
  {
    // while any playable cell is still empty or busy, the board is not settled yet
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        int boardIndex = isGrid(i, j);
        Board b = this.myBoardArray[i][j];
        if ((b != null) && (boardIndex != 0) && (b.myType != Global.TYPE_BOARD_BLOCK) && (b.isCount) && (!b.isBlock))
        {
          Gem obj = this.myGemArray[i][j];
          if ((obj == null) || (!obj.canSelect()))
            return true;
        }
      }
    // For each selectable gem it tests the four neighbouring cells as destinations, passing the
    // gem's own cell as the excluded cell so it cannot match with itself. Example: a type-3 gem at
    // (2,4) with type-3 gems at (4,4) and (5,4) gives a horizontal count of 3 at (3,4), so the
    // method returns true.
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if ((obj == null) || (!obj.canSelect()))
          continue;
        // isGrid returns -1 off the board, which passes the != 0 test, so the explicit index
        // checks are what keep the neighbour in range.
        int boardIndex = isGrid(i - 1, j);
        if ((i > 0) && (boardIndex != 0) && (hasCombination(i - 1, j, obj.myType, i, j, false)))
          return true;
        boardIndex = isGrid(i + 1, j);
        if ((i + 1 < Global.GAME_BOARD_WIDTH) && (boardIndex != 0) && (hasCombination(i + 1, j, obj.myType, i, j, false)))
          return true;
        boardIndex = isGrid(i, j - 1);
        if ((j > 0) && (boardIndex != 0) && (hasCombination(i, j - 1, obj.myType, i, j, false)))
          return true;
        boardIndex = isGrid(i, j + 1);
        if ((j + 1 < Global.GAME_BOARD_HEIGHT) && (boardIndex != 0) && (hasCombination(i, j + 1, obj.myType, i, j, false)))
          return true;
      }
    return false;
  }

  /**
   * True for a plain block, an uncounted tile or a tile flagged isBlock; a missing tile gives
   * false, so cells without tiles accept matches.
   */
  private boolean isBlockCount(int i, int j)
  {
    Board b = this.myBoardArray[i][j];
    return (b != null) && ((b.myType == Global.TYPE_BOARD_BLOCK) || (!b.isCount) || (b.isBlock));
  }

  /**
   * Acts only on tiles in BOARD_CLEARING. A BG tile switches to the TYPE_BOARD sprite, fades it
   * and becomes BOARD_CLEAR. A BOARD2 tile swaps to the BG sprite and keeps its flag. Plain and
   * advanced blocks swap to the BOARD2 sprite with flag 0, so they can be started again.
   * handleClearBoard runs for every clearing tile, including types not listed.
   */
  private void clearBoard(int i, int j)
  {
    Board b = this.myBoardArray[i][j];
    if ((b == null) || (b.myFlag != Global.BOARD_CLEARING))
      return;
    if (b.myType == Global.TYPE_BOARD_BG)
    {
      b.removeSprite();
      b.createSpriteWithType(Global.TYPE_BOARD);
      b.addSpriteIn(this.myGameLayer, Global.LAYER_BOARD);
      b.setPosByIJ(START_X, START_Y);
      b.fadeOut(0.3F);
      b.myFlag = Global.BOARD_CLEAR;
    }
    else if (b.myType == Global.TYPE_BOARD2)
    {
      b.fadeOutSpecial(0.3F);
      b.createSpriteWithType(Global.TYPE_BOARD_BG);
      b.addSpriteIn(this.myGameLayer, Global.LAYER_BOARD);
      b.setPosByIJ(START_X, START_Y);
      b.fadeIn(Global.BOARD_FADE_IN_DURATION);
    }
    else if ((b.myType == Global.TYPE_BOARD_BLOCK) || (b.myType == Global.TYPE_BOARD_BLOCK_ADV))
    {
      b.fadeOutSpecial(0.3F);
      b.createSpriteWithType(Global.TYPE_BOARD2);
      b.addSpriteIn(this.myGameLayer, Global.LAYER_BOARD);
      b.setPosByIJ(START_X, START_Y);
      b.fadeIn(Global.BOARD_FADE_IN_DURATION);
      b.myFlag = 0;
    }
    this.myGameLayer.handleClearBoard();
  }

  /**
   * Only idle tiles (flag 0) start clearing, and none do while an advanced block lies in the
   * surrounding 3x3 area; the tile itself is finished later by clearBoard when its gem leaves.
   */
  private void startClearBoard(int i, int j)
  {
    Board b = this.myBoardArray[i][j];
    if ((b == null) || (b.myFlag != 0))
      return;
    if (!checkBlockAdvHere(i, j))
      b.myFlag = Global.BOARD_CLEARING;
  }

  /**
   * The 3x3 window includes the cell itself and is clipped at the board edges; each tile in it
   * must exist.
   */
  private boolean checkBlockAdvHere(int i, int j)
  {
    for (int jj = -1; jj < 2; jj++)
      for (int ii = -1; ii < 2; ii++)
        if ((i + ii >= 0) && (i + ii < Global.GAME_BOARD_WIDTH) && (j + jj >= 0) && (j + jj < Global.GAME_BOARD_HEIGHT))
        {
          Board b = this.myBoardArray[(i + ii)][(j + jj)];
          if (b.myType == Global.TYPE_BOARD_BLOCK_ADV)
            return true;
        }
    return false;
  }

  /**
   * Every gem starts combining and the next refill runs in no-match mode.
   */
  public void clearAllGems()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if (obj == null)
          continue;
        obj.combine();
        obj.myStartCombine = false;
      }
    this.myClearAllGem = true;
  }

  /**
   * Walks one column bottom to top and fills each empty playable cell, either by pulling down the
   * nearest gem above or by spawning a new one. lastJ is the next row to search above, so each
   * later empty cell looks above the last gem moved. If it meets a gem above that is not
   * selectable, it abandons the whole column for this frame.
   */
  private void fillGem(int i, boolean clearAllGem)
  {
    int lastJ = -1;
    for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
    {
      if (this.myGemArray[i][j] != null)
        continue;
      int boardIndex = isGrid(i, j);
      Board b = this.myBoardArray[i][j];
      if ((b != null) && (boardIndex != 0) && (b.myType != Global.TYPE_BOARD_BLOCK) && (b.isCount) && (!b.isBlock))
      {
        // The search starts just above the first empty cell found in this column.
        if (lastJ == -1)
          lastJ = j + 1;
        // drop the next gem above into the empty cell
        for (int jj = lastJ; jj < Global.GAME_BOARD_HEIGHT; jj++)
        {
          if (this.myGemArray[i][jj] == null)
            continue;
          if (!this.myGemArray[i][jj].canSelect())
            return;
          int boardIndex2 = isGrid(i, j);
          Board b1 = this.myBoardArray[i][j];
          if ((boardIndex2 != 0) && (b1.myType != Global.TYPE_BOARD_BLOCK) && (b.isCount) && (!b.isBlock))
          {
            this.myGemArray[i][j] = this.myGemArray[i][jj];
            this.myGemArray[i][j].myJ = j;
            this.myGemArray[i][j].moveTo(this.myGemArray[i][j].myX, START_Y + Global.GEM_OBJECT_HEIGHT * j);
            this.myGemArray[i][jj] = null;
            lastJ = jj + 1;
            break;
          }
        }
        // nothing left above: spawn a new gem from the top
        if (this.myGemArray[i][j] == null)
        {
          // New gems start at least at the board height, above the top row; each further spawn
          // starts one row higher. With height 8 and rows 6 and 7 empty, the first gem starts at
          // row 8 and moves to 6, and the second starts at row 9 and moves to 7.
          if (lastJ < Global.GAME_BOARD_HEIGHT)
            lastJ = Global.GAME_BOARD_HEIGHT;
          Gem g = new Gem();
          g.reset();
          this.myGemArray[i][j] = g;
          int type;
          if (clearAllGem)
          {
            // Retries until the type forms no match in place; skipCheckCanSelect true counts gems
            // that are still moving.
            do
            {
              type = randomizeType(true);
            }
            while (hasCombination(i, j, type, -1, -1, true));
          }
          else
          {
            type = randomizeType(true);
          }
          // Under the heart threshold the rolled type may be replaced by a king; at or above it
          // the cell gets a heart instead.
          if (this.combineCourt < HEART_COUNT)
          {
            if ((this.currentLevel > 100) && (this.kingCombineCourt > KING_COUNT) && (this.kingType == Global.TYPE_GEM_KING_7))
            {
              type = this.kingType;
              this.kingCombineCourt -= KING_COUNT;
            }
            else
            {
              // (int)(Math.random() * 100) is 0..99, so rand < 10 is a 10 percent chance per spawn
              // while no king of this kind is present.
              if ((this.kingType == Global.TYPE_GEM_KING_2) && (this.currentLevel > 100) && (!this.kingHere))
              {
                int rand = (int)(Math.random() * 100);
                if (rand < 10)
                {
                  type = this.kingType;
                  this.kingHere = true;
                }
              }
              // A king 1 from this roll also disables items until checkKingsDie removes it.
              if ((this.kingType == Global.TYPE_GEM_KING_1) && (this.currentLevel > 100) && (!this.kingHere))
              {
                int rand = (int)(Math.random() * 100);
                if (rand < 10)
                {
                  type = this.kingType;
                  this.kingHere = true;
                  this.isEnableItem = false;
                }
              }
            }
            // Requires type != kingType, so a king 7 set just above is not charged KING_COUNT
            // twice; if the king 1 roll above missed, the else branch gives it a second 10 percent
            // roll that leaves items enabled.
            if ((this.currentLevel > 100) && (this.kingCombineCourt > KING_COUNT) && (this.kingType == Global.TYPE_GEM_KING_7) && (type != this.kingType))
            {
              type = this.kingType;
              this.kingCombineCourt -= KING_COUNT;
            }
            else if ((this.kingType == Global.TYPE_GEM_KING_1) && (this.currentLevel > 100) && (!this.kingHere))
            {
              Log.d("hihihi", "TESTING CREATE KING 1");
              int rand = (int)(Math.random() * 100.0D);
              if (rand < 10)
              {
                type = this.kingType;
                this.kingHere = true;
              }
            }
            this.myGemArray[i][j].createSpriteWithType(type);
          }
          else
          {
            this.myGemArray[i][j].createSpriteWithType(Global.TYPE_HEART);
            this.myGemArray[i][j].runSpecialAniamtion();
            this.combineCourt -= HEART_COUNT;
          }
          // Decided on the rolled type; for a heart this is the unused random type, not
          // TYPE_HEART.
          if (type < Global.TYPE_GEM_KING_1)
          {
            this.myGemArray[i][j].addSpriteIn(this.myGameLayer, Global.LAYER_GEM);
          }
          else
          {
            this.myGemArray[i][j].runKingAnimation();
            this.myGemArray[i][j].addSpriteIn(this.myGameLayer, Global.LAYER_GEM);
          }
          // Placed at the spawn row first so the sprite appears above the board, then given its
          // real cell and animated down into it.
          this.myGemArray[i][j].setIJ(i, lastJ);
          this.myGemArray[i][j].setPosByIJ(START_X, START_Y);
          this.myGemArray[i][j].setIJ(i, j);
          this.myGemArray[i][j].moveTo(START_X + i * Global.GEM_OBJECT_WIDTH, j * Global.GEM_OBJECT_HEIGHT + START_Y);
          lastJ++;
          // The first spawn turns no-match generation off for the rest of the game until reset or
          // clearAllGems sets it again.
          this.myClearAllGem = false;
        }
      }
    }
  }

  /**
   * Attaches the preloaded node for one of the eight base gem types if it has been loaded; any
   * other type does nothing.
   */
  private void inResGem(int type)
  {
    if (type == Global.TYPE_GEM_1)
    {
      if (PuyoponyoQuest.getInstance().gem_b != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_b);
    }
    else if (type == Global.TYPE_GEM_2)
    {
      if (PuyoponyoQuest.getInstance().gem_bl != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_bl);
    }
    else if (type == Global.TYPE_GEM_3)
    {
      if (PuyoponyoQuest.getInstance().gem_g != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_g);
    }
    else if (type == Global.TYPE_GEM_4)
    {
      if (PuyoponyoQuest.getInstance().gem_lb != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_lb);
    }
    else if (type == Global.TYPE_GEM_5)
    {
      if (PuyoponyoQuest.getInstance().gem_o != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_o);
    }
    else if (type == Global.TYPE_GEM_6)
    {
      if (PuyoponyoQuest.getInstance().gem_p != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_p);
    }
    else if (type == Global.TYPE_GEM_7)
    {
      if (PuyoponyoQuest.getInstance().gem_r != null)
        this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_r);
    }
    else if ((type == Global.TYPE_GEM_8) && 
      (PuyoponyoQuest.getInstance().gem_v != null))
      this.myGameLayer.addChild(PuyoponyoQuest.getInstance().gem_v);
  }

  /**
   * Returns -1 off the board, the layout code in quest mode when the level is within LEVEL_COUNT
   * (else -1), and 0 in other modes. Callers treat any nonzero value as playable.
   */
  public int isGrid(int i, int j)
  {
    int boardType = -1;
    if ((i >= 0) && (i < Global.GAME_BOARD_WIDTH) && (j >= 0) && (j < Global.GAME_BOARD_HEIGHT))
      if (this.myGameLayer.myGameMode == Global.GAME_MODE_QUEST)
      {
        if (this.myGameLayer.myCurrQuestLevel <= Global.LEVEL_COUNT)
          boardType = this.QUEST_LEVEL[i][j];
      }
      else
      {
        boardType = 0;
      }
    return boardType;
  }

  /**
   * The flag does not change the result; each round colour is equally likely.
   */
  public int randomizeType(boolean generateSpecialFlag)
  {
    return this.myRandomGemTypeArray[this.m_random.nextInt(Global.QUEST_MODE_GEM_COUNT)];
  }

  /**
   * Hit-tests an 80 by 80 box (40 each side) around each selectable gem's screen position and
   * returns the first hit in column order, or null.
   */
  public Gem getOBjectByXY(int x, int y)
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if ((obj == null) || (!obj.canSelect()))
          continue;
        CGPoint tmp = Util.pos(obj.myX, obj.myY);
        if ((tmp.x - 40.0F <= x) && (x <= tmp.x + 40.0F) && (tmp.y - 40.0F <= y) && (y <= tmp.y + 40.0F))
          return obj;
      }
    return null;
  }

  /**
   * Returns the first selectable gem whose sprite contains the touch, or null.
   */
  public Gem getOBjectByTouchSprite(CGPoint touchLocation)
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if ((obj == null) || (!obj.canSelect()))
          continue;
        if (Util.onTouchSprite(obj.mySprite, touchLocation))
          return obj;
      }
    return null;
  }

  /**
   * Returns null off the board instead of throwing.
   */
  public Gem getObject(int i, int j)
  {
    if ((i >= 0) && (j >= 0) && (i < Global.GAME_BOARD_WIDTH) && (j < Global.GAME_BOARD_HEIGHT))
      return this.myGemArray[i][j];
    return null;
  }

  /**
   * Only starts the swap animations; processSwapGem later decides whether the swap sticks.
   */
  public boolean doSwapGem(Gem gem1, Gem gem2)
  {
    boolean result;
    if (canSwapGem(gem1, gem2))
    {
      Global.playEff(Global.EFF_EXCHANGE);
      swapGem(gem1, gem2);
      this.myGameLayer.resetChainCount();
      result = true;
    }
    else
    {
      result = false;
    }
    return result;
  }

  /**
   * Both gems must exist, differ in type, be selectable and be orthogonal neighbours: (2,3) and
   * (3,3) give distance 1, while (2,3) and (3,4) give 2 and are refused.
   */
  private boolean canSwapGem(Gem gem1, Gem gem2)
  {
    return (gem1 != null) && (gem2 != null) && (gem1.myType != gem2.myType) && (gem1.canSelect()) && (gem2.canSelect()) && (Math.abs(gem1.myI - gem2.myI) + Math.abs(gem1.myJ - gem2.myJ) == 1);
  }

  private boolean swapGem(Gem gem1, Gem gem2)
  {
    gem1.swapTo(gem2);
    gem2.swapTo(gem1);
    return true;
  }

  /**
   * Would a gem of this type at (i,j) complete a run? Cells that isBlockCount rejects never match.
   */
  private boolean hasCombination(int i, int j, int type, int fromI, int fromJ, boolean skipCheckCanSelect)
  {
    return (!isBlockCount(i, j)) && ((hasHorizontalCombination(i, j, type, fromI, fromJ, skipCheckCanSelect)) || 
      (hasVerticalCombination(i, j, type, fromI, fromJ, skipCheckCanSelect)));
  }

  /**
   * Counts the cell itself, then up to two gems to the right, then up to two to the left, stopping
   * at the excluded cell, an empty cell, another type or, unless skipped, an unselectable gem. At
   * most 5 can be counted, so a king 7 matches only when two matching gems lie on each side.
   * Example: matches at i+1, i-1 and i-2 give 2 after the right side and 4 after the left, so the
   * method returns true.
   */
  private boolean hasHorizontalCombination(int i, int j, int type, int fromI, int fromJ, boolean skipCheckCanSelect)
  {
    if ((j < 0) || (j >= Global.GAME_BOARD_HEIGHT))
      return false;
    int count = 1;
    for (int ii = 1; ii <= 2; ii++)
    {
      if (i + ii >= Global.GAME_BOARD_WIDTH)
        break;
      if (i + ii >= 0)
      {
        if ((i + ii == fromI) && (j == fromJ))
          break;
        Gem obj = this.myGemArray[(i + ii)][j];
        if ((obj == null) || (obj.myType != type) || ((!skipCheckCanSelect) && (!obj.canSelect())))
          break;
        count++;
      }
    }
    // type 37 needs five in a row, all others three
    if (type != Global.TYPE_GEM_KING_7)
    {
      if (count >= 3)
        return true;
    }
    else if (count >= 5)
      return true;
    for (int ii = -1; ii >= -2; ii--)
    {
      if (i + ii < 0)
        break;
      if (i + ii < Global.GAME_BOARD_WIDTH)
      {
        if ((i + ii == fromI) && (j == fromJ))
          break;
        Gem obj = this.myGemArray[(i + ii)][j];
        if ((obj == null) || (obj.myType != type) || ((!skipCheckCanSelect) && (!obj.canSelect())))
          break;
        count++;
      }
    }
    if (type != Global.TYPE_GEM_KING_7)
    {
      if (count >= 3)
        return true;
    }
    else if (count >= 5)
      return true;
    return false;
  }

  /**
   * Same count as the horizontal check, taken up and down the column.
   */
  private boolean hasVerticalCombination(int i, int j, int type, int fromI, int fromJ, boolean skipCheckCanSelect)
  {
    if ((i < 0) || (i >= Global.GAME_BOARD_WIDTH))
      return false;
    int count = 1;
    for (int jj = 1; jj <= 2; jj++)
    {
      if (j + jj >= Global.GAME_BOARD_HEIGHT)
        break;
      if (j + jj >= 0)
      {
        if ((i == fromI) && (j + jj == fromJ))
          break;
        Gem obj = this.myGemArray[i][(j + jj)];
        if ((obj == null) || (obj.myType != type) || ((!skipCheckCanSelect) && (!obj.canSelect())))
          break;
        count++;
      }
    }
    if (type != Global.TYPE_GEM_KING_7)
    {
      if (count >= 3)
        return true;
    }
    else if (count >= 5)
      return true;
    for (int jj = -1; jj >= -2; jj--)
    {
      if (j + jj < 0)
        break;
      if (j + jj < Global.GAME_BOARD_HEIGHT)
      {
        if ((i == fromI) && (j + jj == fromJ))
          break;
        Gem obj = this.myGemArray[i][(j + jj)];
        if ((obj == null) || (obj.myType != type) || ((!skipCheckCanSelect) && (!obj.canSelect())))
          break;
        count++;
      }
    }
    if (type != Global.TYPE_GEM_KING_7)
    {
      if (count >= 3)
        return true;
    }
    else if (count >= 5)
      return true;
    return false;
  }

  /**
   * With items disabled the gem is only combined. Otherwise heart, apple, vertical and same-colour
   * specials trigger their effects, and any other special type does nothing. superFlag is passed
   * to the heart and the apple only.
   */
  public void useSpecialGem(int i, int j, boolean superFlag)
  {
    if (!this.isEnableItem)
    {
      this.myGemArray[i][j].combine();
      return;
    }
    Gem gem = this.myGemArray[i][j];
    if ((gem == null) || (gem.mySpecialType < 10))
      return;
    if (gem.mySpecialType == Global.TYPE_HEART)
    {
      Global.playEff(Global.EFF_HEART);
      addTime(i, j, superFlag);
    }
    else if (gem.mySpecialType == Global.TYPE_APPLE)
    {
      Global.playEff(Global.EFF_APPLE);
      randomKillAType(i, j, superFlag);
    }
    else if (gem.mySpecialType == Global.TYPE_VERTICAL)
    {
      vertical(i, j);
    }
    else if (gem.mySpecialType == Global.TYPE_SAME_COLOR)
    {
      same(i, j);
    }
  }

  /**
   * Effects sit at z 2050 and stay in effectList until they stop being alive.
   */
  public void createEffectOn(int type, int i, int j)
  {
    GemEffect ge = new GemEffect();
    ge.createSpriteWithType(type);
    ge.addSpriteIn(this.myGameLayer, 2050);
    ge.setIJ(i, j);
    ge.setPosByIJ(START_X, START_Y);
    ge.runAnimation();
    this.effectList.add(ge);
  }

  private void addTime(int i, int j, boolean superFlag)
  {
    this.myGameLayer.extendTime(superFlag);
    createEffectOn(Global.TYPE_HEART, i, j);
    Gem obj = this.myGemArray[i][j];
    this.myGameLayer.addTimeEffect(obj.myX, obj.myY, superFlag);
    // The gem is combined only if it is not combining yet, which avoids restarting one already
    // leaving.
    if ((obj != null) && (!(obj.myCombineTime > 0.0F)))
      obj.combine();
  }

  /**
   * Clears the 3x3 area clipped to the board, skipping gems already combining; it changes no tiles
   * and no counters.
   */
  private void bomb(int ii, int jj)
  {
    int count = 0;
    for (int i = ii - 1; (i <= ii + 1) && (i < Global.GAME_BOARD_WIDTH); i++)
    {
      if (i < 0)
        continue;
      for (int j = jj - 1; (j <= jj + 1) && (j < Global.GAME_BOARD_HEIGHT); j++)
      {
        if (j < 0)
          continue;
        Gem obj = this.myGemArray[i][j];
        if (obj == null)
          continue;
        if (obj.myCombineTime > 0.0F)
          continue;
        obj.combine();
        obj.myStartCombine = false;
        count++;
      }
    }
    this.myGameLayer.doCombineCalculation(count, true, 0);
  }

  /**
   * Sweeps the whole row jj; each cleared gem chips blocks, marks its tile, feeds both counters
   * and scores COMBINE_SCORE_BONUS * 1.5, truncated to int.
   */
  private void horizontal(int ii, int jj)
  {
    int j = jj;
    int count = 0;
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
    {
      float bonus = 1.5F;
      Gem obj = this.myGemArray[i][j];
      if (obj == null)
        continue;
      if (obj.myCombineTime > 0.0F)
        continue;
      killBlock2(i, j);
      obj.combine();
      createEffectOn(obj.myType, obj.myI, obj.myJ);
      startClearBoard(i, j);
      obj.myStartCombine = false;
      this.combineCourt += 1;
      this.kingCombineCourt += 1;
      count++;
      this.myGameLayer.incScore((int)(Global.COMBINE_SCORE_BONUS * bonus));
    }
    this.myGameLayer.doCombineCalculation(count, true, 0);
  }

  /**
   * Lowers the request of every king that still has one; a king whose request reaches zero is
   * cleared, and a dead king 1 re-enables items. Since this runs once per normal run, a king with
   * comboRequest 3 dies after three runs.
   */
  private void checkKingsDie()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if ((this.myGemArray[i][j] != null) && (this.myGemArray[i][j].myType >= Global.TYPE_GEM_KING_1) && (this.myGemArray[i][j].comboRequest > 0))
        {
          this.myGemArray[i][j].reduceRequest();
          if (this.myGemArray[i][j].comboRequest <= 0)
          {
            killBlock2(i, j);
            this.myGemArray[i][j].combine();
            this.combineCourt += 1;
            createEffectOn(this.myGemArray[i][j].myType, this.myGemArray[i][j].myI, this.myGemArray[i][j].myJ);
            startClearBoard(i, j);
            if ((!this.isEnableItem) && (this.myGemArray[i][j].myType == Global.TYPE_GEM_KING_1))
              this.isEnableItem = true;
          }
        }
  }

  /**
   * Sweeps the whole column ii, with the same effects and scoring per gem as the row sweep.
   */
  private void vertical(int ii, int jj)
  {
    int i = ii;
    int count = 0;
    for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
    {
      if (j < 0)
        continue;
      float bonus = 1.5F;
      Gem obj = this.myGemArray[i][j];
      if (obj == null)
        continue;
      if (obj.myCombineTime > 0.0F)
        continue;
      killBlock2(i, j);
      obj.combine();
      createEffectOn(obj.myType, obj.myI, obj.myJ);
      startClearBoard(i, j);
      obj.myStartCombine = false;
      this.combineCourt += 1;
      this.kingCombineCourt += 1;
      count++;
      this.myGameLayer.incScore((int)(Global.COMBINE_SCORE_BONUS * bonus));
    }
    this.myGameLayer.doCombineCalculation(count, true, 0);
  }

  /**
   * Clears every gem of the same myType as the gem at (ii,jj), including it; no tiles are marked
   * and no counters change.
   */
  private void same(int ii, int jj)
  {
    Gem gem = this.myGemArray[ii][jj];
    int count = 0;
    Global.playCombineSound();
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if ((obj == null) || (obj.myCombineTime > 0.0F) || (obj.myType != gem.myType))
          continue;
        killBlock2(i, j);
        obj.combine();
        createEffectOn(obj.myType, obj.myI, obj.myJ);
        obj.myStartCombine = false;
        count++;
      }
    this.myGameLayer.doCombineCalculation(count, true, 0);
  }

  /**
   * Removes the apple itself first, and the super version also chips blocks and marks its tile. It
   * then picks one round colour: the normal apple clears only gems of that colour with bonus 1,
   * while the super apple clears every gem that is not already combining, at 20 times
   * COMBINE_SCORE_BONUS each.
   */
  public void randomKillAType(int ii, int jj, boolean superFlag)
  {
    Gem gem = this.myGemArray[ii][jj];
    if (superFlag)
    {
      if (gem != null)
      {
        killBlock2(ii, jj);
        gem.combine();
        startClearBoard(ii, jj);
      }
    }
    else if (gem != null)
    {
      gem.combine();
    }
    int target = this.myRandomGemTypeArray[this.m_random.nextInt(Global.QUEST_MODE_GEM_COUNT)];
    int count = 0;
    Global.playCombineSound();
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        float bonus = 1.0F;
        if ((obj == null) || (obj.myCombineTime > 0.0F))
          continue;
        // the super version clears every gem, the normal one only the target type
        if (!superFlag)
        {
          if (obj.myType != target)
            continue;
        }
        else
          bonus = 20.0F;
        killBlock2(i, j);
        obj.combine();
        createEffectOn(obj.myType, obj.myI, obj.myJ);
        startClearBoard(i, j);
        // Called for every cleared gem, so one apple can count down a king's request many times.
        checkKingsDie();
        obj.myStartCombine = false;
        this.combineCourt += 1;
        this.kingCombineCourt += 1;
        count++;
        this.myGameLayer.incScore((int)(Global.COMBINE_SCORE_BONUS * bonus));
      }
    this.myGameLayer.doCombineCalculation(count, true, 0);
  }

  /**
   * Only after game over: it waits until every counted playable cell holds a selectable gem, then
   * sends all gems to y = -960, below the screen.
   */
  private void processFallAllGem()
  {
    if (!this.myGameOverFlag)
      return;
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        int boardIndex = isGrid(i, j);
        Board b = this.myBoardArray[i][j];
        if ((boardIndex == 0) || (b.myType == Global.TYPE_BOARD_BLOCK) || (!b.isCount) || (b.isBlock))
          continue;
        if ((obj == null) || (!obj.canSelect()))
          return;
      }
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if (obj == null)
          continue;
        obj.moveTo(obj.myX, -960.0F);
      }
  }

  /**
   * True once game over is set and no gem remains above y = -960.
   */
  public boolean isALLGemFall()
  {
    if (!this.myGameOverFlag)
      return false;
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        if ((obj != null) && (obj.myY > -960.0F))
          return false;
      }
    return true;
  }

  private boolean checkIsNoBlock()
  {
    return this.blockCount <= 0;
  }

  // hits the blocks in the four neighbouring cells
  private boolean killBlock2(int i, int j)
  {
    // Returns true if any neighbour block started clearing. A plain block lowers blockCount and
    // clears at once; an advanced block clears only when blockCount is zero or less. Example: with
    // blockCount 2, a plain block at (i+1,j) brings it to 1 and becomes a BOARD2 tile with flag 0.
    boolean result = false;
    Board b;
    if (i + 1 < Global.GAME_BOARD_WIDTH)
      b = this.myBoardArray[(i + 1)][j];
    else
      b = null;
    if ((b != null) && (b.isBlock) && ((b.myType == Global.TYPE_BOARD_BLOCK) || (b.myType == Global.TYPE_BOARD_BLOCK_ADV)) && (i + 1 < Global.GAME_BOARD_WIDTH))
    {
      boolean flag = true;
      if (b.myType == Global.TYPE_BOARD_BLOCK_ADV)
      {
        if (!checkIsNoBlock())
          flag = false;
      }
      else
        this.blockCount -= 1;
      if (flag)
      {
        b.myFlag = Global.BOARD_CLEARING;
        clearBoard(i + 1, j);
        result = true;
      }
    }
    // Every in-range neighbour, blocked or not, is also offered to checkHVBlock, which may start a
    // row or column sweep.
    if (i + 1 < Global.GAME_BOARD_WIDTH)
      checkHVBlock(b);
    if (i - 1 >= 0)
      b = this.myBoardArray[(i - 1)][j];
    else
      b = null;
    if ((b != null) && (b.isBlock) && ((b.myType == Global.TYPE_BOARD_BLOCK) || (b.myType == Global.TYPE_BOARD_BLOCK_ADV)) && (i - 1 >= 0))
    {
      boolean flag = true;
      if (b.myType == Global.TYPE_BOARD_BLOCK_ADV)
      {
        if (!checkIsNoBlock())
          flag = false;
      }
      else
        this.blockCount -= 1;
      if (flag)
      {
        b.myFlag = Global.BOARD_CLEARING;
        clearBoard(i - 1, j);
        result = true;
      }
    }
    if (i - 1 >= 0)
      checkHVBlock(b);
    if (j + 1 < Global.GAME_BOARD_HEIGHT)
      b = this.myBoardArray[i][(j + 1)];
    else
      b = null;
    if ((b != null) && (b.isBlock) && ((b.myType == Global.TYPE_BOARD_BLOCK) || (b.myType == Global.TYPE_BOARD_BLOCK_ADV)) && (j + 1 < Global.GAME_BOARD_HEIGHT))
    {
      boolean flag = true;
      if (b.myType == Global.TYPE_BOARD_BLOCK_ADV)
      {
        if (!checkIsNoBlock())
          flag = false;
      }
      else
        this.blockCount -= 1;
      if (flag)
      {
        b.myFlag = Global.BOARD_CLEARING;
        clearBoard(i, j + 1);
        result = true;
      }
    }
    if (j + 1 < Global.GAME_BOARD_HEIGHT)
      checkHVBlock(b);
    if (j - 1 >= 0)
      b = this.myBoardArray[i][(j - 1)];
    else
      b = null;
    if ((b != null) && (b.isBlock) && ((b.myType == Global.TYPE_BOARD_BLOCK) || (b.myType == Global.TYPE_BOARD_BLOCK_ADV)) && (j - 1 >= 0))
    {
      boolean flag = true;
      if (b.myType == Global.TYPE_BOARD_BLOCK_ADV)
      {
        if (!checkIsNoBlock())
          flag = false;
      }
      else
        this.blockCount -= 1;
      if (flag)
      {
        b.myFlag = Global.BOARD_CLEARING;
        clearBoard(i, j - 1);
        result = true;
      }
    }
    if (j - 1 >= 0)
      checkHVBlock(b);
    return result;
  }

  /**
   * Advances the counter of a horizontal or vertical block tile; when runCounter reports true, its
   * whole row or column is swept. The sweep calls killBlock2 again, so sweeps can chain.
   */
  private boolean checkHVBlock(Board b)
  {
    boolean result = false;
    if (b.myType == Global.TYPE_BOARD_BLOCK_H)
    {
      if (b.runCounter())
      {
        horizontal(b.myI, b.myJ);
        result = true;
      }
    }
    else if ((b.myType == Global.TYPE_BOARD_BLOCK_V) && 
      (b.runCounter()))
    {
      vertical(b.myI, b.myJ);
      result = true;
    }
    return result;
  }

  /**
   * True when every counted playable cell holds a selectable gem.
   */
  public boolean isALLGemSelected()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
      {
        Gem obj = this.myGemArray[i][j];
        int boardIndex = isGrid(i, j);
        Board b = this.myBoardArray[i][j];
        if ((boardIndex == 0) || (b.myType == Global.TYPE_BOARD_BLOCK) || (!b.isCount) || (b.isBlock))
          continue;
        if ((obj == null) || (!obj.canSelect()))
          return false;
      }
    return true;
  }

  // copies the stage layout, turning rows into columns counted from the bottom
  private void QuestBoard(int stage)
  {
    // The stage number is 1-based; row i of the stage data lands in row index 7 - i, so for
    // example data[0][2] goes to QUEST_LEVEL[2][7].
    for (int i = 0; i < Global.GAME_BOARD_HEIGHT; i++)
      for (int j = 0; j < Global.GAME_BOARD_WIDTH; j++)
        this.QUEST_LEVEL[j][(7 - i)] = QuestLevel.QUESTLEVEL[(stage - 1)][i][j];
  }

  /**
   * True if any gem on the board has isAlive false.
   */
  public boolean isAnyCombine()
  {
    for (int i = 0; i < Global.GAME_BOARD_WIDTH; i++)
      for (int j = 0; j < Global.GAME_BOARD_HEIGHT; j++)
        if ((this.myGemArray[i][j] != null) && (!this.myGemArray[i][j].isAlive))
          return true;
    return false;
  }
}
