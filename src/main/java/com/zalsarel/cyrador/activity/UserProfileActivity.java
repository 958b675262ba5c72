/*
 * Shows the signed-in user's profile, lets them edit their names and phone, and lets them upload a
 * new profile picture. setupViews fetches the profile as request 108. handleSuccess fills the
 * fields and caches each value in preferences, and those cached strings are what the send button
 * compares against to detect edits. Send posts the names and phone to a per-user URL as request
 * 109, using the user id from the fetched profile. On success, the cache is refreshed and the
 * screen is relaunched. Tapping the picture frame opens the image picker, and onActivityResult
 * uploads the chosen file as request 110.
 */
package com.zalsarel.cyrador.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.loader.content.CursorLoader;

import com.zalsarel.cyrador.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.base.BaseActivity;
import app.model.UserProfile;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.AlphabeticInputFilter;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserProfileActivity extends BaseActivity implements View.OnClickListener, ApiResultHandler {
    public TextInputEditText firstNameField, lastNameField, phoneField, emailField;
    public Button sendButton;
    public TextView userForgetText, userNameText;
    /**
     * This holds the id from the fetched profile. It stays 0 until request 108 succeeds, and send
     * refuses to submit while it is 0.
     */
    public int userId;
    public ImageView cancelImage;
    public CardView userImageFrame;

    @Override
    public int getLayoutResId() {
        return R.layout.user_profile;
    }

    @Override
    public void setupViews() {
        cancelImage = findViewById(R.id.cancel_button);
        sendButton = findViewById(R.id.button_send);
        userImageFrame = findViewById(R.id.user_image_frame);
        phoneField = findViewById(R.id.editTextPhone);
        firstNameField = findViewById(R.id.editTextFirstName);
        lastNameField = findViewById(R.id.editTextLastName);
        emailField = findViewById(R.id.editTextemail);
        userNameText = findViewById(R.id.user_name);
        ImageView userImageView = findViewById(R.id.user_image);
        userForgetText = findViewById(R.id.user_forget);
        TextInputLayout textInputLayoutEmail = findViewById(R.id.til_mail);
        TextInputLayout textInputLayoutPhone = findViewById(R.id.til_phone);
        cancelImage.setOnClickListener(this::onClicks);
        sendButton.setOnClickListener(this::onClicks);
        userImageFrame.setOnClickListener(this::onClicks);
        // The phone entry is capped at 13 characters.
        phoneField.setFilters(CommonUtils.getInstance().lengthFilter(13));
        phoneField.setFilters(CommonUtils.getInstance().lengthFilter(13));
        NetworkUtils.isNetworkAvailable(this);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The profile fetch is request 108, and its result fills the fields in handleSuccess.
            ApiClient.apiService.getUserProfile().enqueue(new ApiResponseCallback<>(this, this, 108, true));
        } else {
            CommonUtils.getInstance().showSnackbar(getApplicationContext(), getResources().getString(R.string.no_internet));
        }
        userForgetText.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        userNameText.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Medium.otf"));
        firstNameField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        lastNameField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        emailField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        phoneField.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        // Flags a missing name only when the other name has text. If both are empty, no error is
        // set.
        if (!(firstNameField.getText().length() == 0) || !(lastNameField.getText().length() == 0)) {
            if ((firstNameField.getText().length() == 0)) {
                firstNameField.setError("Please enter First name");
            }
            if ((lastNameField.getText().length() == 0)) {
                lastNameField.setError("Please enter Last name");
            }
        }
        // setFilters replaces the whole filter array, so each name field gets only the alphabetic
        // filter.
        firstNameField.setFilters(new InputFilter[]{new AlphabeticInputFilter(CommonUtils.getInstance())});
        lastNameField.setFilters(new InputFilter[]{new AlphabeticInputFilter(CommonUtils.getInstance())});
    }


    @Override
    public void showApiError(String errorMessage, int requestId, int errorCode) {
        // Session handling runs for the profile fetch (108) and update (109). Upload errors (110)
        // only get the toast.
        if (requestId == 108 || requestId == 109) {
            onSessionResult(this, errorCode, errorMessage);
        }
        showToast(errorMessage);
    }

    @Override
    public void logError(Throwable t, int requestId) {
        showToast(t.getMessage());
    }

    @Override
    public void onInternetStatusChanged(boolean isAvailable) {
        updateInternetDialog(this, isAvailable);
    }

    @Override
    public void onNetworkTypeChanged(String type) {

    }

    @Override
    public void handleSuccess(Object responseData, int requestId) {
        try {
            if (requestId == 108) {
                UserProfile userProfile = (UserProfile) responseData;
                // Each value is cached in preferences. A missing name is stored as the text
                // "null", a missing email or phone as the empty text of its field. onClicks
                // compares these cached strings with the field text to detect changes.
                if (userProfile.getEmail() != null && !userProfile.getEmail().equals("") && CommonUtils.getInstance().isValidEmail(userProfile.getEmail())) {
                    // An email is shown only if it passes the format check. An invalid one is
                    // cached as an empty string and never shown.
                    emailField.setText(userProfile.getEmail());
                    PrefsManager.getInstance().preferences.edit().putString("USER_EMAIL", userProfile.getEmail()).apply();
                } else {
                    PrefsManager.getInstance().preferences.edit().putString("USER_EMAIL", "").apply();
                }
                if (userProfile.getFirstName() != null && !userProfile.getFirstName().equals("")) {
                    firstNameField.setText(userProfile.getFirstName());
                    PrefsManager.getInstance().preferences.edit().putString("UER_NAME", userProfile.getFirstName()).apply();
                } else {
                    firstNameField.setHint("First Name");
                    // The cached text "null" is treated as empty by the send check, so a missing
                    // first name still counts as needing input.
                    PrefsManager.getInstance().preferences.edit().putString("UER_NAME", "null").apply();
                }
                if (userProfile.getLastName() != null && !userProfile.getLastName().equals("")) {
                    lastNameField.setText(userProfile.getLastName());
                    PrefsManager.getInstance().preferences.edit().putString("USER_LAST_NAME", userProfile.getLastName()).apply();
                } else {
                    lastNameField.setHint("Last Name");
                    PrefsManager.getInstance().preferences.edit().putString("USER_LAST_NAME", "null").apply();
                }
                if (userProfile.getPhoneNumber() != null && !userProfile.getPhoneNumber().equals("")) {
                    phoneField.setText(userProfile.getPhoneNumber());
                    PrefsManager.getInstance().preferences.edit().putString("USER_PHONE", userProfile.getPhoneNumber()).apply();
                } else {
                    PrefsManager.getInstance().preferences.edit().putString("USER_PHONE", "").apply();
                }
                // Kept for building the update URL in onClicks.
                userId = userProfile.getId();
                if (userProfile.getFirstName() != null && userProfile.getLastName() != null
                        && !userProfile.getFirstName().equals("") && !userProfile.getLastName().equals("")) {
                    // The badge shows the first letter of each name, so first name "Xa" and last
                    // name "Yo" give "XY". If either name is missing, the badge keeps its previous
                    // text.
                    userNameText.setText((String.format("%s%s", String.valueOf(userProfile.getFirstName().charAt(0)), String.valueOf(userProfile.getLastName().charAt(0)))));
                }
            } else if (requestId == 110) {
                // Request 110 is the picture upload, and success only shows a toast.
                showToast(getResources().getString(R.string.Success));
            } else if (requestId == 109) {
                showToast(getResources().getString(R.string.profile_updated_successfully));
                // The cache is refreshed from the untrimmed field text while the trimmed values
                // were sent. Email is not re-cached here.
                PrefsManager.getInstance().preferences.edit().putString("UER_NAME", firstNameField.getText().toString()).apply();
                PrefsManager.getInstance().preferences.edit().putString("USER_LAST_NAME", lastNameField.getText().toString()).apply();
                PrefsManager.getInstance().preferences.edit().putString("USER_PHONE", phoneField.getText().toString()).apply();
                Intent intent = new Intent(UserProfileActivity.this, UserProfileActivity.class);
                // With CLEAR_TOP in the default launch mode, this instance is replaced by a new
                // one, so setupViews fetches the profile again.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any exception while handling a response, such as a failed cast, is logged and
            // reported with a generic message.
            Log.e("UserProfile-Error", e.getMessage());
            showToast(getResources().getString(R.string.something_wrong));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful pick that carries data. The branch below covers a successful
        // pick without data.
        if (requestCode == CommonUtils.PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri selectedImageUri = data.getData();
            // The initials badge is hidden while a picked image is processed. It is shown again if
            // no file path is found or no data came back.
            userNameText.setVisibility(View.GONE);
            Log.e("Selected-Path", Objects.requireNonNull(selectedImageUri.getPath()));
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // loadInBackground is called directly, so the query runs on the calling thread.
            CursorLoader loader = new CursorLoader(this, selectedImageUri, filePathColumn, null, null, null);
            Cursor cursor = loader.loadInBackground();
            String picPath = null;
            if (cursor != null) {
                try {
                    int column_index = cursor.getColumnIndex(filePathColumn[0]);
                    // A column index below 0 means the provider has no file-path column.
                    // moveToFirst returns false on an empty cursor. Either way, picPath stays
                    // null.
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        picPath = cursor.getString(column_index);
                    }
                } finally {
                    // The cursor is closed whether or not a path was read.
                    cursor.close();
                }
            }
            // A provider without a file path gives nothing to upload.
            if (picPath == null) {
                userNameText.setVisibility(View.VISIBLE);
                showToast(getResources().getString(R.string.something_wrong));
                return;
            }
            File inputFile = new File(picPath);
            RequestBody requestFile = RequestBody.create(inputFile, MultipartBody.FORM);
            // The file is sent as a form part named "file", carrying its own file name.
            MultipartBody.Part file = MultipartBody.Part.createFormData("file", inputFile.getName(), requestFile);
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                // The upload is request 110, and its result arrives in handleSuccess or
                // showApiError.
                ApiClient.apiService.uploadUserProfile(file).enqueue(new ApiResponseCallback<>(this, this, 110, true));
            } else {
                CommonUtils.getInstance().showSnackbar(getApplicationContext(), getResources().getString(R.string.no_internet));
            }
        } else if (requestCode == CommonUtils.PICK_IMAGE_REQUEST && resultCode == RESULT_OK) {
            // A successful pick with no data brings back the initials badge hidden above.
            userNameText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen.
        finish();
    }

    @Override
    public void onClicks(View view) {
        switch (view.getId()) {
            case R.id.cancel_button:
                onBackPressed();
                break;
            case R.id.user_image_frame:
                // Opens a picker over external images. The choice returns to onActivityResult
                // under PICK_IMAGE_REQUEST.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CommonUtils.PICK_IMAGE_REQUEST);
                break;
            case R.id.button_send:
                // Submit is refused when all four fields equal their cached values. Email
                // counts toward this check, but only the names and the phone are sent.
                if (PrefsManager.getInstance().preferences.getString("UER_NAME", "").equals(firstNameField.getText().toString()) &&
                        PrefsManager.getInstance().preferences.getString("USER_LAST_NAME", "").equals(lastNameField.getText().toString()) &&
                        PrefsManager.getInstance().preferences.getString("USER_EMAIL", "").equals(emailField.getText().toString()) &&
                        PrefsManager.getInstance().preferences.getString("USER_PHONE", "").equals(phoneField.getText().toString())
                ) {
                    showToast(getResources().getString(R.string.PleaseUpdateYourField));
                } else if (firstNameField.getText().toString().trim().length() == 0 || firstNameField.getText().toString().equals("null")) {
                    // Both blank text and the literal "null" count as missing, matching the
                    // sentinel cached when the server had no name.
                    firstNameField.setError("Please enter First name");
                } else if (lastNameField.getText().toString().trim().length() == 0 || lastNameField.getText().toString().equals("null")) {
                    lastNameField.setError("Please enter Last name");
                } else if (userId == 0) {
                    // The profile never loaded, so there is no user id to update.
                    showToast(getResources().getString(R.string.something_wrong));
                } else {
                    // For example, userId 42 gives "/api/v1/assist/user/42".
                    String url  =  new StringBuilder("/api/v1/assist/user/").append(String.valueOf(userId)).toString();
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        HashMap<String, String> params = new HashMap<>();
                        // Values are sent trimmed, while the change check above compared untrimmed
                        // text.
                        params.put("firstName", firstNameField.getText().toString().trim());
                        params.put("lastName", lastNameField.getText().toString().trim());
                        params.put("phoneNumber", phoneField.getText().toString().trim());
                        // The update is request 109. Its success refreshes the cache and
                        // relaunches this screen.
                        ApiClient.apiService.postDynamicUserProfile(url, params
                        ).enqueue(new ApiResponseCallback<>(this, this, 109, true));

                    } else {
                        CommonUtils.getInstance().showSnackbar(getApplicationContext(), getResources().getString(R.string.no_internet));
                    }
                }
                break;
        }
    }

}
