/*
 * Runs an ad SDK inside an Android app through one shared object. It reads keys from the app
 * manifest, shows the offer wall, loads and plays video ads, buffers and uploads user actions, and
 * handles client-side reward banking. Each network call goes through one NetworkRequester and
 * passes this object as listener along with a numeric request code. onNetResponseListener switches
 * on that code to reach the matching handler. The video methods share videoCampaigns and
 * currentVideoIndex, so a load must succeed before a show has anything to play. Actions are kept
 * as a JSON array in preferences until a successful upload clears them, and reward results go to
 * the registered reward listener.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;

import com.igaworks.adpopcorn.activity.ApVideoAdActivity;
import com.igaworks.adpopcorn.activity.dialog.ApDialogUtil;
import com.igaworks.adpopcorn.activity.dialog.ApOfferWallDialog;
import com.igaworks.adpopcorn.cores.clientreward.request.RewardJsonBuilder;
import com.igaworks.adpopcorn.cores.session.AuthRequestBuilder;
import com.igaworks.adpopcorn.cores.session.RewardSessionStore;
import com.igaworks.adpopcorn.cores.common.APUpdateLog;
import com.igaworks.adpopcorn.cores.common.APVideoError;
import com.igaworks.adpopcorn.cores.common.ApLogger;
import com.igaworks.adpopcorn.cores.common.ApResources;
import com.igaworks.adpopcorn.cores.common.CryptoUtil;
import com.igaworks.adpopcorn.cores.common.ScreenUtil;
import com.igaworks.adpopcorn.cores.model.APClientRewardItem;
import com.igaworks.adpopcorn.cores.model.NetResponse;
import com.igaworks.adpopcorn.cores.model.VideoCampaign;
import com.igaworks.adpopcorn.cores.network.NetworkRequester;
import com.igaworks.adpopcorn.cores.response.PendingRewardResponse;
import com.igaworks.adpopcorn.cores.response.RewardResponse;
import com.igaworks.adpopcorn.cores.response.VideoCampaignParser;
import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;
import com.igaworks.adpopcorn.interfaces.IAPLoadVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAPShowVideoAdEventListener;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;
import com.igaworks.interfaces.ICommonAPCallbackListener;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for network replies, client-reward callbacks and common-framework callbacks itself, so
 * results from all three sources arrive at this one object.
 */
