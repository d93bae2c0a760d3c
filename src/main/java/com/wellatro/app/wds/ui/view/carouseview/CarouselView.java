/*
 * Shows an auto-scrolling image pager with dot indicators. setArrPictureInfos stores the list, and
 * buildPictureViews creates one ImageView page (loaded through ImageManager) and one dot per
 * entry, wires the adapter and the page listener, and starts a timer. Handler message 1000
 * advances the page every 3000 ms and wraps back to the first page. Each page selection, whether
 * from a swipe or the timer, updates the dots, notifies the listener and restarts the timer.
 * Attaching to and detaching from the window resume and cancel the timer, and clearPictures tears
 * the pages down.
 */
package com.wellatro.app.wds.ui.view.carouseview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.ui.adapter.GuideAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends FrameLayout {
    private View rootView;
    private ViewPager viewPager;
    /**
     * 存放引导内容页面的List
     */
    private ArrayList<View> pictureViews = new ArrayList<View>();
    /**
     * Stays null until the first non-empty setArrPictureInfos call, and a later null or empty call
     * keeps the old list.
     */
    private List<CarouselItemInfo> pictureInfos;
    private Context context;
    private LinearLayout dotsLayout;
    /**
     * Shared by the page listener and the timer handler; both read and write it.
     */
    private int currentIndex;
    private GuideAdapter pagerAdapter;

    private int unselectedDotRes = R.drawable.dot_grey;
    private int selectedDotRes = R.drawable.dot_white;

    private OnCarouselListener listener;

    public interface OnCarouselListener {
        void onPageChanged(int position);
        void onItemClick(CarouselItemInfo temp);
    }

    public CarouselView(Context context) {
        super(context);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_pictures, this);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.ll_dots);
    }

    /**
     * Rebuilds every page and dot from pictureInfos; with a null list it clears the view instead.
     */
    private void buildPictureViews() {
        if (pictureInfos == null) {
            clearPictures();
            return;
        }
        setVisibility(VISIBLE);
        pictureViews.clear();

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        dotsLayout.removeAllViews();
        // 初始化引导图片列表
        for (int i = 0; i < pictureInfos.size(); i++) {
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Page and dot ids are set to the list index (0 to n-1). itemClickListener uses the
            // page id to find the entry, and updateDots uses the dot id to find the dot.
            iv.setId(i);
            iv.setOnClickListener(itemClickListener);
            int defaultRes = pictureInfos.get(i).getDefaultResourse();
            ImageManager.getInstance().display(pictureInfos.get(i).getImageUrl(), iv, defaultRes, defaultRes);
            pictureViews.add(iv);

            // 初始化底部小点
            RelativeLayout dotContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dotParams.addRule(RelativeLayout.CENTER_VERTICAL);

            ImageView dotView = new ImageView(context);
            dotView.setId(i);
            if (i == 0) {
                dotView.setImageResource(selectedDotRes);
            } else {
                dotView.setImageResource(unselectedDotRes);
            }
            dotContainer.addView(dotView, dotParams);
            if (i != pictureInfos.size() - 1) {
                // Adds 13 dp of spacing after every dot except the last; for example, a density of
                // 2.0 gives 26 px.
                dotContainer.setPadding(0, 0, (int)(App.density * 13), 0);
            } else {
                dotContainer.setPadding(0, 0, 0, 0);
            }
            dotsLayout.addView(dotContainer);
        }

        // 设置适配器
        pagerAdapter = new GuideAdapter(pictureViews);
        viewPager.setAdapter(pagerAdapter);
        // Removing the listener before adding it keeps a rebuild from registering the same
        // listener twice.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        currentIndex = 0;
        updateDots();

        // Schedules the first auto-advance 3000 ms after the build.
        autoScrollHandler.sendEmptyMessageDelayed(1000,3000);
    }

    private void updateDots() {
        if (pictureInfos != null) {
            for (int index = 0; index < pictureInfos.size(); index++) {
                // findViewById searches inside dotsLayout's containers, so this works only while
                // each dot's id equals its index.
                if (currentIndex == index) {
                        ((ImageView) dotsLayout.findViewById(index)).setImageResource(selectedDotRes);
                } else {
                        ((ImageView) dotsLayout.findViewById(index)).setImageResource(unselectedDotRes);
                }
            }
        }
    }

    /**
     * 监听页面切换
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            currentIndex = arg0;
            updateDots();
            if(listener != null) {
                listener.onPageChanged(arg0);
            }
            // Restarting the delay on every selection means a manual swipe pushes the next
            // auto-advance back a full 3000 ms.
            autoScrollHandler.removeMessages(1000);
            autoScrollHandler.sendEmptyMessageDelayed(1000,3000);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (pictureInfos == null) {
                    return;
                }
                // The page id equals its list index, set in buildPictureViews; any exception is
                // caught and printed instead of crashing the click.
                int index = v.getId();
                CarouselItemInfo temp = pictureInfos.get(index);
                if (null != listener) {
                    listener.onItemClick(temp);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    public void clearPictures() {
        autoScrollHandler.removeMessages(1000);
        if (pictureViews != null) {
            pictureViews.clear();
        }
        if (dotsLayout != null) {
            dotsLayout.removeAllViews();
        }
        // pictureInfos is not cleared here; onAttachedToWindow's check on pictureViews being empty
        // is what keeps the timer from restarting afterwards.
        viewPager.removeAllViews();
        viewPager.setOnPageChangeListener(null);

    }

    public void setArrPictureInfos(List<CarouselItemInfo> infos) {
        // A null or empty list only hides the view; the previous pages, the list and any pending
        // timer message are left in place.
        if (infos == null || infos.size() == 0) {
            setVisibility(GONE);
            return;
        }
        this.pictureInfos = infos;
        buildPictureViews();
        setVisibility(VISIBLE);
    }

    public void setOnItemListener(OnCarouselListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes auto-scrolling only when pages have been built, removing any queued message
        // first so only one stays pending.
        if (pictureInfos != null && pictureInfos.size() > 0 && !pictureViews.isEmpty()) {
            autoScrollHandler.removeMessages(1000);
            autoScrollHandler.sendEmptyMessageDelayed(1000, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer before detaching so no advance runs while the view is detached.
        autoScrollHandler.removeMessages(1000);
        super.onDetachedFromWindow();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, and the
     * timer messages run there.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if(pictureInfos != null && pictureInfos.size() > 0) {
                        // The index wraps around; for example, with 3 entries at index 2, (2 + 1)
                        // % 3 gives 0. The re-send below keeps the loop going even when
                        // setCurrentItem does not change the page, such as with a single entry.
                        currentIndex = (currentIndex + 1) % pictureInfos.size();
                        viewPager.setCurrentItem(currentIndex);
                        autoScrollHandler.removeMessages(1000);
                        autoScrollHandler.sendEmptyMessageDelayed(1000, 3000);
                    }
                    break;
            }
        }
    };
}
