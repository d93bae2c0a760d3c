/*
 * Collects and submits the beneficiary details for one project, with a layout that depends on the
 * chosen relationship. For the "myself" relationship it shows the user's own verified identity,
 * fetched from the real-name endpoint and cached in confirmInfo. For any other relationship it
 * shows a form for a name, credential type and number, one front credential photo and a list of
 * other photos. Previously saved details are loaded by project id in showRecipientsInfo. Picked
 * photos come back through onRefresh and are uploaded, and uploadTarget decides whether the result
 * fills the front photo or joins imageList. checkInput gates the commit button and the submission,
 * and initData must run before initListener because setEditable uses the adapter it creates.
 */
package com.wellatro.app.wds.ui.fragment.reward;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.api.API_ACCOUNT;
import com.wellatro.app.wds.api.VolleyListener;
import com.wellatro.app.wds.bean.BaseInfo;
import com.wellatro.app.wds.bean.ConfirmInfo;
import com.wellatro.app.wds.bean.ProjectType;
import com.wellatro.app.wds.bean.RecipientsRelationship;
import com.wellatro.app.wds.bean.project.ImageInfo;
import com.wellatro.app.wds.bean.request.RecipientsInfo;
import com.wellatro.app.wds.bean.response.ResponseRecipientsInfo;
import com.wellatro.app.wds.bean.response.ResponseUtil;
import com.wellatro.app.wds.bean.selector.SelectorItem;
import com.wellatro.app.wds.model.async.PicUploadTask;
import com.wellatro.app.wds.model.image.ImageManager;
import com.wellatro.app.wds.model.recycler.ItemDragCallback;
import com.wellatro.app.wds.model.third.ThirdPartyHelper;
import com.wellatro.app.wds.model.dialog.DialogCallback;
import com.wellatro.app.wds.model.dialog.DialogUtils;
import com.wellatro.app.wds.model.utils.ImageLoaderUtils;
import com.wellatro.app.wds.model.utils.RecyclerDividerUtils;
import com.wellatro.app.wds.model.utils.TextHelper;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.session.SelectorDefaults;
import com.wellatro.app.wds.ui.adapter.project.ImageAdapter;
import com.wellatro.app.wds.ui.dialog.SelectorDialog;
import com.wellatro.app.wds.ui.fragment.BaseFragment;
import com.wellatro.app.wds.ui.view.LayoutWithdrawAccount;
import com.wellatro.app.wds.ui.view.common.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 受益人信息
 */
public class RecipientInfoFragment extends BaseFragment implements View.OnClickListener {
	private CommonToolbar toolbar;
	private ScrollView scrollView;
	private TextView tvFounderRelation;
	private TextView tvCount;
	private RecyclerView recyclerView;
	private TextView tvTipsImage;
	private LayoutWithdrawAccount withdrawAccountLayout;
	private TextView tvCommit;
	private EditText etOrgName;
	private LinearLayout llOrgInfo;
	private View rootLayout;
	private TextView tvCertificateType;
	private EditText etRealName;
	private EditText etCertificateNum;
	private TextView tvFounderRelationTitle;
	private TextView tvOrgTitle;
	private TextView tvRealNameTitle;
	private TextView tvCertificateTypeTitle;
	private TextView tvCertificateNumTitle;

	private ImageView ivImageOne;
	private ImageView ivOneDelete;
	private RelativeLayout exampleOne;
	private CheckBox checkImagePublic;

	private LinearLayout llRecipientCertificate;
	private LinearLayout llRecipientPhoto;
	private LinearLayout llOtherPhoto;
	private LinearLayout llRecipientInfo;

	private TextView tvTipsUpload;
	private LinearLayout llMyCertificate;
	private TextView tvMyRealName;
	private TextView tvMyCertificateType;
	private TextView tvMyCertificateNum;
	private LinearLayout llMyPhotos;
	private ImageView ivImagePositive;
	private ImageView ivImageBack;
	private LinearLayoutManager layoutManager;
	private ImageAdapter adapter;
	private ItemTouchHelper itemTouchHelper;

	/**
	 * Last relationship chosen in the selector; it is passed back to the dialog as the current
	 * choice, and its key is checked on submit to decide whether the organisation name is sent.
	 */
	private SelectorItem relationItem;
	/**
	 * Server URL of the uploaded front credential photo. When it is empty, checkInput fails and
	 * tapping img_one opens the photo chooser instead of the preview.
	 */
	private String credentialFrontUrl;
	/**
	 * Read only on submit, where it is appended after the front URL with ";" and only when both
	 * URLs are non-empty.
	 */
	private String credentialBackUrl;
	/**
	 * Current credential type; its title is shown in tvCertificateType and its key is sent as
	 * credential_type for relationships other than myself.
	 */
	private SelectorItem credentialItem;
	private String projectId;
	/**
	 * Replaced by TYPE_SAVE in initListener whatever the arguments carried; its key is sent as the
	 * submission category.
	 */
	private ProjectType projectType;

