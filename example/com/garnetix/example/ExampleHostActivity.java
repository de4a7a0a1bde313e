package com.garnetix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltetra.framework.IAPOnlineGarnetix;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.ShareGarnetixFacebook;
import com.peltetra.framework.SocialGarnetixFacebook;
import com.peltetra.framework.UserGarnetix;
import com.peltetra.framework.Wrapper;

import java.util.Hashtable;

import standin.StandinServer;

/**
 * Example host: does the game's part and no more. It fills the framework's developer info with
 * the game-server URLs of the stand-in, creates the user plug-in, which inits the SDK, and the
 * other plug-ins once that init is reported, forwards its lifecycle and activity results, prints
 * every plug-in result and logs in after init.
 */
public class ExampleHostActivity extends Activity {

    public UserGarnetix user;
    public IAPOnlineGarnetix iap;
    public ShareGarnetixFacebook share;
    public SocialGarnetixFacebook social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PluginWrapper.init(this);
        Hashtable<String, String> developerInfo = new Hashtable<String, String>();
        developerInfo.put("oauthLoginServer", StandinServer.gameLoginUrl());
        developerInfo.put("r_order_url", StandinServer.gameOrderUrl());
        developerInfo.put("r_nofify_url", StandinServer.baseUrl() + "/game/notify");
        Wrapper.setDeveloperInfo(developerInfo);
        PluginWrapper.setResultListener(new PluginWrapper.ResultListener() {
            @Override
            public void onPluginResult(Object plugin, int code, String msg) {
                ExampleHostActivity.this.onPluginResult(plugin, code, msg);
            }
        });
        // the user plug-in alone inits the SDK; the others are made once it reports
        user = new UserGarnetix(this);
        PluginWrapper.onCreate(savedInstanceState);
    }

    protected void onPluginResult(Object plugin, int code, String msg) {
        System.out.println("[host] " + plugin.getClass().getSimpleName() + " result " + code + ": " + msg);
        if (plugin == user && code == 0) {
            createPluginsAfterInit();
            user.login();
        }
    }

    /** Made after the SDK's init, each of these plug-ins gets its own init result at once. */
    protected void createPluginsAfterInit() {
        iap = new IAPOnlineGarnetix(this);
        share = new ShareGarnetixFacebook(this);
        social = new SocialGarnetixFacebook(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginWrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        PluginWrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        PluginWrapper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
