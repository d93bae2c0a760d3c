/*
 * Shows one project's detail page as a PagingRecyclerView: the header holds the project
 * information and the rows are comments. initData resets the views and calls loadProject. A
 * successful "product" response goes to bindProject, which stores responseProject, fills the
 * header, applies type-specific sections through setProjectType and then calls loadBackers.
 * loadBackers calls loadComments on both success and error, so the three requests always run one
 * after another. Pull-to-refresh resets the paging state and repeats this chain, and onLoadMore
 * fetches further 10-row comment pages. Click handlers, the comment input, the favor toggle and
 * bus events all read and update the shared responseProject, so most of them assume a project has
 * already been bound.
 */
package com.wellatro.app.wds.ui.fragment.project;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.torvovio.framework.activity.BaseActivity;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.App;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.bean.project.FavorInfo;
import com.wellatro.app.wds.bean.request.ReportInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseAddComment;
import com.wellatro.app.wds.bean.response.ResponseCommentList;
import com.wellatro.app.wds.bean.response.ResponseProductBackerList;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseSyncProjectData;
import com.wellatro.app.wds.model.event.DataEvent;
import com.wellatro.app.wds.model.event.IfConfirmEvent;
import com.wellatro.app.wds.model.event.ProjectDetailsEvent;
import com.wellatro.app.wds.model.event.ScreenShotEvent;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.dialog.DialogClickListener;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.CommentAdapter;
import com.wellatro.app.wds.ui.adapter.project.ProductSupporterAdapter;
import com.wellatro.app.wds.ui.adapter.project.detail.ProjectImageAdapter;
import com.wellatro.app.wds.ui.dialog.PayDialog;
import com.wellatro.app.wds.ui.dialog.ReportDialogFragment;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaScoreDialog;
import com.wellatro.app.wds.ui.holder.UpdateViewHolder;
import com.wellatro.app.wds.ui.view.ResizeLayout;
import com.wellatro.app.wds.ui.view.RoundedImageView;
import com.wellatro.app.wds.ui.view.TimedAnimationDrawable;
import com.wellatro.app.wds.ui.view.carouseview.CarouselItemInfo;
import com.wellatro.app.wds.ui.view.carouseview.CarouselView;
import com.wellatro.app.wds.ui.view.custorm.ViewInput;
import com.wellatro.app.wds.ui.view.custorm.checkable.CheckableView;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.app.wds.ui.view.tips.TipsFans;
import com.wellatro.recyclerview.EndlessRecyclerOnScrollListener;
import com.wellatro.recyclerview.RecyclerViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 项目详情页
 */
public class ProjectDetailFragment extends BaseFragment implements OnClickListener {

	/**
	 * Background behind the activity block. bindProject and initData show or hide it together with
	 * activeInfoLayout, so the two always change visibility as a pair.
	 */
	private View activeBgView;

	// 顶部背景图片轮播
	private CarouselView carouselView;
	/**
	 * One list instance reused across loads. bindProject clears it, refills it from the response
	 * images and hands it to carouselView again, so the carousel never keeps images from an
	 * earlier load.
	 */
	private List<CarouselItemInfo> carouselItems = new ArrayList<CarouselItemInfo>();
	/**
	 * bindProject passes an empty URL for this view, with default_project_detail as both the
	 * placeholder and the error image.
	 */
	private ImageView headerImage;
	private ImageView backIcon;

	// 参与的活动
	private LinearLayout activeInfoLayout;
	/**
	 * bindProject first sets activeNameText to the project name. It then overwrites it with the
	 * activity-name format when the response has a topic with an id.
	 */
	private TextView activeNameText, activeSortText;

	// 头像+昵称
	private RoundedImageView avatarView;
	private TextView nicknameText;
	private LinearLayout ticketLayout;

	// 已筹款金额+ 进度
	private TextView moneyRaisedText, moneyTargetText;
	/**
	 * initData sets the maximum to 100, so the progress bar holds a percentage computed in
	 * bindProject from the fractional progress.
	 */
	private ProgressBar progressBar;
	private TextView supportPeopleText, leftDaysText;

	// 项目内容
	private LinearLayout contentLayout;
	/**
	 * contentText shows the clipped text and fullContentText the whole text. moreCheck switches
	 * which of the two is visible, and both receive the same parsed HTML.
	 */
	private TextView titleText, contentText, fullContentText;
	private CheckableView moreCheck;

	// 支持者展示部分
	private LinearLayout supportersLayout, supportLayout;
	/**
	 * Both fields are looked up by the same id, recycler_view_supports, so they refer to one view.
	 * Only backersRecycler receives a layout manager and adapter, in initListener.
	 */
	private RecyclerView supportersRecycler,backersRecycler;
	private TextView supportersTitle;

	// 更新进度
	private LinearLayout updateLayout;
	private TextView moreUpdateText;
	private View updateItemView;
	/**
	 * Wraps updateItemView. bindProject fills it with the most recent update only when the
	 * response has one.
	 */
	private UpdateViewHolder updateHolder;

	// 资金用途
	private LinearLayout moneyUseLayout;
	private TextView moneyUseText;

	// 评论列表
	private ViewInput viewInput;
	private TextView commentsTitle;

	// 支持、评论、分享
	private Button supportButton;
	private RelativeLayout commentLayout;

	// 关注
	private RelativeLayout focusLayout;
	private ImageView focusImage;
	private ImageView focusAnimImage;
	/**
	 * Holds the thumb-up animation of the latest favor tap. A new one is created on each tap that
	 * favors, and it is stopped when the user unfavors or when the favor request fails.
	 */
	private TimedAnimationDrawable animationDrawable;

	// 当前项目类型
	private ProjectType projectType = ProjectType.TYPE_NORMAL;
	private RelativeLayout shareLayout;

	// 关注数极客类型签到的支持数
	private LinearLayout fansLayout;
	private TextView calendarText, signInDayText;

	// 疾病救助详情页面控件
	private LinearLayout diseaseLayout;
	private TextView help_relation;
	private TextView help_name;
	private TextView help_confirm;
	private RecyclerView help_confirm_recycler_view;
	private TextView disease_name;
	private TextView disease_confirm;
	private TextView hospital;
	private TextView disease_hospital;
	private RecyclerView disease_hospital_recycler_view;
	private TextView collection_relation;
	private TextView collection_name;
	private TextView relation_confirm;
	private RecyclerView relation_confirm_recycler_view;

	/**
	 * Besides showing the proof images, a null adapter marks the first bind of its section.
	 * bindConfirmInfo adds the spacing decoration only then, so repeated binds do not stack
	 * spacing.
	 */
	private ProjectImageAdapter helpConfirmAdapter;
	private ProjectImageAdapter diseaseHospitalAdapter;
	private ProjectImageAdapter relationConfirmAdapter;
	/**
	 * initView reassigns this field three times, so each proof recycler gets its own horizontal
	 * manager. The field ends up holding the last one.
	 */
	private LinearLayoutManager layoutManager;
	private View firstLine;

	private TextView confirmNumText;
	private TextView confirmedText;
	private TextView complaintsText;
	private TipsFans tipsFans;
	private LinearLayout firstPromptFans;
	private ImageView firstCloseFans;
	private LinearLayout firstPromptConfirm;
	private ImageView firstCloseConfirm;
	/**
	 * The application object keeps the "tip already closed" flags for the fans and confirm
	 * prompts. initData reads these flags and the close buttons set them.
	 */
	private App app;

	/**
	 * The same list instance is handed to commentAdapter. Pages are appended to it, a refresh
	 * clears it, and a locally posted top-level comment is inserted at index 0.
	 */
	private List<ResponseCommentList.CommentItem> comments = new ArrayList<ResponseCommentList.CommentItem>();

	// 用户是否有极客标示
	private ImageView vIcon;

	/**
	 * Set only by the id-based newInstance. getProjectId prefers this value over projectInfo.
	 */
	private String projectId;
	private ProjectInfo projectInfo;

	/**
	 * Stays null until the first successful project response is bound. The focus click,
	 * syncProjectData, favorProject and the bus handlers dereference it without a check, so they
	 * rely on a loaded project.
	 */
	private ResponseProject responseProject;

