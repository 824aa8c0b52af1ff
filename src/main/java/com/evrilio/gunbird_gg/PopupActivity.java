/*
 * Shows a dimmed full-screen event popup chosen by the Type extra, keeps it open only while the
 * current time falls inside that type's fixed start and end times, and closes it from its close
 * button.
 */
package com.evrilio.gunbird_gg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PopupActivity extends Activity implements View.OnClickListener {
	ImageButton _closeBTN;
	int m_Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		m_Type = getIntent().getIntExtra("Type", 0);
		// Type 0 means no popup, so the activity finishes before any window setup.
		if(m_Type == 0) {
			finish();
			return;
		}
			// Called before setContent because Android rejects window features requested after
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	      
	        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	        lpWindow.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND; 
	        lpWindow.dimAmount = 0.7f;
	        getWindow().setAttributes(lpWindow);
	        setContent();
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}
	private void setContent(){
			// Both bounds default to the moment of creation, so for any type other than 1, or
			// after a failed parse, EndDate is not after nowDate; EndDate.after(nowDate) is then
			// false and the popup finishes.
			Date StartDate = new Date();
			Date EndDate = new Date();
			long now = System.currentTimeMillis();
			Date nowDate = new Date(now);
			if(m_Type == 1){
				setContentView(R.layout.popup_event_1);
				SimpleDateFormat startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					StartDate = startDate.parse("2016-07-29 06:00:00");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				SimpleDateFormat endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					EndDate = endDate.parse("2016-08-24 18:00:00");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// The popup stays open only strictly between the two bounds, and only then is the
			// close button wired.
			if(StartDate.before(nowDate) && EndDate.after(nowDate)){
					_closeBTN = (ImageButton)findViewById(R.id.popup_close_btn);
					_closeBTN.setOnClickListener(this);
			}else{
				finish();
			}
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.popup_close_btn:
				finish();
			default:
				break;
		}
	}
}
