/*
 * Sits between the chat-room list screen and its data sources, reporting every result to the
 * screen's Handler with arg1 set to 1. It loads the room list from SQLite through ChatDBTask,
 * refreshes and deletes rooms through the shared ChatListWorker, and downloads a user image into
 * the cache folder. It also builds the Intents that open a chat room or the member picker. The
 * only changing state is the progress dialog: deleteChatRoom creates and shows it, the worker's
 * reply 1 dismisses it, and destroy releases it.
 */
package com.evladex.officetalk.muc.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.R;
import com.evladex.officetalk.datamanager.ServerDataReader;
import com.evladex.officetalk.entity.ImageEntity;
import com.evladex.officetalk.members.MemberActivity;
import com.evladex.officetalk.muc.MessageTalkChatActivity;
import com.evladex.officetalk.muc.model.ChatDBTask;
import com.evladex.officetalk.muc.to.ChatListCItem;
import com.evladex.officetalk.muc.to.ChatMemberItem;
import com.evladex.officetalk.muc.worker.ChatListWorker;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;
import com.evladex.officetalk.util.BitmapUtil;
import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;
import com.evladex.officetalk.util.StringUtil;

import java.util.ArrayList;

public class MessageTalkRoomController {

    /**
     * The what code for the local SQLite room list. The other codes posted by this class are
     * literals: 1 for worker reply 0, 2 for worker reply 1, and 3 for a saved image.
     */
    public static final int MSG_CHATLIST = 0;

    public static final int MSG_DELETE_ROOM = 1;

    /**
     * Must be an Activity when callTalkerSelecterActivity is used, because that method casts it.
     */
    private Context mContext;

    private Handler mHandler;

    /**
     * Null until deleteChatRoom runs, and null again after destroy.
     */
    private ProgressDialog mProgDialog = null;

