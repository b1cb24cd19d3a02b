import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends Canvas implements PlayerListener, Runnable {
              
                private Image buttonImage2;     
                private Image buttonImage;     
                private Image background;     
                private Image edgeTile;     
                private Image bannerBoard;     
                private Image barImage;     
                private Image bannerText;     
                private Image cursorImage3;     
                private Image digits;    
                private Image bodyImage;    
                private Image bannerImage;      
                private Image bottomImage;      
                private Image cornerImage;   
                private Image markerOff;        
                private Image chainImage;      
                private Image barrelImage;      
                private Image fallbackImage;    
                private Image frameImage;      
                private Image healthImage;     
                private Image ceilingImage;   
                private Image comboBoard;      
                private Image hpActive;    
                private Image mpActive;              
                private Image backImage;     
                private Image bonusImage;       
                private Image bottomMsg;    
                public int[] counters;
               
                private int[] columnOffsets;
               
                private int[][] enemyStats;
                
                private int[][] bossStats;
                
                private static int[][] iconTable;
                
                private static int[][] bonusStates;
                
                private boolean paused2;
                
                private int countF;
              
                
                private String title2;
                private int[][] levelData;
                private int hero;        
                private int bonusExp;   
                private int counter; 
                private boolean loaded;

         /**
          * Draws the screen in layers, each call painting over the ones before. The order is
          * background and border, three banner sections, grid, board icons and slots, the active
          * section's details, cursor, detail frame, optional overlay, and finally footer money and
          * soft keys.
          */
         public final void paintGame(Graphics graphics) {
        //////////////////Set background image
        graphics.drawImage(background, 0, 0, 20);
   
        
        drawOuterBorder(graphics, 10, 8, 220, 280);
        
        /////////Section banners
        int ceilingHeight = bannerText.getWidth();
        int rowHeight = bannerText.getHeight() / 3;
        // bannerBoard is half a board. The plain copy is centred half a width left of screen
        // centre and the mirrored copy half a width right, so the two meet at the centre. With
        // width 60 on a 240-wide screen they cover 60 to 120 and 120 to 180.
        graphics.drawImage(bannerBoard, (Screen.width >> 1) - bannerBoard.getWidth()/2, 27, 17);
        ImageUtil.drawTransformed(graphics, bannerBoard, (Screen.width >> 1) + bannerBoard.getWidth()/2, 27, 17, ImageUtil.MIRROR);
        graphics.drawImage(bannerBoard, (Screen.width >> 1) - bannerBoard.getWidth() / 2, 119, 17);
        ImageUtil.drawTransformed(graphics, bannerBoard, (Screen.width >> 1) + bannerBoard.getWidth() / 2, 119, 17, ImageUtil.MIRROR);
        graphics.drawImage(bannerBoard,  (Screen.width >> 1) - bannerBoard.getWidth() / 2, 211, 17);
        ImageUtil.drawTransformed(graphics, bannerBoard, (Screen.width >> 1) + bannerBoard.getWidth() / 2, 211, 17, ImageUtil.MIRROR);

        // bannerText holds three stacked labels of rowHeight each. Label k starts at k * rowHeight
        // and sits 3 px below its board at y 27, 119 or 211.
        drawClippedImage(graphics, bannerText, 0, 0, ceilingHeight, rowHeight, (Screen.width >> 1) - ceilingHeight / 2,30);
        drawClippedImage(graphics, bannerText, 0, rowHeight,  ceilingHeight, rowHeight, (Screen.width >> 1) - ceilingHeight / 2,122);       
        drawClippedImage(graphics, bannerText, 0,  rowHeight << 1, ceilingHeight, rowHeight, (Screen.width >> 1) - ceilingHeight / 2,214); 
        
        /////////////////Set grid
        graphics.setColor( 54, 46, 43);
        graphics.fillRect(25, 70, 190, 22);
        graphics.fillRect(25, 93, 190, 22);
        graphics.fillRect(25, 162, 190, 22);
        graphics.fillRect(25, 185, 190, 22);
        graphics.fillRect(25, 254, 190, 21);

  
        for (int i = 0; i < 11; i++) {
            graphics.setColor(0);
            graphics.drawLine(25, 23 + i*23, 214, 23 + i*23);
            graphics.setColor(77, 73, 72);
            graphics.drawLine(25, 24+ i*23, 214, 24+ i*23);
  
        }
        ////////////////////level icons
        drawClippedImage(graphics, hpActive,  (hero -1)* 19, 0,  19, 16, (Screen.width >> 1) - 19 -5,50);
        drawClippedImage(graphics, mpActive,  (bonusExp -1)* 19, 0,  19, 16, (Screen.width >> 1) +5, 50);
        
        /////////set playable board
        for (int i = 0; i < 10; i ++)
     
     {
          // iconTable needs at least ten rows. Column 0 picks the strip, 0 for markerOff and 1 for
          // healthImage, and cell i is taken from it.
          switch ( iconTable[i][0]) {
     
          
     case 0:
                    drawClippedImage(graphics, markerOff, i * 19, 0, 19, 16, 26+ i*19,  142);
     
         break;
     case 1:
         drawClippedImage(graphics, healthImage, i * 19, 0, 19, 16, 26+ i*19,  142);
         break;
          }
          }

        graphics.drawImage(comboBoard,  41, 234, 20);
        
               // A slot value of -1 leaves that slot empty. Any other value picks a 19 px cell of
               // healthImage, and slots are placed 28 px apart to match drawValueRow.
               for (int slot = 0; slot < GameData.slots.length; slot++) {
            if (GameData.slots[slot] != -1) 
            {
                drawClippedImage(graphics, healthImage,  GameData.slots[slot] * 19, 0, 19, 16,  41+slot * 28, 234);
            }
        }

  
        // counters[1] picks one of the three sections and counters[0] the column inside it. With
        // counters[1] at 1, counters[0] indexes iconTable and must stay below its length.
        if (counters[1] == 0)
        {
            drawClippedImage(graphics, bottomImage, 0, (bottomImage.getHeight() >> 2) * 3 , bottomImage.getWidth(), bottomImage.getHeight() >> 2, (Screen.width >> 1) - (bottomImage.getWidth()>> 1),  165);
            switch (counters[0]) {
            case 0:
                    drawClippedImage(graphics, bodyImage, 0, (bodyImage.getHeight() / 4) << 1, bodyImage.getWidth(), bodyImage.getHeight() / 4,  30, 75);
                      
                        // This is true only when hero is not less than bossStats.length. In that
                        // case the clip keeps the left half of barrelImage and only the current
                        // entry is drawn. Otherwise the full image shows the current entry at x
                        // 137 and the next one at x 184.
                        if ((hero -1) == (hero < bossStats.length ? hero  : hero -1))
                        {
                            graphics.setClip(120, 79, barrelImage.getWidth() >> 1, barrelImage.getHeight());
                            graphics.drawImage(barrelImage, 120, 79, 20);
                            // hero counts from 1, so entry hero - 1 is the one shown. Shifting by
                            // (digits height - barImage height) >> 1 centres the barImage glyphs
                            // on the digit row.
                            drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), enemyStats[hero -1][2], 120 + 17,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                            drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), hero - 1, 120 + 7,  79, 4);
                        }
                        else 
                        {
                            graphics.drawImage(barrelImage, 120, 79, 20);
                            drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), enemyStats[hero -1][2], 120 + 17,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                            drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), hero - 1, 120 + 7,  79, 4);
                           drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), enemyStats[hero < bossStats.length ? hero  : hero -1][2], 120 +64,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                           drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), hero < bossStats.length ? hero  : hero -1, 120 +54,  79, 4);
                        }    
                           // Restores the clip narrowed above, which would otherwise cut later
                           // drawing to the half-image area.
                           setClipRegion(graphics);
                     // Entry hero exists only while hero is below enemyStats.length. Past the last
                     // entry, row 1 of the chain strip replaces the banner and number.
                     if (hero < enemyStats.length )

                    {
                    drawClippedImage(graphics, bannerImage, 0, bannerImage.getHeight() / 2, bannerImage.getWidth(), bannerImage.getHeight() / 2,  30,  100);
                    drawNumber(graphics, cornerImage,  enemyStats[hero][1], 120,  100);
                      }
                     else
                    drawClippedImage(graphics, chainImage, 0, chainImage.getHeight() / 7, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 100);                   
                      
                   
                    break;
               
                case 1:
                    
                    drawClippedImage(graphics, bodyImage, 0, (bodyImage.getHeight() / 4) * 3, bodyImage.getWidth(), bodyImage.getHeight() / 4,  30, 75);
                     
                    // Same test as the first column, using bonusExp and bossStats.
                    if ((bonusExp -1) == (bonusExp < bossStats.length ? bonusExp: bonusExp -1))
                          {
                                graphics.setClip(120, 79, backImage.getWidth() >> 1, backImage.getHeight());
                                graphics.drawImage(backImage, 120, 79, 20);
                                drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), bossStats[bonusExp -1][2], 120 + 17,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                                drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), bonusExp - 1, 120 + 7,  79, 4);
                          }
                          else 
                          {
                              graphics.drawImage(backImage, 120, 79, 20);
                              drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), bossStats[bonusExp -1][2], 120 + 17,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                              drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), bonusExp - 1, 120 + 7,  79, 4);
                             drawAlignedNumber(graphics, barImage,  barImage.getWidth() / 12, barImage.getHeight(), bossStats[bonusExp < bossStats.length ? bonusExp: bonusExp -1][2], 120 +64,  79+ ((digits.getHeight() - barImage.getHeight()) >> 1),  4);       
                             drawAlignedNumber(graphics, digits, digits.getWidth() / 10, digits.getHeight(), bonusExp < bossStats.length ? bonusExp: bonusExp -1, 120 +54,  79, 4);
                          }
                   if (bonusExp< bossStats.length )                       
                           { 
                           drawClippedImage(graphics, bannerImage, 0, bannerImage.getHeight() / 2, bannerImage.getWidth(), bannerImage.getHeight() / 2,  30,  100);
                           drawNumber(graphics, cornerImage,  bossStats[bonusExp][1], 120,  100);
                           }
                           else
                          drawClippedImage(graphics, chainImage, 0, chainImage.getHeight() / 7, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 100);                   
                           
                    break;
                
                   
                }                             
              
        
              
            
        }
        else if (counters[1] == 1)
        {
             drawClippedImage(graphics, bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight() >> 2, (Screen.width >> 1) - (bottomImage.getWidth()>> 1),  75);
             drawClippedImage(graphics, bodyImage, 0, 0, bodyImage.getWidth(), bodyImage.getHeight() / 4, 40 , 165);
             // cornerImage is split into 11 glyph cells here. The two numbers come from columns 3
             // and 4 of the selected iconTable row.
             drawAlignedNumber(graphics, cornerImage,  cornerImage.getWidth() / 11, cornerImage.getHeight(), iconTable[counters[0]][3], 40 + 45, 165, 4);
             drawClippedImage(graphics, bodyImage, 0, bodyImage.getHeight() / 4,  bodyImage.getWidth(), bodyImage.getHeight() / 4, 40 + 80, 165);
             drawAlignedNumber(graphics, cornerImage,  cornerImage.getWidth() / 11, cornerImage.getHeight(), iconTable[counters[0]][4], 40 + 135, 165, 4);
               // A column 0 value of 0 shows the column 1 value. Any other state shows row 3 of
               // the chain strip instead.
               if (iconTable[counters[0]][0] == 0)
                {
                    drawClippedImage(graphics, bannerImage, 0, bannerImage.getHeight() / 2, bannerImage.getWidth(), bannerImage.getHeight() / 2,  30, 190);
                    drawNumber(graphics, cornerImage,  iconTable[counters[0]][1], 120,  190);
               
                }
                else 
                    drawClippedImage(graphics, chainImage, 0, chainImage.getHeight() / 7 * 3, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 190);
               
         }
           else if (counters[1] == 2)
        {
            drawClippedImage(graphics, bottomImage, 0, (bottomImage.getHeight() >> 2) * 3 , bottomImage.getWidth(), bottomImage.getHeight() >> 2, (Screen.width >> 1) - (bottomImage.getWidth()>> 1),  165);
            drawClippedImage(graphics, bottomImage, 0, 0, bottomImage.getWidth(), bottomImage.getHeight() >> 2, (Screen.width >> 1) - (bottomImage.getWidth()>> 1),  75);
            drawClippedImage(graphics, bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight() / 2,  (Screen.width >> 1) - (bannerImage.getWidth()>> 1), 258);
           
        }

 
        
        
