package com.ixvaza.pwleagues.app;

import android.app.Application;
import android.content.Intent;

import com.ixvaza.pwleagues.service.PWLSyncService;
import com.ixvaza.pwleagues.service.utils.ServiceQueue;
import com.ixvaza.pwleagues.service.utils.UiQueue;
import com.ixvaza.pwleagues.util.Cache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the queues between the screens and the sync service, and the cache the worker writes;
 * one of each per process. Starts the sync service, which takes the requests queued before it
 * registers.
 */
public class PWLApplication extends Application {

	private ServiceQueue mServiceQueue;
	private UiQueue mUiQueue;
	private Cache mCache;

	@Override
	public void onCreate() {
		super.onCreate();
		// The queues exist before the service is started, so a screen can post from its first
		// onCreate; requests wait in the ServiceQueue until the service registers.
		mServiceQueue = new ServiceQueue();
		mUiQueue = new UiQueue();
		mCache = new Cache(this, Cache.PREFS_CACHE);
		// displayImage throws until the loader is initialised
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// startService returns at once and the service registers later, which is why requests
		// posted meanwhile are kept pending.
		startService(new Intent(this, PWLSyncService.class));
	}

	public ServiceQueue getServiceQueue() {
		return mServiceQueue;
	}

	public UiQueue getUiQueue() {
		return mUiQueue;
	}

	public Cache getCache() {
		return mCache;
	}
}
