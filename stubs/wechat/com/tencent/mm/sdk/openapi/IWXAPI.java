/*
 * Stand-in for the WeChat SDK, which no package registry serves and whose host app is not here:
 * only the members that InviteFriendsActivity calls.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
