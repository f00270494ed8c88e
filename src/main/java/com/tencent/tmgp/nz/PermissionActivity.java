/*
 * Shows a policy consent screen before the game starts, and records the player's choice in
 * preferences so that later launches can skip the screen. onCreate reads the stored flag and
 * either forwards at once to SplashActivity or fills the text with clickable policy links and
 * wires the two buttons. onClick saves the choice, then exits the process on reject or opens the
 * game on accept. When the window first gains focus, the whole view tree is scaled once against a
 * 780dp design width.
 */
package com.tencent.tmgp.nz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.epicgames.ue4.SplashActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionActivity extends Activity  implements OnClickListener {
	
	/**
	 * Preferences key for the consent flag; it reads as false until the player has accepted once.
	 */
	private static final String PERMISSION_PRIVATE_LABEL = "itop_permission_private_state";
	
	private static final String LAST_CHECK_PERMISSION_TIME = "last_check_permission_time";
	
	private static final Set<String> mPermissions = new HashSet<String>(1);
	/**
	 * One helper shared by all instances; it handles both the flag storage and the full-screen
	 * setup.
	 */
	private static final PreferencesUtilsLibrary mPreferencesUtil = new PreferencesUtilsLibrary();
	
	private int confirmClickTime = 0;
	/**
	 * Guards onWindowFocusChanged so the tree is scaled once; scaling again on a later focus gain
	 * would shrink it further each time.
	 */
	private boolean isUiScaled = false;

	private void OnOpenGameActivity(boolean bDelay) {
		// Hiding the layout first keeps the consent text from showing while the next activity
		// starts.
		RelativeLayout layout = findViewById(R.id.nzm_policy_content_relative);
		layout.setVisibility(View.GONE);
		
		Intent gameIntent = new Intent(this, SplashActivity.class);
		startActivity(gameIntent);
		finish();
		// Passing zero resources after finish suppresses the enter and exit animations, so the
		// switch to the splash screen is not animated.
		overridePendingTransition(0,0);
	}

	// 传入字符串中某个链接，并设置颜色和绑定点击回调函数
	private void SetSpannableString(SpannableStringBuilder ssb, String sAuthorityParagraph, String sUrl, String sExceptUrl, String sLinkUrl) {

		// Offsets are computed on sAuthorityParagraph but applied to ssb; this works only because
		// the caller builds ssb from that same string.
		List<Integer> indexList = GetAuthorityLinkIndexs(sAuthorityParagraph, sUrl, sExceptUrl);
		for (int i = 0; i < indexList.size(); i++) {
			int index = indexList.get(i);
			// Each match gets its own span, so a title that appears twice is linked at both
			// places.
			ssb.setSpan(new ClickableSpan() { // 在某个位置增加新事件点
				@Override
				public void onClick(View widget) {
					openUrlInBrowser(sLinkUrl);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					// The parent call is kept and then overridden, so the link takes the resource
					// colour with an underline.
					super.updateDrawState(ds);
					ds.setColor(getResources().getColor(R.color.authority_url));
					ds.setUnderlineText(true);
				}
			}, index, index + sUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	private SpannableStringBuilder getClickableSpan() {

		String sAuthorityParagraph = getResources().getString(R.string.nzm_authority_content);
		String sRegisterAgreement = getResources().getString(R.string.nzm_authority_content_terms_of_use);
		String sPrivatePolicy = getResources().getString(R.string.nzm_authority_content_privacy_policy);
		String sChildPrivatePolicy = getResources().getString(R.string.nzm_authority_content_child_privacy_policy);
		String sSDKPolicy = getResources().getString(R.string.nzm_authority_content_sdk_privacy_policy);

		// Built from the same resource as sAuthorityParagraph, so the indices found there line up
		// with this builder.
		SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.nzm_authority_content));
		SetSpannableString(ssb, sAuthorityParagraph, sRegisterAgreement, "", getResources().getString(R.string.nzm_authority_url_terms_of_use));
		// The child policy title is passed as the exclusion, so a privacy policy match inside it
		// is not linked to the general policy URL.
		SetSpannableString(ssb, sAuthorityParagraph, sPrivatePolicy, sChildPrivatePolicy, getResources().getString(R.string.nzm_authority_url_privacy_policy));
		SetSpannableString(ssb, sAuthorityParagraph, sChildPrivatePolicy, "", getResources().getString(R.string.nzm_authority_url_child_privacy_policy));
		SetSpannableString(ssb, sAuthorityParagraph, sSDKPolicy, "", getResources().getString(R.string.nzm_authority_url_sdk_privacy_policy));

		// 固定区间的文字样式
		{
			// Both offsets must stay within the content string, or setSpan throws
			// IndexOutOfBoundsException.
			int styleStart = 58;
			int styleEnd = 115;
			ssb.setSpan(new StyleSpan(Typeface.NORMAL), styleStart, styleEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return ssb;
	}

	private void openUrlInBrowser(String sUrl) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
		startActivity(intent);
	}

	private void scaleUi(View rootView) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Converts pixels to dp. For example, 1560 px at density 2.0 gives 780 dp.
		float screenWidthDp = metrics.widthPixels / metrics.density;

		Log.d("NZM", "screenWidthDp : " + screenWidthDp);

		// 以 UI 设计时的基准宽度 (780dp) 计算缩放比例
		float baseDesignWidthDp = 780f;
		// With a 390dp-wide screen, the factor is 0.5, so a 200px width becomes 100px.
		float scaleFactor = screenWidthDp / baseDesignWidthDp;

		scaleViewAndChildren(rootView, scaleFactor);
	}

	private void scaleViewAndChildren(View view, float scaleFactor) {
		if (view == null)
			return;

		// 缩放 LayoutParams 中的宽高 (margin/padding)
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// 缩放宽高 (如果不是 WRAP_CONTENT 或 MATCH_PARENT)
		if (params.width != ViewGroup.LayoutParams.MATCH_PARENT && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
			// The cast truncates, so 15 * 0.5 = 7.5 becomes 7; small sizes can lose a pixel.
			params.width = (int) (params.width * scaleFactor);
		}
		if (params.height != ViewGroup.LayoutParams.MATCH_PARENT && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.height = (int) (params.height * scaleFactor);
		}

		// 缩放 Margins (如果是 MarginLayoutParams)
		if (params instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
			marginParams.leftMargin = (int) (marginParams.leftMargin * scaleFactor);
			marginParams.rightMargin = (int) (marginParams.rightMargin * scaleFactor);
			marginParams.topMargin = (int) (marginParams.topMargin * scaleFactor);
			marginParams.bottomMargin = (int) (marginParams.bottomMargin * scaleFactor);
		}
		// The params must be set again so the parent lays the view out with the changed sizes.
		view.setLayoutParams(params);

		// 缩放 Padding
		view.setPadding((int) (view.getPaddingLeft() * scaleFactor), (int) (view.getPaddingTop() * scaleFactor),
				(int) (view.getPaddingRight() * scaleFactor), (int) (view.getPaddingBottom() * scaleFactor));

		// 缩放文字大小
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// getTextSize 返回的是像素值 (px)，不需要乘以 metrics.scaledDensity
			float originalTextSize = textView.getTextSize();
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize * scaleFactor);
		}

		// 递归处理子视图
		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			// Scaling is depth-first through every child, so each view in the tree is scaled
			// exactly once per call.
			for (int i = 0; i < viewGroup.getChildCount(); i++) {
				View child = viewGroup.getChildAt(i);
				scaleViewAndChildren(child, scaleFactor);
			}
		}
	}

	/**
	 * Returns each start index of sSub in sSrc, dropping any that fall inside a match of sExcept.
	 * For sSrc "Privacy Policy; Child Privacy Policy", sSub "Privacy Policy" and sExcept "Child
	 * Privacy Policy", matches are at 0 and 22; the exception spans 16 to 36, so only [0] is
	 * returned.
	 */
	public List<Integer> GetAuthorityLinkIndexs(String sSrc, String sSub, String sExcept) {
		List<Integer> indexList = new ArrayList<Integer>();
		List<Integer> exceptIndexList = null;
		if (!sExcept.isEmpty()) { // 排除subString
			// The recursive call passes an empty exclusion, so the recursion stops after one
			// level.
			exceptIndexList = GetAuthorityLinkIndexs(sSrc, sExcept, "");
		}

		int k = sSrc.indexOf(sSub);
		while (k != -1) {
			if (exceptIndexList != null) {
				// 判断当前k下标是否在ex_indexList里面(k是开始索引，k+sSub.length()是结束索引)
				boolean bExist = false;
				for (int ex_k : exceptIndexList) {
					// Only the start index is tested against the half-open range of each excluded
					// match.
					if (k >= ex_k && k < ex_k + sExcept.length()) {
						bExist = true; // 说明k在exceptSub内，要剔除
						break;
					}
				}
				if (!bExist)
					indexList.add(k);
			} else {
				indexList.add(k);
			}

			// The next search starts after the whole match, so overlapping matches are not
			// reported. sSub must be non-empty, or k would never advance.
			k = sSrc.indexOf(sSub, k + sSub.length());
		}
		return indexList;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
			case R.id.nzm_policy_reject_btn:{
				mPreferencesUtil.putBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, false);
				
				// The stored false is written before the process exits, so the screen shows again
				// on the next launch.
				moveTaskToBack(true); // 直接关闭应用
				System.exit(1);
			}
				break;
			case R.id.nzm_policy_confirm_btn:{
				// The acceptance is saved before the game opens, so the next onCreate takes the
				// skip path.
				mPreferencesUtil.putBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, true);

				OnOpenGameActivity(true);
			}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		
		mPreferencesUtil.SetFullScreen(PermissionActivity.this);

		boolean bPermissionState = mPreferencesUtil.getBoolean(getApplicationContext(), PERMISSION_PRIVATE_LABEL, false);
		RelativeLayout layout = findViewById(R.id.nzm_policy_content_relative);
		// A stored acceptance skips straight to the game, and no links or button listeners are set
		// up.
		if (bPermissionState) { // 用户已经选择隐私条款，直接进入引导页
			layout.setVisibility(View.INVISIBLE);
			OnOpenGameActivity(false);
		} else {
			layout.setVisibility(View.VISIBLE);
			TextView tvContent = findViewById(R.id.nzm_policy_content_tv);
			tvContent.setText(getClickableSpan());
			tvContent.setTextColor(getResources().getColor(R.color.authority_content));
			// LinkMovementMethod is needed for the ClickableSpan links to react to taps; the
			// transparent highlight stops a tapped link from showing a colour block.
			tvContent.setMovementMethod(LinkMovementMethod.getInstance());
			tvContent.setHighlightColor(Color.TRANSPARENT);

			Button rejectBtn = findViewById(R.id.nzm_policy_reject_btn);
			rejectBtn.setOnClickListener(this);
			Button confirmBtn = findViewById(R.id.nzm_policy_confirm_btn);
			confirmBtn.setOnClickListener(this);
		}
	}	
	
	/**
	 * Passes span clicks on to a wrapped listener and draws the link in the resource colour
	 * without an underline.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(R.color.authority_url));
			ds.setUnderlineText(false);
		}

	}


	// 当布局加载完成后，缩小UI
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Scaling waits for focus because the layout has been inflated and attached by then.
		if (hasFocus && !isUiScaled) {
			View rootView = findViewById(android.R.id.content);
			if (rootView != null) {
				scaleUi(rootView);
				isUiScaled = true;
			}
		}
	}
}
