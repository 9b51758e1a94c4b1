package com.evladex.officetalk.muc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evladex.officetalk.R;

/**
 * Pop-up ChatMessageCabinet starts when a direct message arrives while the screen is off. It turns
 * the screen on over the lock screen and says a new message came in; confirm opens the chat room
 * list (shown once the device is unlocked), cancel closes the pop-up.
 */
public class PopupDirectMesaage extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.popup_directmessage);

		Button confirm = (Button) findViewById(R.id.popup_direct_msg_confirm_btn);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PopupDirectMesaage.this, MessageTalkRoomActivity.class));
				finish();
			}
		});

		Button cancel = (Button) findViewById(R.id.popup_direct_msg_cancle_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
