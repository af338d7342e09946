/*
 * Checks the invite screen: showing, copying and sharing the user's own invite code, and
 * submitting a friend's code, with a popup reporting the outcome. Sharing is observed through log
 * messages and the SMS intent, and submission through the backend's user record.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privaza.craftsman.activity.InviteFriendsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class InviteFriendsTest extends AppTest {

    /**
     * Types a code, submits it and waits for a new popup to show, then dismisses it; once
     * dismissed, the next call's wait cannot end on this popup, while its view can still be read.
     */
    private static PopupWindow submit(InviteFriendsActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.activity_invite_friends_invite_code)).setText(code);
        activity.findViewById(R.id.activity_invite_friends_check).performClick();
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.dismiss();
        return popup;
    }

    private static String popupText(PopupWindow popup) {
        // The popup's message is the first child of its content view.
        return ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString();
    }

    private static String shared() {
        // Returns the latest message logged under the WXAPI tag, which each share button is
        // expected to add; its scene value tells which of the two share buttons was used.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void ownCodeIsShownCopiedAndShared() {
        signIn("1");
        InviteFriendsActivity activity = start(InviteFriendsActivity.class);
        TextView myCode = activity.findViewById(R.id.activity_invite_friends_my_invite_code);
        waitFor(() -> myCode.getText().toString().equals("YMH001"));

        activity.findViewById(R.id.activity_invite_friends_invite_code_layout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YMH001", clipboard.getText().toString());
        assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.activity_invite_friends_wx).performClick();
        // The shared message doubles as the failure text, so a mismatch prints what was shared.
        assertTrue(shared(), shared().startsWith("scene=0 ") && shared().endsWith("我的邀请码是：YMH001"));
        activity.findViewById(R.id.activity_invite_friends_pyq).performClick();
        assertTrue(shared(), shared().startsWith("scene=1 "));

        activity.findViewById(R.id.activity_invite_friends_dx).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent names no recipient, leaving the choice to the user; its body ends with
        // the code.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("YMH001"));
    }

    @Test
    public void friendsCodeShowsSuccessAndAnUnknownOneFails() throws Exception {
        signIn("12");
        InviteFriendsActivity activity = start(InviteFriendsActivity.class);
        PopupWindow popup = submit(activity, "NOSUCHCODE");
        assertEquals("邀请码无效", popupText(popup));
        popup = submit(activity, "YMH001");
        assertEquals("邀请码提交成功", popupText(popup));
        // A valid code makes user 1, whose code YMH001 is, the inviter of user 12.
        assertEquals("1", user("12").getString("INVITER"));
    }
}
