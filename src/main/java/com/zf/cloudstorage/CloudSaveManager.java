package com.zf.cloudstorage;

import android.opengl.GLSurfaceView;

import com.zf.socialgamingnetwork.GoogleApiHelper;

/** The saved-games storage under the name that ZView creates it by. */
public class CloudSaveManager extends GoogleSavedGamesCloudStorage {
	public CloudSaveManager(GoogleApiHelper services, GLSurfaceView view, CloudStorageDelegate delegate) {
		super(services, view, delegate);
	}
}
