/*
 * Shows four alarm toggles and keeps them in line with both the stored settings and the server. On
 * creation the toggles take the stored values; when a server read then returns what 2, it replaces
 * both the stored and the shown values. Each click sends only that toggle's key and new state to
 * the server through updateSetting. updateSetting shows a spinner until the reply, toasts the
 * outcome and, on a reply object of 100, writes the new flag into the stored settings.
 */
package com.evladex.officetalk.configuration;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.configuration.to.SettingEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.datamanager.ServerDataWrite;

public class AlarmSetting extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initialize();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	/* initialize */
	
	private void initialize() {
		initializeNaviWidget();
		initializeBody();
	}
	
	
	private void initializeNaviWidget() {
	    NaviWidget naviWidget = (NaviWidget) findViewById(R.id.navigationbar);
	    naviWidget.setText(getString(R.string.activity_title_alim_config));
	}
	
	
	private void initializeBody() {
		
		// The alarm layout is inflated into this container, which is why the toggles below can be
		// found through the activity once inflation is done.
		LinearLayout llBody = (LinearLayout) findViewById(R.id.layout_body);	
		
    	LayoutInflater li = LayoutInflater.from(this);
    	li.inflate(R.layout.alarm_setting, llBody);
    	
        //저장된 설정값에 따라 버튼을 초기화 한다.
        ToggleButton reply    = (ToggleButton) findViewById(R.id.setting_tbtn1);
        ToggleButton like     = (ToggleButton) findViewById(R.id.setting_tbtn2);
        ToggleButton buddy    = (ToggleButton) findViewById(R.id.setting_tbtn3);
        ToggleButton talk     = (ToggleButton) findViewById(R.id.setting_tbtn4);
        // Each line reads the stored configuration again, and its getters return booleans for
        // setChecked.
        reply.setChecked(LocalDataReader.getConfigure(this).getReply());
        like.setChecked(LocalDataReader.getConfigure(this).getLike());
        buddy.setChecked(LocalDataReader.getConfigure(this).getBuddy());
        talk.setChecked(LocalDataReader.getConfigure(this).getTalk());

        // The stored settings show first; the server's, once read, are stored and shown.
        new ServerDataReader(this, new Handler() {
            public void handleMessage(Message message) {
                // Only what 2 is handled, with a SettingEntity in obj; any other message leaves
                // the stored values on screen.
                if (message.what == 2) {
                    SettingEntity se = (SettingEntity) message.obj;
                    // The server values are stored before the toggles change, so a reopened screen
                    // starts from them.
                    LocalDataWriter.setConfigureFlags(AlarmSetting.this, se);
                    reply.setChecked(se.getReply());
                    like.setChecked(se.getLike());
                    buddy.setChecked(se.getBuddy());
                    talk.setChecked(se.getTalk());
                }
            }
        }).alarmRead(LocalDataReader.getMemberLocal(this).getKey());
        
        //토글버튼을 클릭했을때 서버에 변경된 값을 저장한다.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton t = (ToggleButton) v;
                // These key names must match the ones tested in updateSetting's reply handler,
                // where any other name falls through to talk.
                updateSetting("reply", t.isChecked());
            }
        });
        
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton t = (ToggleButton) v;
                updateSetting("like", t.isChecked());
                
            }
        });
        
        buddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton t = (ToggleButton) v;
                updateSetting("buddy", t.isChecked());
            }
        });
        
        talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleButton t = (ToggleButton) v;
                updateSetting("talk", t.isChecked());
            }
        });
	}
	
    /**
     * Sends one changed flag to the server and handles the reply on a Handler bound to the
     * clicking thread; the toggle keeps its clicked state whatever the reply.
     */
    private void updateSetting(final String key, final boolean value) {
        
        final ProgressDialog progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(getString(R.string.alert_server_data_loading_msg));
        progDialog.show();
		
        Handler _handler = new Handler() {
            public void handleMessage(Message message) {
            	// Both handled cases dismiss the dialog, and any other what leaves it showing.
            	switch (message.what) {
            		case 1:
                		progDialog.dismiss();
                		Toast.makeText(AlarmSetting.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();
						break;
            		case 2:
                		progDialog.dismiss();
                		if(message.obj != null) {
                			// obj must be an Integer here, and only 100 counts as success; for
                			// example, 100 gives a toast that starts with the key, such as "like"
                			// followed by the completion text.
                			if((Integer)message.obj == 100) {
                    			Toast.makeText(AlarmSetting.this, key + getString(R.string.alert_sync_config_sync_complete), Toast.LENGTH_SHORT).show();
                    			// The accepted change is stored too, so the screen shows it when reopened.
                    			SettingEntity se = LocalDataReader.getConfigure(AlarmSetting.this);
                    			// The stored flags are strings, so true is written as "1" and
                    			// false as "0".
                    			String flag = value ? "1" : "0";
                    			if (key.equals("reply")) se.setReply(flag);
                    			else if (key.equals("like")) se.setLike(flag);
                    			else if (key.equals("buddy")) se.setBuddy(flag);
                    			else se.setTalk(flag);
                    			// Written only on success, so a failed write leaves the stored
                    			// value as it was.
                    			LocalDataWriter.setConfigure(AlarmSetting.this, se);
                			}
                			else {
                        		Toast.makeText(AlarmSetting.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();                				
                			}
                		}
                		else {
                    		Toast.makeText(AlarmSetting.this, getString(R.string.alert_sync_config_sync_fail), Toast.LENGTH_SHORT).show();
                		}
						break;
            		default:
                		break;
            	}
            };
        };

        ServerDataWrite sdw = new ServerDataWrite(this, _handler);
        // The stored member's key is sent together with the toggle name and its new state.
        String strKey = LocalDataReader.getMemberLocal(this).getKey();
        sdw.writeAlarm(strKey, key, value);  
    }
}
