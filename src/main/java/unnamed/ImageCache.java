/*
 * Loads the game's pictures once, when the shared instance is first created, and hands them out
 * through getters. loadImage reads each picture from a .bf resource, accepts it only if its
 * payload length matches the size listed for that name, and keeps the last picture read so
 * repeated calls for one name reuse it. initImages loads single pictures, cuts sprite sheets into
 * equal frames, builds a mirrored menu highlight and draws composite menu pictures onto it,
 * raising the static stage value from 10 to 100 as it goes. The composites need the highlight,
 * antiques and hsas already loaded, so that step runs last.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The constructor is private, so getInstance is the only way to obtain the loaded pictures.
 */
public final class ImageCache {
   
   // Expected payload size (file size minus the 12-byte header) of each entry in imageNames
   private static int[] expectedSizes = {
	5503,
	5592,
	4537,
	5070,
	3648,
	3769,
	4938,
	4404,
	3503,
	19169,
	699,
	2749,
	4193,
	450,
	7858,
	178,
	3285,
	8194,
	8752,
	2194,
	6128,
	2013,
	3185,
	1702,
	14444,
	18020,
	18431,
	14652,
	18603,
	14373,
	14274,
	14486,
	20123,
	3889,
	5932,
	9003,
	6775,
	3555,
	293,
	596,
	781,
	17573,
	2874,
	2712,
	2227,
	16128,
	768,
	178,
	41662,
	21132,
	8684,
	18890,
	853,
	1291,
	7203,
	14559,
	7591,
	2566,
	863,
	443,
	295,
	1276,
	4093,
	615,
	2485,
	3279,
	2614,
	13341,
	5247,
	1678,
	12859,
	4643,
	1735,
	1232,
	1246,
	3329,
	13867,
	248
	};
   
   /**
    * loadImage matches a requested name against these entries ignoring case, and the position
    * found is the index into expectedSizes; a name not listed here always makes loadImage return
    * null.
    */
   private static String[] imageNames = {
	"antique_0.png",
	"antique_1.png",
	"antique_2.png",
	"antique_3.png",
	"antique_4.png",
	"antique_5.png",
	"antique_6.png",
	"antique_7.png",
	"antique_8.png",
	"antiquebg_0.png",
	"antiquebg_1.png",
	"antiquebg_2.png",
	"boom.png",
	"boomLight.png",
	"booms.png",
	"boomtip.png",
	"boomWord_0.png",
	"boomWord_1.png",
	"boomWord_2.png",
	"buttons.png",
	"coolWord_0.png",
	"coolWord_1.png",
	"curColor.png",
	"curSize.png",
	"gamebg_0.png",
	"gamelogo_0.png",
	"gamelogo_1.png",
	"gamelogo_2.png",
	"gamelogo_3.png",
	"gamelogo_4.png",
	"gamelogo_5.png",
	"gamelogo_6.png",
	"gamelogo_7.png",
	"gameover.png",
	"gembws.png",
	"gemImages.png",
	"goodWord_0.png",
	"goodWord_1.png",
	"halo_0.png",
	"halo_1.png",
	"halo_2.png",
	"help.png",
	"hsa_0.png",
	"hsa_1.png",
	"hsa_2.png",
	"hsa_3.png",
	"layer.png",
	"looktip.png",
	"menubg_0.png",
	"menubg_1.png",
	"menubg_2.png",
	"menubg_3.png",
	"menubg_4.png",
	"menubo_0.png",
	"menubo_1.png",
	"menuselectedbg.png",
	"menuword.png",
	"num_0.png",
	"num_1.png",
	"num_2.png",
	"num_3.png",
	"num_4.png",
	"passalllayer_0.png",
	"passalllayer_1.png",
	"passalllayer_2.png",
	"passlayer.png",
	"passlayerNum.png",
	"pausebg.png",
	"pauseWord.png",
	"schedule.png",
	"scheduleBg.png",
	"schPoint.png",
	"score.png",
	"score_0.png",
	"score_1.png",
	"soundset.png",
	"teacher.png",
	"teacherside.png" };
	  
   /**
    * Shared by every loadImage call and closed in its finally block after each read.
    */
   private InputStream resourceStream=null;
   
   /**
    * Together with currentName this is a one-entry cache, so a loop that calls loadImage with the
    * same sheet name reads the resource once and reuses the decoded image for every frame.
    */
   private Image currentImage = null;
   
   /**
    * Starts empty so the first loadImage call always takes the reset branch.
    */
   private String currentName = "";
   
