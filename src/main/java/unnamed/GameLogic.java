/*
 * Loads a fixed set of game images from the resource files under /icon/ once, when getInstance is
 * first called, and keeps them in fields that the getters hand out. To find an image, loadImage
 * looks up the requested name in ICON_RES and opens the matching ".bf" resource. That resource
 * must hold exactly the SIZE entry at the same index plus a 12-byte header, which is skipped
 * before the rest is decoded. The last requested name and image are kept in strIcon and
 * currentImage, so asking again for the same name returns the cached image. Failures print a
 * message and yield null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 *    GameLogic类用于从jar文件加载图片。
 * 
 */
public final class GameLogic {
   
// 各资源图片数据的预期字节数。	
    private static int[] SIZE =
    {
      74585,
      19169,
      9159,
      9420,
      9434,
      9085,
      9399,
      9298, 
      8904,
      21956,
      2438
    };	  
    
  // 资源名字。
    private static String[] ICON_RES =
    {   
          "gem.png",
          "taskbar.png",
          "butterfly_0.png",
          "butterfly_1.png",
          "butterfly_2.png",
          "butterfly_3.png",
          "butterfly_4.png",
          "butterfly_5.png",
          "butterfly_6.png",         
          "loadingSpx.png",         
          "timeBoom.png"
    };
    
    private InputStream resourceStream = null;
    private Image currentImage = null;
    
    /**
     * Holds the trimmed name of the most recent request; together with currentImage it works as a
     * one-entry cache.
     */
    private String strIcon = "";
    
    // 7张蝴蝶图片。
    private Image[] butterflyImages = new Image[7];
    // 宝石  
    private Image gemImage;
  // 记分条                
    private Image taskbarImage;
  // 时间炸弹    
    private Image timeBoomImage;
    
    
    /**
     * Set by the first getInstance call; every later call returns the same object.
     */
    private static GameLogic instance;
	
    /**
     * 创建GameLogic类的实例。
     * 
     */
    private GameLogic() 
	
    {

        // Loading runs inside the constructor, so the first getInstance call bears the whole load
        // cost.
        loadAll();
    }

    /**
     * 返回 GameLogic 类实例的引用。
     * 
     * @return 活动的GameLogic类的实例的引用。
     */
    public static GameLogic getInstance() 
	
    {
        if (instance == null)
        {
            instance = new GameLogic();
        }
        return instance;
    }

    /**
     * 加载所有需要的图片，并且通过调用System.gc()强制垃圾收集。
     */
    private void loadAll() 
	
    {
        
        // 导入每只蝴蝶的图片，共 7 只。
        
        for (int i = 0; i < butterflyImages.length; i++) 
	
        {
            // The name comes from the index, so i=3 gives "butterfly_3.png"; a name missing from
            // ICON_RES leaves that slot null.
            butterflyImages[i] = loadImage("butterfly_" + i + ".png");
        }
    
        // 宝石
        gemImage = loadImage("gem.png");
        // 计分板
        taskbarImage = loadImage("taskbar.png");
        // 时间炸弹
        timeBoomImage = loadImage("timeBoom.png");
        
        System.gc();
    }

    /**
     * 从jar文件加载图片。
     * 
     * @param name 是图片文件的名字。
     * @return Image 如果有错误则返回null值。
     * @throw OutOfMemoryError 如果没有足够的内存。
     */
    private Image loadImage(String name) 
	
    {
        if (strIcon.equalsIgnoreCase(name)) 
	 
        {
            if (currentImage != null) 
	
            {
                return currentImage;
            }
        }
        else 
	
        {
            // A different name drops the previously cached image first so its memory can be
            // reclaimed before the next decode.
            strIcon = name.trim();
            currentImage = null;
            System.gc();
        }  
  
        ByteArrayInputStream bais = null;
        // Takes the text before the first dot, so "gem.png" becomes "gem" and "/icon/gem.bf" is
        // read. This line sits outside the try, so a name with no dot throws to the caller.
        String baseName = name.substring(0, name.indexOf("."));
	try
	 
	{  
         // The index matters because SIZE and ICON_RES are parallel arrays.
         for (int i = 0, len = ICON_RES.length; i < len; i++)
	 
	 {
             if (ICON_RES[i].equalsIgnoreCase(name.trim()))
	 
	  {

               resourceStream = this.getClass().getResourceAsStream("/icon/" + baseName + ".bf");  			  

               // 资源文件在图片数据前有12个附加字节。
                                
                if (resourceStream.available() == SIZE[i] + 12) 
             
                {
                  // Worked case: for gem.png at index 0, the stream must report 74597 bytes; 12
                  // are skipped and 74585 are read into the buffer.
                  byte[] buff = new byte[SIZE[i]];
				  
                  resourceStream.skip(12);
                  resourceStream.read(buff);
                  bais = new ByteArrayInputStream(buff);

                  currentImage = Image.createImage(bais);        
                  return currentImage;
                }   

	      // Once the name matches, the search stops whether or not the size check passed, and the
	      // method returns null.
	      break;
	    }
	 }  	 
	} 
	catch (Exception e) 
				
	{
	  System.out.println("Pic.java createImage " + name + " : " + e.getMessage());
	}
	finally 
	
	{
		try
		{
                  if (bais != null) 
         
                  {
                    bais.close();
                  }
		  
                  if (resourceStream != null) 
		   
                  {
                    resourceStream.close();
                  }
		} 
		catch (IOException e) 
				
		{
		    e.printStackTrace();
		}		
	}
        // Reached when the name is not listed, the size does not match, or an exception was
        // caught.
        return null;
    } 

  /**
   * 返回已加载的图片资源
   * 
   */
    public final Image getGemImage() 
	
    {
        return gemImage;
    }	

    public final Image getTaskbarImage() 
	
    {
        return taskbarImage;
    }	
    
    public final Image getTimeBoomImage() 
	
    {
        return timeBoomImage;
    }	
    
    
    public final Image[] getButterflyImages() 
	
    {
        // Returns the internal array itself, so changes made by the caller alter the stored
        // images.
        return butterflyImages;
    }	
}
