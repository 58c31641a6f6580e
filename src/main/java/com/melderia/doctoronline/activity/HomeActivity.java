/*
 * Supplies a HomeFragment from createFragment and turns the back key into a two-press exit: the
 * first press shows a toast and records its time, and a second press within 2000 ms ends the
 * process.
 */
package com.melderia.doctoronline.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melderia.doctoronline.base.BaseAppCompatActivity;
import com.melderia.doctoronline.fragment.HomeFragment;

/**
 * 描述：主界面
 */
public class HomeActivity extends BaseAppCompatActivity {
    private HomeFragment mHomeFragment;

    @Override
    protected Fragment createFragment() {
        mHomeFragment = new HomeFragment();
        return mHomeFragment;
    }

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private long mExitTime = 0;

    // 点击两次退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // The event never reaches super.onKeyDown, so back is handled only by exit().
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        // Example: a press at 10000 ms shows the toast; a press at 11500 ms (difference 1500)
        // exits; a difference of exactly 2000 also exits.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }
}
