/*
 * Runs one feed load on a thread and posts the outcome to an activity's Handler. A caller gets a
 * thread from getInstance or getMultiInstance, sets the feed type, community key, handler and
 * command, and then starts it. run picks by command among a local-database read, a server refresh
 * and a server page fetch, and each of these continues through chained callbacks. Messages carry
 * the command constant as what, RESULT_COMPLETE as arg1 and the result object as obj, and they are
 * sent only until finishActivity is called. completeWork marks the thread idle and clears its
 * cached slot, so the next getInstance builds a new thread.
 */
package com.evladex.officetalk.feeds.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evladex.officetalk.datamanager.LocalDataInterface;
import com.evladex.officetalk.datamanager.LocalDataReader;
import com.evladex.officetalk.feeds.model.FeedServerModel;
import com.evladex.officetalk.feeds.model.IFeedServerCallBackListener;
import com.evladex.officetalk.feeds.to.FeedEntity;
import com.evladex.officetalk.feeds.to.FeedType;
import com.evladex.officetalk.sqlite.base.ISqliteTaskCallback;

import java.util.HashMap;

public class FeedDataThread extends Thread{
    
    public static final int INIT_FEED       = 0; //초기화 모드: 로컬디비를 읽고 데이터가 있는 경우 업데이트 요청(UPDATE_FEED)
    public static final int REFRESH_FEED    = 1;
    public static final int LOCAL_FEED      = 2; //디비에서 리스트를 읽을때
    public static final int MORE_FEED       = 3;
    /**
     * run handles UPDATE_FEED the same way as REFRESH_FEED. refreshFeedData also uses it as the
     * message code for a refresh that follows INIT_FEED.
     */
    public static final int UPDATE_FEED     = 10;
    
    /**
     * Sent as arg1 of each message from this class, server failures included. Whether the server
     * call succeeded has to be read from the object itself.
     */
    public static final int RESULT_COMPLETE = 1; //작업 성공
    public static final int RESULT_ERROR    = 2; //작업 실패

    /**
     * One cached thread for each of feed indexes 0, 1 and 4, plus one per community key for index
     * 2. They are static, so every caller asking for the same feed shares a thread until
     * completeWork clears its slot.
     */
    private static FeedDataThread mInstanceInterst     = null;//사내소식 작업용 쓰레드
    private static FeedDataThread mInstanceAll         = null; //전체피드 작업용 쓰레드
    private static FeedDataThread mInstanceNotice      = null; //전사공지 작업용 쓰레드
    private static HashMap <String, FeedDataThread> mInstanceCommunity = new HashMap<String, FeedDataThread>(); //커뮤니티 작업용 쓰레드
    
    /**
     * True from the start of run until completeWork, so callers can check whether this thread is
     * still working.
     */
    private boolean mInstanceAlive = false;
    /**
     * Creates and caches a thread for the feed index on first request. Indexes 0, 1 and 4 use
     * their static slots, and index 2 looks up communitySeq in the map and adds a new thread on a
     * miss. Any other index returns null. The returned thread holds only the context, so the
     * caller must still set the type, handler and command.
     */
    public static FeedDataThread getInstance(Context context, FeedType feedType, String communitySeq) {
        FeedDataThread dataThread = null;
        if(feedType.getIndex() == 0){ //사내소식 작업
            if(mInstanceInterst == null)
                mInstanceInterst = new FeedDataThread(context);
            dataThread = mInstanceInterst;
        }else if(feedType.getIndex() == 1){ //전체피드 작업
            if(mInstanceAll == null)
                mInstanceAll = new FeedDataThread(context);
            dataThread = mInstanceAll;
        }else if(feedType.getIndex() == 4){ //전사공지 작업
            if(mInstanceNotice == null)
                mInstanceNotice = new FeedDataThread(context);
            dataThread = mInstanceNotice;
        }else if(feedType.getIndex() == 2){ //커뮤니티 작업
            // A slot emptied by completeWork holds null, so this lookup also rebuilds the thread
            // for a community whose job has finished.
            dataThread = mInstanceCommunity.get(communitySeq);
            
            if(dataThread == null){
                dataThread = new FeedDataThread(context);
                mInstanceCommunity.put(communitySeq, dataThread);
            }
        }
        
        return dataThread;
    }
    
    /**
     * 매번 새 인스턴스를 리턴
     */
    public static FeedDataThread getMultiInstance(Context context, FeedType feedType, String communitySeq) {
        // Not stored in any static slot, so each call gives an independent thread.
        FeedDataThread dataThread = new FeedDataThread(context);
        return dataThread;
    }
    
    public void setInstanceAlive(boolean instanceAlive){
        mInstanceAlive = instanceAlive;
    }
    
