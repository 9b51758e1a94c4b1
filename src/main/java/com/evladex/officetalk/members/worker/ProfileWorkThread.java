/*
 * Runs one profile request per thread, chosen by mCommand: member info, the first or a later page
 * of a user's posts, an image download, or a buddy write. Results go to the activity Handler with
 * what equal to the command constant. Callers set the handler, the command and the fields it reads
 * (user sequence, skip count, image URL, buddy type) before starting. Info, image and buddy
 * replies use arg1 2 for a good result and 1 otherwise, while post replies carry arg1 0 with the
 * raw reply. Every handled callback calls completeWork, which clears the static instance so
 * getInstance hands out a fresh thread.
 */
package com.evladex.officetalk.members.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evladex.officetalk.datamanager.IServerDataCallBack;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.datamanager.ServerDataReaderWithInterface;
import com.evladex.officetalk.datamanager.ServerDataWriteWithInterface;
import com.evladex.officetalk.feeds.model.FeedServerModel;
import com.evladex.officetalk.feeds.model.IFeedServerCallBackListener;
import com.evladex.officetalk.members.model.IMemberServerCallBackListener;
import com.evladex.officetalk.members.model.MemberServerModel;
import com.evladex.officetalk.members.to.MemberInfoTO;

public class ProfileWorkThread extends Thread {
    
    public final static int REQUEST_USER_INFO = 0;
    public final static int REQUEST_USER_POST = 1;
    public final static int MORE_USER_POST    = 2;
    public final static int REQUEST_IMAGE     = 3;
    public final static int REQUEST_BUDDY     = 4;
    /**
     * Page size sent as the maximum count for both the first and the later post requests.
     */
    public final static String MAX_DATA_COUNT = "50";
    
    private Context mContext = null;
    private static ProfileWorkThread mInstance = null;
    private Handler mActivityHandler;
    private boolean mActivityAlive ;
    /**
     * Set true when run starts and never reset, so getInstance can tell an instance that has
     * already run from one not yet started.
     */
    private boolean mRunningThread = false;
    private boolean mInstanceAlive = false;
    private int mCommand;
    private String mUserSeq;
    private String mSkipResultCount;
    private String mImageUrl;
    private String mRequestBuddyType;
    
    public static ProfileWorkThread getInstance(Context context) {
        if(mInstance == null)
        {
            mInstance = new ProfileWorkThread(context);
        }
        else
        { 
            // An instance that has run but is marked not alive is replaced. One never started, or
            // still alive, is returned unchanged and its setters are reused.
            if(!mInstance.mInstanceAlive && mInstance.mRunningThread)
            {
                mInstance = new ProfileWorkThread(context);
            }
        }
        return mInstance;
    }
    
    public void setInstanceAlive(boolean bool) {
        this.mInstanceAlive = bool;
    }
    
    public boolean getInstanceAlive() {
        return mInstanceAlive;
    }
    
    /**
     * Setting a handler also turns delivery on; finishActivity turns it off, and every callback
     * checks it before sending.
     */
    public void setHandler(Handler h) {
        this.mActivityHandler = h;
        this.mActivityAlive = true;
    }
    
    public void finishActivity() {
        this.mActivityAlive = false;
    }
    
    public void setCommand(int p) {
        this.mCommand = p;
    }
    
    public void setUserSeq(String userSeq)
    {
        mUserSeq = userSeq;
    }
    
    public void setSkipResultCount(String count)
    {
        mSkipResultCount = count;
    }
    
    public void setImageUrl(String url)
    {
        mImageUrl = url;
    }
    
    public void setRequestBuddyType(String type)
    {
        mRequestBuddyType = type;
    }
    
    public ProfileWorkThread (Context context) {
        this.mContext = context;
    }
    
    @Override
    public void run()
    {
        mRunningThread = true;
        // getInstance reads both flags to decide whether this instance can still be handed out.
        mInstanceAlive = true;
        
        switch (mCommand)
        {

        case REQUEST_USER_INFO:
            requestUserInfo();
            break;
            
        case REQUEST_USER_POST:
            requestUserPost();
            break;
            
        case MORE_USER_POST:
            requestUserPostMore();
            break;
            
        case REQUEST_IMAGE:
            requestImage();
            break;
            
        case REQUEST_BUDDY:
            requestBuddy();
            break;
            
        default:
            break;
        }
        super.run();
    }
    
    /** Thread 수행 후 기존 Instance 삭제 */
    public void completeWork() {
        mInstanceAlive = false;
        
        // Only the shared reference is cleared. This object keeps its handler and flags, so a
        // callback that calls completeWork before sending still reports normally.
        mInstance = null;
    }

