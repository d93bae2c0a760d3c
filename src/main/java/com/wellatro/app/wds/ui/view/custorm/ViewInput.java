/*
 * Comment input bar that inflates an EditText, an @ label, a send button and a moji view. It
 * stores the reply target the caller sets (target id, name, comment id, sub-comment id and comment
 * item) and returns it through getters. Clicks and key events registered on this view are
 * forwarded to its inner widgets rather than to the layout itself. Every visibility change empties
 * the typed text.
 */
package com.wellatro.app.wds.ui.view.custorm;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.response.ResponseCommentList;

public class ViewInput extends LinearLayout {

    private String atId;
    private String name;
    private String subCommentId;
    private String toComid;
    private LinearLayout inputLayout;
    private EditText etContent;
    private TextView atView;
    private Button sendButton;
    private TextView mojiView;
    private ResponseCommentList.CommentItem commentItem;
    private Callback callback;
    private Context context;

    public ViewInput(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ViewInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_input, this);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        etContent = (EditText) findViewById(R.id.et_content);
        atView = (TextView) findViewById(R.id.tv_at);
        mojiView = (TextView) findViewById(R.id.tv_moji);
        sendButton = (Button) findViewById(R.id.btn_send);
        // The moji view starts hidden, but it still receives the listener passed to
        // setOnClickListener.
        mojiView.setVisibility(View.GONE);
        // Starts with no reply target, so the hint is the default comment hint.
        setName("");
    }

    private void setText(String text) {
        etContent.setText(text);
    }
    
    /**
     * Focusability is switched on first because requestFocus does nothing on a view that cannot
     * take focus.
     */
    public void requestInputFocus() {
        etContent.setFocusable(true);
        etContent.setFocusableInTouchMode(true);
        etContent.requestFocus();
    }

    public void setAtInfo(String atId, String name, String toComid) {
        this.atId = atId;
        setName(name);
        this.toComid = toComid;
    }

    public String getAtId() {
        return atId;
    }

    public ResponseCommentList.CommentItem getCommentItem() {
        return commentItem;
    }

    public EditText getEtContent() {
        return etContent;
    }

    public String getName() {
        return name;
    }

    public String getSub_comment_id() {
        return subCommentId;
    }

    public String getText() {
        // Trimmed, so input made only of spaces returns an empty string.
        return etContent.getText().toString().trim();
    }

    public String getTo_comid() {
        return toComid;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCommentItem(ResponseCommentList.CommentItem commentItem) {
        this.commentItem = commentItem;
    }

    public void setName(String name) {
        // An empty or null name restores the default hint; otherwise the hint becomes "@" + name +
        // ":", e.g. name "x" gives "@x:".
        if(TextUtils.isEmpty(name)) {
            atView.setVisibility(View.GONE);
            atView.setText("");
            etContent.setHint(getResources().getString(R.string.hint_comment));
        }
        else {
            atView.setVisibility(View.GONE);
            atView.setText("@" + name + ":");
            etContent.setHint("@" + name + ":");
        }
        this.name = name;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        sendButton.setOnClickListener(listener);
        mojiView.setOnClickListener(listener);
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // Key events come from the EditText, where the typing happens.
        etContent.setOnKeyListener(listener);
    }

    public void setSub_comment_id(String subCommentId) {
        this.subCommentId = subCommentId;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any visibility change, shown or hidden, discards the typed text.
        super.setVisibility(visibility);
        etContent.setText("");
    }

    public interface Callback {

    }
}
