package app.calendar.meeting;

import java.util.Locale;

// Shows the elapsed pause time as h:mm:ss and re-posts itself every second.
public class ElapsedTimeTicker implements Runnable {
    public final PausedTimerFragment pauseFragment;

    public ElapsedTimeTicker(PausedTimerFragment fragment) {
        this.pauseFragment = fragment;
    }

    @Override
    public void run() {
        // Shows the count before incrementing it, so the first tick shows the restored value. For
        // example, 3725 s renders as 1:02:05.
        long seconds = pauseFragment.elapsedSeconds;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;

        String formattedTime = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, secs);
        pauseFragment.timerText.setText(formattedTime);

        pauseFragment.elapsedSeconds++;
        // Re-posts itself until onStop clears timerHandler's callbacks.
        pauseFragment.timerHandler.postDelayed(this, 1000L);
    }
}
