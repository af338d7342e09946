/*
 * Stand-in for the WeChat SDK, which no package registry serves: only the members that
 * InviteFriendsActivity calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXTextObject mediaObject;
    public String description;
}