   private Image[] gameBackgrounds = new Image[1];
   
   private Image[] gameLogos = new Image[8];
   
   private Image[] gems = new Image[7];
   
   private Image[] helps = new Image[6];
   
   private Image[] schPoints = new Image[6];
   
   private Image[] booms = new Image[5];
   
   private Image[] lookTips = new Image[4];
   
   private Image[] boomTips = new Image[4];
   
   private Image[] boomLights = new Image[3];
   
   private Image[] boomWords = new Image[3];
   
   private Image[] halos = new Image[3];
   
   private Image[] curColors = new Image[5];
   
   private Image[] curSizes = new Image[4];
   
   private Image[] scores = new Image[2];
   
   private Image[] goodWords = new Image[2];
   
   private Image[] coolWords = new Image[2];
   
   private Image[] gemBws = new Image[7];
   
   private Image[] buttons = new Image[3];
   
   private Image[] pauseWords = new Image[8];
   
   private Image[] menuBgs = new Image[5];
   
   private Image[] menuBos = new Image[2];
   
   private Image[] menuWords = new Image[9];
   
   private Image[] hsas = new Image[4];
   
   private Image[] soundSets = new Image[4];
   
   /**
    * Filled last in initImages; entries 0 to 2 are newly drawn images, while entry 3 is the same
    * object as hsas[3].
    */
   private Image[] composites = new Image[4];
   
   private Image[] nums = new Image[5];
   
   private Image schedule;
   
   private Image scheduleBg;
   
   private Image layer;
   
   private Image boom;
   
   private Image score;
   
   private Image passLayer;
   
   private Image gameOver;
   
   private Image pauseBg;
   
   private Image menuSelectedBg;
   
   /**
    * Twice the width and height of menuSelectedBg, built from four transformed copies of it.
    */
   private Image doubledMenuSelectedBg;
   
   private Image teacher;
   
   private Image teacherSide;
   
   private Image passLayerNum;
   
   private Image[] antiques = new Image[9];
   
   private Image[] antiqueBgs = new Image[3];
   
   private Image[] passAllLayers = new Image[3];
   
   private static ImageCache instance;
   
   /**
    * Progress marker written only by initImages, stepping from 10 to 100 as each group of pictures
    * is ready.
    */
   public static int stage = 0;
   
   private ImageCache() {
      initImages();
   }
   
   /**
    * The first call runs the whole load inside the constructor on the calling thread; every later
    * call returns that same object without loading again.
    */
   public static ImageCache getInstance() {
      if(instance==null) {
         instance = new ImageCache();
      }
      return instance;
   }

