/*
 * Collects feedback text, an optional contact string and an optional gallery picture, then hands
 * them to the shared SendSuggManager for sending. Tapping the add image opens the system picker,
 * and onActivityResult turns the picked URI into a file path, shows a preview and hides the add
 * controls. Tapping commit runs check(), which validates the input, shows a progress dialog and
 * chooses sendImage or SendSugMsg. The outcome arrives later in action() as an integer result
 * code, which decides whether the screen closes.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.manage.SendSuggManager;
import com.xc.hdscreen.novicamkit.ui.dialog.PicChangeDialog;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.MyUtils;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SuggestionActivity extends BaseActivity implements View.OnClickListener {

	private TitleView titleView;
	private Context context;
	private EditText suggest;
	private EditText write_num;
	private ImageView add_img;
	private TextView commit;
	private PicChangeDialog dialog;
	/**
	 * Request code passed to startActivityForResult for the gallery pick and compared in
	 * onActivityResult, which ignores results for any other code.
	 */
	private static int request_pic = 1;
	/**
	 * Null until a picture is picked; any non-empty value makes check() send through sendImage
	 * instead of SendSugMsg.
	 */
	private String imagePath;
	private ImageView show_img;
	private TextView add_img_text;
	private SendSuggManager suggManager;
	private GridView gridview;
	private List<String> list=new ArrayList<String>();
	FrameLayout frameLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		context=this;
		findViews();
		suggManager = SendSuggManager.getinstance();
		
		
	}

	
	private void findViews(){
		titleView=(TitleView)findViewById(R.id.sugg_title);
		suggest=(EditText)findViewById(R.id.sugg_edit);
		add_img_text=(TextView)findViewById(R.id.add_text);
		write_num=(EditText)findViewById(R.id.write_down);
		add_img=(ImageView)findViewById(R.id.add_img);
		commit=(TextView)findViewById(R.id.tj);
		show_img=(ImageView)findViewById(R.id.show_img);
	
		frameLayout=(FrameLayout) findViewById(R.id.frame);
		
		titleView.setTitle(R.string.suggest);
		titleView.setLeftButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		commit.setOnClickListener(this);
		add_img.setOnClickListener(this);
	}
	
	
	
	public void check(){
		
		// Both values are trimmed, so a suggestion made only of spaces counts as empty and only
		// produces the content_null toast.
		final String sugg=suggest.getText().toString().trim();
		final String num=write_num.getText().toString().trim();
		
		if(TextUtils.isEmpty(sugg)){
			ToastUtils.ToastMessage(SuggestionActivity.this, getString(R.string.content_null));
		}else if(!TextUtils.isEmpty(sugg)){
			
				// The dialog is shown before the branches below, so the invalid-contact branch
				// must dismiss it again; the sending branches leave it up until action() receives
				// a result code.
				showProgressDialog();
				LogUtil.debugLog("##SuggestionActivity====sendmsg start....");
				
			// With a picture chosen, the contact is passed on without the email or phone pattern
			// check below.
			if(!TextUtils.isEmpty(imagePath)){
				
				LogUtil.debugLog("##SuggestionActivity====sendImg+sendmsg start.... address = %s",imagePath);
				showProgressDialog();
				suggManager.sendImage(imagePath,sugg,num);
				
			}else if((!TextUtils.isEmpty(num)
					&& !num.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$"))
					&& !num.matches("^(13[0-9]|14[57]|15[0-35-9]|17[6-8]|18[0-9])[0-9]{8}$")){
							
				ToastUtils.ToastMessage(SuggestionActivity.this, getString(R.string.error_input));
				LogUtil.debugLog("##SuggestionActivity====sendmsg num!=null  start....");
				dismissProgressDialog();
				
			}else{
				LogUtil.debugLog("##SuggestionActivity====sendmsg num==null  start....");
				showProgressDialog();
				// An empty contact also reaches this send, and the second argument is always the
				// empty string on this path.
				suggManager.SendSugMsg(sugg, "", num);
				
			}
				
			}
		
		
	}

	


	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.add_img:
			
	         //新建Intent，用于启动手机存储图片的相册  
	        Intent intent = new Intent(Intent.ACTION_PICK, null);  
	        //设置数据类型  
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
	        //获取图片,实际上就是回调onActivityResult  
	        startActivityForResult(intent,request_pic);  
	        
			break;
		case R.id.tj://提交
			check();
			break;
			
		}
		
	}

	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		 super.onActivityResult(requestCode, resultCode, data);
		
		 LogUtil.debugLog("##data==="+data);
		 // Cancelling the picker leaves imagePath and the preview as they were.
		 if(resultCode == RESULT_CANCELED){
		 }else if (resultCode == RESULT_OK) {  
			 if (requestCode == request_pic) {
				 
				 	 Uri uri = data.getData();  
					 
			         // imagePath holds a file path, not a content URI. check() uses it to pick
			         // sendImage over SendSugMsg.
			         imagePath=MyUtils.getRealPathFromURI(this, uri);
			         LogUtil.debugLog("##data=="+"address="+imagePath); 
				     
				     ImageLoader.getInstance().displayImage(
								imagePath, show_img);
				     // Hiding the add image and its label leaves no way to pick again, so at most
				     // one picture is attached.
				     add_img_text.setVisibility(View.GONE);
				     add_img.setVisibility(View.GONE);
			    
	           }   
		 }
	 }
	 

	/**
	 * Names the two broadcast actions this screen handles; action() does not check which one
	 * arrived and goes only by the result code extra.
	 */
	@Override
	public List<String> getActions() {
		List<String> list = new ArrayList<String>();
		list.add("com.longse.freeip.feedbackMessage");
		list.add("com.longse.freeip.setPic");
		return list;
	}


	@Override
	public void action(String action, Intent intent,BroadcastReceiver broadcastReceiver) {
		super.action(action, intent, broadcastReceiver);
		LogUtil.debugLog("#SuggestionActivity  action......");
	// The code comes from the extra com.longse.freeipresultKey, with -1 when it is missing; codes
	// not listed here, -1 included, do nothing, so the progress dialog stays up.
	switch (intent.getIntExtra("com.longse.freeipresultKey", -1)) {
	
	case 200:
		dismissProgressDialog();
		ToastUtils.ToastMessage(SuggestionActivity.this, getString(R.string.send_success));
		SuggestionActivity.this.finish();
		break;
	
	// 601 and 701 are handled alike: system_error is shown and the screen closes, discarding the
	// typed text.
	case 601:
		dismissProgressDialog();
		ToastUtils.ToastMessage(SuggestionActivity.this, getString(R.string.system_error));
		SuggestionActivity.this.finish();
		break;
	case 701:
		dismissProgressDialog();
		ToastUtils.ToastMessage(SuggestionActivity.this, getString(R.string.system_error));
		SuggestionActivity.this.finish();
		break;
	
	// Unlike the other codes, 401 keeps the screen open with the form intact and shows the message
	// string from the responseDatakey extra.
	case 401:
		dismissProgressDialog();
		Bundle data=intent.getExtras();
		String msg=(String) data.getSerializable("responseDatakey");
		ToastUtils.ToastMessage(SuggestionActivity.this, msg);
		break;
	
	}
	

	
	}

}
