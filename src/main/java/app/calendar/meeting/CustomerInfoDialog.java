/*
 * Bottom-sheet dialog that lists customer fields through CustomerInfoAdapter, checks them when the
 * update button is tapped, and posts them to the customer-info path for the stored customer id.
 * The fields are handed in through the constructor and kept in customerFields. The validation
 * checks read customerFields, while the request body is built from the adapter's
 * getCustomerInfoList(). The request runs with code 117, and its result comes back through the
 * ApiResultHandler methods, which show a message and dismiss the sheet. Tapping the header hides
 * the soft keyboard.
 */
package app.calendar.meeting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.customerinfo.CustomerInfoAdapter;
import app.model.Field;
import app.model.LabeledValue;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;
import com.zalsarel.cyrador.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Acts as its own click listener and its own API result handler, so every view tap and every
 * response for this sheet passes through the methods below.
 */
public class CustomerInfoDialog extends BottomSheetDialogFragment implements View.OnClickListener, ApiResultHandler {
    public TextView headerText;
    public CustomerInfoAdapter customerInfoAdapter;
    public RecyclerView customerList;
    public Button updateButton;
    public RelativeLayout headerLayout;
    public ImageView closeButton;
    /**
     * May be null or empty; in both cases no adapter is made, and the update button then does
     * nothing.
     */
    public ArrayList<Field> customerFields;
    public RelativeLayout parentLayout;

    public CustomerInfoDialog(ArrayList<Field> fields) {
        this.customerFields = fields;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets flags on the host activity's decor view, not on the sheet, so the activity's layout
        // stays stable and its status bar is hidden while the sheet is in use.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns true only when some field's label equals fieldName exactly and its getLength() is
     * above zero. For example, a "Phone" field with length 10 gives true, and the same field with
     * length 0 gives false. A null list gives false.
     */
    public final boolean isFieldActive(String fieldName) {
        if (this.customerFields != null) {
            for (int i = 0; this.customerFields.size() > i; i++) {
                if (this.customerFields.get(i).getFieldLabel().equals(fieldName) && this.customerFields.get(i).getLength() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customer_info_layout, container, false);
        this.headerText = view.findViewById(R.id.mHeaderText);
        this.closeButton = view.findViewById(R.id.mCross);
        this.updateButton = view.findViewById(R.id.mUpdate);
        this.customerList = view.findViewById(R.id.mCustomerInfoList);
        this.headerLayout = view.findViewById(R.id.mHeader);
        this.parentLayout = view.findViewById(R.id.mParent);

        this.closeButton.setOnClickListener(this);
        this.headerLayout.setOnClickListener(this);
        this.updateButton.setOnClickListener(this);

        Objects.requireNonNull(CommonUtils.getInstance());
        this.headerText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));
        Objects.requireNonNull(CommonUtils.getInstance());
        this.updateButton.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));
        this.customerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter exists only when there is at least one field; onClick's update branch is
        // guarded on the adapter, so an empty list makes the button inert.
        if (this.customerFields != null && this.customerFields.size() != 0) {
            this.customerInfoAdapter = new CustomerInfoAdapter(getActivity(), this.customerFields);
            this.customerList.setAdapter(this.customerInfoAdapter);
        }

