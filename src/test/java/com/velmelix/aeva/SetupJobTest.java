package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.CustomEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * First-time setup from the login screen: the trainee's three steps (J3) and the staff profile
 * check (J4), against the backend replacement.
 */
@RunWith(AevaTestRunner.class)
public class SetupJobTest {

    /** The screen in front, ended as the host would once it has finished. */
    private ActivityController<? extends Activity> front;

    /**
     * Opens the activity that the app asked for last, of the expected class; the screen before
     * it, if it finished, is paused, stopped and destroyed first, as the host would.
     */
    private <T extends Activity> T next(Class<T> expected) {
        if (front != null && front.get().isFinishing() && !front.get().isDestroyed()) {
            front.pause().stop().destroy();
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        front = controller;
        AppDriver.idle();
        return controller.get();
    }

    /**
     * Opens MainActivity, through the holding screens (first sync, data update) that it hands
     * over to: each is waited for, then left with Continue.
     */
    @SuppressWarnings("unchecked")
    private MainActivity openMain() throws Exception {
        MainActivity main = next(MainActivity.class);
        while (main.isFinishing()) {
            AppDriver.runServices();
            String holding = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                    .getComponent().getClassName();
            Activity screen = next((Class<? extends Activity>) Class.forName(holding));
            AppDriver.runServices();
            press(screen.findViewById(R.id.navBarButton));
            main = next(MainActivity.class);
        }
        AppDriver.runServices();
        return main;
    }

    /** A tap: the view must be shown and enabled, as for the user. */
    private static void press(View view) {
        shadowOf(view).checkedPerformClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Types into the trainee page (page 0 of the login pager) and presses its Login. */
    private static void traineeLogin(LoginActivity login, String recruitId, String secret) throws Exception {
        ((ViewPager) login.findViewById(R.id.pager)).setCurrentItem(0);
        type(login, R.id.recruitIdEditText, recruitId);
        type(login, R.id.firstThreeLettersEditText, secret);
        press(login.findViewById(R.id.trainee_login_btn));
        AppDriver.runServices();
    }

    private LoginActivity openLogin() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        AppDriver.runServices();
        return next(LoginActivity.class);
    }

    /**
     * J3: first login, password, contact info, a photo from the camera, then the build list; the
     * server has the new password, name, phones, e-mail and the photo (cropped to 300 x 300).
     */
    @Test
    public void traineeSetsUpInThreeStepsAndTheServerKeepsIt() throws Exception {
        AppDriver.startServer();
        traineeLogin(openLogin(), "50000001", "tho");

        TraineeSetPasswordActivity password = next(TraineeSetPasswordActivity.class);
        type(password, R.id.newPasswordEditText, "secret12");
        type(password, R.id.confirmNewPasswordEditText, "secret12");
        press(password.findViewById(R.id.navBarButton));
        AppDriver.runServices();

        TraineeContactInfoActivity contact = next(TraineeContactInfoActivity.class);
        AppDriver.runServices();
        type(contact, R.id.firstName, "tessa");
        type(contact, R.id.lastName, "thompson");
        type(contact, R.id.cellPhone, "2175550144");
        type(contact, R.id.homePhone, "2175550155");
        type(contact, R.id.emailAddress, "Tessa.T@Example.com");
        press(contact.findViewById(R.id.navBarButton));
        AppDriver.runServices();

        AddPhotoActivity photo = next(AddPhotoActivity.class);
        assertEquals(photo.getString(R.string.step_3_of_3),
                ((TextView) photo.findViewById(R.id.navBarTextView)).getText().toString());
        assertEquals("Tessa Thompson", ((TextView) photo.findViewById(R.id.userName)).getText().toString());
        takePhoto(photo);
        finishSetup(photo);

        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.actionBarTitleBuildList).isShown());
        press(main.findViewById(R.id.checkBox));
        press(main.getLastFragment().getView().findViewById(R.id.navBarButton));
        AppDriver.idle();
        assertEquals(BuildListFragment.class, main.getLastFragment().getClass());

