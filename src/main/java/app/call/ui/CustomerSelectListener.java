/*
 * Posts a customer-info interaction for the action button the user picked. The action URL comes
 * from that button. The field list sent is the saved CUSTOMER_INFO_LIST when it has entries, and
 * otherwise the activity's customFieldList. The request is only sent when a network is available;
 * without one, a no-internet message is shown.
 */
package app.call.ui;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;

import app.callback.IntCallback;
import app.model.Field;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import java.util.ArrayList;

public final class CustomerSelectListener implements IntCallback {
    public final CameraScreenActivity activity;
    @Override
    public final void onIndex(int index) {
        CameraScreenActivity screen = this.activity;
        // The index must be within actionButtons, or get throws before anything is sent.
        String actionId = screen.actionButtons.get(index).getActionUrl();
        ArrayList<Field> fieldList = PrefsManager.getInstance().loadList("CUSTOMER_INFO_LIST");
        // The loaded list is stored on the activity even when it is null or empty.
        screen.customerInfoList = fieldList;
        if (fieldList == null || fieldList.size() == 0) {
            if (NetworkUtils.isNetworkAvailable(screen)) {
                ApiClient.apiService.postInteraction(actionId, NetworkUtils.buildCustomerInfoRequest(screen.customFieldList)).enqueue(new ApiResponseCallback<>(screen, screen, 119, true));
            } else {
                CommonUtils.getInstance().showMessage(screen.getApplicationContext(), screen.getResources().getString(R.string.no_internet));
            }
        } else {
            try {
                if (NetworkUtils.isNetworkAvailable(screen)) {
                    ApiClient.apiService.postInteraction(actionId, NetworkUtils.buildCustomerInfoRequest(screen.customerInfoList)).enqueue(new ApiResponseCallback<>(screen, screen, 119, true));
                } else {
                    CommonUtils.getInstance().showMessage(screen.getApplicationContext(), screen.getResources().getString(R.string.no_internet));
                }
            } catch (Exception e) {
                // Only this branch catches failures, and it shows the exception message as a
                // toast.
                screen.showToast(e.getMessage());
            }
        }
    }
    public CustomerSelectListener(CameraScreenActivity screen) {
        this.activity = screen;
    }
}
