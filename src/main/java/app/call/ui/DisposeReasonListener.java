package app.call.ui;

import android.widget.RadioGroup;

import com.zalsarel.cyrador.activity.DisposeReason;

import app.model.BusinessUnitsResponse;
import app.text.StringBuildUtils;

import java.util.ArrayList;

public final class DisposeReasonListener implements RadioGroup.OnCheckedChangeListener {
    public final DisposeReason activity;
    public final ArrayList items;
    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        DisposeReason screen = this.activity;
        int selectedIndex = screen.reasonRadioGroup.getCheckedRadioButtonId();
        screen.checkedRadioButtonId = selectedIndex;
        // The checked radio button id doubles as the index into the reason list
        BusinessUnitsResponse.DisposeReasonItem selectedItem = (BusinessUnitsResponse.DisposeReasonItem) items.get(selectedIndex);
        // links, self and href must all be non-null, or this throws before the log line.
        screen.selectedReason = selectedItem.links.self.href;
        StringBuildUtils.appendAndLogDebug(StringBuildUtils.newBuilder("onCheckedChanged: "), screen.selectedReason, "CommonUtils_Cyrador");
    }
    public DisposeReasonListener(DisposeReason reason, ArrayList items1) { this.activity = reason; this.items = items1; }
}
