/*
 * Shows the users bound to one device in a grid, lets them be selected and unbound, and draws a QR
 * code that carries the device id and its local login. onResume asks DeviceControllerManager for
 * the bound-user list and draws the QR code. The replies arrive as broadcasts and are routed to
 * action(), which refills myFriends and rebuilds the grid adapter. Selection uses the static
 * MemberGridAdapter.selectList and the static isCanChoose flag, so the edit, cancel and delete
 * handlers all reset them. A successful unbind requests the list again, which brings control back
 * to the list branch of action().
 */
package com.xc.hdscreen.novicamkit.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.xc.hdscreen.novicamkit.R;
import com.xc.hdscreen.novicamkit.base.BaseActivity;
import com.xc.hdscreen.novicamkit.bean.EqupInfo;
import com.xc.hdscreen.novicamkit.bean.MemberBean;
import com.xc.hdscreen.novicamkit.manage.DeviceControllerManager;
import com.xc.hdscreen.novicamkit.ui.adapter.MemberGridAdapter;
import com.xc.hdscreen.novicamkit.ui.views.TitleView;
import com.xc.hdscreen.novicamkit.utils.DensityUtils;
import com.xc.hdscreen.novicamkit.utils.LogUtil;
import com.xc.hdscreen.novicamkit.utils.ToastUtils;
import com.xc.hdscreen.novicamkit.utils.qr.QRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs the "equpInfo" extra. Without it, onResume loads nothing and myFriends stays null.
 */
