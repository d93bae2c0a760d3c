/*
 * Static entry points that open app screens. Most methods pack arguments into a Bundle under
 * string keys and pass it, with a fragment class, to DetailActivity.startFragment, which hosts
 * that fragment. The target reads the same keys, so a key renamed here must also be renamed there.
 * A few methods start their own activities, and openImageUrl checks its string before delegating
 * to openImagePager. Some methods do nothing when context is null, while the rest pass it on
 * unchecked. openUserPage alone reads session state, asking AppCache for the current user id.
 */
package com.wellatro.app.wds.session;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.URLUtil;

import cn.torvovio.framework.activity.BaseActivity;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.ShareList;
import com.wellatro.app.wds.bean.SupporterListInfo;
import com.wellatro.app.wds.bean.commonInterface.ProjectInfo;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.bean.project.SignInInfoNew;
import com.wellatro.app.wds.bean.request.ReportInfo;
import com.wellatro.app.wds.bean.request.ZhimaScoreRequest;
import com.wellatro.app.wds.bean.response.ResponseProject;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseRewardList;
import com.wellatro.app.wds.bean.userinfo.ThirdItem;
import com.wellatro.app.wds.ui.activity.ActiveDetailActivity;
import com.wellatro.app.wds.ui.activity.DetailActivity;
import com.wellatro.app.wds.ui.activity.ImagePagerActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.activity.WeiboShareResponseActivity;
import com.wellatro.app.wds.ui.fragment.WebFragment;
import com.wellatro.app.wds.ui.fragment.pay.PayFragment;
import com.wellatro.app.wds.ui.fragment.pay.PaySuccessFragment;
import com.wellatro.app.wds.ui.fragment.home.SearchFragment;
import com.wellatro.app.wds.ui.fragment.login.BindPhoneFragment;
import com.wellatro.app.wds.ui.fragment.login.LoginTabFragment;
import com.wellatro.app.wds.ui.fragment.login.NicknameIconFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdBindFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.my.CustomerServiceFragment;
import com.wellatro.app.wds.ui.fragment.my.EditUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.my.MyFragment;
import com.wellatro.app.wds.ui.fragment.my.OtherUserInfoFragment;
import com.wellatro.app.wds.ui.fragment.my.RealNameDataFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameDataFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameFragment;
import com.wellatro.app.wds.ui.fragment.my.RealnameOtherFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ScoreFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaAuthFragment;
import com.wellatro.app.wds.ui.fragment.my.auth.ZhimaScoreDialog;
import com.wellatro.app.wds.ui.fragment.my.order.OrderTabFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.GenderFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.NicknameFragment;
import com.wellatro.app.wds.ui.fragment.my.profile.SignFragment;
import com.wellatro.app.wds.ui.fragment.my.project.BackProductListFragment;
import com.wellatro.app.wds.ui.fragment.my.project.FavoriteProjectFragment;
import com.wellatro.app.wds.ui.fragment.my.project.MyProjectOrdersFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectCreatedFragment;
import com.wellatro.app.wds.ui.fragment.my.project.ProjectOrderListFragment;
import com.wellatro.app.wds.ui.fragment.my.project.SendUpdateFragment;
import com.wellatro.app.wds.ui.fragment.my.project.WithdrawFragment;
import com.wellatro.app.wds.ui.fragment.project.ConfirmedProjectFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectCreateFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectShareFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectUpdateFragment;
import com.wellatro.app.wds.ui.fragment.project.ReportFragment;
import com.wellatro.app.wds.ui.fragment.project.SignInCalendarFragment;
import com.wellatro.app.wds.ui.fragment.project.SignInShareFragment;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment3;
import com.wellatro.app.wds.ui.fragment.project.SupporterListFragment4;
import com.wellatro.app.wds.ui.fragment.project.SupportShareFragment;
import com.wellatro.app.wds.ui.fragment.reward.AddRewardFragment;
import com.wellatro.app.wds.ui.fragment.reward.AuthInfoFragment;
import com.wellatro.app.wds.ui.fragment.reward.ChooseRewardListFragment;
import com.wellatro.app.wds.ui.fragment.reward.FounderRelationFragment;
import com.wellatro.app.wds.ui.fragment.reward.FundUseFragment;
import com.wellatro.app.wds.ui.fragment.reward.ProjectCategoryFragment;
import com.wellatro.app.wds.ui.fragment.reward.RecipientInfoFragment;
import com.wellatro.app.wds.ui.fragment.reward.RewardListFragment;
import com.wellatro.app.wds.ui.fragment.reward.RewardListFragment2;
import com.wellatro.app.wds.ui.fragment.reward.WithdrawAccountFragment;
import com.wellatro.app.wds.ui.fragment.settings.AboutFragment;
import com.wellatro.app.wds.ui.fragment.settings.AccountSafeFragment;
import com.wellatro.app.wds.ui.fragment.settings.HelpFragment;
import com.wellatro.app.wds.ui.fragment.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class Navigator {

	/**
	 * Delegates to MainActivity.start without passing any arguments.
	 */
	public static void openMainActivity(Context context) {
		MainActivity.start(context);
	}

	/**
	 * ScoreFragment receives the score as an int under zhima_score.
	 */
	public static void openZhimaScore(Context context, int score) {
		Bundle args = new Bundle();
		args.putInt("zhima_score", score);
		DetailActivity.startFragment(context, ScoreFragment.class, args);
	}

	/**
	 * Opens AuthInfoFragment. needRedirect travels under the is_from_manger key, and the project
	 * type is stored as a Serializable under fragment_bundle_project_type, the same key the other
	 * project-type screens use.
	 */
	public static void openProjectFragment(Context context, ProjectType type, String id, boolean needRedirect) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", id);
			args.putSerializable("fragment_bundle_project_type", type);
			args.putBoolean("is_from_manger", needRedirect);
			DetailActivity.startFragment(context, AuthInfoFragment.class, args);
		}
	}

	/**
	 * The bitmap goes straight to WeiboShareResponseActivity.start, not through a Bundle.
	 */
	public static void openWeiboShareResponse(Context context, ShareInfo info, Bitmap bitmap) {
		WeiboShareResponseActivity.start(context, info, bitmap);
	}

	/**
	 * The share entry, the type string and the project go to ProjectShareFragment under three
	 * keys; a null context opens nothing.
	 */
	public static void openShareDetail(Context context, ShareList.ShareListEntity.ListEntity shareobj, String type, ResponseProject projectInfo) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("type", type);
			args.putSerializable("shared_item", shareobj);
			args.putSerializable("project_info", projectInfo);
			DetailActivity.startFragment(context, ProjectShareFragment.class, args);
		}
	}

	/**
	 * Adds support_list to the keys openShareDetail uses, and targets SupportShareFragment
	 * instead.
	 */
	public static void openSupporterList(Context context, SupporterListInfo support,
										 ShareList.ShareListEntity.ListEntity share, String type, ResponseProject project) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("type", type);
			args.putSerializable("support_list", support);
			args.putSerializable("shared_item", share);
			args.putSerializable("project_info", project);
			DetailActivity.startFragment(context, SupportShareFragment.class, args);
		}
	}

	/**
	 * Always passes true for needRedirect; the three-argument overload below lets the caller
	 * choose.
	 */
	public static void openProjectDetail(Context context, ProjectInfo project) {
		ProjectDetailActivity.start(context, project, true);
	}

	/**
	 * Opens WithdrawFragment with the project under project_info and its type under
	 * fragment_bundle_project_type.
	 */
	public static void openProjectManage(Context context, ProjectInfo project, ProjectType type) {
		Bundle args = new Bundle();
		args.putSerializable("project_info", project);
		args.putSerializable("fragment_bundle_project_type", type);
		DetailActivity.startFragment(context, WithdrawFragment.class, args);
	}

	/**
	 * project_info is added only when projectInfo is non-null, so the fragment finds no entry
	 * rather than a null one. Both ids are always stored, even when null.
	 */
	public static void openProjectReward(Context context, ProjectInfo projectInfo, String projectId, String rewardId) {
		if (context != null) {
			Bundle args = new Bundle();
			if (projectInfo != null) {
				args.putSerializable("project_info", projectInfo);
			}
			args.putString("project_id", projectId);
			args.putString("reward_id", rewardId);
			DetailActivity.startFragment(context, ChooseRewardListFragment.class, args);
		}
	}

	/**
	 * Same as the two-argument form, but forwards the caller's needRedirect.
	 */
	public static void openProjectDetail(Context context, ProjectInfo project, boolean needRedirect) {
		ProjectDetailActivity.start(context, project, needRedirect);
	}

	public static void openActiveDetail(Context context, TopicInfo topic) {
		ActiveDetailActivity.startWithInfo(context, topic);
	}

	/**
	 * Opens ProjectCreateFragment. active_info is optional, while the project type is always set.
	 */
	public static void openActiveFragment(Context context, TopicInfo topicInfo, ProjectType type) {
		Bundle args = new Bundle();
		if (topicInfo != null) {
			args.putSerializable("active_info", topicInfo);
		}
		args.putSerializable("fragment_bundle_project_type", type);
		DetailActivity.startFragment(context, ProjectCreateFragment.class, args);
	}

	/**
	 * Like openActiveFragment, plus a project list item under project_info, sent to the same
	 * ProjectCreateFragment.
	 */
	public static void openActiveProject(Context context, TopicInfo topicInfo, ProjectType type, ResponseProjectList.ProjectItem item) {
		Bundle args = new Bundle();
		if (topicInfo != null) {
			args.putSerializable("active_info", topicInfo);
		}
		args.putSerializable("fragment_bundle_project_type", type);
		args.putSerializable("project_info", item);
		DetailActivity.startFragment(context, ProjectCreateFragment.class, args);
	}

	/**
	 * type is stored as the sign_title string and url as code_url. sign_info is added only when
	 * present.
	 */
	public static void openSignInCode(Context context, SignInInfoNew signInInfoNew, String type, String url) {
		if (context != null) {
			Bundle args = new Bundle();
			if (signInInfoNew != null) {
				args.putSerializable("sign_info", signInInfoNew);
			}
			args.putString("sign_title", type);
			args.putString("code_url", url);
			DetailActivity.startFragment(context, SignInShareFragment.class, args);
		}
	}

	/**
	 * ReportFragment reads the request under report_info.
	 */
	public static void openReport(Context context, ReportInfo info) {
		Bundle args = new Bundle();
		args.putSerializable("report_info", info);
		DetailActivity.startFragment(context, ReportFragment.class, args);
	}

	/**
	 * Opens SignInCalendarFragment with the full ResponseProject under project_info. The type
	 * under that key differs by method (ProjectInfo, ResponseProject or a list item), so each
	 * target fragment must expect the type its opener stores.
	 */
	public static void openProjectInfo(Context context, ResponseProject project) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putSerializable("project_info", project);
			DetailActivity.startFragment(context, SignInCalendarFragment.class, args);
		}
	}

	/**
	 * canAdd travels under canAddNoContentReward to AddRewardFragment, next to the reward item and
	 * the project id.
	 */
	public static void openRewardInfo(Context context, ResponseRewardList.RewardItem rewardItem, String projectId, boolean canAdd) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putSerializable("reward_info", rewardItem);
			args.putString("project_id", projectId);
			args.putBoolean("canAddNoContentReward", canAdd);
			DetailActivity.startFragment(context, AddRewardFragment.class, args);
		}
	}

	/**
	 * Opens ThirdBindFragment with the item under third_info.
	 */
	public static void openThirdInfo(Context context, ThirdItem item) {
		Bundle args = new Bundle();
		args.putSerializable("third_info", item);
		DetailActivity.startFragment(context, ThirdBindFragment.class, args);
	}

	/**
	 * Counterpart of openActiveDetail that hands over only an id instead of a TopicInfo.
	 */
	public static void openActiveDetailById(Context context, String topicId) {
		ActiveDetailActivity.startWithId(context, topicId);
	}

	/**
	 * The user id key is spelled userId_id. openZhimaScoreUser, openUserProjects,
	 * openUserProjectList and openUserPage use the same key.
	 */
	public static void openProjectCreated(Context context, String uid, ProjectCreatedFragment.Type type) {
		Bundle args = new Bundle();
		args.putSerializable("type", type);
		args.putString("userId_id", uid);
		DetailActivity.startFragment(context, ProjectCreatedFragment.class, args);
	}

	/**
	 * Opens PaySuccessFragment with the amount and the project id as strings; the money is not
	 * parsed here.
	 */
	public static void openPayment(Context context, String money, String projectId) {
		Bundle args = new Bundle();
		args.putString("pay_money", money);
		args.putString("project_id", projectId);
		DetailActivity.startFragment(context, PaySuccessFragment.class, args);
	}

	/**
	 * Opens PayFragment. support_id is stored under reward_id, and project_info is added only when
	 * info is non-null.
	 */
	public static void openRewardPayment(Context context, String money, String support_id, ProjectInfo info) {
		Bundle args = new Bundle();
		args.putString("pay_money", money);
		args.putString("reward_id", support_id);
		if (info != null) {
			args.putSerializable("project_info", info);
		}
		DetailActivity.startFragment(context, PayFragment.class, args);
	}

	/**
	 * The keys differ from the parameter names: money goes under num, serverTime under if_support
	 * and title under if_confirm. ConfirmedProjectFragment must read these keys.
	 */
	public static void openSupportConfirm(Context context, String id, String money, String serverTime, String title) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", id);
			args.putString("num", money);
			args.putString("if_support", serverTime);
			args.putString("if_confirm", title);
			DetailActivity.startFragment(context, ConfirmedProjectFragment.class, args);
		}
	}

	/**
	 * Starts ProjectDetailActivity by id, with the argument before needRedirect fixed to true.
	 */
	public static void openProjectDetailById(Context context, String project_id, boolean needRedirect) {
		ProjectDetailActivity.startWithIdAndTips(context, project_id, true, needRedirect);
	}

	/**
	 * The list must be an ArrayList, because it is cast for putStringArrayListExtra. position is
	 * the index shown first, for example 0 for the first URL. Unlike the fragment screens, this
	 * method builds and starts the Intent itself.
	 */
	public static void openImagePager(Context context, List<String> imageUrls, int position) {
		if (context != null) {
			Intent intent = new Intent(context, ImagePagerActivity.class);
			intent.putStringArrayListExtra("image_urls",(ArrayList<String>)imageUrls);
			intent.putExtra("image_index", position);
			context.startActivity(intent);
		}
	}

	/**
	 * BindPhoneFragment reads can_skip.
	 */
	public static void openSkipPage(Context context, boolean canSkip) {
		Bundle args = new Bundle();
		args.putBoolean("can_skip", canSkip);
		DetailActivity.startFragment(context, BindPhoneFragment.class, args);
	}

	/**
	 * The auth flag goes under show_zhima_score and the user id under userId_id to
	 * ZhimaAuthFragment.
	 */
	public static void openZhimaScoreUser(Context context, boolean auth,String userid) {
		Bundle args = new Bundle();
		args.putBoolean("show_zhima_score", auth);
		args.putString("userId_id", userid);
		DetailActivity.startFragment(context, ZhimaAuthFragment.class, args);
	}

	/**
	 * Shows a dialog instead of opening a screen. The request is put into the dialog's arguments
	 * and the callback is set before show, which uses the platform fragment manager of ctx with an
	 * empty tag. A null ctx shows nothing.
	 */
	public static void showZhimaDialog(BaseActivity ctx, ZhimaScoreRequest request, ZhimaScoreDialog.ScoreCallback callback) {
		if (ctx != null) {
			Bundle args = new Bundle();
            ZhimaScoreDialog dialog = new ZhimaScoreDialog();
            args.putSerializable("zhima_score_request", request);
            dialog.setArguments(args);
            dialog.setListener(callback);
            dialog.show(ctx.getFragmentManager(), "");
		}
	}

	/**
	 * Opens SettingsFragment with an empty Bundle, so it gets no arguments.
	 */
	public static void openTrophyPage(Context context) {
		DetailActivity.startFragment(context, SettingsFragment.class, new Bundle());
	}

    /**
     * Opens ProjectOrderListFragment with the project under project_info.
     */
    public static void openProjectMy(Context context, ProjectInfo info){
        Bundle args = new Bundle();
        args.putSerializable("project_info", info);
        DetailActivity.startFragment(context, ProjectOrderListFragment.class, args);
    }

	/**
	 * Opens ProjectCategoryFragment; active_info is added only when info is non-null.
	 */
	public static void openActiveInfo(Context context, TopicInfo info) {
		if (context != null) {
			Bundle args = new Bundle();
			if (info != null) {
				args.putSerializable("active_info", info);
			}
			DetailActivity.startFragment(context, ProjectCategoryFragment.class, args);
		}
	}

	/**
	 * Opens SupporterListFragment4 with the ResponseProject under project_info.
	 */
	public static void openProjectSummary(Context context, ResponseProject info) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putSerializable("project_info", info);
			DetailActivity.startFragment(context, SupporterListFragment4.class, args);
		}
	}

	/**
	 * Opens SupporterListFragment3 with only the project id.
	 */
	public static void openProjectIntro(Context context, String projectId) {
		Bundle args = new Bundle();
		args.putString("project_id", projectId);
		DetailActivity.startFragment(context, SupporterListFragment3.class, args);
	}

	/**
	 * The Bundle comes from WebFragment.createArguments, so the keys for the URL and the title are
	 * defined there, not here.
	 */
	public static void openWebPage(Context context, String url, String titleRes){
		if (context != null) {
			Bundle args = new Bundle();
			DetailActivity.startFragment(context, WebFragment.class, WebFragment.createArguments(url, titleRes));
		}
	}

	/**
	 * Opens RealnameDataFragment with no arguments. RealNameDataFragment, used by openRealType, is
	 * a different class whose name has a capital N.
	 */
	public static void openMyPage(Context context) {
		DetailActivity.startFragment(context, RealnameDataFragment.class, new Bundle());
	}

	/**
	 * Opens MyProjectOrdersFragment with the project under project_info.
	 */
	public static void openProjectEdit(Context context, ProjectInfo project) {
		Bundle args = new Bundle();
		args.putSerializable("project_info", project);
		DetailActivity.startFragment(context, MyProjectOrdersFragment.class, args);
	}

	/**
	 * Opens RealNameDataFragment with the real_type string.
	 */
	public static void openRealType(Context context, String real_type) {
		Bundle args = new Bundle();
		args.putString("real_type", real_type);
		DetailActivity.startFragment(context, RealNameDataFragment.class, args);
	}

	/**
	 * This method, openProjectAuditDetail, openProjectAuditState and openProjectAuditList store
	 * the same project_id and project_audit_state entries and differ only in the target fragment,
	 * here FundUseFragment. The state string goes in through putSerializable, which accepts it
	 * because String is Serializable.
	 */
	public static void openProjectAudit(Context context, String product_id, String state){
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", product_id);
			args.putSerializable("project_audit_state", state);
			DetailActivity.startFragment(context, FundUseFragment.class, args);
		}
	}

	/**
	 * Opens AboutFragment with no arguments.
	 */
	public static void openAboutPage(Context context) {
		DetailActivity.startFragment(context, AboutFragment.class, new Bundle());
	}

    /**
     * Opens SendUpdateFragment with the project under project_info.
     */
    public static void openProjectPreview(Context context, ProjectInfo project) {
        Bundle args = new Bundle();
        args.putSerializable("project_info", project);
        DetailActivity.startFragment(context, SendUpdateFragment.class, args);
    }

	/**
	 * Opens FavoriteProjectFragment for the given user id under userId_id.
	 */
	public static void openUserProjects(Context context, String userId) {
		Bundle args = new Bundle();
		args.putString("userId_id", userId);
		DetailActivity.startFragment(context, FavoriteProjectFragment.class, args);
	}

	/**
	 * Same entries as openProjectAudit, sent to FounderRelationFragment.
	 */
	public static void openProjectAuditDetail(Context context, String product_id, String state){
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", product_id);
			args.putSerializable("project_audit_state", state);
			DetailActivity.startFragment(context, FounderRelationFragment.class, args);
		}
	}

	/**
	 * Opens HelpFragment with no arguments.
	 */
	public static void openCommentPage(Context context) {
		DetailActivity.startFragment(context, HelpFragment.class, new Bundle());
	}

	/**
	 * Opens BackProductListFragment for the given user id under userId_id.
	 */
	public static void openUserProjectList(Context context, String userId) {
		Bundle args = new Bundle();
		args.putString("userId_id", userId);
		DetailActivity.startFragment(context, BackProductListFragment.class, args);
	}

	/**
	 * Same entries as openProjectAudit, sent to RecipientInfoFragment.
	 */
	public static void openProjectAuditState(Context context, String product_id, String state){
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", product_id);
			args.putSerializable("project_audit_state", state);
			DetailActivity.startFragment(context, RecipientInfoFragment.class, args);
		}
	}

	/**
	 * Opens AccountSafeFragment with no arguments.
	 */
	public static void openHelpPage(Context context) {
		DetailActivity.startFragment(context, AccountSafeFragment.class, new Bundle());
	}

	/**
	 * SearchFragment reads the type under search_type.
	 */
	public static void openSearchType(Context context, String type) {
		Bundle args = new Bundle();
		args.putString("search_type", type);
		DetailActivity.startFragment(context, SearchFragment.class, args);
	}

	/**
	 * Same entries as openProjectAudit, sent to WithdrawAccountFragment.
	 */
	public static void openProjectAuditList(Context context, String product_id, String state){
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", product_id);
			args.putSerializable("project_audit_state", state);
			DetailActivity.startFragment(context, WithdrawAccountFragment.class, args);
		}
	}

	/**
	 * Opens OrderTabFragment with no arguments.
	 */
	public static void openOrderPage(Context context) {
		DetailActivity.startFragment(context, OrderTabFragment.class, new Bundle());
	}

	/**
	 * Opens MyFragment when userId equals the cached user id ignoring case, and
	 * OtherUserInfoFragment otherwise; both get the id under userId_id. A null id always goes to
	 * OtherUserInfoFragment. An empty id with no cached user equals the "" that getUserId returns,
	 * so it opens MyFragment.
	 */
	public static void openUserPage(Context context, String userId) {
		if(userId!=null&&userId.equalsIgnoreCase(AppCache.getUserId())){
			Bundle args = new Bundle();
			args.putString("userId_id", userId);
			DetailActivity.startFragment(context, MyFragment.class,args);
		}else {
			Bundle args = new Bundle();
			args.putString("userId_id", userId);
			DetailActivity.startFragment(context, OtherUserInfoFragment.class,args);
		}
	}

	/**
	 * Opens EditUserInfoFragment with no arguments.
	 */
	public static void openWalletPage(Context context) {
		DetailActivity.startFragment(context, EditUserInfoFragment.class, new Bundle());
	}

	/**
	 * Opens RewardListFragment2 for the project id; a null context opens nothing.
	 */
	public static void openProjectSupport(Context context, String projectId) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", projectId);
			DetailActivity.startFragment(context, RewardListFragment2.class, args);
		}
	}

	/**
	 * Opens NicknameFragment with no arguments.
	 */
	public static void openSettingsPage(Context context) {
		DetailActivity.startFragment(context, NicknameFragment.class, new Bundle());
	}

	/**
	 * Opens ProjectUpdateFragment for the project id; a null context opens nothing.
	 */
	public static void openProjectRefund(Context context, String product_id) {
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("project_id", product_id);
			DetailActivity.startFragment(context, ProjectUpdateFragment.class, args);
		}
	}

	/**
	 * Opens GenderFragment with no arguments.
	 */
	public static void openFeedbackPage(Context context) {
		DetailActivity.startFragment(context, GenderFragment.class, new Bundle());
	}

	public static void openImageUrl(Context context, String imageUrl) {
		if (URLUtil.isValidUrl(imageUrl) || (imageUrl != null && imageUrl.startsWith("assets://"))) {
			List<String> imageUrls = new ArrayList<>();
			imageUrls.add(imageUrl);
			openImagePager(context, imageUrls, 0);
		}
	}

	/**
	 * Opens SignFragment with no arguments.
	 */
	public static void openAccountPage(Context context) {
		DetailActivity.startFragment(context, SignFragment.class, new Bundle());
	}

	/**
	 * RealnameFragment reads the name under real_name.
	 */
	public static void openRealName(Context context, String real_name){
		if (context != null) {
			Bundle args = new Bundle();
			args.putString("real_name", real_name);
			DetailActivity.startFragment(context, RealnameFragment.class, args);
		}
	}

	/**
	 * Opens ThirdLoginFragment with no arguments.
	 */
	public static void openNoticePage(Context context) {
		DetailActivity.startFragment(context, ThirdLoginFragment.class, new Bundle());
	}

	/**
	 * Opens LoginTabFragment with no arguments.
	 */
	public static void openMessagePage(Context context) {
		DetailActivity.startFragment(context, LoginTabFragment.class, new Bundle());
	}

	/**
	 * Opens NicknameIconFragment with no arguments.
	 */
	public static void openSupportPage(Context context) {
		DetailActivity.startFragment(context, NicknameIconFragment.class, new Bundle());
	}

	/**
	 * The URL comes from API, and the title is a string resource resolved through context, which
	 * is why context is checked for null before the call.
	 */
	public static void openTermsPage(Context context) {
		if (context != null) {
			Bundle args = new Bundle();
			DetailActivity.startFragment(context, WebFragment.class, WebFragment.createArguments(API.URL_WELLATRO_TOS(), context.getString(R.string.settings_tos)));
		}
	}

	/**
	 * Same as openTermsPage, but with the URL_WELLATRO_TOS_CHOUKUAN address and its own title
	 * resource.
	 */
	public static void openDeductionTerms(Context context) {
		if (context != null) {
			Bundle args = new Bundle();
			DetailActivity.startFragment(context, WebFragment.class, WebFragment.createArguments(API.URL_WELLATRO_TOS_CHOUKUAN(), context.getString(R.string.settings_tos_choukuan)));
		}
	}

	/**
	 * Same pattern again, with the URL_WELLATRO_TOS_CHOUKUAN_INFO address and its title resource.
	 */
	public static void openDeductionInfo(Context context) {
		if (context != null) {
			Bundle args = new Bundle();
			DetailActivity.startFragment(context, WebFragment.class, WebFragment.createArguments(API.URL_WELLATRO_TOS_CHOUKUAN_INFO(), context.getString(R.string.settings_tos_choukuan_info)));
		}
	}

	/**
	 * Opens RewardListFragment with no arguments when context is non-null.
	 */
	public static void openSignPage(Context context) {
		if (context != null) {
			DetailActivity.startFragment(context, RewardListFragment.class, new Bundle());
		}
	}

	/**
	 * Opens RealnameOtherFragment with no arguments when context is non-null.
	 */
	public static void openPrivacyPage(Context context) {
		if (context != null) {
			DetailActivity.startFragment(context, RealnameOtherFragment.class, new Bundle());
		}
	}

	/**
	 * Opens CustomerServiceFragment with no arguments.
	 */
	public static void openAuthPage(Context context) {
		DetailActivity.startFragment(context, CustomerServiceFragment.class, new Bundle());
	}

}
