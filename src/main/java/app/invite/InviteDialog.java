/*
 * Shows a dialog that displays a share link, lets the user copy it, and sends that link as an
 * invitation to a typed mobile number or email address. The constructor stores the link and mode,
 * inflates the layout and binds click handlers. onClick checks the input and calls sendInvite,
 * which posts the request through ApiClient with this dialog as the result handler. sendEnabled is
 * cleared before a request and set back in the offline branch and in the result callbacks, so a
 * second tap while a request is pending does nothing.
 */
package app.invite;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import common.util.NetworkUtils;

import java.util.HashMap;

public class InviteDialog extends Dialog implements View.OnClickListener, ApiResultHandler {

    /**
     * Set from the constructor's adTypeInvite and passed as the first argument of
     * inviteParticipant.
     */
    public int inviteMode = 0;
    public Context context;
    public String inviteLink = "";
    public TextView linkText;
    public EditText emailInput, mobileInput;
    public ImageView copyIcon, closeIcon;
    public Button mobileInviteButton, emailInviteButton;
    /**
     * Guards against overlapping sends: onClick starts a request only while this is true.
     */
    public boolean sendEnabled = true;

    /**
     * Any Throwable during setup is only printed, and the dialog object is still created.
     */
    public InviteDialog(Context context, int adTypeInvite, String shareLink) {
        super(context);
        try {
            this.context = context;
            inviteMode = 0;
            setCancelable(true);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.dialog_invite);
            if (getWindow() != null) {
                // Makes the window span the full width, with height following the content.
                getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A ColorDrawable of 0 is fully transparent, so the dialog window draws no
                // background of its own.
                getWindow().setBackgroundDrawable(new ColorDrawable(0));
            }

            // Must be assigned before bindViews, which copies it into linkText.
            inviteLink = shareLink;
            inviteMode = adTypeInvite;
            bindViews();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. Does nothing when no view has
     * focus or the input service is unavailable.
     */
    public final void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Needs setContentView to have run first, because each lookup searches the inflated dialog
     * layout.
     */
    public final void bindViews() {
        EditText agentNameEditText = findViewById(R.id.ed_participant_name);
        EditText messageEditText = findViewById(R.id.ed_participant_message);
        emailInput = findViewById(R.id.edt_emailid);
        mobileInput = findViewById(R.id.edt_mobile);

        copyIcon = findViewById(R.id.iv_copy);
        linkText = findViewById(R.id.tv_link);
        mobileInviteButton = findViewById(R.id.btnMobileInvite);
        emailInviteButton = findViewById(R.id.btnEmailInvite);
        closeIcon = findViewById(R.id.iv_close);
        linkText.setText(inviteLink);

        copyIcon.setOnClickListener(this);
        mobileInviteButton.setOnClickListener(this);
        emailInviteButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

    }

    /**
     * Builds the request body. invitationUrl is always sent, plus participantMobNumber when mode
     * equals Mobile ignoring case, otherwise participantEmail. Any mode other than Mobile, Email
     * included, takes the email branch. When offline, no request is made and sendEnabled is
     * restored so the user can try again.
     */
    public final void sendInvite(String mode) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            HashMap<String, String> inviteParams = new HashMap<>();
            if (mode.equalsIgnoreCase("Mobile")) {
                inviteParams.put("invitationUrl", inviteLink);
                inviteParams.put("participantMobNumber", mobileInput.getText().toString());
            } else {
                inviteParams.put("invitationUrl", inviteLink);
                inviteParams.put("participantEmail", emailInput.getText().toString());
            }
            // The request is tagged with 132, and the handler methods below act only on that code.
            ApiClient.apiService.inviteParticipant(inviteMode, inviteParams)
                    .enqueue(new ApiResponseCallback<>(context, this, 132, false));

        } else {
            sendEnabled = true;
            CommonUtils.getInstance().showToast(AppController.appContext, context.getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Re-enables sending for any request code, but shows the message only for the invite request.
     */
    @Override
    public void showApiError(String message, int reqCode, int statusCode) {
        sendEnabled = true;
        if (reqCode == 132) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void logError(Throwable error, int reqCode) {
        sendEnabled = true;
        if (reqCode == 132) {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears both inputs and re-enables sending only for the invite request. Other codes leave
     * sendEnabled unchanged.
     */
    @Override
    public void handleSuccess(Object response, int reqCode) {
        if (reqCode == 132) {
            emailInput.setText("");
            mobileInput.setText("");
            sendEnabled = true;
            Toast.makeText(context, "Invite Successfully.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_copy) {
            // Copies the displayed link text to the clipboard.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Link Copied", linkText.getText());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Link Copied", Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.btnMobileInvite) {
            // Counts characters only: a 10-character entry passes, while 9 or 11 characters show
            // the toast. Empty input fails both tests.
            if (mobileInput.getText().toString().isEmpty() || mobileInput.getText().toString().length() != 10) {
                Toast.makeText(context, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
            } else if (sendEnabled) {
                sendEnabled = false;
                hideKeyboard();
                sendInvite("Mobile");
            }

        } else if (view.getId() == R.id.btnEmailInvite) {
            // The whole text must match the platform email pattern, so trailing spaces or extra
            // words fail.
            if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                Toast.makeText(context, "Please enter valid email id", Toast.LENGTH_SHORT).show();
            } else if (sendEnabled) {
                sendEnabled = false;
                hideKeyboard();
                sendInvite("Email");
            }
        } else if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
