/*
 * Drives the account screens end to end under Robolectric against a stub backend that AppStart
 * starts for each test. Each test builds the real activities, types into their fields and clicks,
 * then checks the stored preferences, toasts, dialogs and the backend's recorded requests. The
 * backend replies off the main thread, so await, awaitToast and started poll the main looper until
 * the expected effect appears. started consumes the app's queue of started activities, so a test
 * calls it once for each screen it expects, in the order they open.
 */
package com.zalsarel.cyrador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.zalsarel.cyrador.activity.DashboardActivityV1;
import com.zalsarel.cyrador.activity.ForgotPasswordActivity;
import com.zalsarel.cyrador.activity.LoginActivity;
import com.zalsarel.cyrador.activity.UpdatePasswordActivity;
import com.zalsarel.cyrador.activity.UserProfileActivity;
import com.zalsarel.cyrador.service.LogoutService;
import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.zalsarel.cyrador.stub.AppStart;
import com.zalsarel.cyrador.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.calendar.meeting.LogoutDialog;
import app.net.ApiClient;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Log in, forgot password, change password, profile, log out and session expiry, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Recreated for each test by AppStart.backend(); its requests list holds entries such as "POST
     * /api/v1/assist/forgot-password", which tests use to show that a request was or was not sent.
     */
    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Nulled before AppStart runs, so the instances the app asks for next are built for this
        // test and not carried over from an earlier one.
        PrefsManager.instance = null;
        CommonUtils.instance = null;
        app = AppStart.host();
        backend = AppStart.backend();
    }

    @After
    public void tearDown() {
        // Stopped after each test so that the next setUp starts its own server.
        backend.stop();
    }

    @Test
    public void loginWithTheMobileStoresTheSessionOpensTheDashboardAndRemembersOnlyTheIdOnReturn() throws Exception {
        // Logs in with a mobile number instead of an email; started blocks until the dashboard's
        // start is recorded, which proves the login reply arrived.
        ActivityController<LoginActivity> screen = typeAndLogIn("9876543210", "Agent@123");
        started(DashboardActivityV1.class);
        // The first login screen is torn down before a second one is built, so the second reads
        // the remembered values from preferences rather than from live views.
        screen.pause().stop().destroy();

        SharedPreferences prefs = PrefsManager.getInstance().prefs;
        assertTrue(prefs.getBoolean("IS_LOGIN", false));
        assertEquals("USR-1", prefs.getString("USER_UNIQUE_ID", null));
        assertEquals("BU-1001", prefs.getString("BUSINES_UNIT_UID", null));
        assertEquals("agent@cyrador.test", prefs.getString("USER_NAME", null));
        assertEquals("Asha Verma", prefs.getString("UER_NAME", null));
        // Only the length of the token id is pinned, not its value, because the backend issues a
        // new one on each login.
        assertEquals(36, prefs.getString("JTI", "").length());
        // A live profile call through ApiClient that returns the first name shows the stored
        // session is accepted by the backend.
        assertEquals("Asha", ApiClient.apiService.getUserProfile().execute().body().getFirstName());

        // A new login screen must prefill the id that was typed but leave the password empty, and
        // loginPrefs must hold no LOGIN_PASS key.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("9876543210", again.emailInput.getText().toString());
        assertEquals("", again.passwordInput.getText().toString());
        assertFalse(PrefsManager.getInstance().loginPrefs.contains("LOGIN_PASS"));
    }

    @Test
    public void loginRefusesFieldsMadeInvalidAfterAValidEntryAWrongPasswordAndANonAgent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A valid email is typed, then broken to "agent@" before the click, so the check has to
        // run on each click rather than trusting input that was valid earlier.
        login.emailInput.setText("agent@cyrador.test");
        login.passwordInput.setText("Agent@123");
        login.emailInput.setText("agent@");
        login.loginButton.performClick();
        login.emailInput.setText("agent@cyrador.test");
        // Empty password with a valid email: only this second click's toast is checked, and the
        // empty requests list proves that neither click reached the backend.
        login.passwordInput.setText("");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.password_empty_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.isEmpty());

        // A wrong password does reach the backend, and the backend's error text "Bad credentials"
        // becomes the toast.
        login.passwordInput.setText("Agent@999");
        login.loginButton.performClick();
        awaitToast("Bad credentials");
        // Valid credentials of a non-agent account are refused on the app side with the
        // un_authorized toast.
        login.emailInput.setText("admin@cyrador.test");
        login.passwordInput.setText("Admin@123");
        login.loginButton.performClick();
        awaitToast(login.getString(R.string.un_authorized));
        // No activity was started by either reply, so neither refusal opened the dashboard.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutReasonShowsInADialogThatOnlyOkCloses() {
        // The message_logout extra makes LoginActivity show its dialog during setup, with the
        // session-expired text in place of the extra's own value.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("message_logout", "Msg_Logout");
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You are logged in with other System. Session Expired!",
                ((TextView) dialog.findViewById(R.id.mTextData)).getText().toString());
        // Not cancelable, so back or an outside tap can't dismiss it; only buttonOk closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forgotPasswordSendsTheTypedEmailAndOpensTheConfirmation() throws Exception {
        // Robolectric only records startActivity calls, so each next screen is built here from the
        // intent that started returns.
        Robolectric.buildActivity(LoginActivity.class).setup().get().forgetPasswordView.performClick();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class,
                started(ForgotPasswordActivity.class)).setup().get();
        // Runs the tasks pending on the main looper so the screen has finished settling before the
        // field is filled.
        shadowOf(Looper.getMainLooper()).idle();
        screen.binding.inputField.setText("agent@cyrador.test");
        screen.findViewById(R.id.submit_button).performClick();

        // Submitting opens the confirmation screen, finishes the form, shows a toast naming the
        // email and sends one POST to the backend.
        Robolectric.buildActivity(ForgotPasswordConfirmrationActivity.class,
                started(ForgotPasswordConfirmrationActivity.class)).setup();
        assertTrue(screen.isFinishing());
        assertEquals("A reset link has been sent to agent@cyrador.test", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests.contains("POST /api/v1/assist/forgot-password"));

        // A second form is opened on its own to check that the icon in its item layout also
        // finishes the screen.
        ForgotPasswordActivity other = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        other.binding.itemLayout.icon.performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void changePasswordFromTheMenuLogsOutAndOnlyTheNewPasswordLogsIn() throws Exception {
        DashboardActivityV1 dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.tv_change_password).performClick();
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class,
                started(UpdatePasswordActivity.class)).setup().get();
        screen.currentPasswordField.setText("Agent@123");
        screen.newPasswordField.setText("Agent@456");
        screen.confirmPasswordField.setText("Agent@456");
        screen.sendButton.performClick();
        // The wait also needs buttonOk, so a latest dialog without that button does not end it.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Password Reset Sucessfully", ((TextView) done.findViewById(R.id.mTextData)).getText().toString());
        done.findViewById(R.id.buttonOk).performClick();
        // OK on the success dialog opens the login screen and finishes the password screen.
        started(LoginActivity.class);
        assertTrue(screen.isFinishing());

        // The backend now rejects the old password and accepts only the new one.
        typeAndLogIn("agent@cyrador.test", "Agent@123");
        awaitToast("Bad credentials");
        typeAndLogIn("agent@cyrador.test", "Agent@456");
        started(DashboardActivityV1.class);
    }

    @Test
    public void changePasswordRulesHoldBackTheRequest() {
        UpdatePasswordActivity screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
        // "Ab1@xy" leaves the confirm field disabled, while "Agent@123" enables it, so the new
        // password is checked as it is typed.
        screen.newPasswordField.setText("Ab1@xy");
        assertFalse(screen.confirmPasswordField.isEnabled());
        screen.newPasswordField.setText("Agent@123");
        assertTrue(screen.confirmPasswordField.isEnabled());
        // Current, new and confirm are all the same here, and the send is refused with the
        // PasswordChecker toast.
        screen.currentPasswordField.setText("Agent@123");
        screen.confirmPasswordField.setText("Agent@123");
        screen.sendButton.performClick();
        assertEquals(screen.getString(R.string.PasswordChecker), ShadowToast.getTextOfLatestToast());
        // Confirm differs from the new password by one character: the field error is set as it is
        // typed, before any click.
        screen.confirmPasswordField.setText("Agent@12");
        assertEquals("Password doesn't match with New Password", screen.confirmPasswordField.getError().toString());
        screen.sendButton.performClick();
        assertEquals(screen.getString(R.string.PasswordConfirm), ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the backend.
        assertTrue(backend.requests.isEmpty());
    }

    @Test
    public void profileFromTheMenuLoadsSavesNamesAndPhoneAndUploadsAPickedPhoto() throws Exception {
        DashboardActivityV1 dashboard = loggedInDashboard();
        dashboard.findViewById(R.id.tv_profile).performClick();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class,
                started(UserProfileActivity.class)).setup().get();
        // The header reads "AV" only after the profile reply has loaded the names "Asha" and
        // "Verma", so it is awaited before the fields are checked.
        await(() -> "AV".equals(screen.userNameText.getText().toString()));
        assertEquals("Verma", screen.lastNameField.getText().toString());

        // Sending without edits is refused with PleaseUpdateYourField, and an empty first name
        // sets an error on the field.
        screen.sendButton.performClick();
        assertEquals(screen.getString(R.string.PleaseUpdateYourField), ShadowToast.getTextOfLatestToast());
        screen.firstNameField.setText("");
        screen.sendButton.performClick();
        assertEquals("Please enter First name", screen.firstNameField.getError().toString());
        screen.firstNameField.setText("Anita");
        screen.sendButton.performClick();
        awaitToast(screen.getString(R.string.profile_updated_successfully));
        // A successful save starts UserProfileActivity again; the backend's copy then holds the
        // new first name.
        started(UserProfileActivity.class);
        assertEquals("Anita", ApiClient.apiService.getUserProfile().execute().body().getFirstName());
        // Resetting the toasts keeps the next awaitToast from matching the earlier success toast,
        // whose text is identical.
        ShadowToast.reset();
        screen.phoneField.setText("9876500000");
        screen.sendButton.performClick();
        awaitToast(screen.getString(R.string.profile_updated_successfully));
        assertEquals("9876500000", ApiClient.apiService.getUserProfile().execute().body().getPhoneNumber());

        screen.userImageFrame.performClick();
        // Clicking the image frame asks for a pick with startActivityForResult, and the result is
        // fed back to the screen by receiveResult.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Registers Gallery under the MediaStore authority so that the screen's query on the
        // picked URI is answered by it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // A null path in the cursor makes the screen show something_wrong and upload nothing.
        Gallery.path = null;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(screen.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        Gallery.path = photo.getPath();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        awaitToast(screen.getString(R.string.Success));
        // Fetches the stored image straight from the backend with the session's bearer token and
        // compares it byte for byte with the file.
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "api/v1/assist/user/image/1")
                .header("Authorization", "Bearer " + PrefsManager.getInstance().prefs.getString("AUTH_TOKEN", "")).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored);

        // cancelImage finishes the profile screen.
        screen.cancelImage.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutFromTheMenuEndsTheTokenKeepsTheRememberedLoginAndStopsTheSocket() throws Exception {
        DashboardActivityV1 dashboard = loggedInDashboard();
        // Kept so that it can be replayed after logout, to show the server revoked it rather than
        // the app only forgetting it.
        String token = PrefsManager.getInstance().prefs.getString("AUTH_TOKEN", "");
        dashboard.findViewById(R.id.tv_logout).performClick();
        // Runs the looper so the dialog fragment's transaction commits and findFragmentByTag can
        // find it.
        shadowOf(Looper.getMainLooper()).idle();
        ((LogoutDialog) dashboard.getSupportFragmentManager().findFragmentByTag(dashboard.getString(R.string.logout)))
                .closeConfirmButton.performClick();

        started(LoginActivity.class);
        assertEquals("Logout Successfully", ShadowToast.getTextOfLatestToast());
        // Logout removes AUTH_TOKEN but keeps the remembered LOGIN_ID in loginPrefs.
        assertFalse(PrefsManager.getInstance().prefs.contains("AUTH_TOKEN"));
        assertEquals("agent@cyrador.test", PrefsManager.getInstance().loginPrefs.getString("LOGIN_ID", ""));
        boolean socketStopped = false;
        // Drains every started service; OR-ing the match means the stop intent for
        // PubnubSocketService with action "USLE" is found wherever it falls in the queue.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            socketStopped |= service.getComponent().getClassName().equals(PubnubSocketService.class.getName())
                    && "USLE".equals(service.getAction());
        }
        assertTrue(socketStopped);
        // Putting the old token back makes the next call use it, and the backend answers 401.
        PrefsManager.getInstance().prefs.edit().putString("AUTH_TOKEN", token).commit();
        assertEquals(401, ApiClient.apiService.getUserProfile().execute().code());
    }

    @Test
    public void logoutNoticeRestartedByTheSystemWithoutItsIntentStillGoesForeground() {
        // A null intent and start id 1 stand for a restart by the system; the service must still
        // post its foreground notification with the logout text.
        LogoutService notice = Robolectric.buildService(LogoutService.class, null).create().startCommand(0, 1).get();
        assertEquals("Session Expired. Application needs login again!!",
                shadowOf(notice).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aCallAnswered401ShowsTheSessionExpiredDialogWhoseOkLogsOut() throws Exception {
        typeAndLogIn("agent@cyrador.test", "Agent@123");
        started(DashboardActivityV1.class);
        // Logs out on the server only, so preferences still hold a token the backend now refuses.
        ApiClient.apiService.logout().execute();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        // The profile screen's first call is answered 401, which shows the AlertDialog, so the
        // wait is for that dialog to be showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid or missing access token Session has been expired", shadowOf(dialog).getMessage().toString());
        // The neutral button logs out: the login screen opens, the profile screen finishes and
        // IS_LOGIN is cleared.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        started(LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(PrefsManager.getInstance().prefs.getBoolean("IS_LOGIN", false));
    }

    /** The device's media store, as the gallery hands a picked image to the app: its file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets it
         * between picks to change what the next query returns.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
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

    /**
     * Returns the controller so the caller can destroy the screen; it does not wait for the reply,
     * so callers follow with started or awaitToast.
     */
    private ActivityController<LoginActivity> typeAndLogIn(String id, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controller.get().emailInput.setText(id);
        controller.get().passwordInput.setText(password);
        controller.get().loginButton.performClick();
        return controller;
    }

    /**
     * Builds the dashboard from the intent the login started, so any extras the login put on it
     * reach the screen.
     */
    private DashboardActivityV1 loggedInDashboard() throws Exception {
        ActivityController<LoginActivity> login = typeAndLogIn("agent@cyrador.test", "Agent@123");
        Intent dashboard = started(DashboardActivityV1.class);
        login.pause().stop().destroy();
        return Robolectric.buildActivity(DashboardActivityV1.class, dashboard).setup().get();
    }

    /** The next activity of that class the app starts (others it starts meanwhile are passed over). */
    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        // A one-element array, because the lambda can't assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Checking found[0] first stops the loop from draining further starts once a match is
            // found; non-matching starts are discarded.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Compares only the latest toast, so a toast shown after the expected one hides it.
     */
    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the replies of the backend make the condition true (5 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of a 20 ms sleep come to 5 s; the sleep gives backend threads time to post,
        // and idle runs whatever they posted.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition that never came true fails the test
        // here.
        assertTrue(done.getAsBoolean());
    }
}
