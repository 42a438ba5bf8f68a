/*
 * Records call audio to a file while the service runs. The caller must set the file name through
 * the static setName before starting. onCreate checks that name and, when the "serviceKey"
 * preference is on, startRecord builds a MediaRecorder from the "sourceKey", "formatKey" and
 * "qualityKey" preferences and writes into Misc.dirShow. onDestroy stops and releases the
 * recorder, may post a notification, and deleteFile removes short files for names ending in "2".
 * recorder, file and fileName are static so that the static delete(), also called from the
 * recorder's error listener, can reach them.
 */
package com.tornero.call.recorder;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.tornero.LOG;
import com.tornero.Misc;
import com.tornero.Prefs;

import java.io.File;
import java.io.IOException;

public class CallService extends Service{

	public static final String NAME = "names";
	static final String TAG="CallRecordService";
	/**
	 * Shared by startRecord, stopRecord and delete(). Null means no recorder is held.
	 */
	private static MediaRecorder recorder;
	private static File file;
	/**
	 * Set in onCreate and used by stopRecord to post the notification.
	 */
	static Context c;
	
	private static Prefs prefs;
	private static String fileName;
    static Handler handler;
    
	@Override 
	public void onCreate() {
		super.onCreate();

        prefs=new Prefs(CallService.this);
		
		LOG.d(TAG, "create recording "+getName()+"  :: "+fileName);
		c=getApplicationContext();
		// setName must have been called first. An empty name stops the service right away.
		if(fileName==null || fileName.isEmpty()){
        	toast(getApplicationContext().getString(R.string.an_error_occured));
            stopSelf(); 
            return;
          }
		// Recording starts only when "serviceKey" is on. A recorder setup that throws (such as a
		// source the device refuses) is reported as not supported and the recorder released.
		if(prefs.getValueBoolean("serviceKey")){
			try{
				startRecord(""+getName());
			}catch (Exception e) {
				toast(getApplicationContext().getString(R.string.setting_not_supported));
				delete();
			}
		}
		
	} 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
        // With serviceKey on, the first stopRecord nulls the recorder, so the second check is
        // skipped. Any exception here is ignored so that cleanup and super.onDestroy still run.
        try{
            LOG.d(TAG, "destroy");
            if(prefs.getValueBoolean("serviceKey")){
                stopRecord();
            }
            // Recording may have been switched off during the call: the recorder is still
            // stopped and released.
            if(recorder!=null) {
                stopRecord();
            }
        }catch (Exception e){
        }