        return view;
    }

    /**
     * Codes 116 and 117 are handled the same way: show the server message, then dismiss. Any other
     * code is ignored. The context must be a BaseActivity or the cast throws.
     */
    @Override
    public void showApiError(String errorMessage, int requestCode, int statusCode) {
        if (requestCode == 116) {
            ((BaseActivity) getContext()).showToast(errorMessage);
            Dialog dialog = getDialog();
            // getDialog() is null when the fragment is not shown as a dialog, and requireNonNull
            // then throws instead of dismissing.
            Objects.requireNonNull(dialog);
            dialog.dismiss();
        } else if (requestCode == 117) {
            ((BaseActivity) getContext()).showToast(errorMessage);
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            dialog.dismiss();
        }
    }

    @Override
    public void logError(Throwable error, int requestCode) {
        if (requestCode == 117) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            dialog.dismiss();
        }
    }

    @Override
    public void handleSuccess(Object response, int requestCode) {
        if (requestCode == 117) {
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            dialog.dismiss();
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.customer_info_success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mCross) {
            Dialog dialog = getDialog();
            Objects.requireNonNull(dialog);
            dialog.dismiss();
        } else if (view.getId() == R.id.mUpdate) {
            // The checks run in a fixed order and each one returns at the first failure: mandatory
            // fields, then email, phone and pin code, then mandatory text values. No request is
            // sent until all of them pass.
            if (this.customerInfoAdapter != null) {
                ArrayList<Field> fields = this.customerFields;
                boolean shouldShowError = false;

                // Stops at the first mandatory field that is flagged. For dropDown and
                // multipleDropdown fields, the flag is taken from jsonValue being null alone,
                // which replaces the result of the length test.
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getIsMandatory()) {
                        if (fields.get(i).getLength() == 0) {
                            shouldShowError = true;
                        }

                        if ((fields.get(i).getFieldType().equals("dropDown") || fields.get(i).getFieldType().equals("multipleDropdown")) &&
                                fields.get(i).getIsMandatory()) {
                            shouldShowError = (fields.get(i).jsonValue == null);
                        }

                        if (shouldShowError) {
                            break;
                        }
                    }
                }

                if (shouldShowError) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.mandatory_field), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The adapter's emailValid, phoneValid and pinValid flags are only consulted when
                // isFieldActive finds a field with that exact label and a non-zero length.
                if (isFieldActive("Email") && !this.customerInfoAdapter.emailValid) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.email_alert), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFieldActive("Phone") && !this.customerInfoAdapter.phoneValid) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.phone_validation), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (isFieldActive("Pin Code") && !this.customerInfoAdapter.pinValid) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pin_validation), Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<Field> allFields = this.customerFields;

                // shouldShowError is false on entry, since a true value returned earlier. It is
                // OR-ed across all fields, so one non-dropdown mandatory field with an empty
                // getFieldNameValue() is enough to block the request.
                for (int i = 0; i < allFields.size(); i++) {
                    shouldShowError |= !allFields.get(i).getFieldType().equals("dropDown") &&
                            !allFields.get(i).getFieldType().equals("multipleDropdown") &&
                            allFields.get(i).getIsMandatory() &&
                            allFields.get(i).getFieldNameValue().length() == 0;
                }

                if (shouldShowError) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_value_alert), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The stored id is made positive and defaults to 0. For example, a stored -42
                // gives "/api/v1/assist/customerInfo/42".
                String customerIdPath = "/api/v1/assist/customerInfo/" +
                        (Math.abs(PrefsManager.getInstance().prefs.getInt("CUSTOMER_ID", 0)));

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    if (this.customerInfoAdapter.getItemCount() > 0) {
                        if (this.customerInfoAdapter.getCustomerInfoList() != null &&
                                this.customerInfoAdapter.getCustomerInfoList().size() > 0 &&
                                !this.customerInfoAdapter.getCustomerInfoList().isEmpty()) {

                            ArrayList<Field> fieldsList = this.customerInfoAdapter.getCustomerInfoList();
                            HashMap<String, Object> requestParams = new HashMap<>();
                            ArrayList<LabeledValue> labeledValues = new ArrayList<>();
                            JSONArray jsonArray = new JSONArray();
                            int arrayIndex = 0;

                            // Sorts each field into the request. Default fields become top-level
                            // keys of requestParams. A dropDown with a jsonValue, and a
                            // multipleDropdown whose isSelected is true, add their JSON object to
                            // jsonArray. Every other field becomes a one-key object {fieldName:
                            // value}. arrayIndex advances only when an entry is written, so the
                            // array has no gaps.
                            for (int i = 0; i < fieldsList.size(); i++) {
                                if (fieldsList.get(i).getIsDefault()) {
                                    requestParams.put(fieldsList.get(i).getFieldName(), fieldsList.get(i).getFieldNameValue());
                                } else if (fieldsList.get(i).getFieldType().equals("dropDown")) {
                                    if (fieldsList.get(i).jsonValue != null) {
                                        JsonElement jsonElement = fieldsList.get(i).jsonValue.getAsJsonObject();
                                        try {
                                            jsonArray.put(arrayIndex, new JSONObject(jsonElement.toString()));
                                            arrayIndex++;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (fieldsList.get(i).getFieldType().equals("multipleDropdown")) {
                                    Field field = fieldsList.get(i);
                                    // A null isSelected is written back to the field as false,
                                    // which changes the field object itself.
                                    if (field.isSelected == null) {
                                        field.isSelected = false;
                                    }

                                    if (field.isSelected) {
                                        JsonElement jsonElement = fieldsList.get(i).jsonValue.getAsJsonObject();
                                        try {
                                            jsonArray.put(arrayIndex, new JSONObject(jsonElement.toString()));
                                            arrayIndex++;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    labeledValues.add(new LabeledValue(fieldsList.get(i).getFieldName(), fieldsList.get(i).getFieldNameValue()));
                                    // valueIndex starts at the entry just added, so the while loop
                                    // below runs exactly once for each plain field.
                                    int valueIndex = labeledValues.size() - 1;

                                    // Writes this plain value at the next free place of the array
                                    try {
                                        while (valueIndex < labeledValues.size()) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put(labeledValues.get(valueIndex).name, labeledValues.get(valueIndex).value);
                                            jsonArray.put(arrayIndex++, jsonObject);
                                            valueIndex++;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The array is sent as a JSON string, not a nested array. For example,
                            // one selected dropdown plus a plain "Notes"="x" gives customField
                            // "[{…},{"Notes":"x"}]".
                            requestParams.put("customField", jsonArray.toString());
                            // Logs only the request's keys: the entered values are personal data.
                            Log.e("CustomInfoField--Data", String.valueOf(requestParams.keySet()));
                            ApiClient.apiService.postUrlWithJsonBody(customerIdPath, requestParams).enqueue(
                                    new ApiResponseCallback<>(getActivity(), this, 117, true)
                            );
                        } else {
                            CommonUtils.getInstance().showToast(getActivity(), "Please enter atleast one value.");
                        }
                    } else {
                        CommonUtils.getInstance().showToast(getActivity(), "Please enter atleast one value. item 0");
                    }
                } else {
                    CommonUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        } else if (view.getId() == R.id.mHeader) {
            CommonUtils commonUtils = CommonUtils.getInstance();
            Activity activity = getActivity();
            View parent = this.parentLayout;
            Objects.requireNonNull(commonUtils);
            if (parent != null) {
                // Uses parentLayout's window token, so the keyboard is hidden for whichever field
                // in the sheet has focus.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(parent.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public int getTheme() {
        // Tells the dialog which style to use, so the sheet takes AppBottomSheetDialogTheme
        // instead of the default bottom-sheet theme.
        return R.style.AppBottomSheetDialogTheme;
    }
}
