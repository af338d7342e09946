/*
 * Drives user 1's calling card screen and checks each step against the backend's own lists. The
 * card loads the user's name and works into a grid whose last cell opens the add screen, and the
 * works and synopsis tabs swap what is shown. Screens the card starts for a result are built from
 * the recorded intent by startForResult, and handBack returns their result so the card reloads.
 * The tests expect one seeded work, so the grid starts with two cells; adding a work makes three,
 * and deleting the seeded one leaves one.
 */
package com.privaza.craftsman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.privaza.craftsman.activity.AddWorksActivity;
import com.privaza.craftsman.activity.CallingCardActivity;
import com.privaza.craftsman.activity.CraftsmanWorksDetailsActivity;
import com.privaza.craftsman.activity.PersonalInformationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CallingCardTest extends AppTest {

    /**
     * Reads user 1's works straight from the backend, in the order it lists them; the adding test
     * relies on the new work coming second.
     */
    private static JSONArray works() throws Exception {
        return post("/userworks/list.do", "user_id", "1").getJSONArray("result");
    }

    /**
     * Signs in as user 1 and starts the card, then runs the main looper until the grid holds the
     * given number of cells, because the works arrive asynchronously; the count covers the works
     * plus the trailing add cell.
     */
    private static CallingCardActivity card(int cells) {
        signIn("1");
        CallingCardActivity card = start(CallingCardActivity.class);
        GridView grid = card.findViewById(R.id.activity_calling_card_grid_view);
        waitFor(() -> grid.getAdapter().getCount() == cells);
        return card;
    }

    /**
     * Clicks a grid cell without a view, passing the position also as the row id, so only the
     * position reaches the item click listener.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(null, position, position);
    }

    /** Starts what the activity started for a result, and hands that result back to it. */
    private static <T extends Activity> T startForResult(Activity from, Class<T> type, int requestCode) {
        // Takes the next intent the activity started for a result, so each call consumes one
        // start; the asserts check the request code and the target screen before building it.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /**
     * Delivers the finished screen's result code and data back to the card through Robolectric,
     * using a fresh intent that names the finished screen's class as the request.
     */
    private static void handBack(Activity from, Activity finished, int requestCode) {
        Intent request = new Intent().setClass(from, finished.getClass());
        shadowOf(from).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    @Test
    public void cardShowsTheUserAndWorksAndSwitchesTabs() {
        CallingCardActivity card = card(2);
        TextView name = card.findViewById(R.id.activity_calling_card_user_name);
        // The name comes from its own asynchronous user request, separate from the works load that
        // card() waited for, so it needs its own wait.
        waitFor(() -> name.getText().toString().equals("张师傅"));
        GridView grid = card.findViewById(R.id.activity_calling_card_grid_view);
        // Builds the first cell, the seeded work, directly from the adapter to read its name.
        View work = grid.getAdapter().getView(0, null, grid);
        assertEquals("厨房翻新", ((TextView) work.findViewById(R.id.user_works_item_name)).getText().toString());

        View myData = card.findViewById(R.id.activity_calling_card_my_data_button);
        // Switching to the synopsis tab hides the works section and shows the button to the
        // personal data screen; switching back reverses both.
        card.findViewById(R.id.activity_calling_card_synopsis_layout).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.activity_calling_card_works).getVisibility());
        assertEquals(View.VISIBLE, myData.getVisibility());
        myData.performClick();
        assertEquals(PersonalInformationActivity.class.getName(), nextStarted().getComponent().getClassName());
        card.findViewById(R.id.activity_calling_card_works_layout).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.activity_calling_card_works).getVisibility());
        assertEquals(View.GONE, myData.getVisibility());
    }

    @Test
    public void addedWorkIsUploadedAndListed() throws Exception {
        CallingCardActivity card = card(2);
        GridView grid = card.findViewById(R.id.activity_calling_card_grid_view);
        // Position 1 is the add cell while only one work exists.
        tap(grid, 1);
        AddWorksActivity add = startForResult(card, AddWorksActivity.class, 123);

        // The first two publishes fail their checks in turn, first on the missing name and then on
        // the missing pictures, each with its own toast.
        add.findViewById(R.id.activity_add_works_publish).performClick();
        assertEquals("请输入作品名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.activity_add_works_name)).setText("卫生间防水");
        add.findViewById(R.id.activity_add_works_publish).performClick();
        assertEquals("请添加作品图片", ShadowToast.getTextOfLatestToast());

        // Copies a real image into a temporary file so the picked picture has readable bytes to
        // upload.
        File picture = File.createTempFile("work", ".png");
        Files.copy(Paths.get("stubs/backend/ymh/logo.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        GridView photos = add.findViewById(R.id.activity_add_works_grid_view);
        // Each tap starts a pick intent, and answering it with the file's URI adds a picture, so
        // two rounds leave two pictures plus the add cell, three in all.
        for (int i = 0; i < 2; i++) {
            tap(photos, i);
            ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        assertEquals(3, photos.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.activity_add_works_introduce)).setText("整体重做防水");
        add.findViewById(R.id.activity_add_works_publish).performClick();
        // The add screen finishes only after the upload, so once it is finishing the backend
        // already holds the work.
        waitFor(add::isFinishing);

        JSONObject added = works().getJSONObject(1);
        assertEquals("卫生间防水", added.getString("NAME"));
        assertEquals("整体重做防水", added.getString("TITLE"));
        for (String pic : new String[] {"PIC1", "PIC2"}) {
            // Fetches each stored picture path from the backend's image folder to show the upload
            // kept content; PIC3 stays null because only two pictures were picked.
            HttpURLConnection image = (HttpURLConnection) new URL(BASE + "/uploadfiles/images" + added.getString(pic)).openConnection();
            assertEquals(200, image.getResponseCode());
            assertTrue(image.getContentLength() > 0);
        }
        assertTrue(added.isNull("PIC3"));

        // Handing the result back makes the card reload, and the grid grows to two works plus the
        // add cell.
        handBack(card, add, 123);
        waitFor(() -> grid.getAdapter().getCount() == 3);
    }

    @Test
    public void ninthWorkIsTheLast() throws Exception {
        // Eight more works beside the seeded one make nine, the most allowed, so the card shows
        // ten cells with the add cell at position 9.
        for (int i = 0; i < 8; i++) {
            post("/userworks/add.do", "user_id", "1", "name", "作品" + i, "title", "", "pic1", "/logo.png");
        }
        CallingCardActivity card = card(10);
        // Tapping the add cell at the limit only shows a toast; no add screen is started.
        tap(card.findViewById(R.id.activity_calling_card_grid_view), 9);
        assertEquals("最多只能上传9个作品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivityForResult());
    }

    @Test
    public void workDetailsShowAndDelete() throws Exception {
        CallingCardActivity card = card(2);
        GridView grid = card.findViewById(R.id.activity_calling_card_grid_view);
        tap(grid, 0);
        // Tapping the seeded work opens its details screen for a result with request code 125.
        CraftsmanWorksDetailsActivity details = startForResult(card, CraftsmanWorksDetailsActivity.class, 125);
        TextView name = details.findViewById(R.id.activity_user_work_details_works_name);
        waitFor(() -> name.getText().toString().equals("厨房翻新"));
        assertEquals("老厨房的整体翻新",
                ((TextView) details.findViewById(R.id.activity_user_work_details_works_introduce)).getText().toString());
        // The seeded work has one picture, so the details grid shows one cell.
        assertEquals(1, ((GridView) details.findViewById(R.id.activity_user_work_details_grid_view)).getAdapter().getCount());

        // Deleting asks for confirmation first; only the dialog's positive button sends the
        // delete, after which the details screen finishes.
        details.findViewById(R.id.activity_user_work_details_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing);
        assertEquals(0, works().length());
        // Once the result comes back the card reloads with no works, leaving only the add cell.
        handBack(card, details, 125);
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }
}