public class AdPopcornManager implements
		NetworkRequester.NetworkResponseListener,
		IAPClientRewardCallbackListener,
		ICommonAPCallbackListener {
	private final String tagAdPopcorn = "IGAW_ADPOPCORN";
	private final String tagClientReward = "IGAW_ADPOPCORN_CLIENT_REWARD";
	private final String tagVideoAd = "IGAW_VIDEO_AD";

	/**
	 * Chooses between the staging and production hosts for the video list, video join and action
	 * endpoints; the reward endpoints further down always use the production host whatever this
	 * flag says.
	 */
	public static boolean useStagingServer = false;
	
	/**
	 * Supplies the errorMessage text shown in toasts when a video request fails; showVideoAd
	 * replaces it with a freshly loaded instance on each call.
	 */
	private ApResources resourceManager;
	/**
	 * Created lazily by whichever request runs first, using the context held at that moment.
	 */
	private NetworkRequester networkRequester;

	/**
	 * Replaced by loadVideoAd and showVideoAd, so later dialogs, toasts, preference reads and
	 * activity launches use the context of the most recent video caller.
	 */
	private Context context;
	private IAdPOPcornEventListener offerWallListener = null;
	private IAPLoadVideoAdEventListener loadVideoListener;
	private IAPShowVideoAdEventListener showVideoListener;
	/**
	 * The only receiver of reward callbacks; while it is null, requestPendingRewards returns
	 * without sending anything and the reward results are dropped.
	 */
	private IAPClientRewardCallbackListener rewardItemListener = null;

	/**
	 * Produces the signed parameters for the pending-reward request. It is re-initialised whenever
	 * the app key, hash key or user id changes, so the signature uses the current values.
	 */
	private AuthRequestBuilder appInfoStore = new AuthRequestBuilder();
	private RewardJsonBuilder jsonBuilder = new RewardJsonBuilder();
	private RewardSessionStore rewardSessionStore = new RewardSessionStore();

	/**
	 * Static singleton. The constructor assigns it as well, so building an instance directly also
	 * replaces it.
	 */
	private static AdPopcornManager instance;
	private AppConfig config;
	/**
	 * Set only when the manifest declares the reward server type "client"; requestPendingRewards
	 * does nothing while this is false.
	 */
	private boolean clientRewardMode = false;
	private boolean sdkEnabled = false;
	private ApDialogUtil.LoadingDialog loadingDialog;
	/**
	 * In-memory copy of the stored permission value. Zero means "not cached", so the getter falls
	 * back to preferences.
	 */
	private int exceptionPermission = 0;
	/**
	 * Raw list of VideoCampaign objects from the last successful load; the show handlers cast its
	 * elements back to VideoCampaign.
	 */
	private List videoCampaigns;
	/**
	 * Index of the next campaign to show. It advances after each show attempt and wraps to 0 after
	 * the last campaign.
	 */
	private int currentVideoIndex = 0;
	/**
	 * Fallback value that restoreUsn returns when no user id is stored.
	 */
	private String usn = "";
	private CommonFrameworkImpl commonFramework;

	/**
	 * Registers this object for common-framework callbacks, loads UI resources, records the
	 * network type and initialises the signing and reward-JSON builders from config. Exceptions
	 * during builder setup are swallowed, so the object still exists, but config must not be null
	 * because the closing log line reads it outside the try.
	 */
	public AdPopcornManager(Context ctx, AppConfig config) {
		context = ctx;

		// Assigned before the rest of setup, so the static instance already points at this object
		// while the constructor runs.
		instance = this;

		commonFramework = (CommonFrameworkImpl) CommonFrameworkFactory
				.getCommonFramework();

		if (commonFramework != null)
			commonFramework
					.setCommonAPCallbackListener((ICommonAPCallbackListener) this);

		resourceManager = ApResources.getInstance(ctx);
		if (resourceManager != null)
			resourceManager.load();

		try {

			this.context = ctx;
			this.config = config;

			// Stored on config before the builders are initialised; buildRequestParams later reads
			// the config.
			this.config.setNetworkType(CryptoUtil.getNetworkType(ctx));

			if (appInfoStore == null)
				appInfoStore = new AuthRequestBuilder();

			// At this point the user id is whatever config holds; restoreUsn, called later from
			// getInstance, re-initialises this builder with the stored user id.
			appInfoStore.initialize(this.config.getAppKey(),
					this.config.getHashKey(), this.config.getUsn(), this.context);

			if (jsonBuilder == null)
				jsonBuilder = new RewardJsonBuilder();

			jsonBuilder.initialize(this.config.getAppKey(),
					this.config.getUsn(), this.context);
		} catch (Exception ex) {

		}

		ApLogger.log(ctx, "AP_OFFER", "adpopcorn sdk version : "+ APUpdateLog.SDK_VERSION,3);
		ApLogger.log(ctx, "AP_OFFER", "adpopcorn sdk app key : "+ config.getAppKey(),3);
	}

	/**
	 * Builds the singleton on first use from manifest meta-data; after that the argument is
	 * ignored and the existing instance is returned unchanged.
	 */
	public static AdPopcornManager getInstance(Context activity) {
		boolean isAdPopornClientServer = false;

		if (instance == null) {
			AppConfig config = new AppConfig(activity);
			boolean supportGamePlaySDK = false;

			try {
				// Meta-data 에 선언된 ID로 앱의 ID값을 받아오도록 합니다.

				ApplicationInfo appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA);

				// If the manifest has no meta-data block, metaData is null and this call throws.
				// The catch below absorbs it, so the instance is still built with a default
				// AppConfig and server reward mode.
				if (appInfo.metaData.containsKey("igaworks_app_key")) {
					config.setAppKey(""
							+ appInfo.metaData.get("igaworks_app_key"));
				}
				if (appInfo.metaData.containsKey("igaworks_hash_key")) {
					config.setHashKey(""
							+ appInfo.metaData.get("igaworks_hash_key"));
				}

				if (appInfo.metaData.containsKey("igaworks_market_info")) {
					config.setMarketInfo(""
							+ appInfo.metaData.get("igaworks_market_info"));
				}

				String rewardServerType = "";

				// Bundle.getString returns null for a non-string value, which the null check below
				// treats the same as an absent key.
				if (appInfo.metaData.containsKey("igaworks_reward_server_type")) {
					rewardServerType = appInfo.metaData
							.getString("igaworks_reward_server_type");
				}

				// Example: a value of "client" turns on client reward mode; "server", any other
				// text or a missing key leaves the server mode.
				if(rewardServerType != null && rewardServerType.equals("client"))
				{
					isAdPopornClientServer = true;

					ApLogger.log(activity, "AP_OFFER", "adpopcron sdk reward type : sdk(client)",3);
				}else {
					ApLogger.log(activity, "AP_OFFER", "reward server type : server",3);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Built after the meta-data has been read, so the constructor initialises the builders
			// with the manifest app key and hash key.
			instance = new AdPopcornManager(activity, config);
			if (isAdPopornClientServer) {
				instance.setClientRewardMode(isAdPopornClientServer);
			}

			// Runs before restoreMarket. Restoring the user id re-initialises the signing builder
			// through setUserId and updateUsn.
			instance.restoreUsn(activity);
			instance.restoreMarket(activity);

			// Checks whether one of the carrier app stores is installed
			PackageManager pm = activity.getPackageManager();
			// getApplicationInfo throws NameNotFoundException when a package is absent. Each later
			// probe runs only while no earlier one succeeded, so the first installed package ends
			// the search.
			try {
				pm.getApplicationInfo("com.skt.skaf.A000Z00040",
						0);
				supportGamePlaySDK = true;
			} catch (Exception e) {
				supportGamePlaySDK = false;
			}

			if (!supportGamePlaySDK) {
				try {
					pm.getApplicationInfo("com.kt.olleh.storefront",
							0);
					supportGamePlaySDK = true;
				} catch (Exception e) {
					supportGamePlaySDK = false;
				}
			}

			if (!supportGamePlaySDK) {
				try {
					pm.getApplicationInfo("com.kt.olleh.istore",
							0);
					supportGamePlaySDK = true;
				} catch (Exception e) {
					supportGamePlaySDK = false;
				}
			}

			if (!supportGamePlaySDK) {
				try {
					pm.getApplicationInfo("com.lguplus.appstore",
							0);
					supportGamePlaySDK = true;
				} catch (Exception e) {
					supportGamePlaySDK = false;
				}
			}

			if (!supportGamePlaySDK) {
				try {
					pm.getApplicationInfo("android.lgt.appstore",
							0);
					supportGamePlaySDK = true;
				} catch (Exception e) {
					supportGamePlaySDK = false;
				}
			}

			// Recorded only when the singleton is first created; later calls to getInstance do not
			// probe again.
			config.setStoreAppInstalled(supportGamePlaySDK);

		}
		return instance;
	}

	public AppConfig getConfig()
	{
		return config;
	}

	public void setEventListener(IAdPOPcornEventListener Listener) {
		offerWallListener = Listener;
	}

	/**
	 * Called when the offer wall closes and forwarded to the app's listener if one is set; nothing
	 * happens otherwise.
	 */
	public void notifyClosedOfferWallPage() {
		if (offerWallListener != null) {
			ApLogger.log(context, "AP_OFFER", "called onClosedOfferWallPage",3);
			offerWallListener.OnClosedOfferWallPage();
		}
	}

	/**
	 * Writes the value to preferences first and caches it only if that write did not throw, so the
	 * cache never holds a value that failed to persist.
	 */
	public void setExceptionPermission(int permissionValue)
	{
		try{
			PreferenceStore.getInstance().putInt(context, "adpopcorn_sdk_flag", "exceptionPermissionList", permissionValue);
			exceptionPermission = permissionValue;
		}catch (Exception e)
		{

		}
	}

	/**
	 * Because zero marks an empty cache, a stored value of 0 is read from preferences again on
	 * every call.
	 */
	public int getExceptionPermission() {
		if (exceptionPermission == 0) {
			return PreferenceStore.getInstance().getInt(context, "adpopcorn_sdk_flag", "exceptionPermissionList", 0);
		}
		return exceptionPermission;
	}

	public void setClientRewardCallbackListener(IAPClientRewardCallbackListener apiCallbackListener) {
		rewardItemListener = apiCallbackListener;
	}

	/**
	 * Measures the screen, derives full-screen mode from the activity theme and orientation from
	 * the current configuration, then opens the offer-wall dialog for the given user id. Any
	 * exception is printed and no dialog is shown.
	 */
	public void showOfferWallDialog(Activity activity, String userId) {
		try {
			ScreenUtil.init(activity);
			double screenWidthDp = ScreenUtil.getScreenWidth();
			double screenHeightDp = ScreenUtil.getScreenHeight();

			ApResources uiComponent = ApResources.getInstance(activity);
			uiComponent.load();

			int themeId = ApDialogUtil.getThemeId(activity);

			boolean fullScreenDialog = false;

			// Only this translucent full-screen theme makes the dialog full screen; every other
			// theme keeps it windowed.
			if (themeId == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
				fullScreenDialog = true;
			}

			boolean isLandscape = false;
			Configuration config = activity.getResources().getConfiguration();
			if (config != null) {
				int orientation = config.orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					isLandscape = true;
				}
			}

			ApOfferWallDialog dialog = new ApOfferWallDialog(activity, themeId,
					isLandscape, uiComponent, screenWidthDp, screenHeightDp,
					fullScreenDialog, userId);

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Besides returning the parsed reward items, this copies the reply's success flag, codes,
	 * messages, secret key and client token into rewardSessionStore. The complete-reward requests
	 * later read that secret key and client token, so this must run before them.
	 */
	protected List parsePendingRewards(String data)
			throws JSONException {
		PendingRewardResponse rewardResponse = new PendingRewardResponse(
				context, data);

		List rewardList = rewardResponse.getRewardItems();
		rewardSessionStore.setSuccess(rewardResponse.isSuccess());
		rewardSessionStore.setResultCode(rewardResponse.getResultCode());
		rewardSessionStore.setResultMessage(rewardResponse.getResultMessage());
		rewardSessionStore.setSecretKey(rewardResponse.getSecretKey());
		rewardSessionStore.setMessage(rewardResponse.getMessage());
		rewardSessionStore.setClientToken(rewardResponse.getClientToken());

		return rewardList;
	}

	/**
	 * Logs the raw JSON together with the caller's stack trace, then parses it; a JSONException
	 * from parse reaches the caller.
	 */
	protected RewardResponse parseRewardResponse(String data) throws JSONException {

		StackTraceElement[] stackTraceElement = new Throwable().getStackTrace();
		String MESSAGE = "HTTP JSON Response = " + data;

		ApLogger.logWithStackTrace(context, tagClientReward, stackTraceElement, MESSAGE, 2);

		RewardResponse response = new RewardResponse(context, data);
		response.parse();

		return response;
	}

	/**
	 * 
	 * 리워드 서버의 호출이 끝나지 않은 완료된 리워드 아이템을 가져오기 위하여 리워드 서버를 호출하는 메서드
	 */
	public void requestPendingRewards() {
		try {
			// Pending rewards are requested only in client reward mode, and only after the app has
			// registered a reward listener to receive them.
			if (clientRewardMode == true) {
				if (!isRewardCallbackListenerSet()) {
					return;
				}
				// Uses the cached advertising id when config has one; otherwise it is fetched
				// asynchronously, and a null result means no request is sent and no callback
				// follows.
				if (this.config.hasAdid()) {
					sendPendingClientRewardRequest(config.getAdid());
				} else {
					DeviceIDManger.getInstance(context).getAndroidADID(context,
							new AdvertisingIdClient.ADIDCallbackListener() {

								@Override
								public void onResult(AdvertisingIdClient.AdInfo adInfo) {
									if (adInfo != null) {
										sendPendingClientRewardRequest(adInfo
												.getId());
									}
								}
							});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the session change and forwards it to the common framework. Ending a session also
	 * uploads the buffered actions after the framework's endSession. Exceptions are swallowed.
	 */
	public void updateSession(boolean startSession) {
		try {
			if (startSession) {
				ApLogger.logMessage(context, tagAdPopcorn, "adbrix_start_session", 2);
			} else {
				ApLogger.logMessage(context, tagAdPopcorn, "adbrix_end_session", 2);
			}

			if (commonFramework != null) {

				if (startSession) {
					commonFramework.startSession(context);
				} else {
					commonFramework.endSession();
					// Sends the stored action list; the list stays in preferences until a
					// successful reply clears it in handleCollectActionResponse.
					flushAdPopcornAction();
				}

			}

		} catch (Exception e) {

		}

	}

	public void flush() {
		try {
			if (commonFramework != null) {
				commonFramework.flush();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true for landscape and false otherwise. If the activity already requests a specific
	 * orientation (not -1, the unspecified value), it only reports the current one. Otherwise it
	 * locks the activity to its current orientation unless the allScreenOrientation preference is
	 * set. Example: unspecified request, landscape screen, landscape_sensor left at its default
	 * true, API 9 or newer, so SENSOR_LANDSCAPE is set and true is returned.
	 */
	public boolean setScreenConfiguration(Activity activity) {
		boolean flag = false;
		try {
			ApLogger.log(context, "AP_OFFER", "setScreenConfiguration : "  +  activity.getRequestedOrientation(), 3);
			// If this block throws, execution falls through to the preference-driven path below
			// instead of returning.
			if (activity.getRequestedOrientation() != -1) {
				switch (activity.getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_PORTRAIT:
						flag = false;
						break;

					case Configuration.ORIENTATION_LANDSCAPE:
						flag = true;
						break;
				}
				return flag;
			}
		} catch (Exception e) {}

		boolean allScreenOrientation = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "allScreenOrientation", false);
		Configuration config = activity.getResources().getConfiguration();
		ApLogger.log(context, "AP_OFFER", "isSupportAllScreenOrientation : "	+ allScreenOrientation + ", config.orientation : "	+ config.orientation, 3);
		if (!allScreenOrientation) {
			// Orientations other than portrait and landscape match no case, so nothing is locked
			// and false is returned.
			switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				boolean hasPortraitSensorFlag = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "portrait_sensor", false);
				// Sensor portrait needs API level 9; on older devices, or when the preference is
				// off, plain portrait is used. The portrait preference defaults to false, while
				// the landscape one defaults to true.
				if (hasPortraitSensorFlag && Build.VERSION.SDK_INT >= 9) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				flag = false;
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				boolean hasLandscapeSensorFlag = PreferenceStore.getInstance().getBoolean(context, "adpopcorn_sdk_flag", "landscape_sensor", true);
				if (hasLandscapeSensorFlag && Build.VERSION.SDK_INT >= 9) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				flag = true;
				break;
			}
		} else {
			switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				flag = false;
				break;

			case Configuration.ORIENTATION_LANDSCAPE:
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Clears the field after dismissing, so a second call does nothing.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Casts the context to Activity. If it is not one, the ClassCastException is swallowed and no
	 * dialog appears. The dialog cannot be cancelled, so it stays up until a response handler
	 * calls dismissLoadingDialog.
	 */
	public void showLoadingDialog() {
		try {
			boolean isActive = ((Activity) context).isFinishing();
			if (isActive) {
				return;
			}
			loadingDialog = new ApDialogUtil.LoadingDialog(context, ApDialogUtil.getThemeId(context));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Resets the show position to the first campaign, records a "load_video_ad" action and posts
	 * the list request with code 17; the reply is handled by handleLoadVideoResponse.
	 */
	public void loadVideoAd(Context ctx, IAPLoadVideoAdEventListener listener) {
		try {
			context = ctx;
			loadVideoListener = listener;
			currentVideoIndex = 0;

			trackAction("load_video_ad", "");

			String apiURL = "";

			if (useStagingServer) {
				apiURL = "https://rpi-staging.rewardads.example/ap/v3/sdk/video/videoservice.svc/videolist";
			} else {
				apiURL = "https://rpi.rewardads.example/ap/v3/sdk/video/videoservice.svc/videolist";
			}

			if (networkRequester == null) {
				networkRequester = new NetworkRequester(context);
			}

			// The two empty strings are passed straight to config's parameter builder.
			JSONObject params = config.buildRequestParams(context, "", "");

			networkRequester.postParams(17, apiURL,
					params, this);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * With no loaded campaigns this does nothing and calls no listener. A campaign with a ptid is
	 * first joined on the server (code 18, loading dialog shown), and handleShowVideoResponse then
	 * plays it. A campaign without a ptid is played at once.
	 */
	public void showVideoAd(Context ctx, IAPShowVideoAdEventListener listener) {

		try {

			context = ctx;
			showVideoListener = listener;

			resourceManager = ApResources.getInstance(ctx);
			resourceManager.load();

			String apiURL = "";

			if (videoCampaigns != null && videoCampaigns.size() > 0) {
				VideoCampaign currentCampaign = (VideoCampaign) videoCampaigns
						.get(currentVideoIndex);

				if (currentCampaign != null
						&& currentCampaign.getPtid() != null
						&& currentCampaign.getPtid().length() > 0) {
					showLoadingDialog();

					if (useStagingServer)
						apiURL = "https://rpi-staging.rewardads.example/ap/v3/sdk/video/videoservice.svc/joinvideocampaign";
					else
						apiURL = "https://rpi.rewardads.example/ap/v3/sdk/video/videoservice.svc/joinvideocampaign";

					if (networkRequester == null) {
						networkRequester = new NetworkRequester(context);
					}

					JSONObject params = new JSONObject();
					// The campaign's ptid is sent as the "auth" field, together with the current
					// network type.
					params.put("auth", currentCampaign.getPtid());
					params.put("network",  CryptoUtil.getNetworkType(ctx));

					networkRequester.postJson(18,
							apiURL, params, this);
				} else {
					showVideoCampaign(ctx, currentCampaign);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a loading dialog that may already be showing, so the failed call does not
			// leave the screen blocked.
			dismissLoadingDialog();

			if (listener != null) {
				APVideoError error = new APVideoError(
						9999,
						"Unknwon excepton");
				listener.OnShowVideoAdFailure(error);
			}
		}

	}

	/**
	 * Launches the video activity, reports success to the show listener, then advances the
	 * position. Example with 3 campaigns: at index 2 the index wraps to 0 and the load listener
	 * gets 5005 "All loaded video shown"; at index 0 it becomes 1 and the load listener gets
	 * success, meaning another video is ready.
	 */
	private void showVideoCampaign(Context ctx, VideoCampaign campaign) {

		try {
			startVideoActivity(campaign.getCampaignKey(), campaign.getPtid(),
					campaign.getAverageRating(), campaign.getLandscapeImageUrl(), campaign.getClickAction(),
					campaign.getCampaignDescription(), campaign.getIconImageUrl(), campaign.getCampaignName(),
					campaign.getNumberOfDownloads(), campaign.getRedirectUrl(), campaign.getVideoUrl(),
					campaign.getAdType(), campaign.isAutoRedirect(), campaign.getRewardName(),
					campaign.getSkipAllowSeconds(), campaign.getVideoImpressionUrl(), campaign.getMoreClickReportUrl(),
					campaign.getPartiTypeCode(), campaign.getCampaignCondition());

			if (showVideoListener != null) {
				showVideoListener.OnShowVideoAdSuccess();
			}

			// size()-1 is the last valid index; reaching it means every loaded campaign has had
			// its turn.
			if (currentVideoIndex >= (videoCampaigns.size()-1)) {
				currentVideoIndex = 0;

				if (loadVideoListener != null) {
					APVideoError error = new APVideoError(
							5005,
							"All loaded video shown");

					loadVideoListener.OnLoadVideoAdFailure(error);
				}
			} else {
				currentVideoIndex++;

				if (loadVideoListener != null) {
					loadVideoListener.OnLoadVideoAdSuccess();
				}
			}
			if (campaign != null) {
				// Only the campaign key is attached, so the common-framework event becomes
				// "show_video_ad_" followed by that key.
				trackAction("show_video_ad", campaign.getCampaignKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs the campaign fields into intent extras for ApVideoAdActivity and starts it, with
	 * fromVideoAPI fixed to true. Exceptions end inside this method and never reach
	 * showVideoCampaign.
	 */
	private void startVideoActivity(String cKey, String ptid,
			double averageRating, String landScapeImageURL,
			String clickAction, String campaignDec, String iconImageURL,
			String campaignName, String numberOfDownloads,
			String redirectURL, String videoURL, int adType,
			boolean autoRedirect, String rewardName, int skipAllowTimeSec,
			String videoImpressionURL, String moreClickReportURL,
			int partiTypeCode, String campaignCondition) {

		try {

			Intent intent = new Intent(context, ApVideoAdActivity.class)
					.putExtra("cKey", cKey).putExtra("ptid", ptid)
					.putExtra("averageRating", averageRating)
					.putExtra("landscapeImageURL", landScapeImageURL)
					.putExtra("clickAction", clickAction)
					.putExtra("campaignDescription", campaignDec)
					.putExtra("iconImageURL", iconImageURL)
					.putExtra("campaignName", campaignName)
					.putExtra("numberOfDownloads", numberOfDownloads)
					.putExtra("redirectURL", redirectURL)
					.putExtra("videoURL", videoURL).putExtra("ADType", adType)
					.putExtra("AutoRedirect", autoRedirect)

					.putExtra("fromVideoAPI", true)
					.putExtra("rewardName", rewardName)
					.putExtra("skipAllowSeconds", skipAllowTimeSec)
					.putExtra("videoImpressionURL", videoImpressionURL)
					.putExtra("moreClickReportURL", moreClickReportURL)
					.putExtra("PartiTypeCode", partiTypeCode)
					.putExtra("campaignCondition", campaignCondition);

			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is
			// not an Activity, and the stored context may be an application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * Turns the list reply into either the stored campaign list plus a success callback, or a
	 * failure callback carrying a code and message. An exception anywhere ends in the generic 9999
	 * failure.
	 */
	private void handleLoadVideoResponse(NetResponse response) {
		try {
			dismissLoadingDialog();

			// On timeout a toast is shown and the load listener gets a failure.
			if (response != null && response.isTimeout()) {
				Toast.makeText(context, resourceManager.errorMessage, Toast.LENGTH_LONG).show();
				if (loadVideoListener != null) {
					loadVideoListener.OnLoadVideoAdFailure(new APVideoError(9999, "Unknwon excepton"));
				}
				return;
			}

			// An empty body is reported as a failure. Only a non-empty body is parsed.
			if (response != null && response.getBody().length() > 0) {
				String resultMessage = "";
				ApLogger.logMessage(context, tagVideoAd,
						"callbackLoadVideoAd httpString : " + response.getBody(), 3);
				int resultCode = 0;
				boolean result = false;

				// Missing fields keep their defaults of false, 0 and "". Malformed JSON leaves
				// result false, so the listener gets a failure with code 0 and an empty message.
				try {
					JSONObject json = new JSONObject(response.getBody());
					result = json.has("Result") ? json.getBoolean("Result") : false;
					if (json.has("ResultCode")) {
						resultCode = json.getInt("ResultCode");
					}
					if (json.has("ResultMsg")) {
						resultMessage = json.getString("ResultMsg");
					}
				} catch (Exception e) {
				}

				if (result) {
					// The list is replaced before its size is checked. A reply with Result true
					// but no parsable campaigns therefore leaves an empty list and still reports
					// the server's code as a failure.
					videoCampaigns = VideoCampaignParser.parse(response.getBody());
					if (videoCampaigns != null && videoCampaigns.size() > 0) {
						if (loadVideoListener != null) {
							loadVideoListener.OnLoadVideoAdSuccess();
						}
						return;
					}
				}

				if (loadVideoListener != null) {
					APVideoError error = new APVideoError(resultCode, resultMessage);
					loadVideoListener.OnLoadVideoAdFailure(error);
				}
			} else if (loadVideoListener != null) {
				loadVideoListener.OnLoadVideoAdFailure(new APVideoError(9999, "Unknwon excepton"));
			}
		} catch (Exception e) {
			if (loadVideoListener != null) {
				APVideoError error = new APVideoError(9999, "Unknwon excepton");
				loadVideoListener.OnLoadVideoAdFailure(error);
			}
		}
	}

	/**
	 * Handles the join reply for the current campaign. On success it updates the campaign and
	 * plays it; on failure it toasts and maps the result code. Either way the show position
	 * advances, so a campaign that failed to join is skipped next time.
	 */
	private void handleShowVideoResponse(NetResponse response) {
		try {
			dismissLoadingDialog();

			if (response != null && response.isTimeout()) {
				Toast.makeText(context, resourceManager.errorMessage, Toast.LENGTH_LONG).show();
				if (showVideoListener != null) {
					showVideoListener.OnShowVideoAdFailure(new APVideoError(9999, "Unknwon excepton"));
				}
			} else if (response != null && response.getBody().length() > 0) {
				ApLogger.logMessage(context, tagVideoAd, "return string = " + response.getBody(), 3);

				String redirectURL = "";
				String auth = "";
				String videoImpressionURL = "";
				String moreClickReportURL = "";
				boolean result = false;
				int resultCode = 0;

				try {
					JSONObject json = new JSONObject(response.getBody());
					// Unlike the load handler, this one also treats explicit JSON nulls as absent,
					// so a null field keeps its empty default.
					result = json.has("Result") && !json.isNull("Result") ? json.getBoolean("Result") : false;
					if (json.has("RedirectURL") && !json.isNull("RedirectURL")) {
						redirectURL = json.getString("RedirectURL");
					}
					if (json.has("Auth") && !json.isNull("Auth")) {
						auth = json.getString("Auth");
					}
					if (json.has("ResultCode") && !json.isNull("ResultCode")) {
						resultCode = json.getInt("ResultCode");
					}
					if (json.has("VideoImpressionURL") && !json.isNull("VideoImpressionURL")) {
						videoImpressionURL = json.getString("VideoImpressionURL");
					}
					if (json.has("MoreClickReportURL") && !json.isNull("MoreClickReportURL")) {
						moreClickReportURL = json.getString("MoreClickReportURL");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only non-empty reply values overwrite the campaign's fields; any others keep the
				// values from the original list.
				if (result) {
					VideoCampaign campaign = (VideoCampaign) videoCampaigns.get(currentVideoIndex);
					if (redirectURL != null && redirectURL.length() > 0) {
						campaign.setRedirectUrl(redirectURL);
					}
					if (auth != null && auth.length() > 0) {
						campaign.setAuth(auth);
					}
					if (videoImpressionURL != null && videoImpressionURL.length() > 0) {
						campaign.setVideoImpressionUrl(videoImpressionURL);
					}
					if (moreClickReportURL != null && moreClickReportURL.length() > 0) {
						campaign.setMoreClickReportUrl(moreClickReportURL);
					}
					if (moreClickReportURL != null && moreClickReportURL.length() > 0) {
						campaign.setMoreClickReportUrl(moreClickReportURL);
					}
					// Playing returns early, so the advance at the end of this method runs only on
					// failure paths; showVideoCampaign does its own advance.
					showVideoCampaign(context, campaign);
					return;
				}

				Toast.makeText(context, resourceManager.errorMessage, Toast.LENGTH_LONG).show();
				if (showVideoListener != null) {
					// Maps server codes to public errors: 980 and 999 become 999 "Terminated or
					// invalid campaign", 2000 stays 2000 "Already completed campaign", and any
					// other code becomes 9999.
					if (resultCode == 980 || resultCode == 999) {
						APVideoError error = new APVideoError(999, "Terminated or invalid campaign");
						showVideoListener.OnShowVideoAdFailure(error);
					} else if (resultCode == 2000) {
						APVideoError error = new APVideoError(2000, "Already completed campaign");
						showVideoListener.OnShowVideoAdFailure(error);
					} else {
						APVideoError error = new APVideoError(9999, "Unknwon excepton");
						showVideoListener.OnShowVideoAdFailure(error);
					}
				}
			} else {
				Toast.makeText(context, resourceManager.errorMessage, Toast.LENGTH_LONG).show();
				if (showVideoListener != null) {
					APVideoError error = new APVideoError(9999, "Unknwon excepton");
					showVideoListener.OnShowVideoAdFailure(error);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, resourceManager.errorMessage, Toast.LENGTH_LONG).show();
			if (showVideoListener != null) {
				APVideoError error = new APVideoError(9999, "Unknwon excepton");
				showVideoListener.OnShowVideoAdFailure(error);
			}
		}

		// Example: 2 campaigns and the join at index 0 fails, so the index becomes 1 and the load
		// listener gets success because one video remains to try.
		if (currentVideoIndex >= (videoCampaigns.size()-1)) {
			currentVideoIndex = 0;

			if (loadVideoListener != null) {
				APVideoError error = new APVideoError(5005, "All loaded video shown");
				loadVideoListener.OnLoadVideoAdFailure(error);
			}
		} else {
			currentVideoIndex++;

			if (loadVideoListener != null) {
				loadVideoListener.OnLoadVideoAdSuccess();
			}
		}
	}

	/**
	 * Clears the buffered action list only when the reply has Result true; on timeout, empty body
	 * or failure the list stays stored for the next upload. Both immediate and bulk uploads use
	 * code 20, so a success for either one clears the whole stored list.
	 */
	private void handleCollectActionResponse(NetResponse response) {
		try {
			dismissLoadingDialog();

			if (response != null && response.isTimeout()) {
				ApLogger.logMessage(context, tagAdPopcorn, "callbackCollectAdPopcornAction timeout", 3);
				return;
			}
			// Also covers a null response, returning before the body is parsed below.
			if (response == null || response.getBody().length() <= 0) {
				return;
			}
			ApLogger.logMessage(context, tagAdPopcorn,
					"callbackCollectAdPopcornAction return string = " + response.getBody(), 3);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		try {
			JSONObject json = new JSONObject(response.getBody());
			boolean result = json.has("Result") ? json.getBoolean("Result") : false;
			if (result) {
				ApLogger.logMessage(context, tagAdPopcorn, "callbackCollectAdPopcornAction success", 3);
				PreferenceStore.getInstance().putString(context, "adpopcorn_action", "collected_action_list", "");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called when the video activity closes and forwarded to the show listener if one is set.
	 */
	public void notifyVideoAdClosed() {
		if (showVideoListener != null) {
			showVideoListener.OnVideoAdClose();
		}
	}

	/**
	 * Stores the user id under the adpopcorn_parameter preferences and applies it to config and
	 * the signing builder. isInitializing only suppresses the log line.
	 */
	public void setUserId(Context ctx, String userId,
			boolean isInitializing) {
		try {
			if (!isInitializing)
				ApLogger.logMessage(ctx, tagAdPopcorn,
						"AdPopcorn >> setUserId : " + userId,
						2);
			PreferenceStore.getInstance().putString(ctx, "adpopcorn_parameter",
					"adpopcorn_sdk_usn", userId);

			updateUsn(userId);
		} catch (Exception e) {
		}
	}

	/**
	 * The sentinel default tells "never stored" apart from a stored empty string. A stored value
	 * is re-applied through setUserId, which writes the same value back to preferences.
	 */
	public String restoreUsn(Context ctx) {
		try {
			String restoredUsn = PreferenceStore.getInstance().getString(ctx,
							"adpopcorn_parameter", "adpopcorn_sdk_usn",
							"__UNDEFINED__USN__");
			if (!restoredUsn.equals("__UNDEFINED__USN__")) {
				ApLogger.log(ctx, "AP_OFFER", "restoreUsn : "	+ restoredUsn, 3);
				setUserId(ctx, restoredUsn, true);

				return restoredUsn;
			}
		} catch (Exception e) {
		}

		return usn;
	}

	/**
	 * Same sentinel scheme as restoreUsn; a stored market name is pushed into config, and nothing
	 * changes when none was saved.
	 */
	public void restoreMarket(Context ctx) {
		try {
			String restoredMarket = PreferenceStore.getInstance().getString(ctx,
					"adpopcorn_parameter", "adpopcorn_sdk_market",
					"__UNDEFINED__MARKET__");
			if (!restoredMarket.equals("__UNDEFINED__MARKET__"))
				setMarketInfo(restoredMarket);
		} catch (Exception e) {
		}
	}

	/**
	 * Every action is first buffered or sent by collectAdpopcornAction. The four special and
	 * choice campaign actions stop there; the others are also sent to the common framework as a
	 * custom event. Example: ("show_video_ad", "abc") is sent as "show_video_ad_abc"; with empty
	 * additional data the bare type is used.
	 */
	public void trackAction(String actionType, String additionalData) {
		collectAdpopcornAction(actionType, additionalData);

		if (actionType != null
				&& (actionType.equals("impression_special_campaign")
						|| actionType.equals("click_special_campaign")
						|| actionType.equals("impression_adpopcorn_choice_campaign")
						|| actionType.equals("click_adpopcorn_choice_campaign"))) {
			return;
		}

		String sdkVersion = APUpdateLog.SDK_VERSION;
		try {
			if (additionalData != null && additionalData.length() > 0) {
				actionType = actionType + "_" + additionalData;
			}
			if (commonFramework != null) {
				commonFramework.custom("adpopcorn", actionType, sdkVersion);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds an action record with a millisecond timestamp. "open_offerwall" is sent immediately
	 * after the stored list is flushed; any other type is appended to the JSON array kept in
	 * preferences.
	 */
	public void collectAdpopcornAction(String actionType, String additionalData) {
		try {
			ApLogger.logMessage(context, tagAdPopcorn, "collectAdpopcornAction : "
					+ actionType + ", params : " + additionalData,
					2);
			JSONObject jsonObj_action = new JSONObject();

			jsonObj_action.put("action_type", actionType);
			if (additionalData != null && additionalData.length() > 0)
				jsonObj_action.put("additional_data", additionalData);
			jsonObj_action.put("action_timestamp", Calendar.getInstance()
					.getTimeInMillis());

			// A null action type throws here; the catch below swallows it and the action is lost.
			if (actionType.equals("open_offerwall")) {
				// Flushes older buffered actions first, so they go out in their own request before
				// this one.
				flushAdPopcornAction();

				if (networkRequester == null) {
					networkRequester = new NetworkRequester(context);
				}
				JSONArray actionArray = new JSONArray();
				actionArray.put(jsonObj_action);

				String apiURL = "";

				if (useStagingServer) {
					apiURL = "https://rpi-staging.rewardads.example/ap/v3/sdk/behavior/behaviorservice.svc/action";
				} else {
					apiURL = "https://rpi.rewardads.example/ap/v3/sdk/behavior/behaviorservice.svc/action";
				}
				JSONObject params = config.buildActionParams(context, "action", actionArray);

				networkRequester.postParams(20, apiURL, params, this);
			} else {
				String lastActionString = PreferenceStore.getInstance().getString(context,
						"adpopcorn_action", "collected_action_list", "");
				JSONArray actionList = null;

				// If the stored text is not valid JSON, the JSONArray constructor throws and this
				// action is dropped without anything being stored.
				if (lastActionString != null && lastActionString.length() > 0)
					actionList = new JSONArray(lastActionString);
				else
					actionList = new JSONArray();

				actionList.put(jsonObj_action);

				PreferenceStore.getInstance().putString(context, "adpopcorn_action","collected_action_list", actionList.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uploads the whole stored list with code 20 but does not clear it; only a successful reply
	 * handled by handleCollectActionResponse empties it, so a failed upload is retried at the next
	 * flush.
	 */
	public void flushAdPopcornAction() {
		try {
			String lastActionString = PreferenceStore.getInstance().getString(context, "adpopcorn_action", "collected_action_list", "");
			if (lastActionString != null && lastActionString.length() > 0) {
				ApLogger.logMessage(context, tagAdPopcorn, "flushAdPopcornAction activity exists",2);
				JSONArray actionList = new JSONArray(lastActionString);

				if (networkRequester == null) {
					networkRequester = new NetworkRequester(context);
				}

				String apiURL = "";

				if (useStagingServer) {
					apiURL = "https://rpi-staging.rewardads.example/ap/v3/sdk/behavior/behaviorservice.svc/action";
				} else {
					apiURL = "https://rpi.rewardads.example/ap/v3/sdk/behavior/behaviorservice.svc/action";
				}
				JSONObject params = config.buildActionParams(context, "action", actionList);

				networkRequester.postParams(20, apiURL,
						params, this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Works like sendCompleteClientRewardRequest, but the callback name comes from the caller
	 * instead of the session's client token. The reward key is attached as the request key, and
	 * callbackOnRewardCompleted later reads it back from the response.
	 */
	private void sendClientRewardCompleteForUnity(final String rewardKey,
			final String unityCallbackName, String networkKey) {
		try {
			String appKey = rewardSessionStore.getAppKey();
			// Comes from the session data filled by parsePendingRewards, so a pending-reward reply
			// should have been handled before completing a reward.
			String secretKey = rewardSessionStore.getSecretKey();

			JSONObject json = jsonBuilder.buildCompleteRewardParams(appKey,
					secretKey, rewardKey, networkKey, unityCallbackName);

			if (networkRequester == null) {
				networkRequester = new NetworkRequester(context);
			}

			networkRequester.postJsonWithKey(
					16,
					"https://rpi.rewardads.example/ap/v3/sdk/media/MediaService.svc/clientcompletereward", json,
					rewardKey, this);

		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"sendCompleteClientRewardRequestForUnity Exception - \n "
							+ e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the reward-completion request with code 16, signed from the session's app key and
	 * secret key, passing the session's client token as the callback name. The reward key travels
	 * as the request key so its reply can be matched to this reward.
	 */
	private void sendCompleteClientRewardRequest(final String rewardKey,
			String networkKey) {
		try {
			String appKey = rewardSessionStore.getAppKey();
			String secretKey = rewardSessionStore.getSecretKey();
			String unityCallbackName = rewardSessionStore.getClientToken();

			JSONObject json = jsonBuilder.buildCompleteRewardParams(appKey,
					secretKey, rewardKey, networkKey, unityCallbackName);

			if (networkRequester == null) {
				networkRequester = new NetworkRequester(context);
			}

			networkRequester.postJsonWithKey(
					16,
					"https://rpi.rewardads.example/ap/v3/sdk/media/MediaService.svc/clientcompletereward", json,
					rewardKey, this);

		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"sendCompleteClientRewardRequest Exception - \n "
							+ e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	/**
	 * Builds signed parameters for the advertising id and posts them with code 15 and an empty
	 * request key. When the builder returns null, nothing is sent.
	 */
	private void sendPendingClientRewardRequest(String networkKey) {
		try {
			JSONObject pendingRewardParam = appInfoStore
					.buildSignedParams(networkKey);

			ApLogger.logMessage(context, tagClientReward,
					"sendPendingClientRewardRequest", 3);

			if (pendingRewardParam != null) {
				if (networkRequester == null) {
					networkRequester = new NetworkRequester(context);
				}

				networkRequester.postJsonWithKey(
						15,
						"https://rpi.rewardads.example/ap/v3/sdk/media/MediaService.svc/clientpendingreward", pendingRewardParam, "", this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRewardCallbackListenerSet() {
		boolean isExistedRewardListener = false;
		if (rewardItemListener != null) {
			isExistedRewardListener = true;
		}
		return isExistedRewardListener;

	}

	public void setClientRewardMode(boolean isClientMode) {
		clientRewardMode = isClientMode;
	}

	public void setMarketInfo(String marketName) {
		if (config != null)
			config.setMarketInfo(marketName);
	}

	public void setSdkEnabled(boolean PermitSdkEnabled) {
		sdkEnabled = PermitSdkEnabled;
	}

	public boolean isSdkEnabled() {
		return this.sdkEnabled;
	}

	/**
	 * Sends each reply to its handler by the code given when the request was posted: 15 pending
	 * rewards, 16 reward completion, 17 video list, 18 video join, 20 action upload. Any other
	 * code is ignored.
	 */
	@Override
	public void onNetResponseListener(int requestCode, NetResponse response) {

		switch (requestCode) {
		case 15:
			callbackGetPendingRewardItems(response);
			break;

		case 16:
			callbackOnRewardCompleted(response);
			break;

		case 17:
			handleLoadVideoResponse(response);
			break;

		case 18:
			handleShowVideoResponse(response);
			break;

		case 20:
			handleCollectActionResponse(response);
			break;

			default:
				break;
		}

	}

	/**
	 * 
	 * 적립이 완료된 리워드 내역을 알려주는 콜백 메서드
	 */
	public void callbackGetPendingRewardItems(NetResponse response) {

		try {
			if (response == null || response.getBody() == null) {

				ApLogger.logMessage(context, tagClientReward,
						"callbackGetPendingRewardItems response Null",
						0);
				return;
			}
			// Parsing also refreshes rewardSessionStore, so the secret key and client token used
			// by later completion requests come from this reply.
			List rewardItems = parsePendingRewards(response.getBody());

			if (rewardItems == null) {
				ApLogger.logMessage(context, tagClientReward, "rewardItem null",
						0);
			}

			// 적립해야 할 아이템이 존재하는 경우 뱅킹 수행.
			// 아이템이 하나라도 존재하여야 onGetRewardInfo를 호출.
			if (rewardItems != null && rewardItems.size() > 0) {
				// Every list element must be an APClientRewardItem; any other type makes toArray
				// throw an ArrayStoreException, which the catch below logs.
				APClientRewardItem[] rewardItemList = (APClientRewardItem[]) rewardItems
						.toArray(new APClientRewardItem[0]);

				this.onGetRewardInfo(rewardSessionStore.isSuccess(),
						rewardSessionStore.getMessage(),
						rewardItemList);
			}

		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"callbackGetPendingRewardItems = \n " + e.getMessage(),
					0);
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 리워드 적립 완료를 알려주는 콜백 메서드
	 */
	public void callbackOnRewardCompleted(NetResponse response) {

		try {

			ApLogger.logMessage(context, tagClientReward, "callbackOnRewardCompleted",
					3);

			if (response == null || response.getBody() == null) {
				return;
			}
			// The body is logged and parsed; a parse failure is only logged by the catch, and the
			// listener is not called.
			RewardResponse rewardResponse = parseRewardResponse(response.getBody());

			boolean isSuccess = rewardResponse.isSuccess();
			int resultCode = rewardResponse.getResultCode();
			String message = rewardResponse.getMessage();
			String externallyInformation = response.getRequestKey();

			ApLogger.logMessage(context, tagClientReward,
					"callback On Reward Completed " + isSuccess + "/" + message
							+ "/" + resultCode + "/" + externallyInformation,
					3);

			// The result code fills the balance argument, and the response's request key, which is
			// the reward key sent with the request, fills the rewardKey argument.
			this.onDidGiveRewardItemResult(isSuccess, message, resultCode,
					externallyInformation);

		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"callbackOnRewardCompleted Exception - \n" + e.getMessage(),
					0);
			e.printStackTrace();
		}
	}


	/**
	 * Receives a user id from the common framework. A non-empty value updates config and the
	 * signing builder but, unlike setUserId, is not written to preferences.
	 */
	@Override
	public void OnCommonSetUsn(String usn) {
		ApLogger.log(context, "AP_OFFER", "AdPopcorn OnCommonSetUsn :" + usn, 3);
		if (usn != null && usn.length() > 0) {
			updateUsn(usn);
		} else {
			ApLogger.log(context, "AP_OFFER", "OnCommonSetUsn : usn empty", 3);
		}
	}
	
	

	/**
	 * Passes the pending reward list on to the app's reward listener; without one the list is
	 * dropped.
	 */
	@Override
	public void onGetRewardInfo(boolean success, String message,
			APClientRewardItem[] clientRewardDataList) {
		if (rewardItemListener != null) {
			rewardItemListener.onGetRewardInfo(success, message,
					clientRewardDataList);
		}
	}

	/**
	 * Passes the completion result on to the app's reward listener; without one it is dropped.
	 */
	@Override
	public void onDidGiveRewardItemResult(boolean success, String message,
			int balance, String rewardKey) {
		if (rewardItemListener != null) {
			rewardItemListener.onDidGiveRewardItemResult(success, message,
					balance, rewardKey);
		}
	}

	/**
	 * Called by the app after it has granted a reward item, to confirm it with the server. Without
	 * a cached advertising id the id is fetched first; a null result means no request and no
	 * callback.
	 */
	public void didGiveRewardItem(final String rewardKey) {
		ApLogger.logMessage(context, tagClientReward, "didGiveRewardItem",
				3);
		try {
			if (!config.hasAdid()) {
				DeviceIDManger.getInstance(context).getAndroidADID(context,
						new AdvertisingIdClient.ADIDCallbackListener() {

							@Override
							public void onResult(AdvertisingIdClient.AdInfo adInfo) {
								if (adInfo != null) {
									sendCompleteClientRewardRequest(rewardKey,
											adInfo.getId());
								}
							}
						});
			} else {
				sendCompleteClientRewardRequest(rewardKey, config.getAdid());
			}
		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"didGiveRewardItem Exception - \n " + e.getMessage(),
					0);
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as didGiveRewardItem, but the caller's callback name is sent instead of the
	 * session's client token.
	 */
	public void didGiveRewardItemForUnity(final String rewardKey, final String unityCallbackName) {
		ApLogger.logMessage(context, tagClientReward, "didGiveRewardItemForUnity",
				3);
		try {
			if (!config.hasAdid()) {
				DeviceIDManger.getInstance(context).getAndroidADID(context,
						new AdvertisingIdClient.ADIDCallbackListener() {

							@Override
							public void onResult(AdvertisingIdClient.AdInfo adInfo) {
								if (adInfo != null) {
									sendClientRewardCompleteForUnity(rewardKey,
											unityCallbackName, adInfo.getId());
								}
							}
						});
			} else {
				sendClientRewardCompleteForUnity(rewardKey, unityCallbackName,
						config.getAdid());
			}
		} catch (Exception e) {
			ApLogger.logMessage(context, tagClientReward,
					"didGiveRewardItemForUnity Exception - \n "
							+ e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	/**
	 * Re-reads the manifest reward type. When it is "client" and no reward listener is registered,
	 * it logs and throws a RuntimeException. A missing package makes it throw
	 * NameNotFoundException, and missing meta-data makes it throw a NullPointerException.
	 */
	public void checkClientRewardSetting(Context ctx) throws PackageManager.NameNotFoundException {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(),
				PackageManager.GET_META_DATA);
		String rewardServerType = "";

		Boolean isClientServer = false;
		if (appInfo.metaData.containsKey("igaworks_reward_server_type")) {
			rewardServerType = appInfo.metaData
					.getString("igaworks_reward_server_type");
		}

		if (rewardServerType != null && rewardServerType.equals("client")) {
			isClientServer = true;
		} else {
			isClientServer = false;
		}

		if (isClientServer != null && isClientServer == true) {
			// Goes through getInstance, so calling this before any setup creates the singleton
			// from the manifest.
			boolean isExistRewardListener = AdPopcornManager.getInstance(ctx)
					.isRewardCallbackListenerSet();

			if (!isExistRewardListener) {

				ApLogger.logWithStackTrace(
						ctx,
						"Environment setting fail",
						new Throwable().getStackTrace(),
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'",
						0);

				ApLogger.logError(
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'",
						ctx);

				throw new RuntimeException(
						"you should set IAdPOPcornRewardItemCallbackListener. Because 'igaworks_reward_server_type' property is set 'client' in your 'AndroidManifest.xml'");
			}
		}
	}

	/**
	 * Applies the user id to config and rebuilds the signing builder from the current app key,
	 * hash key and user id; only that builder is rebuilt here. Exceptions are swallowed.
	 */
	public void updateUsn(String userId) {
		try
		{
			if(config != null)
				config.setUsn(userId);
			if(appInfoStore != null && config != null)
			{
				appInfoStore.initialize(config.getAppKey(), config.getHashKey(), config.getUsn(), context);
			}
		}catch (Exception e)
		{

		}

	}

	/**
	 * Stores any property on config. Only the app key and the hash key also rebuild both builders,
	 * so the next signed and reward requests use the new value; other keys are stored and nothing
	 * else changes.
	 */
	public void setConfigValue(String key, String appKey) {
		try
		{
			if(config != null)
				config.setProperty(key, appKey);

			if (key.equals("igaworks_app_key")) {
				appInfoStore.initialize(config.getAppKey(),
						config.getHashKey(), config.getUsn(), context);
				jsonBuilder.initialize(this.config.getAppKey(),
						this.config.getUsn(), context);

			} else if (key.equals("igaworks_hash_key")) {
				appInfoStore.initialize(config.getAppKey(),
						config.getHashKey(), config.getUsn(), context);
				jsonBuilder.initialize(this.config.getAppKey(),
						this.config.getUsn(), context);
			}
		}catch (Exception e)
		{

		}

	}

}
