/*
 * Robolectric tests of account activation. The first test fills in the profile form, checks the
 * validation toasts and selects a three-level region. It submits the form and checks the stored
 * user fields, checks the profile screen, finishes training, then enters a wrong and then the
 * correct activation code. The second test checks that a region picked only partway is discarded.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privaza.craftsman.activity.AuditingActivity;
import com.privaza.craftsman.activity.HomeActivity;
import com.privaza.craftsman.activity.MyDataActivity;
import com.privaza.craftsman.activity.PersonalInformationActivity;
import com.privaza.craftsman.activity.ValidateActivity;
import com.privaza.craftsman.bean.RegionData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivationTest extends AppTest {

    /**
     * Waits until the list has rows, then clicks the first row whose RegionData name matches; the
     * click loads the next region level into the same list. A missing name fails with that name as
     * the message.
     */
    private static void pickRegion(ListView list, String name) {
        waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((RegionData) list.getAdapter().getItem(i)).getNAME())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void myDataThenTrainingThenActivationCode() throws Exception {
        signIn("2");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.activity_home_activation_button).performClick();
        MyDataActivity myData = startNext(MyDataActivity.class);

        myData.findViewById(R.id.activity_my_date_commit).performClick();
        // Submitting the empty form is rejected first on the name.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) myData.findViewById(R.id.activity_my_data_name_edit)).setText("刘师傅");
        myData.findViewById(R.id.activity_my_data_sex_man).performClick();
        myData.findViewById(R.id.activity_my_data_select_birthday).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 4 is May; the user record later stores
        // "1990-5-20".
        date.updateDate(1990, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) myData.findViewById(R.id.activity_my_data_phone_num)).setText("13600000006");
        ((EditText) myData.findViewById(R.id.activity_my_data_user_id_card_num)).setText("110101199005200011");

        myData.findViewById(R.id.activity_my_data_select_region).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView regions = popup.getContentView().findViewById(R.id.select_address_popup_window_layout_list_view);
        // The three clicks pick province, city and district in that order, and the view shows
        // their names joined with no separator.
        pickRegion(regions, "北京市");
        pickRegion(regions, "北京城区");
        pickRegion(regions, "朝阳区");
        assertEquals("北京市北京城区朝阳区",
                ((TextView) myData.findViewById(R.id.activity_my_data_select_region)).getText().toString());

        myData.findViewById(R.id.activity_my_date_commit).performClick();
        // With only the address empty, the commit stops there.
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) myData.findViewById(R.id.activity_my_data_detailed_address_edit)).setText("建国路2号");

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is redirected while committing so the activation code printed then can
        // be read later; the finally block always puts the old stream back.
        System.setOut(new PrintStream(printed, true));
        try {
            myData.findViewById(R.id.activity_my_date_commit).performClick();
            waitFor(myData::isFinishing);
        } finally {
            System.setOut(out);
        }
        // Checks that every form field reached the stored user record.
        JSONObject user = user("2");
        assertEquals("刘师傅", user.getString("NAME"));
        assertEquals("1", user.getString("SEX"));
        assertEquals("1990-5-20", user.getString("BIRTHDAY"));
        assertEquals("13600000006", user.getString("MOBILE"));
        assertEquals("110101199005200011", user.getString("ID_NUM"));
        // The region pick is stored as ORGID, and the test expects "4" for this district.
        assertEquals("4", user.getString("ORGID"));
        assertEquals("建国路2号", user.getString("ADDR"));

        PersonalInformationActivity information = start(PersonalInformationActivity.class);
        TextView name = information.findViewById(R.id.activity_personal_information_name);
        // The profile loads asynchronously, so the test waits for the name before reading the
        // other fields.
        waitFor(() -> name.getText().toString().equals("刘师傅"));
        assertEquals("男", ((TextView) information.findViewById(R.id.activity_personal_information_sex)).getText());
        assertEquals("建国路2号", ((TextView) information.findViewById(R.id.activity_personal_information_addr)).getText());

        AuditingActivity auditing = startNext(AuditingActivity.class);
        auditing.findViewById(R.id.activity_auditing_train_finish).performClick();
        assertTrue(auditing.isFinishing());
        // Finishing training saves activation_status "2" in the "userInfo" preferences.
        assertEquals("2", auditing.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("activation_status", ""));
        ValidateActivity validate = startNext(ValidateActivity.class);

        EditText code = validate.findViewById(R.id.activity_validate_verification_code);
        code.setText("wrong");
        validate.findViewById(R.id.activity_validate_ok).performClick();
        waitForToast("激活码错误,请重新输入");

        // Finds the six-digit code printed for user 2 during the commit and submits it after the
        // wrong code was rejected.
        Matcher matcher = Pattern.compile("activation code of user 2: (\\d{6})").matcher(printed.toString());
        assertTrue(matcher.find());
        code.setText(matcher.group(1));
        validate.findViewById(R.id.activity_validate_ok).performClick();
        waitFor(validate::isFinishing);
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // A correct code sets the user's STATUS to "1".
        assertEquals("1", user("2").getString("STATUS"));
    }

    @Test
    public void aRegionPickedHalfwayIsNotKept() {
        signIn("2");
        MyDataActivity myData = start(MyDataActivity.class);
        TextView region = myData.findViewById(R.id.activity_my_data_select_region);
        region.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pickRegion(popup.getContentView().findViewById(R.id.select_address_popup_window_layout_list_view), "北京市");
        // Dismissing after only the province is picked must leave the region view empty.
        popup.dismiss();
        assertEquals("", region.getText().toString());
    }
}