	/**
	 * Other photos; this same list is handed to ImageAdapter in initData, and each change to it
	 * here is followed by notifyDataSetChanged.
	 */
	private List<ImageInfo> imageList = new ArrayList<>();

	/**
	 * Real-name data of the current user; null until loadRealNameInfo succeeds, which lets
	 * setRelationship skip a second request when "myself" is chosen again.
	 */
	private ConfirmInfo confirmInfo;
	private RecipientsRelationship relationship = RecipientsRelationship.TYPE_MYSELF;
	/**
	 * Audit state taken from the fragment arguments; "1" locks the form and turns the commit
	 * button into a link to the auth page.
	 */
	private String projectAuditState;
	/**
	 * Destination of the next uploaded photo: 0 fills the front credential image and any other
	 * value appends to imageList. It is set just before the chooser opens and read when the upload
	 * completes.
	 */
	private int uploadTarget = -1;
	private boolean editable = true;
	private TextView tvUploadTitle;
	private TextView tvUploadTips;
	private TextView tvImagePublicTips;
	private View viewLine;
	private ImageView ivDemoPositive;
	/**
	 * Sample image opened by example_one; setCredentialItem swaps it between the passport sample
	 * and the default sample.
	 */
	private String exampleImageUrl = "assets://positive.png";

	// 显示用户实名信息
	private void showCredentialInfo(final ConfirmInfo confirmInfo) {
		// Without credential data the own-identity sections are hidden and a blocking message is
		// shown, because the "myself" path cannot continue without it.
		if (confirmInfo == null || !confirmInfo.hasCredential()) {
			llMyCertificate.setVisibility(View.GONE);
			llMyPhotos.setVisibility(View.GONE);
			llMyCertificate.setVisibility(View.GONE);
			if (relationship == RecipientsRelationship.TYPE_MYSELF) {
				llRecipientInfo.setVisibility(View.GONE);
			}
			// The tip defaults to asking the user to verify first; an if_show of "0" selects the
			// reviewing tip instead.
			int tip = R.string.tips_certify_first; // 动态tips
			if (confirmInfo != null && "0".equalsIgnoreCase(confirmInfo.getIf_show())) { // 提交待审核
				tip = R.string.tips_certify_reviewing;
			}
			DialogUtils.showMessage(getActivity(), getString(tip), new DialogCallback() {
				@Override
				public void onButtonClick(int which) {
					// A null confirmInfo is treated as "-1", so with "2" it opens the real-name
					// type page before the activity is finished. Any other value only finishes.
					String ifShow = confirmInfo == null ? "-1" : confirmInfo.getIf_show();
					if ("-1".equalsIgnoreCase(ifShow) || "2".equalsIgnoreCase(ifShow)) {
						Navigator.openRealType(getActivity(), ifShow);
					}
					getActivity().finish();
				}
			});
			return;
		}

		llMyCertificate.setVisibility(View.VISIBLE);
		llMyPhotos.setVisibility(View.VISIBLE);
		llMyCertificate.setVisibility(View.VISIBLE);
		// Built from confirmInfo so later code reads the user's own credential: the key returns
		// getCredential and the title returns getCredential_desc.
		credentialItem = new SelectorItem() {
			@Override
			public String getKey() {
				return confirmInfo.getCredential();
			}

			@Override
			public String getTitle() {
				return confirmInfo.getCredential_desc();
			}
		};
		tvMyRealName.setText(confirmInfo.getRealname());
		tvMyCertificateType.setText(confirmInfo.getCredential_desc());
		tvMyCertificateNum.setText(confirmInfo.getCredential());

		ImageManager.getInstance().display(confirmInfo.getFront_side(), ivImagePositive,
			R.drawable.default_reward, R.drawable.default_reward);
		ImageManager.getInstance().display(confirmInfo.getBack_side(), ivImageBack, R.drawable.default_reward,
			R.drawable.default_reward);
		// The URLs are stored as tags so onClick can open a full-size preview of either side when
		// the tag holds a valid URL.
		ivImagePositive.setTag(R.id.tag_data, confirmInfo.getFront_side());
		ivImageBack.setTag(R.id.tag_data, confirmInfo.getBack_side());
		llRecipientInfo.setVisibility(View.VISIBLE);
	}