	/**
	 * Taken from pro_mess in bindProject, which runs before loadBackers starts the comment chain.
	 * This order means comment list, add-comment and report requests all carry it.
	 */
	private String moxiPostId;
	private PagingRecyclerView pagingRecyclerView;
	private RecyclerView detailRecycler;

	private CommentAdapter commentAdapter;
	private ProductSupporterAdapter backersAdapter;
	private List<ResponseProductBackerList.ProductBacker> backers = new ArrayList<ResponseProductBackerList.ProductBacker>();

	private View bottomLayout;
	private View headerView;
	private static final int MSG_HIDE_COMMENT_INPUT = 1000;
	private ResizeLayout resizeLayout;
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * fragment. The resize listener posts to it.
	 */
	private ProjectHandler inputHandler = new ProjectHandler();
	private boolean showTips = false;

	/**
	 * The two check boxes mirror the owner's real-name and zhima status and are made unclickable
	 * in initData. Taps reach onClick through the surrounding layouts instead.
	 */
	private LinearLayout realNameLayout;
	private LinearLayout zhimaLayout;
	private ImageView realNameIcon;
	private CheckBox realNameCheck;
	private CheckBox zhimaCheck;

	/**
	 * Handles only MSG_HIDE_COMMENT_INPUT, which hides the comment input.
	 */
	class ProjectHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_HIDE_COMMENT_INPUT:
					viewInput.setVisibility(View.GONE);
				break;