    private void requestUserInfo()
    {
        IMemberServerCallBackListener callback = new IMemberServerCallBackListener(){

            @Override
            public void onResponseComplete(int pType, Object obj, int arg1, int arg2)
            {
                Log.i("INFO", "getMemberInfo onResponseComplete _object=" + obj);
                
                // Here and in requestBuddy the work is ended before reporting; the posts and image
                // callbacks report first. Either order sends through this object's own fields.
                completeWork();
                
                if(mActivityAlive)
                {
                    if(obj instanceof MemberInfoTO)
                    {
                        MemberInfoTO mito = (MemberInfoTO)obj;
                        
                        // Result "100" gives arg1 2, and any other result gives arg1 1; both carry
                        // mito.getInfo(). A reply that is not a MemberInfoTO sends nothing but
                        // still ends the work.
                        if(mito.getResult().equals("100")) 
                        {
                            mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_USER_INFO, 2, 0, mito.getInfo()));
                        }else{
                            mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_USER_INFO, 1, 0, mito.getInfo()));
                        }
                    }
                }
            }

            public Object getResponseObject()
            {
                return null;
            };
        };
        
        MemberServerModel msm = new MemberServerModel(callback, mContext);
        msm.getMemberInfo(LocalDataReader.getMemberLocal(mContext).getKey(), mUserSeq);
    }
    
    private void requestUserPost()
    {
        IFeedServerCallBackListener callback = new IFeedServerCallBackListener()
        {
            @Override
            public void onResponseComplete(int _what, Object obj, int _arg1, int _arg2)
            {
                if(mActivityAlive)
                {
                    // The raw reply goes out with arg1 0; the receiver tells first pages from
                    // later ones by what REQUEST_USER_POST versus MORE_USER_POST.
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_USER_POST, 0, 0, obj));
                }
                
                completeWork();
            }

            public Object getResponseObject()
            {
                return null;
            };
        };
        
        FeedServerModel fsm = new FeedServerModel(mContext, callback);
        // The first page always skips "0".
        fsm.getUserPost(LocalDataReader.getMemberLocal(mContext).getKey(), "0", MAX_DATA_COUNT, mUserSeq);
    }
    
    private void requestUserPostMore()
    {
        IFeedServerCallBackListener callback = new IFeedServerCallBackListener()
        {
            @Override
            public void onResponseComplete(int _what, Object obj, int _arg1, int _arg2)
            {
                if(mActivityAlive)
                {
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, MORE_USER_POST, 0, 0, obj));
                }
                
                completeWork();
            }

            public Object getResponseObject()
            {
                return null;
            };
        };
        
        FeedServerModel fsm = new FeedServerModel(mContext, callback);
        // Same request as the first page, but with the skip count from setSkipResultCount in place
        // of "0".
        fsm.getUserPost(LocalDataReader.getMemberLocal(mContext).getKey(), mSkipResultCount, MAX_DATA_COUNT, mUserSeq);
    }
    
    private void requestImage()
    {
        IServerDataCallBack sdcb = new IServerDataCallBack()
        {

            // Start and progress events are ignored; only error and complete report and end the
            // work.
            @Override
            public void callbackServerDataStartProgress(Object obj,int arg1, int arg2){}
            @Override
            public void callbackServerDataStart(Object obj,int arg1, int arg2){}
            @Override
            public void callbackServerDataProgress(Object obj,int arg1, int arg2){}

            @Override
            public void callbackServerDataError(Object obj, int arg1, int arg2)
            {
                if(mActivityAlive)
                {
                    // Error gives arg1 1 and complete gives arg1 2, each with the callback's
                    // object.
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_IMAGE, 1, 0, obj));
                }
                completeWork();
            }

            @Override
            public void callbackServerDataComplete(Object obj, int arg1, int arg2)
            {
                if(mActivityAlive)
                {
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_IMAGE, 2, 0, obj));
                }
                completeWork();
            }
            
        };
        
        ServerDataReaderWithInterface sdr = new ServerDataReaderWithInterface(mContext, sdcb);
        sdr.getImage(mImageUrl);
    }
    
    private void requestBuddy()
    {
        IServerDataCallBack sdcb = new IServerDataCallBack()
        {

            @Override
            public void callbackServerDataStartProgress(Object obj,int arg1, int arg2){}
            @Override
            public void callbackServerDataStart(Object obj,int arg1, int arg2){}
            @Override
            public void callbackServerDataProgress(Object obj,int arg1, int arg2){}

            @Override
            public void callbackServerDataError(Object obj, int arg1, int arg2) {
                completeWork();
                
                if (mActivityAlive) {
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_BUDDY, 1, 0, obj));
                }
            }

            @Override
            public void callbackServerDataComplete(Object obj, int arg1, int arg2)
            {
                completeWork();
                
                if (mActivityAlive) {
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REQUEST_BUDDY, 2, 0, obj));
                }
            }
            
        };
        
        ServerDataWriteWithInterface sdw = new ServerDataWriteWithInterface(mContext, sdcb);
        // Sends the login key with mUserSeq and mRequestBuddyType, so both must be set before
        // start.
        sdw.writeBuddy(LocalDataReader.getMemberLocal(mContext).getKey(), mUserSeq, mRequestBuddyType);
    }
    
}
