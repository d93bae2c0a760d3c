/*
 * Bottom-sheet dialog fragment that offers share targets in two five-column grids: an upper list
 * of third-party targets and a lower list of local targets, both filled from ShareList. Static
 * factories pack a ShareInfo, project, supporter data and flags into the argument bundle.
 * onActivityCreated builds both grids, fills them with default entries, reads the arguments back
 * and then decides the final contents: it may swap the upper list for the support list, hide the
 * lower grid or trim it. Every cell tap goes through one shared listener, which either posts a
 * ScreenShotEvent, opens the supporter list, or dispatches on the item id in shareToPlatform. The
 * cover bitmap starts as a bundled drawable and is replaced if the Volley request for the share
 * image succeeds before the tap.
 */
package com.wellatro.app.wds.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.bean.SupporterListInfo;
import com.wellatro.app.wds.bean.request.ReportInfo;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseTopic;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.share.ShareIntentHelper;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.utils.AppUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.ShareAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Line between the two grids; it is hidden together with the local grid.
     */
    private View dividerView;
    private TextView cancelButton;
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView localRecyclerView;
    /**
     * Backing list of shareAdapter; it is cleared and refilled in place, so the adapter keeps the
     * same reference and only needs notifyDataSetChanged.
     */
    private List<ShareList.ShareListEntity.ListEntity> shareList = new ArrayList<>();
    /**
     * Backing list of localShareAdapter, refilled in place the same way; the topic case drops its
     * last entry.
     */
    private List<ShareList.ShareListEntity.ListEntity> localShareList = new ArrayList<>();
    private ShareAdapter shareAdapter;
    private ShareAdapter localShareAdapter;
    private ResponseProject projectInfo;
    private ResponseTopic activeInfo;
    private ShareType shareType;
    /**
     * From the "bottom" argument; when true the upper grid shows the support list and the lower
     * grid is hidden unless localPic is set.
     */
    private boolean bottom = false;
    /**
     * From "local_pic"; keeps the lower grid visible and makes loadSupportList drop the last
     * support entry.
     */
    private boolean localPic = false;


    /**
     * Image passed to bitmap-based share calls; it starts as R.drawable.default_share and is
     * overwritten by the downloaded share image, so a tap before the download finishes shares the
     * default.
     */
    private Bitmap defaultBitmap;
    /**
     * Content to share, read from "share_info_new"; the share methods stamp a type number on it
     * before most platform calls.
     */
    private ShareInfo shareInfo;
    /**
     * Together with a non-empty screenType, this routes taps to the event or supporter-list path
     * instead of shareToPlatform.
     */
    private SupporterListInfo supporterInfo;
    private String screenType;
    private String userId;
    private String projectId;
    /**
     * From "is_local"; when true the upper grid shows the support list while the lower grid stays
     * visible.
     */
    private boolean isLocal;
    //支持页传值
    public static ShareDialog newSupporterInstance(ResponseProject projectInfo, String screenType, SupporterListInfo supporterInfo, boolean bottom) {
        // Keys written here must match the ones read in onActivityCreated. share_info_new is not
        // set, so shareInfo stays null and no image is requested; with a non-null supporterInfo
        // and a non-empty screenType, taps take the event or supporter-list branch.
        Bundle args = new Bundle();
        args.putSerializable("project_info", projectInfo);
        args.putSerializable("share_type", ShareType.TYPE_SHARE_PROJECT);
        args.putString("screen_type", screenType);
        args.putSerializable("support_list", supporterInfo);
        args.putBoolean("bottom", bottom);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    //项目页传值
    public static ShareDialog newProjectInstance(ResponseProject projectInfo, ShareInfo hotShareInfo, String userId, String projectId, boolean isLocal) {
        // No share_type or screen_type is set, so taps go to shareToPlatform. isLocal true
        // replaces the upper grid with the support list, and a non-empty userId plus projectId
        // enable the report entry.
        Bundle args = new Bundle();
        args.putSerializable("share_info_new", hotShareInfo);
        args.putSerializable("project_info", projectInfo);
        args.putString("user_id", userId);
        args.putString("project_id", projectId);
        args.putBoolean("is_local", isLocal);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * With bottom true the upper grid switches to the support list minus its last entry, while
     * localPic true keeps the lower grid visible.
     */
    public static ShareDialog newLocalPicInstance(ShareInfo shareInfo, boolean localPic, boolean bottom) {
        Bundle args = new Bundle();
        args.putSerializable("share_info_new", shareInfo);
        args.putBoolean("bottom", bottom);
        args.putBoolean("local_pic", localPic);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    //话题页传值
    public static ShareDialog newTopicInstance(ShareInfo mShareInfo, String screenType) {
        // share_type TYPE_SHARE_TOPIC makes onActivityCreated drop the last entry of the local
        // list; without supporter info, taps go to shareToPlatform.
        Bundle args = new Bundle();
        args.putSerializable("share_info_new", mShareInfo);
        args.putSerializable("share_type", ShareType.TYPE_SHARE_TOPIC);
        args.putString("screen_type", screenType);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme supplies the look, while onStart sets
        // the width and gravity.
        setStyle(0, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root element are not measured
        // against a container; onStart forces full width afterwards.
        rootView = inflater.inflate(R.layout.dialog_share, null);
        return rootView;
    }

    /**
     * A null view is skipped. Each call adds another decoration, so calling it twice on the same
     * view doubles the gap.
     */
    public void addDivider(RecyclerView recyclerView) {
        if (recyclerView != null) {
            int dividerHeight = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            recyclerView.addItemDecoration(new SpaceItemDecoration(dividerHeight));
        }
    }

    /**
     * Adds dividerHeight pixels below each item; in a five-column grid this spaces the rows, e.g.
     * 8px puts an 8px gap under every cell.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;

        public SpaceItemDecoration(int dividerHeight) {
            this.dividerHeight = dividerHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses += so offsets already set by other decorations are kept.
            outRect.bottom += dividerHeight;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView, so rootView must already have been
        // set by onCreateView.
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        cancelButton.setOnClickListener(this);
        dividerView = rootView.findViewById(R.id.line);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Five columns per row; a list of seven entries fills one full row and two cells of the
        // next.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Both adapters share itemListener, so taps from either grid are routed through the same
        // branching.
        shareAdapter = new ShareAdapter(getActivity(), shareList);
        shareAdapter.setOnItemClickListener(itemListener);
        recyclerView.setAdapter(shareAdapter);
        addDivider(recyclerView);

        localRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_local);
        GridLayoutManager localGridLayoutManager = new GridLayoutManager(getActivity(), 5);
        localRecyclerView.setLayoutManager(localGridLayoutManager);

        localShareAdapter = new ShareAdapter(getActivity(), localShareList);
        localShareAdapter.setOnItemClickListener(itemListener);
        localRecyclerView.setAdapter(localShareAdapter);
        addDivider(localRecyclerView);

        // Default contents for both grids are loaded first; the argument checks below may replace
        // the upper list or trim the lower one, so loading defaults after them would undo those
        // changes.
        List<ShareList.ShareListEntity.ListEntity> thirdPartyList = ShareList.getThirdShareList(getActivity());

        if (thirdPartyList != null) {
            shareList.clear();
            shareList.addAll(thirdPartyList);
            shareAdapter.notifyDataSetChanged();
        }

        List<ShareList.ShareListEntity.ListEntity> localPartyList = ShareList.getLocalShareList(getActivity());
        if (localPartyList != null) {
            localShareList.clear();
            localShareList.addAll(localPartyList);
            localShareAdapter.notifyDataSetChanged();
        }

        // Missing keys yield null or false, so each flag stays off unless a factory set it.
        if (getArguments() != null) {
            activeInfo = (ResponseTopic) getArguments().getSerializable("active_info");
            projectInfo = (ResponseProject) getArguments().getSerializable("project_info");
            shareType = (ShareType) getArguments().getSerializable("share_type");
            supporterInfo = (SupporterListInfo) getArguments().getSerializable("support_list");
            screenType = getArguments().getString("screen_type");
            shareInfo = (ShareInfo) getArguments().getSerializable("share_info_new");
            userId = getArguments().getString("user_id");
            projectId = getArguments().getString("project_id");
            bottom = getArguments().getBoolean("bottom");
            isLocal = getArguments().getBoolean("is_local");
            localPic = getArguments().getBoolean("local_pic");

        }
        // Example: newLocalPicInstance(info, true, true) sets bottom and localPic, so the lower
        // grid stays visible and the upper grid gets the support list minus its last entry; with
        // localPic false, the divider and lower grid are hidden.
        if ((supporterInfo != null && !TextUtils.isEmpty(screenType)) || bottom) {    //支持页面，屏蔽掉本地分享
            if (!localPic) {
                hideLocalShareViews();
            }
            loadSupportList();
        }
        // loadSupportList clears shareList before adding, so entries are not duplicated when both
        // this branch and the one above run.
        if (isLocal) {
            loadSupportList();
        }
        // Removes the last local entry for topics; this relies on localShareList holding at least
        // one entry at this point.
        if (shareType == ShareType.TYPE_SHARE_TOPIC) {
            localShareList.remove(localShareList.size() - 1);
            localShareAdapter.notifyDataSetChanged();
        }

        // Decoded synchronously as a fallback, so bitmap-based shares have an image while the
        // request below is still running or if it fails.
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_share);
        if (shareInfo != null) {
            // Max width and height of 0 ask Volley for the image at its full decoded size; on
            // error the handler does nothing and the default stays.
            ImageRequest imageRequest = new ImageRequest(
                    shareInfo.getImage_url(),
                    new Response.Listener<Bitmap>() {

                        @Override
                        public void onResponse(Bitmap response) {
                            // A later tap reads this field, so the swap affects only shares that
                            // start after the response arrives.
                            defaultBitmap = response;
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.ARGB_8888,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
            ImageManager.getInstance().getRequestQueue().add(imageRequest);
        }
    }

    /**
     * Hides only when both views were found, which holds after onActivityCreated; before that, the
     * call does nothing.
     */
    public void hideLocalShareViews() {
        if (dividerView != null && localRecyclerView != null) {
            dividerView.setVisibility(View.GONE);
            localRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the upper grid's entries with ShareList.getSupportList; with localPic, the last
     * support entry is removed before copying. A null result leaves the current list untouched.
     */
    public void loadSupportList() {
        List<ShareList.ShareListEntity.ListEntity> supportList = ShareList.getSupportList(getActivity());
        if (supportList != null) {
            shareList.clear();
            if (localPic) {
                supportList.remove(supportList.size() - 1);
            }
            shareList.addAll(supportList);
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When supporterInfo and screenType are both set, a "local" id opens the supporter list, and
     * any other id is posted as a ScreenShotEvent with an empty type. Otherwise shareToPlatform
     * runs with the current shareInfo and defaultBitmap.
     */
    private ShareAdapter.ShareItemListener itemListener = new ShareAdapter.ShareItemListener() {

        @Override
        public void onItemClick(ShareList.ShareListEntity.ListEntity item) {
            if (supporterInfo != null && !TextUtils.isEmpty(screenType)) {
                if(!"local".equalsIgnoreCase(item.getId())) {
                    ScreenShotEvent event = new ScreenShotEvent();
                    event.setItem(item);
                    event.setScreen_type(screenType);
                    event.setType("");
                    EventUtils.INSTANCE.sendEvent(event);
                    dismiss();
                }else {
                    Navigator.openSupporterList(getActivity(), supporterInfo,item ,screenType, projectInfo);
                    dismiss();
                }
            } else {
                // getActivity is cast to BaseActivity, so the host activity must extend it; the
                // dismiss here closes the dialog even for ids whose branch waits on an
                // asynchronous login check.
                shareToPlatform((BaseActivity) getActivity(), item, shareInfo, defaultBitmap);
                dismiss();
            }
        }
    };

    /**
     * Dispatches on the item id, ignoring case. Each platform branch stamps shareInfo with a type
     * number before calling a helper, so the same ShareInfo reflects the last target chosen. Most
     * branches dereference shareInfo, so it must be non-null; only "link" and "systemshare" check
     * for null first. "picture" and unknown ids do nothing.
     */
    public void shareToPlatform(final BaseActivity activity, final ShareList.ShareListEntity.ListEntity item, final ShareInfo shareInfo, Bitmap defaultBitmap) {
        if (item != null) {
            if ("wechat".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(4);
                ThirdPartyHelper.shareWithBitmap(activity, 0, shareInfo, defaultBitmap);
                dismiss();
            } else if ("moment".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(1);
                ThirdPartyHelper.shareWithBitmap(activity, 1, shareInfo, defaultBitmap);
                dismiss();
            } else if ("sina".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(0);
                Navigator.openWeiboShareResponse(activity,shareInfo,defaultBitmap);
                dismiss();
            } else if ("qq".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(5);
                // The share happens only when the login check's callback reports state 1; any
                // other state skips it.
                ThirdPartyHelper.checkQqLogin(activity, new DialogCallback() {

                    @Override
                    public void onResult(int state) {
                        if (state == 1) {
                            ThirdPartyHelper.shareToQq(0, activity, shareInfo);
                            ShareDialog.this.dismiss();
                        }
                    }
                });
            } else if ("qzone".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(2);

                ThirdPartyHelper.checkQqLogin(activity, new DialogCallback() {

                    @Override
                    public void onResult(int state) {
                        if (state == 1) {
                            ThirdPartyHelper.shareToQq(1, activity, shareInfo);
                            ShareDialog.this.dismiss();
                        }
                    }
                });
            } else if ("link".equalsIgnoreCase(item.getId())) {
                // Copies the SMS URL and confirms with a toast; with a null shareInfo, only the
                // dismiss happens.
                if (shareInfo != null) {
                    AppUtils.copyToClipboard(shareInfo.getSms_url());
                    DialogUtils.showToast(getActivity(), getString(R.string.tips_link_copyed));
                }

                dismiss();
            } else if ("picture".equalsIgnoreCase(item.getId())) {
                // 图片分享在此不处理
            } else if ("alipayfriend".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareToAlipayFriend(getActivity(), shareInfo);
                dismiss();
            } else if ("message".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareBySms(getActivity(), shareInfo);
                dismiss();
            } else if ("email".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareByEmail(getActivity(), shareInfo);
                dismiss();
            } else if ("systemshare".equalsIgnoreCase(item.getId())) {
                if (shareInfo != null) {
                    ShareIntentHelper.shareBySystem(getActivity(), shareInfo.getSMSContent());
                }
                dismiss();
            } else if ("report".equalsIgnoreCase(item.getId())) {
                // When not logged in, this opens the notice page and returns before the dismiss
                // below.
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(activity);
                    return;
                }
                // The report dialog is shown only when both ids came from newProjectInstance; an
                // empty string is passed as the middle argument of reportProject.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(projectId)) {
                    ReportDialogFragment.newInstance(ReportInfo.reportProject(projectId, "", userId)).show(activity.getSupportFragmentManager(), "");

                }
                dismiss();
            } else if ("local".equalsIgnoreCase(item.getId())) {
                // This "local" branch opens the share detail page with the screen type and
                // project; on the supporter path, a "local" tap is handled in itemListener
                // instead.
                Navigator.openShareDetail(getActivity(), item, screenType, projectInfo);
                dismiss();
            }
        }
    }


    /**
     * Same dispatch as shareToPlatform, with three differences: the "wechat" and "moment" ids use
     * ThirdPartyHelper.shareImage instead of shareWithBitmap, the "qq" and "qzone" ids switch to
     * shareToQqForSupporter when supporterInfo is set, and "local" is not handled.
     */
    public void shareToPlatformForSupporter(final BaseActivity activity, final ShareList.ShareListEntity.ListEntity item, final ShareInfo shareInfo, Bitmap defaultBitmap, boolean topic) {
        if (item != null) {
            if ("wechat".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(4);
                ThirdPartyHelper.shareImage(activity, 0, shareInfo, defaultBitmap);
                dismiss();
            } else if ("moment".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(1);
                ThirdPartyHelper.shareImage(activity, 1, shareInfo, defaultBitmap);
                dismiss();
            } else if ("sina".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(0);
                Navigator.openWeiboShareResponse(activity,shareInfo,defaultBitmap);
                dismiss();
            } else if ("qq".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(5);
                ThirdPartyHelper.checkQqLogin(activity, new DialogCallback() {

                    @Override
                    public void onResult(int state) {
                        // supporterInfo is read when the callback fires; both branches need state
                        // 1, and other states do nothing.
                        if (state == 1 && supporterInfo == null) {
                            ThirdPartyHelper.shareToQq(0, activity, shareInfo);
                            ShareDialog.this.dismiss();

                        } else if (state == 1 && supporterInfo != null) {
                            ThirdPartyHelper.shareToQqForSupporter(0, activity, shareInfo);
                            ShareDialog.this.dismiss();
                        }
                    }
                });
            } else if ("qzone".equalsIgnoreCase(item.getId())) {
                shareInfo.setType(2);

                ThirdPartyHelper.checkQqLogin(activity, new DialogCallback() {

                    @Override
                    public void onResult(int state) {
                        // Same split as the "qq" branch, with 1 instead of 0 as the first helper
                        // argument.
                        if (state == 1 && supporterInfo == null) {
                            ThirdPartyHelper.shareToQq(1, activity, shareInfo);
                            ShareDialog.this.dismiss();
                        } else if (state == 1 && supporterInfo != null) {
                            ThirdPartyHelper.shareToQqForSupporter(1, activity, shareInfo);
                            ShareDialog.this.dismiss();
                        }

                    }
                });
            } else if ("link".equalsIgnoreCase(item.getId())) {
                if (shareInfo != null) {
                    AppUtils.copyToClipboard(shareInfo.getSms_url());
                    DialogUtils.showToast(activity, getString(R.string.tips_link_copyed));
                }

                dismiss();
            } else if ("picture".equalsIgnoreCase(item.getId())) {
                // 图片分享在此不处理
            } else if ("alipayfriend".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareToAlipayFriend(getActivity(),shareInfo);
                dismiss();
            } else if ("message".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareBySms(getActivity(),shareInfo);
                dismiss();
            } else if ("email".equalsIgnoreCase(item.getId())) {
                ShareIntentHelper.shareByEmail(getActivity(),shareInfo);
                dismiss();
            } else if ("systemshare".equalsIgnoreCase(item.getId())) {
                if (shareInfo != null) {
                    ShareIntentHelper.shareBySystem(getActivity(), shareInfo.getSMSContent());
                }
                dismiss();
            } else if ("report".equalsIgnoreCase(item.getId())) {
                if (!AppCache.isLogin()) {
                    Navigator.openNoticePage(activity);
                    return;
                }
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(projectId)) {
                    ReportDialogFragment.newInstance(ReportInfo.reportProject(projectId, "", userId)).show(activity.getSupportFragmentManager(), "");
                }
                dismiss();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the cancel text is registered with this listener; other ids match no case.
            case R.id.tv_cancel: {
                dismiss();
            }
            break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Display metrics are read on every start, so the width follows the current display size.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //全屏宽度，底部显示
        if (getDialog() != null) {
            // Width becomes the display width, height keeps the window's current attribute, and
            // gravity pins the window to the bottom edge.
            getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Set only by newSupporterInstance and newTopicInstance; only TYPE_SHARE_TOPIC is compared
     * against in this class.
     */
    private enum ShareType {
        TYPE_SHARE_TOPIC,
        TYPE_SHARE_PROJECT;
    }
}
