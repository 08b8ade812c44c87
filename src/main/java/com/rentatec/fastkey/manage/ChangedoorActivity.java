/*
 * Plays an audio code to a lock through SndApiHelper and reacts to the results the helper reports
 * back. onCreate saves the music-stream volume and raises it to maximum, starts the rotating
 * image, and plays the action letter followed by the key taken from the launching intent.
 * onMicResult then runs a two-step exchange: the first result of 1 plays a second code, "a" plus
 * the key, and sets isverify, and any positive result after that ends the screen. The return
 * button, the back key and onPause all restore the saved volume, stop the helper and set it to
 * null, so later lifecycle calls and callbacks skip it.
 */
package com.rentatec.fastkey.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.fastkey.R;
import com.key18.sndapi.SndApiHelper;

public class ChangedoorActivity extends Activity {
	private Context context;
	
	private TextView hint_string;
	private ImageView imageView1;	
	
	private AudioManager mAudioManager; 
	/**
	 * Music-stream volume from before onCreate raised it to maximum; every exit path writes this
	 * value back.
	 */
	private int currentVolume;
	
	private Animation operatingAnim;
	private String wtmpStr="";
	private String key_string="";
	private String action="";
	/**
	 * False while the first code (action plus key) is playing; set true once the helper reports 1
	 * and the "a" plus key code has been started.
	 */
	private boolean isverify=false;
	
	private LinearInterpolator lin = new LinearInterpolator();	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changedoor);
		//保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		//// 获取声音管理器  
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
		//// 将当前音量保存
		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
		// Read before setStreamVolume below, so the value saved is the user's own level and not
		// the maximum.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
		// 设置为最大音量  
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, 0);  
		
		context=getApplicationContext();
		operatingAnim = AnimationUtils.loadAnimation(this, R.drawable.rotate);
		operatingAnim.setInterpolator(lin);
		
		hint_string=(TextView)findViewById(R.id.hint_string);
		imageView1=(ImageView)findViewById(R.id.imageView1);
		imageView1.startAnimation(operatingAnim); 
		
		TextView layout_name=(TextView)findViewById(R.id.layout_name);
		layout_name.setText(getResources().getString(R.string.deploy_door)); 
		
		LinearLayout refresh_bt=(LinearLayout)findViewById(R.id.refresh_bt);	
		refresh_bt.setVisibility(View.INVISIBLE);
		
		Intent intent = this.getIntent();
		action=intent.getStringExtra("action");
		key_string=intent.getStringExtra("key");
		// The action letter comes first and the key follows; for example, action "u" and key "K1"
		// give "uK1".
		wtmpStr=action+key_string;	
		
		// The field initialiser has already built the helper, so it is set here; it is started and
		// its codes are cleared before the combined code is played.
		if (mSndApiHelper != null){
		      mSndApiHelper.start();   
		      mSndApiHelper.clearCodes();
		      mSndApiHelper.playCode(wtmpStr);
			}
		// Only "u" (change door) and "v" (reset) set a hint; DoormanageActivity always sends one
		// of these two.
		if(action.equals("u"))
			{
			hint_string.setText(getResources().getString(R.string.deploying_str));
			}
		else if(action.equals("v"))
			{
			hint_string.setText(getResources().getString(R.string.reseting_str));
			}			
	}
	
	/**
	 * Only the return button is handled: it restores the volume, stops and drops the helper, then
	 * finishes.
	 */
	public void ButtonClick(View v) { 
		switch (v.getId()) {
		//返回	
		case R.id.return_bt:
			// 退出时设回原来的音量
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			if (mSndApiHelper != null){
				mSndApiHelper.stop();
				mSndApiHelper=null;
			}	
			this.finish();
			break;		
		default:
			break;
		}	      
	  }	
	@Override
	protected void onResume() {
		super.onResume();
		// The helper is null once any exit path has stopped it, so a stopped session is never
		// resumed.
		if (mSndApiHelper != null) {
			mSndApiHelper.resume();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground ends the session: the helper is paused, stopped and cleared, the
		// volume is restored and the activity finishes, so onResume will find no helper.
		if (mSndApiHelper != null) {
			mSndApiHelper.pause();
			mSndApiHelper.stop();
			mSndApiHelper=null;
			// 退出时设回原来的音量
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			this.finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means holding the key triggers the cleanup only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// 退出时设回原来的音量
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			if (mSndApiHelper != null){
				mSndApiHelper.stop();
				mSndApiHelper=null;
			}
			this.finish();
		}
		return false;
	}	
	/**
	 * Results from the helper drive the two-step exchange; values of 0 or below are ignored.
	 */
	SndApiHelper mSndApiHelper=new SndApiHelper(){
		@Override
		protected void onMicResult(int value) {
			// In the first step, 1 plays the verification code, and any other positive value shows
			// key_mistake and the screen stays open. In the verify step, 1 shows a success toast
			// only for action "u", any other positive value shows one only for "v", and both
			// finish.
			if(value>0){
				if(value==1){
					if(isverify) {
						if(action.equals("u")) Toast.makeText(ChangedoorActivity.this,R.string.successful_configuration, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						// 第一步成功后再播放验证码
						if (mSndApiHelper != null){								
							mSndApiHelper.start();   
							mSndApiHelper.clearCodes();
							mSndApiHelper.playCode("a"+key_string);
							}
						isverify=true;
						hint_string.setText(getResources().getString(R.string.verifying_str));
					}
				}else{
					if(isverify) {
						if(action.equals("v")) Toast.makeText(ChangedoorActivity.this,R.string.Reset_success, Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(ChangedoorActivity.this, R.string.key_mistake, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
}
