/*
 * Lists the projects a user created, ten per request from "user/create_product_list", and runs the
 * owner's actions on them. One projectItems list is shared with the adapter, and requests and
 * returned bundles edit its rows in place before notifying the adapter. Adapter row options open a
 * management dialog, a details screen or an offline confirmation. A posted ProjectManagementEvent
 * stores its item in projectItem and then calls handleAction with the event's code, so
 * handleAction depends on that field; its withdraw and refund paths end in "main/close_product".
 * Event registration starts in initView and ends in onDestroy.
 */
package com.wellatro.app.wds.ui.fragment.my.project;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.ShareInfo;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.bean.response.ResponseProjectList.ProjectItem;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.event.DataEvent;
import com.wellatro.app.wds.model.event.ProjectManagementEvent;
import com.wellatro.app.wds.model.share.ShareApi;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.model.utils.ToastUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.created.ProjectCreatedAdapter;
import com.wellatro.app.wds.ui.dialog.ProjectManageDialog;
import com.wellatro.app.wds.ui.dialog.ShareDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.common.CommonError;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectCreatedFragment extends BaseFragment {

    private CommonToolbar toolbar;
    private PagingRecyclerView pagingRecyclerView;
    private RecyclerView recyclerView;

    private String userId;
    private CommonError commonError;
    private ProjectCreatedAdapter adapter;
    /**
     * Defaults to TYPE_MY, but initListener overwrites it from the arguments.
     */
    private Type type = Type.TYPE_MY;
    private List<ProjectItem> projectItems = new ArrayList<>();
    /**
     * Empty until a DataEvent sets it to "0"; once it is non-empty, it overrides the row's
     * real-name status in both withdraw paths.
     */
    private String realNameStatus;
    /**
     * Last item delivered by a ProjectManagementEvent. handleAction and its dialog callbacks read
     * this field when they run, so a newer event replaces the item they act on.
     */
    private ResponseProjectList.ProjectItem projectItem;

    /**
     * Display modes passed to the adapter; FavoriteProjectFragment uses TYPE_FOCUS.
     */
    public enum Type{
        TYPE_THEIRS,TYPE_MY, TYPE_FOCUS
    }

    private PagingRecyclerView.PagingCallback pagingCallback = new PagingRecyclerView.PagingCallback() {
        @Override
        public void onRefresh() {
            resetLoadState();
            loadProjectList();
        }

        // The page argument is unused; the request offset comes from loadState.
        @Override
        public void onLoadMore(int page) {
            loadProjectList();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initView() {
        // Paired with the unregister call in onDestroy, so onEventMainThread receives events
        // between these two points.
        EventUtils.INSTANCE.register(this);
        toolbar = (CommonToolbar) findView(R.id.toolbar);
        pagingRecyclerView = (PagingRecyclerView) findView(R.id.paging_recyclerview);
        recyclerView = pagingRecyclerView.getRecyclerView();
    }

    @Override
    protected void initData() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        pagingRecyclerView.setLayoutManager(layoutManager, false);
        pagingRecyclerView.setCallback(pagingCallback);
    }

    @Override
    protected void initListener() {
        if (null != getArguments()) {
            // If arguments exist but hold no "type" entry, getSerializable returns null and that
            // replaces the TYPE_MY default.
            type = (Type) getArguments().getSerializable("type");
            userId = getArguments().getString("userId_id");
        }
        recyclerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dp_5), 0, 0);

        // The adapter gets the same list instance, so the in-place edits below appear after
        // notifyDataSetChanged.
        adapter = new ProjectCreatedAdapter(getActivity(), projectItems);
        adapter.setListener(optionClickListener);
        adapter.setType(type);
        pagingRecyclerView.setAdapter(adapter);
        pagingRecyclerView.setEnableRefresh(true);

        if (null != toolbar) {
            toolbar.setFragment(this);
            toolbar.setNavigationIcon(R.drawable.icon_toolbar_back);
            toolbar.setTitle(getString(R.string.settings_project_create));
        }
        commonError = pagingRecyclerView.getCommonError();
        resetLoadState();
        loadProjectList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dispatches on the string resource id of the chosen row option; ids not listed here do
     * nothing.
     */
    private ProjectCreatedAdapter.ItemActionListener optionClickListener = new ProjectCreatedAdapter.ItemActionListener() {
        @Override
        public void onItemAction(int resId, final ResponseProjectList.ProjectItem project) {
            switch (resId) {

                case R.string.project_management:
                    ProjectManageDialog.newInstance(project).show(getChildFragmentManager(), "");
                    break;
                case R.string.support_details:
                    Navigator.openProjectMy(getActivity(), project);
                    break;
                case R.string.project_option_offline:
                    // Offlining goes through a confirmation first; its callback runs
                    // offlineProject on the row captured from this call.
                    DialogUtils.showConfirmDialog(getActivity(),
                            getString(R.string.tips_end_offline),
                            getString(R.string.txt_ok),
                            getString(R.string.btn_let_me_think), new DialogCallback() {
                                @Override
                                public void onClick(int which) {
                                    offlineProject(project);
                                }
                            });
                    break;
            }
        }
    };

    /**
     * Does nothing when the item or its id is null. On success the row is removed from the shared
     * list instead of reloading it, and loadState is left unchanged.
     */
    private void offlineProject(final ProjectItem projectItem) {
        if (null != projectItem && null != projectItem.getId()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pro_id", projectItem.getId());
            sendRequest("main/offline_product", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo info) {
                    hideLoading();
                    if (!info.isSuccess()) {
                        DialogUtils.showMessage(getActivity(), info.getMessage());
                    } else {
                        DialogUtils.showMessage(getActivity(), getString(R.string.tips_offline_success));
                        projectItems.remove(projectItem);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // The loading indicator is shown once the request has been handed to sendRequest; both
            // response paths hide it.
            showLoadingById(R.string.is_loading);
        }
    }

    //关闭项目
    private void closeProject(final ProjectItem projectItem, final int resId) {
        // Ends the project on the server. The type is "2" for the refund option and "1" for any
        // other id, so the withdrawals option sends "1".
        if (null != projectItem && null != projectItem.getId()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pro_id", projectItem.getId());
            params.put("type", resId == R.string.project_option_refund ? "2" : "1");
            sendRequest("main/close_product", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo info) {
                    hideLoading();
                    if (!info.isSuccess()) {
                        DialogUtils.dismissDialog();
                        DialogUtils.showMessage(getActivity(), info.getMessage());
                    } else {
                        // Every success first marks the row as ended; the refund and withdrawal
                        // branches then refine that state.
                        projectItem.setStatus("已结束");
                        adapter.notifyDataSetChanged();
                        if (resId == R.string.project_option_refund) {

                            // The response may carry a new button list, which replaces the row's
                            // buttons only when both the result and its list are present.
                            ResponseProjectList.ButtonListResult buttonListResult = ResponseProjectList.parseObject(info.getData());
                            if(null != buttonListResult && null != buttonListResult.getButton_list()){
                                projectItem.setButton_list(buttonListResult.getButton_list());
                            }

                            // Marks the row as refunding locally (if_refund "1", status code
                            // "201") instead of reloading the list.
                            final String STATUS_CODE_BACKING = "201";//退款中
                            projectItem.setIf_refund("1");
                            projectItem.setStatus(getString(R.string.txt_refunding));
                            projectItem.setStatus_code(STATUS_CODE_BACKING);
                            adapter.notifyDataSetChanged();
                        } else if (resId == R.string.project_option_withdrawals) {

                            // Online withdrawal continues only when the row allows it; otherwise a
                            // message is shown and the row keeps its ended state.
                            if (projectItem.canWithdrawOnline()) {
                                projectItem.setStatus_code("101");
                                adapter.notifyDataSetChanged();
                                // A status stored from a DataEvent overrides the row's value.
                                // After any DataEvent, realNameStatus is "0", so this path shows
                                // the toast instead of opening management or the real-name dialog.
                                if(!TextUtils.isEmpty(realNameStatus)){
                                    projectItem.getRealname_info_status().setStatus(realNameStatus);
                                }
                                // A real-name status of "1" opens project management, "0" shows a
                                // toast, and any other value offers the real-name flow with the
                                // current status passed along.
                                if ("1".equals(projectItem.getRealname_info_status().getStatus())){
                                    Navigator.openProjectManage(getActivity(), projectItem, projectItem.getProjectType());
                                } else if ("0".equals(projectItem.getRealname_info_status().getStatus())) {
                                    ToastUtils.showToast(getActivity(),R.string.withdrawal_confirm_judgment);
                                } else {
                                    DialogUtils.showConfirmDialog(getActivity(), getString(R.string.real_name_prompt_content),
                                            getString(R.string.real_name_prompt_go), null, new DialogCallback() {
                                        @Override
                                        public void onClick(int which) {
                                            Navigator.openRealType(getActivity(), projectItem.getRealname_info_status().getStatus());
                                        }
                                    });
                                }
                            } else {
                                DialogUtils.showMessage(getActivity(), getString(R.string.tips_withdraw_large));
                            }
                        }

                    }
                }
            });

            showLoadingById(R.string.is_loading);
        }
    }

    /**
     * Forwards to closeProject; the refund path for ended projects uses it.
     */
    private void handleProjectOption(final ProjectItem projectItem, final int resId) {
        closeProject(projectItem,resId);
    }

    private void loadProjectList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // This is an offset, not a page number: loadState 3 sends "30".
        params.put("page_index", loadState * 10 + "");
        params.put("page_rows", "10");
        params.put("to_user_id", userId);
        sendRequest("user/create_product_list", params, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                finishLoading();
            }

            @Override
            public void onResponse(BaseInfo info) {
                pagingRecyclerView.setRefreshing(false);
                if (!info.isSuccess()) {
                    DialogUtils.dismissDialog();
                    DialogUtils.showMessage(getActivity(), info.getMessage());
                    pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                } else {
                    List<ResponseProjectList.ProjectItem> items = ResponseProjectList.parse(info.getData());
                    // A null parse leaves existing rows untouched, even on refresh. A parsed list
                    // first clears the rows when the load state is idle.
                    if (null != items) {
                        if (isLoadStateIdle()) {
                            projectItems.clear();
                        }
                        projectItems.addAll(items);
                        adapter.notifyDataSetChanged();
                    }
                    // A full page of 10 advances loadState to the next offset; fewer rows, or
                    // none, end paging.
                    if (null != items && items.size() >= 10) {
                        pagingRecyclerView.setHasMore(true, isLoadStateIdle());
                        loadState++;
                    } else {
                        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
                    }
                }
            }
        });
        // Only idle-state loads switch the refresh indicator on; both response paths switch it
        // off.
        if (isLoadStateIdle()) {
            pagingRecyclerView.setRefreshing(true);
        }
    }

    /**
     * Error path: stops the indicator and disables further pages until a refresh.
     */
    private void finishLoading() {
        pagingRecyclerView.setRefreshing(false);
        pagingRecyclerView.setHasMore(false, isLoadStateIdle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtils.INSTANCE.unregister(this);
    }

    /**
     * Applies results handed back as an action code and a bundle. Action 21 with a project_id
     * marks the first row whose projectId matches, ignoring case, as withdrawing and swaps in its
     * buttons. Action 21 without a project_id reloads from the first offset and resets the paging
     * view. Action 25 copies name, content and logo from a returned item onto the matching row.
     * Other codes are ignored.
     */
    @Override
    protected void onRefresh(int action, Bundle data) {
        if (action == 21) {
            String project_id = "";
            String button_list = "";
            if(null != data){
                project_id = data.getString("project_id");
                button_list = data.getString("button_list");
            }
            // A null bundle or a missing key leaves project_id empty, which takes the full reload
            // branch.
            if(!TextUtils.isEmpty(project_id)){
                ResponseProjectList.ButtonListResult buttonListResult = ResponseProjectList.parseObject(button_list);
                if(null != projectItems){
                    for(ProjectItem projectItem : projectItems){
                        if(null != projectItem && project_id.equalsIgnoreCase(projectItem.getProjectId())){
                            projectItem.setIf_withdraw("1");
                            projectItem.setStatus(getString(R.string.txt_withdrawing));
                            if(null != buttonListResult && null != buttonListResult.getButton_list()){
                                projectItem.setButton_list(buttonListResult.getButton_list());
                            }
                            adapter.notifyDataSetChanged();
                            // The loop stops at the first match, so only one row is updated even
                            // if ids repeat.
                            break;
                        }
                    }
                }
            }else{
                resetLoadState();
                loadProjectList();
                pagingRecyclerView.reset();
            }
        }else if(action == 25){
            if(null != data) {
                // The returned item is matched by projectId only; nothing changes if it is absent,
                // has no id, or matches no row.
                ProjectItem updateProjectItem = (ProjectItem) data.getSerializable("project_info");
                if (updateProjectItem != null && !TextUtils.isEmpty(updateProjectItem.getProjectId()) && null != projectItems) {
                    for (ProjectItem projectItem : projectItems) {
                        if (null != projectItem && updateProjectItem.getProjectId().equalsIgnoreCase(projectItem.getProjectId())) {
                            projectItem.setName(updateProjectItem.getProjectName());
                            projectItem.setContent(updateProjectItem.getContent());
                            projectItem.setLogo(updateProjectItem.getLogo());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs one owner action for the item in projectItem, chosen by the event code. Withdraw and
     * refund on an unfinished project first ask to end it and then call closeProject, whose
     * success branch continues the withdrawal or marks the refund. Refund on an ended project
     * confirms and goes through handleProjectOption to the same request. The other codes open
     * screens or the share dialog.
     */
    public void handleAction(String action){
        // 提现
        if ("withdraw".equals(action)) {
            // For ended projects this repeats the real-name checks from closeProject's withdrawal
            // branch, without sending another close request.
            if (projectItem.isProjectEnd()) {
                // 结束项目在线提现
                if (projectItem.canWithdrawOnline()) {
                    if (!TextUtils.isEmpty(realNameStatus)){
                        projectItem.getRealname_info_status().setStatus(realNameStatus);
                    }
                    if ("1".equals(projectItem.getRealname_info_status().getStatus())) {
                        Navigator.openProjectManage(getActivity(), projectItem, projectItem.getProjectType());
                    } else if ("0".equals(projectItem.getRealname_info_status().getStatus())) {
                        ToastUtils.showToast(getActivity(),R.string.withdrawal_confirm_judgment);
                    } else {
                        DialogUtils.showConfirmDialog(getActivity(), getString(R.string.real_name_prompt_content),
                                getString(R.string.real_name_prompt_go), null, new DialogCallback() {
                            @Override
                            public void onClick(int which) {
                                Navigator.openRealType(getActivity(), projectItem.getRealname_info_status().getStatus());
                            }
                        });
                    }
                } else {
                    DialogUtils.showMessage(getActivity(), getString(R.string.tips_withdraw_large));
                }
            } else {
                // 未结束项目提现提示
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_going_withdraw),
                        getString(R.string.btn_over_project),
                        getString(R.string.btn_let_me_think), new DialogCallback() {
                            @Override
                            public void onClick(int which) {
                                closeProject(projectItem, R.string.project_option_withdrawals);
                            }
                        });
            }
        }
        // 退款
        if ("refund".equals(action)) {
            // Both refund paths send type "2" to close_product; they differ only in the prompt
            // shown.
            if (projectItem.isProjectEnd()) {
                DialogUtils.showConfirmDialog(getActivity(),
                        getString(R.string.tips_end_refund),
                        getString(R.string.txt_ok),
                        getString(R.string.btn_let_me_think), new DialogCallback() {
                            @Override
                            public void onClick(int which) {
                                handleProjectOption(projectItem, R.string.project_option_refund);
                            }
                        });
            } else {
                // 未结束项目退款提示
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.tips_going_refund),
                        getString(R.string.btn_over_project),
                        getString(R.string.btn_let_me_think), new DialogCallback() {
                            @Override
                            public void onClick(int which) {
                                closeProject(projectItem, R.string.project_option_refund);
                            }
                        });
            }
        }
        if ("update".equals(action)) {
            // 更新
            Navigator.openProjectPreview(getActivity(), projectItem);
        }
        if ("reward".equals(action)) {
            // 查看回报
            if (projectItem != null) {
                Navigator.openProjectSupport(getActivity(), projectItem.getId());
            }

        }
        if ("edit".equals(action)) {
            // 编辑
            Navigator.openActiveProject(getActivity(), null, ProjectType.TYPE_NORMAL, projectItem);
        }
        if ("auth".equals(action)) {
            // 认证
            if(projectItem != null) {
                Navigator.openProjectFragment(getActivity(), projectItem.getProjectType(), projectItem.getProjectId(), true);
            }
        }
        // Shares with action id "2" when the project has no topic, or with "3" plus the topic id
        // when it has one.
        if ("share".equals(action)) {
            String topic_id = "";
            String action_id = "";
            if(null != projectItem){
                if (TextUtils.isEmpty(projectItem.getTopic_id())){
                    action_id = "2";
                }else {
                    action_id = "3";
                    topic_id = projectItem.getTopic_id();
                }
                if(!TextUtils.isEmpty(action_id)){
                    showLoadingById(R.string.is_loading);
                    // Loading stays visible until either callback runs; a null ShareInfo only
                    // hides it and shows no dialog.
                    ShareApi.requestShareInfo(action_id, projectItem.getProjectId(), topic_id, new ShareApi.ShareInfoCallback() {
                        @Override
                        public void onShareInfo(ShareInfo shareInfo) {
                            hideLoading();
                            if(null != shareInfo){
                                ShareDialog.newLocalPicInstance(shareInfo,true,true).show(getChildFragmentManager(), "");
                            }
                        }

                        @Override
                        public void onShareError(String error) {
                            hideLoading();
                            DialogUtils.showMessage(getActivity(),error);
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives posted events while the fragment is registered. A ProjectManagementEvent sets
     * projectItem before handleAction runs, and a DataEvent sets realNameStatus to "0" for later
     * withdrawal checks.
     */
    public void onEventMainThread(Object event) {
        if (null != event) {
            if (event instanceof ProjectManagementEvent) {
                ProjectManagementEvent projectManagementEvent = (ProjectManagementEvent) event;
                projectItem = projectManagementEvent.getProjectItem();
                // An event with no item is dropped here, which also skips the DataEvent check
                // below for that event.
                if(null == projectItem){
                    return;
                }
                handleAction(projectManagementEvent.getCode());
            }

            if(event instanceof DataEvent){
                realNameStatus = "0";
            }
        }
    }

}
