/*
 * Configures the Universal Image Loader singleton and wraps its display calls for image views,
 * chat images and avatars. initImageLoader must run first: it stores the context, builds the
 * shared default options and decodes the avatar sprite that setHeader cuts tiles from, and most
 * other methods rely on that static state. A user's avatar is read from a local bmp file first; if
 * none exists, it is loaded from the network, shown only if the view's tag still matches, and then
 * saved to disk on a new thread. Group avatars come from mipmap resources found by a zero-padded
 * name.
 */
package cn.jalvira.utils.imageutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import cn.jalvira.R;
import cn.jalvira.model.ImsUserInfo;
import cn.jalvira.utils.CMTool;
import cn.jalvira.utils.Cmd;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderUtil {
	/**
	 * Avatar sprite decoded in initImageLoader; setHeader cuts one tile from it by index.
	 */
	private static Bitmap m_bitmap;
	/**
	 * Context stored at init and used later to look up resources by name.
	 */
	private static Context m_context;
	public static void initImageLoader(Context context) {
		m_context = context;
		ImageLoaderConfiguration.Builder builderloader = new ImageLoaderConfiguration.Builder(m_context);

		// Decoded images kept in memory are limited to the screen size.
		builderloader.memoryCacheExtraOptions(CMTool.getWindowWidth(), CMTool.getWindowHeight());
		// Files saved to the disk cache are also limited to the screen size; the null processor
		// means no extra step before saving.
		builderloader.diskCacheExtraOptions(CMTool.getWindowWidth(), CMTool.getWindowHeight(), null);

		builderloader.threadPoolSize(3);

		builderloader.threadPriority(4);
		builderloader.tasksProcessingOrder(QueueProcessingType.FIFO);
		builderloader.denyCacheImageMultipleSizesInMemory();
		builderloader.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
		builderloader.memoryCacheSize(2 * 1024 * 1024);
		builderloader.memoryCacheSizePercentage(13);
		builderloader.diskCache(new UnlimitedDiskCache(new File(CMTool.PIC_DIR)));
		builderloader.diskCacheSize(50 * 1024 * 1024);
		builderloader.diskCacheFileCount(100);
		// Cached files are named after the hash code of their URI.
		builderloader.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
		builderloader.imageDownloader(new BaseImageDownloader(m_context));
		builderloader.defaultDisplayImageOptions(DisplayImageOptions.createSimple());
		builderloader.writeDebugLogs();

		// All later display and load calls in this class go through this singleton.
		ImageLoader.getInstance().init(builderloader.build());

		// Shared default options: the image_load placeholder for loading, empty and failed states,
		// caching in memory and on disk, stretching to the target size, and RGB_565 decoding at 2
		// bytes per pixel.
		m_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.mipmap.image_load) 
		.showImageForEmptyUri(R.mipmap.image_load) 
		.showImageOnFail(R.mipmap.image_load) 
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
		m_bitmap = ImageLoaderUtil.decodeResource(m_context.getResources(),R.mipmap.header_big);
	}
	private static DisplayImageOptions m_options;
	/**
	 * Same settings as the shared options, but with the caller's resource id as the placeholder; a
	 * new set is built on each call.
	 */
	public static void defaultImage(ImageView img,String path,int id){

		DisplayImageOptions options= new DisplayImageOptions.Builder()
		.showImageOnLoading(id) 
		.showImageForEmptyUri(id) 
		.showImageOnFail(id) 
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 

		displayImage(img, options, path);
	}
	/**
	 * Uses the shared options, so initImageLoader must have run first.
	 */
	public static void defaultImage(ImageView img,String path){
		displayImage(img, m_options, path);
	}
	/**
	 * size is passed to the loader as the target decode size; no listener is attached.
	 */
	public static void defaultImage(ImageView img,String path,ImageSize size){
		ImageLoader.getInstance().displayImage(path, new ImageViewAware(img), m_options,size,null,null);
	}
	public static void defaultImage(ImageView img,String path,ImageLoadingListener  displayListener){
		ImageLoader.getInstance().displayImage(path, img, m_options,displayListener);
	}
	public static void defaultImage(ImageView img,String path,ImageSize size,ImageLoadingListener  displayListener){
		ImageLoader.getInstance().displayImage(path, new ImageViewAware(img), m_options,size,displayListener,null);
	}
	public static void displayImage(ImageView img,DisplayImageOptions options,String path){
		defaultImage(img, path, (ImageLoadingListener)null,options);
	}
	public static void displayImage(ImageView img,DisplayImageOptions options,String path,ImageSize size,ImageLoadingListener  displayListener){
		ImageLoader.getInstance().displayImage(path, new ImageViewAware(img), options,size,displayListener,null);
	}
	public static void defaultImage(ImageView img,String path,ImageLoadingListener displayListener,DisplayImageOptions options){
		ImageLoader.getInstance().displayImage(path, img, options,displayListener);
	}
	/**
	 * Decodes at the resource's own density, so the bitmap keeps its stored pixel size instead of
	 * being scaled to the screen density, which keeps the tile arithmetic in setHeader tied to the
	 * file's pixels.
	 */
	@SuppressWarnings("deprecation")
	private static Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		// Called only to fill value with the resource's density.
		resources.openRawResource(id, value);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}
	/**
	 * Treats the sprite as 56 equal steps across and crops from x = index * (width / 56); for
	 * example, a 5600-px-wide sprite gives 100-px steps, so index 3 starts at x 300. The crop's
	 * width is the sprite height and its height is the step, and a crop past the sprite's edge
	 * makes createBitmap throw IllegalArgumentException.
	 */
	public static void setHeader(ImageView imageView,long index){
		int height = m_bitmap.getHeight();
		int width = m_bitmap.getWidth();
		int scW = width / 56;
		imageView.setImageBitmap(Bitmap.createBitmap(m_bitmap,((int)index)*scW, 0, height, scW));
	}
	public static void setHeader(final ImageView imageView,final long userHeader,final long headerphoto,final long userID) {
		SetUserHeader(imageView, userHeader, headerphoto, userID);
	}
	/**
	 * A header photo id of zero means only the built-in tile is shown.
	 */
	public static void SetUserHeader(ImageView view,ImsUserInfo userInfo){
		if(userInfo.m_ulHeaderPhoto!=0){
			SetUserHeader(view, userInfo.m_ulUserHeader, userInfo.m_ulHeaderPhoto, userInfo.m_ulUserID);
		} else {
			setHeader(view, userInfo.m_ulUserHeader);
		}
	}
	/**
	 * The built-in tile is set first, so the view shows something while the custom photo is read
	 * or fetched.
	 */
	public static void SetUserHeader(final ImageView imageView,final long userHeader,final long headerphoto,final long userID){
		setHeader(imageView, userHeader);
		if(headerphoto!=0){
			// Local cache path PIC_DIR/user/<userID>-<headerphoto>.bmp; for example, user 42 with
			// photo 7 gives user/42-7.bmp.
			String fileName = String.format(CMTool.PIC_DIR + "/%s/%s-%s.bmp", "user", userID, headerphoto);
			File file=new File(fileName);
			if (file.exists()){
				// The file is decoded on the calling thread.
				Bitmap bitmap = BitmapFactory.decodeFile(fileName);
				imageView.setImageBitmap(bitmap);
			} else {
				// The tag is built from this user and photo, so if the view has been given a
				// different tag since, onLoadingComplete drops the late result.
				final String tag = "tag" + userID + userHeader + headerphoto;
				imageView.setTag(tag);
				String httpPathPhoto = CMTool.getHeaderUrl(headerphoto,userID);
				// loadImage fetches without binding to the view, so only the tag check below
				// decides whether the image is shown.
				ImageLoader.getInstance().loadImage(httpPathPhoto, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String urlLoad, View view) {
					}

					@Override
					public void onLoadingFailed(String urlLoad, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingCancelled(String urlLoad, View view) {
					}

					@Override
					public void onLoadingComplete(String urlLoad, View view, final Bitmap loadedImage) {
						if (imageView.getTag() != null && imageView.getTag().equals(tag)) {
							imageView.setImageBitmap(loadedImage);
							// Saving runs on a new thread, off the thread that delivers the
							// callback.
							new Thread(new Runnable() {
								@Override
								public void run() {
									CMTool.saveUserBitmap(loadedImage, userID, headerphoto);
								}
							}).start();
						}
					}
				});
			}
		}
	}
	public static void setHeader(ImageView view,ImsUserInfo user){
		SetUserHeader(view, user);
	}
	/**
	 * The resource name is zero-padded below 10: index 3 gives group03 and index 12 gives group12;
	 * a name that is not found gives resource id 0.
	 */
	public static void setGroupHeader(ImageView imageView,long index){
		String groupIconName = null;
		if(index>9){
			groupIconName = "group" + index;
		}else{
			groupIconName = "group0" + index;
		}
		int imageResId = m_context.getResources().getIdentifier(groupIconName, "mipmap", m_context.getPackageName());
		imageView.setImageResource(imageResId);
		// ImageScaleType.NONE leaves the image unscaled, unlike the stretched default.
		DisplayImageOptions options= new DisplayImageOptions.Builder()
		.showImageOnLoading(imageResId) 
		.showImageForEmptyUri(imageResId) 
		.showImageOnFail(imageResId) 
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
		// The path is the fixed string "group", and every placeholder in the options is the group
		// resource.
		String path = "group";
		displayImage(imageView, options, path);
	}
	/**
	 * Same resource lookup as above, but filePath is loaded with the group resource as its
	 * placeholder.
	 */
	public static void setGroupHeader(ImageView imageView,long index,String filePath){
		String groupIconName = null;
		if(index>9){
			groupIconName = "group" + index;
		}else{
			groupIconName = "group0" + index;
		}
		int imageResId = m_context.getResources().getIdentifier(groupIconName, "mipmap", m_context.getPackageName());
		imageView.setImageResource(imageResId);
		DisplayImageOptions options= new DisplayImageOptions.Builder()
		.showImageOnLoading(imageResId) 
		.showImageForEmptyUri(imageResId) 
		.showImageOnFail(imageResId) 
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
		displayImage(imageView, options, filePath);
	}
	/**
	 * Requests a 160 by 160 image by default.
	 */
	public static String GetChatImageUrl(String msgId, String type, long idx){
		return GetChatImageUrl(msgId, type, idx, 160, 160);
	}
	public static String GetChatImageUrl(String msgId, String type, long idx, int height, int width){
		// For example, msgId m1, type t and index 2 give
		// <HttpUrl>v1/chat/chatimg/?msgId=m1&type=t&imageindex=2&height=160&width=160.
		return String.format("%sv1/chat/chatimg/?msgId=%s&type=%s&imageindex=%s&height=%s&width=%s", Cmd.HttpUrl, msgId, type, idx, height, width);
	}
	/**
	 * Loads once to check orientation: images taller than wide are replaced by the
	 * interpretationi_load resource, and the rest are displayed again with the same options, which
	 * cache in memory and on disk.
	 */
	public static void defaultImageRead(final ImageView imageView,String path,int id){
		final DisplayImageOptions options= new DisplayImageOptions.Builder()
		.showImageOnLoading(id) 
		.showImageForEmptyUri(id) 
		.showImageOnFail(id) 
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true) 
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build(); 
		final String url = path;
		ImageLoader.getInstance().displayImage(path, imageView, options, new ImageLoadingListener (){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
							
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// An image with equal height and width goes to the else branch and is displayed.
				if(loadedImage.getHeight() > loadedImage.getWidth()){
					imageView.setImageResource(R.mipmap.interpretationi_load);
				}else{
					displayImage(imageView, options, url);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
			
		});
	}
}
