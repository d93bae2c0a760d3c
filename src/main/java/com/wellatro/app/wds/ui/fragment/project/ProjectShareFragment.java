/*
 * Fills a share card with a project's details, captures the card as an image and passes the result
 * on through an event, then closes the hosting activity. initListener reads the share item,
 * project and type from the arguments and binds the views. The capture waits for the QR code image
 * to load or fail, then another 500 ms, so the snapshot includes the code when it loads. The
 * loader opened in initData stays up until the snapshot is saved. Without a project argument
 * nothing is bound and no capture is made.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.ScreenshotUtils2;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ProjectShareFragment extends BaseFragment {
    private ShareList.ShareListEntity.ListEntity shareItem;
    private ResponseProject project;
    private String shareType;

    private ViewGroup captureLayout;

    private RoundedImageView avatarView;
    private TextView nicknameView;
    private ImageView realNameIcon;
    private ImageView carouselImage;
    private TextView moneyRaisedText;
    private TextView moneyTargetText;
    private TextView supportCountText;
    private TextView leftDaysText;
    private TextView titleText;
    private TextView contentText;
    private ProgressBar progressBar;

    private ImageView qrCodeView;

    private ImageView vIcon;

    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed captures run
     * on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Binds image, author, amounts, backer count, title, body, progress and time left. The QR code
     * is loaded last because its load callback starts the capture.
     */
    private void bindProjectInfo(ResponseProject project) {
        ResponseProject.UserinfoEntity userinfo = project.getUserinfo();
        // Only the first image is shown; with none the image view keeps its layout default.
        if (project.getArrImages() != null && project.getArrImages().size() > 0) {
            ImageLoaderUtils.getInstance().displayImage(project.getArrImages().get(0).getImageUrl(), carouselImage, R.drawable.default_project_detail);
        }
        //默认设置
        nicknameView.setText("");
        // Both badges are only ever made visible here; when a flag is false they keep the
        // visibility the layout gives them. The real-name badge also needs a non-empty display
        // name.
        if (userinfo != null) {
            ImageManager.getInstance().displayCircle(userinfo.getIcon(), avatarView, R.drawable.default_icon, R.drawable.default_icon);

            //V标显示
            if (userinfo.getStatus()) {
                vIcon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(userinfo.getShowName())) {
                nicknameView.setText(Html.fromHtml(userinfo.getShowName()));

                //实名认证
                if (userinfo.getRealname_status()) {
                    realNameIcon.setVisibility(View.VISIBLE);
                }
            }
        }

        // Set to the ended text up front so it stays that way when pro_mess is missing.
        leftDaysText.setText(R.string.active_end);
        ResponseProject.ProMessEntity pro_mess = project.getPro_mess();
        if (pro_mess != null) {
            moneyRaisedText.setText(getString(R.string.format_money, TextHelper.formatThousands(pro_mess.getNew_all_amount())));
            moneyTargetText.setText(getString(R.string.format_money, TextHelper.formatThousands(pro_mess.getNew_goal())));
            supportCountText.setText(getString(R.string.format_people_surport, pro_mess.getPay_count()));
            TextHelper.highlightText(getActivity(),supportCountText,pro_mess.getPay_count());
            titleText.setText(Html.fromHtml(pro_mess.getName()));
            contentText.setText(TextHelper.parseHtml(pro_mess.getContent()));
            // Progress is a fraction scaled to 0 to 100: 0.456 becomes 45 because the int cast
            // truncates.
            progressBar.setProgress((int) (pro_mess.getProgress() * 100.0F));
            // A project that is no longer going shows the ended text. Otherwise, more than one
            // left day shows surplus_days, at least one left hour shows remaining_hours, and
            // anything less shows the end-soon text. The checks use getLeftdays and getLeftHours,
            // while the displayed numbers come from getSurplus_days and getRemaining_hours.
            if (!pro_mess.isGoing()) {
                leftDaysText.setText(R.string.active_end);
            } else if (project.getLeftdays() > 1) {
                leftDaysText.setText(getString(R.string.format_left_days, project.getSurplus_days()));
                TextHelper.highlightText(getActivity(), leftDaysText, project.getSurplus_days());
            } else if (project.getLeftHours() >= 1) {
                leftDaysText.setText(getString(R.string.format_left_hours, project.getRemaining_hours()));
                TextHelper.highlightText(getActivity(), leftDaysText, project.getRemaining_hours());
            } else {
                leftDaysText.setText(R.string.end_soon);
            }
        }
        // The capture depends on the QR load. Completion and failure both schedule captureAndShare
        // 500 ms later, giving the image time to draw; a cancelled load starts no capture.
        ImageLoaderUtils.getInstance().displayImageWithListener(project.getUrl_v_code(), qrCodeView, R.drawable.default_code_qr, false, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureAndShare();
                    }
                }, 500);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        captureAndShare();
                    }
                }, 500);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    /**
     * Saves a snapshot of captureLayout. The saved callback hides the loader and posts a
     * ScreenShotEvent carrying the share item, file path, bitmap and type "details". It then
     * finishes the activity if there is one.
     */
    private void captureAndShare() {
        ScreenshotUtils2.saveGroupSnapshot(captureLayout, 0, 0xfff8f8f8, new ScreenshotUtils2.OnSnapshotSavedListener() {
            @Override
            public void onSnapshotSaved(String screenShotPath, Bitmap bitmap) {
                hideLoading();

                ScreenShotEvent event = new ScreenShotEvent();
                event.setItem(shareItem);
                event.setPath(screenShotPath);
                event.setBitmap(bitmap);
                event.setType("details");
                EventUtils.INSTANCE.sendEvent(event);

                // getActivity returns null once the fragment is detached, which can happen during
                // the delays.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
        captureLayout = (ViewGroup) findView(R.id.share_capture_layout);
        avatarView = (RoundedImageView) findView(R.id.share_iv_icon);
        nicknameView = (TextView) findView(R.id.share_tv_nickname);
        realNameIcon = (ImageView) findView(R.id.share_real_name_icon);
        carouselImage = (ImageView) findView(R.id.share_carouselview);
        moneyRaisedText = (TextView) findView(R.id.share_tv_money_yichou);
        moneyTargetText = (TextView) findView(R.id.share_tv_money_target);
        supportCountText = (TextView) findView(R.id.share_tv_support_people);
        leftDaysText = (TextView) findView(R.id.share_tv_left_day);
        titleText = (TextView) findView(R.id.share_tv_title);
        contentText = (TextView) findView(R.id.share_tv_content);
        progressBar = (ProgressBar) findView(R.id.share_progressbar);
        qrCodeView = (ImageView) findView(R.id.share_qr_code);
        vIcon = (ImageView) findView(R.id.iv_icon_v);
    }

    /**
     * The loader shown here is hidden only in the snapshot callback.
     */
    @Override
    protected void initData() {
        showLoadingById(R.string.is_loading);
    }

    @Override
    protected void initListener() {
        // The keys shared_item, project_info and type must match the ones the opener put in the
        // Bundle.
        if (getArguments() != null) {
            shareItem = (ShareList.ShareListEntity.ListEntity) getArguments().getSerializable("shared_item");
            project = (ResponseProject) getArguments().getSerializable("project_info");
            shareType = getArguments().getString("type");
        }
        if (project != null) {
            bindProjectInfo(project);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.project_details_share_fragment;
    }
}
