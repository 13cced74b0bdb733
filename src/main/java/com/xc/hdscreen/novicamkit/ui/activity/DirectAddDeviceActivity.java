/*
 * A form that adds or edits a directly addressed IPC, DVR or NVR device and saves it through DAO.
 * The "type" extra picks the mode. NormalEnter starts an empty entry with IPC selected. Any other
 * value shows the edit title with a delete action and fills the form from the RtspDeviceInfo
 * passed as "content". chooseType sets deviceType and the tab styling, and the channel-count
 * watcher depends on deviceType. validate checks the fields, then either inserts a new record with
 * a random UUID or updates changeInfo, and then closes the screen.
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.RtspDeviceInfo;
import com.xc.hdscreen.novicamkit.db.DAO;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;

import java.util.UUID;

public class DirectAddDeviceActivity extends BaseActivity implements View.OnClickListener{

    private TitleView directAddDeviceTitle;
    private EditText deviceName,deviceAddress,deviceRtsp,deviceUsername,devicePsw,deviceChannelNumber;
    private TextView saveBtn,addIpc,addDvr,addXvr;
    /**
     * Stays -1 until initView reads the "type" extra. onCreate checks it only after initView has
     * run.
     */
    private int TYPE_CLASS=-1;
    private String deviceType ;
    public static final int NormalEnter = 1;
    public static final int EditDevice = 2;
    /**
     * The starting 4 is never used, because validate assigns this field before using it.
     */
    private int selectedChannel = 4;
    private RtspDeviceInfo info ;
    private Context context ;
    private RtspDeviceInfo changeInfo ;
    private DAO dao ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_add_device);
        context = this ;
        dao = new DAO(DirectAddDeviceActivity.this) ;
        initView();
        // initView must run first, because it sets TYPE_CLASS and changeInfo, which these branches
        // test.
        if(TYPE_CLASS==NormalEnter){
            chooseType(1);
        } else if(changeInfo!=null) {
                if(changeInfo.getDeviceType().equals("IPC")){
                    chooseType(1);
                } else if (changeInfo.getDeviceType().equals("DVR")){
                    chooseType(2);
                } else {
                    chooseType(3);
                }
            // This runs after chooseType, so for an IPC the stored channel count replaces the "1"
            // that chooseType wrote.
            deviceChannelNumber.setText(String.valueOf(changeInfo.getDeviceChannels()));
            deviceAddress.setText(changeInfo.getDeviceIp());
            deviceName.setText(changeInfo.getDeviceName());
            deviceRtsp.setText(String.valueOf(changeInfo.getDevicePort()));
            // Overrides the value chooseType set, so the stored type string is kept exactly when
            // saving.
            deviceType = changeInfo.getDeviceType() ;
            deviceUsername.setText(changeInfo.getUserName());
            devicePsw.setText(changeInfo.getUserPwd());
        }
    }

    private void initView() {
        Intent i = getIntent();
        TYPE_CLASS = i.getIntExtra("type",-1);
        changeInfo = (RtspDeviceInfo)i.getSerializableExtra("content") ;
        directAddDeviceTitle = (TitleView)findViewById(R.id.direct_add_device_title);
        // The NormalEnter value gives the add title. Every other value, including the default -1,
        // gives the edit title and a delete action.
        if (TYPE_CLASS == NormalEnter) {
            directAddDeviceTitle.setTitle(R.string.add_direct_device);
        } else {
            directAddDeviceTitle.setTitle(R.string.change_info);
            directAddDeviceTitle.setTitleRightText(R.string.delete) ;
        }

        directAddDeviceTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        directAddDeviceTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes the record by its uuid when one was passed in, then closes the screen.
                if (changeInfo != null && dao != null) {
                    dao.deleteDevice(changeInfo.getUuid()) ;
                } else {
                    finish() ;
                }
                finish();
            }
        });
        deviceName=(EditText)findViewById(R.id.device_name);
        deviceAddress=(EditText)findViewById(R.id.device_address);
        deviceRtsp=(EditText)findViewById(R.id.device_rtsp);
        deviceUsername=(EditText)findViewById(R.id.device_username);
        devicePsw=(EditText)findViewById(R.id.device_psw);
        deviceChannelNumber=(EditText)findViewById(R.id.device_channel_number);
        saveBtn=(TextView)findViewById(R.id.save_btn);

        addIpc=(TextView)findViewById(R.id.add_ipc);
        addDvr=(TextView)findViewById(R.id.add_dvr);
        addXvr=(TextView)findViewById(R.id.add_xvr);
        // 限制通道数：DVR最多32路，NVR最多64路
        deviceChannelNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input is ignored. Only DVR and NVR have a cap, so IPC counts are not
                // checked here.
                String input = editable.toString().trim() ;
                if (!input.equals("")) {
                    if (deviceType == null) {
                        finish() ;
                    } else if (deviceType.equals("DVR")) {
                        if (Integer.parseInt(input) > 32) {
                            // Clearing the field runs afterTextChanged again with empty input,
                            // which stops at the empty check, so there is no loop. For example,
                            // typing 40 on DVR clears the field and reports 32.
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 32));
                        }
                    } else if (deviceType.equals("NVR")) {
                        if (Integer.parseInt(input) > 64) {
                            deviceChannelNumber.setText("");
                            ToastUtils.ToastMessage(context, String.format(getString(R.string.inputchannel), 64));
                        }
                    }
                }
            }
        });

        addDvr.setOnClickListener(this);
        addIpc.setOnClickListener(this);
        addXvr.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

    }


    /**
     * setBackground is a View method added in Jelly Bean. It is reached through chooseType, hence
     * the annotation here.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_ipc:
                // Type tabs respond only in add mode, so an edited device keeps its stored type.
                if(TYPE_CLASS==NormalEnter){
                    chooseType(1);
                }

                break;
            case R.id.add_dvr:
                if(TYPE_CLASS==NormalEnter){
                    chooseType(2);
                }
                break;
            case R.id.add_xvr:
                if(TYPE_CLASS==NormalEnter){
                    chooseType(3);
                }
                break;
            case R.id.save_btn:
                validate();
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void chooseType(int state) {
        switch (state) {
            case 1:
                deviceType = "IPC" ;
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.white));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setBackground(null);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                // An IPC is fixed at one channel: the field is set to "1" and touch editing is
                // turned off.
                deviceChannelNumber.setFocusableInTouchMode(false);
                deviceChannelNumber.setText("1");
                deviceRtsp.setHint(R.string.hint_rtsp);
                break;
            case 2:
                deviceType = "DVR" ;
                addDvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackground(null);
                addXvr.setBackgroundResource(R.drawable.dirvice_right);
                deviceChannelNumber.setFocusableInTouchMode(true);
                // Checked again against the DVR's 32 channels.
                deviceChannelNumber.setText(deviceChannelNumber.getText());
                // DVR asks for a server port, while IPC and NVR use the RTSP port hint.
                deviceRtsp.setHint(R.string.hint_server);
                break;
            case 3:
                deviceType= "NVR" ;
                addDvr.setTextColor(getResources().getColor(R.color.find_text));
                addIpc.setTextColor(getResources().getColor(R.color.find_text));
                addXvr.setTextColor(getResources().getColor(R.color.white));
                addIpc.setBackgroundResource(R.drawable.dirvice_left);
                addDvr.setBackgroundResource(R.color.picture_bg);
                addXvr.setBackground(null);
                // Unlike DVR, the text is not set again here, so the NVR cap of 64 is checked only
                // when the user next edits the field.
                deviceChannelNumber.setFocusableInTouchMode(true);
                deviceRtsp.setHint(R.string.hint_rtsp);
                break;
            default:
                break;
        }
    }

    /**
     * Name, address and port are required, in that order. The first empty one shows the shared
     * error and stops. Username and password may be left empty.
     */
    private void validate(){
        String name=deviceName.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToastUtils.ToastMessage(this,getString(R.string.rtspInputError));
            return;
        }
        String address=deviceAddress.getText().toString().trim();
        if(TextUtils.isEmpty(address)){
            ToastUtils.ToastMessage(this,getString(R.string.rtspInputError));
            return;
        }
        String rtsp=deviceRtsp.getText().toString().trim();
        if(TextUtils.isEmpty(rtsp)){
            ToastUtils.ToastMessage(this,getString(R.string.rtspInputError));
            return;
        }
        String username=deviceUsername.getText().toString().trim();
        String psw=devicePsw.getText().toString().trim();
        String number=deviceChannelNumber.getText().toString().trim();
        // If the channel count is empty, a prompt is shown and nothing is saved.
        if(TextUtils.isEmpty(number)){
            ToastUtils.ToastMessage(this,getString(R.string.rtspChann));
        }else{
            info = new RtspDeviceInfo() ;

            // Any mode other than EditDevice, including -1, inserts a new record under a fresh
            // random UUID.
            if(TYPE_CLASS!=EditDevice) {
                //需要新建设备
                UUID uuid=UUID.randomUUID();
                info.setUuid(uuid.toString());
                if (number.equals("")) {
                    selectedChannel = 1;
                } else {
                    // The channel count and port are stored as parsed ints. For example, "16"
                    // becomes 16.
                    selectedChannel = Integer.parseInt(number);
                }
                info.setDeviceChannels(selectedChannel);
                info.setDeviceIp(address);
                LogUtil.e("deviceNmae",name);
                info.setDeviceName(name);
                if (rtsp.equals("")) {
                    info.setDevicePort(0);
                } else {
                    info.setDevicePort(Integer.parseInt(rtsp));
                }
                info.setDeviceType(deviceType);
                info.setUserName(username);
                info.setUserPwd(psw);
                // The screen closes right after the insert, with no confirmation toast.
                dao.addDevice(info);
                finish() ;

            } else {
                if (number.equals("")) {
                    selectedChannel = 1;
                } else {
                    selectedChannel = Integer.parseInt(number);
                }
                // Edit mode changes the passed-in changeInfo in place and keeps its uuid for
                // updateDevice.
                changeInfo.setDeviceChannels(selectedChannel);
                changeInfo.setDeviceIp(address);
                LogUtil.e("deviceNmae",name);
                changeInfo.setDeviceName(name);
                if (rtsp.equals("")) {
                    changeInfo.setDevicePort(0);
                } else {
                    changeInfo.setDevicePort(Integer.parseInt(rtsp));
                }
                changeInfo.setDeviceType(deviceType);
                changeInfo.setUserName(username);
                changeInfo.setUserPwd(psw);
                dao.updateDevice(changeInfo);
                // Only the edit path shows a success toast.
                ToastUtils.ToastMessage(this, getString(R.string.change_info_success));
                finish();
            }
        }
    }

}
