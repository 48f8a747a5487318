package com.allevo.apps.lockscreenzip.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allevo.apps.lockscreenzip.MainPreferenceActivity;
import com.allevo.apps.lockscreenzip.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public class ImagePagerFragment extends Fragment {

	

	public static final int INDEX = 2;

	/**
	 * Position of the last thumbnail tapped, used to move the pager to the same page.
	 */
	private int indexImage = 0;
	
	int prefMode = Activity.MODE_PRIVATE;

	String[] filelist = null;

	boolean flag = true;

	String[] imageUrls;
	Context context;
	Gallery galleryImage;
	DisplayImageOptions options;

	Button setwallpaper;

	AdView adView;
	List<Object> fragments = new Vector<Object>();
	private SharedPreferences mySharedPreferences;
	/**
	 * Lock style read in onCreate. Comparing it with DEFAULT_STYLE decides which asset folder is
	 * read and which preference key a chosen wallpaper is written to.
	 */
	String appStyle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AssetManager assetManager = getActivity().getAssets();
		context = getActivity();
		mySharedPreferences = getActivity().getSharedPreferences(MainPreferenceActivity.PREFS,prefMode);
		try {
			// When the key is absent the default style is assumed, so the zip image folder is
			// listed.
			appStyle = mySharedPreferences.getString(MainPreferenceActivity.PREFS_LOCK_TYPE, MainPreferenceActivity.DEFAULT_STYLE);
			if (appStyle.equalsIgnoreCase(MainPreferenceActivity.DEFAULT_STYLE))
			{
				filelist = assetManager.list(MainPreferenceActivity.PUT_EXTRACT_ZIP_IMG_BGR);
			}
			else
			{
				filelist = assetManager.list(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		imageUrls = new String[filelist.length];
		for(int i = 0;i<filelist.length;i++){
			if (appStyle.equalsIgnoreCase(MainPreferenceActivity.DEFAULT_STYLE)) 
				imageUrls[i] = "assets://"+MainPreferenceActivity.PUT_EXTRACT_ZIP_IMG_BGR+"/"+filelist[i];
			else
				imageUrls[i] = "assets://"+MainPreferenceActivity.PUT_EXTRACT_IMG_BGR+"/"+filelist[i];

		}
		
		// Shows placeholder images for an empty URI and for a failed load and clears the view
		// before each load. It caches on disk, scales exactly and decodes as RGB_565, which takes
		// 2 bytes per pixel instead of 4. It honours EXIF orientation and fades images in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
	}

	private void callAds(){
		// Look up the AdView as a resource and load a request.
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});
		
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
			
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}
	
	@Override
	public void onDestroy()
	{
		// adView is assigned only in onCreateView, so it can still be null here.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		
		View rootView = inflater.inflate(R.layout.fr_image_pager, container, false);
		final ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
		final ImageAdapter adapter = new ImageAdapter();
		pager.setAdapter(adapter);
		adView = (AdView) rootView.findViewById(R.id.adView);

		galleryImage = (Gallery) rootView.findViewById(R.id.gallery123);
		// The thumbnail strip draws from filelist, the same list the pager's imageUrls was built
		// from.
		galleryImage.setAdapter(new GalleryImageAdapter(getActivity()));
		galleryImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				indexImage=position;
				// Works because the thumbnail and pager positions refer to the same file.
				pager.setCurrentItem(indexImage);
				adapter.notifyDataSetChanged();

			}
		});
		
		final Button buttonSetWall = (Button) rootView.findViewById(R.id.buttonSetWall);
		buttonSetWall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// The default style writes only the zipper key. Otherwise the image key is written
				// and the device image key is cleared. UnlockPatternActivity uses the asset file
				// only when that device URI is empty.
				if(appStyle.equalsIgnoreCase(MainPreferenceActivity.DEFAULT_STYLE)){
					editor.putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, filelist[pager.getCurrentItem()]);
				}
				else{
					editor.putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, filelist[pager.getCurrentItem()]);
					editor.putString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR,"");
				}
				// commit writes synchronously, so the value is stored before the activity
				// finishes.
				editor.commit(); 
				Toast.makeText(getActivity(), getString(R.string.set_wallpaper),Toast.LENGTH_SHORT).show();
				getActivity().finish();
			

			}
		});
		callAds();
		return rootView;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	//impl BaseAdapter

	public class GalleryImageAdapter extends BaseAdapter {

		int mGalleryItemBackground;

		private Context mContext;    

		/**
		 * Reads the galleryItemBackground style attribute once; recycle releases the TypedArray
		 * after its single value is copied out.
		 */
		public GalleryImageAdapter(Context context) {
			mContext = context;
			TypedArray attr = getActivity().obtainStyledAttributes(R.styleable.MyGallery);
			// 3 is only the fallback when the style does not define galleryItemBackground.
			mGalleryItemBackground = attr.getResourceId(R.styleable.MyGallery_android_galleryItemBackground, 3);       
			attr.recycle();
		}

		public int getCount() {
			// Counting filelist keeps the number of thumbnails equal to the number of pager pages.
			return filelist.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView and decodes the asset on every call; convertView is not reused.
		 */
		public View getView(int index, View convertView, ViewGroup parent) {
			InputStream ims = null;

			ImageView img = new ImageView(mContext);
			try {
				if (appStyle.equalsIgnoreCase(MainPreferenceActivity.DEFAULT_STYLE))
				{
					ims = getActivity().getAssets().open(MainPreferenceActivity.PUT_EXTRACT_ZIP_IMG_BGR+"/"+filelist[index]);
				}
				else{
					ims = getActivity().getAssets().open(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR+"/"+filelist[index]);

				}
				// If opening the asset fails, the ImageView is still returned, sized and with its
				// background, but without an image.
				Drawable d = Drawable.createFromStream(ims, null);
				ims.close();
				img.setImageDrawable(d);
			} catch (IOException ex) {

				ex.printStackTrace();
			}
			// Each thumbnail is 150 by 150 pixels, and FIT_XY stretches the image to fill it
			// without keeping its aspect ratio.
			img.setLayoutParams(new Gallery.LayoutParams(150, 150));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setBackgroundResource(mGalleryItemBackground);

			return img;
		}

	}



	
	
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			// Undoes instantiateItem by taking the page view back out of the pager.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Inflated without attaching so that it can be added explicitly at index 0 once it is
			// set up.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// setwallpaper is overwritten by each page the pager creates; each page's loader
			// callbacks hide that page's own spinner.
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			setwallpaper = (Button) imageLayout.findViewById(R.id.setwallpaper);
			
			// Loading is asynchronous: the callbacks run after this page has already been returned
			// to the pager.
			ImageLoader.getInstance().displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {



				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					// Maps the failure type to a toast message; the spinner is hidden on both
					// failure and success.
					switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

					spinner.setVisibility(View.GONE);
				}



				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					spinner.setVisibility(View.GONE);
				}
			});
			setwallpaper.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					SharedPreferences.Editor editor = mySharedPreferences.edit();

					// The page button writes the same keys as the bottom button.
					if (appStyle.equalsIgnoreCase(MainPreferenceActivity.DEFAULT_STYLE)) {
						editor.putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR_ZIPPER, filelist[position]);
					} else {
						editor.putString(MainPreferenceActivity.PUT_EXTRACT_IMG_BGR, filelist[position]);
						editor.putString(MainPreferenceActivity.PUT_EXTRACT_DEVICE_IMG_BGR,"");
					}
					editor.commit(); 
					Toast.makeText(getActivity(), getString(R.string.set_wallpaper),Toast.LENGTH_SHORT).show();
					getActivity().finish();
				}

			});        							
			
			// The layout is both added to the pager and returned as the page key, so
			// isViewFromObject can match a page view to its key with equals.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * No page state is saved or restored; saveState returns null.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Pauses the ad together with the fragment; onResume resumes it.
		if (adView != null)
		{
			adView.pause();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if (adView != null){
			adView.resume();
		}
	}
}
