/*
 * Builds a shareable image of a project's supporter ranking and hands it to the rest of the app as
 * an event. The supporter list, shared item, project info and type arrive as fragment arguments.
 * initListener fills a ListView with one of two header layouts, a ranking adapter capped at 20
 * entries, and a footer with the project's QR code. It then loads the project image. Whatever the
 * image outcome, shareScreenshot waits 500 ms, snapshots captureLayout, posts a ScreenShotEvent
 * carrying the saved path and bitmap, and finishes the activity. The loading indicator shown in
 * initData is hidden only when that snapshot is saved.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.bean.SupporterListInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.ui.adapter.project.ShareSupporterAdapter;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class SupportShareFragment extends BaseFragment {

    /**
     * Header used when the user has their own ranking entry: avatar, name, rank, totals and
     * project image.
     */
    private View headerView;

    private SupporterListInfo supporterListInfo;

    private ShareSupporterAdapter adapter;

    private ResponseProject projectInfo;

    private ShareList.ShareListEntity.ListEntity sharedItem;

    private TextView rankingView, nameView, rankingContentView;
    private ImageView iconView;
    private TextView titleView, picTitle;
    private ImageView projectImg, projectImgPic;
    private ImageView qrCodeView;
    private ViewGroup captureLayout;
    private LinearLayout bgLayout;

    private View footView;

    private ListView listView;

    /**
     * Alternative header used when there is no own-ranking entry; it shows only the project title
     * and image.
     */
    private View picHeaderView;

    private String type;  //day 为 天 ，否则为钱

    /**
     * Returns a window of up to perPage items starting at the element index page, not at a page
     * number. With 25 items, (0, 20) gives indices 0 to 19, (20, 20) gives 20 to 24, and (30, 20)
     * gives null because 30 exceeds the size. Null or empty input also yields null. The result is
     * a subList view backed by allItems.
     */
    public static <T> List<T> paginate(List<T> allItems, int page, int perPage) {
        List<T> items = null;
        if (allItems != null && !allItems.isEmpty()) {
            int startIndex = page;
            int endIndex = page + perPage;
            // A negative perPage makes endIndex smaller than startIndex, so the result stays null.
            if(startIndex<=endIndex && startIndex <= allItems.size()){
                items = allItems.subList(startIndex, endIndex > allItems.size() ? allItems.size() : endIndex);
            }
        }
        return items;
    }

    @Override
    protected void initView() {
        listView = (ListView) findView(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both headers are inflated up front because which one is attached is only decided in
        // initListener, once the arguments are known.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.share_supporter_list_header, null);
        picHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.share_support_pic_header, null);

        iconView = (ImageView) headerView.findViewById(R.id.iv_icon);
        rankingView = (TextView) headerView.findViewById(R.id.ranking);
        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        rankingContentView = (TextView) headerView.findViewById(R.id.ranking_content);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.support_share_foot_item, null);
        bgLayout = (LinearLayout) footView.findViewById(R.id.bg_layout);
        // The footer background is made transparent so the captured image shows the snapshot's own
        // background behind it.
        bgLayout.setBackgroundResource(R.color.transparent);
        captureLayout = (ViewGroup) findView(R.id.capture_layout);
        titleView = (TextView) headerView.findViewById(R.id.title);
        projectImg = (ImageView) headerView.findViewById(R.id.project_img);
        qrCodeView = (ImageView) footView.findViewById(R.id.qr_code);
        projectImgPic = (ImageView) picHeaderView.findViewById(R.id.project_img_pic);
        picTitle = (TextView) picHeaderView.findViewById(R.id.title_pic);

    }

    @Override
    protected void initData() {
        // The loading indicator stays up through the image load and snapshot, and is hidden in the
        // snapshot callback.
        showLoadingById(R.string.is_loading);

    }

    private Handler snapshotHandler = new Handler();

    /**
     * Runs the capture on the main thread 500 ms after it is requested, giving the hierarchy time
     * to redraw with the final image before captureLayout is snapshotted.
     */
    private void shareScreenshot() {
        snapshotHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0,0xfff8f8f8, new ScreenshotUtils2.OnSnapshotSavedListener() {
                    @Override
                    public void onSnapshotSaved(String s,Bitmap b) {
                        hideLoading();
                        ScreenShotEvent event = new ScreenShotEvent();
                        event.setItem(sharedItem);
                        event.setPath(s);
                        event.setBitmap(b);
                        // The event carries the shared item, the saved file path, the bitmap, the
                        // type "support" and an empty screen type for whichever receiver handles
                        // it.
                        event.setType("support");
                        event.setScreen_type("");
                        EventUtils.INSTANCE.sendEvent(event);
                        // The callback can arrive after the fragment has been detached, when
                        // getActivity returns null, so finishing is skipped in that case.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        }, 500);
    }

    @Override
    protected void initListener() {
        if (getArguments() != null) {
            supporterListInfo = (SupporterListInfo) getArguments().getSerializable("support_list");
            sharedItem = (ShareList.ShareListEntity.ListEntity) getArguments().getSerializable("shared_item");
            projectInfo = (ResponseProject) getArguments().getSerializable("project_info");
            type = getArguments().getString("type");
            // Nothing is set up when supporter_list is missing. The QR code and project image
            // further down also need project_info.
            if (supporterListInfo != null) {
                if (projectInfo != null) {
                    String url = projectInfo.getUrl_v_code();
                    ImageLoaderUtils.getInstance().displayImage(url, qrCodeView, R.drawable.default_code_qr);
                }
                // The adapter is only created for a non-empty ranking list, showing at most the
                // first 20 entries; otherwise it stays null and the list gets no adapter.
                if (supporterListInfo.getRanking_list().size() != 0) {
                    adapter = new ShareSupporterAdapter(getActivity(), SupportShareFragment.paginate(supporterListInfo.getRanking_list(), 0, 20), type);
                }
                if (supporterListInfo.getMy_ranking_info() != null) {
                    // The header is added before setAdapter; on older Android versions,
                    // addHeaderView after setAdapter throws.
                    listView.addHeaderView(headerView);
                    listView.setAdapter(adapter);
                    ImageLoaderUtils.getInstance().displayImage(supporterListInfo.getMy_ranking_info().getIcon(), iconView, R.drawable.default_icon);
                    nameView.setText(supporterListInfo.getMy_ranking_info().getNickname());
                    // Rank and total are inserted into formatted string resources; type "day"
                    // selects the back-days total, and any other value selects the back amount.
                    rankingView.setText(getString(R.string.rank, supporterListInfo.getMy_ranking_info().getRank()));
                    if ("day".equals(type)) {
                        rankingContentView.setText(getString(R.string.support_list_day_text, supporterListInfo.getMy_ranking_info().getTotal_back_days()));
                    } else {
                        rankingContentView.setText(getString(R.string.support_list_text, supporterListInfo.getMy_ranking_info().getTotal_back_amount()));
                    }
                } else {
                    listView.addHeaderView(picHeaderView);
                    listView.setAdapter(adapter);
                }
                listView.addFooterView(footView);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (projectInfo != null) {
                    ResponseProject.ProMessEntity proMess = projectInfo.getPro_mess();
                    if (proMess != null) {
                        // The project name may hold HTML markup, and it is rendered into both
                        // headers so that whichever one is attached shows the title.
                        titleView.setText(Html.fromHtml(proMess.getName()));
                        picTitle.setText(Html.fromHtml(proMess.getName()));
                        if (supporterListInfo.getMy_ranking_info() != null) {
                            // Each terminal image callback (failed, complete, cancelled) triggers
                            // the capture, so the share image is produced even when the project
                            // image cannot load and only the placeholder is shown. The capture is
                            // reached only when projectInfo and its pro_mess are present.
                            ImageLoaderUtils.getInstance().displayImageWithListener(projectInfo.getShare_info().getImage_url(), projectImg, R.drawable.default_project_detail, false, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    shareScreenshot();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    shareScreenshot();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    shareScreenshot();
                                }
                            });
                        } else {
                            // Same capture trigger for the picture-only header, loading into
                            // projectImgPic with the share placeholder instead.
                            ImageLoaderUtils.getInstance().displayImageWithListener(projectInfo.getShare_info().getImage_url(), projectImgPic, R.drawable.default_share, false, new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    shareScreenshot();
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    shareScreenshot();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    shareScreenshot();
                                }
                            });
                        }

                    }
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.supporter_list_share_fragment;
    }
}