	// 已提交信息显示
	private void showRecipientsInfo(ResponseRecipientsInfo responseRecipientsInfo) {
		if (responseRecipientsInfo != null) {
			final ResponseRecipientsInfo.RecipientsInfoBean recipientsInfoBean =
				responseRecipientsInfo.getRecipients_info();
			if (recipientsInfoBean != null) {
				// setRelationship runs first so the section visibility matches the saved type; for
				// "myself" it may also start the real-name request.
				setRelationship(new SelectorItem() {
					@Override
					public String getKey() {
						return recipientsInfoBean.getType();
					}

					@Override
					public String getTitle() {
						return recipientsInfoBean.getRelationship_text();
					}
				});
				// Assigned directly rather than through setCredentialItem, so the sample image and
				// upload title keep their current values.
				credentialItem = new SelectorItem() {
					@Override
					public String getKey() {
						return recipientsInfoBean.getCredential_type();
					}

					@Override
					public String getTitle() {
						return recipientsInfoBean.getCredential_text();
					}
				};
				tvCertificateType.setText(recipientsInfoBean.getCredential_text());
				etCertificateNum.setText(recipientsInfoBean.getCredential());
				etOrgName.setText(recipientsInfoBean.getOrg_name());
				etRealName.setText(recipientsInfoBean.getRecipients_name());
				// The front photo is shown only for a valid URL, and its delete button only while
				// the form is editable; otherwise the choose-image icon is restored.
				if (URLUtil.isValidUrl(recipientsInfoBean.getCredentialFront())) {
					ImageManager.getInstance().display(recipientsInfoBean.getCredentialFront(), ivImageOne,
						R.drawable.default_reward, R.drawable.default_reward);
					credentialFrontUrl = recipientsInfoBean.getCredentialFront();
					if (editable) {
						ivOneDelete.setVisibility(View.VISIBLE);
					}
				} else {
					ivOneDelete.setVisibility(View.GONE);
					ivImageOne.setImageResource(R.drawable.icon_choose_image);
				}
				checkImagePublic.setChecked(recipientsInfoBean.if_open());
				// 其他照片
				imageList.clear();
				if (recipientsInfoBean.getOther_pic() != null) {
					imageList.addAll(ImageInfo.toImageInfoList(recipientsInfoBean.getOther_pic()));
				}

				adapter.notifyDataSetChanged();
			}

			// 提款信息
			ResponseRecipientsInfo.WithdrawAccountBean accountBean = responseRecipientsInfo.getWithdraw_account();
			if (accountBean != null) {
				withdrawAccountLayout.setWithdrawAccount(accountBean.toWithdrawAccountInfo());
			}
		}

		// Runs even for a null response, so the commit button always reflects the current inputs.
		updateCommitButton();
	}

	/**
	 * A null item leaves the text and sample untouched and only refreshes the commit button. A
	 * title equal to the passport string switches to the passport sample and upload title; any
	 * other title uses the default sample, with a title that depends on editable.
	 */
	private void setCredentialItem(SelectorItem item) {
		credentialItem = item;
		if (credentialItem != null) {
			tvCertificateType.setText(credentialItem.getTitle());
			if (getString(R.string.passport).equals(credentialItem.getTitle())) {
				exampleImageUrl = "assets://passport_positive.jpg";
				tvUploadTitle.setText(R.string.tips_upload_passport_positive);
			} else {
				exampleImageUrl = "assets://positive.png";
				tvUploadTitle.setText(editable ? R.string.tips_upload_photo_positive : R.string.tips_photo_positive);
			}
			ImageLoaderUtils.getInstance().displayImage(exampleImageUrl, ivDemoPositive,
				R.drawable.default_project_detail);
		}
		updateCommitButton();
	}

	private void setRelationship(SelectorItem item) {
		relationItem = item;
		if (item != null) {
			tvFounderRelation.setText(item.getTitle());
		}
		relationship = RecipientsRelationship.getType(item);
		// Every section is first reset to a baseline (organisation and own identity hidden,
		// recipient entry shown) so that switching, for example, from organisation to parents does
		// not leave the organisation field visible.
		llOrgInfo.setVisibility(View.GONE);
		llMyCertificate.setVisibility(View.GONE);
		llMyPhotos.setVisibility(View.GONE);
		llRecipientCertificate.setVisibility(View.VISIBLE);
		llOtherPhoto.setVisibility(View.VISIBLE);
		llRecipientPhoto.setVisibility(View.VISIBLE);
		llRecipientInfo.setVisibility(View.VISIBLE);
		switch (relationship) {
			case TYPE_MYSELF:
				// Myself shows the user's verified identity in place of the recipient credential
				// and photo entry.
				llMyCertificate.setVisibility(View.VISIBLE);
				llMyPhotos.setVisibility(View.VISIBLE);
				llMyCertificate.setVisibility(View.VISIBLE);
				llRecipientCertificate.setVisibility(View.GONE);
				llOtherPhoto.setVisibility(View.GONE);
				llRecipientPhoto.setVisibility(View.GONE);
				if (confirmInfo == null) {
					loadRealNameInfo();
				} else {
					showCredentialInfo(confirmInfo);
				}
				break;
			case TYPE_ORG:
				llOrgInfo.setVisibility(View.VISIBLE);
				// This text is also the error shown by checkInput when no other photo has been
				// added.
				tvTipsUpload.setText(R.string.tips_upload_photo_org);
				break;
			case TYPE_PARENTS:
				tvTipsUpload.setText(R.string.tips_upload_photo_hukou);
				break;
			case TYPE_COUPLE:
				tvTipsUpload.setText(R.string.tips_upload_photo_marriage);
				break;
			default:
				break;
		}
	}

