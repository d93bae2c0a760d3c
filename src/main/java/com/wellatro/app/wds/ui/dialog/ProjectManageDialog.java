/*
 * Bottom-aligned dialog that shows a project's action buttons in a four-column grid and turns a
 * tap into a ProjectManagementEvent. newInstance stores the project item in the arguments.
 * onActivityCreated builds the adapter over the empty buttonList, then fills that list from the
 * item's button list and refreshes. A button tap sends an event carrying the button id and the
 * project item through EventUtils and closes the dialog. The cancel text only closes it.
 */
package com.wellatro.app.wds.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseProjectList;
import com.wellatro.app.wds.model.event.ProjectManagementEvent;
import com.wellatro.app.wds.model.utils.EventUtils;
import com.wellatro.app.wds.ui.adapter.ProjectButtonAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProjectManageDialog extends BaseDialogFragment implements  View.OnClickListener {
    private View rootView;
    private TextView cancelView;
    private ProjectButtonAdapter buttonAdapter;
    private RecyclerView buttonRecycler;
    private List<ResponseProjectList.ButtonList> buttonList = new ArrayList<>();
    private ResponseProjectList.ProjectItem projectItem;
    /**
     * Reads projectItem at tap time. By then it has been set from the arguments, since buttons
     * appear only after onActivityCreated fills the list.
     */
    private ProjectButtonAdapter.OnButtonClickListener buttonClickListener = new ProjectButtonAdapter.OnButtonClickListener() {
        @Override
        public void onButtonClick(ResponseProjectList.ButtonList item) {
            ProjectManagementEvent event = new ProjectManagementEvent();
            event.setCode(item.getId());
            event.setProjectItem(projectItem);
            EventUtils.INSTANCE.sendEvent(event);
            dismiss();
        }
    };

    public static ProjectManageDialog newInstance(ResponseProjectList.ProjectItem projectItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("project_management", projectItem);
        ProjectManageDialog dialog = new ProjectManageDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);
        buttonRecycler =  (RecyclerView) rootView.findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        buttonRecycler.setLayoutManager(layoutManager);
        // The adapter holds buttonList itself, so clearing and refilling that field and then
        // calling notifyDataSetChanged is how new buttons reach the grid.
        buttonAdapter = new ProjectButtonAdapter(getActivity(), buttonList);
        buttonAdapter.setButtonClickListener(buttonClickListener);
        buttonRecycler.setAdapter(buttonAdapter);
        addDivider(buttonRecycler);

        if (getArguments() != null) {
            projectItem = (ResponseProjectList.ProjectItem) getArguments().getSerializable("project_management");
            // A missing item or a null button list leaves the grid empty.
            if (projectItem != null) {
                List<ResponseProjectList.ButtonList> list = projectItem.getButton_list();
                if (list != null) {
                    buttonList.clear();
                    buttonList.addAll(list);
                    buttonAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Does nothing for a null view. Otherwise it adds one decoration whose spacing is the
     * recycler_divider_height dimension, read in pixels.
     */
    public void addDivider(RecyclerView recyclerView) {
        if (recyclerView != null ) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            DividerDecoration decoration = new DividerDecoration(spacing);
            recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.project_management_dialog, null);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            // Makes the window span the full screen width while keeping its current height, and
            // anchors it to the bottom.
            getDialog().getWindow().setLayout(dm.widthPixels,getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Item decoration that adds a fixed gap below every item and no other offset.
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public DividerDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses += rather than assignment, so any bottom offset already in outRect is kept. In
            // the four-column grid every cell gets the gap, which spaces the rows apart.
            outRect.bottom += spacing;
        }
    }
}