			default:
				break;
			}
			// The message is handed on to the base Handler after the switch, whatever its what
			// value.
			super.handleMessage(msg);
		}

	};

	/**
	 * Stores the project under "project_info" and the flag under "show_tips". These are the keys
	 * initData reads back.
	 */
	public static ProjectDetailFragment newInstance(ProjectInfo projectInfo, boolean showTips) {
		Bundle bundle = new Bundle();
		ProjectDetailFragment fragment = new ProjectDetailFragment();
		bundle.putSerializable("project_info", projectInfo);
		// The flag is boxed and stored through putSerializable. initData reads it with getBoolean
		// under the same key and defaults to false when it is absent.
		bundle.putSerializable("show_tips", showTips);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static ProjectDetailFragment newInstance(String projectId, boolean showTips) {
		Bundle bundle = new Bundle();
		ProjectDetailFragment fragment = new ProjectDetailFragment();
		// The id is stored with putSerializable and read back in initData with getString under
		// "project_id".
		bundle.putSerializable("project_id", projectId);
		bundle.putSerializable("show_tips", showTips);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 设置项目类型
	 * 
	 * @param projectType
	 */
	private void setProjectType(ProjectType projectType) {
		this.projectType = projectType;
		// The funds-use block is hidden first, so only TYPE_LOVELY with non-empty fundUse shows
		// it. fansLayout and diseaseLayout are not reset here, so a section shown by an earlier
		// call stays visible.
		moneyUseLayout.setVisibility(View.GONE);
		// A null type still stores null in projectType and keeps the funds-use block hidden. No
		// other section is touched.
		if (projectType == null) {
			return;
		} else {
			switch (projectType) {
			case TYPE_FANS:
				if (responseProject != null && !TextUtils.isEmpty(responseProject.getBack_day_count())) {
					// 关注数项目，且签到数不为空，显示签到状态
					fansLayout.setVisibility(View.VISIBLE);
					signInDayText.setText(responseProject.getBack_day_count());
				}
				break;
			case TYPE_LOVELY:
				if (responseProject != null && !TextUtils.isEmpty(responseProject.getFundUse())) {
					// 众爱项目，且资金用途信息不为空，显示资金用途
					moneyUseLayout.setVisibility(View.VISIBLE);
					moneyUseText.setText(responseProject.getFundUse());
				}
				break;
			// The rescue-type sections are all filled by bindConfirmInfo, which also reveals
			// diseaseLayout.
			case TYPE_SAVE:
				if(responseProject != null) {
					this.bindConfirmInfo(responseProject);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Posts a comment or a reply to "main/add_comment", then updates the list locally instead of
	 * reloading it. A null parentItem means a top-level comment, which is inserted at the top. A
	 * non-null parentItem means a reply, which is appended to that parent. at_puid and to_comid
	 * arrive empty for top-level comments.
	 */
	private void submitComment(String at_puid, final String to_comid, final String content,
			final ResponseCommentList.CommentItem parentItem) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pro_id", getProjectId());
		params.put("moxi_id", moxiPostId);
		params.put("to_user", at_puid);
		params.put("to_comid", to_comid);
		params.put("comment", content);
		// The sub-comment id is read once here and captured by the callback. The local reply later
		// uses this value even if the input is reused before the response arrives.
		final String sub_comment_id = viewInput.getSub_comment_id();
		params.put("reply_sub_rid", sub_comment_id);

		sendRequest("main/add_comment", params, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
			}

			@Override
			public void onResponse(BaseInfo baseInfo) {
				hideLoading();
				if (baseInfo.isSuccess()) {
					ResponseAddComment comment = ResponseAddComment.parse(baseInfo.getData());

					if (comment != null) {
						String comment_id = comment.getReply_id();
						String all_comment_count = comment.getAll_comment_count();
						// The title is updated only when the server returns a count. An empty
						// count keeps the previous title.
						if (!TextUtils.isEmpty(all_comment_count)) {
							commentsTitle.setText(getString(R.string.format_comment, all_comment_count));
							TextHelper.highlightText(getActivity(), commentsTitle, all_comment_count);
						}

						if (parentItem == null) {
							ResponseCommentList.CommentItem newComment = new ResponseCommentList.CommentItem();
							newComment.setContent(content);
							newComment.setReply_id(comment_id);
							if (AppCache.getUserInfo() != null) {
								ResponseCommentList.CommentItem.CUserinfoEntity user = new ResponseCommentList.CommentItem.CUserinfoEntity();
								user.setIcon(AppCache.getUserInfo().getIcon());
								user.setNickname(AppCache.getUserInfo().getShowName());
								user.setId(AppCache.getUserId());
								newComment.setC_userinfo(user);
							}
							// The local copy uses the device clock in milliseconds, formatted as a
							// string, because it is not reloaded from the server.
							newComment.setCtime(System.currentTimeMillis() + "");
							comments.add(0, newComment);
							pagingRecyclerView.notifyDataChanged();
						} else {
							ResponseCommentList.CommentItem newComment = new ResponseCommentList.CommentItem();
							newComment.setContent(content);
							// The reply target name is copied only when the user answered a
							// sub-comment rather than the parent itself.
							if (!TextUtils.isEmpty(sub_comment_id)) {
								String r_name = viewInput.getName();
								newComment.setR_name(r_name);
							}

							newComment.setReply_id(comment_id);
							// The new server id is used as both the reply id and the sub-reply id
							// of the local reply. A later reply to this entry therefore refers to
							// it by that id.
							newComment.setReply_sub_rid(comment_id);
							newComment.setC_name(AppCache.getUserInfo().getShowName());
							newComment.setCtime(System.currentTimeMillis() + "");
							parentItem.addComment(newComment);
							pagingRecyclerView.notifyDataChanged();
						}
					}

				} else {
					// The failure branch also closes the DialogUtils loader and shows the server's
					// message.
					DialogUtils.hideLoading();
					DialogUtils.showMessage(getActivity(), baseInfo.getMessage());
				}
			}
		});
		// The loader is shown after the request is queued. Both callbacks close it with
		// hideLoading.
		showLoadingById(R.string.is_loading);
	}

	// 获取项目详情，绑定视图
	private void loadProject(final boolean showLoading) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pro_id", getProjectId());
		// On success the chain continues through bindProject, loadBackers and loadComments, and
		// loadComments finally stops the refresh indicator. A failed parse or an unsuccessful
		// result stops the indicator here instead.
		sendRequest("product", params, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				DialogUtils.showMessage(getActivity(), getString(R.string.network_error), true);
			}

			@Override
			public void onResponse(BaseInfo baseInfo) {
				hideLoading();
				if (baseInfo.isSuccess()) {
					ResponseProject responseProject = ResponseProject.parse(baseInfo.getData());
					if (responseProject != null) {
						bindProject(responseProject);
					} else {
						DialogUtils.hideLoading();
						pagingRecyclerView.setRefreshing(false);
						DialogUtils.showMessage(getActivity(), getString(R.string.network_error), true);
					}
				} else {
					DialogUtils.hideLoading();
					pagingRecyclerView.setRefreshing(false);
					DialogUtils.showMessage(getActivity(), baseInfo.getMessage(), true);
				}
			}
		});
		// Only refreshProject passes true. The pull-to-refresh callback passes false.
		if (showLoading) {
			showPageLoading(getString(R.string.is_loading));
		}
	}

	private void bindProject(ResponseProject responseProject) {
		if (responseProject != null) {
			// 根据if_favor设置focus图标
			updateFavorIcon(responseProject);

			// initData keeps both hidden until the first non-null response arrives, so an empty
			// page is never shown half-filled.
			headerView.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			this.responseProject = responseProject;
			ResponseProject.UserinfoEntity userinfo = responseProject.getUserinfo();

			// 背景轮播图
			carouselItems.clear();
			carouselItems.addAll(responseProject.getArrImages());
			carouselView.setArrPictureInfos(carouselItems);

			// 头像+用户名
			nicknameText.setText("");
			if (userinfo != null) {
				ImageManager.getInstance().displayCircle(userinfo.getIcon(), avatarView, R.drawable.default_icon,
                        R.drawable.default_icon);
				// The badge is only ever made visible here and is not hidden again for a later
				// response.
				if (userinfo.getStatus()) {
					vIcon.setVisibility(View.VISIBLE);
				}

				// The real-name icon is reset first. It then reappears only when there is a
				// display name and the real-name status is true.
				realNameIcon.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(userinfo.getShowName())) {
					nicknameText.setText(Html.fromHtml(userinfo.getShowName()));
					if (userinfo.getRealname_status()) {
						realNameIcon.setVisibility(View.VISIBLE);
					}
				}

				// The check states reflect the owner's authorisations. The layouts are enabled so
				// that their taps reach onClick, where the checked state decides the action.
				boolean realNameAuth = userinfo.hasRealname();
				realNameCheck.setChecked(realNameAuth);
				realNameLayout.setEnabled(true);
				boolean zhimaAuth = userinfo.hasZhimaAuth();
				zhimaCheck.setChecked(zhimaAuth);
				zhimaLayout.setEnabled(true);
			}

			ImageManager.getInstance().displayCircle("", headerImage, R.drawable.default_project_detail,
					R.drawable.default_project_detail);

			// The "completed" state is set before pro_mess is read, so a response without pro_mess
			// leaves support disabled.
			supportButton.setEnabled(false);
			supportButton.setText(R.string.project_complete);
			leftDaysText.setText(R.string.active_end);
			ResponseProject.ProMessEntity arrProMess = responseProject.getPro_mess();
			if (arrProMess != null) {
				// 已筹金额
				String raisedAmount = TextHelper.formatThousands(arrProMess.getNew_all_amount());
				moneyRaisedText.setText(getString(R.string.format_money, raisedAmount));

				// 目标金额
				String strNewGoal = TextHelper.formatThousands(arrProMess.getNew_goal());
				moneyTargetText.setText(getString(R.string.format_money, strNewGoal));
				// 支持人数
				supportPeopleText.setText(getString(R.string.format_people_surport, arrProMess.getPay_count()));
				TextHelper.highlightText(getActivity(), supportPeopleText, arrProMess.getPay_count());

				supportersTitle.setText(getString(R.string.format_people_surport, arrProMess.getPay_count()));
				TextHelper.highlightText(getActivity(), supportersTitle, arrProMess.getPay_count());

				commentsTitle.setText(getString(R.string.format_comment, arrProMess.getAll_comment_count()));
				TextHelper.highlightText(getActivity(), commentsTitle, arrProMess.getAll_comment_count());

				activeNameText.setText(arrProMess.getName());
				titleText.setText(Html.fromHtml(arrProMess.getName()));
				// 项目内容
				Spanned parseHtml = TextHelper.parseHtml(arrProMess.getContent());
				fullContentText.setText(parseHtml);
				contentText.setText(parseHtml);
				// Converts the fractional progress to a percentage of the 100 maximum. For
				// example, 0.256 becomes 25.6, and the int cast truncates it to 25.
				progressBar.setProgress((int) (arrProMess.getProgress() * 100.0F));

				// Keeps the toggle's checked state matching whichever content view is visible, so
				// a reload does not flip the expanded state.
				moreCheck.setChecked(fullContentText.getVisibility() == View.VISIBLE);

				// The expand toggle appears only when the short view actually clips its text.
				if (TextHelper.isEllipsized(contentText)) {
					moreCheck.setVisibility(View.VISIBLE);
				} else {
					moreCheck.setVisibility(View.GONE);
				}

				// Stored before loadBackers runs, because loadComments sends it with every page
				// request.
				moxiPostId = arrProMess.getMoxi_post_id();

				activeSortText.setText(getString(R.string.format_active_sort, arrProMess.getSort()));
				if (!arrProMess.isGoing()) {
					supportButton.setEnabled(false);
					supportButton.setText(R.string.project_complete);
					leftDaysText.setText(R.string.active_end);
				} else {
					supportButton.setEnabled(true);
					supportButton.setText(R.string.btn_support);
					// The remaining time is shown in days when more than one day is left,
					// otherwise in hours when at least one hour is left, otherwise as ending soon.
					// For example, leftdays 1 with lefthours 5 shows the hours format with the
					// remaining_hours string.
					if (responseProject.getLeftdays() > 1) {
						leftDaysText.setText(getString(R.string.format_left_days, responseProject.getSurplus_days()));
						TextHelper.highlightText(getActivity(), leftDaysText, responseProject.getSurplus_days());
					} else {
						if (responseProject.getLeftHours() >= 1) {
							leftDaysText
									.setText(getString(R.string.format_left_hours, responseProject.getRemaining_hours()));
							TextHelper.highlightText(getActivity(), leftDaysText, responseProject.getRemaining_hours());
						} else {
							leftDaysText.setText(R.string.end_soon);
						}
					}
				}
			}

			// 参与的活动
			ResponseProject.Topic_Info topicInfo = responseProject.getTopic_info();
			// The activity block is shown only when the topic and its id are both present.
			if (topicInfo != null && topicInfo.getId() != null) {
				activeInfoLayout.setVisibility(View.VISIBLE);
				activeBgView.setVisibility(View.VISIBLE);
				activeNameText.setText(getString(R.string.format_attanding_active, topicInfo.getTopicName()));
			} else {
				activeInfoLayout.setVisibility(View.GONE);
				activeBgView.setVisibility(View.GONE);
			}
			// The topic, which may be null, is kept on the view. The ll_active_info click opens it
			// only when this tag is a TopicInfo.
			activeInfoLayout.setTag(R.id.tag_data, topicInfo);

			// 项目进展
			if (responseProject.hasUpdate()) {
				updateLayout.setVisibility(View.VISIBLE);
				updateHolder.bindData(responseProject.getRecent_update());
				if (responseProject.hasMoreUpdate()) {
					moreUpdateText.setVisibility(View.VISIBLE);
				} else {
					moreUpdateText.setVisibility(View.GONE);
				}
			} else {
				updateLayout.setVisibility(View.GONE);
			}

			// 按项目类型展示不同的内容
			setProjectType(responseProject.getProjectType());
			// Starts the backers request, which in turn loads the first comment page.
			loadBackers();
		} else {
			// Reached from initData's bindProject(null), which puts the button in the disabled
			// "completed" state before any data exists.
			supportButton.setEnabled(false);
			supportButton.setText(R.string.project_complete);
		}
	}

	/**
	 * Returns true whenever the input is visible, so the key event is consumed even if validation
	 * fails. It returns false only when the input is hidden. Text shorter than six characters is
	 * rejected: "hello" with 5 characters shows the too-short message and keeps the input open.
	 */
	private boolean sendCommentIfNeeded() {
		if (viewInput.getVisibility() == View.VISIBLE) {
			String content = viewInput.getText();

			if (TextUtils.isEmpty(content)) {
				DialogUtils.showMessage(getActivity(), getString(R.string.tips_input_comment));
				return true;
			} else if (content.length() < 6) {
				DialogUtils.showMessage(getActivity(), getString(R.string.tips_comment_short));
				return true;
			} else {
				// The input is hidden and the keyboard closed before submitting. The ViewInput
				// still holds the reply target that submitComment reads next.
				viewInput.setVisibility(View.GONE);
				hideKeyboard();
				submitComment(viewInput.getAtId(), viewInput.getTo_comid(), content, viewInput.getCommentItem());
				return true;

			}
		}
		return false;
	}

	private void requestZhimaScore(){
		// The request is built from the project owner's id, not the viewer's. The callback wraps
		// the request in the page loader.
		Navigator.showZhimaDialog((BaseActivity) getActivity(),  ZhimaScoreRequest.createRequestType3(getCpUserId()), new ZhimaScoreDialog.ScoreCallback() {
			@Override
			public void onRequestStart() {
				showLoadingById(R.string.is_loading);
			}

			@Override
			public void onRequestEnd() {
				hideLoading();
			}

			@Override
			public void onScoreSuccess() {
			}
		});
	}

	/**
	 * project_id : 详情页项目id
	 */
	private String getProjectId() {
		if (!TextUtils.isEmpty(projectId)) {
			return projectId;
		} else if (projectInfo != null) {
			return projectInfo.getProjectId();
		}

		return projectId;
	}

	/**
	 * 刷新项目详情
	 */
	private void refreshProject() {
		loadProject(true);
	}


	// 同步项目信息，支持数，评论数
	private void syncProjectData() {
		API_ACCOUNT.product_sync_data(this, getProjectId(), new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(BaseInfo baseInfo) {
				if (baseInfo.isSuccess()) {
					ResponseSyncProjectData info = ResponseSyncProjectData.parse(baseInfo.getData());
					if (info != null) {
						// Needs a bound responseProject, because the support flag is written
						// straight into it. The confirmed click later reads this flag.
						responseProject.setIf_support(info.getIf_support());
						// The backer list is replaced only when the response has one. An empty
						// list clears the strip, and supportersLayout visibility is not recomputed
						// here.
						if(info.getBacker_list()!=null) {
							backers.clear();
							backers.addAll(info.getBacker_list());
							backersAdapter.notifyDataSetChanged();
						}

						if (!TextUtils.isEmpty(info.getPay_count())) {
							supportPeopleText.setText(getString(R.string.format_people_surport, info.getPay_count()));
							TextHelper.highlightText(getActivity(), supportPeopleText, info.getPay_count());

							supportersTitle.setText(getString(R.string.format_people_surport, info.getPay_count()));
							TextHelper.highlightText(getActivity(), supportersTitle, info.getPay_count());
						}

						if (!TextUtils.isEmpty(info.getAll_comment_count())) {
							commentsTitle.setText(getString(R.string.format_comment, info.getAll_comment_count()));
							TextHelper.highlightText(getActivity(), commentsTitle, info.getAll_comment_count());
						}

						if (!TextUtils.isEmpty(info.getBack_day_count())) {
							signInDayText.setText(info.getBack_day_count());
						}

						// 已筹金额
						if (!TextUtils.isEmpty(info.getNew_all_amount())) {
							String raisedAmount = TextHelper.formatThousands(info.getNew_all_amount());
							moneyRaisedText.setText(getString(R.string.format_money, raisedAmount));
						}
					}
				}
			}
		});
	}

	private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx,
							   int dy) {
			// super is called first, so the base endless-scroll listener sees every scroll before
			// the type check runs.
			super.onScrolled(recyclerView, dx, dy);
			if (projectType == ProjectType.TYPE_FANS || projectType == ProjectType.TYPE_SAVE) {
				if (fansLayout.getVisibility() == View.VISIBLE) {
					int[] position = new int[2];
					fansLayout.getLocationOnScreen(position);
				}
			}
		}
	};

	private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {

		@Override
		public void onRefresh() {
			// The paging state is reset before reloading, so the first comment page of the new
			// chain clears the list instead of appending to it.
			resetLoadState();
			loadProject(false);
		}

		@Override
		public void onLoadMore(int currentPage) {
			// currentPage is not used. The offset comes from loadState, which loadComments
			// advances after each full page.
			loadComments();
		}
	};

	private void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pro_id", getProjectId());
		params.put("moxi_id", moxiPostId);
		// page_index is a row offset, not a page number. For example, loadState 2 sends "20" with
		// page_rows "10", which asks for rows 20 to 29.
		params.put("page_index", (loadState * 10) + "");
		params.put("page_rows", 10 + "");
		sendRequest("product/comment_list", params, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pagingRecyclerView.setHasMore(false, isLoadStateIdle());
				pagingRecyclerView.setRefreshing(false);
			}

			@Override
			public void onResponse(BaseInfo baseInfo) {
				if (baseInfo.isSuccess()) {
					List<ResponseCommentList.CommentItem> responseComments = ResponseCommentList
							.parse(baseInfo.getData());
					if (responseComments != null) {
						// On the first page, the old comments are cleared before the new page is
						// added. Later pages append.
						if (isLoadStateIdle()) {
							comments.clear();
						}
						comments.addAll(responseComments);
						commentAdapter.notifyDataSetChanged();
					}
					// A full page of 10 or more rows means more pages may exist, and only then
					// does loadState advance. A page of 7 rows ends paging.
					if (responseComments != null && responseComments.size() >= 10) {
						pagingRecyclerView.setHasMore(true, isLoadStateIdle());
						loadState++;
					} else {
						pagingRecyclerView.setHasMore(false, isLoadStateIdle());
					}
					// The header count is derived from the comments loaded so far, not from a
					// separate field in the response.
					String all_comment_count = ResponseCommentList.getAll_comment_count(comments);
					if (!TextUtils.isEmpty(all_comment_count)) {
						commentsTitle.setText(getString(R.string.format_comment, all_comment_count));
						TextHelper.highlightText(getActivity(), commentsTitle, all_comment_count);
					}
				}
				// The comments title is shown only when at least one comment is loaded, including
				// after a failed page.
				if (comments != null && comments.size() > 0) {
					commentsTitle.setVisibility(View.VISIBLE);
				} else {
					commentsTitle.setVisibility(View.GONE);
				}
				// Ends the refresh indicator for the whole project, backers and comments chain.
				pagingRecyclerView.setRefreshing(false);
			}
		});
	}


	private void loadBackers() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pro_id", getProjectId());
		sendRequest("product/backer_list", params, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed backer request still continues to the comments, so the page never stops
				// loading at the backer step.
				loadComments();
			}

			@Override
			public void onResponse(BaseInfo baseInfo) {
				if (baseInfo.isSuccess()) {
					List<ResponseProductBackerList.ProductBacker> data = ResponseProductBackerList.parse(baseInfo.getData());
					if (data != null) {
						backers.clear();
						backers.addAll(data);
						backersAdapter.notifyDataSetChanged();
					}
				}
				// The supporters section is hidden when no backers are known, including after an
				// unsuccessful response with an empty list.
				if (backers != null && backers.size() > 0) {
					supportersLayout.setVisibility(View.VISIBLE);
				} else {
					supportersLayout.setVisibility(View.GONE);
				}
				loadComments();
			}
		});
	}

	/**
	 * The server toggles the favor state. The icon and animation have already been switched
	 * optimistically in onClick, so this method only corrects them on failure and shows the
	 * matching toast.
	 */
	private void favorProject(){
		// 发送请求
		API_ACCOUNT.main_deal_pro_favor(getProjectId(), new VolleyListener() {

			@Override
			public void onResponse(BaseInfo baseInfo) {
				if (baseInfo.isSuccess()) {
					FavorInfo favorInfo = FavorInfo.parse(baseInfo.getData());
					if (favorInfo != null) {
						// 设置状态
						responseProject.setMy_if_favor(favorInfo.getResult());
					}
				} else {
					// On an unsuccessful result, the animation is stopped and the static icon is
					// restored from the state stored in responseProject, which the failed request
					// left unchanged.
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
					focusAnimImage.setVisibility(View.GONE);
					focusImage.setVisibility(View.VISIBLE);
					updateFavorIcon(responseProject);
				}

				// 根据当前是否已经关注，显示文案提示
				if (!responseProject.if_favor()) {
					focusImage.setImageResource(R.drawable.unfocus);
					ToastUtils.showIconToast(getActivity(),R.string.no_focus, R.drawable.icon_alert);
				}else{
					ToastUtils.showIconToast(getActivity(),R.string.is_focus, R.drawable.check_in_circle);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	protected void onRefresh(int actionWhat, Bundle bundle) {
		// Dispatches by action code. Code 19 reloads the whole project with the page loader, and
		// code 24 only refreshes counters through syncProjectData.
		if (actionWhat == 19) {
			refreshProject();
		} else if (actionWhat == 24) {
			syncProjectData();
		}
	}

	public void addDividers(RecyclerView recyclerView) {
		if (recyclerView != null) {
			// Spacing comes from the recycler_divider_height dimension and is added as one
			// decoration per call.
			int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
			recyclerView.addItemDecoration(new SpaceItemDecoration(spacing));
		}
	}

	/**
	 * Adds a left gap to every item except the first, so gaps appear only between items. With
	 * spacing 8 px, items 0, 1 and 2 get left offsets of 0, 8 and 8.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpaceItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The position is the child's position in the adapter, so the first item is recognised
			// even after scrolling.
			int position = parent.getChildPosition(view);

			if (position != 0) {
				// 只设置 left ，其他方向默认为 0 。
				outRect.left = spacing;
			}
		}

	}

	public void showReportDialog(ReportInfo info) {
		// Opens the report sheet under an empty tag and dismisses the keyboard so the sheet is not
		// covered.
		ReportDialogFragment.newInstance(info).show(getChildFragmentManager(), "");
		hideKeyboard();
	}

	// 评论点击事件
	private CommentAdapter.CommentActionListener commentItemListener = new CommentAdapter.CommentActionListener() {

		@Override
		public void onUserClick(ResponseCommentList.CommentItem commentItem) {
			// Without user info the id stays empty, and that empty id is still passed to
			// openUserPage.
			String to_user = "";
			if (commentItem != null && commentItem.getC_userinfo() != null) {
				to_user = commentItem.getC_userinfo().getId();
			}
			Navigator.openUserPage(getActivity(), to_user);
		}

		@Override
		public void onReplyClick(ResponseCommentList.CommentItem parentItem, ResponseCommentList.CommentItem commentItem) {
			if (commentItem != null) {
				if (AppCache.isLogin()) {
					String to_comid = "";
					if (parentItem != null) {
						to_comid = parentItem.getReply_id();
					}
					String puid = "";
					ResponseCommentList.CommentItem.CUserinfoEntity cUserinfo = commentItem.getC_userinfo();
					if (cUserinfo != null) {
						puid = cUserinfo.getId();
					}
					String name = commentItem.getC_name();
					viewInput.setAtInfo(puid, name, to_comid);
					viewInput.requestInputFocus();
					viewInput.setCommentItem(parentItem);
					// The sub-comment id is set only when the tapped entry differs from its
					// parent. Replying to the parent itself clears it, and submitComment later
					// uses this value to decide whether to record a reply target name.
					if (!commentItem.equals(parentItem)) {
						viewInput.setSub_comment_id(commentItem.getReply_id());
					} else {
						viewInput.setSub_comment_id("");
					}
					viewInput.setVisibility(View.VISIBLE);
					showKeyboard();
				} else {
					Navigator.openNoticePage(getActivity());
				}
			}
		}

		@Override
		public void onMoreClick(ResponseCommentList.CommentItem commentItem) {
			if (AppCache.isLogin()) {
				// Reports carry the project id, an empty field and the comment thread's
				// moxiPostId.
				ReportInfo info = ReportInfo.reportComment(commentItem, getProjectId(), "", moxiPostId);
				showReportDialog(info);
			} else {
				Navigator.openNoticePage(getActivity());
			}
		}
	};

	/**
	 * 更新Favor按钮图标
	 *
	 * @param responseProject
	 *            项目数据
	 */
	public void updateFavorIcon(ResponseProject responseProject) {
		// 根据是否已经关注设置图片
		if (responseProject.if_favor()) {
			focusImage.setImageResource(R.drawable.focus);
		} else {
			focusImage.setImageResource(R.drawable.unfocus);
		}

	}

	/**
	 * 绑定救助类型项目页面信息
	 */
	public void bindConfirmInfo(ResponseProject responseProject) {

		// The section is revealed before the null checks, so it shows even when pro_mess is
		// missing.
		diseaseLayout.setVisibility(View.VISIBLE);
		if(responseProject == null || responseProject.getPro_mess() == null) return;
		if(responseProject.getReference_count() != null) {
			confirmNumText.setText(responseProject.getReference_count());
		}
		//受助人信息
		if(responseProject.getPro_mess().getRecipients_info().getStatus()) {
			help_name.setText(responseProject.getPro_mess().getRecipients_info().getRecipients_name());
			help_confirm.setText(getString(R.string.id_confirm));
			help_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.submit_data_icon, 0, 0, 0);
			help_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.submit_data_color));
			// When there are no pictures, the recycler's visibility is left as it was.
			if(responseProject.getPro_mess().getRecipients_info().getWatermark_pic()==null
					|| responseProject.getPro_mess().getRecipients_info().getWatermark_pic().size()==0) {
				//没有图片时不显示
			} else {
				help_confirm_recycler_view.setVisibility(View.VISIBLE);
				// A null adapter means this is the first bind, so the decoration is added only
				// once. A new adapter is still created on every bind, wrapping the new picture
				// list.
				if (helpConfirmAdapter == null) {
					this.addDividers(help_confirm_recycler_view);
				}
				helpConfirmAdapter = new ProjectImageAdapter(getActivity(), responseProject.getPro_mess().getRecipients_info().getWatermark_pic());
				help_confirm_recycler_view.setAdapter(helpConfirmAdapter);
			}
		} else {
			help_confirm.setText(getString(R.string.id_unconfirm));
			help_name.setText(responseProject.getPro_mess().getRecipients_info().getRecipients_name());
			help_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unsubmit_data_icon,0, 0, 0);
			help_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.title_dialog_report));
			help_confirm_recycler_view.setVisibility(View.GONE);
		}

		//病种信息
		if(responseProject.getPro_mess().getFund_use_info().getStatus()) {
			disease_name.setText(responseProject.getPro_mess().getFund_use_info().getDisease());
			disease_confirm.setText(getString(R.string.disease_confirm));
			disease_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.submit_data_icon, 0, 0, 0);
			disease_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.submit_data_color));
			hospital.setVisibility(View.VISIBLE);
			disease_hospital.setVisibility(View.VISIBLE);
			disease_hospital.setText(responseProject.getPro_mess().getFund_use_info().getHospital_name());
			if(responseProject.getPro_mess().getFund_use_info().getWatermark_pic()==null
					|| responseProject.getPro_mess().getFund_use_info().getWatermark_pic().size()==0) {
				//没有图片时不显示
			} else {
				disease_hospital_recycler_view.setVisibility(View.VISIBLE);
				if (diseaseHospitalAdapter == null) {
					this.addDividers(disease_hospital_recycler_view);
				}
				diseaseHospitalAdapter = new ProjectImageAdapter(getActivity(), responseProject.getPro_mess().getFund_use_info().getWatermark_pic());
				disease_hospital_recycler_view.setAdapter(diseaseHospitalAdapter);
			}
		} else {
			disease_confirm.setText(getString(R.string.undisease_confirm));
			disease_name.setText(responseProject.getPro_mess().getFund_use_info().getDisease());
			disease_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unsubmit_data_icon,0, 0, 0);
			disease_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.title_dialog_report));
			// Without confirmation, the hospital label and value are hidden together with their
			// images.
			hospital.setVisibility(View.GONE);
			disease_hospital.setVisibility(View.GONE);
			disease_hospital_recycler_view.setVisibility(View.GONE);
		}

		//收款关系信息
		if(responseProject.getPro_mess().getPayee_info().getStatus()) {
			collection_relation.setText(getString(R.string.collection_relation_text, responseProject.getPro_mess().getPayee_info().getRelation()));
			collection_name.setText(responseProject.getPro_mess().getPayee_info().getAccount_name());
			relation_confirm.setText(getString(R.string.relation_confirm));
			relation_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.submit_data_icon, 0, 0, 0);
			relation_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.submit_data_color));
			if(responseProject.getPro_mess().getPayee_info().getWatermark_pic()==null
					|| responseProject.getPro_mess().getPayee_info().getWatermark_pic().size()==0) {
				//没有图片时不显示
			} else {
				relation_confirm_recycler_view.setVisibility(View.VISIBLE);
				if (relationConfirmAdapter == null) {
					this.addDividers(relation_confirm_recycler_view);
				}
				relationConfirmAdapter = new ProjectImageAdapter(getActivity(), responseProject.getPro_mess().getPayee_info().getWatermark_pic());
				relation_confirm_recycler_view.setAdapter(relationConfirmAdapter);
			}
		} else {
			// The unconfirmed state clears the relation line but still shows the account name.
			collection_relation.setText("");
			collection_name.setText(responseProject.getPro_mess().getPayee_info().getAccount_name());
			relation_confirm.setText(getString(R.string.unrelation_confirm));
			relation_confirm.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unsubmit_data_icon, 0, 0, 0);
			relation_confirm.setTextColor(ContextCompat.getColor(getActivity(),R.color.title_dialog_report));
			relation_confirm_recycler_view.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initView() {
		// Registers on the event bus for onEventMainThread. onDestroy unregisters, so the
		// registration lasts for the fragment's lifetime.
		EventUtils.INSTANCE.register(this);
		resizeLayout = (ResizeLayout) findView(R.id.view_resize);
		pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
		detailRecycler = pagingRecyclerView.getRecyclerView();
		// The header is inflated with no parent. initListener later attaches it to the list as a
		// header, so header views are looked up on headerView while bar views use findView.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_project_detail, null);
		carouselView = (CarouselView) headerView.findViewById(R.id.carouselview);
		headerImage = (ImageView) headerView.findViewById(R.id.iv_image);
		backIcon = (ImageView) findView(R.id.iv_back);
		activeInfoLayout = (LinearLayout) findView(R.id.ll_active_info);
		activeNameText = (TextView) findView(R.id.tv_active_name);
		activeSortText = (TextView) findView(R.id.tv_active_sort);
		avatarView = (RoundedImageView) headerView.findViewById(R.id.iv_icon);
		nicknameText = (TextView) headerView.findViewById(R.id.tv_nickname);
		ticketLayout = (LinearLayout) headerView.findViewById(R.id.ll_ticket);

		moneyRaisedText = (TextView) headerView.findViewById(R.id.tv_money_yichou);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progressbar);
		moneyTargetText = (TextView) headerView.findViewById(R.id.tv_money_target);
		supportPeopleText = (TextView) headerView.findViewById(R.id.tv_support_people);
		leftDaysText = (TextView) headerView.findViewById(R.id.tv_left_day);

		contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
		titleText = (TextView) headerView.findViewById(R.id.tv_title);
		contentText = (TextView) headerView.findViewById(R.id.tv_content);
		fullContentText = (TextView) headerView.findViewById(R.id.tv_content_all);
		moreCheck = (CheckableView) headerView.findViewById(R.id.check_more);

		supportersLayout = (LinearLayout) headerView.findViewById(R.id.ll_supports);
		supportLayout = (LinearLayout) headerView.findViewById(R.id.support_layout);
		supportersTitle = (TextView) headerView.findViewById(R.id.tv_supporters_title);
		supportersRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_view_supports);
		commentsTitle = (TextView) headerView.findViewById(R.id.tv_comments_title);

		firstPromptFans = (LinearLayout) headerView.findViewById(R.id.first_prompt_fans);
		firstCloseFans = (ImageView) headerView.findViewById(R.id.first_close_fans);
		firstPromptConfirm = (LinearLayout) headerView.findViewById(R.id.first_prompt_confirm);
		firstCloseConfirm = (ImageView) headerView.findViewById(R.id.first_close_confirm);
		firstLine = headerView.findViewById(R.id.first_line);

		vIcon = (ImageView) headerView.findViewById(R.id.iv_icon_v);
		commentLayout = (RelativeLayout) findView(R.id.comment);
		supportButton = (Button) findView(R.id.btn_support);
		shareLayout = (RelativeLayout) findView(R.id.share);
		activeBgView = findView(R.id.view_bg_active);

		// Same id as supportersRecycler, so both fields point to one view.
		backersRecycler = (RecyclerView) headerView.findViewById(R.id.recycler_view_supports);
		viewInput = (ViewInput) findView(R.id.view_input);

		moreUpdateText = (TextView) headerView.findViewById(R.id.tv_more_update);
		updateLayout = (LinearLayout) headerView.findViewById(R.id.ll_update);
		updateItemView = (View) headerView.findViewById(R.id.item_update);
		// setFlags replaces the whole flag set, which drops anti-aliasing. The next line turns
		// anti-aliasing back on after the underline flag is set.
		moreUpdateText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		moreUpdateText.getPaint().setAntiAlias(true);
		updateHolder = new UpdateViewHolder(getActivity(), updateItemView);

		moneyUseLayout = (LinearLayout) headerView.findViewById(R.id.ll_money_use);
		moneyUseText = (TextView) headerView.findViewById(R.id.tv_money_use);
		focusLayout = (RelativeLayout) findView(R.id.focus);
		focusImage = (ImageView) findView(R.id.focus_img);
		focusAnimImage = (ImageView) findView(R.id.focus_img_anim);

		fansLayout = (LinearLayout) headerView.findViewById(R.id.ll_fans);
		signInDayText = (TextView) headerView.findViewById(R.id.sign_in_day);
		calendarText = (TextView) headerView.findViewById(R.id.calendar);

		// 疾病救助详情
		diseaseLayout = (LinearLayout) headerView.findViewById(R.id.details_disease);
		help_relation = (TextView) headerView.findViewById(R.id.help_relation);
		help_name = (TextView) headerView.findViewById(R.id.help_name);
		help_confirm = (TextView) headerView.findViewById(R.id.help_confirm);
		disease_name = (TextView) headerView.findViewById(R.id.disease_name);
		disease_confirm = (TextView) headerView.findViewById(R.id.disease_confirm);
		hospital = (TextView) headerView.findViewById(R.id.hospital);
		disease_hospital = (TextView) headerView.findViewById(R.id.disease_hospital);
		collection_relation = (TextView) headerView.findViewById(R.id.collection_relation);
		collection_name = (TextView) headerView.findViewById(R.id.collection_name);
		relation_confirm = (TextView) headerView.findViewById(R.id.relation_confirm);
		confirmNumText = (TextView) headerView.findViewById(R.id.confirm_num);
		help_confirm_recycler_view = (RecyclerView) headerView.findViewById(R.id.help_confirm_recycler_view);
		disease_hospital_recycler_view = (RecyclerView) headerView.findViewById(R.id.disease_hospital_recycler_view);
		relation_confirm_recycler_view = (RecyclerView) headerView.findViewById(R.id.relation_confirm_recycler_view);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		// Each proof recycler gets a fresh horizontal manager, because one LayoutManager cannot
		// serve two RecyclerViews.
		help_confirm_recycler_view.setLayoutManager(layoutManager);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		disease_hospital_recycler_view.setLayoutManager(layoutManager);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		relation_confirm_recycler_view.setLayoutManager(layoutManager);

		confirmedText = (TextView) headerView.findViewById(R.id.confirmed);
		complaintsText = (TextView) headerView.findViewById(R.id.complaints);
		realNameIcon = (ImageView) headerView.findViewById(R.id.real_name_icon);
		realNameCheck = (CheckBox) headerView.findViewById(R.id.check_realname);
		zhimaCheck = (CheckBox) headerView.findViewById(R.id.check_zhima);
		realNameLayout = (LinearLayout) headerView.findViewById(R.id.view_realname);
		zhimaLayout = (LinearLayout) headerView.findViewById(R.id.view_zhima);
		bottomLayout = findView(R.id.ll_bottom);
		tipsFans = (TipsFans) findView(R.id.tipsFans);
		tipsFans.setVisibility(View.GONE);
		// The comments title stays hidden until loadComments finds at least one comment.
		commentsTitle.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		// When the layout grows taller, a MSG_HIDE_COMMENT_INPUT message is posted. Its handler hides the
		// comment input. Posting the message defers the change until the current resize callback
		// has returned.
		resizeLayout.setOnResizeListener(new ResizeLayout.SizeChangeListener() {

			@Override
			public void onResize(int w, int h, int oldw, int oldh) {
				if (h > oldh) {
					Message message = new Message();
					message.what =MSG_HIDE_COMMENT_INPUT;
					message.arg1 =1002;
					// The handler acts only on what, and arg1 is set but not read by
					// ProjectHandler.
					inputHandler.sendMessage(message);
				}
			}
		});

		// The adapter wraps the comments field itself, so loadComments and submitComment change
		// the list in place and only need to notify.
		commentAdapter = new CommentAdapter(getActivity(), comments);
		commentAdapter.setListener(commentItemListener);
		pagingRecyclerView.setAdapter(commentAdapter);
		// A one-column grid gives a vertical list. The header view is attached after the adapter
		// is set.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
		pagingRecyclerView.setLayoutManager(layoutManager, false);
		RecyclerViewUtils.setHeaderView(detailRecycler, headerView);
		detailRecycler.addOnScrollListener(scrollListener);
		pagingRecyclerView.setCallback(pagingCallback);

		LinearLayoutManager backersLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
				false);
		// The supporters strip scrolls horizontally and uses the shared backers list, which
		// loadBackers and syncProjectData refill.
		backersRecycler.setLayoutManager(backersLayoutManager);
		backersAdapter = new ProductSupporterAdapter(getActivity(), backers);
		backersAdapter.setShowDetail(false);
		backersRecycler.setAdapter(backersAdapter);

		backIcon.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		supportButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		supportersLayout.setOnClickListener(this);
		supportLayout.setOnClickListener(this);
		backersRecycler.setOnClickListener(this);
		viewInput.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		nicknameText.setOnClickListener(this);
		// The input's key listener handles Enter to send and Back to close.
		viewInput.setOnKeyListener(commentKeyListener);
		activeInfoLayout.setOnClickListener(this);
		moreUpdateText.setOnClickListener(this);
		// The description starts collapsed. bindProject later decides whether the toggle is needed
		// at all.
		moreCheck.setChecked(false);
		contentText.setVisibility(View.VISIBLE);
		fullContentText.setVisibility(View.GONE);
		moreCheck.setOnCheckedListener(new CheckableView.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(boolean isChecked) {
				if (isChecked) {
					contentText.setVisibility(View.GONE);
					fullContentText.setVisibility(View.VISIBLE);
				} else {
					contentText.setVisibility(View.VISIBLE);
					fullContentText.setVisibility(View.GONE);
				}
			}
		});

		contentText.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int maxLines = TextViewCompat.getMaxLines(contentText);
				// 内容被截断时，在最后一行末尾补上省略号
				if (TextHelper.isEllipsized(contentText)) {
					int lineEndIndex = contentText.getLayout().getLineEnd(maxLines - 1);
					String text = contentText.getText().subSequence(0, lineEndIndex - 3) + "...";
					contentText.setText(text);
				}
			}
		});

		focusLayout.setOnClickListener(this);

		fansLayout.setOnClickListener(this);
		confirmedText.setOnClickListener(this);
		complaintsText.setOnClickListener(this);
		calendarText.setOnClickListener(this);
		firstCloseFans.setOnClickListener(this);
		firstCloseConfirm.setOnClickListener(this);
		realNameLayout.setOnClickListener(this);
		zhimaLayout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		app = (App) getActivity().getApplicationContext();
		// The fans prompt shows until the user closes it once. The closed flag lives on the App
		// object.
		if(!app.isHasShowTipsFans()) {
			firstPromptFans.setVisibility(View.VISIBLE);
		} else {
			firstPromptFans.setVisibility(View.GONE);
		}
		if(!app.isHasShowTipsConfirm()) {
			firstPromptConfirm.setVisibility(View.VISIBLE);
			// The separator line is hidden while the confirm prompt is visible and restored when
			// the prompt is closed.
			firstLine.setVisibility(View.GONE);
		} else {
			firstPromptConfirm.setVisibility(View.GONE);
			firstLine.setVisibility(View.VISIBLE);
		}

		// Either project_info or project_id is normally present, depending on which newInstance
		// built the fragment. getProjectId resolves which one to use.
		if (getArguments() != null) {
			projectInfo = (ProjectInfo) getArguments().getSerializable("project_info");
			projectId = getArguments().getString("project_id");
			showTips = getArguments().getBoolean("show_tips", false);
		}
		activeInfoLayout.setVisibility(View.GONE);
		activeBgView.setVisibility(View.GONE);
		viewInput.setVisibility(View.GONE);

		progressBar.setProgress(0);
		progressBar.setMax(100);

		detailRecycler.setPadding(0, 0, 0, 0);
		pagingRecyclerView.setEnableRefresh(true);
		pagingRecyclerView.setBackgroundColor(Color.WHITE);
		// Header and bottom bar stay hidden until bindProject receives data.
		headerView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		// The check boxes only display state. Their parent layouts handle the taps.
		realNameCheck.setClickable(false);
		zhimaCheck.setClickable(false);
		realNameCheck.setChecked(false);
		zhimaCheck.setChecked(false);
        moreCheck.setTextSize(12);
		// These two calls set the empty, disabled state before the first request is sent.
		bindProject(null);
		setProjectType(ProjectType.TYPE_NORMAL);
		// Starts loadProject with the page loader, which chains to backers and comments.
		refreshProject();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_project_detail;
	}

	public String getCpUserId() {
		// Returns the project owner's id, or an empty string before a project is loaded.
		return responseProject != null ? responseProject.getCPUser_id() : "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_icon:
		case R.id.tv_nickname: { // 进入个人主页
			Navigator.openUserPage(getActivity(),getCpUserId());
			break;
		}
			case R.id.iv_back: {
				// The activity may already be detached, so it is null-checked before finish. The
				// keyboard is hidden either way.
				if(getActivity()!= null) {
					getActivity().finish();
				}
				hideKeyboard();
				break;
			}
		case R.id.ll_active_info: {
			Object data = v.getTag(R.id.tag_data);
			if (data instanceof TopicInfo) {
				TopicInfo topicInfo = (TopicInfo) data;
				Navigator.openActiveDetail(getActivity(), topicInfo);
			}
			hideKeyboard();
			break;
		}
			case R.id.view_realname:{
				// An unchecked box means the owner has no real-name authorisation. If it is
				// checked, the owner opens their own real-name page, and other viewers get the
				// privacy page.
				if(!realNameCheck.isChecked()){
					DialogUtils.showMessage(getActivity(),getString(R.string.tips_without_realname));
				}else {
					if (AppCache.isCurrentUser(getCpUserId())) {
						Navigator.openRealName(getActivity(), "");
					}  else{
						Navigator.openPrivacyPage(getActivity());
					}
				}
				break;
			}
			case R.id.view_zhima:{
				// The branches are checked in this order: the owner has no zhima authorisation;
				// the viewer is not logged in; the viewer lacks zhima authorisation and is offered
				// it; the viewer is the owner and the score is requested directly; otherwise the
				// viewer confirms before seeing someone else's score.
				if(!zhimaCheck.isChecked()){
					DialogUtils.showMessage(getActivity(),getString(R.string.tips_without_zhima));
				}else{
					if(AppCache.isLogin()){
						if(AppCache.getUserInfo()!=null && AppCache.getUserInfo().hasZhimaAuth()){
							if (AppCache.isCurrentUser(getCpUserId())) {
								requestZhimaScore();
							} else {
								DialogUtils.showConfirmDialog(getActivity(),getString(R.string.tips_search_other_zhima),getString(R.string.cancel),getString(R.string.btn_see),new DialogClickListener() {
									@Override
									public void onCancel() {

									}

									@Override
									public void onConfirm() {
										requestZhimaScore();
									}
								});
							}
						}else{
							DialogUtils.showConfirmDialog(getActivity(),getString(R.string.tips_zhima_auth),getString(R.string.cancel),getString(R.string.btn_zhima_auth),new DialogClickListener() {
								@Override
								public void onCancel() {

								}

								@Override
								public void onConfirm() {
									Navigator.openZhimaScoreUser(getActivity(),true,getCpUserId());
								}
							});
						}

					}else {
						Navigator.openNoticePage(getActivity());
					}
				}
				break;
			}
		case R.id.tv_more_update: {
			Navigator.openProjectRefund(getActivity(), getProjectId());
			break;
		}
			case R.id.support_layout:
			case R.id.recycler_view_supports:{//进入项目简介
				// Fans-type projects open the summary with the whole bound project. All other
				// types open the intro by id.
				if(projectType!= null && projectType == ProjectType.TYPE_FANS) {
					Navigator.openProjectSummary(getActivity(), responseProject);
				} else {
					Navigator.openProjectIntro(getActivity(), getProjectId());
				}
				hideKeyboard();
				break;
			}

		case R.id.btn_support:// 项目下单
			if (!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				if (responseProject != null) {
					// Projects with rewards go to the reward page. Otherwise the pay dialog opens
					// with the amount list from pro_mess.
					if (responseProject.hasReward()) {
						Navigator.openProjectReward(getActivity(), responseProject, getProjectId(),
								"");
					} else {
						if (responseProject.getPro_mess() != null) {
							PayDialog.newInstance(responseProject, responseProject.getPro_mess().getPay_money_list())
									.show(getChildFragmentManager(), "");
						}
					}
				}
			}
			break;

		case R.id.focus:// 关注项目
			if (!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				// 设置关注icon状态
				if (responseProject.if_favor()) {
					focusImage.setImageResource(R.drawable.unfocus);
					focusImage.setVisibility(View.VISIBLE);
					focusAnimImage.setVisibility(View.GONE);
					if (animationDrawable != null) {
						animationDrawable.stop();
					}
				} else {
					focusImage.setVisibility(View.GONE);
					// A new one-shot animation is built for each favor tap. When it reports
					// finishing, the static icon stays hidden and the animated view stays visible.
					animationDrawable = new TimedAnimationDrawable(
							(AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.thumb_up_anim)) {
						@Override
						public void onAnimationFinished() {
							focusImage.setVisibility(View.GONE);
							focusAnimImage.setVisibility(View.VISIBLE);
						}
					};
					animationDrawable.setOneShot(true);

					focusAnimImage.setBackgroundDrawable(animationDrawable);
					focusAnimImage.setVisibility(View.VISIBLE);
					animationDrawable.start();
				}
				favorProject();
			}
			break;

		case R.id.comment:// 进入评论
			if (!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				// Clearing the mention, parent item and sub-comment id makes the next submission a
				// top-level comment, which submitComment inserts at the top.
				viewInput.setAtInfo("", "", "");
				viewInput.requestInputFocus();
				viewInput.setCommentItem(null);
				viewInput.setSub_comment_id("");
				viewInput.setVisibility(View.VISIBLE);
				showKeyboard();
			}
			break;
		case R.id.share:// 分享
			if (responseProject != null && responseProject.getPro_mess() != null) {
				String type = "";
				String objId = "";
				// The share type depends on two things: whether the project has a topic, and
				// whether the viewer is the pro_mess user. For example, a topic present and the
				// viewer as owner gives "3". The topic id is passed as objId only when a topic
				// exists.
				if (responseProject.getTopic_info() != null && !TextUtils.isEmpty(responseProject.getTopic_info().getId())) {
					if (responseProject.getPro_mess() != null && AppCache.getUserId().equals(responseProject.getPro_mess().getUser_id())) {
						type = "3";
					} else {
						type = "0";
					}

					objId = responseProject.getTopic_info().getId();
				} else {
					if (responseProject.getPro_mess() != null && AppCache.getUserId().equals(responseProject.getPro_mess().getUser_id())) {
						type = "2";
					} else {
						type = "0";
					}
				}

				if (!TextUtils.isEmpty(type)) {
					showLoadingById(R.string.is_loading);
					ShareApi.requestShareInfo(type, getProjectId(), objId, new ShareApi.ShareInfoCallback() {
						@Override
						public void onShareInfo(ShareInfo info) {
							hideLoading();
							if (info != null) {
								// The returned QR code is stored on the project before the dialog
								// is built from it.
								responseProject.setUrl_v_code(info.getQr_code());

								ShareDialog
										.newProjectInstance(responseProject, info, responseProject.getPro_mess().getUser_id(), responseProject.getProjectId(), true)
										.show(getChildFragmentManager(), "");
							}
						}

						@Override
						public void onShareError(String message) {
							hideLoading();
							DialogUtils.showMessage(getActivity(), message);
						}
					});
				}
			}
			break;

		case R.id.calendar:// 点击签到按钮
			if (!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				// 打开签到码界面

				if (responseProject != null) {
					Navigator.openProjectInfo(getActivity(), responseProject);
				}
			}
			break;
		case R.id.first_close_fans:
			firstPromptFans.setVisibility(View.GONE);
			// Closing the prompt records the flag on App, so initData keeps the prompt hidden on
			// later visits.
			app.setHasShowTipsFans(true);
			break;
		case R.id.confirmed:
			if(!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				if(responseProject != null) {
					// Passes the current reference count and the support and confirm flags. Those
					// flags are kept fresh by syncProjectData and IfConfirmEvent.
					Navigator.openSupportConfirm(getActivity(), getProjectId(), responseProject.getReference_count(), responseProject.getIf_support(), responseProject.getIf_confirm());
				}
			}

			break;
		case R.id.first_close_confirm:
			firstPromptConfirm.setVisibility(View.GONE);
			app.setHasShowTipsConfirm(true);
			firstLine.setVisibility(View.VISIBLE);
			break;
		case R.id.complaints:
			if(!AppCache.isLogin()) {
				Navigator.openNoticePage(getActivity());
			} else {
				Navigator.openAuthPage(getActivity());
			}
			break;
			case R.id.btn_send: {
				// Goes through the same validation and submission path as the Enter key.
				sendCommentIfNeeded();
			}
					break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		EventUtils.INSTANCE.unregister(this);
	}

	/**
	 * Receives objects from the bus registered in initView. Each instanceof test is independent,
	 * so one object may match more than one branch.
	 */
	public void onEventMainThread(Object object) {
		if (object != null) {
			if(object instanceof ProjectDetailsEvent) {
				ProjectDetailsEvent projectDetailsEvent = (ProjectDetailsEvent) object;
				// Copies the favor state from the event into the bound project, then redraws the
				// icon from the event's own project.
				responseProject.setMy_if_favor(projectDetailsEvent.getResponseProject().getMy_if_favor());
				updateFavorIcon(projectDetailsEvent.getResponseProject());
			}
			if(object instanceof DataEvent) {
				DataEvent dataEvent = (DataEvent) object;
				confirmNumText.setText(dataEvent.getData());
			}
			if(object instanceof ScreenShotEvent) {
				ScreenShotEvent hasSaved = (ScreenShotEvent) object;
				// Reacts only to a "details" screenshot with a non-empty path whose item id is
				// "local", case-insensitive.
				if(hasSaved.getItem() != null && !TextUtils.isEmpty(hasSaved.getPath()) && "details".equals(hasSaved.getType()) && "local".equalsIgnoreCase(hasSaved.getItem().getId())) {
					DialogUtils.hideLoading();
					DialogUtils.showMessage(getActivity(), getString(R.string.save_success));
				}
			}
			if(object instanceof IfConfirmEvent ) {
				IfConfirmEvent ifConfirmEvent = (IfConfirmEvent) object;
				// An empty value is ignored, so the stored flag changes only when the event
				// carries one.
				if(!TextUtils.isEmpty(ifConfirmEvent.getIf_confirm())) {
					responseProject.setIf_confirm(ifConfirmEvent.getIf_confirm());
				}
			}
		}
	}

	private OnKeyListener commentKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				// Enter acts only on key release, so a single press sends one comment. The event
				// is consumed only when sendCommentIfNeeded reports that the input was visible.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (sendCommentIfNeeded()) {
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_BACK: {
				// Back closes a visible input and consumes the key. With the input hidden, false
				// is returned so normal back handling continues.
				if (viewInput.getVisibility() == View.VISIBLE) {
					viewInput.setVisibility(View.GONE);
					hideKeyboard();
					return true;
				}
				break;
			}
			default:
				return false;
			}
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}
}