    public boolean getInstanceAlive(){
        return mInstanceAlive;
    }
    
    private Handler mActivityHandler;
    private boolean mActivityAlive;
    
    Context         mContext;
    private FeedType mFeedType;
    private int     mCommand;
    private String  mCommunitySeq;
    
    public FeedDataThread(Context context){
        this.mContext = context;
    }

    public void setFeedType(FeedType feedType){
        mFeedType = feedType;
    }
    
    public void setCommunitySeq(String communitySeq){
        mCommunitySeq = communitySeq;
    }
    
    /**
     * Registering a handler also turns message delivery back on. finishActivity turns it off but
     * keeps the handler, so callbacks that arrive after the activity ends send nothing.
     */
    public void setHandler(Handler handle){
        mActivityHandler = handle;
        mActivityAlive   = true;
        
    }
    
    public void finishActivity(){
 
        mActivityAlive   = false;
    }
    
    /**
     * Must be set before start. run reads it to pick the job, and refreshFeedData and its callback
     * read it again to choose the max-ID lookup and the message code.
     */
    public void setCommand(int command){ 
        mCommand = command;
    }
    
    @Override
    public void run() {
        mInstanceAlive = true;
        // Each case only starts a chain that continues in callbacks. completeWork, not the end of
        // run, is what marks the work done.
        switch (mCommand) {
        case INIT_FEED:
            initializeFeedData();
            break;
            
        case REFRESH_FEED:
        case UPDATE_FEED:   
            refreshFeedData();
            break;
        case LOCAL_FEED:
            getLocalFeedData();
            break;
        case MORE_FEED:
            moreFeedData();    
            break;
        default:
            break;
        }
        super.run();
    }
    
    
    /**
     * 작업을 완료함
     */
    public void completeWork (){
        // Clears the static slot for this thread's feed index so the next getInstance creates a
        // new thread. For communities the key stays in the map, mapped to null. Needs setFeedType
        // to have been called.
        mInstanceAlive = false;
        if(mFeedType.getIndex() == 0){
            mInstanceInterst = null;
        }else if(mFeedType.getIndex() == 1){ 
            mInstanceAll = null;
        }else if(mFeedType.getIndex() == 2){
            mInstanceCommunity.put(mCommunitySeq, null);
        }else if(mFeedType.getIndex() == 4){
            mInstanceNotice = null;
        }
    }
    