public class DeviceUseMemberActivity extends BaseActivity implements View.OnClickListener{
    private TitleView memberTitle;
    private GridView memberGv;
    private ImageView qrToShow,qrBigShow;
    private EqupInfo equpInfo;
    private DeviceControllerManager manager;
    /**
     * Backing list for the grid adapter. It is recreated on each resume, then cleared and refilled
     * by every successful list reply.
     */
    private List<MemberBean> myFriends;
    /**
     * Last list taken from a reply. If a reply carries no bundle, the previous value stays and is
     * loaded into the grid again.
     */
    private List<MemberBean> memberList ;
    private Bitmap qrBitmap;//要展示的二维码图片
    /**
     * Public and static, so its value outlives any one instance. It is reset to false in onResume
     * and when delete is pressed.
     */
    public static boolean isCanChoose = false;
    private MemberGridAdapter adapter;
    private TextView deleteBtn ;
    private RelativeLayout littleQr,bigerQr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_use_member);
        initView();
        manager = DeviceControllerManager.getInstance();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen starts outside selection mode.
        isCanChoose = false ;
        if (equpInfo != null) {
            // A fresh list is made before the request. The reply handler then clears and fills it.
            myFriends = new ArrayList<>() ;
            // Dismissed in action() by a 200 list reply, by any 401 reply, or by a 601 reply.
            showProgressDialog();
            manager.getBindDeviceUserList(equpInfo.getEqupId());
            // Drawn on every resume, separately from the list reply.
            setQrCode();
        }
    }


    private void initView(){
        equpInfo=(EqupInfo)getIntent().getSerializableExtra("equpInfo");
        memberTitle=(TitleView)findViewById(R.id.member_title);
        memberTitle.setTitle(R.string.device_member);
        memberTitle.setRightImg(R.drawable.icon_edit_right_3x);
        memberTitle.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The edit icon enters selection mode only when there are members. It drops any old
        // selection, redraws the grid, swaps the icon for cancel text and shows the delete button.
        memberTitle.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myFriends.size() != 0 ) {
                    MemberGridAdapter.selectList.clear();
                    isCanChoose = true ;
                    adapter.notifyDataSetChanged();
                    memberTitle.setTitleRightText(R.string.cancel);
                    deleteBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // The cancel text undoes edit mode: it clears the selection, redraws the grid, puts the
        // edit icon back and hides delete.
        memberTitle.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myFriends.size() != 0 ) {
                    MemberGridAdapter.selectList.clear();
                    isCanChoose = false ;
                    adapter.notifyDataSetChanged();
                    memberTitle.setRightImg(R.drawable.icon_edit_right_3x);
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        memberGv=(GridView)findViewById(R.id.member_gv);
        qrToShow=(ImageView)findViewById(R.id.qr_to_show);
        qrBigShow=(ImageView)findViewById(R.id.qr_big_show);
        littleQr = (RelativeLayout)findViewById(R.id.little_qr);
        bigerQr = (RelativeLayout)findViewById(R.id.biger_qr);

        //根据屏幕宽度计算出GridView每行展示item的列数
        int colnum = (int) (DensityUtils.px2dp(this,getResources().getDisplayMetrics().widthPixels) / (75+20F)) ;
        // Each cell counts as 75dp wide plus 20dp of spacing, and the result is truncated. For
        // example, a 360dp-wide screen gives 360 / 95 = 3.79, so 3 columns.
        memberGv.setNumColumns(colnum);
        deleteBtn = (TextView)findViewById(R.id.delete_btn) ;
        deleteBtn.setOnClickListener(this);
    }

    /**
     * 等控件测量完成后再按其宽度生成二维码（设备ID;用户名;密码）
     */
    private void setQrCode(){
        qrBigShow.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fields are joined in the order id, local user, password.
                    String qrInfo=equpInfo.getEqupId()+";"+equpInfo.getLocalUser()+";"+equpInfo.getLocalPwd();
                    // The measured width is read inside post(), after layout, so it is not 0. It
                    // goes through dp2px before it sets the encoded size.
                    qrBitmap= QRUtils. encodeAsBitmap(qrInfo, DensityUtils.dp2px(DeviceUseMemberActivity.this,qrBigShow.getMeasuredWidth()));
                    qrBigShow.setImageBitmap(qrBitmap);

                    // The same bitmap is shared with the small preview, so both views always show
                    // the same code.
                    qrToShow.setImageBitmap(qrBitmap);
                } catch (WriterException e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete_btn:
                showProgressDialog();
                // Selection mode is left before the request, so the grid redraws without choice
                // marks.
                isCanChoose =false ;
                adapter.notifyDataSetChanged();
                // Selected ids are joined with '#', with no trailing separator. For example, [a,
                // b, c] gives "a#b#c" and [a] gives "a". An empty selection sends an empty string.
                StringBuffer userIds = new StringBuffer();
                for (int i=0;i<MemberGridAdapter.selectList.size();i++) {
                    if (i != MemberGridAdapter.selectList.size() -1) {
                        userIds.append(MemberGridAdapter.selectList.get(i) + "#");
                    } else {
                        userIds.append(MemberGridAdapter.selectList.get(i));
                    }
                }
                LogUtil.e("userIds.toString()userIds.toString()",userIds.toString()) ;
                // The result comes back through the unbind broadcast. Success triggers a reload of
                // the list.
                manager.cancelBindDeviceByUser(equpInfo.getEqupId(), userIds.toString()) ;
                // Cleared only after the id string has been built from it.
                MemberGridAdapter.selectList.clear();
                deleteBtn.setVisibility(View.INVISIBLE);

                break;

            default:
                break;
        }
    }


    @Override
    public List<String> getActions() {
        // The action names that action() switches on: share, bound-user list, and unbind.
        List<String> actions = new ArrayList<>() ;
        actions.add("com.longse.freeip.share") ;
        actions.add("com.longse.freeip.getbinddeviceuserlistaction") ;
        actions.add("com.longse.freeip.canclebinddevicebyuseraction") ;

        return actions;
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver broadcastReceiver) {
        super.action(action, intent, broadcastReceiver);
        LogUtil.e("DeviceUseMemberActivity   action",action);
        // A missing result code defaults to -1 and falls to the default case, so nothing is done.
        int result = intent.getIntExtra("com.longse.freeipresultKey", -1);
        switch (result) {
            case 200:
                switch (action) {
                    // A successful share reply is ignored here and leaves any progress dialog
                    // showing.
                    case "com.longse.freeip.share":
                        break;

                    case "com.longse.freeip.getbinddeviceuserlistaction":
                        dismissProgressDialog();
                        Bundle bundle = intent.getBundleExtra("responseDatakey");
                        if (bundle != null) {
                            // The list is stored in a Bundle nested under the same key as the
                            // bundle itself.
                            memberList = (ArrayList<MemberBean>) bundle.getSerializable("responseDatakey");
                        }
                        LogUtil.e("memberList.size",String.valueOf(memberList == null ? 0 : memberList.size()));
                        myFriends.clear();
                        //获取数据成功
                        if (null != memberList) {
                            for (int i = 0; i < memberList.size(); i++) {
                                myFriends.add(memberList.get(i)) ;
                            }
                            // When there are members, the small QR is shown next to the grid. When
                            // there are none, the large QR takes their place.
                            if (myFriends != null && myFriends.size() > 0) {
                                bigerQr.setVisibility(View.INVISIBLE);
                                littleQr.setVisibility(View.VISIBLE);
                            } else {
                                bigerQr.setVisibility(View.VISIBLE);
                                littleQr.setVisibility(View.INVISIBLE);
                            }
                            // A new adapter is built on every reply instead of notifying the old
                            // one. This is also where adapter is first set, which the edit
                            // handlers rely on.
                            adapter = new MemberGridAdapter(this, myFriends);
                            memberGv.setAdapter(adapter);
                        }

                        break;

                    case "com.longse.freeip.canclebinddevicebyuseraction":
                        // The progress dialog from delete stays up until this reload's list reply
                        // dismisses it.
                        manager.getBindDeviceUserList(equpInfo.getEqupId());
                        break;
                    default:
                        break;
                }
                break;

            // For a 401 reply, the payload under the same nested key is shown as a failure
            // message. Share only closes the dialog.
            case 401:
                Bundle resBundle ;
                switch (action) {
                    case "com.longse.freeip.share" :
                        dismissProgressDialog();
                        break;

                    case "com.longse.freeip.getbinddeviceuserlistaction":
                        dismissProgressDialog();
                        resBundle = intent.getBundleExtra("responseDatakey");
                        if (resBundle != null) {
                            String fialureMsg = String.valueOf(resBundle.getSerializable("responseDatakey"));
                            ToastUtils.ToastMessage(this,fialureMsg);
                        }
                        break;

                    case "com.longse.freeip.canclebinddevicebyuseraction":
                        dismissProgressDialog();
                        resBundle = intent.getBundleExtra("responseDatakey");
                        if (resBundle != null) {
                            String fialureMsg = String.valueOf(resBundle.getSerializable("responseDatakey"));
                            ToastUtils.ToastMessage(this,fialureMsg);
                        }
                        break;

                    default:
                        break;
                }
                break;

            // A 601 reply shows the same network error whatever the action is.
            case 601:
                dismissProgressDialog();
                ToastUtils.ToastMessage(this,getString(R.string.intent_or_web));
                break;
            default:
                break;
        }
    }
}