	/**
	 * Switches the whole form between editable and locked; since it calls adapter.setShowDelete,
	 * it needs the adapter built in initData.
	 */
	private void setEditable(boolean editable) {
		this.editable = editable;
		// 其他
		tvFounderRelation.setEnabled(editable);
		tvFounderRelationTitle.setEnabled(editable);
		tvOrgTitle.setEnabled(editable);
		tvRealNameTitle.setEnabled(editable);
		tvCertificateTypeTitle.setEnabled(editable);
		tvCertificateNumTitle.setEnabled(editable);

		// Clickability is set to the inverse of editable for this section and, below, for the
		// withdraw account layout.
		llRecipientInfo.setClickable(!editable);
		llRecipientInfo.setEnabled(editable);
		etRealName.setEnabled(editable);
		etCertificateNum.setEnabled(editable);
		tvCertificateType.setEnabled(editable);
		etOrgName.setEnabled(editable);

		// upload
		tvUploadTitle.setEnabled(editable);
		// Overwrites any upload title chosen by setCredentialItem, so calling order decides which
		// title remains.
		tvUploadTitle.setText(editable ? R.string.tips_upload_photo_positive : R.string.tips_photo_positive);
		tvUploadTips.setVisibility(editable ? View.VISIBLE : View.GONE);
		tvTipsUpload.setEnabled(editable);
		// Resets the photo tip, which setRelationship later replaces with a relationship-specific
		// text.
		tvTipsUpload.setText(editable ? R.string.upload_certificate_photo_text : R.string.certificate_photo_text);
		tvTipsImage.setVisibility(editable ? View.VISIBLE : View.GONE);
		tvImagePublicTips.setVisibility(editable ? View.VISIBLE : View.GONE);
		exampleOne.setVisibility(editable ? View.VISIBLE : View.GONE);
		viewLine.setVisibility(editable ? View.VISIBLE : View.GONE);
		ViewCompat.setAlpha(checkImagePublic, editable ? 1 : 0.4f);
		tvFounderRelation.setCompoundDrawablesWithIntrinsicBounds(0, 0,
			editable ? R.drawable.icon_extand_no : 0, 0);
		tvCertificateType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
			!editable ? 0 : R.drawable.icon_extand_no, 0);
		// Only hidden here; showing it again is left to showRecipientsInfo and to a successful
		// front-photo upload.
		if (!editable) {
			ivOneDelete.setVisibility(View.GONE);
		}

