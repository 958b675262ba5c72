package app.calendar.meeting;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import com.zalsarel.cyrador.R;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Pause-screen timer. The count carries over between visits through the MILIS and SECONDS
 * preferences, which onStop writes and onResume reads.
 */
public class PausedTimerFragment extends Fragment {
    public TextView timerText;
    public Handler timerHandler;
    public long elapsedSeconds = 0L;
    public long resumeTime = 0L;
    public long pausedTime = 0L;
    public long offsetSeconds = 0L;
    public long storedSeconds = 0L;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_pause, container, false);
        TextView reasonText = view.findViewById(R.id.reason_text);
        TextView aboveText = view.findViewById(R.id.above_text);
        this.timerText = view.findViewById(R.id.time_View);

        reasonText.setText(PrefsManager.getInstance().prefs.getString("PAUSE_REASON", ""));
        Objects.requireNonNull(CommonUtils.getInstance());
        aboveText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Montserrat_Medium.ttf"));
        Objects.requireNonNull(CommonUtils.getInstance());
        reasonText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));
        Objects.requireNonNull(CommonUtils.getInstance());
        timerText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        // A MILIS of 0 means no stop time was recorded, so offsetSeconds keeps its previous value,
        // which starts at 0.
        pausedTime = Math.abs(PrefsManager.getInstance().prefs.getLong("MILIS", 0L));
        // Add the time spent away since the last stop to the stored count
        if (pausedTime != 0L) {
            offsetSeconds = (resumeTime - pausedTime) / 1000L;
        }
        storedSeconds = Math.abs(PrefsManager.getInstance().prefs.getLong("SECONDS", 0L));
        // For example, a saved SECONDS of 120 plus 30 s away resumes at 150, so time spent off
        // this screen is counted.
        elapsedSeconds = storedSeconds + offsetSeconds;
        // A new Handler is made on every resume; onStop clears its callbacks so that only one ticker
        // runs.
        timerHandler = new Handler();
        timerHandler.post(new ElapsedTimeTicker(this));
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor millisEditor = PrefsManager.getInstance().prefs.edit();
        // The stop time and the count are saved together so the next onResume can add the time spent
        // away.
        millisEditor.putLong("MILIS", System.currentTimeMillis());
        millisEditor.apply();
        SharedPreferences.Editor secondsEditor = PrefsManager.getInstance().prefs.edit();
        secondsEditor.putLong("SECONDS", elapsedSeconds);
        secondsEditor.apply();
        // timerHandler is still null if onStop runs before any onResume.
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
    }
}
