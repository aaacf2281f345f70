/*
 * Lazily created singleton that loads shared images once. dllogo is read as a plain PNG, and the
 * others come from .bf resources through loadImage. Only the logo, the loading word and the three
 * sound icons are kept for the getters; chinamm and loadingFram are loaded but not stored.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * 
 *  ImageLoader中实现了图片加载，管理一些共用图片资源比如logo、进度条等等，及声音图标
 *
 */
public final class ImageLoader {
	private static String names[] = { "chinamm.png", "hylogo.png", "loadingFram.png", "loadingWord.png", "points_0.png", "points_1.png", "points_2.png" ,"points_3.png", "points_4.png", "psbb.png", "sound_0.png", "sound_1.png", "sound_2.png" };

	private static int size[] = { 6117, 7627, 3580, 532, 1005, 1012, 1024, 1012, 1019, 2070, 6729, 2744, 2667 };

	private InputStream in = null;

	private Image cachedImg = null;
	
	private String lastname = "";
	
	private Image logo;
	
	private Image word;
	 
	private Image[] sound;
	
	private Image dllogo;

	private static ImageLoader instance;
	 
	public static ImageLoader getInstance(){
		if(instance == null)
			instance =  new ImageLoader();
		return instance;
	} 
	 
	private ImageLoader() {
		sound = new Image[3];
		loadImages();
	}
 
	private void loadImages(){

		try {
			dllogo = Image.createImage("/icon/dllogo.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		loadImage("chinamm.png");
		logo = loadImage("hylogo.png");
		loadImage("loadingFram.png");
		word = loadImage("loadingWord.png");
		for(int i = 0; i < sound.length; i++ ){
			sound[i] = loadImage("sound_" + i + ".png");
		}
		System.gc();
	}
	
	// 从.bf资源中跳过12字节头读取图片，长度与登记值不符时返回null
	private Image loadImage(String name) {
		// A cache hit needs the same name, ignoring case, and a successful previous load. A new
		// name clears the cache first.
		if (lastname.equalsIgnoreCase(name)) {
			if (cachedImg != null)
				return cachedImg;
		} else{
			lastname = name.trim();
			cachedImg = null;
			System.gc();
		}
		
		ByteArrayInputStream byteArrInput = null;
		String baseName = name.substring(0, name.indexOf("."));
		try {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equalsIgnoreCase(name.trim())) {
					in = this.getClass().getResourceAsStream("/icon/" + baseName + ".bf");
					// available() is taken as the resource length. The data after the 12-byte
					// header must equal the registered size, or null is returned.
					int filesize = in.available() - 12;
					if (filesize == size[i]) {
						byte[] picBytes = new byte[filesize];
						in.skip(12);
						in.read(picBytes);
						byteArrInput = new ByteArrayInputStream(picBytes);
						cachedImg = Image.createImage(byteArrInput);
						return cachedImg;
					} else {
						return null;
					}
				}
			}		
		} catch (Exception e) {
			// Errors are only logged and the method returns null, so a failed image leaves its
			// field null.
			System.out.println("Pic.java createImage " + name + " : " + e.getMessage());
		} finally {
			try {
				if (byteArrInput != null)
					byteArrInput.close();
				if (in != null)
					in.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			} 
		}
		return null;
	}
	 
	public final Image getLogoImage() {  
		return logo; 
	}
	
	public final Image getWordImage(){
	 	return word;
	}

	public final Image[] getSoundImages(){
	 	return sound;
	}
	public final Image getDllogoImage(){
	 	return dllogo;
	}
}
