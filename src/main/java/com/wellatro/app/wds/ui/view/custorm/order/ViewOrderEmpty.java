/*
 * Shows a placeholder for an order list with nothing to display. It inflates a layout with an
 * image, a message and a button. Each time the view is made visible, it checks network
 * availability to choose between a no-network state and a no-data state. The button opens the main
 * activity through Navigator and is hidden in the no-network state.
 */
package com.wellatro.app.wds.ui.view.custorm.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.NetworkUtils;
import com.wellatro.app.wds.session.Navigator;

public class ViewOrderEmpty extends LinearLayout {


    public ViewOrderEmpty(Context context) {
        this(context, null);
    }

    public ViewOrderEmpty(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ViewOrderEmpty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView ends by calling setVisibility(VISIBLE), so the network check already runs
        // during construction.
        initView(context);
    }

    private TextView toProjectButton;
    private ImageView emptyImage;
    private TextView errorText;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_order_empty, this);
        toProjectButton = (TextView) findViewById(R.id.btn_to_project);
        emptyImage = (ImageView) findViewById(R.id.imageView);
        errorText = (TextView) findViewById(R.id.tv_error);
        toProjectButton.setOnClickListener(toProjectClickListener);
        // This goes through the overridden setVisibility below, which uses the three child views,
        // so they must be looked up before this call.
        setVisibility(VISIBLE);
    }

    private View.OnClickListener toProjectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch on the view id means only the button id acts; any other view sharing this
            // listener is ignored.
            switch (v.getId()) {
                case R.id.btn_to_project:
                    Navigator.openMainActivity(getContext());
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only showing the view refreshes the content; hiding it with GONE or INVISIBLE leaves the
        // last image and text in place.
        if(visibility == VISIBLE){
            if(!NetworkUtils.isNetworkAvailable(getContext())){
                emptyImage.setImageResource(R.drawable.error_network);
                errorText.setText(R.string.error_no_network);
                toProjectButton.setVisibility(GONE);
            } else{
                emptyImage.setImageResource(R.drawable.image_order_empty);
                errorText.setText(R.string.error_no_data);
                toProjectButton.setVisibility(VISIBLE);
            }
        }
    }
}