    public MessageTalkRoomController(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void destroy() {
        if (mProgDialog != null)
            mProgDialog.dismiss();

        mProgDialog = null;
    }

    public void initChatList() {
        getChatListFromSqlite();
    }

    /**
     * The result comes back later on mPHandler, not from this call.
     */
    public void resumeChatList() {
        ChatListWorker clw = ChatListWorker.getInstance(mContext, mPHandler);
        clw.getChatListCommand();
    }

    /**
     * Turns ChatListWorker replies into messages for the screen's Handler and passes the reply
     * object through unchanged.
     */
    private PlaymateHandler mPHandler = new PlaymateHandler() {
        @Override
        public void handleMessage(PlaymateMessage msg) {
            switch(msg.what) {
                case 0:
                    mHandler.sendMessage(Message.obtain(mHandler, 1, 1, 0, msg.obj));
                    break;
                case 1:
                    // Reply 1 closes the spinner that deleteChatRoom opened, if one exists.
                    if (mProgDialog != null)
                        mProgDialog.dismiss();
                    mHandler.sendMessage(Message.obtain(mHandler, 2, 1, 0, msg.obj));
                    break;
            }
        }
    };

    /**
     * Queues a GET_CHAT_LIST task. Its result is a ChatListCTO marked "100", or an empty one
     * marked "0004" when the store returned nothing.
     */
    private void getChatListFromSqlite() {
        ISqliteTaskCallback callback = new ISqliteTaskCallback() {
            @Override
            public Object getResultObject() {
                return null;
            }

            @Override
            public int getResultCommand() {
                return 0;
            }

            @Override
            public void callbackSqliteTaskComplete(int request, Object result, int SDcard_count, int internalSDcard_count) {
                // Sent as MSG_CHATLIST whatever the request code is, so the screen sees only the
                // result object.
                mHandler.sendMessage(Message.obtain(mHandler, MSG_CHATLIST, 1, 0, result));
            }
        };
        ChatDBTask chatDB = new ChatDBTask(mContext, callback);
        chatDB.getChatList();
    }

    /**
     * Shows the spinner before sending the delete command, so it stays up until the worker answers
     * with reply 1.
     */
    public void deleteChatRoom(ChatListCItem item) {
        ChatListWorker clw = ChatListWorker.getInstance(mContext, mPHandler);

        String chatType = item.getChatType();
        String chatSeq = item.getChatSeq();

        mProgDialog = new ProgressDialog(mContext);
        mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        mProgDialog.setMessage(mContext.getString(R.string.alert_chat_room_deleteing));
        if (mProgDialog != null)
            mProgDialog.show();

        clw.deleteChatRoomCommand(chatType, chatSeq);
    }

    /**
     * With exactly one member, opens a one-to-one chat ("S") keyed by that member's seq. Otherwise
     * it opens a group chat ("M") and counts one more than the selection in the title; for
     * example, 3 selected members give the label with "4". A null list also takes the group
     * branch.
     */
    public void callMessageTalkChatActivityForMUC(ArrayList<ChatMemberItem> selectedNewChatMember) {
        Intent MUCIntenet = new Intent(mContext, MessageTalkChatActivity.class);

        if (selectedNewChatMember != null && selectedNewChatMember.size() == 1) {
            MUCIntenet.putExtra("chat_type", "S");
            MUCIntenet.putExtra("userid", selectedNewChatMember.get(0).getMemberSeq());
            MUCIntenet.putExtra("username", selectedNewChatMember.get(0).getMemberName());
            MUCIntenet.putExtra("userimage", selectedNewChatMember.get(0).getMemberImage());
            MUCIntenet.putExtra("usercombinename", selectedNewChatMember.get(0).getJobTitle());
        } else {
            MUCIntenet.putExtra("chat_type", "M");
            int memberCount = selectedNewChatMember.size() + 1;
            MUCIntenet.putExtra("username", mContext.getString(R.string.label_groupchat_people, Integer.toString(memberCount)));
            MUCIntenet.putExtra("users", selectedNewChatMember);
        }

        mContext.startActivity(MUCIntenet);
    }

    /**
     * Reopens an existing room. Type "S" is titled with the buddy's name, and any other type,
     * including null, uses the group label with the stored member count. Here "userid" carries the
     * chat seq rather than a member seq.
     */
    public void callMessageTalkChatActivity(ChatListCItem clc) {
        if (clc != null) {
            String chatName = null;
            Intent intent = null;

            if (clc.getChatType() != null && clc.getChatType().equals("S")) {
                chatName = clc.getBuddyName();
            } else {
                chatName = mContext.getString(R.string.label_groupchat_people, clc.getMemberCount());
            }

            intent = new Intent(mContext, MessageTalkChatActivity.class);
            intent.putExtra("userid", clc.getChatSeq());
            intent.putExtra("chat_type", clc.getChatType());
            intent.putExtra("username", chatName);
            intent.putExtra("userimage", clc.getBuddyImage());
            intent.putExtra("usercombinename", clc.getBuddyCombineName());

            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the member picker with an empty preselection and type 4L. The choice returns to the
     * host Activity under request code 100.
     */
    public void callTalkerSelecterActivity() {

        Intent talkerSelectIntent = new Intent(mContext, MemberActivity.class);
        ArrayList<ChatMemberItem> sizeZeroData = new ArrayList<ChatMemberItem>();

        talkerSelectIntent.putExtra("currentSelectedUser", sizeZeroData);
        talkerSelectIntent.putExtra("type", 4L);

        ((Activity) mContext).startActivityForResult(talkerSelectIntent, 100);
    }

    /**
     * ServerDataReader answers on _handler. On code 2 with an ImageEntity, the bitmap is saved
     * under DIR_USER_IMAGE with the file name taken from its URL, and then what 3 is posted with
     * no object. For a null or empty URL, no request is made and nothing is posted.
     */
    public void downloadImage(String imageURL) {
        Handler _handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        if (msg.obj == null)
                            break;
                        ImageEntity ie = new ImageEntity();

                        // The cast replaces the ImageEntity created just above.
                        ie = (ImageEntity) msg.obj;

                        String filename = FileUtil.DIR_USER_IMAGE + StringUtil.getFileNameExtractFromURL(ie.getURL());

                        BitmapUtil.saveBitmaptoCacheFile(ie.getBitmap(), filename);

                        mHandler.sendMessage(Message.obtain(mHandler, 3, 1, 0, null));
                        break;
                }
            }
        };
        ServerDataReader clsServerDataReader = new ServerDataReader(mContext, _handler);
        if (imageURL != null && !imageURL.isEmpty())
            clsServerDataReader.getImageEntity(imageURL);
    }
}
