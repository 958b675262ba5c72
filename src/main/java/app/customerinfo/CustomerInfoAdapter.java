/*
 * Shows customer-info Field rows in a RecyclerView, binding each as a single-choice dropdown, a
 * multi-select spinner or a text box by its field type, and writes every change back into the
 * shared items list, which saveCustomerInfo stores as Gson JSON in preferences. Each view holder
 * owns one FieldTextWatcher that onBindViewHolder points at the row before setting any text; it
 * stores the text, updates the phone, email and pin code flags and sets field errors. Spinner rows
 * need a call order: a touch records the row in selectedIndex, and onItemSelected then accepts
 * only that row's spinner.
 */
package app.customerinfo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.multispiner.MultiSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import app.model.Field;
import app.model.LabeledValue;
import app.prefs.AlphabeticInputFilter;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.prefs.WhitespaceFilter;
import app.ui.multiselect.MultiSelectDialog;
import app.ui.multiselect.OpenDialogClickListener;
import app.callback.IntCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The adapter is itself the item-selected listener of every single-choice spinner and tells them
 * apart by tag. It is also handed to the multi-select dialog opener as its selection callback.
 */
public class CustomerInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MultiSelectDialog.SelectionCallback, AdapterView.OnItemSelectedListener {
    public final Activity activity;
    /**
     * The text watcher recomputes each flag when its own row (Email, Phone, Pin Code) changes.
     */
    public boolean emailValid;
    public boolean phoneValid;
    /**
     * Position of the last real choice (above 0) made in a single-choice spinner; it is copied
     * into the row's index so that a rebind restores it.
     */
    public int lastPosition;
    public JsonElement lastElement;
    /**
     * The rows shown, taken by reference from the caller. FieldValueCallback and the text watcher
     * write into these same Field objects, and saveCustomerInfo serializes this whole list.
     */
    public ArrayList<Field> items;
    /**
     * Set to a SelectedIndexCallback, through which both touch listeners write selectedIndex.
     */
    public IntCallback selectionListener;
    /**
     * Row of the spinner last released by touch. It starts at 0, so before any touch only row 0's
     * selections pass the tag check in onItemSelected.
     */
    public int selectedIndex;
    /**
     * Like the other two flags it starts false in the constructor and stays false until its own
     * row's text changes.
     */
    public boolean pinValid;



