/*
 * Sets up Fresco so its main disk cache lives in an "img" folder under Config.getRootDir(). The
 * disk cache config is built first and placed into the pipeline config, which is then passed to
 * Fresco.initialize, so this must run before any image is loaded through Fresco.
 */
package com.norvero.image;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.norvero.App;
import com.norvero.config.Config;

import java.io.File;

public class FrescoManager {
	public static void initFresco(Context context) {
		DiskCacheConfig.Builder diskCacheConfigBuider = DiskCacheConfig.newBuilder(context);
		diskCacheConfigBuider.setBaseDirectoryName("img");
		// The cache directory is the root directory plus "img", e.g. root "/sdcard/app" gives
		// "/sdcard/app/img".
		diskCacheConfigBuider.setBaseDirectoryPath(new File(Config.getRootDir()));
		DiskCacheConfig cacheConfig = diskCacheConfigBuider.build();
		
		
		ImagePipelineConfig.Builder pipelineBuilder = ImagePipelineConfig.newBuilder(App.appContext);
		pipelineBuilder.setMainDiskCacheConfig(cacheConfig);
		ImagePipelineConfig imagePipelineConfig = pipelineBuilder.build();
		
		Fresco.initialize(App.appContext, imagePipelineConfig);
	}

}
