package com.evladex.officetalk.muc.worker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evladex.officetalk.datamanager.LocalDataWriter;
import com.evladex.officetalk.datamanager.entity.CurrentMemberEntity;
import com.evladex.officetalk.muc.model.ChatDBModel;
import com.evladex.officetalk.muc.to.ChatListSItem;
import com.evladex.officetalk.util.DisposablePreference;
import com.evladex.officetalk.util.PlaymateHandler;
import com.evladex.officetalk.util.PlaymateMessage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatListWorkerTest {

	private volatile String mServerResult;

	@Test
	public void roomIsDeletedLocallyOnlyAfterTheServerRemovedIt() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] b = ("{\"result\":\"" + mServerResult + "\"}").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			DisposablePreference dp = new DisposablePreference(context, null);
			dp.setCurrentWasHost(server.getAddress().getHostString());
			dp.setCurrentWasPort(Integer.toString(server.getAddress().getPort()));
			CurrentMemberEntity me = new CurrentMemberEntity();
			me.setKey("key1");
			LocalDataWriter.setMember(context, me);
			ChatListSItem room = new ChatListSItem();
			room.setRoomSeq("77");
			room.setMemberNames("a,b");
			new ChatDBModel(context).syncChatList(room);

			final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
			PlaymateHandler handler = new PlaymateHandler() {
				@Override
				public void handleMessage(PlaymateMessage msg) {
					results.add(msg.what + " " + msg.obj);
				}
			};

			mServerResult = "212";
			ChatListWorker first = ChatListWorker.getInstance(context, handler);
			first.deleteChatRoomCommand("M", "77");
			assertEquals("1 212", results.poll(10, TimeUnit.SECONDS));
			assertEquals(1, new ChatDBModel(context).getChatList().getCount());

			// the first worker is released right after its last message
			ChatListWorker second;
			while ((second = ChatListWorker.getInstance(context, handler)) == first) {
				Thread.sleep(10);
			}
			mServerResult = "100";
			second.deleteChatRoomCommand("M", "77");
			assertEquals("1 100", results.poll(10, TimeUnit.SECONDS));
			assertEquals(0, new ChatDBModel(context).getChatList().getCount());
		} finally {
			server.stop(0);
		}
	}
}