		withdrawAccountLayout.setClickable(editable ? false : true);
		withdrawAccountLayout.setEnabled(editable);
		adapter.setShowDelete(editable);
		checkImagePublic.setEnabled(editable);
		tvCommit.setText(editable ? R.string.btn_commit : R.string.apply_change);
	}

	/**
	 * Checks the inputs in a fixed order and stops at the first failure, showing its tip only when
	 * showTips is true. For example, an organisation with name, real name, credential type and
	 * number filled but no front photo shows the upload-photo message and returns false.
	 */
	private boolean checkInput(boolean showTips) {
		boolean isValid = false;
		if (relationship == null) {
			if (showTips) {
				DialogUtils.showTips(getActivity(), getString(R.string.tips_choose_recipient_relation));
			}
		} else if (relationship == RecipientsRelationship.TYPE_MYSELF) {
			// For myself only the relation label must be non-empty, because the identity comes
			// from confirmInfo.
			isValid = !TextUtils.isEmpty(tvFounderRelation.getText().toString().trim());
		} else if (relationship == RecipientsRelationship.TYPE_ORG
			&& TextUtils.isEmpty(etOrgName.getText().toString().trim())) {
			// An organisation with a filled name does not stop here; it falls through to the same
			// person, credential and photo checks as the other relationships.
			if (showTips) {
				// The field hint doubles as the error message.
				DialogUtils.showTips(getActivity(), etOrgName.getHint().toString());
			}
		} else if (TextUtils.isEmpty(etRealName.getText().toString().trim())) {
			if (showTips) {
				DialogUtils.showTips(getActivity(), etRealName.getHint().toString());
			}
		} else if (credentialItem == null || TextUtils.isEmpty(tvCertificateType.getText().toString().trim())) {
			if (showTips) {
				DialogUtils.showTips(getActivity(), tvCertificateType.getHint().toString());
			}
		} else if (TextUtils.isEmpty(etCertificateNum.getText().toString().trim())) {
			if (showTips) {
				DialogUtils.showTips(getActivity(), etCertificateNum.getHint().toString());
			}
		} else if (TextUtils.isEmpty(credentialFrontUrl)) {
			if (showTips) {
				DialogUtils.showMessage(getActivity(), R.string.tips_upload_photo_positive);
			}
		} else if (imageList == null || imageList.size() <= 0) {
			// At least one other photo is required.
			if (showTips) {
				DialogUtils.showTips(getActivity(), tvTipsUpload.getText().toString());
			}
		} else {
			isValid = true;
		}
		return isValid;
	}

	private void refreshPhotos() {
	}

	private void updateCommitButton() {
		// Silent validation, called after each input or selection change.
		tvCommit.setEnabled(checkInput(false));
	}

	/**
	 * A response that is not successful is ignored, leaving the form in the state initListener
	 * set; both callbacks hide the loading indicator.
	 */
	private void loadRecipientsInfo() {
		API_ACCOUNT.product_recipients_info(this, projectId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
			}

			@Override
			public void onResponse(BaseInfo response) {
				hideLoading();
				if (response.isSuccess()) {
					ResponseRecipientsInfo responseRecipientsInfo = ResponseRecipientsInfo.parse(response
						.getData());
					showRecipientsInfo(responseRecipientsInfo);
				}
			}

		});
		showLoadingById(R.string.is_loading);
	}

	private void loadRealNameInfo() {
		// Posts to the real-name endpoint with no parameters. On success confirmInfo is cached and
		// passed to showCredentialInfo, which itself handles data without a credential.
		sendRequest("user/realname_info", new HashMap<String, String>(), new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error), true);
			}

			@Override
			public void onResponse(BaseInfo response) {
				try {
					hideLoading();
					if (!response.isSuccess()) {
						// Any open dialog is dismissed before the server message is shown.
						DialogUtils.dismissDialog();
						DialogUtils.showTips(getActivity(), response.getMessage());
					} else { // 成功显示信息
						confirmInfo = ConfirmInfo.parseObject(response.getData());
						showCredentialInfo(confirmInfo);
					}
				} catch (Exception e) {
					DialogUtils.showTips(getActivity(), getString(R.string.tips_net_error), true);
				}
			}

		});
		showLoadingById(R.string.is_loading);
	}

	private boolean hasUnsavedInput() {
		// Always false for myself. Otherwise any non-empty field counts. Because && binds tighter
		// than ||, the organisation name counts only for the organisation relationship: parents
		// with only an organisation name typed gives false.
		return relationship != RecipientsRelationship.TYPE_MYSELF &&
			(relationship == RecipientsRelationship.TYPE_ORG
				&& !TextUtils.isEmpty(etOrgName.getText().toString().trim()) ||
				!TextUtils.isEmpty(etRealName.getText().toString().trim()) ||
				!TextUtils.isEmpty(etCertificateNum.getText().toString().trim()) ||
				!TextUtils.isEmpty(credentialFrontUrl) || (imageList != null && imageList.size() > 0));
	}

	@Override
	protected void onRefresh(int id, Bundle data) {
		// Only id 5 is handled; its bundle carries the picked image under "icon_uri". Every upload
		// is tagged "credential", and the result is routed by uploadTarget as read when the upload
		// completes.
		switch (id) {
			case 5:
				String iconUri = data.getString("icon_uri");
				if (iconUri != null) {
					final ImageInfo imageInfo = new ImageInfo();
					imageInfo.setPicUri(Uri.parse(iconUri));
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "credential");
					PicUploadTask.start(getActivity(), imageInfo.getPicUri(), API.getUpdate_pic_url(), map,
						new PicUploadTask.UploadCallback() {

							@Override
							public void onStart() {
								showLoadingById(R.string.is_loading);
							}

							@Override
							public void onComplete(BaseInfo baseInfo) {
								hideLoading();
								// A failed upload only hides the loading indicator and leaves the
								// state unchanged.
								if (baseInfo != null && baseInfo.isSuccess()) {
									if (uploadTarget == 0) {
										ivOneDelete.setVisibility(View.VISIBLE);
										// The response data is a JSON string holding the uploaded
										// image URL.
										credentialFrontUrl =
											ResponseUtil.getGson().fromJson(baseInfo.getData(), String.class);
										ImageLoaderUtils.getInstance().displayImage(credentialFrontUrl,
											ivImageOne, R.drawable.default_authinfo);
									} else {
										String imgUrl = ResponseUtil.getGson().fromJson(baseInfo.getData(),
											String.class);
										imageInfo.setIamgeUrl(imgUrl);
										// The ImageInfo built before the upload keeps the local
										// URI and gains the server URL before it is appended.
										imageList.add(imageInfo);
										adapter.notifyDataSetChanged();
										if (layoutManager != null) {
											// Scrolls the horizontal list to its last position so
											// the new photo is visible.
											layoutManager.scrollToPosition(adapter.getItemCount() - 1);
										}
										refreshPhotos();
									}
									updateCommitButton();
								}
							}
						});
				}
				break;
		}
	}

	/**
	 * 提交受益人信息
	 */
	public void submitRecipients(RecipientsInfo recipientsInfo) {
		// Always saves with TYPE_SAVE. On success a tip is shown with the extra true flag, the
		// same flag used for network errors elsewhere; on failure the server message is shown.
		API_ACCOUNT.product_deal_recipients_info(this, ProjectType.TYPE_SAVE, recipientsInfo,
			new VolleyListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
				}

				@Override
				public void onResponse(BaseInfo response) {
					hideLoading();
					if (!response.isSuccess()) {
						DialogUtils.showTips(getActivity(), response.getMessage());
					} else {
						DialogUtils.showTips(getActivity(), getString(R.string.submit_success), true);
					}

				}
			});
		showLoadingById(R.string.is_loading);
	}

	@Override
	public boolean onKeyEvent(int keyCode, KeyEvent event) {
		boolean isHandled = false;

		// Back is always consumed. With unsaved input the activity closes only from the confirm
		// dialog, otherwise it closes at once. event is not read on this path, so the toolbar can
		// pass null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedInput()) {
				DialogUtils.showConfirmDialog(getActivity(),
					getString(R.string.tips_exit_create_project),
					new DialogCallback() {
						@Override
						public void onButtonClick(int which) {
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
			} else {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
			isHandled = true;
		} else {
			isHandled = super.onKeyEvent(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * Recomputes the commit button state after every edit of the field it watches.
	 */
	private class InputWatcher implements TextWatcher {
		private TextView textView;

		public InputWatcher(TextView view) {
			textView = view;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			updateCommitButton();
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int before) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		}
	}

	@Override
	protected void initView() {
		View rootView = getRootView();
		toolbar = (CommonToolbar) rootView.findViewById(R.id.toolbar);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
		tvFounderRelation = (TextView) rootView.findViewById(R.id.tv_founder_relation);
		tvCount = (TextView) rootView.findViewById(R.id.tv_count);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		tvTipsImage = (TextView) rootView.findViewById(R.id.tv_tips_image);
		withdrawAccountLayout = (LayoutWithdrawAccount) rootView.findViewById(R.id.withdraw_account);
		tvCommit = (TextView) rootView.findViewById(R.id.tv_commit);
		etOrgName = (EditText) getView().findViewById(R.id.et_org_name);
		llOrgInfo = (LinearLayout) getView().findViewById(R.id.ll_org_info);
		rootLayout = getView().findViewById(R.id.rootView);
		tvCertificateType = (TextView) rootView.findViewById(R.id.tv_certificate_type);
		etRealName = (EditText) rootView.findViewById(R.id.et_real_name);
		etCertificateNum = (EditText) rootView.findViewById(R.id.et_certificate_num);
		tvFounderRelationTitle = (TextView) rootView.findViewById(R.id.tv_founder_relation_title);
		tvOrgTitle = (TextView) rootView.findViewById(R.id.tv_org_title);
		tvRealNameTitle = (TextView) rootView.findViewById(R.id.tv_real_name_title);
		tvCertificateTypeTitle = (TextView) rootView.findViewById(R.id.tv_certificate_type_title);
		tvCertificateNumTitle = (TextView) rootView.findViewById(R.id.tv_certificate_num_title);
		ivImageOne = (ImageView) findView(R.id.img_one);
		ivOneDelete = (ImageView) findView(R.id.one_delete);
		exampleOne = (RelativeLayout) findView(R.id.example_one);
		checkImagePublic = (CheckBox) findView(R.id.check_image_public);
		tvTipsUpload = (TextView) findView(R.id.tv_tips_upload);
		llRecipientCertificate = (LinearLayout) findView(R.id.ll_recipient_certificate);
		llRecipientPhoto = (LinearLayout) findView(R.id.ll_recipient_photo);
		llOtherPhoto = (LinearLayout) findView(R.id.ll_other_photo);
		llRecipientInfo = (LinearLayout) findView(R.id.ll_recipient_info);
		llMyCertificate = (LinearLayout) rootView.findViewById(R.id.ll_my_certificate);
		tvMyRealName = (TextView) rootView.findViewById(R.id.tv_my_real_name);
		tvMyCertificateType = (TextView) rootView.findViewById(R.id.tv_my_certificate_type);
		tvMyCertificateNum = (TextView) rootView.findViewById(R.id.tv_my_certificate_num);
		llMyPhotos = (LinearLayout) rootView.findViewById(R.id.ll_my_photos);
		ivImagePositive = (ImageView) rootView.findViewById(R.id.iv_iamge_positive);
		ivImageBack = (ImageView) rootView.findViewById(R.id.iv_iamge_back);
		tvUploadTitle = (TextView) rootView.findViewById(R.id.tv_title_uploadimage);
		tvUploadTips = (TextView) rootView.findViewById(R.id.tv_tips_uploadimg);
		tvImagePublicTips = (TextView) rootView.findViewById(R.id.tv_tips_image_public);
		viewLine = rootView.findViewById(R.id.view_linev);
		ivDemoPositive = (ImageView) rootView.findViewById(R.id.iv_demo_positive);
	}

	@Override
	protected void initData() {
		toolbar.setNavigationOnClickListener(navigationClickListener);
		withdrawAccountLayout.setBaseFragment(this);
		tvFounderRelation.setOnClickListener(this);
		tvCertificateType.setOnClickListener(this);
		tvCommit.setOnClickListener(this);
		ivImageOne.setOnClickListener(this);
		ivOneDelete.setOnClickListener(this);
		exampleOne.setOnClickListener(this);
		ivImagePositive.setOnClickListener(this);
		ivImageBack.setOnClickListener(this);

		etOrgName.addTextChangedListener(new InputWatcher(etOrgName));
		etRealName.addTextChangedListener(new InputWatcher(etRealName));
		etCertificateNum.addTextChangedListener(new InputWatcher(etCertificateNum));
		adapter = new ImageAdapter(getActivity(), imageList);
		adapter.setListener(adapterListener);
		// Up to 9 other photos, with no cover marker.
		adapter.setMaxCount(9);
		adapter.setShowCover(false);
		recyclerView.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		RecyclerDividerUtils.addDivider(getActivity(), recyclerView);

		// An item touch helper on the adapter lets photos be dragged to change their order.
		ItemDragCallback callback = new ItemDragCallback(adapter, 0);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
			}

		});

	}

	@Override
	protected void initListener() {
		if (getArguments() != null) {
			projectId = getArguments().getString("project_id");
			projectAuditState = getArguments().getString("project_audit_state");
			projectType = (ProjectType) getArguments().getSerializable("fragment_bundle_project_type");
		}

		// Overrides any type passed in the arguments.
		projectType = ProjectType.TYPE_SAVE; // 重置回保存方式
		checkImagePublic.setChecked(false);
		// 选择关系后
		llOtherPhoto.setVisibility(View.GONE);
		llOrgInfo.setVisibility(View.GONE);
		llMyCertificate.setVisibility(View.GONE);
		llMyPhotos.setVisibility(View.GONE);
		llRecipientInfo.setVisibility(View.GONE);
		llRecipientCertificate.setVisibility(View.GONE);
		llOtherPhoto.setVisibility(View.GONE);
		llRecipientPhoto.setVisibility(View.GONE);
		// Runs before setEditable(true), which then sets the final upload title.
		setCredentialItem(SelectorDefaults.getIdCardItem());
		updateCommitButton();
		setEditable(true); // 初始默认可修改
		if (!"-1".equalsIgnoreCase(projectAuditState)) {

		}
		if ("2".equalsIgnoreCase(projectAuditState)) {

		}
		// Locked while the audit state is "1".
		if ("1".equalsIgnoreCase(projectAuditState)) { // 审核中
			setEditable(false);
		}

		loadRecipientsInfo();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_recieve_person;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_founder_relation:
				// Options are loaded from the recipients relationship list endpoint, with the
				// current choice preselected.
				SelectorDialog.showApi(getChildFragmentManager(), "main/recipients_relationship_list", relationItem,
						new SelectorDialog.SelectorListener() {
					@Override
					public void onSelected(SelectorItem selectedItem) {
						setRelationship(selectedItem);
						updateCommitButton();
					}
				});
				break;
			case R.id.iv_iamge_positive:
			case R.id.iv_iamge_back:
				// Tags are set by showCredentialInfo.
				Object tag = view.getTag(R.id.tag_data);
				if (tag instanceof String) {
					String url = (String) tag;
					if (URLUtil.isValidUrl(url)) {
						Navigator.openImageUrl(getActivity(), url);
					}
				}
				break;
			case R.id.tv_commit:
				// While the audit state is "1", the button, relabelled by setEditable(false),
				// opens the auth page instead of submitting.
				if ("1".equalsIgnoreCase(projectAuditState)) { // 审核中....
					Navigator.openAuthPage(getActivity());
					return;
				}

				// Shows the first failing check and stops.
				if (!checkInput(true)) {
					return;
				}

				RecipientsInfo recipientsInfo = new RecipientsInfo();
				recipientsInfo.setPro_id(projectId);
				recipientsInfo.setCategory(projectType.key);
				if (relationship == RecipientsRelationship.TYPE_MYSELF) { // 自己
					// For myself, the name and credential photos come from confirmInfo; if it is
					// null they are left unset, but the type and if_open are still sent.
					if (confirmInfo != null) {
						recipientsInfo.setRecipients_name(confirmInfo.getRealname());
						recipientsInfo.setCredential_pic(confirmInfo.getCredential_pic());
					}
				} else {
					// The organisation name is added only when the relation key is "2".
					if (relationItem != null && "2".equalsIgnoreCase(relationItem.getKey())) { // 组织信息
						recipientsInfo.setOrg_name(TextHelper.getTextTrimmed(etOrgName));
					}
					recipientsInfo.setCredential_type(credentialItem != null ? credentialItem.getKey() : "");
					recipientsInfo.setCredential(TextHelper.getTextTrimmed(etCertificateNum));
					recipientsInfo.setRecipients_name(TextHelper.getTextTrimmed(etRealName));
					// Front "a" and back "b" give "a;b"; with no front URL the result is an empty
					// string even if a back URL exists.
					StringBuilder credentialPics = new StringBuilder();
					if (!TextUtils.isEmpty(credentialFrontUrl)) {
						credentialPics.append(credentialFrontUrl);
					}
					if ((!TextUtils.isEmpty(credentialBackUrl)) && !TextUtils.isEmpty(credentialFrontUrl)) {
						credentialPics.append(";").append(credentialBackUrl);
					}
					recipientsInfo.setCredential_pic(credentialPics.toString());
					recipientsInfo.setOther_pic(ImageInfo.toString(imageList));
				}

				// The relationship key is sent as the recipient type.
				if (relationship != null) {
					recipientsInfo.setType(relationship.key);
				}

				recipientsInfo.setIf_open(checkImagePublic.isChecked());
				submitRecipients(recipientsInfo);
				break;
			case R.id.tv_certificate_type:
				SelectorDialog.showApi(getChildFragmentManager(), "main/credential_list", credentialItem,
						new SelectorDialog.SelectorListener() {
					@Override
					public void onSelected(SelectorItem selectedItem) {
						setCredentialItem(selectedItem);
						updateCommitButton();
					}
				});
				break;
			case R.id.img_one:
				// Without a front photo, marks the next upload for the front slot and opens the
				// chooser; otherwise it opens a preview of the uploaded photo.
				if (TextUtils.isEmpty(credentialFrontUrl)) {
					uploadTarget = 0;
					ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
				} else {
					Navigator.openImageUrl(getActivity(), credentialFrontUrl);
				}

				break;
			case R.id.one_delete:
				// Clears the front photo, passes the empty URL with the choose-image drawable, and
				// rechecks the commit state, which will now fail.
				credentialFrontUrl = "";
				ivOneDelete.setVisibility(View.GONE);
				ImageLoaderUtils.getInstance().displayImage(credentialFrontUrl, ivImageOne,
					R.drawable.icon_choose_image);
				updateCommitButton();
				break;
			case R.id.example_one:
				Navigator.openImageUrl(getActivity(), exampleImageUrl);
				break;
		}
	}

	private ImageAdapter.ImageActionListener adapterListener = new ImageAdapter.ImageActionListener() {

		@Override
		public void onAddClick() {
			// -1 routes the next upload into imageList instead of the front photo slot.
			uploadTarget = -1;
			ThirdPartyHelper.showPhotoChooser(getActivity(), false, 4, 3);
		}

		@Override
		public void onDeleteClick() {
			// Rechecks the commit state because removing the last photo makes the input invalid.
			refreshPhotos();
			updateCommitButton();
		}
	};

	private View.OnClickListener navigationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The toolbar navigation goes through the same back handling, with the unsaved-input
			// confirmation.
			onKeyEvent(KeyEvent.KEYCODE_BACK, null);
		}
	};
}