    /**
     * Keeps the activity for resources and dialogs and uses the caller's list itself as items, so
     * edits made here are seen by the caller. The flags start false and selectedIndex at 0.
     */
    public CustomerInfoAdapter(Activity activity, ArrayList<Field> arrayList){
        emailValid = false;
        phoneValid = false;
        pinValid = false;
        selectedIndex = 0;
        lastPosition = 0;
        lastElement = null;
        this.items =  new ArrayList<>();
        this.selectionListener = new SelectedIndexCallback(this);
        this.activity = activity;
        this.items = arrayList;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner also reports programmatic selections, such as the one set in
        // onBindViewHolder; only those of the touched row (the spinner's tag) are taken.
        if ((int) parent.getTag() != selectedIndex) return;
        // Filled with one name-to-value pair for the chosen option: an option named n with value v
        // gives {"n":"v"}.
        JSONObject json = new JSONObject();
        // Position 0 holds the field label entry, so only real choices are stored.
        if (position > 0) {
            lastPosition = position;
            try {
                // Both option lookups are guarded, so a row without options stores and saves
                // nothing; only its index is updated.
                if (items.get(selectedIndex).options.size() != 0) {
                    json.put((this.items.get(selectedIndex)).options.get(position).name, (this.items.get(selectedIndex)).options.get(position).value);
                }
                // Converts the org.json object into a Gson tree, the type assigned to jsonValue
                // and serialized by saveCustomerInfo.
                JsonElement jsonElement = new Gson().fromJson(json.toString(), JsonElement.class);
                if (this.items.get(selectedIndex).options.size() != 0) {
                    // The target row is read from the first option's order field rather than taken
                    // from selectedIndex; the whole list is then saved.
                    this.items.get((this.items.get(selectedIndex)).options.get(0).order).jsonValue = jsonElement;
                    saveCustomerInfo();
                }
                // Stored so that setSelection in onBindViewHolder restores this choice when the
                // row is bound again.
                this.items.get(selectedIndex).index = lastPosition;
            } catch (JSONException e) {
                 e.printStackTrace();
            }

        }else if (items.get(selectedIndex).options.size() != 0) {
                // Picking the label entry at position 0 clears the stored value of the row named
                // by the first option's order.
                this.items.get((this.items.get(selectedIndex)).options.get(0).order).jsonValue = null;
            }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
    /**
     * Serializes the whole items list, not just the changed row, and apply() queues the disk write
     * without blocking. It runs on every text change of a text row and on every dropdown choice.
     */
    public final void saveCustomerInfo() {
        SharedPreferences.Editor edit = PrefsManager.getInstance().prefs.edit();
        edit.putString("CUSTOMER_INFO_LIST", new Gson().toJson(this.items));
        edit.apply();
    }

    /**
     * Reads back the list stored under the same key that saveCustomerInfo writes; items itself is
     * left as it is.
     */
    public ArrayList<Field> getCustomerInfoList() {
        return PrefsManager.getInstance().loadList("CUSTOMER_INFO_LIST");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Each holder gets its own FieldTextWatcher, added to the text box once in the holder's
        // constructor and only repointed on each bind, so rebinding a recycled view adds no
        // further watcher.
        return new CustomerInfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.customer_info_recycleview_item, viewGroup, false), new FieldTextWatcher());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        CustomerInfoViewHolder customerInfoViewHolder = (CustomerInfoViewHolder) holder;
        // The field type picks one of three layouts. Each branch shows its own container and hides
        // the rest, since a recycled view may have held another type. The type must not be null.
        if (this.items.get(i).getFieldType().equals("dropDown")) {
            customerInfoViewHolder.dropdownContainer.setVisibility(View.VISIBLE);
            customerInfoViewHolder.inputField.setVisibility(View.GONE);
            customerInfoViewHolder.inputLayout.setVisibility(View.GONE);
            customerInfoViewHolder.multiDropdownContainer.setVisibility(View.GONE);
            JsonElement multiSelectValues =  this.items.get(i).getMultiSelectValues();
            // The options come from a JSON object of option name to display string.
            // multiSelectValues must be JsonNull or a JsonObject whose values are strings, as the
            // casts below require.
            if (!(multiSelectValues instanceof JsonNull)) {
                JsonElement jsonElement = (JsonObject) multiSelectValues;
                try {
                    JSONObject json = new JSONObject(jsonElement.toString());
                    Iterator<String> keys = json.keys();
                    // Options are built only on the first bind, so binding again does not add them
                    // twice. The label entry goes last and the list is reversed, putting it at
                    // position 0: keys a, b and label "Size" give [a, b, key], then [key, b, a].
                    if (this.items.get(i).options.size() == 0) {
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object value = json.get(next);
                            this.items.get(i).options.add(new LabeledValue(next, (String) value, i));
                        }
                        if (this.items.get(i).getFieldLabel() != null) {
                            this.items.get(i).options.add(new LabeledValue("key", this.items.get(i).getFieldLabel(), i));
                        }
                        Collections.reverse(this.items.get(i).options);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // The tag carries the row index that onItemSelected compares with selectedIndex.
            customerInfoViewHolder.dropdown.setTag(i);
            customerInfoViewHolder.dropdown.setOnItemSelectedListener(this);
            customerInfoViewHolder.dropdown.setAdapter(new LabeledValueAdapter(this.activity, this.items.get(i).options));
            // Restores the saved choice. This programmatic selection also reaches onItemSelected,
            // where the tag check filters it.
            customerInfoViewHolder.dropdown.setSelection(this.items.get(i).index);
            // Records this row as selectedIndex on touch release, before the user's pick arrives
            // in onItemSelected.
            customerInfoViewHolder.dropdown.setOnTouchListener(new SpinnerTouchListener(this, i));




        } else if (this.items.get(i).getFieldType().equals("multipleDropdown")) {
            customerInfoViewHolder.dropdownContainer.setVisibility(View.GONE);
            customerInfoViewHolder.inputField.setVisibility(View.GONE);
            customerInfoViewHolder.inputLayout.setVisibility(View.GONE);
            customerInfoViewHolder.multiDropdownContainer.setVisibility(View.VISIBLE);
            JsonElement multiSelectValues = this.items.get(i).getMultiSelectValues();
            // Same option source as the dropdown branch, but no label entry is added; the label is
            // shown as the hint instead.
            if (!(multiSelectValues instanceof JsonNull)) {
                JsonElement jsonElement = (JsonObject) multiSelectValues;
                try {
                    JSONObject json = new JSONObject(jsonElement.toString());
                    Iterator<String> keys = json.keys();
                    // Options are built once, in reversed key order, and reused on later binds.
                    if (this.items.get(i).options.size() == 0) {
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object value = json.get(next);
                            this.items.get(i).options.add(new LabeledValue(next, (String) value, i));
                        }
                        Collections.reverse(this.items.get(i).options);
                    } else if (this.items.get(i).selectedValues != null) {
                        List<String> list = this.items.get(i).selectedValues;
                        StringBuilder sb = new StringBuilder();
                        int valueIndex = 0;
                        while (valueIndex < list.size()) {
                            int nextIndex = valueIndex + 1;
                            if (nextIndex != list.size()) {
                                sb.append(list.get(valueIndex));
                                sb.append(",");
                            } else {
                                sb.append(list.get(valueIndex));
                            }
                            valueIndex = nextIndex;
                        }
                        if (list.size() != 0) {
                            customerInfoViewHolder.multiSpinner.setText(sb.toString());
                        }
                    }
                    // The dialog is given only the display values, in option order.
                    ArrayList arrayList = new ArrayList();
                    for (int optionIndex = 0; optionIndex < this.items.get(i).options.size(); optionIndex++) {
                        arrayList.add(optionIndex, this.items.get(i).options.get(optionIndex).value);
                    }
                    MultiSpinner multiSpinner = customerInfoViewHolder.multiSpinner;
                    Activity activity = this.activity;
                    if (activity != null) {
                        multiSpinner.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_black_24dp, 0);
                        multiSpinner.setBackground(multiSpinner.getResources().getDrawable(R.drawable.curved_rectangle));
                        multiSpinner.setGravity(Gravity.CENTER_VERTICAL);
                        multiSpinner.setPadding(20, 0, 20, 0);
                        // A tap opens the multi-select dialog over these values, with this adapter
                        // as its selection callback.
                        multiSpinner.setOnClickListener(new OpenDialogClickListener(multiSpinner, activity, multiSpinner, arrayList, this));
                    }
                    customerInfoViewHolder.multiSpinner.setHintTextColor(this.activity.getResources().getColor(R.color.colorAccent1));
                    customerInfoViewHolder.multiSpinner.setTextColor(this.activity.getResources().getColor(R.color.textcolor));
                    // The field label is the hint, shown while nothing is selected.
                    customerInfoViewHolder.multiSpinner.setHint(this.items.get(i).getFieldLabel());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Set outside the JSON branch, so even a row with JsonNull options records
            // selectedIndex when touched.
            customerInfoViewHolder.multiSpinner.setOnTouchListener(new MultiSpinnerTouchListener(this, i));



        } else {
            customerInfoViewHolder.inputField.setVisibility(View.VISIBLE);
            customerInfoViewHolder.inputLayout.setVisibility(View.VISIBLE);
            customerInfoViewHolder.dropdownContainer.setVisibility(View.GONE);
            customerInfoViewHolder.multiDropdownContainer.setVisibility(View.GONE);
            // The watcher is pointed at this row before the prefill or stored value is set below,
            // so that setText writes into this row.
            FieldTextWatcher textWatcher = customerInfoViewHolder.textWatcher;
            // The adapter position is used rather than i; the watcher writes into items at this
            // index on every text change.
            textWatcher.position = holder.getAdapterPosition();
            textWatcher.editText = customerInfoViewHolder.inputField;
            textWatcher.layout = customerInfoViewHolder.inputLayout;
            // The Name row is matched by its label, the email and phone rows by field name, while
            // the watcher checks Phone and Email by label. The label must not be null here.
            if (this.items.get(i).getFieldLabel().equals("Name")) {
                customerInfoViewHolder.inputField.setFilters(new InputFilter[]{new AlphabeticInputFilter(CommonUtils.getInstance()), new InputFilter.LengthFilter(this.items.get(i).getFieldMaxLength())});
                // The prefill is used while the stored key is neither empty nor the text "null".
                // Setting it fires the watcher, which stores it as the row's value and writes
                // "null" to the key, so it is shown once and later binds show the stored value.
                if (!PrefsManager.getInstance().prefs.getString("landingPageDetailName", "").equalsIgnoreCase("") && !PrefsManager.getInstance().prefs.getString("landingPageDetailName", "").equals(null) && !PrefsManager.getInstance().prefs.getString("landingPageDetailName", "").equals("null")) {
                    customerInfoViewHolder.inputField.setText(PrefsManager.getInstance().prefs.getString("landingPageDetailName", ""));
                }
            } else if (this.items.get(i).getFieldName().equals("email")) {
                customerInfoViewHolder.inputField.setFilters(new InputFilter[]{new WhitespaceFilter(0), new InputFilter.LengthFilter(this.items.get(i).getFieldMaxLength())});
                // Same one-time prefill for email; the watcher's Email branch marks it "null"
                // after a text change in the row labelled Email.
                if (!PrefsManager.getInstance().prefs.getString("landingPageDetailEmail", "").equalsIgnoreCase("") && !PrefsManager.getInstance().prefs.getString("landingPageDetailEmail", "").equals("null") && !PrefsManager.getInstance().prefs.getString("landingPageDetailEmail", "").equals(null)) {
                    customerInfoViewHolder.inputField.setText(PrefsManager.getInstance().prefs.getString("landingPageDetailEmail", ""));
                }
            } else if (this.items.get(i).getFieldName().equals("phone")) {
                customerInfoViewHolder.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.items.get(i).getFieldMaxLength())});
                // Same one-time prefill for phone, marked "null" by the watcher's Phone branch.
                if (!PrefsManager.getInstance().prefs.getString("landingPageDetailPhone", "").equalsIgnoreCase("") && !PrefsManager.getInstance().prefs.getString("landingPageDetailPhone", "").equalsIgnoreCase("null") && !PrefsManager.getInstance().prefs.getString("landingPageDetailPhone", "").equals(null)) {
                    customerInfoViewHolder.inputField.setText(PrefsManager.getInstance().prefs.getString("landingPageDetailPhone", ""));
                }
            } else {
                // Other rows get only the length cap; setFilters also replaces any filters a
                // recycled view held.
                customerInfoViewHolder.inputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.items.get(i).getFieldMaxLength())});
            }
            // The label is the hint, also over a value and in a recycled view. An empty value
            // clears a recycled view's text. Otherwise setting the text fires the watcher, which
            // saves again.
            customerInfoViewHolder.inputLayout.setHint(this.items.get(i).getFieldLabel());
            if (this.items.get(i).getFieldNameValue().equals("")) {
                // Checking the length first skips a setText that would fire the watcher and save
                // an unchanged empty value.
                if (customerInfoViewHolder.inputField.length() > 0) {
                    customerInfoViewHolder.inputField.setText("");
                }
            } else {
                customerInfoViewHolder.inputField.setText(this.items.get(i).getFieldNameValue());
            }

            // Number rows take digits and textArea rows text. Every other row is set back to the
            // view's own multi-line text, as a recycled view may have held a Number row.
            if (this.items.get(i).getFieldType().equals("Number")) {
                customerInfoViewHolder.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (this.items.get(i).getFieldType().equals("textArea")) {
                customerInfoViewHolder.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                customerInfoViewHolder.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            // Date rows are not focusable, so a tap opens the picker instead of the keyboard.
            // Other rows are made focusable by touch again and clear the click listener, in case
            // the view last held a Date row.
            if (this.items.get(i).getFieldType().equals("Date")) {
                customerInfoViewHolder.inputField.setFocusable(false);
                // The picker writes the chosen date into this row and text box through
                // FieldValueCallback.
                customerInfoViewHolder.inputField.setOnClickListener(new DatePickerClickListener(this, i, customerInfoViewHolder.inputField));

            } else {
                customerInfoViewHolder.inputField.setFocusableInTouchMode(true);
                customerInfoViewHolder.inputField.setOnClickListener(null);
            }


        }
    }

    @Override
    public int getItemCount() {
        // One view per Field row; rows whose type matches neither dropdown kind are shown as text
        // boxes.
        return this.items.size();
    }

    /**
     * Holds all three layouts of a row; onBindViewHolder shows one and hides the others.
     */
    public static class CustomerInfoViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatSpinner dropdown;
        public final RelativeLayout dropdownContainer;
        public final TextInputEditText inputField;
        public final TextInputLayout inputLayout;
        public final RelativeLayout multiDropdownContainer;
        public final MultiSpinner multiSpinner;
        public FieldTextWatcher textWatcher;

        public CustomerInfoViewHolder(View view, FieldTextWatcher fieldTextWatcher) {
            super(view);
            this.inputLayout =  view.findViewById(R.id.mHint);
            this.inputField =  view.findViewById(R.id.mEditTextValue);
            this.dropdown =  view.findViewById(R.id.mProductSpinnerList);
            this.dropdownContainer =  view.findViewById(R.id.mSpinnerView);
            this.multiDropdownContainer =  view.findViewById(R.id.mMultiSelectSpinnerView);
            this.multiSpinner =  view.findViewById(R.id.mProductMultiSpinnerList);
            this.textWatcher = fieldTextWatcher;
            // The watcher is added once for the life of the view; onBindViewHolder only changes
            // the row it writes to.
            this.inputField.addTextChangedListener(fieldTextWatcher);
        }
    }

    /**
     * A non-static inner class, so it reads and writes the adapter's items and validity flags
     * directly. position, editText and layout are set in onBindViewHolder before any text is set.
     */
    public class FieldTextWatcher implements TextWatcher {
        public TextInputEditText editText;
        public TextInputLayout layout;
        /**
         * Index into items written on each change; it is 0 until the first bind sets it.
         */
        public int position;

        FieldTextWatcher(){
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs on every change, including setText from onBindViewHolder and
            // FieldValueCallback, and saves the whole list each time.
            items.get(position).setFieldOrder(position);
            items.get(position).setFieldNameValue(charSequence.toString());
            items.get(position).setLength(charSequence.length());
            Log.e("Length", String.valueOf(charSequence.length()));
            saveCustomerInfo();
            // An emptied field gets its label back as the hint.
            if (items.get(position).getLength() == 0) {
                layout.setHint(items.get(position).getFieldLabel());
            }
            if (items.get(position).getFieldLabel().equals("Name")) {
                // Any edit in the Name row marks the name prefill as used.
                SharedPreferences.Editor edit = PrefsManager.getInstance().prefs.edit();
                edit.putString("landingPageDetailName", "null");
                edit.apply();
            }
            // A non-empty phone is valid only at exactly 10 characters, an empty one is valid.
            // Other rows leave phoneValid and the phone prefill as they are.
            if (items.get(position).getFieldLabel().equals("Phone") && items.get(position).getFieldNameValue().length() > 0) {
                // Length counts characters: 5 set phoneValid false and show the phone error,
                // exactly 10 set it true.
                if (items.get(position).getFieldNameValue().length() == 10) {
                    phoneValid = true;
                } else {
                    phoneValid = false;
                    editText.setError(activity.getResources().getString(R.string.phone_validation));
                }
                // Any change to the Phone row, empty or not, marks the phone prefill as used.
                SharedPreferences.Editor edit2 = PrefsManager.getInstance().prefs.edit();
                edit2.putString("landingPageDetailPhone", "null");
                edit2.apply();
            } else if (items.get(position).getFieldLabel().equals("Phone")) {
                phoneValid = true;
                SharedPreferences.Editor edit2 = PrefsManager.getInstance().prefs.edit();
                edit2.putString("landingPageDetailPhone", "null");
                edit2.apply();
            }
            // A non-empty Email is checked with isValidEmail. An empty Email is valid only when it
            // is not mandatory. Other rows leave emailValid and the email prefill as they are.
            if (items.get(position).getFieldLabel().equals("Email") && items.get(position).getLength() > 0) {
                // isValidEmail decides; a failing value shows the email alert and keeps emailValid
                // false until a later change passes.
                if (CommonUtils.getInstance().isValidEmail(charSequence.toString())) {
                    emailValid = true;
                } else {
                    emailValid = false;
                    editText.setError(activity.getResources().getString(R.string.email_alert));
                }
                SharedPreferences.Editor edit4 = PrefsManager.getInstance().prefs.edit();
                edit4.putString("landingPageDetailEmail", "null");
                edit4.apply();
            } else if (items.get(position).getFieldLabel().equals("Email")) {
                if (items.get(position).getIsMandatory()) {
                    emailValid = false;
                } else {
                    emailValid = true;
                }
                SharedPreferences.Editor edit4 = PrefsManager.getInstance().prefs.edit();
                edit4.putString("landingPageDetailEmail", "null");
                edit4.apply();
            }
            // Pin Code is valid when empty or exactly 6 characters long. Other rows leave pinValid
            // as it is.
            if (items.get(position).getFieldLabel().equals("Pin Code")) {
                // For example "12345" sets pinValid false and shows the pin error, while "" or
                // "123456" set it true.
                if (items.get(position).getLength() <= 0 || items.get(position).getFieldNameValue().length() == 6) {
                    pinValid = true;
                } else {
                    pinValid = false;
                    editText.setError(activity.getResources().getString(R.string.pin_validation));
                }
            }
				// An empty mandatory row of any type gets "Please fill " plus its label, e.g.
				// "Please fill Email".
				if (items.get(position).getIsMandatory() && items.get(position).getFieldNameValue().equals("")) {
				editText.setError(new StringBuilder().append("Please fill ").append(items.get(position).getFieldLabel()).toString());
			}
        }
    }


}
