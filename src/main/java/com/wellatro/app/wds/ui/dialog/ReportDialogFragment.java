/*
 * Presents a bottom-docked sheet of report reasons for a ReportInfo and submits the one the user
 * taps. onActivityCreated wires the list, reads the ReportInfo and switches to page 2, which fills
 * the list from the report_category resource. It then requests reasons from main/report_faq_list
 * and replaces the list on success. Tapping a reason sets it on the ReportInfo and posts
 * main/report with its params; the more entry instead opens the full report screen. All list
 * updates go through the one reportFaqs instance the adapter holds, followed by
 * notifyDataSetChanged.
 */
package com.wellatro.app.wds.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.request.ReportInfo;
import com.wellatro.app.wds.bean.response.ResponseReportFaqList;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.adapter.project.ReportFaqAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * TYPE_PAGE_1 hides the reason list and leaves the title clickable; TYPE_PAGE_2 shows the list
     * with a title chosen from the report type.
     */
    public enum Type {
        TYPE_PAGE_1,
        TYPE_PAGE_2
    }

    private ReportInfo reportInfo;
    private View rootView;
    private TextView titleView;
    private RecyclerView recyclerView;
    private TextView cancelView;
    /**
     * Null until the first setPage call, so that call always applies its page.
     */
    private Type pageType;
    private List<ResponseReportFaqList.ReportFaq> reportFaqs = new ArrayList<>();
    private ReportFaqAdapter faqAdapter;

    /**
     * Receives taps from the list adapter; an item tap does nothing when no ReportInfo was
     * supplied.
     */
    private ReportFaqAdapter.OnReportFaqListener itemListener = new ReportFaqAdapter.OnReportFaqListener() {
        @Override
        public void onMoreClick() {
            // Hands the same ReportInfo to the full report screen and closes this sheet.
            Navigator.openReport(getActivity(), reportInfo);
            dismiss();
        }

        @Override
        public void onItemClick(String reason) {
            if (reportInfo != null) {
                reportInfo.setReason(reason);
                submitReport();
            }
        }
    };

    public static ReportDialogFragment newInstance(ReportInfo reportInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("report_info", reportInfo);
        ReportDialogFragment reportDialogFragment = new ReportDialogFragment();
        reportDialogFragment.setArguments(bundle);
        return reportDialogFragment;
    }

    private void loadDefaultReasons() {
        String []beanArr= getResources().getStringArray(R.array.report_category);
        if(beanArr!= null) {
            // Cleared first so a second fallback replaces the entries rather than appending to
            // them.
            reportFaqs.clear();
            for(String bean : beanArr) {
                ResponseReportFaqList.ReportFaq reportFaq = new ResponseReportFaqList.ReportFaq();
                reportFaq.setTitle(bean);
                reportFaqs.add(reportFaq);
            }
            faqAdapter.notifyDataSetChanged();
        }
    }

    private void loadReportFaqs() {
        HashMap<String, String> params = new HashMap<>();
        sendRequest("main/report_faq_list", params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error or an unsuccessful response falls back to the built-in reasons;
                // a successful response that parses to null keeps whatever the list already shows.
                loadDefaultReasons();
            }

            @Override
            public void onResponse(BaseInfo response) {
                if (!response.isSuccess()) {
                    loadDefaultReasons();
                    return;
                }

                List<ResponseReportFaqList.ReportFaq> reportFaqList = ResponseReportFaqList.parse(response.getData());
                if (reportFaqList != null) {
                    reportFaqs.clear();
                    reportFaqs.addAll(reportFaqList);
                    faqAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void submitReport() {
        if (reportInfo != null) {
            HashMap<String, String> params = new HashMap<>();
            params.putAll(reportInfo.getParams());

            sendRequest("main/report", params, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoading();
                }

                @Override
                public void onResponse(BaseInfo response) {
                    hideLoading();
                    // On failure the sheet stays open and shows the server message as a toast,
                    // cancelling any earlier toast first; on success it toasts and dismisses.
                    if (!response.isSuccess()) {
                        DialogUtils.cancelToast();
                        DialogUtils.showToast(getActivity(), response.getMessage());
                        return;
                    }

                    DialogUtils.showToast(getActivity(), getString(R.string.tips_report_success));
                    dismiss();
                }
            });
            // The overlay is requested after the call is queued; both callbacks hide it.
            showLoading(R.string.is_loading);
        }
    }

    public void setPage(Type type) {
        // Calls with the current page are ignored, so tapping the title while on page 2 reloads
        // nothing.
        if (pageType != type) {
            pageType = type;

            if (type == Type.TYPE_PAGE_1) {
                titleView.setOnClickListener(this);
                titleView.setText(getString(R.string.report));
                recyclerView.setVisibility(View.GONE);
            } else {
                // The title falls back to the generic report string unless the type is comment or
                // project.
                titleView.setOnClickListener(null);
                titleView.setText(getString(R.string.report));
                if (reportInfo != null) {
                    if (reportInfo.getType() == ReportInfo.ReportType.REPORT_TYPE_COMMENT) {
                        titleView.setText(getString(R.string.report_comment));
                    } else if (reportInfo.getType() == ReportInfo.ReportType.REPORT_TYPE_PROJECT) {
                        titleView.setText(getString(R.string.report_project));
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                // Filling the defaults here means the list is not blank while the server request
                // is pending.
                loadDefaultReasons();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView = (TextView) rootView.findViewById(R.id.tv_dialog_title);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A one-column grid lays the reasons out as a vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        faqAdapter = new ReportFaqAdapter(getActivity(), reportFaqs);
        faqAdapter.setListener(itemListener);
        recyclerView.setAdapter(faqAdapter);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);

        titleView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if (getArguments() != null) {
            reportInfo = (ReportInfo) getArguments().getSerializable("report_info");
        }

        // setPage needs faqAdapter, which loadDefaultReasons notifies, and reportInfo, which picks
        // the title, so it runs only after both are set.
        setPage(Type.TYPE_PAGE_2);

        loadReportFaqs();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_dialog_title:
                setPage(Type.TYPE_PAGE_2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_bottom_fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later, in onActivityCreated, not here.
        rootView = inflater.inflate(R.layout.dialog_report, null);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Stretches the dialog window to screen width at its current height and docks it to the
        // bottom; skipped when there is no dialog.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (getDialog() != null) {
            getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
