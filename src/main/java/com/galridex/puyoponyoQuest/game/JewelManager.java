package com.galridex.puyoponyoQuest.game;

import com.galridex.puyoponyoQuest.Global;

// 寶石管理器
public class JewelManager 
{
	// jewel array
	public Jewel[][] myJewelArray;
	
	// current type array
	public int[] myRandomTypeArray;

	// const defination
	public static int JEWEL_MAX_I = 10; // 寶石最大列數
	
	public static int JEWEL_MAX_J = 10; // 寶石最大行數
	
	public static int JEWEL_TYPE_1 = 1; // 寶石種類
	
	public static int JEWEL_TYPE_2 = 2; // 寶石種類

	public static int JEWEL_TYPE_3 = 3; // 寶石種類
	
	public static int JEWEL_TYPE_4 = 4; // 寶石種類
	
	public static int JEWEL_TYPE_5 = 5; // 寶石種類
	
	public static int JEWEL_TYPE_6 = 6; // 寶石種類
	
	public static int JEWEL_TYPE_7 = 7; // 寶石種類
	
	public static int JEWEL_TYPE_8 = 8; // 寶石種類
	
	public static int JEWEL_MAX_TYPE = 8; // 最大寶石種類
	
	public static int JEWEL_WIDTH = 64; // 寶石寬度

	public static int JEWEL_HEIGHT = 64; // 寶石高度
	
	public float myOffsetX;
	
	public float myOffsetY;
	
	public JewelManager( )
	{
		// initial jewel array
		myJewelArray = new Jewel[JEWEL_MAX_I][JEWEL_MAX_J];
		
		// init random type array
		myRandomTypeArray = new int[JEWEL_MAX_TYPE];
	}
	
	public void init( float offsetX, float offsetY )
	{		
		// set offset
		myOffsetX = offsetX;
		myOffsetY = offsetY;
		
		// random jewel type
		randomizeJewelType( );
		
		// random jewel
		randomizeJewel( Global.INIT_JEWEL_TYPE_COUNT );
	}
	
	public void randomizeJewelType( )
	{
		// init random type list
		for( int i = 0; i < JEWEL_MAX_TYPE; ++i )
		{
			myRandomTypeArray[i] = i + 1;
		}
		
		// randomize type array
		for( int i = 0; i < JEWEL_MAX_TYPE; ++i )
		{
			// random in [0,JEWEL_MAX_TYPE - 1]
			int randIndex = (int) (Math.random()* 10000.0) % JEWEL_MAX_TYPE;
			
			// swap
			int temp = myRandomTypeArray[i];
			myRandomTypeArray[i] = myRandomTypeArray[randIndex];
			myRandomTypeArray[randIndex] = temp;
		}
	}
	
	public void randomizeJewel( int numOfType )
	{
		for( int i = 0; i < JEWEL_MAX_I; ++i )
		{
			for( int j = 0; j < JEWEL_MAX_J; ++j )
			{
				// create new jewel
				Jewel jewel = new Jewel( );
	
				// random type
				int randTypeIndex = (int) (Math.random()* 10000.0) % numOfType;
				
				// init jewel
				jewel.init(myRandomTypeArray[randTypeIndex]);
				
				// set ij
				jewel.setIJ(i, j);
				
				// set pos
				setJewelPos( jewel );
				
				// add into matrix
				myJewelArray[i][j] = jewel;
			}
		}
	}
	
	public void setJewelPos( Jewel jewel )
	{
		// Places the jewel at its cell centre: i = 2 with offset 10 gives 2*64 + 32 + 10 = 170.
		float x = jewel.myI * JEWEL_WIDTH + JEWEL_WIDTH / 2 + myOffsetX;
		float y = jewel.myJ * JEWEL_WIDTH + JEWEL_HEIGHT / 2 + myOffsetY;
		
		jewel.setPos(x, y);
	}
}
