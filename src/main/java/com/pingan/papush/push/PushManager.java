package com.pingan.papush.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pingan.papush.base.PALog;
import com.pingan.papush.push.core.TagManager;
import com.pingan.papush.push.task.TaskScheduler;
import com.pingan.papush.push.task.ThreadGuard;
import com.pingan.papush.push.task.PushSettingManager;
import com.pingan.papush.push.net.CustomerPushSetCallback;
import com.pingan.papush.push.service.PushBaseNotificationBuilder;
import com.pingan.papush.push.service.PushDataReceiver;
import com.pingan.papush.push.service.PushNotificationListener;
import com.pingan.papush.push.service.PushReceiverListener;
import com.pingan.papush.push.service.PushValidator;
import com.pingan.papush.push.util.MapServiceHelper;
import com.pingan.papush.push.util.PushClickHelper;
import com.pingan.papush.push.util.PushUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONObject;

/**
 * The class provide the public methods for the application.
 * 
 */

public class PushManager {
	private static String TAG = "PAPush.PushManager";
	private static Context ctx;

	/**
	 * lockObj guards taskQ. taskQ holds calls made before ThreadGuard is ready.
	 */
	private static final String lockObj = "lockObj";
	private static final Queue<Runnable> taskQ = new LinkedList<Runnable>();
	/**
	 * Holds heartbeat broadcasts requested while ctx was null. startPushService runs them once and
	 * then clears the list. The list guards itself.
	 */
	private static final List<Runnable> delayedTasks = new ArrayList<Runnable>();
	/**
	 * The worker checks readiness once every 60000 ms, that is once a minute.
	 */
	private static final int INTERVAL_MILLI_SECOND = 60000;

	/**
	 * 初始化PAPUSH SDK
	 * 需在startPushService前调用，可以在Application#onCreate方法里调用
	 * @param app
	 */
	public static void initPAPush(Application app){
		if (app == null) {
			throw new IllegalArgumentException("[mpush] initPAPush error, context is required");
		}
		PALog.info(TAG, "PushManager initPAPush...");
		// Many static methods below read ctx, so they depend on this method, initPush or
		// startPushService having set it.
		ctx = app.getApplicationContext();
		PushUtils.init(app);
		TagManager.init(ctx);
	}

