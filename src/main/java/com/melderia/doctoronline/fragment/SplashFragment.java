/*
 * Holds the splash screen for one second, then opens HomeActivity and finishes the current
 * activity. initData creates the private directory and messages mHandler, which schedules the
 * launch; onDestroy clears the handler queue so the launch cannot fire afterwards.
 */
package com.melderia.doctoronline.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melderia.doctoronline.R;
import com.melderia.doctoronline.activity.HomeActivity;
import com.melderia.doctoronline.base.BaseFragment;
import com.melderia.doctoronline.config.GlobalConfig;

public class SplashFragment extends BaseFragment {
    private long mStartTime;
    private static final int SHOW_TIME_MIN = 1000; // 1 sec(s)
	/**
	 * The no-argument Handler binds to the creating thread's Looper. Any message it receives only
	 * schedules the launch.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Minimum time before jumping into main screen
            mHandler.postDelayed(goToMainActivity, SHOW_TIME_MIN);
        }
    };
    Runnable goToMainActivity = new Runnable() {
        @Override
        public void run() {
    	// Finishing context afterwards keeps the splash off the back stack.
    	Intent intent = new Intent(getActivity(), HomeActivity.class);
				startActivity(intent);
				//同时销毁该activity
        context.finish();
        }
    };
    
    @Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
    	return inflater.inflate(R.layout.activity_splash, null);
    }

    @Override
    public void onClick(View v) {

    }

	@Override
	public void initData() {
        GlobalConfig.createPrivateDir(context);
    	mStartTime = System.currentTimeMillis();
    	mHandler.sendEmptyMessage(1);

	}

	@Override
	public void initNewView() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and posted Runnable, including a delayed
		// goToMainActivity.
		mHandler.removeCallbacksAndMessages(null);
	}
}
