/*
 * Background service that polls a server for a count of matched jobs and posts a notification when
 * the count is positive. onStartCommand takes a URL, a frequency code and a search-condition map
 * from the intent extras, turns code 1 into a day and code 2 into a week, and restarts the Timer
 * when the code changes. Each timer tick posts a message to a Handler, whose handleMessage makes
 * the HTTP request. A notification built from the reply opens MainActivity with the saved search
 * conditions, and onDestroy stops the timer.
 */
package com.priviria.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;

import com.priviria.android.R;
import com.priviria.android.global.Constant;
import com.priviria.android.ui.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchedJobsService extends Service {

	 private String mUrl = null;
	 private boolean mIsTimerRunning = false;
	 /**
	  * Zero until the first valid start, so the first accepted code always differs from it and
	  * starts the timer.
	  */
	 private int mFrequency = 0;
	 /**
	  * Timer delay and period in milliseconds, derived from the frequency code.
	  */
	 long mDuration;
	 HashMap<String, String> mSearchCondition;
	 Timer timer;
     TimerTask task; 
	 Handler handler;
	
	@Override
	public void onCreate() {

	   super.onCreate();  
	   
	   Log.d("job", "onCreate() executed"); 
	    
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		  
		// A restarted service may be delivered without an intent or extras
		if (intent == null || intent.getExtras() == null) {
			// Without extras there is nothing to schedule, so the current timer, if any, keeps
			// running unchanged.
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = intent.getExtras();
		String url = bundle.getString("url");
		int frequency = bundle.getInt("frequency");
		
		mSearchCondition = (HashMap<String, String>) bundle.getSerializable("searchcondition");
		
		// Only codes 1 and 2 are accepted; getInt yields 0 when the key is missing, and this check
		// rejects it.
		if (url == null || frequency < 1 || frequency > 2) {
			
			return super.onStartCommand(intent, flags, startId);
		}
		if (frequency == 1) {
			
			mDuration = DateUtils.DAY_IN_MILLIS;
			
		} else {
			
			mDuration = DateUtils.WEEK_IN_MILLIS;
			
		}
		
		mUrl = url;
		
		// mFrequency still holds the previous code at this point, so the log shows the old value.
		Log.d("job", "onStartCommand() executed  murl=" + mUrl + " mfrequency=" + mFrequency + "  mduration=" + mDuration);
		
		// A repeat start with the same code keeps the running timer; only mUrl and
		// mSearchCondition change, and the next tick uses them.
		if (mFrequency != frequency) {
			
			mFrequency = frequency;
			
			if(mIsTimerRunning) {
				
				stopMatchedJobsTimer();
				
			}
			
			startMatchedJobsTimer();
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() { 

	  super.onDestroy();
	  
	  stopMatchedJobsTimer();
	  
	  Log.d("job", "onDestroy() executed");
	  
	}
	
	public void startMatchedJobsTimer() { 
		 
	       	 timer = new Timer();

	         // A Handler built with no looper argument binds to the calling thread's looper, here
	         // the service's main thread, so the request and the notification start on that thread
	         // rather than on the Timer thread.
	         handler = new Handler(){
	        	
	        	 @Override
	        	 public void handleMessage(Message msg) {
					if(msg.what == 1) {
						
						getMatchedJobsCount(); 

					}
					super.handleMessage(msg);
				 }
	        	 
	         };

	         TimerTask timerTask = new TimerTask(){

			        @Override
			        public void run() {
			            Message message = new Message();
			            message.what = 1;
			            handler.sendMessage(message);
			        }
	         }; 
	         
	         // The first check comes after one full period, then one follows every period; for
	         // code 2 the first request comes a week after the start.
	         timer.schedule(timerTask, mDuration, mDuration);
	         
	         mIsTimerRunning = true;
	         
	}
	
	public void stopMatchedJobsTimer() { 
		 
	         if (timer != null) {
	             timer.cancel();
	             timer = null;
	         }
	         if (task != null) {
	             task.cancel();
	             task = null;
	         }
	         
	         mIsTimerRunning = false;
	}
	
	private void getMatchedJobsCount() {
		 
		   AsyncHttpClient client = new AsyncHttpClient();
		   client.setTimeout(Constant.TIME_OUT);
	 	   // The reply is JSON with an integer Status, where 0 means success, and an integer Body
	 	   // holding the count.
	 	   client.get(mUrl, new AsyncHttpResponseHandler(){ 
	 			@Override
	 			public void onSuccess(String ref) {
	 				
	 				 try {
	 		                JSONObject json = new JSONObject(ref);
	 		                int status = json.getInt("Status");
	 		                if(status == 0) {
	 		                	int count = json.getInt("Body"); 
	 		                	if(count > 0) {
	 		                		
	 		                		Bundle bundle = new Bundle(); 
	 		                		bundle.putSerializable("searchcondition", mSearchCondition);
	 		                		Intent i = new Intent();
	 		                		i.putExtras(bundle);
		 		    				i.setClass(MatchedJobsService.this, MainActivity.class);
		 		    				// With request code 0 and FLAG_UPDATE_CURRENT, an existing
		 		    				// pending intent is reused with its extras replaced, so the
		 		    				// latest search conditions are delivered.
		 		    				PendingIntent pendingIntent = PendingIntent.getActivity(MatchedJobsService.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		 		    				Notification notification = new Notification();
		 		    				notification.icon = R.drawable.appicon;
		 		    				notification.when = System.currentTimeMillis(); 
		 		    				notification.tickerText = "Priviria: Found " + count + " Matched jobs";
		 		    				notification.defaults |= Notification.DEFAULT_SOUND;
		 		    				notification.flags = Notification.FLAG_AUTO_CANCEL;
		 		    				Notification.Builder builder = new Notification.Builder(getApplicationContext());
		 		    				builder.setContentTitle("Priviria");
		 		    				builder.setContentText("Matched " + count + " jobs, click here to view.");
		 		    				builder.setContentIntent(pendingIntent); 
		 		    				builder.setSmallIcon(notification.icon).setWhen(notification.when).setTicker(notification.tickerText)
		 		    						.setDefaults(notification.defaults).setAutoCancel(true);
		 		    				notification = builder.getNotification(); 
		 		    				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		 		    		        // A fixed id of 0 makes each new result replace the previous
		 		    		        // notification rather than add another.
		 		    		        notificationManager.notify(0, notification);
		 		                }
	 		                	 
		 		            } else {
		 		            	
		 		            	Log.d("job", "download fail ref=" + ref);
		 		            } 
	 		                
	 		            } catch (JSONException e) {
	 		            	
	 		            	Log.d("eastweek", "jsonexception=" + e);
	 		            	
	 		                e.printStackTrace();
	 		            }
	 			}
	 			
	 		 	@Override
				public void onFailure(Throwable e, String ref) {
	 		 		Log.d("job","re download  search information");
				} 
	 		 	@Override
	 			public void onFinish() { 
	 		 	}
	 			
	 		});
	 	
	}
	
	@Override 
	public IBinder onBind(Intent intent) { 
	   // Returning null means clients cannot bind; the service runs only through start commands.
	   return null;
	}
	
}
