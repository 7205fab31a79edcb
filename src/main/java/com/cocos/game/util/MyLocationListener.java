/*
 * Receives a location from the AbstractLocationListener callback and forwards it to the game
 * script under GET_LOCATION_INFO as JSON with latitude and longitude.
 */
package com.cocos.game.util;

import android.location.Location;

import com.cocos.game.CocosFunction;
import com.cocos.lib.JsbBridge;

import org.json.JSONException;
import org.json.JSONObject;

import d0.AbstractLocationListener;

/**
 * 把定位结果发给游戏脚本，没有定位时发送 null
 */
public class MyLocationListener extends AbstractLocationListener {

    @Override
    public void onReceiveLocation(Location location) {
        // Stays null when there is no location, so the script still gets a reply, with null data,
        // and can tell that no fix exists.
        String result = null;
        if (location != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("latitude", location.getLatitude());
                json.put("longitude", location.getLongitude());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            result = json.toString();
        }
        // A fix at 31.5, 120.25 goes out as {"latitude":31.5,"longitude":120.25}.
        JsbBridge.sendToScript(CocosFunction.GET_LOCATION_INFO.getFunctionName(), result);
    }
}
