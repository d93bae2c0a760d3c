package com.wellatro.recyclerview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer row of a paging list, built in code. Normal shows a blank row, Loading shows a spinner
 * and "加载中…", TheEnd shows "没有更多了". The row keeps its height in every state, so it counts as
 * seen once the list is scrolled to its end.
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        /** 可以加载下一页，底部不显示内容 */
        Normal,
        /** 已经没有更多 */
        TheEnd,
        /** 正在加载下一页 */
        Loading
    }

    private State state = State.Normal;
    private ProgressBar progressBar;
    private TextView textView;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (12 * density);
        setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        addView(progressBar, new LayoutParams(size, size));
        textView = new TextView(context);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView);
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case Loading:
                progressBar.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.setText("加载中…");
                break;
            case TheEnd:
                progressBar.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText("没有更多了");
                break;
            default:
                progressBar.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
        }
    }
}