        JsonObject session = JsonParser.parseString(fetchText("public/1.0/traineeLogin.json", null,
                "{\"recruitID\":\"50000001\",\"password\":\"secret12\"}")).getAsJsonObject();
        String token = session.get("token").getAsString();
        JsonObject profile = JsonParser.parseString(fetchText("api/1.0/profile.json", token, null))
                .getAsJsonObject();
        assertEquals("Tessa", profile.get("name").getAsString());
        assertEquals("Thompson", profile.get("lastName").getAsString());
        String phones = fetchText("api/1.0/profile/phoneNumbers.json", token, null);
        assertTrue(phones, phones.contains("\"2175550144\"") && phones.contains("\"2175550155\""));
        assertTrue(fetchText("api/1.0/profile/emails.json", token, null).contains("\"tessa.t@example.com\""));
        byte[] stored = fetch(profile.get("photoS3Uri").getAsString(), null, null);
        assertEquals(300, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    /**
     * J3, a later login: the first login again meets 465, which turns the letters field into a
     * password field; the trainee's password then leads to step 2, as setup is not complete.
     */
    @Test
    public void firstLoginAgainSwitchesToPasswordThenResumesAtStep2() throws Exception {
        AppDriver.startServer();
        LoginActivity login = openLogin();
        traineeLogin(login, "50000002", "set");

        assertEquals("You have already logged in once. Please log in with your ID # and password.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        CustomEditText field = (CustomEditText) login.findViewById(R.id.firstThreeLettersEditText);
        assertEquals("", field.getText());
        assertEquals(login.getString(R.string.hint_trainee_password), field.getEditText().getHint().toString());
        traineeLogin(login, "50000002", "train123");

        TraineeContactInfoActivity contact = next(TraineeContactInfoActivity.class);
        assertEquals(contact.getString(R.string.step_2_of_3),
                ((TextView) contact.findViewById(R.id.navBarTextView)).getText().toString());
    }

    /**
     * J4: a rep whose setup is not complete checks the profile fetched from the server, adds a
     * photo and reaches MainActivity; the server then knows, so the next login goes straight on.
     */
    @Test
    public void staffVerifiesInfoAddsPhotoAndNextLoginSkipsSetup() throws Exception {
        AppDriver.startServer();
        LoginActivity login = openLogin();
        staffLogin(login, "10000002", "newrep123");

        VerifyInfoActivity verify = next(VerifyInfoActivity.class);
        AppDriver.runServices();
        List<String> rows = rows((ListView) verify.findViewById(R.id.repInfoList));
        for (String row : new String[] {"Name: Nora Newman", "Title: Sales Representative",
                "Office: Springfield", "Rep Number: 10000002", "Cell Phone: (217) 555-0122",
                "Home Phone: (217) 555-0123", ": nora.newman@example.com", "Street: 12 Elm Street"}) {
            assertTrue(rows.toString(), rows.contains(row));
        }
        press(verify.findViewById(R.id.navBarButton));

        AddPhotoActivity photo = next(AddPhotoActivity.class);
        assertEquals("Nora Newman", ((TextView) photo.findViewById(R.id.userName)).getText().toString());
        assertTrue(!photo.getString(R.string.step_3_of_3).equals(
                ((TextView) photo.findViewById(R.id.navBarTextView)).getText().toString()));
        takePhoto(photo);
        finishSetup(photo);

        MainActivity main = openMain();
        assertTrue(main.findViewById(R.id.actionBarTitleBuildList).isShown());
        main.finish();
        UIUtils.doLogout(main, true);
        staffLogin(next(LoginActivity.class), "10000002", "newrep123");
        assertEquals(RepDashboardFragment.class, openMain().getLastFragment().getClass());
    }

    private static void staffLogin(LoginActivity login, String repNumber, String password) throws Exception {
        type(login, R.id.repNumberEditText, repNumber);
        type(login, R.id.vectorConnectPassword, password);
        press(login.findViewById(R.id.vectorLoginBtn));
        AppDriver.runServices();
    }

    /** The rows of the list as the user reads them, "label: value"; headers as their title. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.rowLayout).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.rowLabel)).getText() + ": "
                        + ((TextView) row.findViewById(R.id.rowValue)).getText());
            } else {
                rows.add(((TextView) row.findViewById(R.id.headerTitle)).getText().toString());
            }
        }
        return rows;
    }

    /**
     * Add photo -> Camera; the camera writes its picture where the app asked and returns, as the
     * host would.
     */
    private static void takePhoto(AddPhotoActivity photo) throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        press(photo.findViewById(R.id.addPhotoBtn));
        press(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (OutputStream out = new FileOutputStream(MediaProvider.scanned)) {
            out.write(cameraJpeg());
        }
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /**
     * The host's media provider as far as the camera intent needs it: for an app of target SDK
     * 19 the platform has it index the file of a camera intent's file Uri and passes its content
     * Uri to the camera instead; that Uri stands for the file.
     */
    public static class MediaProvider extends ContentProvider {
        static File scanned;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small JPEG with the EXIF orientation tag (1, upright) that cameras write. */
    private static byte[] cameraJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] plain = jpeg.toByteArray();
        byte[] exif = {
                (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 1, 0, 0,
                0, 0, 0, 0};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(plain, 0, 2);
        out.write(exif, 0, exif.length);
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    /** The uploaded photo enables Finish; Finish tells the server and shows the closing dialog. */
    private static void finishSetup(AddPhotoActivity photo) throws Exception {
        AppDriver.runServices();
        press(photo.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(photo.getString(R.string.finish_setup_dialog_title),
                ((TextView) done.findViewById(R.id.title)).getText().toString());
        press(done.findViewById(R.id.ok_btn));
    }

    /** The server's answer (status 200 expected) to a request as a client would send it. */
    private static byte[] fetch(String url, String token, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static String fetchText(String path, String token, String json) throws Exception {
        return new String(fetch(Config.WEB_SERVICE_URL + path, token, json), StandardCharsets.UTF_8);
    }
}
