/*
 * Builds the compose screen for a new post, a reply or a community post, chosen by the long "type"
 * extra, and hands the text and picked image paths to FileUploadServiceUtil for sending. Sending
 * starts by binding the service; onServiceConnected packs the activity state into a Bundle and
 * calls runSendWriter, and the service reports back through mServiceHandler, which closes the
 * screen. In write mode a target community is chosen from MainActivity.mTargetCommunityList, a
 * static list shared with other screens. That list is fetched from the server only while the
 * static MainActivity.communityList flag is false, and settingCommunityData sets the flag once it
 * has built the picker.
 */
package com.evladex.officetalk.feeds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evladex.officetalk.MainActivity;
import com.evladex.officetalk.R;
import com.evladex.officetalk.common.BaseActivity;
import com.evladex.officetalk.common.NaviWidget;
import com.evladex.officetalk.community.to.CommunityEntity;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.imageviewer.ImageEditorActivity;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.FileUploadServiceUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MsgWriteActivity extends BaseActivity {

    /**
     * Intent extra keys the caller uses to configure this screen. INTENT_TYPE and INTENT_MESSAGEID
     * are also reused as Bundle keys in the data sent to the upload service.
     */
    public static final String INTENT_TYPE = "type";
    public static final String INTENT_MESSAGEID = "message_id";
    public static final String INTENT_NAME = "recv_name";
    public static final String INTENT_USER_ID = "email";
    public static final String INTENT_COMMUNITYSEQ = "communityseq";
    public static final String INTENT_TITLE = "title";
    public static final int REQUEST_CODE_PICTURE_SELECT = 101;
    /**
     * Values for mActivityType. Write shows the target picker, photo buttons and notification
     * toggle. Reply hides the target and button layouts. Community wires neither.
     */
    public static final long TYPE_WRITE = 0;
    public static final long TYPE_REPLY = 1;
    public static final long TYPE_COMMUNITY = 2;
    private long mActivityType;
    private long mMessageSeq;
    private String mActivityTitle;
    private EditText m_etDoc;

    /**
     * Absolute paths of picked images, in pick order. It is created as an ArrayList, which the
     * cast in onServiceConnected relies on.
     */
    private List<String> mUploadImagePath;
    /**
     * Thumbnail views indexed by mUploadImageCount. Only slot 0 is registered in initialize.
     */
    private List<ImageView> mUploadImageThumnail;
    private LinearLayout mGallayButton;
    private LinearLayout mCameraButton;
    private ImageView mTargetListRightImage;
    private ImageView mTargetListLeftImage;
    /**
     * Index of the next free thumbnail slot, and the value sent to the service as "upload_count".
     */
    private int mUploadImageCount = 0;
    /**
     * Default message id when the caller supplies none.
     */
    private static final long NONEXIST = -1;
    private String mCommunitySeq;

    private LinearLayout mAlimLayout;
    private ImageView mAlimCheckBox;

    private FileUploadServiceUtil mServiceBinder = null;
    private ProgressDialog mProcDlg = null;
    private Button mTargetListContent;

    /**
     * Receives the upload service's result codes, since the service is handed this handler. Every
     * case dismisses the spinner first and ends the activity.
     */
    private Handler mServiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mProcDlg != null) mProcDlg.dismiss();
            switch (msg.what) {
            case 0:
                finish();
                break;
            case 1: //작업실패
                Toast.makeText(getBaseContext(),
                        MsgWriteActivity.this.getString(R.string.alert_send_msg_fail),
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 2: //작업성공
                Toast.makeText(getBaseContext(),
                        MsgWriteActivity.this.getString(R.string.alert_send_msg_complete),
                        Toast.LENGTH_SHORT).show();
                // Only the class inside the result intent differs between write and other types.
                // The caller sees RESULT_OK in both cases.
                Class<?> nextActivity = FeedActivity.class;
                if (mActivityType != TYPE_WRITE) nextActivity = FeedsDetailActivity.class;
                Intent intent = new Intent(MsgWriteActivity.this, nextActivity);
                setResult(android.app.Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    };

    /**
     * Sending happens here rather than in the button handler, because the service object exists
     * only once binding completes.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServiceBinder = ((FileUploadServiceUtil.MyBinder) service).getService();
            mServiceBinder.setActivityHandle(mServiceHandler);
            // Event location 1 is set while this screen is bound. onDestroy resets it to 0 before
            // unbinding.
            mServiceBinder.setEventLocation(1);
            String msg = m_etDoc.getText().toString();
            Intent i = new Intent(MsgWriteActivity.this, FileUploadServiceUtil.class);
            Bundle b = new Bundle();
            b.putLong(INTENT_TYPE, mActivityType);
            b.putString("message", msg);
            b.putStringArrayList("upload", (ArrayList<String>) mUploadImagePath);
            b.putLong(INTENT_MESSAGEID, mMessageSeq);
            b.putString("community_seq", mCommunitySeq);
            b.putString("community_name", mActivityTitle);
            // Reads the "Y"/"N" string kept in the checkbox's tag by the toggle listener. The tag
            // must be non-null here, or toString throws.
            b.putString("alim_yn", mAlimCheckBox.getTag().toString());
            b.putInt("upload_count", mUploadImageCount);
            i.putExtra("data", b);
            i.putExtra("action", 0);
            mServiceBinder.runSendWriter(i);
            // With images to upload, no spinner is shown at this point. For replies, or posts with
            // no images, the "sending" spinner covers the wait until mServiceHandler dismisses it.
            if (mActivityType == TYPE_REPLY || mUploadImagePath.size() == 0) {
                if (mProcDlg != null) {
                    mProcDlg.setMessage(MsgWriteActivity.this.getString(R.string.alert_sending_msg));
                    mProcDlg.show();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mServiceBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    /**
     * BaseActivity's destroy hook only finishes this activity.
     */
    @Override
    public void destroy() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false suppresses the options menu.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away, then nulled so late handler
        // messages skip it.
        if (mProcDlg != null) mProcDlg.dismiss();
        mProcDlg = null;
        // Unbinding is attempted only once the service has connected. If the user never pressed
        // send, mServiceBinder is still null and nothing is unbound.
        if (mServiceBinder != null) {
            mServiceBinder.setEventLocation(0);
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
        // Back always asks for confirmation first. Only "yes" finishes, and the draft text is not
        // saved here.
        case KeyEvent.KEYCODE_BACK:
            AlertDialog.Builder alertDeleteDlg = new AlertDialog.Builder(this);
            alertDeleteDlg.setMessage(getString(R.string.alert_message_write_back));
            alertDeleteDlg.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDeleteDlg.setNegativeButton(getString(R.string.label_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDeleteDlg.show();
            // The back key never reaches super.onKeyDown, so the confirmation dialog is the only
            // way this key leaves the screen.
            result = false;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(requestCode) {

        case REQUEST_CODE_PICTURE_SELECT:
            if(resultCode == android.app.Activity.RESULT_OK) {

                // ImageEditorActivity returns the chosen file path under "picture_result". An
                // empty or missing path, or a file that no longer exists, is ignored.
                String result = intent.getStringExtra("picture_result");
                if(result != null && !result.equals("")) {
                    if (FileUtil.isExistFile(result)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 decodes at a quarter of the width and height, so a
                        // 4000x3000 photo is decoded at 1000x750 before being scaled to the 30x30
                        // thumbnail.
                        options.inSampleSize = 4;
                        Bitmap bitmap = BitmapFactory.decodeFile(result, options);
                        // The thumbnail slot is chosen by mUploadImageCount. Because
                        // checkAddThumnail runs before each pick, the count is 0 at this point
                        // whenever one image had been picked before.
                        mUploadImageThumnail.get(mUploadImageCount).setImageBitmap(Bitmap.createScaledBitmap(bitmap , 30, 30 , true));
                        mUploadImageThumnail.get(mUploadImageCount).setVisibility(View.VISIBLE);

                        // ArrayList.add returns true, so the count rises by one for each stored
                        // path, for example from 0 to 1 after the first pick.
                        if (mUploadImagePath.add(result)) mUploadImageCount++;
                    }
                }
            }
            break;
        }
    }

    private void initialize() {
        Intent intentValue = getIntent();
        // A missing type defaults to TYPE_WRITE, and a missing message id to NONEXIST (-1).
        mActivityType = intentValue.getLongExtra(INTENT_TYPE, TYPE_WRITE);
        mMessageSeq = intentValue.getLongExtra(INTENT_MESSAGEID, NONEXIST);
        mCommunitySeq = intentValue.getStringExtra(INTENT_COMMUNITYSEQ);
        mActivityTitle = intentValue.getStringExtra(INTENT_TITLE);
        mUploadImagePath = new ArrayList<String>();
        mUploadImageThumnail = new ArrayList<ImageView>();
        // The spinner is created before initializeBody, because initializeWriteTargetList may show
        // it at once while loading targets.
        mProcDlg = new ProgressDialog(this);
        mProcDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        initializeNaviWidget();
        initializeBody();
        // This line must follow initializeBody, since the gallery thumbnail view exists only after
        // the messagewrite layout is inflated into layout_body.
        mUploadImageThumnail.add(0, (ImageView)findViewById(R.id.gallary_pic_1));
    }

    private void initializeNaviWidget() {
        NaviWidget naviWidget = (NaviWidget) findViewById(R.id.navigationbar);
        naviWidget.setRightBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Whitespace-only text counts as empty and gets a toast instead of a send.
                String _message = m_etDoc.getText().toString().trim();
                if (_message.length() > 0) sendStartService();
                else Toast.makeText(MsgWriteActivity.this,
                        MsgWriteActivity.this.getString(R.string.alert_send_msg_nomsg),
                        Toast.LENGTH_SHORT).show();
            }
        });
        naviWidget.setRightBtnSrc(getResources().getDrawable(R.drawable.navi_right_btn_img));
        naviWidget.setRightBtnText(getString(R.string.label_write_complete));

        // TYPE_COMMUNITY gets no navigation title from this method.
        if (mActivityType == TYPE_REPLY) naviWidget.setText(getString(R.string.label_reply));
        else if (mActivityType == TYPE_WRITE) naviWidget.setText(mActivityTitle);
    }

    private void initializeBody() {
        LinearLayout llBody = (LinearLayout)findViewById(R.id.layout_body);
        // Inflating into llBody attaches the layout, so the findViewById calls below resolve views
        // inside it.
        LayoutInflater.from(this).inflate(R.layout.messagewrite, llBody);
        m_etDoc = (EditText)findViewById(R.id.write_doc);
        mGallayButton = (LinearLayout)findViewById(R.id.write_gallarybtn);
        mCameraButton = (LinearLayout) findViewById(R.id.write_photobtn);
        mAlimCheckBox= (ImageView) findViewById(R.id.alrim_checked);
        mAlimLayout= (LinearLayout) findViewById(R.id.alrim_check_layout);
        if (mActivityType == TYPE_REPLY) {
            LinearLayout target = (LinearLayout) findViewById(R.id.write_target_layout);
            LinearLayout button = (LinearLayout) findViewById(R.id.button_layout);
            target.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else if (mActivityType == TYPE_WRITE) {
            mGallayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // checkAddThumnail always returns true, so this opens the editor each time
                    // after clearing any earlier pick.
                    if (checkAddThumnail()) {
                        Intent i = new Intent(MsgWriteActivity.this, ImageEditorActivity.class);
                        i.putExtra("call_type", "gallery");
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, REQUEST_CODE_PICTURE_SELECT);
                    }
                }
            });
            mCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (checkAddThumnail()) {
                        Intent i = new Intent(MsgWriteActivity.this, ImageEditorActivity.class);
                        i.putExtra("call_type", "camera");
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, REQUEST_CODE_PICTURE_SELECT);
                    }
                }
            });

            // Toggles the notification flag by swapping the checkbox image and its tag between "Y"
            // and "N". The tag is what gets sent as "alim_yn".
            mAlimLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mAlimCheckBox.getTag().equals("Y")) {
                        mAlimCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_off));
                        mAlimCheckBox.setTag("N");
                    } else {
                        mAlimCheckBox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_on));
                        mAlimCheckBox.setTag("Y");
                    }
                }
            });
            initializeWriteTargetList();
        }

        // Restores a cached draft into the editor when one is stored and not empty. This runs for
        // all three types.
        DisposablePreference dp = new DisposablePreference(this, null);
        if(dp.getMessageWriteCash() != null && !dp.getMessageWriteCash().equals(""))
            m_etDoc.setText(dp.getMessageWriteCash());
    }

    private void initializeWriteTargetList() {
        // The spinner shows only when a server fetch is needed, that is, while the shared list has
        // not been loaded yet.
        if (!MainActivity.communityList && mProcDlg != null) {
            mProcDlg.setMessage(getString(R.string.alert_send_target_load));
            mProcDlg.show();
        }
        // Handles the community list reply from ServerDataReader: 1 is a network error, 2 is
        // success with the list in msg.obj.
        Handler _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1: //network error
                    Toast.makeText(MsgWriteActivity.this, MsgWriteActivity.this.getString(
                            R.string.alert_server_connect_error_msg), Toast.LENGTH_SHORT).show();
                    if (mProcDlg != null) mProcDlg.dismiss();
                    break;
                case 2: //success
                    if (msg.obj != null) {
                        // The fetched list replaces the shared static list. An "all feed" entry
                        // with seq "0" is then put at index 0, which sortTargetCommunityName keeps
                        // in first place.
                        MainActivity.mTargetCommunityList = (ArrayList<CommunityEntity>)msg.obj;
                        CommunityEntity ourFeed = new CommunityEntity();
                        ourFeed.setName(MsgWriteActivity.this.getString(R.string.label_all_feed));
                        ourFeed.setCommunitySeq("0");
                        MainActivity.mTargetCommunityList.add(0, ourFeed);
                        sortTargetCommunityName(MainActivity.mTargetCommunityList);
                        settingCommunityData();
                    }
                    if (mProcDlg != null) mProcDlg.dismiss();
                    break;
                }
            }
        };
        // Once the flag is true, the cached shared list is reused with no network call or spinner.
        if (MainActivity.communityList) settingCommunityData();
        else {
            ServerDataReader sdr = new ServerDataReader(this, _handler);
            // The request is keyed by the locally stored member's key with the "target" option.
            sdr.communityList(LocalDataReader.getMemberLocal(this).getKey(), null, "target");
        }
    }

    private void settingCommunityData() {
        // The local copy keeps the same order as the shared list, so the row tags in createDialog
        // index both lists the same way.
        final ArrayList<CommunityEntity> list = new ArrayList<CommunityEntity>();
        int curCom = -1;
        for(int i = 0; i < MainActivity.mTargetCommunityList.size(); i++) {
            // Finds the position of the preselected community. If several entries share the seq,
            // the last one wins. With no match, curCom stays -1 and the button text is left
            // unchanged.
            if (MainActivity.mTargetCommunityList.get(i).getCommunitySeq().equals(mCommunitySeq)) {
                curCom = i;
            }
            list.add(MainActivity.mTargetCommunityList.get(i));
        }

        mTargetListContent = (Button) findViewById(R.id.write_to);
        mTargetListRightImage = (ImageView) findViewById(R.id.community_right);
        mTargetListLeftImage = (ImageView) findViewById(R.id.community_left);
        // Marks the shared list as loaded, so later openings of this screen skip the server fetch.
        MainActivity.communityList = true;
        LinearLayout targetLayout = (LinearLayout) findViewById(R.id.select_community_linear);
        targetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog(list);
            }
        });
        // The touch listener only swaps button artwork and returns false, so the click listener
        // above still fires.
        targetLayout.setOnTouchListener(mTouchCoummunityNameLister);
        if (curCom >= 0) {
            mTargetListContent.setText(StringUtil.elipSize(list.get(curCom).getName().toString(), 10));
            // Seq "0" is the "all feed" entry, for which the notification toggle is hidden but
            // keeps its space.
            if (list.get(curCom).getCommunitySeq().equals("0")) mAlimLayout.setVisibility(View.INVISIBLE);
            else mAlimLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reorders targets as: element 0 first, then entries of type "community", then "department".
     * Entries of any other type are dropped. For example, [All, deptA, commB, commC] becomes [All,
     * commB, commC, deptA].
     */
    private void sortTargetCommunityName(ArrayList<CommunityEntity> list) {
        ArrayList<CommunityEntity> targetName = new ArrayList<CommunityEntity>();
        ArrayList<CommunityEntity> targetNameCummunity = new ArrayList<CommunityEntity>();
        ArrayList<CommunityEntity> targetNameDepartment = new ArrayList<CommunityEntity>();
        for(int i = 0; i < list.size(); i++) {
            // Index 0 is placed first without checking its type, because the caller has just
            // inserted the "all feed" entry there.
            if (i == 0) {
                targetName.add(list.get(i));
            } else if (list.get(i).getCommunityType().equals("community")) {
                targetNameCummunity.add(list.get(i));
            } else if (list.get(i).getCommunityType().equals("department")) {
                targetNameDepartment.add(list.get(i));
            }
        }
        if (targetNameCummunity != null && targetNameCummunity.size() != 0) {
            targetName.addAll(targetNameCummunity);
        }
        if (targetNameDepartment != null && targetNameDepartment.size() != 0) {
            targetName.addAll(targetNameDepartment);
        }
        // Clearing the old list does not affect targetName, which already holds the entries. The
        // shared field then points to a fresh copy.
        MainActivity.mTargetCommunityList.clear();
        MainActivity.mTargetCommunityList = (ArrayList<CommunityEntity>)targetName.clone();
    }

    private void createDialog(final ArrayList<CommunityEntity> list) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.community_name_list);
        ListView cummunityNames = (ListView)dialog.findViewById(R.id.community_name);
        // The adapter is given mCommunitySeq, the community selected at the time the dialog opens.
        final CummunityNameListAdapter communityNameListAdapter = new CummunityNameListAdapter(this, list, mCommunitySeq);
        cummunityNames.setAdapter(communityNameListAdapter);
        // A color value of 0 makes the dialog window background fully transparent, so only the
        // list layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        communityNameListAdapter.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds its position as a string, used to index the shared list.
                // For example, tag "2" selects the third target in sorted order.
                String target = StringUtil.elipSize(MainActivity.mTargetCommunityList.get(
                        Integer.parseInt(v.getTag().toString())).getName(), 10);
                mTargetListContent.setText(target);
                mCommunitySeq = MainActivity.mTargetCommunityList.get(
                        Integer.parseInt(v.getTag().toString())).getCommunitySeq();
                // The selected name becomes mActivityTitle, which is sent to the service as
                // "community_name".
                mActivityTitle = MainActivity.mTargetCommunityList.get(
                        Integer.parseInt(v.getTag().toString())).getName();
                if (mCommunitySeq.equals("0")) mAlimLayout.setVisibility(View.INVISIBLE);
                else mAlimLayout.setVisibility(View.VISIBLE);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Clears all picked paths and hides every thumbnail before a new pick, so at most one image is
     * kept. The count is lowered only once, for example from 1 to 0, even though the whole path
     * list is emptied.
     */
    private Boolean checkAddThumnail() {
        if (mUploadImagePath.size() > 0) {
            Iterator<String> iter = mUploadImagePath.iterator();
            while (iter.hasNext()) {
                iter.next();
                iter.remove();
            }
            mUploadImageCount--;
        }
        for (int i = 0; i < mUploadImageThumnail.size(); i++) {
            ImageView iv = mUploadImageThumnail.get(i);
            // Resource id 0 clears the image on the view.
            iv.setImageResource(0);
            iv.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Switches the target selector's three images between touched and normal artwork on press and
     * release.
     */
    private View.OnTouchListener mTouchCoummunityNameLister = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTargetListRightImage.setImageResource(R.drawable.btn_select_right_touch);
                mTargetListLeftImage.setImageResource(R.drawable.btn_select_left_touch);
                mTargetListContent.setBackgroundResource(R.drawable.btn_select_bg_touch);
                break;
            case MotionEvent.ACTION_UP:
                mTargetListRightImage.setImageResource(R.drawable.btn_select_right_normal);
                mTargetListLeftImage.setImageResource(R.drawable.btn_select_left_normal);
                mTargetListContent.setBackgroundResource(R.drawable.btn_select_bg_normal);
                break;
            }
            return false;
        }
    };

    private void sendStartService() {
        // BIND_AUTO_CREATE starts the service if needed. Nothing is sent until mConnection's
        // onServiceConnected runs.
        bindService(new Intent(this, FileUploadServiceUtil.class), mConnection, Context.BIND_AUTO_CREATE);
    }
}
