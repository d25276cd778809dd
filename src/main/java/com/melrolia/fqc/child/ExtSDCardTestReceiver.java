/*
 * Runs storage tests when asked by broadcast and answers with result broadcasts. An SD card test
 * takes its path from the "ext_sdcard_path" extra and registers for media-state changes. It then
 * steps through a Handler message chain that writes testFile.txt, checks that it exists, deletes
 * it and broadcasts true, or broadcasts false at the first step that fails. A storage request
 * instead replies at once with the formatted total size of a directory. The path, the listening
 * instance and the pending messages outlive onReceive, so later media events re-run the check
 * against the last path requested.
 */
package com.melrolia.fqc.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.storage.StorageEventListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExtSDCardTestReceiver extends BroadcastReceiver {
	private static final String EXT_SDCARD_TEST_ACTION = "android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST";
	private static final String EXTERNAL_SDCARD_TEST_RESULT_ACTION = "android.intent.action.REQUEST_EXTERNAL_SDCARD_TEST_RESULT";
	private static final String SDCARD_TEST_ACTION = "android.intent.action.REQUEST_SDCARD_TEST";
	private static final String SDCARD_STORGE_ACTION = "android.intent.action.STORGE_SDCARD_TEST";
    private static final String SDCARD_TEST_RESULT_ACTION="android.intent.action.REQUEST_SDCARD_TEST_RESULT";
    
    private static final String STORGE_SDCARD_TEST_RESULT_ACTION="android.intent.action.STORGE_SDCARD_TEST_RESULT";
	
	/**
	 * Extra key shared by both result broadcasts: a boolean pass/fail for the tests, and a
	 * capacity string for the storage request.
	 */
	private static final String SDCARD_TEST_RESULT = "sdcard_test_result";
	/**
	 * Message codes for mHandle: 1–3 are test steps, 4 and 5 report the outcome, and 6 and 7
	 * re-check after a media change.
	 */
	private static final int SDCARD_WRITE = 1;
	private static final int SDCARD_READ = 2;
	private static final int SDCARD_DELETE = 3;
	
	private static final int SDCARD_FINISH = 4;
	private static final int SDCARD_FAILED = 5;
	private static final int SDCARD_CHECK_AGAIN = 6;
	private static final int SDCARD_CHANGE_SD = 7;
	/**
	 * Static, so every instance shares it and each test request overwrites it; the handler steps
	 * and the choice of result action all read it.
	 */
	private static String mPathStoreSdcard = "mnt/ext_sdcard";
	/** The request whose media receiver and storage listener are registered now. */
	static ExtSDCardTestReceiver sListening;
	
	/**
	 * Kept so that broadcasts sent later from handler messages, after onReceive has returned,
	 * still have a context.
	 */
	private Context mContext ;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null){
			FQCLog.Logv("onReceive" + intent.getAction());
		}
		mContext = context;
		
		String action = intent.getAction();
		
		if (action.equals(EXT_SDCARD_TEST_ACTION)){
			// A missing or empty extra falls back to "mnt/ext_sdcard" here and to "mnt/sdcard" for
			// the internal test; sendTestResultBroadcast uses that value to pick the reply action.
			mPathStoreSdcard = intent.getStringExtra("ext_sdcard_path");
			if(mPathStoreSdcard==null||TextUtils.isEmpty(mPathStoreSdcard)){
				mPathStoreSdcard = "mnt/ext_sdcard";
			}
			registerExternalSDStateListtener(context);
			checkSDcard();
		} else if (action.equals(SDCARD_TEST_ACTION)){
			FQCLog.Logv("!onReceive SDCARD_TEST_ACTION");
			mPathStoreSdcard = intent.getStringExtra("ext_sdcard_path");
			if(mPathStoreSdcard==null||TextUtils.isEmpty(mPathStoreSdcard)){
				mPathStoreSdcard = "mnt/sdcard";
			}
			Log.v("1","mPathStoreSdcard="+mPathStoreSdcard);
			registerExternalSDStateListtener(context);
			checkInSDcard();
		} else if (action.equals(SDCARD_STORGE_ACTION)){
			// Answered synchronously, with no media listener and no message chain.
			String datadir=intent.getStringExtra("ext_sdcard_path");
			String storge=checkSdcardStorge(context, datadir);
			sendTestResultBroadcast(storge);
		}
	}
	
	/**
	 * Returns the directory's total space as a readable size string. An empty path means
	 * "/mnt/sdcard/", and any exception yields "".
	 */
	private String checkSdcardStorge(Context context,String datadir){
		String capacity="";
				
		if(TextUtils.isEmpty(datadir))
			datadir="/mnt/sdcard/";
		FQCLog.Logv("sdcardPath="+datadir);
		
		try {
			File path = new File(datadir);		
			FQCLog.Logv("Formatter space="+path.getTotalSpace());
			capacity= Formatter.formatFileSize(context, path.getTotalSpace());
		} catch (Exception e) {
			FQCLog.Loge("getSDcardCap Exception"+e.getMessage());
		}
		return capacity;
	}
	
	private void registerExternalSDStateListtener(Context context) {
		IntentFilter commFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		commFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		commFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		commFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		commFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		commFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		commFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		commFilter.addAction(Intent.ACTION_MEDIA_EJECT);	
		// Media broadcasts carry a file: URI, and a filter without a data scheme would not match
		// intents that have data.
		commFilter.addDataScheme("file");
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		// Only the latest request listens: the one before it stops first, so registrations do not
		// pile up.
		if (sListening != null) {
			context.getApplicationContext().unregisterReceiver(sListening.mReceiver);
			sm.unregisterListener(sListening.listener);
		}
		sListening = this;
		// Registered on the application context because the context given to a manifest receiver
		// may not register receivers; unregistering goes through the same context.
		context.getApplicationContext().registerReceiver(mReceiver, commFilter);
		
		sm.registerListener(listener);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Media state changed: re-check the card a few times while it settles
			mHandle.removeMessages(SDCARD_CHANGE_SD);
			mHandle.removeMessages(SDCARD_CHECK_AGAIN);
			// Pending re-checks are cleared first, so the last event of a burst sets the schedule.
			// An event at t=0 gives checks at 1, 2, 3 and 4 s, and each posts WRITE or FAILED, so
			// each can send its own result broadcast.
			mHandle.sendEmptyMessageDelayed(SDCARD_CHANGE_SD, 1*1000);
			mHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 2*1000);
			mHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 3*1000);
			mHandle.sendEmptyMessageDelayed(SDCARD_CHECK_AGAIN, 4*1000);

		}
		
	};
	
	/**
	 * Both callbacks only pass through to the base class.
	 */
	StorageEventListener listener = new StorageEventListener(){

		@Override
		public void onStorageStateChanged(String path, String oldState,
				String newState) {
			super.onStorageStateChanged(path, oldState, newState);
		}

		@Override
		public void onUsbMassStorageConnectionChanged(boolean connected) {
			super.onUsbMassStorageConnectionChanged(connected);
		}
		
	};

	/**
	 * Internal test gate: the test may run only if the path exists. It posts the first step, or
	 * the failure, after 200 ms.
	 */
	private boolean checkInSDcard() {
		boolean testAllowed = false;
		File sdDir = new File(mPathStoreSdcard);		
		if ((sdDir!=null)&&(sdDir.exists())){
			testAllowed = true;
		} else {
			testAllowed = false;
		}
		FQCLog.Logv("testAllowed = " + testAllowed);
		if (testAllowed){
			mHandle.sendEmptyMessageDelayed(SDCARD_WRITE, 200);
		} else {
			mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 200);
		}
		return testAllowed;
	}
	
	/**
	 * External test gate, also used by both re-check messages whichever test started the
	 * listening.
	 */
	private boolean checkSDcard() {
		boolean testAllowed = isExsitExtraSd();
		FQCLog.Logv("testAllowed = " + testAllowed);
		if (testAllowed){
			mHandle.sendEmptyMessageDelayed(SDCARD_WRITE, 200);
		} else {
			mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 200);
		}
		return testAllowed;
	}

	
	private boolean isExsitExtraSd() {
		File sdDir = new File(mPathStoreSdcard);
		// File.length() is 0 for a path that doesn't exist, so a missing card fails here; any
		// nonzero length passes.
		return (sdDir.length()!=0);
	}
	

	/**
	 * Writes fixed text to testFile.txt under the current path and returns true only if the file
	 * exists afterwards. An IOException leaves the result false and closes the writer.
	 */
	private boolean write_data() {
		boolean bResult = false;
		String content = "this is Test, Say Hello world";
		File writefile=null;
		FileWriter fw = null;
		BufferedWriter out = null;
		try {
			FQCLog.Logv("mPathStoreSdcard = "+mPathStoreSdcard);
			File sdcarDir = new File(mPathStoreSdcard);
				FQCLog.Logv("canWrite mPathStoreSdcard = "+mPathStoreSdcard);
				FQCLog.Logv("start write data .......");
				writefile = new File(sdcarDir, "testFile.txt");	
				fw = new FileWriter(writefile);
				out = new BufferedWriter(fw);
				out.write(content);
				out.flush();
				out.close();
				bResult = (writefile!=null&&writefile.exists())?true:false;
		} catch (IOException e) {
			FQCLog.Logv("write_data result = " + bResult);
			try {
				if (fw != null) fw.close();
			} catch (IOException ignored) {
			}
		}
		FQCLog.Logv("write_data result = " + bResult);
		return bResult;
	}

	/**
	 * Returns false when the file is missing as well as when the delete fails.
	 */
	private boolean delete_data() {
		boolean bResult = false;
		try {
			String storageDirectory = mPathStoreSdcard;
			File fw = new File(storageDirectory + "/testFile.txt");
			if (fw.exists()){
				bResult = fw.delete();
			} 			
		} catch (Exception e) {

		}
		FQCLog.Logv("delete_data result = " + bResult);
		return bResult;
	}

	/**
	 * Passes on the file's existence alone; its contents are not read back.
	 */
	private boolean read_data() {
		boolean bResult = false;
		try {
			String storageDirectory = mPathStoreSdcard;
			FQCLog.Logv("read_data","storageDirectory:  "+storageDirectory);
			File fw = new File(storageDirectory + "/testFile.txt");
			if (fw.exists()){
				bResult = true;
			} 			
		} catch (Exception e) {
		}
		FQCLog.Logv("read_data result = " + bResult);
		return bResult;
	}
	
	
	private void sendTestResultBroadcast(boolean isSuccess) {
		Intent intent = new Intent();
		FQCLog.Logv("sendTestResultBroadcast mPathStoreSdcard ="+mPathStoreSdcard);
		// Only "/mnt/sdcard" or "mnt/sdcard", ignoring case, selects the internal result action;
		// any other path, such as "/storage/sdcard1", reports on the external action.
		if(mPathStoreSdcard.equalsIgnoreCase("/mnt/sdcard")||mPathStoreSdcard.equalsIgnoreCase("mnt/sdcard")){
			intent.setAction(SDCARD_TEST_RESULT_ACTION);
		}else
			intent.setAction(EXTERNAL_SDCARD_TEST_RESULT_ACTION);
		intent.putExtra(SDCARD_TEST_RESULT, isSuccess);
		mContext.sendBroadcast(intent);
		FQCLog.Logv("sendTestResultBroadcast isSuccess="+isSuccess);
		
	}
	
	private void sendTestResultBroadcast(String storge){
			Intent intent = new Intent();			
			intent.setAction(STORGE_SDCARD_TEST_RESULT_ACTION);
			intent.putExtra(SDCARD_TEST_RESULT, storge);
			mContext.sendBroadcast(intent);
	}
	

	/**
	 * Runs on the thread that created the receiver. The chain goes WRITE, READ, DELETE, FINISH at
	 * 100 ms steps, and any failing step jumps to FAILED. Each step removes a pending copy of the
	 * next message before posting it, so at most one is queued.
	 */
	private Handler mHandle = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case SDCARD_READ:
				if(!read_data()){
					FQCLog.Logv("read_data = false");							
					mHandle.removeMessages(SDCARD_FAILED);
					mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
				}else{
					mHandle.removeMessages(SDCARD_DELETE);
					mHandle.sendEmptyMessageDelayed(SDCARD_DELETE, 100);
				}
				break;
			case SDCARD_WRITE:
				if(!write_data()){
					FQCLog.Logv("write_data = false");						
					mHandle.removeMessages(SDCARD_FAILED);
					mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
				}else{
					mHandle.removeMessages(SDCARD_READ);
					mHandle.sendEmptyMessageDelayed(SDCARD_READ, 100);
				}
				break;
			case SDCARD_DELETE:
				if(!delete_data()){
					FQCLog.Logv("delete_data = false");						
					mHandle.removeMessages(SDCARD_FAILED);
					mHandle.sendEmptyMessageDelayed(SDCARD_FAILED, 100);
				}else{
					mHandle.removeMessages(SDCARD_FINISH);
					mHandle.sendEmptyMessageDelayed(SDCARD_FINISH, 100);
				}
				break;
			case SDCARD_FINISH:
				sendTestResultBroadcast(true);
			break;
			case SDCARD_FAILED:	
				sendTestResultBroadcast(false);
				break;
			case SDCARD_CHECK_AGAIN:
			{
				checkSDcard();
			}
			break;
			case SDCARD_CHANGE_SD:
			{
				checkSDcard();
			}
			break;
			}
		}
	};
}
