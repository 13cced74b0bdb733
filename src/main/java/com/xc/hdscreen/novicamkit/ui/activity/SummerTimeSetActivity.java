/*
 * Lets the user pick one of five offset values, shown as five tappable text views, and save it to
 * the shared StringCache. Index i of list belongs to the i-th view in the order zone, thirty,
 * sixty, ninety, max, and onClick turns a tap into that index for setCheck. setCheck repaints all
 * five views and records the chosen string in chosenOffset, which the title's save text writes
 * under key itemchoose before closing. The back button closes without writing anything, and on
 * open initData preselects the value found in the cache.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.StringCache;

public class SummerTimeSetActivity extends BaseActivity implements View.OnClickListener{

	private String str;
	private TitleView titleView;
	/**
	 * Order matters: setCheck(i) stores list[i] and onClick maps zone to 0 through max to 4, so
	 * reordering these entries changes which value each view saves.
	 */
	public String[] list={"0","+30","+60","+90","+120"};
	private TextView zone;
	private TextView thirty;
	private TextView sixty;
	private TextView ninety;
	private TextView max;
	/**
	 * Set only by initData; later taps update chosenOffset but not this index.
	 */
	private int checkedIndex;
	/**
	 * The string that save writes; it stays null until initData finds a match or the user taps an
	 * option, so saving without a selection passes null to addCache.
	 */
	private String chosenOffset;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_summer_layout);
	
	findViews();
	initData();
	}
	
	private void findViews(){
		titleView=(TitleView)findViewById(R.id.summer_title);
		zone=(TextView)findViewById(R.id.zone);
		thirty=(TextView)findViewById(R.id.thirty);
		sixty=(TextView)findViewById(R.id.sixty);
		ninety=(TextView)findViewById(R.id.ninety);
		max=(TextView)findViewById(R.id.max);
		
		titleView.setTitle(R.string.summer);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		titleView.setTitleRightText(R.string.save);
		titleView.setRightTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes whichever option was last highlighted; for example tapping ninety and
				// then save stores "+90" under itemchoose.
				StringCache.getInstance().addCache("itemchoose",chosenOffset);
				 LogUtil.debugLog("##itemPosition==="+chosenOffset);
				finish();
			}
		});
		zone.setOnClickListener(this);
		thirty.setOnClickListener(this);
		sixty.setOnClickListener(this);
		ninety.setOnClickListener(this);
		max.setOnClickListener(this);
	}
	
	/**
	 * Preselects the entry equal to the cached value under key str, defaulting to "0". If the
	 * cached value is not in list, nothing is highlighted and chosenOffset stays null until the
	 * user taps an option.
	 */
	public void initData(){
		// A cached value such as "+60" equals list[2], so setCheck(2) highlights sixty; the loop
		// stops at the first match and a value not in list highlights nothing.
		String str=StringCache.getInstance().queryCache("str", "0");
			for(int i=0;i<list.length;i++){
					if(list[i].equals(str)){
						chosenOffset=list[i];
						checkedIndex=i;
						setCheck(checkedIndex);
					break;
				}
			}
	}
	
	/**
	 * Highlights exactly one option: round23x and choose_cc for the chosen one, round13x and
	 * text_setting for the other four. It also records list[click] in chosenOffset. Values outside
	 * 0..4 change nothing.
	 */
	public void setCheck(int click){
		
		// Every branch sets all five backgrounds and all five text colors, so the previous
		// highlight is cleared without tracking which view held it.
		if(click==0){
			zone.setTextColor(getResources().getColor(R.color.choose_cc));
			zone.setBackgroundResource(R.drawable.round23x);
			thirty.setBackgroundResource(R.drawable.round13x);
			sixty.setBackgroundResource(R.drawable.round13x);
			ninety.setBackgroundResource(R.drawable.round13x);
			max.setBackgroundResource(R.drawable.round13x);
			
			zone.setTextColor(getResources().getColor(R.color.choose_cc));
			thirty.setTextColor(getResources().getColor(R.color.text_setting));
			sixty.setTextColor(getResources().getColor(R.color.text_setting));
			ninety.setTextColor(getResources().getColor(R.color.text_setting));
			max.setTextColor(getResources().getColor(R.color.text_setting));
			chosenOffset=list[0];
		
		
		}
		// The branches for 1 to 4 follow the same pattern: round23x and choose_cc go to the view
		// at that index, and the other four are reset to round13x and text_setting.
		if(click==1){
			zone.setBackgroundResource(R.drawable.round13x);
			thirty.setBackgroundResource(R.drawable.round23x);
			sixty.setBackgroundResource(R.drawable.round13x);
			ninety.setBackgroundResource(R.drawable.round13x);
			max.setBackgroundResource(R.drawable.round13x);
			
			thirty.setTextColor(getResources().getColor(R.color.choose_cc));
			zone.setTextColor(getResources().getColor(R.color.text_setting));
			sixty.setTextColor(getResources().getColor(R.color.text_setting));
			ninety.setTextColor(getResources().getColor(R.color.text_setting));
			max.setTextColor(getResources().getColor(R.color.text_setting));
			chosenOffset=list[1];
			
		}
		if(click==2){
			zone.setTextColor(getResources().getColor(R.color.choose_cc));
			zone.setBackgroundResource(R.drawable.round13x);
			thirty.setBackgroundResource(R.drawable.round13x);
			sixty.setBackgroundResource(R.drawable.round23x);
			ninety.setBackgroundResource(R.drawable.round13x);
			max.setBackgroundResource(R.drawable.round13x);
			
			sixty.setTextColor(getResources().getColor(R.color.choose_cc));
			thirty.setTextColor(getResources().getColor(R.color.text_setting));
			zone.setTextColor(getResources().getColor(R.color.text_setting));
			ninety.setTextColor(getResources().getColor(R.color.text_setting));
			max.setTextColor(getResources().getColor(R.color.text_setting));
			chosenOffset=list[2];
			
		}
		if(click==3){
			zone.setBackgroundResource(R.drawable.round13x);
			thirty.setBackgroundResource(R.drawable.round13x);
			sixty.setBackgroundResource(R.drawable.round13x);
			ninety.setBackgroundResource(R.drawable.round23x);
			max.setBackgroundResource(R.drawable.round13x);
			
			ninety.setTextColor(getResources().getColor(R.color.choose_cc));
			thirty.setTextColor(getResources().getColor(R.color.text_setting));
			sixty.setTextColor(getResources().getColor(R.color.text_setting));
			zone.setTextColor(getResources().getColor(R.color.text_setting));
			max.setTextColor(getResources().getColor(R.color.text_setting));
			chosenOffset=list[3];
			
		}else if(click==4){
			zone.setBackgroundResource(R.drawable.round13x);
			thirty.setBackgroundResource(R.drawable.round13x);
			sixty.setBackgroundResource(R.drawable.round13x);
			ninety.setBackgroundResource(R.drawable.round13x);
			max.setBackgroundResource(R.drawable.round23x);
			
			max.setTextColor(getResources().getColor(R.color.choose_cc));
			thirty.setTextColor(getResources().getColor(R.color.text_setting));
			sixty.setTextColor(getResources().getColor(R.color.text_setting));
			ninety.setTextColor(getResources().getColor(R.color.text_setting));
			zone.setTextColor(getResources().getColor(R.color.text_setting));
			chosenOffset=list[4];			
		}
	}
	
	/**
	 * Taps are matched by view id; tapping sixty calls setCheck(2), which highlights it and sets
	 * chosenOffset to "+60", and any other id changes nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zone:
			setCheck(0);
			break;
		case R.id.thirty:
			setCheck(1);
			break;
		case R.id.sixty:
			setCheck(2);
			break;
		case R.id.ninety:
			setCheck(3);
			break;
		case R.id.max:
			setCheck(4);
			break;
		}
		
	}
}
