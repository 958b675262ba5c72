/*
 * Bottom sheet that confirms logout: the close button dismisses it, and the confirm button sends
 * logout request 106 when a network is available. This dialog handles the reply itself. On success
 * it shows a toast, stops ringing when IS_CALL_ONRING is set, and calls CommonUtils.logout; errors
 * are reported through BaseActivity or CommonUtils.showMessage.
 */
package app.calendar.meeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarel.cyrador.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.base.BaseActivity;
import app.net.ApiResponseCallback;
import app.net.ApiClient;
import app.net.ApiResultHandler;
import app.prefs.PrefsManager;
import app.prefs.CommonUtils;
import common.util.NetworkUtils;

public class LogoutDialog extends BottomSheetDialogFragment implements View.OnClickListener, ApiResultHandler {

    public TextView closeButton;
    public TextView closeConfirmButton;


    public LogoutDialog() {
        // Required empty public constructor
    }

    @Override
    public void onResume() {
        super.onResume();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.logout_popupdialog, container, false);

        //===================================== Initializing UI Components ========================================//

        closeConfirmButton = view.findViewById(R.id.close_confirm_button);
        closeButton = view.findViewById(R.id.logout_close);


        closeConfirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_close:
                dismiss();
                break;
            case R.id.close_confirm_button:

                // The logout request is sent only when NetworkUtils.isNetworkAvailable returns true. Otherwise the
                // no_internet message is shown and the sheet stays open.
                if (NetworkUtils.isNetworkAvailable(requireActivity())) {
                // The dialog is the handler, and id 106 is the only id its three callbacks act on.
                ApiClient.apiService.logout().enqueue(new ApiResponseCallback<>(requireActivity(),this,106,true));
                }
                else
                {
                    CommonUtils.getInstance().showMessage(requireActivity(),getResources().getString(R.string.no_internet));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Replies with any other id are ignored. For 106 the message is shown as a toast first, and
     * then the status code goes to BaseActivity.onSessionResult.
     */
    @Override
    public void showApiError(String message, int apiId, int status_code) {
        if (apiId == 106) {
            ((BaseActivity)getActivity()).showToast(message);
            ((BaseActivity) getActivity()).onSessionResult(requireActivity(), status_code, message);
        }

    }

    @Override
    public void logError(Throwable e, int apiId) {
        // Network or parsing failures only show the throwable's message.
        if (apiId == 106) {
           CommonUtils.getInstance().showMessage(getActivity(),e.getMessage());

        }
    }

    @Override
    public void handleSuccess(Object response, int apiId) {
        if (apiId == 106) {
            Toast.makeText(requireActivity(), "Logout Successfully", Toast.LENGTH_SHORT).show();
            // A missing key reads as false, so ringing is stopped only when the flag was stored as
            // true.
            boolean isCallOnRing = PrefsManager.getInstance().prefs.getBoolean("IS_CALL_ONRING", false);
            if (isCallOnRing) {
                CommonUtils.getInstance().stopRinging();
            }
            // Ringing is stopped before logout runs.
            CommonUtils.getInstance().logout(null, null);
        }
    }

}
