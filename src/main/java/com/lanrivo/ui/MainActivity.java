/*
 * Hosts the app's main screen, where a bottom radio group picks which of four fragments fills the
 * R.id.fragment container, with Recommend shown first. setView inflates the layout, injects the
 * annotated views, registers the container, then checks the first button and places a Recommend
 * fragment directly. onResume starts an app update check once, and only while on Wi-Fi. Back
 * closes every activity held by ActivityHolder instead of returning to an earlier screen.
 */
package com.lanrivo.ui;

import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.company.FrgCompany;
import com.lanrivo.jf.FrgJF;
import com.lanrivo.mine.FrgMine;
import com.lanrivo.utils.BambooUpdateManager;
import com.lanrivo.utils.CheckConnectNet;
import com.lanrivo.utils.FragmentUtils;
import com.cyvatix.utils.ActivityHolder;

import lanrivo.recommend.Recommend;

public class MainActivity extends BaseActivity{
	
	@ViewInject(R.id.radioGroup)
	private RadioGroup rGroup;
	@ViewInject(R.id.rb_recommend)
	private RadioButton mRbt_recommend;
	@ViewInject(R.id.rb_company)
	private RadioButton mRbt_company;
	@ViewInject(R.id.rb_jf)
	private RadioButton mRbt_jf;
	@ViewInject(R.id.rb_personal)
	private RadioButton mRbt_personal;
	
	
	/**
	 * Set after the first update check so later onResume calls skip it. It stays false while off
	 * Wi-Fi, so the check runs on the first resume that finds Wi-Fi.
	 */
	Boolean updateChecked = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CheckConnectNet.isWifiConnect(this)){
			if(!updateChecked){
				update();
				updateChecked = true;
			}
		}
	}

	/**
	 * 检查应用更新
	 */
	private void update() {
		BambooUpdateManager manager = new BambooUpdateManager(this);
		manager.checkAppCode();
	}

	@Override
	public void setView() {
		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);
		setFragmentContainer(R.id.fragment);
		rGroup.setOnCheckedChangeListener(mChangeListener);
		// The listener was registered on the line above, so checking the first button fires
		// onCheckedChanged and requests Recommend through replaceFragment(Class). The next two
		// lines then also set mCurrentFragment to a new Recommend and place it directly.
		rGroup.check(R.id.rb_recommend);
		mCurrentFragment = new Recommend();
		FragmentUtils.replaceFragment(getSupportFragmentManager(), R.id.fragment, mCurrentFragment);
	}
	
	private RadioGroup.OnCheckedChangeListener mChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Maps each button id to its fragment class; any other id is ignored.
			switch (checkedId) {
			case R.id.rb_recommend:
				replaceFragment(Recommend.class);
				break;
			case R.id.rb_company:
				replaceFragment(FrgCompany.class);
				break;
			case R.id.rb_jf:
				replaceFragment(FrgJF.class);
				break;
			case R.id.rb_personal:
				replaceFragment(FrgMine.class);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void reLoad() {
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		// Keys other than Back return false and are left to the system. Back is consumed after all
		// held activities are finished, so the app closes rather than going back to an earlier
		// screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			ActivityHolder.getInstance().finishAllActivity();
			
			consume = true;
		}
		return consume;
	}
}
