// Stand-in for ShareSDK's cn.sharesdk.framework.TitleLayout: the title bar of the authorisation page.
package cn.sharesdk.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleLayout extends LinearLayout {

    private final TextView tvTitle;

    public TitleLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.rgb(0x2d, 0x8c, 0xf0));
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(18);
        tvTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tvTitle.setPadding(h / 3, 0, h / 3, 0);
        addView(tvTitle, new LayoutParams(LayoutParams.MATCH_PARENT, h));
    }

    public TextView getTvTitle() {
        return tvTitle;
    }
}
