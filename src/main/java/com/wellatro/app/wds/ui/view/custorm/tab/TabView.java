/*
 * A tab item built from an inflated layout with an icon, a label and two triangle views. It
 * switches the icon, the text colour and the triangle background between a normal and a selected
 * state. Icon ids and the title come from XML attributes or from the setters. setShowTriangle and
 * setTextColors only store values, which take effect on the next setSelected or setSelectForHome
 * call. The two selection methods share the icon, colour and sizing logic but differ in the
 * triangles: setSelected shows the triangle view, while setSelectForHome hides both triangle
 * views.
 */
package com.wellatro.app.wds.ui.view.custorm.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;

public class TabView extends LinearLayout{
    private View triangleView;
    private View triangleTopView;
    private ImageView iconView;
    private TextView nameView;
    private int iconResId;
    private int selectedIconResId;

    private boolean selected = false;
    private boolean showTriangle = false;
    /**
     * These are colour resource ids, not ARGB values; they are resolved with
     * ContextCompat.getColor when the selection changes.
     */
    private int selectedTextColor = R.color.btn_colorPrimary;
    private int normalTextColor = R.color.txt_gray;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        if(attrs != null){
            // Attributes are read by index from the CarouselView styleable: 0 is the title string,
            // 1 the normal icon and 2 the selected icon. A missing entry yields 0.
            TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.CarouselView);
            int titleResId = mTypedArray.getResourceId(0, 0);
            if (titleResId != 0) {
                setTitle(titleResId);
            }
            int iconResId_normal = mTypedArray.getResourceId(1, 0);
            int iconResId_selected = mTypedArray.getResourceId(2, 0);
            // This runs even when both ids are 0. The icon view is shown only when a normal icon
            // id was given.
            setIconResIds(iconResId_normal, iconResId_selected);
            if(iconResId_normal != 0){
                setImageVisible(true);
            } else {
                setImageVisible(false);
            }
            mTypedArray.recycle();
        }
    }

    public void setTextColors(int selectedTextColor, int normalTextColor){
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
        invalidate();
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.common_tab, this);
        iconView = (ImageView)findViewById(R.id.image_icon);
        nameView = (TextView)findViewById(R.id.tv_name);
        triangleView = findViewById(R.id.triangle);
        triangleTopView = findViewById(R.id.triangle_top);
        // The layout itself does no drawing of its own; the child views render the tab.
        setWillNotDraw(true);
    }

    public void setIconResIds(int iconResId_normal, int iconResId_selected){
        this.iconResId = iconResId_normal;
        this.selectedIconResId = iconResId_selected;
        // The icon for the current selection state is applied at once, so new ids show without
        // waiting for a selection change.
        setImageIcon(selected?selectedIconResId:iconResId);
    }


    public void setImageVisible(boolean visible){
        if(iconView != null){
            iconView.setVisibility(visible?VISIBLE:GONE);
        }
    }

    /**
     * Both branches hide both triangle views; only the triangle background differs, with tab_bg
     * used when the tab is selected and showTriangle is on.
     */
    public void setSelectForHome(boolean selected){
        this.selected = selected;
        setImageIcon(selected?selectedIconResId:iconResId);
        nameView.setTextColor(ContextCompat.getColor(getContext(),
                selected?selectedTextColor:normalTextColor));
        if(selected && showTriangle){
            triangleView.setVisibility(GONE);
            triangleTopView.setVisibility(GONE);
            triangleView.setBackgroundResource(R.drawable.tab_bg);
        } else {
            triangleView.setVisibility(GONE);
            triangleTopView.setVisibility(GONE);
            triangleView.setBackgroundResource(R.drawable.tab_bg_white);
        }
        LinearLayout.LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        // The icon size in dp depends only on showTriangle: 20 dp with a triangle, 30 dp without.
        // At density 2.0 that is 40 or 60 px, truncated by the int cast.
        int defaultSize = showTriangle?20:30;
        layoutParams.height = (int) (defaultSize*App.density);
        layoutParams.width = (int) (defaultSize*App.density);
        iconView.setLayoutParams(layoutParams);

        if (showTriangle) {
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Only this class's field is updated; the framework's selected state is not passed to
        // super.
        this.selected = selected;
        setImageIcon(selected?selectedIconResId:iconResId);
        nameView.setTextColor(ContextCompat.getColor(getContext(),
                selected?selectedTextColor:normalTextColor));
        // The triangle view is visible in both branches; only its background switches between
        // tab_bg and tab_bg_white. triangleTopView keeps whatever visibility it had.
        if(selected && showTriangle){
            triangleView.setVisibility(VISIBLE);
            triangleView.setBackgroundResource(R.drawable.tab_bg);
        } else {
            triangleView.setVisibility(VISIBLE);
            triangleView.setBackgroundResource(R.drawable.tab_bg_white);
        }
        LinearLayout.LayoutParams layoutParams = (LayoutParams) iconView.getLayoutParams();
        int defaultSize = showTriangle?20:30;
        layoutParams.height = (int) (defaultSize*App.density);
        layoutParams.width = (int) (defaultSize*App.density);
        iconView.setLayoutParams(layoutParams);

        if (showTriangle) {
        }
    }

    public void setShowTriangle(boolean showTriangle) {
        this.showTriangle = showTriangle;
        invalidate();
    }

    public void setTextSize(int textSize){
        if(nameView != null){
            // The size is applied in scaled pixels, so it follows the user's font-scale setting.
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    public void setTitle(int stringRes) {
        // Resolves the string resource and passes the text to the String overload.
        setTitle(this.getResources().getString(stringRes));
    }
    public void setTitle(String text) {
        if(nameView != null){
            nameView.setText(text);
        }
    }

    private void setImageIcon(int res) {
        if(iconView != null){
            iconView.setImageResource(res);
        }
    }

}
