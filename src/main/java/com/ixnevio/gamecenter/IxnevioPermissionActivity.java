/*
 * Gates entry to GameCenterActivity behind a privacy consent flow. On create it sends a POST that
 * may replace the privacy page address, then either forwards straight to the game when the stored
 * consent flag is set, or shows an intro dialog. Each button click sends a message code to a
 * main-looper Handler. Code 0 shows the privacy page, code 3 stores consent and launches the game,
 * code 4 asks the user to confirm refusal, and code 100 exits the process. Codes 1 and 2 show the
 * user agreement the same way.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.notification.SharePreferenceUtl;

import org.json.JSONException;
import org.json.JSONObject;

public class IxnevioPermissionActivity extends Activity {
	/**
	 * Default privacy page address. getPrivacyUrl overwrites it only when the reply parses and
	 * contains privacy_url.
	 */
	String privacyUrl = "https://privacy-cdn.example/pool/p2p.html?filename=2aa1ec67-fe6a-44b2-bf05-c8e1d62b43d5&env=prod";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is not awaited. The field may change before the user reaches the privacy
		// page, and a reply arriving after code 0 has run leaves the shown dialog on the old
		// address.
		getPrivacyUrl();
		// This flag is written true only by code 3, so once the user agrees, every later launch
		// skips all dialogs.
		if(SharePreferenceUtl.getYinsiValue(IxnevioPermissionActivity.this)){
			System.out.println("SharePreferenceUtl.getYinsiValue(IxnevioPermissionActivity.this):"+SharePreferenceUtl.getYinsiValue(IxnevioPermissionActivity.this));
			startActivity(new Intent(IxnevioPermissionActivity.this,GameCenterActivity.class));
			finish();
			return ;
		}else{
			DialogManager.showDialog_yesButton(IxnevioPermissionActivity.this,"关于游戏隐私保护指引的说明", 
					"        在您使用我们服务之前，请您务必审慎阅读、充分理解游戏隐私保护指引的各条款。"
							+ "同时，您应特别注意前述协议中免除或限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式等的条款。"
							+ "如您已认真阅读并且同意游戏隐私保护指引，请点击\"同意\"，若您不同意上述协议，请点击\"拒绝\"，将直接退出游戏。"
					, "我已知晓，开始阅读隐私保护指引",new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Queues code 0, so the privacy page dialog opens after this click
							// returns and the intro dialog is dismissed.
							handler.sendEmptyMessage(0);
							DialogManager.dialogDismiss();
						}
					});
			DialogManager.setFullScreen(IxnevioPermissionActivity.this);
		}
		
	}
	/**
	 * Holds the whole consent state machine. Each case either opens the next dialog or ends the
	 * activity, and message codes are the only link between steps.
	 */
	Handler handler =new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Reads privacyUrl at the moment code 0 is handled, not when the activity was
				// created.
				DialogManager.showDialog(IxnevioPermissionActivity.this, privacyUrl, "同意", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(3);
						DialogManager.dialogDismiss();
					}
				}, "拒绝", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Refusing does not dismiss the page dialog, so cancelling the
						// confirmation leaves the user back on the page.
						handler.sendEmptyMessage(4);
					}
				});
				DialogManager.setFullScreen(IxnevioPermissionActivity.this);
				break;
			case 1:
				DialogManager.showDialog_yesButton(IxnevioPermissionActivity.this,"关于游戏用户协议的说明", 
						"        在您使用我们服务之前，请您务必审慎阅读、充分理解游戏用户协议的各条款。"
								+ "同时，您应特别注意前述协议中免除或限制我们责任的条款、对您权利进行限制的条款、约定争议解决方式等的条款。"
								+ "如您已认真阅读并且同意游戏用户协议请点击\"同意\"并开始游戏，若您不同意上述协议，请点击\"拒绝\"，将直接退出游戏。 "
						, "我已知晓，开始阅读用户协议",new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								handler.sendEmptyMessage(2);
								DialogManager.dialogDismiss();
							}
						});
				DialogManager.setFullScreen(IxnevioPermissionActivity.this);
				break;
			case 2:
				DialogManager.showDialog(IxnevioPermissionActivity.this, "https://privacy-cdn.example/pool/p2p.html?filename=c8e18c89-c2e6-4b44-aee2-056fc378ca9a&env=prod", "同意", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(3);
						DialogManager.dialogDismiss();
					}
				}, "拒绝", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(4);
					}
				});
				DialogManager.setFullScreen(IxnevioPermissionActivity.this);
				break;
			case 3:
				// The flag is written before the game starts, so the next onCreate forwards
				// directly.
				SharePreferenceUtl.putYinsiValue(IxnevioPermissionActivity.this, true);
				startActivity(new Intent(IxnevioPermissionActivity.this, GameCenterActivity.class));
				finish();
				break;
			case 4:
				AlertDialog.Builder builder = new AlertDialog.Builder(IxnevioPermissionActivity.this);
				builder.setMessage("不同意本协议将无法进入游戏，是否确定？");
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(100);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirmation closes here, and the agreement dialog underneath
						// stays open.
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog= builder.create();
				// Touching outside cannot cancel this dialog, so the user must choose one of the
				// two buttons.
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
				break;
			case 100:
				finish();
				// After finish, System.exit ends the whole process rather than just this activity.
				System.exit(0);
				break;
			}
		};
	};
	private void getPrivacyUrl(){
		HttpConnect connect =new HttpConnect();
		connect.post("https://sdk-center.example/index.php/p"+355+"/privacy/pid/"+355+"/gid/"+33+"/o_system/android", new CallBack(){

			@Override
			public void callBack(String json) {
				System.out.println("json-->"+json);
				try{
					JSONObject jobj =new JSONObject(json);
					// A reply that is not JSON or lacks privacy_url throws JSONException, which is
					// caught and logged, and the earlier address is kept.
					privacyUrl = jobj.getString("privacy_url");
					System.out.println("privacyUrl-->"+privacyUrl);
				}catch(JSONException e){
					e.printStackTrace();
					System.out.println("json e-->"+e.getMessage());
				}
				
			}});
	}
	


}