	/**
	 * 只初始化各厂商push，不做push的启动，如需启动push，建议使用 {@link #initPAPush} 方法
	 * @param context
	 */
	public static void initPush(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("[mpush] initPush error, context is required");
		}
		// This only sets ctx and initialises the vendors. It registers no receiver, starts no
		// worker and does not mark the service started.
		ctx = context.getApplicationContext();
		TagManager.initPush(ctx);
	}
	
	/**
	 * Start PA push service. Call by Application#onCreate()
	 */
	public static void startPushService(final Context context, final PushReceiverListener receiverListener) {
		startPushService(context, receiverListener, true);
	}

	/**
	 * Start PA push service. Call by Application#onCreate()
	 */
	public static void startPushService(final Context context, final PushReceiverListener receiverListener, boolean markStarted) {
		// getPushId catches any Throwable and returns null, so logging here cannot fail before the
		// null-context check below.
		PALog.info(TAG, PushManager.getSDKVersion() + " PushManager startPushService..." + PushManager.getPushId(context));
		if (context == null) {
			throw new IllegalArgumentException("[mpush] start service error, context is required");
		}
		// If the service is not allowed, the method returns before ctx is set, and ctx keeps its
		// previous value.
		if (!PushUtils.isServiceAllowed(context)) {
			return;
		}
		ctx = context.getApplicationContext();

		String err = PushUtils.checkConfig(ctx);
		// A configuration error shows a notification and stops. Then no listener, receiver, worker
		// or delayed task is set up.
		if (err != null) {
			PushUtils.showErrorNotification(ctx, "PUSH SDK配置出错", err);

			return ;
		}
		
		if (receiverListener != null) {
			// Listeners passed here are always registered with high priority.
			setReceiverListener(receiverListener, true);
		}
		
		
		TagManager.registerReceiver(ctx);
		
		// 启动工作线程
		startWorker();

		// 启动PA push service
		if (markStarted) {
			PushUtils.markServiceStarted(context);
		}

		// This must come after ctx is assigned. sendHeartbeatBroadcast sends nothing while ctx is
		// null.
		executeDelayedTasks();
	}
	
	
	/**
	 * Start PA push service with a delay
	 * 
	 * 
	 * @param context Application context
	 * @param receiverListener Message receiver listener
	 * @param delay Delay in milliseconds before the service starts
	 */
	public static void startPushServiceDelay(final Context context, final PushReceiverListener receiverListener, long delay) {
		// With a positive delay, the start is posted to the main looper, so it runs on the main
		// thread. A zero or negative delay starts at once on the caller's thread. Both paths mark
		// the service started.
		if (delay > 0) {
			TaskScheduler.schedule(new Runnable() {

				@Override
				public void run() {
					new Handler(Looper.getMainLooper()).post(new Runnable(){
						@Override
						public void run() {
							startPushService(context, receiverListener);
						}	
					});
				}

			}, delay);
		} else {
			startPushService(context, receiverListener);
		}
	}
	

	/**
	 * Tasks run on the calling thread in the order they were added. Clearing the list afterwards
	 * makes each task run once.
	 */
	private static void executeDelayedTasks() {
		synchronized (delayedTasks) {
			if (delayedTasks.size() == 0) {
				return;
			}

			for (Runnable task : delayedTasks) {
				task.run();
			}

			delayedTasks.clear();
		}
	}

	/**
	 * Start PA push service. Call by Application#onCreate()
	 */
	@Deprecated
	public static void startPushService(Context context) {
		startPushService(context, null);
	}

	/**
	 * Runs the task now if ready, otherwise queues it for the worker thread.
	 */
	private static void innerRun(Runnable runnable) {
		// When ready, the task runs synchronously on the caller's thread. Any Throwable is logged
		// and never reaches the caller.
		if (ThreadGuard.isReady()) {
			try {
				runnable.run();
			} catch (Throwable e) {
				PALog.error(TAG, e.toString());
			}
		} else {
			// When not ready, the task waits for the worker thread, which runs queued tasks in the
			// order they were submitted. Readiness is checked again under the lock, so a task is not
			// queued after the worker has drained the queue and ended.
			synchronized (lockObj) {
				if (!ThreadGuard.isReady()) {
					taskQ.add(runnable);
					return;
				}
			}
			innerRun(runnable);
		}
	}

	/**
	 * Starts a daemon thread that waits until ready, then runs the queued tasks.
	 */
	private static void startWorker() {
		// Each startPushService call starts another worker. A queued task may wait up to 60 s
		// after readiness, because each check is followed by a full sleep.
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				while (!ThreadGuard.isReady()) {
					try {
						Thread.sleep(INTERVAL_MILLI_SECOND);
					} catch (InterruptedException e) {
						PALog.error(TAG, e.toString());
						// An interrupt ends this worker, and the tasks already queued are not run
						// by it.
						return;
					}
				}
				// The queue is drained under the lock. Once ready, innerRun no longer queues, so
				// new calls may run before older queued tasks finish.
				synchronized (lockObj) {
					for (Runnable task = taskQ.poll(); task != null; task = taskQ.poll()) {
						try {
							task.run();
						} catch (Throwable e) {
							PALog.error(TAG, e.toString());
						}
					}
				}
			}
		};
		Thread thread = new Thread(worker);
		// As a daemon, this thread does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Set the debug mode.
	 * 
	 * @param isDebug
	 */
	public static void setDebugMode(final boolean isDebug) {
		// This reads ctx directly with no readiness wait. Call it after ctx is set.
		TagManager.setDebugMode(ctx, isDebug);
	}

	/**
	 * Set no-push server
	 *
	 * @param start_hour
	 *            Start hour value in 24 hour format, range from 0 to 23
	 * @param start_minute
	 *            Minute value, range from 0 to 59
	 * @param end_hour
	 *            End hour value in 24 hour format, range from 0 to 23
	 * @param end_minute
	 *            Minute value, range from 0 to 59
	 */
	public static void setNoDisturbTime(final int start_hour, final int start_minute, final int end_hour, final int end_minute) {
		// This reads ctx directly, like setDebugMode.
		TagManager.setNoDisturbTime(ctx, start_hour, start_minute, end_hour, end_minute);
	}
	
	public static HashMap<String, Integer> getNoDisturbTime() {
		return PushUtils.getNoDisturbTime();
	}
	
	/**
	 * Set no-push switch
	 * @param nodisturb_status off/on
	 */
	public static void setNoDisturbStatus(final boolean nodisturb_status) {
		PushUtils.setNoDisturbStatus(ctx, nodisturb_status);
	}
	
	public static boolean getNoDisturbStatus() {
		return PushUtils.getNoDisturbStatus();
	}

	/**
	 * set your listener to receive message from push server. this method should
	 * be called after startPushService
	 **/
	static public void setReceiverListener(final PushReceiverListener listener, final boolean high_priority) {
		try {
			// Does nothing when ctx is unset or the service is not allowed. Any Throwable is
			// swallowed.
			if (ctx == null || !PushUtils.isServiceAllowed(ctx)) {
				return;
			}

            // High priority is passed as -1 and normal as 0.
            TagManager.addReceiverListener(listener, high_priority ? -1 : 0);
			PALog.info(TAG, "setReceiverListener success");
		} catch (Throwable e) {
			// ignored
		}
	}
	
	/**
	 * Remove a listener which could receive message from push server.
	 **/
	static public void removeReceiverListener(final PushReceiverListener listener) {
		try {
		    TagManager.removeReceiverListener(listener);
			PALog.info(TAG, "removeReceiverListener success");
		} catch (Exception e) {
			PALog.error(TAG, "removeReceiverListener Error: " + e.getMessage());
		}
	}
	
	/**
	 * Clear the list of receiver listeners
	 */
	static public void clearReceiverListener() {
		try {
		    TagManager.clearReceiverListener();
			PALog.info(TAG, "clearReceiverListener success");
		} catch (Exception e) {
			PALog.error(TAG, "clearReceiverListener Error: " + e.getMessage());
		}
	}

	/**
	 * set your listener to receive notification from push server. this method
	 * should be called after startPushService
	 **/
	static public void setNotificationListener(final PushNotificationListener listener, final boolean high_priority) {
		try {
			if (ctx == null || !PushUtils.isServiceAllowed(ctx)) {
				return;
			}

            // Same rule as the receiver listener: high priority is -1, normal is 0.
            TagManager.addNotificationListener(listener, high_priority ? -1 : 0);
			PALog.info(TAG, "setNotificationListener success");
		} catch (Throwable e) {
			// ignored
		}
	}
	
	/**
	 * Remove the listener which you want to cancel from the list
	 * 
	 * @param listener
	 */
	static public void removeNotificationListener(final PushNotificationListener listener) {
		try {
            TagManager.removeNotificationListener(listener);
			PALog.info(TAG, "removeNotificationListener success");
		} catch (Exception e) {
			PALog.error(TAG, "removeNotificationListener Error: " + e.getMessage());
		}
	}

	/**
	 * Clear the list of notification listeners
	 */
	static public void clearNotificationListener() {
		try {
            TagManager.clearNotificationListener();
			PALog.info(TAG, "clearNotificationListener success");
		} catch (Exception e) {
			PALog.error(TAG, "clearNotificationListener Error: " + e.getMessage());
		}
	}

	/**
	 * Set custom views for push notifications
	 * 
	 * @param views map of view names to classes
	 */
	static public void setCustomViews(final Map<String, Class> views) {
		innerRun(new Runnable() {
			@Override
			public void run() {
				// ctx is read when the task runs, not when it is queued. A call made before start
				// therefore sees the ctx set later.
				PushSettingManager.setCustomViews(ctx, views);
			}
		});
	}

	/**
	 * No-op.
	 */
	static public void setNotificationBuilder(final PushBaseNotificationBuilder builder) {}	

	/**
	 * Set the HTTPS certificate verify setting.
	 * 
	 * @param certificateVerifyEnabled
	 */
	static public void setCertificateVerifyEnabled(final boolean certificateVerifyEnabled) {
		PushUtils.setCertificateVerifyEnabled(certificateVerifyEnabled);
	}

	/**
	 * Enable or disable the heartbeat. If no context is set yet, the broadcast
	 * is sent once the push service starts.
	 * 
	 * @param heartbeatEnabled
	 */
	static public void setHeartbeatEnabled(final boolean heartbeatEnabled) {
		// The flag is stored at once, even when the broadcast has to wait.
		PushUtils.setHeartbeatEnabled(heartbeatEnabled);

		synchronized (delayedTasks) {
			if (ctx == null) {						
				PALog.error(TAG, "setHeartbeatEnabled ctx null");
				// Each call made while ctx is null queues its own broadcast. For example, calls with
				// true and then false send two broadcasts in that order, and the last value sent is
				// false.
				delayedTasks.add(new Runnable() {
					@Override
					public void run() {
						sendHeartbeatBroadcast(heartbeatEnabled);
					}				
				});
				return;					
			}
		}
		
	    sendHeartbeatBroadcast(heartbeatEnabled);
	}
	
	static private void sendHeartbeatBroadcast(boolean heartbeatEnabled) {		
        if (ctx == null) {
        	PALog.error(TAG, "sendHeartbeatBroadcast ctx null");
            return;
        }
        
		Intent intent = new Intent(PushDataReceiver.ACTION_DATA);
		// The package and class make this an explicit broadcast, delivered only to this app's
		// PushDataReceiver.
		intent.setPackage(ctx.getPackageName());
		intent.setClass(ctx, PushDataReceiver.class);
		intent.putExtra("isHeartbeatEnabled", heartbeatEnabled);
		ctx.sendBroadcast(intent);
	}
	
	/**
	 * Get local cache Push ID. Returns null on error.
	 */
	static public String getPushId(Context ctx) {
		// Any Throwable gives null, so callers must handle null.
		try {
			return PushUtils.getPushId(ctx);
		} catch (Throwable e) {
			PALog.error(TAG, "get push id err " + e.toString());
		}
		return null;
	}

    /**
     * Set alias
     *
     * @deprecated  in favor of {@link #setAlias(String, CustomerPushSetCallback)}
     */
	@Deprecated
	static public void setAlias(final String alias) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.setAlias(ctx, alias);
			}
		});
	}

	
	/**
	 * Set alias.
	 *
	 * @param alias the alias name.
	 * @param callback set callback
	 * */
	static public void setAlias(final String alias, final CustomerPushSetCallback callback) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.setAlias(ctx, alias, callback);
			}
		});
	}

    /**
     * Set tags
     *
     * @deprecated in favor of {@link #setTag(CustomerPushSetCallback, String...)}
     */
	@Deprecated
	static public void setTag(final String ...tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.setTag(ctx, tags);
			}
		});
	}
	
	
	/**
	 * Set tags
	 * 
	 * @param callback set callback
	 * @param tags
	 */
	static public void setTag(final CustomerPushSetCallback callback, final String... tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.setTag(ctx, callback, tags);
			}
		});
	}

	/**
	 * Remove tags
	 *
	 * @deprecated in favor of {@link #removeTag(CustomerPushSetCallback, String...)}
	 */
	@Deprecated
	static public void removeTag(final String ...tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.removeTag(ctx, false, null, tags);
			}
		});
	}
	
	
	/**
	 * Remove tags
	 * 
	 * @param callback
	 *            set callback
	 * @param tags
	 *            the tag names.
	 */
	static public void removeTag(final CustomerPushSetCallback callback, final String... tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.removeTag(ctx, false, callback, tags);
			}
		});
	}

	/** Clear all tags */
	static public void clearTag(final CustomerPushSetCallback callback) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.clearTag(ctx, callback);
			}
		});
	}

	/**
	 * @deprecated
	 *
	 * @param tags
	 */
	@Deprecated
	static public void ensureTag(final String ...tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.setTag(ctx, tags);
			}
		});
	}

	/**
	 * @deprecated
	 *
	 * @param overwrite
	 * @param tags
	 */
	@Deprecated
	static public void tag(final boolean overwrite, final String ...tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.tag(ctx, overwrite, tags);
			}
		});
	}



	/**
	 * Add no push message in notifications tray style.
	 *
	 * @param callback set callback.
	 * @param tags the tags name.
	 */
	static public void addNoPushMsgStyle(final CustomerPushSetCallback callback,
	        final String...tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.addNoPushMsgStyle(ctx, callback, tags);
			}
		});
	}

	/**
	 * remove no push message in notifications tray style.
	 *
	 * @param callback set callback.
	 * @param tags the tags name.
	 */
	static public void removeNoPushMsgStyle(final CustomerPushSetCallback callback,
	        final String...tags) {
		// Unlike addNoPushMsgStyle, this runs at once, not through innerRun, and does not wait for
		// readiness.
		TagManager.removeNoPushMsgStyle(ctx, callback, tags);
	}

	public static boolean checkValid(Context context, String value) {
		return PushValidator.checkValid(context, value);
	}
	
	
	/**
	 * Set whether to ignore push
	 * 
	 * @deprecated in favor of {@link #setIgnorePush(boolean, CustomerPushSetCallback)}
	 */
	@Deprecated
	static public void setIgnorePush(final boolean ignorePush) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.setIgnorePush(ctx, ignorePush);
			}
		});
	}

	/**
	 * Set whether to ignore push
	 */
	static public void setIgnorePush(final boolean ignore, final CustomerPushSetCallback callback) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				TagManager.setIgnorePush(ctx, ignore, callback);
			}
		});
	}

	/**
	 * Return ture if the msg is for PA push format
	 */
	public static boolean isADRTypeMsg(JSONObject json) {
		return PushUtils.isADRTypeMsg(json);
	}
	public static boolean isADRTypeMsg(Map<String, String> message) {
		return PushUtils.isADRTypeMsg(message);
	}

	public static void setXMPushSetting(String key, String value) {
		PushUtils.setXMPushSetting(key, value);
	}

	public static void setOPPushSetting(String key, String value) {
		PushUtils.setOPPushSetting(key, value);
	}

	public static void setMZPushSetting(String key, String value) {
		PushUtils.setMZPushSetting(key, value);
	}

	public static void setONotificationChannel(String key, String value) {
		PushUtils.setONotificationChannel(key, value);
	}

	/**
	 * 获取A3号，出错时返回null
	 */
	public static String getA3id(Context ctx) {
		// Any Throwable gives null.
		try {
			return PushUtils.getA3id(ctx);
		} catch (Throwable e) {
			PALog.error(TAG, "get getA3id err " + e.toString());
		}
		return null;
	}

	/**
	 * UID上报
	 * 
	 */	 
	public static void uploadUid(String papushid, String uid, CustomerPushSetCallback callback) {
		// This reads ctx directly with no readiness wait.
		TagManager.uploadUid(ctx, papushid, uid, callback);
	}

	/**
	 * Set the badge count for the app icon
	 * 
	 * @param count
	 * @return true if sucess
	 */
	public static boolean setBadgeCount(Context ctx, int count) {
		return PushUtils.setBadgeCount(ctx, count);
	}

	/**
	 * Set flag to ignore all push data msgs be sent to the app
	 */
	public static void setIgnoreAllPush(boolean ignore) {
		PushUtils.setIgnoreAllPush(ignore);
	}

	/**
	 * get the ignore all push status
	 * @return
	 */
	public static boolean getIgnoreAllPush() {
		return PushUtils.getIgnoreAllPush();
	}
	
	/**
	 * Set flag to not deal with badge. Call by Application#onCreate();
	 */
	public static void setIgnoreBadge(boolean ignore) {
		PushUtils.setIgnoreBadge(ignore);
	}

	public static void clearNotification(Context context) {
		PushUtils.clearNotification(context);
	}
	
	/**
	 * Set tags with no cache
	 * @param tags tag name
	 */
	public static void setTagNoCache(boolean isDel, final CustomerPushSetCallback callback, final String ... tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.setTagNoCache(ctx, isDel, callback, tags);
			}
		});
	}
	
	/**
	 * Set alias with no cache
	 * 
	 * @param alias
	 */
	public static void setAliasNoCache(final String alias, final CustomerPushSetCallback callback) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.setAliasNoCache(ctx, alias, callback);
			}
		});
	}
	
	
	/**
	 * Set no push msg style tags no cache
	 * @param tags tag name
	 */
	public static void setNoPushMsgStyleNoCache(boolean isDel, final CustomerPushSetCallback callback, final String ... tags) {
		innerRun(new Runnable() {
			@Override
			public void run() {

				PushSettingManager.setNoPushMsgStyleNoCache(ctx, isDel, callback, tags);
			}
		});
	}
	
	public static void unRegisterBaseReceiver(Context ctx) {
		TagManager.unRegisterBaseReceiver(ctx);
	}
	
	/**
	 * Set the counts limit if receiving push msg during duration ms
	 * @param count
	 * @param duration
	 */
	public static void setLimitNofityCount(int count, long duration) {
		setLimitNotifyCount(count, duration);						
	}
	
	public static void setLimitNotifyCount(int count, long duration) {
		PushUtils.setLimitNotifyCount(count, duration);
	}
	
	/**
	 * Location upload status
	 * @param enable
	 *           true -- upload location
	 *           false -- will not upload location.
	 */
	public static void setEnableLocation(boolean enable) {
		PushUtils.setEnableLocation(enable);
	}
	
    /**
     * Register a map service
     *
     * @param key
     * @param value
     */
	public static void addMapService(String key, String value){
		MapServiceHelper.addService(key, value);
	}

	/**
	* 获取papush的版本号
	* */
	public static String getSDKVersion() { return "2.3.4";}

	/**
	 * No-op.
	 * */
	public static void requestPermissions(Activity activity) {}

	/**
	 * Enable push click event handling
	 */
	public static void allowPushClickEvent() {
		PushClickHelper.getInstance().enable();
	}

	/**
	 * No-op.
	 * @param urlNotFoundListener
	 */
	public static void setUrlNotFoundListener(UrlNotFoundListener urlNotFoundListener) {}

	/**
	 * 从push链接的intent中解析出封装信息
	 * @param intent
	 * @return
	 */
	private static Intent parseMsgFromIntent(Intent intent) {
		// A null intent gives an empty Intent instead of throwing.
		if (intent == null) {
			return new Intent();
		}
		return PushUtils.parseMsgFromIntent(intent);
	}
}
