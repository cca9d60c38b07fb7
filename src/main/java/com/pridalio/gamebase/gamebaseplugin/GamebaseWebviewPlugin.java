package com.pridalio.gamebase.gamebaseplugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.common.GamebasePluginErrorCode;
import com.pridalio.gamebase.common.GamebasePluginUtil;
import com.pridalio.gamebase.communicator.DelegateManager;
import com.pridalio.gamebase.communicator.UnityMessageSender;
import com.pridalio.gamebase.communicator.message.NativeMessage;
import com.pridalio.gamebase.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class GamebaseWebviewPlugin
{
    /**
     * Both values come from the simple class name: prefix tags the warning log lines, and domain
     * goes into the error report sent to Unity when the current showWebView fails.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseWebviewPlugin.class.getSimpleName());;
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseWebviewPlugin.class.getSimpleName());;

    /**
     * The private handlers run only through these registrations, so an instance must exist before
     * Unity sends any web view request.
     */
    public GamebaseWebviewPlugin()
    {
        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBBROWSER_DEPRECATED, new DelegateManager.AsyncListener()
        {
            @Override
            public void onAsyncDelegate(UnityMessage message)
            {
                showWebBrowserDeprecated(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW_DEPRECATED, new DelegateManager.AsyncListener()
        {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                showWebViewDeprecated(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_OPEN_WEBBROWSER, new DelegateManager.AsyncListener()
        {
            @Override
            public void onAsyncDelegate(UnityMessage message)
            {
                openWebBrowser(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_SHOW_WEBVIEW, new DelegateManager.AsyncListener()
        {
            @Override
            public void onAsyncDelegate(UnityMessage message) {
                showWebView(message);
            }
        });

        DelegateManager.getInstance().addAsyncDelegate(GamebaseWebview.WEBVIEW_API_CLOSE_WEBVIEW, new DelegateManager.AsyncListener()
        {
            @Override
            public void onAsyncDelegate(UnityMessage message)
            {
                closeWebview(message);
            }
        });
    }

    /**
     * jsonData is passed as the URL without parsing. A failure is only logged, so Unity receives
     * no reply on this path.
     */
    private void showWebBrowserDeprecated(UnityMessage message)
    {
        try
        {
            Gamebase.WebView.showWebBrowser(UnityPlayer.currentActivity, message.jsonData);
        }
        catch (Exception ex)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }
    }

    /**
     * jsonData here is one flat Configuration object whose url field is the target page. When
     * jsonData is null or empty, both url and configuration stay null and are passed to
     * showWebView as they are.
     */
    private void showWebViewDeprecated(UnityMessage message)
    {
        try
        {
            String url = null;
            GamebaseWebViewConfiguration configuration = null;
            if(message.jsonData != null && !message.jsonData.equals(""))
            {
                Gson gson = new Gson();
                Configuration configurationClass = gson.fromJson(message.jsonData, Configuration.class);

                url = configurationClass.url;

                configuration = new GamebaseWebViewConfiguration.Builder()
                        .setTitleText(configurationClass.title)
                        .setScreenOrientation(configurationClass.orientation)
                        .setNavigationBarColor(Color.argb(configurationClass.colorA, configurationClass.colorR, configurationClass.colorG, configurationClass.colorB))
                        .setNavigationBarHeight(configurationClass.barHeight)
                        .setBackButtonVisible(configurationClass.isBackButtonVisible)
                        .setBackButtonImageResource(UnityPlayer.currentActivity, configurationClass.backButtonImageResource)
                        .setCloseButtonImageResource(UnityPlayer.currentActivity, configurationClass.closeButtonImageResource)
                        .build();
            }

            Gamebase.WebView.showWebView(UnityPlayer.currentActivity, url, configuration);
        }
        catch (Exception ex)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
        }
    }

    /**
     * There is no try/catch here, so any exception leaves this handler instead of being logged and
     * reported.
     */
    private void openWebBrowser(UnityMessage message)
    {
        Gamebase.WebView.openWebBrowser(UnityPlayer.currentActivity, message.jsonData);
    }

    /**
     * message is final so the anonymous callbacks below can still read its routing fields after
     * this method returns.
     */
    private void showWebView(final UnityMessage message)
    {
        try
        {
            String url = null;
            GamebaseWebViewConfiguration configuration = null;
            if(message.jsonData != null && !message.jsonData.equals(""))
            {
                Gson gson = new Gson();
                WebviewConfiguration configurationClass = gson.fromJson(message.jsonData, WebviewConfiguration.class);

                // The nested configuration is optional. Without it, configuration stays null and
                // only the URL is used.
                if(configurationClass != null && configurationClass.configuration != null)
                {
                    configuration = new GamebaseWebViewConfiguration.Builder()
                            .setTitleText(configurationClass.configuration.title)
                            .setScreenOrientation(configurationClass.configuration.orientation)
                            .setNavigationBarColor(Color.argb(configurationClass.configuration.colorA, configurationClass.configuration.colorR, configurationClass.configuration.colorG, configurationClass.configuration.colorB))
                            .setNavigationBarHeight(configurationClass.configuration.barHeight)
                            .setBackButtonVisible(configurationClass.configuration.isBackButtonVisible)
                            .setBackButtonImageResource(UnityPlayer.currentActivity, configurationClass.configuration.backButtonImageResource)
                            .setCloseButtonImageResource(UnityPlayer.currentActivity, configurationClass.configuration.closeButtonImageResource)
                            .build();
                }

                // In this format the url sits at the top level of WebviewConfiguration, beside the
                // nested configuration, unlike the flat format of the deprecated call.
                url = configurationClass.url;
            }

            Gson gson = new Gson();
            // extraData is parsed whatever jsonData holds, and both callbacks capture it.
            // schemeList goes to showWebView for the data callback, and schemeEvent is sent back
            // in both replies.
            final ExtraData extraData = gson.fromJson(message.extraData, ExtraData.class);
            Gamebase.WebView.showWebView(UnityPlayer.currentActivity, url, configuration, new GamebaseCallback()
            {
                @Override
                public void onCallback(GamebaseException exception)
                {
                    // Reusing the request's scheme and handle lets Unity match this reply to the
                    // original call. The event id travels as a string in the last field.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(message.scheme, message.handle, exception, null, String.valueOf(extraData.schemeEvent)));
                }
            }, extraData.schemeList, new GamebaseDataCallback<String>()
            {
                @Override
                public void onCallback(String data, GamebaseException exception)
                {
                    // Each scheme callback is sent under WEBVIEW_API_SCHEME_EVENT with schemeEvent
                    // as its handle, so Unity routes it by event id rather than by request handle.
                    // data carries the callback's string.
                    UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.requestMethodName, new NativeMessage(GamebaseWebview.WEBVIEW_API_SCHEME_EVENT, extraData.schemeEvent, exception, data, null));
                }
            });
        }
        catch (Exception ex)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, ex.toString()));
            // Unlike the deprecated handlers, this path also reports the failure to Unity with
            // NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN and the plugin domain, so the caller still
            // gets an answer.
            GamebasePluginUtil.sendMessage(message, GamebasePluginErrorCode.NATIVE_METHOD_CALL_EXCEPTION_IN_PLUGIN, domain, ex);
        }
    }

    private void closeWebview(UnityMessage message)
    {
        Gamebase.WebView.closeWebView(UnityPlayer.currentActivity);
    }

    /**
     * These keys must match the scheme strings Unity sends. The ?deprecated suffix keeps
     * old-format requests apart from current ones for the same API.
     */
    private class GamebaseWebview
    {
        public static final String WEBVIEW_API_SHOW_WEBBROWSER_DEPRECATED = "gamebase://showWebBrowser?deprecated";
        public static final String WEBVIEW_API_SHOW_WEBVIEW_DEPRECATED = "gamebase://showWebView?deprecated";
        public static final String WEBVIEW_API_OPEN_WEBBROWSER = "gamebase://openWebBrowser";
        public static final String WEBVIEW_API_SHOW_WEBVIEW = "gamebase://showWebView";
        public static final String WEBVIEW_API_CLOSE_WEBVIEW = "gamebase://closeWebView";

        /**
         * This scheme is never registered as a delegate. It is used only to label outgoing scheme
         * event messages.
         */
        public static final String WEBVIEW_API_SCHEME_EVENT = "gamebase://schemeEvent";
    }

    public class ExtraData
    {
        public List<String> schemeList;
        public int schemeEvent;
    }

    public class WebviewConfiguration
    {
        public String url;
        public Configuration configuration;
    }

    /**
     * Gson fills these fields by name, so each field name must match a JSON key. Renaming a field
     * silently leaves its value at the default, such as 0, false or null.
     */
    public class Configuration
    {
        public String url;
        public int orientation;
        public String title;
        public int colorR;
        public int colorG;
        public int colorB;
        public int colorA;
        public int barHeight;
        public boolean isBackButtonVisible;
        public String backButtonImageResource;
        public String closeButtonImageResource;
    }
}
