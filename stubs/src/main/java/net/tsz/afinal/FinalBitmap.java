// Local stand-in for afinal's FinalBitmap: keeps the loading / load-failed images and hands each display
// on to Universal Image Loader (initialising its ImageLoader with the default configuration if nobody has).
package net.tsz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {
	private Context mContext;
	private int loadfailImage = 0;
	private int loadingImage = 0;

	private FinalBitmap(Context context) {
		this.mContext = context.getApplicationContext();
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	/** 图片由 Universal Image Loader 的缓存管理 */
	public FinalBitmap configRecycleImmediately(boolean recycle) {
		return this;
	}

	public void display(View imageView, String uri) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(mContext));
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingImage)
				.showImageOnFail(loadfailImage)
				.showImageForEmptyUri(loadfailImage)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		loader.displayImage(uri, (ImageView) imageView, options);
	}
}