    /**
     * 로컬디비에서 피드 리스트를 읽어 액티비티에 결과 리턴
     */
    public void getLocalFeedData (){

        // Forwards whatever the database read returns to the activity as a LOCAL_FEED message.
        // This path does not go through completeWork.
        ISqliteTaskCallback callback = new ISqliteTaskCallback(){
            @Override
            public Object getResultObject() {
                return null;
            }
            @Override
            public int getResultCommand() {
                return 0;
            }
            @Override
            public void callbackSqliteTaskComplete(int status, Object resultObject, int pageIndex, int pageCount) {
                if(mActivityAlive){
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, LOCAL_FEED, RESULT_COMPLETE, 0, resultObject)); 
                }
            }
            
        };

        LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
        // Community feeds (index 2) are read with the community key as an extra filter. Other
        // feeds are filtered only by the feed index and the signed-in member's email.
        if(mFeedType.getIndex() == 2){
            lcm.getFeedList(mFeedType.getIndex(),LocalDataReader.getMemberLocal(mContext).getEmail(), mCommunitySeq);
        }else{
            lcm.getFeedList(mFeedType.getIndex(),LocalDataReader.getMemberLocal(mContext).getEmail());
        }
        
    }
    

    /**
     * 최초 접속시 처리
     * local 정보를 요청하고 결과를 액티비티에 리턴한 뒤
     *      local 데이터가 있다면 update 를 요청하고
     *      없다면 작업을 종료한다.
     */
    public void initializeFeedData (){

        ISqliteTaskCallback callback = new ISqliteTaskCallback(){
            @Override
            public Object getResultObject() {
                return null;
            }
            @Override
            public int getResultCommand() {
                return 0;
            }
            @Override
            public void callbackSqliteTaskComplete(int status, Object resultObject, int pageIndex, int pageCount) {
                // The local result is posted first, so the activity can show stored feeds while
                // newer ones are requested from the server.
                FeedEntity feeddata = (FeedEntity)resultObject;
                
                if(mActivityAlive)
                    mActivityHandler.sendMessage(Message.obtain(mActivityHandler, INIT_FEED, RESULT_COMPLETE, 0, resultObject)); 
                
                // Only a non-empty local list leads to a server refresh. With no stored feeds the
                // job ends here.
                if(feeddata.getInsert().size() > 0){
                    refreshFeedData();
                }else{
                    completeWork();
                }
            }
            
        };

        LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
        if(mFeedType.getIndex() == 2){
            lcm.getFeedList(mFeedType.getIndex(),LocalDataReader.getMemberLocal(mContext).getEmail(), mCommunitySeq);
        }else{
            lcm.getFeedList(mFeedType.getIndex(),LocalDataReader.getMemberLocal(mContext).getEmail());
        }
        
    }
    
    /**
     * 업데이트를 요청한다......
     */
    private void refreshFeedData() {
        
        IFeedServerCallBackListener callbakck = new IFeedServerCallBackListener() {
            
            @Override
            public void onResponseComplete(int what, Object object, int arg1,
                    int arg2) {
                // A null response, a result other than "100", or an empty insert list each end the
                // job at once. Only a successful, non-empty result goes on to rewrite the local
                // database, and that write calls completeWork itself when it is done.
                FeedEntity fe = (FeedEntity)object;
                if(fe != null){
                    if(fe.getResult().equals("100")){//성공
                        if(fe.getInsert().size() > 0){
                            addRefreshLocalDataWrite(fe);
                        }else{
                            completeWork();
                        }
                    }else{//실패
                        completeWork();
                    }  
                }else{
                    completeWork();
                }
                // The activity is told about the server response whatever its outcome, while the
                // database write may still be running. A refresh started by INIT_FEED is reported
                // as UPDATE_FEED, which lets the activity tell it apart from a plain refresh.
                if(mCommand == INIT_FEED){
                    if(mActivityAlive)
                        mActivityHandler.sendMessage(Message.obtain(mActivityHandler, UPDATE_FEED, RESULT_COMPLETE, 0, object));
                }else{
                    if(mActivityAlive)
                        mActivityHandler.sendMessage(Message.obtain(mActivityHandler, REFRESH_FEED, RESULT_COMPLETE, 0, object));
                }
                
                    
            }
            @Override
            public Object getResponseObject() {
                return null;
            }
        };
        
        // REFRESH_FEED sends "0" as the last-message ID. Other commands send the highest stored ID
        // for this feed index and member.
        String strMaxMessageId = "0";
        if(mCommand != REFRESH_FEED){
            LocalDataReader ldr = new LocalDataReader(mContext);
            strMaxMessageId = ldr.getFeedMaxID(mFeedType.getIndex(),LocalDataReader.getMemberLocal(mContext).getEmail());
        }
    
        // Each request passes "0" and "30". Notices (index 4) use a separate server call, and
        // communities also pass their key.
        FeedServerModel fsm = new FeedServerModel(mContext, callbakck);
        if(mFeedType.getIndex() == 2){
            fsm.getFeed(LocalDataReader.getMemberLocal(mContext).getKey(), mFeedType.toString(), "0", Integer.toString(30), null, strMaxMessageId, mCommunitySeq, null);
        }else if(mFeedType.getIndex() == 4){
        	fsm.getNotice(LocalDataReader.getMemberLocal(mContext).getKey(), "0", Integer.toString(30), strMaxMessageId);
        }else{
            fsm.getFeed(LocalDataReader.getMemberLocal(mContext).getKey(), mFeedType.toString(), "0", Integer.toString(30), null, strMaxMessageId, null, null);
        }
    }
    
    /**
     * 업데이트 받은 데이터를 로컬디비에 쓴다......
     * @param feeddata
     */
    private void addRefreshLocalDataWrite(FeedEntity feeddata){
        // Replaces the stored feed rather than merging into it. It first deletes every stored row
        // for the feed or community. Only when that delete reports command 14 does it write the
        // new entity, and the write's callback ends the job when it reports command 13.
        if(feeddata.getInsert().size() > 0){
            final FeedEntity feedRefreshTempData = feeddata;
            ISqliteTaskCallback callback = new ISqliteTaskCallback(){
                @Override
                public Object getResultObject() {
                    return null;
                }
                @Override
                public int getResultCommand() {
                    return 0;
                }
                @Override
                public void callbackSqliteTaskComplete(int resultCommand, Object resultObject, int pageIndex, int pageCount) {
                    if(resultCommand == 14){
                        LocalDataInterface lcm = new LocalDataInterface(mContext, new ISqliteTaskCallback(){

                            @Override
                            public Object getResultObject() {
                                return null;
                            }

                            @Override
                            public int getResultCommand() {
                                return 0;
                            }

                            @Override
                            public void callbackSqliteTaskComplete(int resultCommand, Object resultObject, int pageIndex, int pageCount) {
                                if(resultCommand == 13){
                                	  completeWork();
                                    
                                }
                            }
                            
                        });
                        // Community data is stored under the community key, other feeds under the
                        // feed type's string form.
                        if(mFeedType.getIndex() == 2)
                        	lcm.setFeedInfo(feedRefreshTempData, mCommunitySeq, LocalDataReader.getMemberLocal(mContext).getEmail());
                        else
                        	lcm.setFeedInfo(feedRefreshTempData, mFeedType.toString(), LocalDataReader.getMemberLocal(mContext).getEmail());
                    }
                }
                
            };
            
            LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
            if(mFeedType.getIndex() == 2){
                lcm.deleteFeedsAll(mCommunitySeq, LocalDataReader.getMemberLocal(mContext).getEmail());
            }else{
                lcm.deleteFeedsAll(FeedType.toString(mFeedType.getIndex()), LocalDataReader.getMemberLocal(mContext).getEmail());
            }
        }
    }
    
    /**
     * 로컬에 저장된 피드 이후의 피드를 추가로 요청한다......
     */
    private void moreFeedData (){
        
        IFeedServerCallBackListener callbakck = new IFeedServerCallBackListener() {
            
            @Override
            public void onResponseComplete(int what, Object object, int arg1,
                    int arg2) {
                // A null response posts nothing to the activity and only completes the work.
                if(object != null){
                    
                    FeedEntity feeddata = (FeedEntity)object;
                    if(feeddata != null){
                        if(feeddata.getResult().equals("100")){//성공
                            if(feeddata.getInsert().size() > 0){
                                moreLocalDataWrite(feeddata);    
                            }else{
                                completeWork();
                            }
                        }else{//실패
                            completeWork();   
                        }  
                    }else{
                        completeWork();
                    }
                    // Any non-null response, failures included, is posted as MORE_FEED, possibly
                    // while the database write started above is still running.
                    if(mActivityAlive)
                        mActivityHandler.sendMessage(Message.obtain(mActivityHandler, MORE_FEED, RESULT_COMPLETE, 0, object));    
                }else{
                    completeWork();
                }
            }
            @Override
            public Object getResponseObject() {
                return null;
            }
        };
        
        // The number of stored feeds is sent where a refresh sends "0". With 60 stored feeds the
        // request carries "60" and "30", and the last-message ID is left empty.
        int feedDataCount = 0;
        LocalDataReader ldr = new LocalDataReader(mContext);
        if(mFeedType.getIndex() == 2){
            feedDataCount = ldr.getFeedCount(mCommunitySeq);
        }else{
            feedDataCount = ldr.getFeedCount(mFeedType.toString());
        }

        FeedServerModel fsm = new FeedServerModel(mContext, callbakck);
        if(mFeedType.getIndex() == 2){
            fsm.getFeed(LocalDataReader.getMemberLocal(mContext).getKey(), mFeedType.toString(), Integer.toString(feedDataCount), Integer.toString(30), null, "", mCommunitySeq, null);
        }else if(mFeedType.getIndex() == 4){
        	fsm.getNotice(LocalDataReader.getMemberLocal(mContext).getKey(), Integer.toString(feedDataCount), Integer.toString(30), "");
        }else{
            fsm.getFeed(LocalDataReader.getMemberLocal(mContext).getKey(), mFeedType.toString(), Integer.toString(feedDataCount), Integer.toString(30), null, "", null, null);
        }
        
    }
    /**
     * 추가로 받은 데이터를 로컬디비에 쓴다......
     * @param feeddata
     */
    private void moreLocalDataWrite(FeedEntity feeddata){
        // Writes the page without deleting anything first, unlike addRefreshLocalDataWrite. The
        // job ends when the write reports command 13.
        if(feeddata.getInsert().size() > 0){
            final FeedEntity feedRefreshTempData = feeddata;
            ISqliteTaskCallback callback = new ISqliteTaskCallback(){

                @Override
                public Object getResultObject() {
                    return null;
                }
                @Override
                public int getResultCommand() {
                    return 0;
                }

                @Override
                public void callbackSqliteTaskComplete(int resultCommand, Object resultObject, int pageIndex, int pageCount) {
                    if(resultCommand == 13){
                        completeWork();
                    }
                }
                
            };
            
            LocalDataInterface lcm = new LocalDataInterface(mContext, callback);
            if(mFeedType.getIndex() == 2)
            	lcm.setFeedInfo(feedRefreshTempData, mCommunitySeq, LocalDataReader.getMemberLocal(mContext).getEmail());
            else
            	lcm.setFeedInfo(feedRefreshTempData, mFeedType.toString(), LocalDataReader.getMemberLocal(mContext).getEmail());
        }
    }
}
