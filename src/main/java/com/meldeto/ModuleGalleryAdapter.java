/*
 * Supplies a Gallery with one prebuilt ImageView per module, each showing a picture with a faded
 * mirror image below it. The constructor fills the reflections array with a blank placeholder card
 * for every entry of the module map, and loadModules later replaces each entry with the module's
 * own icon and tags it with the module id. getView and getItem hand back these stored views
 * directly and ignore convertView, so the array is the only state the Gallery reads.
 */
package com.meldeto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.biz.dataManagement.BizDataManager;
import com.biz.dataManagement.PTBizModData;
import com.paptap.pt318311.R;
import devTools.AppUtils;
import devTools.ImageManager;

import java.util.HashMap;

public class ModuleGalleryAdapter extends BaseAdapter {

    HashMap<String, Object> modules = new HashMap<String, Object>();
	private ImageView[] reflections;
	private Activity activity;

	public ImageManager imageLoader;
	
	public ModuleGalleryAdapter(Activity a, HashMap<String, Object> mods) {

		activity = a;
		modules = mods;
		imageLoader = new ImageManager(activity);
		// The array is sized once from the map, so positions run from 0 to size minus 1 and
		// loadModules must not meet more modules than this.
		reflections = new ImageView[mods.size()];

		ImageView placeholder = new ImageView(activity);
		placeholder.setImageResource(R.drawable.blank_modul);

		// create reflections
		for (int x = 0; x < mods.size(); x++) {

			addReflection(placeholder, x);

		}

	}
	
	public int getCount() {
		
        return modules.size();
    
	}

	public Object getItem(int position) {
      
		return reflections[position];
    
	}

	public long getItemId(int position) {
      
		return position;
    
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored because every position already has its own finished view.
		return reflections[position];

	}
	
	/**
	 * Builds the card stored at reflections[pos]: the bottom half of the source is flipped
	 * vertically and drawn under the full image, so a 200 by 300 picture gives a 200 by 450
	 * bitmap. The source view must hold a BitmapDrawable; a null drawable makes the cast or
	 * getBitmap throw.
	 */
	private void addReflection(ImageView originalImage, int pos) {

		Bitmap originalImageBitmap = ((BitmapDrawable) originalImage.getDrawable()).getBitmap();

		int width = originalImageBitmap.getWidth();
		int height = originalImageBitmap.getHeight();

		Matrix flip = new Matrix();

		flip.preScale(1, -1);

		Bitmap reflectedImageBitmap = Bitmap.createBitmap(originalImageBitmap, 0, (height / 2), width, (height / 2), flip, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + (height / 2)), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		
		canvas.drawBitmap(originalImageBitmap, 0, 0, null);

		canvas.drawRect(0, height, width, (height + 0), new Paint());
		canvas.drawBitmap(reflectedImageBitmap, 0, height + 0, null);

		Paint paint = new Paint();

		// The gradient runs from the top of the reflection to the bottom of the card, from partly
		// opaque to fully transparent, and DST_IN keeps the reflection only as strongly as that
		// alpha, so it fades out downward.
		LinearGradient shader = new LinearGradient(0, originalImageBitmap.getHeight() + 0, 0, bitmapWithReflection.getHeight() + 0, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);

		paint.setShader(shader);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 0, paint);

		ImageView imageView = new ImageView(activity);

		imageView.setImageBitmap(bitmapWithReflection);

		// size the item by screen density; the height is 1.5 times the width
		int newHeight = 1, newWidth = 1;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		switch(dm.densityDpi)
		{
		    case DisplayMetrics.DENSITY_TV:
		    case DisplayMetrics.DENSITY_HIGH:
		    	newWidth = 350;
		        newHeight = (int)(newWidth*1.5);
		        break;
		    case DisplayMetrics.DENSITY_MEDIUM:
		    	if(dm.widthPixels < 800){
		    		newWidth = 280;
		    	}else{
		    		newWidth = 420;
		    	}
		        newHeight = (int)(newWidth*1.5);
		        break;
		    case DisplayMetrics.DENSITY_XHIGH:
		        newWidth = 420;
		        newHeight = (int)(newWidth*1.5);
		        break;
		    case DisplayMetrics.DENSITY_400:
		        newWidth = 644;
		        newHeight = (int)(newWidth*1.5);
		        break;
		    case DisplayMetrics.DENSITY_420:
		        newWidth = 644;
		        newHeight = (int)(newWidth*1.5);
		        break;
		    case DisplayMetrics.DENSITY_XXHIGH:
		        newWidth = 644;
		        newHeight = (int)(newWidth*1.5);
		        break;
                default:
		    	newWidth = 700;
		        newHeight = (int)(newWidth*1.5);
		        break;
		}

		imageView.setLayoutParams(new Gallery.LayoutParams(newWidth, newHeight));
		// FIT_XY stretches the card to exactly this size without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		reflections[pos] = imageView;

	}
	

	/**
	 * Runs for positions 0 up to the map size minus 1, but reads each module from BizDataManager's
	 * modules map under the keys "0", "1" and so on; a missing key leaves module null and the loop
	 * throws.
	 */
	public void loadModules(){

		for (int c = 0; c < modules.size(); c++) {

			// get the module
        	PTBizModData module = (PTBizModData) BizDataManager.AppSettings.getModulesMap().get(String.valueOf(c));

			String picVar = module.getBizModPic().trim();
			ImageView pic = new ImageView(activity);

			Bitmap imageBitmap = null;

			// A picture name containing "mod" means a theme icon rendered from an SVG in the
			// highlight color; any other name is fetched as an uploaded icon at 100 by 100.
			if(picVar.contains("mod")){
				
				String theme = BizDataManager.AppSettings.ThemeColors.getThemeName();

				imageBitmap = imageLoader.renderSvgBitmap(
						String.format("%s/templates/%s/mod%s.svg", AppUtils.getPreference("themeUrl", activity), theme, module.getModuleId()),
						module.getModuleId(),
						String.format("theme/%s", theme),
						BizDataManager.AppSettings.ThemeColors.getHighlightColor(), 33, 33, true);

			}else {

				// load the icon bitmap
				imageBitmap = imageLoader.loadIconBitmap(
						AppUtils.chooseUrl(String.format("%s/modimg/%s", AppUtils.getPreference("paptapUrl", activity), picVar), picVar), 
						String.format("modimg/%s", BizDataManager.AppSettings.BizInfo.getBizId()), 100, 100);


				try {

					// The icon is also written to the module image cache; a failure there is
					// printed and does not stop the card from being built.
					imageLoader.cacheImage(
							AppUtils.chooseUrl(String.format("%s/modimg/%s", AppUtils.getPreference("paptapUrl", activity), picVar), picVar),
							String.format("modimg/%s", BizDataManager.AppSettings.BizInfo.getBizId()));

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// If no bitmap was loaded, addReflection throws, the error is logged, and the
			// placeholder card from the constructor stays at this position.
			try {
				// set the bitmap to the pic holder
				pic.setImageBitmap(imageBitmap);
				// add the reflection
				addReflection(pic, c);

			} catch (Exception e) {

				if (e.getMessage() != null)
					Log.e("error", e.getMessage());
			}

			// The tag is set outside the try, so a placeholder card still carries its module id.
			reflections[c].setTag(module.getModuleId().trim());
		}

	}
	
}
