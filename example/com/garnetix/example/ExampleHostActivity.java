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
 * the game-server URLs of the stand-in, creates the four plug-ins, forwards its lifecycle and
 * activity results, prints every plug-in result and logs in once init is reported.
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
        // the init result goes to the plug-in that asked last: the user plug-in comes last
        iap = new IAPOnlineGarnetix(this);
        share = new ShareGarnetixFacebook(this);
        social = new SocialGarnetixFacebook(this);
        user = new UserGarnetix(this);
        PluginWrapper.onCreate(savedInstanceState);
    }

    protected void onPluginResult(Object plugin, int code, String msg) {
        System.out.println("[host] " + plugin.getClass().getSimpleName() + " result " + code + ": " + msg);
        if (plugin == user && code == 0) {
            user.login();
        }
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
