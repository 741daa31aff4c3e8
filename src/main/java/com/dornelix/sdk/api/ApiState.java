/*
 * Extends the shared API state with the active user. The constructor loads the user from the cache
 * under "consumerget", and a local broadcast receiver replaces and re-caches it whenever a
 * consumerget or consumerset request completes with a response. logout clears the base state's
 * authorized cache and then the in-memory user.
 */
package com.dornelix.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dornelix.sdk.api.model.entity.Identity;
import com.dornelix.sdk.api.model.entity.User;
import com.dornelix.sdk.api.utils.BroadcastHelper;
import com.dornelix.sdk.api.web.ApiCache;
import com.dornelix.sdk.api.web.response.Response;

public class ApiState extends BaseApiState {

    private User sUser;

    public ApiState(Context context, String apiUrl, Identity appIdentity) {
        super(context, apiUrl, appIdentity);

        sUser = (User) ApiCache.getApi(context, "consumerget", true);

        // Get active user
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                if(!HonkioApi.isConnected()){ // ignore if the api is not connected
                    return;
                }

                // The result of either response is cast to User, so one receiver instance serves
                // both registered actions.
                if(intent != null && intent.hasExtra("response")) {
                    ApiState.this.onUserGet((User)((Response)intent.getSerializableExtra("response")).getResult());
                }
            }
        };

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, new IntentFilter(BroadcastHelper.getActionOnComplete("consumerget")));
        manager.registerReceiver(receiver, new IntentFilter(BroadcastHelper.getActionOnComplete("consumerset")));
    }

    public User getActiveUser(){
        return sUser;
    }

    /**
     * Written back under the same key and flag that the constructor reads, so the next instance
     * starts with this user.
     */
    public void onUserGet(User user) {
        sUser = user;
        ApiCache.putApi(getContext(), sUser, "consumerget", true);
    }

    @Override
    public void logout() {
        super.logout();
        sUser = null;
    }
}
