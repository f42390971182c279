package com.velmelix.aeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velmelix.AevaTestRunner;
import com.velmelix.AppDriver;
import com.velmelix.providers.StandInProvider;
import com.velmelix.utils.UIUtils;
import com.velmelix.view.CustomEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * First-time setup from the login screen: the trainee's three steps (J3) and the staff profile
 * check (J4), against the backend replacement.
 */
@RunWith(AevaTestRunner.class)
public class SetupJobTest {

    /**
     * J3: first login, password, contact info, a photo from the camera, then the build list; the
     * server has the new password, name, phones, e-mail and the photo (cropped to 300 x 300).
     */
    @Test
    public void traineeSetsUpInThreeStepsAndTheServerKeepsIt() throws Exception {
        AppDriver.startServer();
        AppDriver.traineeLogin(AppDriver.launchToLogin(), "50000001", "tho");

        TraineeSetPasswordActivity password = AppDriver.nextActivity(TraineeSetPasswordActivity.class);
        AppDriver.type(password, R.id.newPasswordEditText, "secret12");
        AppDriver.type(password, R.id.confirmNewPasswordEditText, "secret12");
        AppDriver.press(password.findViewById(R.id.navBarButton));
        AppDriver.runServices();

        TraineeContactInfoActivity contact = AppDriver.nextActivity(TraineeContactInfoActivity.class);
        AppDriver.runServices();
        AppDriver.type(contact, R.id.firstName, "tessa");
        AppDriver.type(contact, R.id.lastName, "thompson");
        AppDriver.type(contact, R.id.cellPhone, "2175550144");
        AppDriver.type(contact, R.id.homePhone, "2175550155");
        AppDriver.type(contact, R.id.emailAddress, "Tessa.T@Example.com");
        AppDriver.press(contact.findViewById(R.id.navBarButton));
        AppDriver.runServices();

        AddPhotoActivity photo = AppDriver.nextActivity(AddPhotoActivity.class);
        assertEquals(photo.getString(R.string.step_3_of_3),
                ((TextView) photo.findViewById(R.id.navBarTextView)).getText().toString());
        assertEquals("Tessa Thompson", ((TextView) photo.findViewById(R.id.userName)).getText().toString());
        takePhoto(photo);
        finishSetup(photo);

        MainActivity main = AppDriver.openMain();
        assertTrue(main.findViewById(R.id.actionBarTitleBuildList).isShown());
        AppDriver.press(main.findViewById(R.id.checkBox));
        AppDriver.press(main.getLastFragment().getView().findViewById(R.id.navBarButton));
        AppDriver.idle();
        assertEquals(BuildListFragment.class, main.getLastFragment().getClass());

        String token = AppDriver.serverCall("POST", "public/1.0/traineeLogin.json", null,
                "{\"recruitID\":\"50000001\",\"password\":\"secret12\"}").getAsJsonObject()
                .get("token").getAsString();
        JsonObject profile = AppDriver.serverCall("GET", "api/1.0/profile.json", token, null).getAsJsonObject();
        assertEquals("Tessa", profile.get("name").getAsString());
        assertEquals("Thompson", profile.get("lastName").getAsString());
        String phones = AppDriver.serverCall("GET", "api/1.0/profile/phoneNumbers.json", token, null).toString();
        assertTrue(phones, phones.contains("\"2175550144\"") && phones.contains("\"2175550155\""));
        assertTrue(AppDriver.serverCall("GET", "api/1.0/profile/emails.json", token, null).toString()
                .contains("\"tessa.t@example.com\""));
        byte[] stored = AppDriver.serverBytes("GET", profile.get("photoS3Uri").getAsString(), null, null);
        assertEquals(300, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    /**
     * J3, a later login: the first login again meets 465, which turns the letters field into a
     * password field; the trainee's password then leads to step 2, as setup is not complete.
     */
    @Test
    public void firstLoginAgainSwitchesToPasswordThenResumesAtStep2() throws Exception {
        AppDriver.startServer();
        LoginActivity login = AppDriver.launchToLogin();
        AppDriver.traineeLogin(login, "50000002", "set");

        assertEquals("You have already logged in once. Please log in with your ID # and password.",
                AppDriver.dialogText(R.id.message));
        CustomEditText field = (CustomEditText) login.findViewById(R.id.firstThreeLettersEditText);
        assertEquals("", field.getText());
        assertEquals(login.getString(R.string.hint_trainee_password), field.getEditText().getHint().toString());
        AppDriver.traineeLogin(login, "50000002", "train123");

        TraineeContactInfoActivity contact = AppDriver.nextActivity(TraineeContactInfoActivity.class);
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
        LoginActivity login = AppDriver.launchToLogin();
        AppDriver.submitLogin(login, "10000002", "newrep123");
        AppDriver.runServices();

        VerifyInfoActivity verify = AppDriver.nextActivity(VerifyInfoActivity.class);
        AppDriver.runServices();
        List<String> rows = rows((ListView) verify.findViewById(R.id.repInfoList));
        for (String row : new String[] {"Name: Nora Newman", "Title: Sales Representative",
                "Office: Springfield", "Rep Number: 10000002", "Cell Phone: (217) 555-0122",
                "Home Phone: (217) 555-0123", ": nora.newman@example.com", "Street: 12 Elm Street"}) {
            assertTrue(rows.toString(), rows.contains(row));
        }
        AppDriver.press(verify.findViewById(R.id.navBarButton));

        AddPhotoActivity photo = AppDriver.nextActivity(AddPhotoActivity.class);
        assertEquals("Nora Newman", ((TextView) photo.findViewById(R.id.userName)).getText().toString());
        assertTrue(!photo.getString(R.string.step_3_of_3).equals(
                ((TextView) photo.findViewById(R.id.navBarTextView)).getText().toString()));
        takePhoto(photo);
        finishSetup(photo);

        MainActivity main = AppDriver.openMain();
        assertTrue(main.findViewById(R.id.actionBarTitleBuildList).isShown());
        main.finish();
        UIUtils.doLogout(main, true);
        AppDriver.submitLogin(AppDriver.nextActivity(LoginActivity.class), "10000002", "newrep123");
        AppDriver.runServices();
        assertEquals(RepDashboardFragment.class, AppDriver.openMain().getLastFragment().getClass());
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
        AppDriver.press(photo.findViewById(R.id.addPhotoBtn));
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.camera));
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
    public static class MediaProvider extends StandInProvider {
        static File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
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
        AppDriver.press(photo.findViewById(R.id.navBarButton));
        AppDriver.runServices();
        assertEquals(photo.getString(R.string.finish_setup_dialog_title), AppDriver.dialogText(R.id.title));
        AppDriver.press(ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn));
    }
}
