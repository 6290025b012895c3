/*
 * Shows a game's rating information in a dialog. newInstance stores the theme and the game info,
 * as a JSON string, in the fragment arguments. createView parses that JSON into a
 * NXToyGameInfoResult.ResultSet and fills a NXPGameInfoView with the title, the age-rating icon
 * and text, one icon per content field, and the company details. The close button and
 * onCloseBtnClick both call dismiss(). onDismiss reports the close to the registered
 * NPCloseListener, using TAG as the screen name.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPGameInfoView;

public class NPGameInfoDialog extends NPDialogBase{

	public static final String TAG = "NPGameInfoDialog";
	public static final String KEY_GAME_INFO = "gameInfo";

	private NXToyGameInfoResult.ResultSet gameInfo;
	private NPCloseListener closeListener;

	/**
	 * Matches value against the localized label for each content field, in order, and returns the
	 * matching icon id. A value that matches no label returns 0.
	 */
	private int getGrbFieldImageDrawable(String value)
	{
		int id = 0;
		
		NXToyLocaleManager manager = NXToyLocaleManager.getInstance(getActivity());
		if (value.equals(manager.getString(R.string.npres_grbfield_sexuality)))
		{
			id = R.drawable.icon_sexuality_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_violence)))
		{
			id = R.drawable.icon_violence_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_drug)))
		{
			id = R.drawable.icon_drug_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_horror)))
		{
			id = R.drawable.icon_horror_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_crime)))
		{
			id = R.drawable.icon_crime_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_language)))
		{
			id = R.drawable.icon_language_72;
		}
		else if (value.equals(manager.getString(R.string.npres_grbfield_gambling)))
		{
			id = R.drawable.icon_gambling_72;
		}
				
		return id;
	}
	
	/**
	 * Maps a numeric rating to its icon: 0, 12, 15, 18 and 99 each have one. Any other value, such
	 * as 16, returns 0.
	 */
	private int getGrbRatingImageDrawable(int value)
	{
		int id = 0;
		
		switch (value) {
		case 0:
			id = R.drawable.icon_all_72;
			break;
		case 12:
			id = R.drawable.icon_12_72;
			break;
		case 15:
			id = R.drawable.icon_15_72;
			break;
		case 18:
			id = R.drawable.icon_18_72;
			break;
		case 99:
			id = R.drawable.icon_test_72;
			break;
		default:
			break;
		}
		
		return id;
	}
	
	/**
	 * Uses the same cases as getGrbRatingImageDrawable, so a rating of 15 gives the
	 * npres_grbrating_15 text alongside icon_15_72. An unlisted rating gives an empty string.
	 */
	private String getGrbRatingString(int value)
	{
		NXToyLocaleManager manager = NXToyLocaleManager.getInstance(getActivity());
		
		String grbRatingText = "";
		switch (value) {		
		case 0:
			grbRatingText = manager.getString(R.string.npres_grbrating_all);
			break;
		case 12:
			grbRatingText = manager.getString(R.string.npres_grbrating_12);
			break;
		case 15:
			grbRatingText = manager.getString(R.string.npres_grbrating_15);
			break;		
		case 18:
			grbRatingText = manager.getString(R.string.npres_grbrating_18);
			break;
		case 99:
			grbRatingText = manager.getString(R.string.npres_grbrating_test);
			break;
		default:
			break;
		}

		return grbRatingText;
	}
	
	// 다이얼로그를 생성함
	public static NPGameInfoDialog newInstance (Activity activity, String gameInfo){
		
		NPGameInfoDialog dialog = new NPGameInfoDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_THEME, getToyDefaultTheme(activity));
		// The game info travels as a raw JSON string in the arguments and is parsed later, in
		// createView.
		args.putString(KEY_GAME_INFO, gameInfo);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public View createView() {		

		/** 레이아웃 생성 **/
		NXPGameInfoView infoView = (NXPGameInfoView) View.inflate(applicationContext, R.layout.nxp_game_info_view, null);
		
		/** 전달받은 게임 정보만큼 아이콘 세팅 **/
		String strGameInfo = getArguments().getString(KEY_GAME_INFO);		
		// When the argument is absent, no parsing happens and gameInfo keeps its current value,
		// which starts as null.
		if (NXStringUtil.isNotNull(strGameInfo)) {
			gameInfo = new Gson().fromJson(strGameInfo, NXToyGameInfoResult.ResultSet.class);
		}
		
		if(gameInfo != null && NXStringUtil.isNotNull(gameInfo.title)){
			infoView.setTitle(gameInfo.title);
		}else{
			// "Setting" is the fallback title when there is no game info or its title is empty.
			infoView.setTitle("Setting");
		}
		
		// Without game info the plate shows no rating, icons or company.
		if (gameInfo != null)
		{
			// The rating icon is added first, so it comes before the content-field icons.
			infoView.addGrbFieldRating(getGrbRatingImageDrawable(gameInfo.grbRating));
			
			// Each content field adds one icon, in list order. A field with no matching label
			// passes 0 to addGrbFieldRating.
			for (int i = 0; i < gameInfo.grbField.size(); i++)
			{
				infoView.addGrbFieldRating(getGrbFieldImageDrawable(gameInfo.grbField.get(i)));
			}
			infoView.setAgeRating(getGrbRatingString(gameInfo.grbRating));
			infoView.setServiceTitleText(gameInfo.title);
			infoView.setCompanyNameText(gameInfo.company);
			infoView.setCompanyNoText(gameInfo.companyNo);		
		}
		
		infoView.setOnCloseButtonClickListener(new NXClickListener() {
			
			@Override
			public void onSwallowClick(View v) {
				dismiss();
			}
		});
		
		return infoView;
	}

	/**
	 * Closes the dialog through dismiss(), the same call the close button listener makes.
	 */
	public void onCloseBtnClick(View view) {
		dismiss ();
	}

	public void setCloseListener(NPCloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// The listener is cleared after it is called, so it runs at most once for each
		// setCloseListener call.
		if (closeListener != null) {
			NXToyCloseResult closeResult = new NXToyCloseResult();
			closeResult.screenName = TAG;
			closeListener.onClose(closeResult);
			closeListener = null;
		}
	}
}
