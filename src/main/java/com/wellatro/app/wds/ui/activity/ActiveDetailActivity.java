/*
 * Hosts a TopicFragment for one topic, built either from a topic id or from a full TopicInfo
 * object. Each static starter puts one of these two into the launch extras. initListener reads
 * both back, prefers the id when it is non-empty, and places the fragment into the shared root
 * container. Both starters set FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing instance
 * in the task are removed.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.app.wds.ui.fragment.topic.TopicFragment;

/*
 * Activity activity name : ActiveDetailActivity
 */
public class ActiveDetailActivity extends CommonBaseActivity {
    private TopicFragment fragment;
    private String topicId;
    private TopicInfo topicInfo;

    public static void startWithInfo(Context context,TopicInfo topicInfo){
        Intent intent = new Intent(context, ActiveDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("active_info",topicInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startWithId(Context context,String topicId){
        Intent intent = new Intent(context, ActiveDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("topic_id",topicId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_rootview;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        if(getIntent() != null && getIntent().getExtras() != null){
            // Either extra can be absent: a start by id leaves topicInfo null, and a start by info
            // leaves topicId null.
            topicInfo = (TopicInfo) getIntent().getExtras().getSerializable("active_info");
            topicId = getIntent().getExtras().getString("topic_id");
        }

        // The id wins over the info; when neither extra is present, newInstanceWithInfo receives
        // null.
        if(!TextUtils.isEmpty(topicId)){
            fragment = TopicFragment.newInstanceWithId(topicId);
        }else{
            fragment = TopicFragment.newInstanceWithInfo(topicInfo);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.rootView, fragment).commitAllowingStateLoss();
    }
}