   /**
    * Each loadImage call that fails returns null, and any step that then draws or cuts from that
    * null throws, which ends construction.
    */
   private void initImages() {
      
    stage = 10;
      
      // This name is not in imageNames, so the call returns null and its result is dropped; its
      // only effect is to set currentName and clear currentImage.
      loadImage("psbb.png");
      
      schedule = loadImage("schedule.png");
      scheduleBg = loadImage("scheduleBg.png");
      layer = loadImage("layer.png");
      boom = loadImage("boom.png");
      score = loadImage("score.png");
      passLayer = loadImage("passlayer.png");
      gameOver = loadImage("gameover.png");
      pauseBg = loadImage("pausebg.png");
      teacher = loadImage("teacher.png");
      teacherSide = loadImage("teacherside.png");
      passLayerNum = loadImage("passlayerNum.png");
      
      stage = 20;
      
      // menu selected bg, mirrored into a 2x2 image
      menuSelectedBg = loadImage("menuselectedbg.png");
      // The target is a new mutable image, so its Graphics can be drawn on; a 50 by 30 source
      // gives a 100 by 60 result.
      doubledMenuSelectedBg = Image.createImage(menuSelectedBg.getWidth()<<1, menuSelectedBg.getHeight()<<1);
      Graphics g = doubledMenuSelectedBg.getGraphics();
      // Anchor 0 places each copy's top-left corner: the mirrored copy goes top-left, the plain
      // copy top-right, the 180-degree rotation bottom-left and the mirrored rotation
      // bottom-right.
      g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_MIRROR, 0, 0, 0);
      g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_NONE, menuSelectedBg.getWidth(), 0, 0);
      g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_ROT180, 0, menuSelectedBg.getHeight(), 0);
      g.drawRegion(menuSelectedBg, 0, 0, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), Sprite.TRANS_MIRROR_ROT180, menuSelectedBg.getWidth(), menuSelectedBg.getHeight(), 0);
      
      // sound set
      for(int i=0; i<soundSets.length; i++) {
         // Frames are stacked vertically, 94 by 33 each, so frame i starts at y = i*33; frame 3
         // starts at y = 99, which needs the sheet to be at least 132 pixels tall or createImage
         // throws.
         soundSets[i] = Image.createImage(loadImage("soundset.png"), 0, i*33, 94, 33, 0);
      }
      
      // menu words
      for(int i=0; i<menuWords.length; i++) {
         menuWords[i] = Image.createImage(loadImage("menuword.png"), 0, i*22, 78, 22, 0);
      }
      
      stage = 30;
      
      // pause words
      for(int i=0; i<pauseWords.length; i++) {
         pauseWords[i] = Image.createImage(loadImage("pauseWord.png"), 0, i*18, 61, 18, 0);
      }
      
      // load buttons
      for(int i=0; i<buttons.length; i++) {
         buttons[i] = Image.createImage(loadImage("buttons.png"), 0, i*36, 72, 36, 0);
      }
      
      // load gembw
      for(int i=0; i<gemBws.length; i++) {
         // These sheets are cut horizontally instead: frame i starts at x = i*20, so seven frames
         // need a sheet at least 140 pixels wide.
         gemBws[i] = Image.createImage(loadImage("gembws.png"), i*20, 0, 20, 20, 0);
      }
      
      // curColor
      for(int i=0; i<curColors.length; i++) {
         curColors[i] = Image.createImage(loadImage("curColor.png"), i*30, 0, 30, 30, 0);
      }
      
      // curSize
      for(int i=0; i<curSizes.length; i++) {
         curSizes[i] = Image.createImage(loadImage("curSize.png"), i*30, 0, 30, 30, 0);
      }
      
      stage = 40;
      
      // boomLights
      for(int i=0; i<boomLights.length; i++) {
         boomLights[i] = Image.createImage(loadImage("boomLight.png"), i*12, 0, 12, 12, 0);
      }
      
      // lookTips
      for(int i=0; i<lookTips.length; i++) {
         lookTips[i] = Image.createImage(loadImage("looktip.png"), i*20, 0, 20, 20, 0);
      }
      
      // boomTips
      for(int i=0; i<boomTips.length; i++) {
         boomTips[i] = Image.createImage(loadImage("boomtip.png"), i*20, 0, 20, 20, 0);
      }
      
      // booms
      for(int i=0; i<booms.length; i++) {
         booms[i] = Image.createImage(loadImage("booms.png"), i*45, 0, 45, 45, 0);
      }
      
      stage = 50;
      
      // sch points
      for(int i=0; i<schPoints.length; i++) {
         schPoints[i] = Image.createImage(loadImage("schPoint.png"), i*40, 0, 40, 40, 0);
      }
      
      // help
      for(int i=0; i<helps.length; i++) {
         helps[i] = Image.createImage(loadImage("help.png"), i*40, 0, 40, 40, 0);
      }
      
      // gems
      for(int i=0; i<gems.length; i++) {
         gems[i] = Image.createImage(loadImage("gemImages.png"), i*20, 0, 20, 20, 0);
      }
      
      // good words
      for(int i=0; i<goodWords.length; i++) {
         // These sets come as one file per frame, named with the index, so "goodWord_1.png" fills
         // goodWords[1].
         goodWords[i] = loadImage("goodWord_"+i+".png");
      }
      
      // cool words
      for(int i=0; i<coolWords.length; i++) {
         coolWords[i] = loadImage("coolWord_"+i+".png");
      }
      
      stage = 60;
      
      // boomWords
      for(int i=0; i<boomWords.length; i++) {
         boomWords[i] = loadImage("boomWord_"+i+".png");
      }
      
      // nums
      for(int i=0; i<nums.length; i++) {
         nums[i] = loadImage("num_"+i+".png");
      }
      
      // game bgs
      for(int i=0; i<gameBackgrounds.length; i++) {
         gameBackgrounds[i] = loadImage("gamebg_"+i+".png");
      }
      
      // logos
      for(int i=0; i<gameLogos.length; i++) {
         gameLogos[i] = loadImage("gamelogo_"+i+".png");
      }
      
      // halos
      for(int i=0; i<halos.length; i++) {
         halos[i] = loadImage("halo_"+i+".png");
      }
      
      // score
      for(int i=0; i<scores.length; i++) {
         scores[i] = loadImage("score_"+i+".png");
      }
      
      stage = 70;
      
      // menu bgs
      for(int i=0; i<menuBgs.length; i++) {
         menuBgs[i] = loadImage("menubg_"+i+".png");
      }
      
      // menu bos
      for(int i=0; i<menuBos.length; i++) {
         menuBos[i] = loadImage("menubo_"+i+".png");
      }
      
      // load hsa
      for(int i=0; i<hsas.length; i++) {
         hsas[i] = loadImage("hsa_"+i+".png");
      }
      
      // load antiques
      for(int i=0; i<antiques.length; i++) {
         antiques[i] = loadImage("antique_"+i+".png");
      }
      
      // load antiquebgs
      for(int i=0; i<antiqueBgs.length; i++) {
         antiqueBgs[i] = loadImage("antiquebg_"+i+".png");
      }
      
      // load passAllLayers
      for(int i=0; i<passAllLayers.length; i++) {
         passAllLayers[i] = loadImage("passalllayer_"+i+".png");
      }
      
      stage = 80;
      
      // load composites
      for(int i=0; i<composites.length; i++) {
         // Each case draws onto doubledMenuSelectedBg and reads antiques and hsas, so all three
         // must be loaded before this loop.
         switch(i) {
         case 3:
            // The same object as hsas[3], not a copy, so drawing into one would change the other.
            composites[i] = hsas[3];
            break;
         case 2:
            Image t2 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
            Graphics g2 = t2.getGraphics();
            g2.drawImage(doubledMenuSelectedBg, 0, 0, 0);
            // Case i draws antiques[5+i] at offset (29, 21) and hsas[i] at (80, 29) over the
            // doubled highlight, so case 2 uses antiques[7] and hsas[2].
            g2.drawImage(antiques[7], 29, 21, 0);
            g2.drawImage(hsas[2], 80, 29, 0);
            composites[i] = t2;
            break;
         case 1:
            Image t1 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
            Graphics g1 = t1.getGraphics();
            g1.drawImage(doubledMenuSelectedBg, 0, 0, 0);
            g1.drawImage(antiques[6], 29, 21, 0);
            g1.drawImage(hsas[1], 80, 29, 0);
            composites[i] = t1;
            break;
         case 0:
            Image t0 = Image.createImage(doubledMenuSelectedBg.getWidth(), doubledMenuSelectedBg.getHeight());
            Graphics g0 = t0.getGraphics();
            g0.drawImage(doubledMenuSelectedBg, 0, 0, 0);
            g0.drawImage(antiques[5], 29, 21, 0);
            g0.drawImage(hsas[0], 80, 29, 0);
            composites[i] = t0;
            break;
         }
         // Set on every pass of the loop, so stage stays at 90 until the loop finishes.
         stage = 90;
      }
      
      // Marks the load as complete just before the collector is asked to reclaim the discarded
      // sheets and streams.
      stage = 100;
      
      // dispose
      System.gc();
   }
   
   // Loads an image from "/icon/<name>.bf": a 12-byte header followed by the image data,
   // accepted only if the data size matches the expected size for that name.
   private Image loadImage(String name) {
   
	   // The cache hit is checked only when currentName equals name; a new name drops the cached
	   // image before anything is read.
	   if(currentName.equalsIgnoreCase(name)) {
	         if(currentImage!=null) return currentImage;
	       }
	       else {
	         // The name is stored trimmed, so a later call with surrounding spaces compares
	         // unequal and does not hit the cache.
	         currentName = name.trim();
	         currentImage = null;
	         
	         System.gc();
	       }
	       byte[]	pic_bytes=null;
	       ByteArrayInputStream bais=null; 
	     // Resources are stored as "/icon/<name without extension>.bf"; a name with no dot makes
	     // substring throw here, outside the try, so that exception reaches the caller.
	     String baseName = name.substring(0, name.indexOf("."));
	       try {
	    	  
	           // Linear search; the first entry matching ignoring case decides the expected size,
	           // and the method returns from inside the loop either way.
	           for(int i=0; i<imageNames.length; i++)
	           {
	        	   
		           if(imageNames[i].equalsIgnoreCase(name.trim())) {
		        	   
		        	   // getResourceAsStream returns null for a missing resource, so the next
		        	   // line's call throws and the catch below turns that into a null result.
		        	   resourceStream=this.getClass().getResourceAsStream("/icon/" + baseName + ".bf");
		        	 
		        	   // The payload length is taken as the bytes available minus the 12-byte
		        	   // header; for a file of 5515 bytes this gives 5503.
		        	   int filesize=resourceStream.available()-12;
		        	   
		        	   int size=expectedSizes[i];
		         
		        	   
		        	   // A payload whose length differs from the listed size is rejected with
		        	   // null, and currentImage stays null.
		        	   if(filesize==size)
		        	   {
		        		   	pic_bytes  = new byte[filesize];
		        		   	// The header is skipped so that only the image bytes are passed to the
		        		   	// decoder.
		        		   	resourceStream.skip(12);
		        		   	resourceStream.read(pic_bytes);
			         
		        		   	bais = new ByteArrayInputStream(pic_bytes);
		        		   	currentImage = Image.createImage(bais);
		                
		        		   	return currentImage;
		        	   }else
		        	   {
		        		   return null;
		        	   }
		           }
	           }
	           
	       }
	       catch(Exception e) {
	          // Any failure while reading or decoding is only printed; execution then runs the
	          // finally block and falls through to return null.
	          System.out.println("Pic.java createImage "+name+" : "+e.getMessage());
	       }finally {
				
	    	    // Runs on every exit path, including the early returns above, so the stream is
	    	    // closed whether the image was accepted, rejected or failed.
	    	    try {
					if(bais!=null){
						bais.close();
					}
					if(resourceStream!=null){
						resourceStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	       // Reached when no entry in imageNames matches or when an exception was caught.
	       return null;
   }
   /**
    * Array getters return the cache's own array, not a copy, so writing to an element changes it
    * for every caller.
    */
   public final Image[] getGameBackgrounds() {
      return gameBackgrounds;
   }
   
   public final Image[] getGameLogos() {
      return gameLogos;
   }
   
   public final Image[] getGems() {
      return gems;
   }
   
   public final Image[] getHelps() {
      return helps;
   }
   
   /**
    * Single-image getters return whatever loadImage produced during construction, which is null if
    * that load failed.
    */
   public final Image getSchedule() {
      return schedule;
   }
   
   public final Image getScheduleBg() {
      return scheduleBg;
   }
   
   public final Image getLayer() {
      return layer;
   }
   
   public final Image[] getSchPoints() {
      return schPoints;
   }
   
   public final Image[] getBooms() {
      return booms;
   }
   
   public final Image[] getNums()  {
      return nums;
   }
   
   public final Image[] getLookTips() {
      return lookTips;
   }
   
   public final Image[] getBoomTips() {
      return boomTips;
   }
   
   public final Image[] getBoomLights() {
      return boomLights;
   }
   
   public final Image getBoom() {
      return boom;
   }
   
   public final Image[] getBoomWords() {
      return boomWords;
   }
   
   public final Image[] getHalos() {
      return halos;
   }
   
   public final Image[] getCurColors() {
      return curColors;
   }
   
   public final Image[] getCurSizes() {
      return curSizes;
   }
   
   public final Image getScore() {
      return score;
   }
   
   public final Image[] getScores() {
      return scores;
   }
   
   public final Image[] getGoodWords() {
      return goodWords;
   }
   
   public final Image[] getCoolWords() {
      return coolWords;
   }
   
   public final Image[] getGemBws() {
      return gemBws;
   }
   
   public final Image getPassLayer() {
      return passLayer;
   }
   
   public final Image[] getButtons() {
      return buttons;
   }
   
   public final Image getGameOver() {
      return gameOver;
   }
   
   public final Image getPauseBg() {
      return pauseBg;
   }
   
   public final Image[] getPauseWords() {
      return pauseWords;
   }
   
   public final Image[] getMenuBgs() {
      return menuBgs;
   }
   
   public final Image[] getMenuBos() {
      return menuBos;
   }
   
   public final Image[] getMenuWords() {
      return menuWords;
   }
   
   public final Image[] getSoundSets() {
      return soundSets;
   }
   
   /**
    * Entry 3 is the same object as the last element of getHsas' data, hsas[3].
    */
   public final Image[] getComposites() {
      return composites;
   }
   
   public final Image[] getAntiques() {
      return antiques;
   }
   
   public final Image[] getAntiqueBgs() {
      return antiqueBgs;
   }
   
   public final Image getTeacher() {
      return teacher;
   }
   
   public final Image getTeacherSide() {
      return teacherSide;
   }
   
   public final Image[] getPassAllLayers() {
      return passAllLayers;
   }
   
   /**
    * Loaded together with the other single pictures near the start of initImages.
    */
   public final Image getPassLayerNum() {
      return passLayerNum;
   }
}
