package com.caldaza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/** Shows the time left until its base time, each second, and tells its listener when none is left. */
public class CountdownChronometer extends TextView {

	public interface CountdownListener {

		void done();
	}

	private long base;
	private CountdownListener countdownListener;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The end time, in milliseconds since the epoch on the {@link Calendar} clock. */
	public void setBase(long base) {
		this.base = base;
	}

	public void setCountdownListener(CountdownListener countdownListener) {
		this.countdownListener = countdownListener;
	}

	public void start() {
		removeCallbacks(tick);
		update();
	}

	private void update() {
		long left = (base - Calendar.getInstance().getTimeInMillis() + 999) / 1000;
		if (left <= 0) {
			setText("00:00:00");
			if (countdownListener != null) {
				countdownListener.done();
			}
			return;
		}
		String time = String.format(Locale.US, "%02d:%02d:%02d", left / 3600 % 24, left / 60 % 60, left % 60);
		setText(left >= 86400 ? left / 86400 + "d " + time : time);
		postDelayed(tick, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(tick);
	}
}
