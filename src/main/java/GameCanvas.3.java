import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements PlayerListener, Runnable
{
   private static GameCanvas instance;
   private Image backImage2;    
   private Image explosionImage;  
   private Image arrowImage;   
   private Image background;     
   private Image ceilingImage;    
   private Image cornerImage;   
   private Image chainImage;    
   private Image animatedIcon;    
   private Image cmdUpImage;      
   private Image gateImage;       
   private Image leverImage;
   private Image buttonPressImage;    
   private Image optionCmdTextImage;    
   private Image characterImage;
	private Image bonusImage;  
	private Image coverTileImage;   
	private Image beamImage;  
	private Image bottomOverlayImage;  
			
	private Image[] coverSpiritImages;    
   private static Image[] numberImages;  
   private static short[][] collisionMaps; 
   private static short[][] animationTables; 
   private static short[]   paletteTable;       
   private Image dialogImage;
   private Image mapBoardImage;   
   private Image gameOverImage;
   private Image introImg; 
   private Image endImg; 
   private Image helpImage; 
   private Image[] digitImages;  

   private Image borderTile;     
   private Image borderCorner;

   private Image lineImage;    
   private Image gameTipImage;
	private static int textMarginX;
   private static int sessionCounter;
	private String title2;

	private String[] enemyNames;
	private String[] chapterTexts;
	public String[][] extraPageLines;

   private int selectedIndex;

	private Image cursorImage2;
	private int frameCount;
	private long[] frameTimes;
	private int[][] levelData; // frame, x, y, delay
	private boolean[] sparkActive; // flags for active spark slots
	private int[][] bubbleState;   // image, x offset, y, speed, delay
	private int comboCount;
	public int currentStage;
	private boolean loaded2;
	private boolean gameRunning;
	private boolean keyLocked;
	private boolean fullscreen;
	public static int difficulty;
	private int characterIndex;
	private byte phase;
	private static byte fxState;
	public static boolean debugMode;
   private int loopIndex;
   private int counter;
   private String[] labels;
   private long[][] records;
   private int pendingCount; 
   private static byte fogMode;
	private boolean loaded;
   private boolean ready; 

	private static Player musicPlayer2;
	private int hash4;

	
	/**
	 * The instance is created on the first call, and every later call returns that same object.
	 */
	public static GameCanvas getInstance()
   {
		if (instance == null)
      {
			instance = new GameCanvas();
		}
		return instance;
	}
	
	private void loadMenuImages()
	{
		// Each image loads only while its field is null, so repeated calls reuse what is already
		// loaded. digitImages needs at least five slots before this runs.
		if (animatedIcon == null)
			animatedIcon = ImageLoader.loadImage("/menuCmd_B.io");
		if (cmdUpImage == null)
			cmdUpImage = ImageLoader.loadImage("/menuCmd_U.io");
		if (gateImage == null)
			gateImage = ImageLoader.loadImage("/mainMenuText.io");
		if (mapBoardImage == null)
			mapBoardImage = ImageLoader.loadImage("/mapBoard_S.io");
		if (gameOverImage == null)
			gameOverImage = ImageLoader.loadImage("/mapTitle_F.io");
		if (introImg == null)
			introImg = ImageLoader.loadImage("/mapTitle_S.io");
		if (endImg == null)
			endImg = ImageLoader.loadImage("/mapFocus.io");
		if (helpImage == null)
			helpImage = ImageLoader.loadImage("/mapSelectText.io");   
		if (borderTile == null)
			borderTile = ImageLoader.loadImage("/mapFrame1.io"); 
		if (borderCorner == null)
			borderCorner = ImageLoader.loadImage("/mapFrame2.io"); 
		if (digitImages[0] == null)
			digitImages[0] = ImageLoader.loadImage("/mapImg0.io"); 
		if (digitImages[1] == null)
			digitImages[1] = ImageLoader.loadImage("/mapImg1.io"); 
		if (digitImages[2] == null)
			digitImages[2] = ImageLoader.loadImage("/mapImg2.io"); 
		if (digitImages[3] == null)
			digitImages[3] = ImageLoader.loadImage("/mapImg3.io"); 
		if (digitImages[4] == null)
			digitImages[4] = ImageLoader.loadImage("/mapImg4.io"); 
	}
	
	public final void drawLogoScreen(Graphics graphics) 
	{
		int width = GameConfig.screenWidth;
        int height = GameConfig.screenHeight;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, width, height);
		switch (this.frameCount)             
         {              
               case 0:                 
                  if (this.cursorImage2 == null)					
					{                     
						this.cursorImage2 = ImageLoader.loadImage("/logo_" + this.frameCount + ".png");                     
						this.startTimer(0);                  
					}                 
					// Anchor 3 is HCENTER | VCENTER, so the logo is centred on the screen.
					graphics.drawImage(this.cursorImage2, width >> 1, height >> 1, 3); 
					// After the first logo has shown for 1000 ms, frameCount advances. Clearing
					// cursorImage2 makes the next case load its image and restart the timer.
					if (this.isTimeUp(1000, 0))
					{                	
						this.frameCount++;
						this.cursorImage2 = null;                  
					}                 
					break;              
				case 1:                
					if (this.cursorImage2 == null)                  
					{                    
						this.cursorImage2 = ImageLoader.loadImage("/logo_" + this.frameCount + ".png");                     
						this.startTimer(0);                  
					}                 
					graphics.drawImage(this.cursorImage2, width >> 1, height >> 1, 3); 
					if (this.isTimeUp(3000, 0))
					{                    
						this.frameCount++;                    
						this.cursorImage2 = null;                  
					}                 
					break;           
		}
		// Both logos have been shown, so the image is released and scene 2 follows.
		if (this.frameCount >= 2)         
		{
			this.cursorImage2 = null;           
			GameConfig.setScene((byte)2);        
		} 
	}

	// Only timer slot 0 is used; resets it once the delay has passed.
	private final boolean isTimeUp(int delay, int timerIndex) 
	{
		// The deadline is the start time plus delay. Resetting the slot to 0 after expiry means an
		// unrestarted timer is due at once on the next check.
		long deadline = this.frameTimes[0] + delay;
		if (deadline > getTime())
			return false;
		this.frameTimes[0] = 0L;
		return true;
	}

	private final void startTimer(int index) 
	{
		this.frameTimes[0] = getTime();
	}

	public final void drawSoundSettings(Graphics graphics) 
	{
		int width = GameConfig.screenWidth;
		int height = GameConfig.screenHeight;
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
		// Anchor 33 is BOTTOM | HCENTER, so the image ends at mid-screen and the prompt text
		// starts just below it.
		graphics.drawImage(this.backImage2, width >> 1, height >> 1, 33); 
		graphics.setColor(250, 210, 85);
        drawText(graphics, "是否开启声音", width >> 1, (height >> 1) + this.backImage2.getHeight(), Graphics.TOP | Graphics.HCENTER);
		// explosionImage holds two halves side by side. The left half is drawn at x = half width,
		// and the right half ends flush with the right edge.
		drawClippedImage(graphics, this.explosionImage, 0, 0, this.explosionImage.getWidth() >> 1, this.explosionImage.getHeight(), 0 + (this.explosionImage.getWidth() >> 1), height - this.explosionImage.getHeight() - this.explosionImage.getHeight());
		drawClippedImage(graphics, this.explosionImage, this.explosionImage.getWidth() >> 1, 0, this.explosionImage.getWidth() >> 1, this.explosionImage.getHeight(), width - (this.explosionImage.getWidth() >> 1) - (this.explosionImage.getWidth() >> 1), height - this.explosionImage.getHeight() - this.explosionImage.getHeight());
	}

	public static void handleSoundInput()
	{
		// Any of keys 14, 17 or 5 turns music on and key 18 turns it off. Both lead to scene 4.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			GameConfig.setScene((byte)4);
			setMusicEnabled(true);
			System.out.println("开");
		}
		if (GameConfig.isKeyPressed(18))
		{
			GameConfig.setScene((byte)4);
			setMusicEnabled(false);
			System.out.println("关");
		}
	}

	public final void drawParticles(Graphics graphics)
	{
		int baseY = GameConfig.screenHeight - 20;
		graphics.drawImage(bonusImage, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
		graphics.drawImage(coverTileImage, GameConfig.screenWidth >> 1, 3, 17);
		graphics.drawImage(beamImage, GameConfig.screenWidth >> 1, baseY, 17);
		graphics.drawImage(bottomOverlayImage, GameConfig.screenWidth >> 1, baseY + (beamImage.getHeight() - bottomOverlayImage.getHeight() >> 1), 17);
		for (int i = 0; i < this.sparkActive.length; i++)
		{
			if (this.sparkActive[i])
			{
				// The draw pass also counts the spark delay down and draws nothing until it is
				// negative.
				if (this.levelData[i][3] >= 0)
					this.levelData[i][3]--;
				else
					SpriteRenderer.drawSprite(numberImages, graphics, animationTables[collisionMaps[0][this.levelData[i][0]]], paletteTable, this.levelData[i][1], this.levelData[i][2], 0, false);
			}
		}
		for (loopIndex = 0; loopIndex < this.bubbleState.length; loopIndex++)
		{
			// Only bubbles with y at 0 or above are drawn; the others wait for updateParticles to
			// respawn them.
			if (this.bubbleState[loopIndex][2] >= 0)
			{
				if (this.bubbleState[loopIndex][4] >= 0)
					this.bubbleState[loopIndex][4]--;
				else
				{
					int y = this.bubbleState[loopIndex][2];
					// The divisor is 30 + y, replaced by 1 only when that sum is 0. For y = 300 it
					// is 330, so x is SpriteRenderer.scale(60000) / 330 plus the slot's x offset.
					int x = SpriteRenderer.scale(this.bubbleState[loopIndex][2] * 200) / (30 + this.bubbleState[loopIndex][2] == 0 ? 1 : 30 + this.bubbleState[loopIndex][2]) + this.bubbleState[loopIndex][1];
					graphics.drawImage(this.coverSpiritImages[this.bubbleState[loopIndex][0]], x, y, Graphics.VCENTER | Graphics.HCENTER);
				}
			}
		} 
		drawProgressBar(graphics, 0);
	}
	
	
	public final void updateParticles() 
	{
		for(loopIndex = 0; loopIndex < this.bubbleState.length; ++loopIndex)
		{
			// A bubble whose y has reached 0 or below respawns with image 1, a new x offset, y,
			// rise speed and start delay.
			if(this.bubbleState[loopIndex][2] <= 0)
			{
				this.bubbleState[loopIndex][0] = 1;
				this.bubbleState[loopIndex][1] = SpriteRenderer.randomRange(10, 210);
				this.bubbleState[loopIndex][2] = SpriteRenderer.randomRange(300, 400);
				this.bubbleState[loopIndex][3] = SpriteRenderer.nextInt(3) + 1;
				this.bubbleState[loopIndex][4] = SpriteRenderer.nextInt(30);
			}
		}
		for(loopIndex = 0; loopIndex < this.bubbleState.length; ++loopIndex)
		{
			// A delay of 0 still holds the bubble for one call, because it must drop below zero
			// before y starts to fall by the speed.
			if(this.bubbleState[loopIndex][4] >= 0)
				--this.bubbleState[loopIndex][4];
			else if(this.bubbleState[loopIndex][2] >= 0)
				this.bubbleState[loopIndex][2] -= this.bubbleState[loopIndex][3];
		}
		this.tickAnimation();
		// Free spark slots are refilled here before frames advance, so a slot freed in one call
		// starts again at frame 0 on the next call.
		for(int i = 0; i < this.sparkActive.length; ++i)
		{
			if(!this.sparkActive[i])
			{
				this.sparkActive[i] = true;
				this.levelData[i][0] = 0;
				this.levelData[i][1] = SpriteRenderer.randomRange(100, 145);
				this.levelData[i][2] = SpriteRenderer.randomRange(125, 205);
				this.levelData[i][3] = SpriteRenderer.nextInt(5);
			}
		}
	
		for(int i = 0; i < this.sparkActive.length; ++i)
		{
			if(this.sparkActive[i])
			{
				if(this.levelData[i][3] >= 0)
				{
					--this.levelData[i][3];
				}
				else
				{
					// A spark's frame advances only after its delay has run below zero. Reaching
					// collisionMaps[0].length frees the slot.
					this.levelData[i][0]++;
					if(this.levelData[i][0] >= collisionMaps[0].length)
					{
						this.sparkActive[i] = false;
					}
				}
			}
		}
		// Confirming leaves this screen through changeState(0), with debugMode set and fxState at
		// 5.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			debugMode = true;
			fxState = (byte)5;        
			changeState((byte)0);
		}
	}	
	
	public final void drawMainMenu(Graphics graphics) 
	{
		// Anchor 20 is TOP | LEFT.
		graphics.drawImage(background, 0, 0, 20);
		for(int i = 0; i <= 5; ++i)
		{	
			drawAnimatedIcon(graphics, 76 + i * 28, false);
			if(i == 1)
			{
				// While selectedIndex is negative, item 1 is drawn from the last 12-pixel row of
				// gateImage instead of its own row.
				if(0 > this.selectedIndex)
					drawClippedImage(graphics, this.gateImage, 0, this.gateImage.getHeight() - 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
				else
					drawClippedImage(graphics, this.gateImage, 0, i * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
			}
			else
				drawClippedImage(graphics, this.gateImage, 0, i * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + i * 28);
		}		
		drawAnimatedIcon(graphics, 76 + this.comboCount * 28, true);
		// gateImage holds 12-pixel rows: rows 0 to 5 are the plain labels and rows 6 to 11 the
		// highlighted ones, so the selected row is comboCount + 6.
		drawClippedImage(graphics, this.gateImage, 0, (this.comboCount + 6) * 12, 48, 12, (GameConfig.screenWidth >> 1) - 24, 84 + this.comboCount * 28);
		if (this.keyLocked)
		{
			drawTitle(graphics);
		} 
		else if (this.fullscreen)
		{
			int width = this.buttonPressImage.getWidth();
			// buttonPressImage is three equal rows. The exit prompt uses row 2, and the options
			// prompt uses row 1.
			int rowHeight = this.buttonPressImage.getHeight() / 3;
			drawGroundRow(graphics);
			drawClippedImage(graphics, this.buttonPressImage, 0, rowHeight << 1, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 300);
		}	
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handleMainMenuInput() 
	{
		// The fullscreen and keyLocked overlays take all input and return early, so the menu
		// cursor never moves while one of them is shown.
		if (this.fullscreen) 
		{        
			if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) 
			{         
				resetData();
				GameConfig.setScene((byte)6);    
				this.fullscreen = false;            
				return;        
			}   
			if (GameConfig.isKeyPressed(18)) 
			{ 
				this.fullscreen = false;      
			}
			return;
		}

		if (this.keyLocked)
		{        
			if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5)) 
			{            
				this.keyLocked = false;              
				GameConfig.midlet.quit();      
				return;            
			}          
			if (GameConfig.isKeyPressed(18))             
				this.keyLocked = false;       
			return;            
		}
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{            
			switch(this.comboCount)                
			{           
				case 0:                 
					// With selectedIndex at 0 or above, item 0 first raises the fullscreen
					// overlay. Only its confirm calls resetData and goes to scene 6.
					if (this.selectedIndex >= 0)                   
					{                        
						this.fullscreen = true;                       
						break;                    
					}                    
					resetData();
					GameConfig.setScene((byte)6);                   
					break;                 
				case 1:                    
					GameConfig.setScene((byte)8);                  
					break;                
				case 2:                 
					GameConfig.setScene((byte)9);                   
					break;  
				case 3:                    
					GameConfig.setScene((byte)10);                    
					getInstance().characterIndex = 0;                    
					break;                
				case 4: 
					GameConfig.setScene((byte)14);                   
					break;                
				case 5:                   
					this.keyLocked = true;                    
					break;                
				default:
					break;
			}            
		}          
		else if (GameConfig.isKeyPressed(18))
		{
			// Key 18 on the plain menu opens the quit confirmation.
			this.keyLocked = true;
		}
		// Navigation is checked even after a confirm in the same call, and it wraps within items 0
		// to 5.
		if (GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2)) 
		{            
			--this.comboCount;           
			// Item 1 is skipped while selectedIndex is negative. Moving up from 2 lands on 0, and
			// moving up from 0 wraps to 5.
			if (this.comboCount == 1 && 0 > this.selectedIndex)    
			this.comboCount--;            
			if (this.comboCount < 0)           
			{                
				this.comboCount = 5;           
				return;               
			}           
			return;        
		}         
		if (GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
		{                
			++this.comboCount;                
			// Item 1 is skipped in the downward direction too. Moving down from 0 lands on 2 while
			// selectedIndex is negative.
			if (this.comboCount == 1 && 0 > this.selectedIndex)                   
			++this.comboCount;                
			if (this.comboCount > 5)                    
			this.comboCount = 0;                
			return;               
		}         
	}
	
	public final void drawChapterMenu(Graphics graphics) 
	{
		// On a 320-pixel-high screen, the title sits at 16 and the text starts at 53.
		int titleTop = GameConfig.screenHeight / 20;
        int textTop = GameConfig.screenHeight / 6;
        graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
        graphics.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, titleTop, 17);
        graphics.setColor(255, 247, 153);
        drawText(graphics, "序章", GameConfig.screenWidth >> 1, titleTop + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);
        graphics.setColor(250, 205, 137);
        drawWrappedText(graphics, this.chapterTexts, textTop, 200);
        drawProgressBar(graphics, 1);
	}	
	
	public final void enterOptions() 
	{
		this.clearSelection();
		this.tickAnimation();
		// Only keys 14 and 5 leave this screen; key 17 is not checked here.
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(5)) 
		{        
			GameConfig.setScene((byte)7);      
		} 
	}

	private void drawHintDialog(Graphics graphics, int pageIndex, int top, int textTop) 
	{        
		graphics.drawImage(this.dialogImage, GameConfig.screenWidth >> 1, top, 17);
        // The tip icon sits a quarter of the dialog width left of centre and is centred vertically
        // in the dialog.
        graphics.drawImage(this.gameTipImage, (GameConfig.screenWidth >> 1) - (this.dialogImage.getWidth() >> 2), top + (this.dialogImage.getHeight() - this.gameTipImage.getHeight() >> 1), 17);       
        graphics.setColor(255, 247, 153);
        drawText(graphics, "小提示", GameConfig.screenWidth >> 1, top + (this.dialogImage.getHeight() - GameConfig.fontHeight), 17);
        graphics.setColor(250, 205, 137);      
        // pageIndex must be a valid row of extraPageLines. Lines are stacked one fontHeight apart
        // from textTop.
        for(int line = 0; line < this.extraPageLines[pageIndex].length; ++line)            
        drawText(graphics, this.extraPageLines[pageIndex][line], textMarginX, textTop + GameConfig.fontHeight * line, Graphics.TOP | Graphics.LEFT);      
    } 
	
	
	public final void drawOptionsMenu(Graphics graphics) 
	{
		// leverImage has two columns, plain on the left and highlighted on the right, and five
		// equal rows, one per item.
		int width = this.leverImage.getWidth() >> 1;
		int rowHeight = this.leverImage.getHeight() / 5;
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		for(int i = 0; i <= 4; ++i)
		{
			drawAnimatedIcon(graphics, 76 + i * 28, false);
			drawClippedImage(graphics, this.leverImage, 0, i * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + i * 28);
		}
		drawAnimatedIcon(graphics, 76 + this.currentStage * 28, true);
		drawClippedImage(graphics, this.leverImage, width, this.currentStage * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + this.currentStage * 28);
		if (this.loaded2)
		{
			int buttonWidth = this.buttonPressImage.getWidth();
			int buttonHeight = this.buttonPressImage.getHeight() / 3;
			drawGroundRow(graphics);
			drawClippedImage(graphics, this.buttonPressImage, 0, buttonHeight, buttonWidth, buttonHeight, (GameConfig.screenWidth >> 1) - (buttonWidth >> 1), 300);
		}
		else if (this.gameRunning)
			drawTitle(graphics);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handleOptionsInput() 
	{
		// Open overlays consume input first and return, as on the main menu.
		if(this.loaded2)
		{
			if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
			{
				Flags.setState((byte)11); 
				this.loaded2 = false;                  
			}
			else if(GameConfig.isKeyPressed(18))
				this.loaded2 = false;
			return;
		}
		if(this.gameRunning)
		{
			if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
			{
				this.gameRunning = false;
				GameConfig.midlet.quit();
			}
			else if(GameConfig.isKeyPressed(18))
				this.gameRunning = false;
			return;
		}
		if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.currentStage)
			{
				case 0:
					switchMode((byte)2);
					break;
				case 1:
					Flags.setState((byte)5);
					break;
				case 2:
					Flags.setState((byte)6);
					getInstance().characterIndex = 0;
					break;
				case 3:
					this.loaded2 = true;
					break;
				case 4:
					this.gameRunning = true;
					break;
				default:
					break;
			}
		}
		else if(GameConfig.isKeyPressed(18))
			switchMode((byte)2);
		// The cursor wraps within 0 to 4.
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
		{
			--this.currentStage;
			if(this.currentStage < 0)
			{
				this.currentStage = 4;
			}
		}
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
		{
			++this.currentStage;
			if(this.currentStage > 4)
			{
				this.currentStage = 0;
			}
		}
	}
	
	public final void drawToggleMenu(Graphics graphics) 
	{
		int width = this.optionCmdTextImage.getWidth() >> 1;
		int rowHeight = this.optionCmdTextImage.getHeight() >> 1;
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		drawAnimatedIcon(graphics, 76 + 50, false);
		drawAnimatedIcon(graphics, 76 + 78, false);
		drawClippedImage(graphics, this.optionCmdTextImage, 0, 0, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + 50);
		drawClippedImage(graphics, this.optionCmdTextImage, 0, rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + 78);
		// difficulty is 0 or 1 here and picks both the highlighted row and a 28-pixel offset.
		drawAnimatedIcon(graphics, 76 + this.difficulty * 28 + 50, true);
		drawClippedImage(graphics, this.optionCmdTextImage, width, this.difficulty * rowHeight, width, rowHeight, (GameConfig.screenWidth >> 1) - (width >> 1), 84 + this.difficulty * 28 + 50);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
	
	public final void handleSoundToggle()
	{
		if (GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.difficulty)
			{
				case 0:
					setMusicEnabled(true);
					System.out.println("开");
					break;
				// Case 1 falls through to the empty default; either way the scene becomes 5.
				case 1:
					setMusicEnabled(false);
				default:
					break;
			}
			GameConfig.setScene((byte)5);
		}
		else if(GameConfig.isKeyPressed(18))
			GameConfig.setScene((byte)5);
		// Up and down set the choice directly to 0 or 1, without wrapping.
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
			this.difficulty = 0;
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
			this.difficulty = 1;
	}
	
	
	public final void handleSoundOptionInput()
	{
		if(GameConfig.isKeyPressed(14) || GameConfig.isKeyPressed(17) || GameConfig.isKeyPressed(5))
		{
			switch(this.difficulty)
			{
				case 0:
					setMusicFlag(true);
					System.out.println("开");
					break;
				case 1:
					setMusicFlag(false);
					System.out.println("关");
				default:
					break;
			}
			// Either confirm or key 18 returns through Flags.setState(4), not GameConfig.setScene.
			Flags.setState((byte)4);
		}
		else if(GameConfig.isKeyPressed(18))
			Flags.setState((byte)4);
		if(GameConfig.isKeyPressed(11) || GameConfig.isKeyPressed(2))
			this.difficulty = 0;
		else if(GameConfig.isKeyPressed(13) || GameConfig.isKeyPressed(8))
			this.difficulty = 1;
	}
	
	public final void drawCharacterMenu(Graphics graphics) 
	{
		this.optionCmdTextImage.getWidth();
		this.optionCmdTextImage.getHeight();
		graphics.drawImage(this.background, GameConfig.screenWidth >> 1, 0, 17);
		for(int i = 0; i < 3; ++i)
		{
			drawAnimatedIcon(graphics, 76 + 20 + i * 28, false);
			// characterImage has two columns and three rows. Row i is one character, and the last
			// argument picks the highlighted column.
			drawStripFrame(graphics, this.characterImage, GameConfig.screenWidth >> 1, 76 + 28 + i * 28, this.characterImage.getWidth() >> 1, this.characterImage.getHeight() / 3, i, false);
		}
		drawAnimatedIcon(graphics, 76 + 20 + this.characterIndex * 28, true);
		drawStripFrame(graphics, this.characterImage, GameConfig.screenWidth >> 1, 76 + 28 + this.characterIndex * 28, this.characterImage.getWidth() >> 1, this.characterImage.getHeight() / 3, this.characterIndex, true);
		drawLeftSoftKey(graphics);
		drawRightSoftKey(graphics);
	}
}
