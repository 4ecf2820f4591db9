/*
 * Exposes the system auto-rotate switch to uni-app JavaScript as 0 (off) or 1 (on), and pushes
 * later changes to the same callback. initRotationInfo registers a content observer on the
 * accelerometer-rotation setting, reports the current value at once and keeps the callback alive.
 * The observer's onChange re-reads the setting and invokes that stored callback again.
 * stopRotation and activity destruction unregister the observer and drop it.
 */
package com.example.zhimirotation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.view.OrientationEventListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class velrotorRotationModule extends UniModule {
	OrientationEventListener mOrientationListener;
	/**
	 * 监听旋转开关事件
	 */
	private RotationObserver mRotationObserver;
	//回调方法
	private UniJSCallback mTakeCallback = null;
	
	@UniJSMethod
	public void initRotationInfo( UniJSCallback callback){
		
		// A null callback returns at once and leaves any existing observer and stored callback
		// untouched.
		if( callback != null){
			// A second call replaces the observer, so the earlier one is unregistered first.
			stopRotation();
			// new Handler() binds to the calling thread's Looper, so onChange is posted to that
			// thread, and that thread must have a Looper.
			mRotationObserver = new RotationObserver(new Handler());
			mRotationObserver.startObserver();
			
			int autoRotationStatus = getRotationStatus( mUniSDKInstance.getContext());
			mTakeCallback = callback;
			// invokeAndKeepAlive keeps the JS callback usable, so onChange can invoke it again
			// after this first report.
			callback.invokeAndKeepAlive( autoRotationStatus);
		}
	}
	
	@UniJSMethod
	public void stopRotation(){
		if (mRotationObserver != null) {
			mRotationObserver.stopObserver();
		}
		// Clearing the field makes repeated calls harmless, because the next call sees null and
		// skips unregistering.
		mRotationObserver = null;
	}
	
	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		if (mRotationObserver != null) {
			mRotationObserver.stopObserver();
		}
		mRotationObserver = null;
	}

	private class RotationObserver extends ContentObserver {
		ContentResolver mResolver;

		public RotationObserver(Handler handler) {
			super(handler);
			mResolver = mUniSDKInstance.getContext().getContentResolver();
		}

		//屏幕旋转设置改变时调用
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Sends the value read fresh from settings rather than the selfChange flag.
			mTakeCallback.invokeAndKeepAlive( getRotationStatus( mUniSDKInstance.getContext()));
			
		}

		public void startObserver() {
			// notifyForDescendants is false, so only changes to this exact setting URI trigger
			// onChange.
			mResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}
	
	/**
	 * 获取当前系统自动旋转开关状态
	 *    0: 关闭
	 *    1: 开启
	 *    找不到该设置时返回 0;
	 * @param context
	 * @return
	 */
	private int getRotationStatus(Context context) {
	    int status = 0;
	    try {
	        status = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
	    } catch (Settings.SettingNotFoundException e) {
	        e.printStackTrace();
	    }
	    return status;
	}
}