///////////////////Selection cursor

      switch ( counters[1]) {

          // Cursor y is counters[1] * 92 + 46, giving 46, 138 and 230, the same 92 px spacing as
          // the banners. The column step follows each section's cell spacing: 29, 19 and 28.
          case 0:
                   graphics.drawImage(cursorImage3, counters[0] *29+ 93, counters[1] * 92 + 46, 20);
      
              break;
          case 1:
                   graphics.drawImage(cursorImage3, counters[0] *19+ 13+10, counters[1] * 92 + 46, 20);
      
              break;
          case 2:
                   graphics.drawImage(cursorImage3, counters[0] *28+10+28, counters[1] * 92 + 46, 20);
              
              break;
          }
    
      

        
                // Only sections 1 and 2 get a detail frame. drawFrame takes the frame's bottom
                // edge, so 118 and 208 put its top at 18 and 108.
                switch ( counters[1]) {

       
      case 1:
        drawFrame(graphics, 118);
        GameData.drawInfo(graphics, 80, 118, false);
    
                break;
          case 2:
              
                 drawFrame(graphics, 208);
                 GameData.drawInfo(graphics, 80, 208, false);
           
                 break;
          }

////////////////Overlay dialog
        if (paused2) 
            
        {
           
           int cursorW = cursorImage3.getWidth();   
           // Centres the overlay cursor vertically on y 200.
           int cursorY = 200 - (cursorImage3.getHeight() >>1);  
              
            // Drawn after the board and cursor so the tiled bar and panel cover them.
            drawTiledBar(graphics,0,0,Screen.width,Screen.height);
            
            switch (counters[1])
        {
               case 0:
                   
                   drawPanelBorder(graphics, 110, 70);
                switch (counters[0]) 
                {
             case 0:
             
                
                    if (hero < enemyStats.length )
                    {
                        // Column 1 of the stats row is compared with GameData.getMoney(): chain
                        // row 0 is shown when money covers it, row 4 when not. Subtracting half a
                        // row height centres the row on y 145.
                        if (enemyStats[hero][1] <= GameData.getMoney()) 
                            drawClippedImage(graphics, chainImage, 0, 0, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                        else 
                            drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7) << 2, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                           
                    }
                     else
                        drawClippedImage(graphics, chainImage, 0, chainImage.getHeight() / 7, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                 
                  
                        
                 break;
             case 1:
                
                   
                    if (bonusExp < bossStats.length )
                    {
                        if (bossStats[bonusExp][1] <= GameData.getMoney()) 
                            drawClippedImage(graphics, chainImage, 0, 0, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                        else 
                            drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7) << 2, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                           
                    }
                    
                     else
                        drawClippedImage(graphics, chainImage, 0, chainImage.getHeight() / 7, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                 
                        
                 break;
                }
                 
                break;
            case 1:
                 
                drawPanelBorder(graphics, 110, 70);
                int iconType = iconTable[counters[0]][0];
           
                 switch (iconType)
                {
             case 0:
                 if (iconTable[counters[0]][1] <= GameData.getMoney())
                      drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7) << 1, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                else
                   drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7) << 2, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                  
                
                 break;
             case 1:
                  drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7) * 3, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                  
                        
                 break;
                }
                 
                break;
                   case 2:
                 // With no entries, a panel with chain row 6 is shown instead of an empty row.
                 if (countF > 0)
                 {
                    drawPanelBorder(graphics, 70, 150);
                    for (int index = 0; index < countF; index++)
                    {
                            if (bonusStates[index][0] == 1)
                            {
                                // The countF cells, 19 px each, are centred on the screen.
                                // bonusStates needs at least countF rows, and only rows whose
                                // column 0 is 1 get an icon.
                                drawClippedImage(graphics, healthImage, bonusStates[index][1] * 19, 0, 19, 16, (index * 19) + (Screen.width >> 1) - (countF * 19 >> 1), 192);
                            }
                    }
                           // Subtracting cursorW - 19 centres a wider cursor on its cell. With
                           // screen 240, countF 4 and cursor 23, index 0 gives x 80, two pixels
                           // left of the icon at 82.
                           graphics.drawImage(cursorImage3, (columnOffsets[0] * 19) + ((Screen.width - (countF * 19) - (cursorW - 19)) / 2), cursorY, 20);
                   
                GameData.drawInfo(graphics, 80, 185, false);
                 }
                 else
                 {
                     drawPanelBorder(graphics, 110, 70);
                     drawClippedImage(graphics, chainImage, 0, (chainImage.getHeight() / 7)*6, chainImage.getWidth(), chainImage.getHeight() / 7, (Screen.width >> 1) - (chainImage.getWidth()>> 1), 145 - (chainImage.getHeight() /7 >>1));
                  
                 }
                  break;
                  
            
        }

           }
               // The footer is drawn after the overlay so money and soft keys stay visible over
               // it.
               int msgWidth = bottomMsg.getWidth( );
      
        drawGroundRow(graphics);
        drawClippedImage(graphics, bottomMsg, 0, 0, msgWidth, 13, (Screen.width >> 1)- msgWidth / 2,  300);
        long money  = (GameData.getMoney());
         int baseY = 302;
        int rightX = 175;
     
  
            // Money as nine digits, right-aligned, with a separator after every third digit
            {
              
                    int y = baseY;
                    Image image1 = buttonImage;
                    long value = money;
                    Graphics graphics1 = graphics;
                    Image image = image1;
                    int srcY = 0;
                    int slot = 0;
                    int digitW = image.getWidth() / 11;
                    int digitH = image.getHeight();
                    int count = 0;
                    // Fills exactly nine digit cells from the right, least significant first. Once
                    // value reaches zero the remaining cells are padded with zero glyphs, so an
                    // amount of 0 shows as nine zeros with two separators. Only the low nine
                    // digits of larger amounts appear.
                    while (count < 9) {
                        count++;
                        if (value > 0L) {
                            // Each slot steps left by digitW - 1, so neighbouring glyphs overlap
                            // by one pixel. With rightX 175 and digitW 8, slots 0, 1 and 2 land at
                            // x 167, 160 and 153.
                            drawClippedImage(graphics1, image, ((int) value % 10) * digitW, srcY, digitW, digitH, rightX - slot * digitW - digitW + slot, y);
                            value /= 10L;
                            slot++;
                            if (count % 3 == 0) {
                                // Frame 10 of the 11-frame strip is the separator, and it takes a
                                // slot of its own after every third digit.
                                drawClippedImage(graphics1, image, digitW *10, srcY, digitW, digitH, rightX - slot * digitW - digitW + slot, y);
                                slot++;
                            }
                        }
                        else 
                            {
                                drawClippedImage(graphics1, image, digitW *0, srcY, digitW, digitH, rightX - slot * digitW - digitW + slot, y);
                                slot++;
                                // The count < 9 test keeps a separator from being drawn past the
                                // ninth padded digit.
                                if (count % 3 == 0 && count < 9) {
                                    drawClippedImage(graphics1, image, digitW *10, srcY, digitW, digitH, rightX - slot * digitW  - digitW + slot, y);
                                    slot++;
                                }
                        }
                    }
                
            }
   

      // Soft keys are drawn last so nothing covers them.
      drawLeftSoftKey(graphics);
      drawRightSoftKey(graphics);
    
        }
         /**
          * Draws comboBoard centred at y with one healthImage cell per non-empty slot. Cells are a
          * tenth of the strip wide and spaced 1.5 cells apart, so 19 px cells give a 28 px step.
          * The subtraction binds before >>, so the left edge is (Screen.width - boardW) / 2.
          */
         private void drawValueRow(Graphics graphics, int y) {
        int cellW = healthImage.getWidth() / 10;
        int cellH = healthImage.getHeight();
        int boardW = comboBoard.getWidth();
     
        graphics.drawImage(comboBoard, Screen.width >> 1, y, 17);
        for (int i = 0; i < GameData.slots.length; i++) {
            if (GameData.slots[i] != -1) {
                drawClippedImage(graphics, healthImage, GameData.slots[i] * cellW, 0, cellW, cellH, (Screen.width - boardW >> 1) + i * (cellW + (cellW >> 1)), y);
            }
        }
    }
        private void drawCorner(Graphics graphics) {
        // Anchor 24 is TOP | RIGHT, so buttonImage2 hugs the right screen edge.
        graphics.drawImage(buttonImage2, Screen.width, 3, 24);
    }
        /**
         * Draws a 100 px tall frame whose bottom edge is at y. The order matters: interior tiles
         * first, then top and bottom edges, then side edges, each under a clip that keeps it
         * between the corner pieces. The corners come last, after the clip is reset, so they cover
         * the edge ends.
         */
        private void drawFrame(Graphics graphics, int y) {
        int screenW = Screen.width;
        int top = y - 100;
        graphics.setClip(0 + frameImage.getWidth(), top + frameImage.getHeight(), screenW - (frameImage.getWidth() << 1), 100 - (frameImage.getHeight() << 1));
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 15; col++) {
                graphics.drawImage(ceilingImage, ceilingImage.getHeight() * col , ceilingImage.getWidth() * row, 20);
            }
        }
        graphics.setClip(0 + frameImage.getWidth(), top, screenW + 0 - (frameImage.getWidth() << 1), 100);
        for (int col = 0; col < 15; col++) {
            graphics.drawImage(edgeTile, 0 + edgeTile.getWidth() * col, top, 20);
            // Anchor 36 is BOTTOM | LEFT, so the flipped edge ends at top + 100.
            ImageUtil.drawTransformed(graphics, edgeTile, 0 +edgeTile.getWidth() * col, top + 100, 36, ImageUtil.FLIP_VERTICAL);
        }
        graphics.setClip(0, top + edgeTile.getHeight(), screenW + 0, 100 - (edgeTile.getHeight() << 1));
        for (int row = 0; row < 20; row++) {
            // Rotated a quarter turn, the tile's height becomes its width, so rows step by
            // edgeTile.getWidth(). Anchor 24 pins the right column to the screen edge.
            ImageUtil.drawTransformed(graphics, edgeTile, 0, top + edgeTile.getWidth() * row, 20, ImageUtil.ROTATE_LEFT);
            ImageUtil.drawTransformed(graphics, edgeTile, screenW + 0, top + edgeTile.getWidth() * row, 24, ImageUtil.ROTATE_RIGHT);
        }
        // The corners must follow this reset, because the side-edge clip would cut off their top
        // and bottom parts.
        setClipRegion(graphics);
        graphics.drawImage(frameImage, 0, top, 20);
        ImageUtil.drawTransformed(graphics, frameImage, screenW + 0, top, 24, ImageUtil.MIRROR);
        ImageUtil.drawTransformed(graphics, frameImage, 0, top + 100, 36, ImageUtil.FLIP_VERTICAL);
        ImageUtil.drawTransformed(graphics, frameImage, screenW + 0, top + 100, 40, ImageUtil.ROTATE_180);
    }

     
}
