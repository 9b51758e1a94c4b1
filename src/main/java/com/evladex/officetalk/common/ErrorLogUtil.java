/*
 * Captures the device log into a dated text file and offers it for sending by email. writeLog runs
 * logcat once and copies its output line by line into the file named by getFilePath. It then hands
 * the file to sendMail, which opens a share chooser with the file attached. The logcat process is
 * destroyed at the end whether the copy succeeded or not.
 */
package com.evladex.officetalk.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evladex.officetalk.util.FileUtil;
import com.evladex.officetalk.util.LogWrite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ErrorLogUtil {
	
	public final static String mFileName = "officetalk_";
	
	public ErrorLogUtil() {
		
	}
	
	public static void writeLog(Context ctx){
		Process process = null; 
		Runtime runtime = Runtime.getRuntime();
		// -d dumps the current buffer and exits instead of streaming, so the read loop below
		// reaches end of stream; -v time adds timestamps and *:E keeps error-level entries from
		// every tag.
		String[] as = {
			"logcat",
			"-d",
			"-v",
			"time", 
			"System.err",
			"*:E"
		};
        try {
        	process = runtime.exec(as);
        } catch(Exception exception) {
        	LogWrite.e("ErrorLogUtil", "writeLog ex-" + exception.getMessage());
        	// Without this return, process would be null when its input stream is read below.
        	return;
        }
        
        InputStream is = process.getInputStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr, 1024);
        
        String fileFullPath = getFilePath();
        
        try {
        	File error_txt = new File(fileFullPath);
        	// false overwrites rather than appends, so repeated calls on the same day leave only
        	// the latest dump in that day's file.
        	PrintWriter pw = new PrintWriter(new FileWriter(error_txt, false));
        	String s = br.readLine();
        	while (true) {
        		// Copying ends at end of stream or at the first empty line, whichever comes first.
        		if (s != null && !s.equals("")) {
        			pw.println(s);
        			s = br.readLine();
        		} else {
        			break;
        		}
        	}
        	pw.flush();
        	pw.close();
        	sendMail(ctx, error_txt);
        } catch(IOException ioexception) {
        	LogWrite.e("ErrorLogUtil", "writeLog IOEx-" + ioexception.getMessage());
        } finally {
        	try {
        		br.close();
        	} catch(IOException ioexception) {
        		LogWrite.e("ErrorLogUtil", "writeLog close IOEx-" + ioexception.getMessage());
        	}
        	process.destroy();
        }
	}
	
	private static String getFilePath(){
		FileUtil.checkDirectory();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar c = Calendar.getInstance();
		
		// Gives a path of the form DIR_ERR_LOG/officetalk_yyyyMMdd.txt, so there is one file per
		// calendar day; checkDirectory runs before the path is written to.
		String filePath = FileUtil.DIR_ERR_LOG + "/" + mFileName + sdf.format(c.getTime())+".txt"; 
		return filePath;
	}
	
	private static void sendMail(Context ctx, File file){
    	Uri fileUri =  Uri.fromFile(file);
    	Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
    	mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"errors@vendor.example"});

    	mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "오피스톡 오류 보고서 전송");
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "오피스톡의 비정상 종료의 오류 메세지를 수집하기 위한 기능입니다.\n"
		+"비정상 종료전에 상황을 간단히 기재해주시면\n"
		+"좀 더 빨리 오류를 해결해 드릴수 있습니다.");
		
		mailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		mailIntent.setType("text/csv"); 
    	
    	ctx.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
	}
}
