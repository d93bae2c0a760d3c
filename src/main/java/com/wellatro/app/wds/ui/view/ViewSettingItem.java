/*
 * Builds a settings row: it inflates a layout holding an icon, a title, right-side text, a status
 * icon, an arrow and a divider, and offers setters that change their text, color, tint, alpha and
 * visibility. When the row comes from XML, the constructor reads styleable attributes and applies
 * them through those same setters, then sets a rounded background. showRealNameState,
 * resetToDefault and setRightState switch the row between display states. Most setters skip a
 * child view that was not found.
 */
package com.wellatro.app.wds.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;

public class ViewSettingItem extends LinearLayout{
    private TextView titleView;
    private TextView rightView;
    private AppCompatImageView arrowView;
    private RelativeLayout itemLayout;
    private ImageView iconView;
    private View lineView;
    private ImageView realNameIcon;

    /**
     * Saved by initView and used by the overloads that take a resource id to look up strings.
     */
    private Context context;

    public ViewSettingItem(Context context) {
        // The code-only constructor applies no attributes and sets no background; only the XML
        // constructor does both.
        super(context);
        initView(context);
    }

    public ViewSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        if (attrs != null) {
            // Values are read by position in the viewItem styleable: 0 is the title, 1 the right
            // text, 2 the icon, 3 the divider flag and 4 the arrow flag. Missing ids read as 0 and
            // missing flags default to true, so the divider and arrow show unless turned off.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.viewItem);
            int titleResId = typedArray.getResourceId(0, 0);
            int rightStrResId = typedArray.getResourceId(1, 0);
            int iconResId = typedArray.getResourceId(2, 0);
            boolean lineable = typedArray.getBoolean(3, true);
            boolean arrawable = typedArray.getBoolean(4, true);

            // An id of 0 means the attribute is absent, so the setter is skipped and the text
            // stays empty from initView; setRightStr would also make the right text visible.
            if (titleResId != 0) {
                setTitle(titleResId);
            }
            if (rightStrResId != 0) {
                setRightStr(rightStrResId);
            }
            if (iconResId != 0) {
                setIcon(iconResId);
            } else {
                // When there is no icon attribute the icon view is removed from the layout (GONE)
                // rather than left as an empty space.
                setIconVisible(false);
            }
            setLineVisible(lineable);
            setArrowVisible(arrawable);
            // recycle releases the TypedArray, so it must come after all the reads above.
            typedArray.recycle();

        }
        setBackgroundResource(R.drawable.bg_corner_comment_black);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_item_setting, this);
        itemLayout = (RelativeLayout) findViewById(R.id.rl_item);
        iconView = (ImageView) findViewById(R.id.tv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        arrowView = (AppCompatImageView) findViewById(R.id.iv_icon_enter);
        realNameIcon = (ImageView) findViewById(R.id.real_name_icon);
        lineView = findViewById(R.id.line);

        // Starts both labels empty, so a row with no title attribute shows no text.
        titleView.setText("");
        rightView.setText("");
    }

    /**
     * Swaps the right-side text for the status icon; resetToDefault hides both again.
     */
    public void showRealNameState() {
        if (rightView != null) {
            rightView.setVisibility(GONE);
        }
        if (realNameIcon != null) {
            realNameIcon.setVisibility(VISIBLE);
        }
    }

    public void setRightStrWithDrawable(String rightStr, int drawableRight) {
        if(rightView != null) {
            // The right drawable is attached only when there is text; with an empty or null string
            // all compound drawables are cleared. For example, ("", icon) shows nothing at all.
            if (!TextUtils.isEmpty(rightStr))
                rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);

            else
                rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            rightView.setText(rightStr);

        }
    }
    /**
     * Hides both the right text and the status icon and restores the arrow image that
     * setRealNameArrow replaces; it does not reset colors, tint or alpha.
     */
    public void resetToDefault() {
        if (rightView != null) {
            rightView.setVisibility(GONE);
        }
        if (realNameIcon != null) {
            realNameIcon.setVisibility(GONE);
        }
        if (arrowView != null) {
            arrowView.setImageResource(R.drawable.icon_arraw_right);
        }
    }

    public void setRealNameArrow() {
        if (arrowView != null) {
            arrowView.setImageResource(R.drawable.realname_right_arraw);
        }
    }
    public void setRightTextBlack() {
        if (rightView != null) {
            rightView.setTextColor(ContextCompat.getColor(getContext(), R.color.txt_black));
        }
    }

    public String getRightStr() {
        // Returns the trimmed right text, or an empty string when that view is missing.
        return rightView != null ? rightView.getText().toString().trim() : "";
    }

    public TextView getTvRight() {
        return rightView;
    }
    public TextView getTvTitle() {
        return titleView;
    }
    public void setArrowVisible(boolean visible) {
        if (arrowView != null) {
            arrowView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setIcon(int icon) {
        if (iconView != null) {
            iconView.setBackgroundResource(icon);
        }
    }

    public void setIconVisible(boolean visible) {
        if (iconView != null) {
            iconView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setLineVisible(boolean visible) {
        if (lineView != null) {
            lineView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRightAlpha(float alpha) {
        // Unlike most setters this one has no null check, and it dims the right text and the arrow
        // together.
        ViewCompat.setAlpha(rightView, alpha);
        ViewCompat.setAlpha(arrowView, alpha);
    }

    public void setRightArrowTint(int tintColor) {
        if (arrowView != null) {
            ContextCompat.getDrawable(getContext(), R.drawable.icon_arraw_right);
            // The color filter tints whatever image the arrow currently shows, whether that is the
            // default one or the one set by setRealNameArrow.
            arrowView.setColorFilter(tintColor);
        }
    }

    public void setRightHint(String strHint) {
        if (rightView != null) {
            rightView.setHint(strHint);
        }
    }

    /**
     * state is a string resource id that is shown as text; uncommited gets the primary color and
     * every other state gets black. Both branches restore full alpha, which undoes an earlier
     * setRightAlpha dim.
     */
    public void setRightState(int state) {
        setRightStr(context.getString(state));
        if (state == R.string.uncommited) {
            setRightTxtAndArrawColor(ContextCompat.getColor(getContext(), R.color.btn_colorPrimary));
            setRightAlpha(1.0f);
        } else {
            setRightTxtAndArrawColor(ContextCompat.getColor(getContext(), R.color.txt_black));
            setRightAlpha(1.0f);
        }
    }

    public void setRightStr(int rightStrRes) {
        setRightStr(context.getString(rightStrRes));
    }

    /**
     * Also makes the right text visible, undoing the GONE set by resetToDefault or
     * showRealNameState.
     */
    public void setRightStr(String str) {
        if (rightView != null) {
            rightView.setText(str);
            rightView.setVisibility(VISIBLE);
        }
    }

    public void setRightStrColor(int color) {
        if (rightView != null) {
            rightView.setTextColor(color);
        }
    }

    /**
     * Sets the text color and the arrow tint to the same color in one call.
     */
    public void setRightTxtAndArrawColor(int color) {
        setRightStrColor(color);
        setRightArrowTint(color);
    }

    public void setTitle(int titleRes) {
        setTitle(context.getString(titleRes));
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
