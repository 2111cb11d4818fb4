/*
 * Builds a white, clickable horizontal row in code: a 22 dp icon, a title that takes the remaining
 * width, and an arrow text view at the end. The icon and title come from the view's styled
 * attributes; an attribute that is not set gives null, which leaves the icon or the title empty.
 */
package de.blinkt.openvpn.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byteclub.rocket.R;

/** A Mine tab menu row: icon and title from the itemIcon / itemTitle attributes. */
public class UserCenterItemView extends LinearLayout {

    public UserCenterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // The 16 dp side padding is converted to pixels through dp().
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UserCenterItemView);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(a.getDrawable(R.styleable.UserCenterItemView_itemIcon));
        addView(icon, new LayoutParams(dp(22), dp(22)));
        TextView title = new TextView(context);
        title.setText(a.getString(R.styleable.UserCenterItemView_itemTitle));
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 makes the title fill the space between icon and arrow, which
        // pushes the arrow to the right end.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = dp(12);
        addView(title, lp);
        TextView arrow = new TextView(context);
        arrow.setText("〉");
        arrow.setTextColor(0xFF999999);
        addView(arrow);
        // The TypedArray is recycled only after both attributes have been read from it.
        a.recycle();
    }

    /**
     * The cast truncates toward zero; e.g. 22 dp at density 2.75 is 60.5, which becomes 60 px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
