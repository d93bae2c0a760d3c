/*
 * Base for fragments built the same way as BaseActivity. onCreateView wraps the subclass layout in
 * the shared ui_base frame and hides its loading view, and onActivityCreated then runs initView,
 * initData and initListener in that order. It also keeps paging state (loadState, pageIndex) that
 * subclasses read while loading lists, and refreshData resets that state and reruns initListener.
 * Its keyboard helpers hide the soft keyboard on pause and swallow any failure.
 */
package cn.torvovio.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.torvovio.framework.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {

    /**
     * Empty until onCreateView fills in the simple class name.
     */
    public String className = "";
    private View rootView;

    /**
     * Returns null until onCreateView has built the root view. The result is cast to the type the
     * caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        if (rootView != null) {
            return (T) rootView.findViewById(id);
        }
        return null;
    }

    private LinearLayout contentLayout;

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onUserVisibleChanged(boolean isVisibleToUser) {

    }

    /**
     * Zero means idle, as isLoadStateIdle checks, and resetLoadState puts it back to zero.
     */
    protected int loadState = 0;

    protected void resetLoadState() {
        loadState = 0;
        pageIndex = 0;
    }

    protected boolean isLoadStateIdle() {
        return loadState == 0;
    }

    /**
     * 当前页码，从0开始；子类请求时乘以每页条数作为偏移（pageIndex 2、每页10条即偏移20），
     * 整页返回后自增。resetLoadState 与 resetPage 都会把它归零。
     */
    protected int pageIndex = 0;

    protected void resetPage() {
        pageIndex = 0;
    }

    /**
     * 是否为刷新（即加载第一页），刷新时列表被替换而不是追加
     */
    protected boolean isRefresh() {
        return pageIndex == 0;
    }

    /**
     * 刷新数据：重置分页状态后重新执行 initListener，子类的首次加载就在那里发起
     */
    protected void refreshData() {
        resetLoadState();
        initListener();
    }

    protected int pageSize = 10;
    protected View loadingView;
    protected ImageView loadingImage;
    /**
     * 是否已经进行初始化
     */
    public boolean initialized = false;

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Any failure is caught and printed, such as getCurrentFocus returning null when no view
        // has focus, so a call with nothing focused only logs.
        try {
            InputMethodManager mImm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mImm.isActive()) {
                mImm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getApplicationWindowToken(),
                        0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard() {
        try {
            InputMethodManager mImm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is explicitly hidden; onPause hides it
            // through hideKeyboard.
            mImm.showSoftInput(this.getActivity().getCurrentFocus(), InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCurrentTime() {
        // Formats the current time in the device's default time zone as a 19-character string, and
        // also echoes it to standard output.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String CurrentTime = formatter.format(curDate);
        System.out.println("CurrentTime:" + CurrentTime);
        return CurrentTime;
    }

    protected abstract int getLayoutId();

    public View getRootView() {
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is set and findView returns real views here.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        className = this.getClass().getSimpleName();
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.ui_base, null);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_rootView);
        // Unlike BaseActivity there is no zero check, so getLayoutId must return a real layout
        // resource.
        inflater.inflate(getLayoutId(), contentLayout);
        loadingView = rootView.findViewById(R.id.view_loading);
        // findView works here because rootView was assigned above.
        loadingImage = (ImageView) this.findView(R.id.image_base_oading);
        loadingView.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment pauses, so it does not linger over the next
        // screen.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
