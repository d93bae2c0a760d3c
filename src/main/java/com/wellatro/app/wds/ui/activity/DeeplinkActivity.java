/*
 * Receives deep-link intents, hands them to a DeeplinkParser, and acts on the parsed command in
 * the callback. A login command opens the notice page and a ucenter command opens a user page. Any
 * other command is forwarded by handleIntent and routeTo, to MainActivity when the app is in the
 * foreground or to GuideActivity otherwise, carrying the original extras and URI. The activity
 * finishes at the end of the callback whatever the result, including a null one.
 */
package com.wellatro.app.wds.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.wellatro.app.wds.App;
import com.wellatro.app.wds.model.deeplink.DeeplinkParser;
import com.wellatro.app.wds.session.AppCache;
import com.wellatro.app.wds.session.Navigator;

public class DeeplinkActivity extends FragmentActivity implements
		DeeplinkParser.DeeplinkCallback {
	private DeeplinkParser parser;

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent == null || intent.getData() == null) {
			return;
		}
		String route = null;
		Uri uri = intent.getData();
		if (uri != null) {
			uri.getScheme();
			route = uri.getHost();
		}
		if (!TextUtils.isEmpty(route)) {
			routeTo(intent, route);
		} else {
			routeTo(intent, "launchApp");
		}
	}

	private void routeTo(Intent intent, String route) {
		Uri uri = intent.getData();
		Context context = DeeplinkActivity.this;
		Intent nextIntent = new Intent();
		if (((App) getApplicationContext()).isInForeground()) {
			nextIntent.setClass(context, MainActivity.class);
		} else {
			nextIntent.setClass(context, GuideActivity.class);
		}
		nextIntent.putExtras(intent);
		nextIntent.setData(uri);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(nextIntent);
	}

	private void initParser() {
		// Only the first delivered intent is parsed; later onNewIntent calls find the parser
		// already set and do nothing.
		if (parser == null) {
			parser = new DeeplinkParser();
			parser.setCallback(this);
			parser.parse(getIntent());
		}
	}

	@Override
	public void onDeeplinkParsed(DeeplinkParser.DeeplinkData deeplinkData) {
		if (deeplinkData != null) {
			String command = deeplinkData.getCommand();
			if ("login".equalsIgnoreCase(command)) {
				Navigator.openNoticePage(this);
			} else if ("ucenter".equalsIgnoreCase(command)) {
				String userId = deeplinkData.getUserId();
				if (!TextUtils.isEmpty(userId)) {
					Navigator.openUserPage(this, userId);
				} else {
					// When the link carries no user id, the signed-in user's own page opens; if no
					// one is signed in, nothing opens.
					if (AppCache.isLogin()) {
						Navigator.openUserPage(this, AppCache.getUserId());
					}
				}
			} else {
				handleIntent();
			}
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParser();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		initParser();
	}
}