        deleteFile(file);
        super.onDestroy();
	} 

	@Override
	public boolean stopService(Intent name) {
		return super.stopService(name);
	}
	


	/**
	 * Does nothing for an empty name. Otherwise it creates the folder, replaces any file already
	 * there with the same name, and starts recording into it.
	 */
	public void startRecord(String name){

		if(name.equals("")||name.isEmpty()){
			return;
		}
        
		File dir=new File(Misc.dirShow);
		if(!dir.exists()){
			dir.mkdirs();
		}
	
		// A .nomedia file marks the folder so Android's media scanner does not index the
		// recordings. If creating the file fails, a directory of that name is made instead.
		File no_media=new File(Misc.dirShow,".nomedia");
		try{
		   if(!no_media.exists()){
			   no_media.createNewFile();
		   }

		}catch (IOException e) {
			e.printStackTrace();
			if(!no_media.exists()){
				no_media.mkdirs();
			}
		}

		File f=new File(Misc.dirShow, name+".amr");
		if(f.exists()){f.delete();}
		file=f;
		recorder = new MediaRecorder();
		// MediaRecorder requires this order: audio source, then output format, then encoder, then
		// output file, all before prepare().
		recorder.reset();
		recorder.setAudioSource(getSource());
		recorder.setOutputFormat(getFormat());
		recorder.setAudioEncoder(getQuality());
		recorder.setOutputFile(f.getAbsolutePath());
		// A recorder error at runtime stops and releases the recorder and deletes the partial
		// file.
		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

			@Override
			public void onError(MediaRecorder mr, int what, int extra) {
                    delete();
			}
		});
		boolean err=false;

		try{
			recorder.prepare();
			// Waits 2 seconds between prepare and start, blocking the calling thread; from
			// onCreate that is the service's main thread. Any listed failure sets err, which shows
			// a toast and deletes the file. A RuntimeException shows an extra "not supported"
			// toast first.
			Thread.sleep(2000);
			recorder.start();
		
		}catch (IllegalStateException e) {
            err=true;
            e.printStackTrace();
		}catch (IOException e) {
            err=true;
            e.printStackTrace();

		}catch(RuntimeException e){
            err=true;
            toast(getApplicationContext().getString(R.string.setting_not_supported));
			e.printStackTrace();
		}
		catch (InterruptedException e) {
			err=true;
			e.printStackTrace();
		}
		
		if(err){
			toast(getApplicationContext().getString(R.string.an_error_occured));
            delete();
		}

	}

	/**
	 * stop() can throw, for example when almost nothing was recorded. That is caught so release()
	 * and the null reset still run, and only then is the optional notification posted.
	 */
	public void stopRecord(){
		if(recorder!=null){
			try{
			recorder.stop();
			recorder.reset();
        }catch (Exception e) {
			e.printStackTrace();
		}
        recorder.release();
        recorder=null;
        if(prefs.isNotify()){
            notification(c);
        }
   }

	}

	/**
	 * Uses notification id 0, so each new notice replaces the previous one. Tapping it opens
	 * SplashActivity and auto-cancels it.
	 */
	private void notification(Context context){

		Intent intent = new Intent(context, SplashActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        }else{
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }

		mBuilder.setContentTitle("New Call Record");
		mBuilder.setTicker("New Call Recorded");
		mBuilder.setContentText("click here to view");
		  mBuilder.setAutoCancel(true);

		mBuilder.setContentIntent(pIntent);
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
	    mNotificationManager.notify(0, mBuilder.build());

	}
	
	public static void setName(String name){
		fileName = name;
	}
	
	
	private String getName(){
		return fileName;
	}
	
	/**
	 * Maps formatKey 0–5 to a file extension. Value 4 gives ".aac" only above JELLY_BEAN and "" on
	 * older devices or for unknown values.
	 */
	public String getFormatType(){
		int form=prefs.getValueInt("formatKey");
		String formatString="";
		switch (form) {
		case 0:
			formatString=".3gp";
			break;
		case 1:
			formatString=".amr";
			break;
		case 2:
			formatString=".3gp";
			break;
			
		case 3:
			formatString=".mp4";
			break;
		case 4:
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                formatString=".aac";
            }
			break;
		case 5:
			formatString=".3gp";
			break;
		default:
			break;
		}
		
		return formatString;
	}
	
	@SuppressLint("InlinedApi")
	public int getFormat(){
		int form=prefs.getValueInt("formatKey");
		int format=0;
		switch (form) {
		case 0:
			format=MediaRecorder.OutputFormat.THREE_GPP;
			break;
		case 1:
			format=MediaRecorder.OutputFormat.AMR_WB;
			break;
		case 2:
			format=MediaRecorder.OutputFormat.THREE_GPP;
			break;
			
		case 3:
			format=MediaRecorder.OutputFormat.MPEG_4;
			break;
		case 4:
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                format=MediaRecorder.OutputFormat.AAC_ADTS;
            }
			break;
		case 5:
			format=MediaRecorder.OutputFormat.THREE_GPP;
			break;
		default:
			format=MediaRecorder.OutputFormat.THREE_GPP;
			break;
		}
		
		return format;
	}
	
	/**
	 * Values 0, 1, 5 and unknown values record the microphone. 2 records both sides of the call
	 * (VOICE_CALL), 3 only the sent audio (uplink) and 4 only the received audio (downlink).
	 */
	private int getSource(){
		int src=prefs.getValueInt("sourceKey");
		int source=0;
		switch (src) {
		case 0:
		
			source=MediaRecorder.AudioSource.MIC;
			break;
		case 1:
			source=MediaRecorder.AudioSource.MIC;
			break;
		case 2:
			source=MediaRecorder.AudioSource.VOICE_CALL;
			break;
		case 3:
			source=MediaRecorder.AudioSource.VOICE_UPLINK;
			break;
		case 4:
			source=MediaRecorder.AudioSource.VOICE_DOWNLINK;
			break;
		case 5:
			source=MediaRecorder.AudioSource.MIC;
			break;
		default:
			source=MediaRecorder.AudioSource.MIC;
			break;
		}
		
		return source;
	}
	
	@SuppressLint("InlinedApi") 
	private int getQuality(){
		int qual=prefs.getValueInt("qualityKey");
		int quality=0;
		switch (qual) {
		case 0:
			quality=MediaRecorder.AudioEncoder.AMR_NB;
			break;
		case 1:
			quality=MediaRecorder.AudioEncoder.AMR_WB ;
			break;
		case 2:
			quality=MediaRecorder.AudioEncoder.AMR_NB;
			break;
			
		case 3:
			quality=MediaRecorder.AudioEncoder.AAC;
			break;
		case 4:
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                quality=MediaRecorder.AudioEncoder.HE_AAC;
            }
			break;
		case 5:
			quality=MediaRecorder.AudioEncoder.DEFAULT;
			break;
		default:
			quality=MediaRecorder.AudioEncoder.AMR_NB;
			break;
		}
		
		return quality;
	}
	

    /**
     * Applies only when the current name ends in "2". Such a file is removed when it is under
     * 40,000 bytes, and errors are ignored.
     */
    private void deleteFile(File f) {
    	try{
    		if (f!=null&& getName().endsWith("2")) {
    			if(f.length()<40000) {f.delete();}
    		}
        }catch (Exception e) {
		
	      }
    }

    /**
     * Static so the error listener and onCreate's failure path can call it. It stops and releases
     * any recorder, then deletes the current file.
     */
    public static void delete(){
        LOG.i("delete() file called");
    	try{
    	    if (recorder != null) {
            try {
                recorder.stop();
                recorder.reset();

            } catch (Exception e) {
                e.printStackTrace();
                LOG.i("delete() file called exception 1");
            }
            recorder.release();
            recorder = null;
        }

    	    if (file != null) {
            file.delete();
        }
        }catch (Exception e) {
            LOG.i("delete() file called exception 2");

        }

    }

    private void toast(final String msg){
        try{
            // The Handler is created lazily on the thread of the first call, the main thread from
            // onCreate, so later toasts are posted to that thread.
            if(handler==null){handler=new Handler();}
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), msg,
                            Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
