/*
 * Builds Android notifications for push messages from a set of public input fields, drawing them
 * into a custom RemoteViews layout and a NotificationCompat builder. Callers fill fields such as
 * mTitle, mMessage, the colors and the image names, then call build or buildResult. buildResult
 * first runs applyTemplate, which creates a fresh static mBuilder and mContentView, and then adds
 * sound, priority, the tap intent and an optional big-picture style. Each build reads whatever the
 * fields hold at that moment. clearInputContent resets only the styling fields.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pridalio.android.gamebase.base.Utility;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushBuilder {

    /**
     * setSoundFile compares against this name ignoring case; a match selects the system default
     * sound instead of a raw resource.
     */
    public final static String DEFAULT_SOUND_FILE_NAME  = "default";

    public final static String KEY_FOREGROUND           = "foreground";
    public final static String KEY_NOTIFICATION_ID      = "notificationId";
    public final static String KEY_MESSAGE              = "message";
    public final static String KEY_TITLE                = "title";
    public final static String KEY_PUSH_BODY            = "body";
    public final static String KEY_PUSH_SOUND           = "sound";
    public final static String KEY_PUSH_CONTENT         = "content";

    private final static String TAG = PushBuilder.class.getSimpleName();

    /**
     * A single shared instance, created lazily by getInstance from the first context it receives.
     */
    private static PushBuilder mInstance = null;
    /**
     * The builder and initializeNotificationChannel both use this id, so notifications on Android
     * O and later are posted to the channel created there.
     */
    public static final String CHANNEL_ID = "Gamebase Notification";

    /**
     * These are optional styling inputs, and null selects the defaults in applyTemplate. Colors
     * work with or without a leading '#'. The large icon and big picture fields take either an
     * http(s) URL or a drawable name. The small icon takes only a drawable name.
     */
    public String mTitleColor = null;
    public String mMessageColor = null;
    public String mLargeIcon_url = null;
    public String mSmall_icon_label = null;
    public String mSmall_icon_name = null;
    public String mBig_picture_url = null;
    public String mBackgoundColor = null;
    public String mNotificationPriority = null;

    /**
     * The constructor sets mTitle to the app label and mMessage to "". mSoundFilename starts as
     * the default sound.
     */
    public String mTitle;
    public String mMessage;
    public String mSubText;
    public String mSoundFilename;
    /**
     * applyTemplate overwrites this with the current time on every build.
     */
    public long mWhen;

    /**
     * These flags decide whether the custom layout shows a time, and whether it shows a running
     * chronometer in place of a fixed time.
     */
    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;
    private int mPackageIcon;

    public RemoteViews mContentView;
    /**
     * Because this field is static, all PushBuilder instances share it, and each applyTemplate
     * call replaces it.
     */
    public static NotificationCompat.Builder mBuilder;

    private Intent mNotificationIntent;
    public PendingIntent mPendingIntent;

    /**
     * Records where applyTemplate got the large icon. buildResult reads it to decide whether
     * mImgLargeIcon must be decoded from mResourceIdLargeIcon for the big-picture style.
     */
    private ImageSourceType mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
    private Bitmap mImgLargeIcon = null;
    private int mResourceIdLargeIcon = 0;

    public Context mContext;

    public enum ImageSourceType { NONE, USE_LOCAL, DOWNLOAD_SUCCESS, USE_DEFAULT }

    /**
     * The default tap target is a copy of the app's launch intent, which setNotificationIntent
     * wraps in mPendingIntent. mPackageIcon, the application icon, is the fallback for both icons.
     */
    public PushBuilder(Context context) {
        mContext = context;
        mTitle = PushUtil.getAppName(mContext);
        mMessage = "";
        setNotificationIntent(new Intent(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())));
        mSoundFilename = DEFAULT_SOUND_FILE_NAME;
        mPackageIcon = context.getApplicationInfo().icon;
    }

    /**
     * Later calls return the first instance and ignore their context argument.
     */
    public static PushBuilder getInstance(Context context){
        if( mInstance == null ) {
            mInstance = new PushBuilder(context);
        }
        return mInstance;
    }

    /**
     * Wraps the given builder in BigPictureStyle. The title becomes the expanded title, the
     * message becomes the summary line, and largeIcon replaces the large icon in the expanded
     * view.
     */
    public static Notification build(String title,
                                     String message,
                                     Bitmap bigPicture,
                                     Bitmap largeIcon,
                                     NotificationCompat.Builder builder){

        return new NotificationCompat.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(message)
                .build();
    }

    /**
     * Returns null on any IOException, including a malformed URL or the 3-second connect and read
     * timeouts. It also returns null when BitmapFactory cannot decode the response.
     */
    public static Bitmap downloadBitmapFromURL(@NonNull String imageUrl) {
        Logger.d(TAG, "Download bitmap from URL : " + imageUrl);
        Bitmap result = null;

        HttpURLConnection connection = null;

        try {
            URL url = new URL(imageUrl);

            connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.connect();

            result = BitmapFactory.decodeStream(connection.getInputStream());
        }
        catch (IOException e) {
            Logger.w(TAG, "Failed to download url image : " + e.getMessage());
        }
        finally {
            // Runs in finally, so the connection is released whether or not decoding succeeded.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    public static boolean isDownloadableURL(@NonNull String imageUrl) {
        return !TextUtils.isEmpty(imageUrl) && (imageUrl.contains("http://") || imageUrl.contains("https://"));
    }

    public void applyTemplate() {

        // A new builder on every call drops every setting from the previous build.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        setDefaultVibrateAndLed();

        // View and layout ids are looked up by name through Utility.getResourceId each time they
        // are used.
        mContentView = new RemoteViews(mContext.getPackageName(), Utility.getResourceId(mContext, "push_remote_view_layout", "layout"));

        if( mBackgoundColor != null ){
            try{
                // "FF0000" becomes "#FF0000" for Color.parseColor. The prefixed value is written
                // back to the field. If parsing fails, the background views keep their layout
                // color.
                if( !mBackgoundColor.startsWith("#")) mBackgoundColor = "#" + mBackgoundColor;
                int color = Color.parseColor(mBackgoundColor);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.icon", "id"), "setBackgroundColor", color);
                mContentView.setInt(Utility.getResourceId(mContext, "notification.remoteview.background", "id"), "setBackgroundColor", color);
            }
            catch (Exception e){
                // ignore exception. transparent background not set.
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // With no color given, Lollipop and later get the light system background on the
            // background view.
            mContentView.setInt(Utility.getResourceId(mContext, "notification.background", "id"), "setBackgroundColor", mContext.getResources().getColor(android.R.color.background_light));
        }

        // These are reset on each call so that an icon downloaded for an earlier build does not
        // carry over.
        mTypeLargeIconSource = ImageSourceType.USE_DEFAULT;
        mImgLargeIcon = null;
        int id = Utility.getResourceId(mContext, "notification.icon", "id");
        // The URL is downloaded; any other non-null value is treated as a drawable name. If either
        // attempt fails, the source stays USE_DEFAULT and the app icon is used. For example, a URL
        // that times out falls back to the app icon.
        if( isDownloadableURL(mLargeIcon_url) ){
            mImgLargeIcon = downloadBitmapFromURL( mLargeIcon_url );
            if( mImgLargeIcon != null ){
                mContentView.setImageViewBitmap( id, mImgLargeIcon );
                mTypeLargeIconSource = ImageSourceType.DOWNLOAD_SUCCESS;
            }
        }else if( mLargeIcon_url != null ){
            // The resolved id is kept even when invalid. In that case the source stays
            // USE_DEFAULT, and the block below overwrites the id with mPackageIcon.
            mResourceIdLargeIcon = Utility.getResourceId(mContext, mLargeIcon_url, "drawable" );
            if( Utility.isValidResourceId(mResourceIdLargeIcon) ) {
                mContentView.setImageViewResource( id, mResourceIdLargeIcon );
                mTypeLargeIconSource = ImageSourceType.USE_LOCAL;
            }
        }

        if( mTypeLargeIconSource == ImageSourceType.USE_DEFAULT ){
            mResourceIdLargeIcon = mPackageIcon;
            mContentView.setImageViewResource(id, mPackageIcon);
        }

        // [START] right_icon
        ImageSourceType mTypeSmallIconSource = ImageSourceType.NONE;
        int smallIconId = Utility.getResourceId(mContext, "notification.right_icon", "id");

        // A URL is skipped here. A resolved drawable becomes both the status-bar small icon and
        // the image in the right_icon view.
        if( !isDownloadableURL(mSmall_icon_name) && mSmall_icon_name != null ){
            int resourceId = Utility.getResourceId(mContext, mSmall_icon_name, "drawable" );
            if(Utility.isValidResourceId(resourceId)) {
                mContentView.setImageViewResource(smallIconId, resourceId);
                mContentView.setViewVisibility(smallIconId, View.VISIBLE);
                mBuilder.setSmallIcon(resourceId);
                mTypeSmallIconSource = ImageSourceType.USE_LOCAL;
            }
        }

        // when has no source, fall back to the application icon
        if( mTypeSmallIconSource == ImageSourceType.NONE ){
            // With no small icon, the status bar uses the app icon and the right_icon view is
            // hidden.
            mBuilder.setSmallIcon(mPackageIcon);
            mContentView.setViewVisibility(smallIconId, View.GONE);
        }
        // [END] right_icon
        // [START] title
        if( mTitle != null ) {
            // The title goes to the builder for the standard layouts and to the custom view.
            mBuilder.setContentTitle(mTitle);
            id = Utility.getResourceId(mContext, "notification.title", "id");
            mContentView.setTextViewText(id, mTitle);
        }

        // Uses the same '#' handling as the background color. Without a color, Lollipop and later
        // draw the title in black.
        if( mTitleColor != null ) {
            if (!mTitleColor.startsWith("#")) {
                mTitleColor = "#" + mTitleColor;
            }
            // As with the background color, a bad title color is ignored.
            try {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.parseColor(mTitleColor));
            } catch (IllegalArgumentException e) {
                // ignore exception. title color not set.
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.title", "id"), Color.BLACK);
        }
        // [END] title

        boolean hasLine3 = false;

        // [START] message
        if( mMessage != null ) {
            // mMessage is "" unless a caller sets it, so this branch runs by default. An empty
            // message still makes line3 visible.
            mBuilder.setContentText(mMessage);
            id = Utility.getResourceId(mContext, "notification.text", "id");
            mContentView.setTextViewText(id, mMessage);

            // log the message size when it is 48 bytes or more
            if( PushUtil.getByteOfUTF8Text(mMessage) >= 48 ) {
                Logger.d(TAG, "mMessage length :: " + PushUtil.getByteOfUTF8Text(mMessage));
            }

            hasLine3 = true;
        }

        // The '#' normalization stored here is reused below when the message is moved to text2.
        if( mMessageColor != null )
        {
            if( !mMessageColor.startsWith("#") ){
                mMessageColor = "#" + mMessageColor;
            }
            try {
                mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.parseColor(mMessageColor));
            } catch (IllegalArgumentException e) {
                // ignore exception. message color not set.
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text", "id"), Color.BLACK);
        }
        // [END] message, color

        // [START] small_icon_label
        if( mSmall_icon_label != null ){
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.info", "id"), mSmall_icon_label);
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.VISIBLE);

            hasLine3 = true;
        }else{
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.info", "id"), View.GONE);
        }

        // [START] subText | message => text1 | message2
        if( mSubText != null ){
            mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text", "id"), mSubText);
            if( mMessage != null ){
                mContentView.setTextViewText(Utility.getResourceId(mContext, "notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.VISIBLE);
                if( mMessageColor != null ) {
                    try {
                        mContentView.setTextColor(Utility.getResourceId(mContext, "notification.text2", "id"), Color.parseColor(mMessageColor));
                    } catch (IllegalArgumentException e) {
                        // ignore exception. message color not set.
                    }
                }
            }else{
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
            }
        }else{
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.text2", "id"), View.GONE);
        }
        // [END] subText | message => text1 | message2

        // [START] timestamp | chronometer
        mWhen = System.currentTimeMillis();
        // mWhen was just set from the clock, so in practice mShowWhen decides this branch.
        if( mWhen != 0 && mShowWhen ){

            if( mUseChronometer ){
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.chronometer", "id"),View.VISIBLE);
                // The chronometer base is in elapsed-realtime terms, and adding (elapsedRealtime −
                // currentTimeMillis) converts the wall-clock mWhen. When mWhen equals now, the
                // base equals elapsedRealtime and the chronometer starts at 0:00.
                mContentView.setLong(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setBase", mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                mContentView.setBoolean(Utility.getResourceId(mContext, "notification.chronometer", "id"), "setStarted", true);
            }else{
                mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.VISIBLE);
                // The time view receives the wall-clock milliseconds through setTime.
                mContentView.setLong(Utility.getResourceId(mContext, "notification.time", "id"), "setTime", mWhen);
            }
        }else{
            mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.time", "id"), View.GONE);
        }
        // [END] timestamp

        mContentView.setViewVisibility(Utility.getResourceId(mContext, "notification.line3", "id"), hasLine3 ? View.VISIBLE : View.GONE);
        // [END] small_icon_label, message

    }

    /**
     * Does nothing below Android O. Otherwise it registers a high-importance channel named after
     * the app label, with the same vibration pattern and green light that setDefaultVibrateAndLed
     * uses.
     */
    public static void initializeNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelName = PushUtil.getAppName(context);
        String channelDescription = "Notification channel of " + channelName;
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(PushBuilder.CHANNEL_ID, channelName, importance);
        channel.setDescription(channelDescription);

        channel.enableVibration(true);
        // The pattern means: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 200 ms.
        channel.setVibrationPattern(new long[] { 0, 100, 200, 200 });

        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);

        notificationManager.createNotificationChannel(channel);
    }

    public Notification build(){
        Notification notification = buildResult();
        // Assigning contentView directly puts the custom layout in place of the builder's
        // collapsed view, including for big-picture results.
        notification.contentView = mContentView;
        return notification;
    }

    public Notification buildResult(){
        // This must run first. It creates mBuilder, which every later step writes to, and it sets
        // mTypeLargeIconSource and mResourceIdLargeIcon, which the big-picture branch reads.
        applyTemplate();

        setSoundFile();

        mBuilder.setWhen(System.currentTimeMillis());

        // Priority is reset to the default on every build. It is raised only when
        // mNotificationPriority equals "high" in any case.
        mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // set Priority and fullscreenIntent, if needed.
        if( mNotificationPriority != null && mNotificationPriority.equalsIgnoreCase("high")){
            Logger.d(TAG, "Set notification priority high by push_notification_priority custom tag.");
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // 메시지 수신 시, 폰이 잠겨있으면 자동으로 메시지앱을 실행과 같은 역할을 하려면,
            // 노티피 설정에 PendingIntent를 설정해 주셔야 합니다. (5.0 noti인 경우에서)
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                mBuilder.setFullScreenIntent(mPendingIntent, true);
            }
        }

        // Tapping opens mPendingIntent, which is the app's launch intent unless
        // setNotificationIntent changed it.
        mBuilder.setContentIntent(mPendingIntent);

        // if Big Picture Style push
        Bitmap img;
        Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+")");
        // The big picture can come from a URL or a drawable name. On success the method returns a
        // BigPictureStyle notification. A failed download or an unknown drawable falls through to
        // the plain build below.
        if( isDownloadableURL(mBig_picture_url) ){
            Logger.v(TAG, "isDownloadableURL("+mBig_picture_url+") == true");
            img = downloadBitmapFromURL(mBig_picture_url);
            if( img != null ) {
                // BigPictureStyle needs a Bitmap, so a large icon that was not downloaded is
                // decoded from its resource id, which is either the local drawable or the app
                // icon.
                if( mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS )
                    mImgLargeIcon = BitmapFactory.decodeResource(mContext.getResources(), mResourceIdLargeIcon);
                return PushBuilder.build(mTitle, mMessage, img, mImgLargeIcon, mBuilder);
            }
        }else if( mBig_picture_url != null ){
            Logger.v(TAG, "mBig_picture_url("+mBig_picture_url+") != null");
            int image = Utility.getResourceId(mContext, mBig_picture_url, "drawable" );
            if( Utility.isValidResourceId(image) ){
                img = BitmapFactory.decodeResource( mContext.getResources(), image );
                if( mTypeLargeIconSource != ImageSourceType.DOWNLOAD_SUCCESS )
                    mImgLargeIcon = BitmapFactory.decodeResource( mContext.getResources(), mResourceIdLargeIcon );
                return PushBuilder.build(mTitle, mMessage, img, mImgLargeIcon, mBuilder);
            }
        }

        Logger.v(TAG, "mBuilder.build()");
        return mBuilder.build();
    }

    public void setSoundFile() {
        // The default name, or a name with no matching raw resource, selects the system default
        // sound. For example, "chime" with no raw entry gives fileNum 0 and falls back. A found
        // resource plays through an android.resource URI built from the package name and the id.
        if (DEFAULT_SOUND_FILE_NAME.equalsIgnoreCase(mSoundFilename)) {

            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
        } else {
            int fileNum = Utility.getResourceId(mContext, mSoundFilename, "raw");
            if (fileNum == 0) {
                Logger.d(TAG, "no Sound File : " + mSoundFilename + ", fileNum : " + fileNum);

                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0"));
            } else {
                mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum));
            }
            // Resetting the name means a custom sound applies to one build only.
            mSoundFilename = DEFAULT_SOUND_FILE_NAME;
        }
    }

    /**
     * Runs on every fresh builder. The light blinks green for 300 ms on and 1000 ms off, and
     * auto-cancel dismisses the notification when it is tapped.
     */
    public void setDefaultVibrateAndLed() {
        mBuilder.setVibrate(new long[] { 0, 100, 200, 200 });
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);
    }

    /**
     * Title, message, subtext, sound name, the time flags and the intent keep their values across
     * builds on a reused instance.
     */
    public void clearInputContent(){
        mTitleColor = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_name = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
        mNotificationPriority = null;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    public void setNotificationIntent(Intent notificationIntent) {
        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an existing matching
        // PendingIntent instead of creating a separate one.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationIntent = notificationIntent;
    }
}
