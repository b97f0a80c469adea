/*
 * Holds one application-scoped instance whose construction writes the app key into the SDK's
 * PrefsStore. It then queries the ActivityInfo table through BmobRequestManager and hands the
 * parsed rows to a ListCallback.
 */
package com.torberel.tvpplayer.thirdparty.bmob;

import android.content.Context;

import com.android.volley.Request;
import com.torberel.tvpplayer.thirdparty.bmob.bean.ActivityInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import bmob.util.PrefsStore;
import callback.ListCallback;
import network.BmobRequestManager;
import request.ApiRequest;

/**
 * The app's Bmob cloud: keeps the app key for the SDK and reads the campaign table.
 */
public class BmobCenter {

    private static final String APP_KEY = "YOUR_BMOB_APP_KEY";

    private static BmobCenter instance;
    private Context context;

    private BmobCenter(Context context) {
        // Because the key is stored in the constructor, it is in place before getActivityInfoUrl
        // makes any request.
        this.context = context.getApplicationContext();
        // ClientUtils.getAppKey reads it from here
        new PrefsStore(this.context).putString("appKey", APP_KEY);
    }

    public static synchronized BmobCenter getInstance(Context context) {
        if (instance == null) {
            instance = new BmobCenter(context);
        }
        return instance;
    }

    /**
     * Finds all rows of the table ActivityInfo: params {"c":"ActivityInfo","data":{"where":{}}}.
     */
    public void getActivityInfoUrl(ListCallback<ActivityInfo> callback) {
        BmobRequestManager manager = BmobRequestManager.getInstance(context);
        JSONObject params = new JSONObject();
        try {
            params.put("c", "ActivityInfo");
            // An empty where object matches every row of the table.
            params.put("data", new JSONObject().put("where", new JSONObject()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("params", params);
        // The request is set on the shared manager before queryList runs it, so these two calls
        // must stay in this order.
        manager.setRequest(new ApiRequest(context, Request.Method.POST, "api", "/8/find", requestData));
        manager.queryList(ActivityInfo.class, callback, false);
    }
}
