/*
 * Holds application-wide API state: the API URL, the app identity, and three server-provided
 * records (server info, app info and main shop info). The constructor rejects null arguments,
 * keeps the application context, and seeds the records from ApiCache. It then registers one local
 * broadcast receiver per record, which replaces that record and writes it back to the cache
 * whenever the matching request completes with a response. Getters return whatever was last cached
 * or received, so any record may be null until its first response.
 */
package com.dornelix.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dornelix.sdk.api.model.entity.AppInfo;
import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.ServerInfo;
import com.dornelix.sdk.api.model.entity.ShopInfo;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.web.ApiCache;
import com.dornelix.sdk.api.web.response.Response;

public class BaseApiState {

    private Context mContext;
    private String mAppUrl;
    private Identity mAppIdentity;
    private ServerInfo mServerInfo;
    private AppInfo mAppInfo;
    private ShopInfo mMainShopInfo;

    public BaseApiState(Context context, String apiUrl, Identity appIdentity){
        // All three arguments are required; a null one fails construction with
        // IllegalArgumentException before anything is stored or registered.
        if(context == null){
            throw new IllegalArgumentException("Context must be not null");
        }
        if(apiUrl == null){
            throw new IllegalArgumentException("API url must be not null");
        }
        if(appIdentity == null){
            throw new IllegalArgumentException("App identity must be not null");
        }

        // The application context is kept instead of the given one, so the cache and the receivers
        // registered below are not bound to the lifetime of an activity passed in.
        mContext = extractAppContext(context);
        mAppUrl = apiUrl;
        mAppIdentity = appIdentity;

        //Server info
        mServerInfo = (ServerInfo) ApiCache.getApi(mContext, "serverinfo", false);

        //App info
        mAppInfo = (AppInfo) ApiCache.getApi(mContext, "appinfo", false);

        //Main shop info
        mMainShopInfo = (ShopInfo) ApiCache.getApi(mContext, "shopinfo", false);

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);

        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.hasExtra("response")) {
                    mServerInfo = (ServerInfo) ((Response)intent.getSerializableExtra("response")).getResult();
                    ApiCache.putApi(context, mServerInfo, "serverinfo", false);
                }
            }
        }, new IntentFilter(BroadcastHelper.getActionOnComplete("serverinfo")));

        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.hasExtra("response")) {
                    mAppInfo = (AppInfo) ((Response) intent.getSerializableExtra("response")).getResult();
                    ApiCache.putApi(context, mAppInfo, "appinfo", false);
                }
            }
        }, new IntentFilter(BroadcastHelper.getActionOnComplete("appinfo")));

        manager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null && intent.hasExtra("response")) {
                    ShopInfo shopInfo = (ShopInfo) ((Response) intent.getSerializableExtra("response")).getResult();
                    // Only the shop named by the app info's shop identity is kept. A shopinfo
                    // response for another shop, or one that arrives while app info is still null,
                    // is dropped.
                    if(mAppInfo != null && shopInfo.getShop().getId().equals(mAppInfo.getShopIdentity().getId())) {
                        mMainShopInfo = shopInfo;
                        // The password from the app's shop identity is copied onto the stored shop
                        // before caching, so the cached record carries it as well.
                        mMainShopInfo.getShop().setPassword(mAppInfo.getShopIdentity().getPassword());
                        ApiCache.putApi(context, mMainShopInfo, "shopinfo", false);
                    }
                }
            }
        }, new IntentFilter(BroadcastHelper.getActionOnComplete("shopinfo")));
    }

    private Context extractAppContext(Context context){
        Context appContext = context.getApplicationContext();
        // Falls back to the given context when it reports no application context.
        if(appContext == null){
            appContext = context;
        }
        return appContext;
    }

    public Context getContext(){
        return mContext;
    }

    public String getUrl(){
        return mAppUrl;
    }

    public Identity getAppIdentity(){
        return mAppIdentity;
    }

    public ServerInfo getServerInfo(){
        return mServerInfo;
    }

    public AppInfo getAppInfo(){
        return mAppInfo;
    }

    public ShopInfo getMainShopInfo(){
        return mMainShopInfo;
    }

    public Identity getMainShopIdentity(){
        // Null until app info has been loaded from the cache or received.
        return mAppInfo != null ? mAppInfo.getShopIdentity() : null;
    }

    public void logout(){
        // Only the authorized part of the cache is cleared here; the in-memory records kept by
        // this class stay as they are.
        ApiCache.clearAuthorized(getContext());
    }
}
