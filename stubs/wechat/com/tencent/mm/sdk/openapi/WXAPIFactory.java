/*
 * Stand-in for the WeChat SDK, which no package registry serves and whose host app is not here:
 * the API it makes logs what would be handed to WeChat (tag "WXAPI") instead of opening the app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Log.i("WXAPI", "scene=" + req.scene + " text=" + req.message.mediaObject.text);
                return true;
            }
        };
    }
}
