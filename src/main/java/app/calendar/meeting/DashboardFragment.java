/*
 * Dashboard page that shows the agent's call statistics as label and value rows in a two-column
 * grid, with a percentage gauge above them. Creating the view resets the MILIS and SECONDS
 * preferences to zero and asks for the stats with code 102. When the dispose-reason lists cached
 * in AppController are empty, it also asks for them with codes 111 and 112. handleSuccess turns a
 * CallStats response into rows in statItems, which the adapter shares, and starts a
 * GaugeAnimationThread. That thread posts one GaugeStepRunnable per step to the UI thread.
 */
package app.calendar.meeting;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.customerinfo.DashboardAdapter;
import app.model.BusinessUnitsResponse;
import app.model.CallStats;
import app.model.TextPair;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;
import common.util.NetworkUtils;
import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;
import com.zalsarel.cyrador.utils.CustomGauge;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Objects;

public class DashboardFragment extends Fragment implements ApiResultHandler {
    public CustomGauge statsGauge;
    public TextView gaugeValueText;
    public TextView gaugeNameText;
    public DashboardAdapter statsAdapter;
    /**
     * The adapter is built on this same list, so clearing it and adding to it changes the grid
     * after notifyDataSetChanged.
     */
    public ArrayList<TextPair> statItems = new ArrayList<>();
    /**
     * Serves both as the lowest total that still gets a row and as the percentage shown before the
     * animation starts.
     */
    public static final int initialCount = 0;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_recycleview, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.dashboard_recycleview);
        this.statsGauge = view.findViewById(R.id.mGraph);
        this.gaugeValueText = view.findViewById(R.id.mGraphValue);
        this.gaugeNameText = view.findViewById(R.id.mGraphName);
        this.statsAdapter = new DashboardAdapter(getActivity(), this.statItems);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(this.statsAdapter);
        // With MILIS at 0, PausedTimerFragment.onResume adds no time spent away, and with SECONDS
        // at 0 its count starts again from zero.
        SharedPreferences.Editor millisEditor = PrefsManager.getInstance().prefs.edit();
        millisEditor.putLong("MILIS", 0L);
        millisEditor.apply();
        SharedPreferences.Editor secondsEditor = PrefsManager.getInstance().prefs.edit();
        secondsEditor.putLong("SECONDS", 0L);
        secondsEditor.apply();

        Objects.requireNonNull(CommonUtils.getInstance());
        this.gaugeValueText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Medium.otf"));
        Objects.requireNonNull(CommonUtils.getInstance());
        this.gaugeNameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Medium.otf"));

        // onCreateView already runs on the main thread, so runOnUiThread runs this at once rather
        // than queuing it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    ApiClient.apiService.getAgentStats().enqueue(
                            new ApiResponseCallback<>(getActivity(), DashboardFragment.this, 102, true)
                    );
                } else {
                    CommonUtils.getInstance().showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            }
        });

        // Each list is fetched only while its cache is empty. Both checks read the network state
        // separately.
        if (AppController.customerDisposeReasons.size() == 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient.apiService.getCustomerDisposeReasons().enqueue(
                    new ApiResponseCallback<>(getActivity(), this, 112, true)
            );
        }
        if (AppController.agentDisposeReasons.size() == 0 && NetworkUtils.isNetworkAvailable(getActivity())) {
            ApiClient.apiService.getAgentDisposeReasons().enqueue(
                    new ApiResponseCallback<>(getActivity(), this, 111, true)
            );
        }

        return view;
    }

    @Override
    public void showApiError(String errorMessage, int requestCode, int statusCode) {
        // For the three request codes, the message is shown and the status code is passed to
        // onSessionResult. Any exception, such as a context that is not a BaseActivity, is
        // swallowed.
        if (requestCode == 102 || requestCode == 111 || requestCode == 112) {
            try {
                ((BaseActivity) getContext()).showToast(errorMessage);
                ((BaseActivity) getContext()).onSessionResult(getActivity(), statusCode, errorMessage);
            } catch (Exception e) {
                // Ignore exception
            }
        }
    }

    @Override
    public void logError(Throwable error, int requestCode) {
        // Runs for every request code, including failures of the dispose-reason requests.
        try {
            CommonUtils.getInstance().showToast(getActivity(), error.getMessage());
        } catch (Exception e) {
            // Ignore exception
        }
    }

    @Override
    public void handleSuccess(Object response, int requestCode) {
        if (requestCode == 102) {
            CallStats callStats = (CallStats) response;
            // A non-null error field is enough to skip the rows, and the server's message is shown
            // instead.
            if (callStats.error != null) {
                try {
                    CommonUtils.getInstance().showToast(getActivity(), "Please try again.. " + callStats.message);
                } catch (Exception e) {
                    CommonUtils.getInstance().showToast(getActivity(), "Please try again.. " + e.getMessage());
                }
            } else {
                try {
                    // A view made again asks again; its rows replace the earlier ones.
                    this.statItems.clear();
                    int totalCalls = callStats.totalCalls;
                    // Since initialCount is 0, the total row is added unless the total is
                    // negative. The four text rows that follow are each skipped when their value
                    // is null.
                    if (totalCalls >= initialCount) {
                        TextPair totalCallsPair = new TextPair();
                        totalCallsPair.firstValue = "Total Calls";
                        totalCallsPair.secondValue = String.valueOf(totalCalls);
                        this.statItems.add(totalCallsPair);
                    }

                    String avgHandleTime = callStats.averageHandleTime;
                    if (avgHandleTime != null) {
                        TextPair handleTimePair = new TextPair();
                        handleTimePair.firstValue = "Average Handle Time";
                        handleTimePair.secondValue = avgHandleTime;
                        this.statItems.add(handleTimePair);
                    }

                    String avgAcwTime = callStats.avgAcwTime;
                    if (avgAcwTime != null) {
                        TextPair acwTimePair = new TextPair();
                        acwTimePair.firstValue = "Average Calls Wrap Time";
                        acwTimePair.secondValue = avgAcwTime;
                        this.statItems.add(acwTimePair);
                    }

                    String shiftHours = callStats.shiftHours;
                    if (shiftHours != null) {
                        TextPair shiftHoursPair = new TextPair();
                        shiftHoursPair.firstValue = "Logged In Hours";
                        shiftHoursPair.secondValue = shiftHours;
                        this.statItems.add(shiftHoursPair);
                    }

                    String busyPercentage = callStats.busyPercentage;
                    if (busyPercentage != null) {
                        TextPair busyPercentagePair = new TextPair();
                        busyPercentagePair.firstValue = "Occupancy Percentage";
                        busyPercentagePair.secondValue = busyPercentage;
                        this.statItems.add(busyPercentagePair);
                    }

                    this.statsAdapter.notifyDataSetChanged();
                    this.statsGauge.setEndValue(100);
                    // The gauge text starts at 0% and its end value is 100. The animation then
                    // fills the gauge to the parsed percentage.
                    this.gaugeValueText.setText(String.format("%d%%", initialCount));

                    // A busy value of exactly "0" becomes "1%", which parses to 1. A null
                    // busyPercentage throws here, and the outer catch only logs the exception.
                    if (callStats.busyPercentage.equals("0")) {
                        callStats.busyPercentage = "1%";
                    }

                    // Drop the trailing character (the percent sign) before parsing
                    String percentageStr = callStats.busyPercentage;
                    int percentageValue = 0;
                    if (percentageStr.length() > 0) {
                        int lastIndex = percentageStr.length() - 1;
                        String trimmedStr = "";
                        try {
                            // The second substring is always empty, so this keeps every character
                            // except the last. For example, "45%" gives "45", which parses to 45.
                            trimmedStr = percentageStr.substring(0, lastIndex) + percentageStr.substring(lastIndex + 1);
                        } catch (Exception e) {
                            // Ignore exception
                        }
                        // A non-numeric remainder throws NumberFormatException, which the outer
                        // catch logs; the gauge then keeps the value it had before.
                        percentageValue = Integer.parseInt(trimmedStr);
                    }

                    new GaugeAnimationThread(this, percentageValue).start();
                } catch (Exception e) {
                    String message = e.getMessage();
                    CommonUtils commonUtils = CommonUtils.getInstance();
                    StringBuilder logText = StringBuildUtils.startBuilder("run: ").append(message);
                    Objects.requireNonNull(commonUtils);
                    Log.d("CommonUtils_Cyrador", logText.toString());
                }
            }
        } else if (requestCode == 111) {
            // The cache is checked again here, so a response that arrives after the list was
            // filled adds no duplicates.
            if (AppController.agentDisposeReasons.size() == 0) {
                BusinessUnitsResponse businessUnits = (BusinessUnitsResponse) response;
                AppController.agentDisposeReasons.addAll(businessUnits.embedded.items);
            }
        } else if (requestCode == 112 && AppController.customerDisposeReasons.size() == 0) {
            BusinessUnitsResponse businessUnits = (BusinessUnitsResponse) response;
            AppController.customerDisposeReasons.addAll(businessUnits.embedded.items);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Moves the gauge up one step every 50 ms until the target value
    private class GaugeAnimationThread extends Thread {
        /**
         * Held so the loop can check getActivity() on each step and reach the gauge views.
         */
        private final DashboardFragment fragment;
        private final int target;

        GaugeAnimationThread(DashboardFragment fragment, int target) {
            this.fragment = fragment;
            this.target = target;
        }

        @Override
        public void run() {
            // The loop runs target + 1 times, so 45 takes about 46 × 50 ms = 2.3 s, and the gauge
            // ends at target. When this.fragment.getActivity() is null, a step is skipped without
            // sleeping.
            for (int i = 0; i <= this.target; ++i) {
                try {
                    if (this.fragment.getActivity() != null) {
                        this.fragment.getActivity().runOnUiThread(new GaugeStepRunnable(this, i));
                        Thread.sleep(50L);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the loop goes on with the next
                    // step.
                    Log.d("CommonUtils_Cyrador", StringBuildUtils.startBuilder("run: ").append(e.getMessage()).toString());
                }
            }
        }

        /**
         * One step of the animation. The gauge is set to this step, while the text shows the final
         * target from the first step onward.
         */
        private class GaugeStepRunnable implements Runnable {
            private final GaugeAnimationThread thread;
            private final int step;

            GaugeStepRunnable(GaugeAnimationThread thread, int step) {
                this.thread = thread;
                this.step = step;
            }

            @Override
            public void run() {
                this.thread.fragment.statsGauge.setValue(this.step);
                this.thread.fragment.gaugeValueText.setText(String.format("%d%%", this.thread.target));
            }
        }
    }
}
