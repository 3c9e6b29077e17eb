package com.alvaza.core.hybrid;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

/**
 * Interface of BridgeManager.
 *
 */
public interface IBrideManager {

	Bridge getFixedBridge(String funcName);

	/**
	 * Thread pool.
	 *
	 * @return Executor object.
	 */
	ExecutorService getThreadPool();

	/**
	 * Get Activity to dispatch.
	 *
	 * @return Activity object.
	 */
	Activity getActivity();

	/**
	 * Request permission.
	 *
	 * @param requestCode
	 * @param permission
     */
	void requestPermission(Bridge bridge, int requestCode, String permission);

	/**
	 * Request multi permissions.
     */
	void requestPermissions(Bridge bridge, int requestCode, String[] permissions);


	/**
	 * Check permission.
	 *
	 * @param permission
	 * @return true if granted
     */
	boolean hasPermission(String permission);

	/**
	 * Start activity for result.
	 */
	void startActivityForResult(Bridge bridge, Intent intent, int requestCode);
}
