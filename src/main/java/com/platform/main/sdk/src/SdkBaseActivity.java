/*
 * Adapts the InterfaceAndroid hooks to the Dorrevik SDK singleton, captured in onCreate and then
 * used for login, payment, member-centre, logout, exit and role-data calls. A successful login
 * stores the member id and passes the token to the subclass through the abstract
 * onGotAuthorizationCode. A successful logout reaches the subclass through logoutCallBack.
 * Lifecycle events are forwarded to the SDK only while its handle is non-null, and onDestroy
 * clears it. Role data from the native side is dispatched by handleInfonFromLua on a numeric type
 * index.
 */
package com.platform.main.sdk.src;

import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.LoginInfo;
import com.dorrevik.LogoutListener;
import com.dorrevik.ResultListener;
import com.platform.main.sdk.base.InterfaceAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBaseActivity extends InterfaceAndroid{
	/**
	 * Null when the SDK has no instance at onCreate, and reset to null in onDestroy.
	 */
	private Dorrevik dorrevik;
	/**
	 * Member id from the last successful login; null until then and not cleared by doLogout or the
	 * logout listener.
	 */
	private String mid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When no instance exists, dorrevik stays null; the lifecycle handlers and doExit check for
		// this, but the login, payment, centre, bar and role methods do not.
		if(Dorrevik.getInstance() != null){
			dorrevik = Dorrevik.getInstance();
			// 设置是否在登录成功之后显示悬浮窗按钮（true为显示,false为不显示）
			dorrevik.showDorrevikIconAfterLogined(true);
			dorrevik.setInitLocation(4);
			dorrevik.setLogoutListener(logoutListener); // 设置downjoy注销监听器
			dorrevik.onCreate(this);				
		}			
	}
	

    /**
     * Initialised with the object, before onCreate runs, so it is non-null when registered there;
     * logout errors are ignored.
     */
    private LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onLogoutSuccess() {
        	logoutCallBack();
         }
        @Override
        public void onLogoutError(String msg) {
         }
    };
	
	protected void initSDK(JSONObject obj){
		
	}
	
	protected  void accountLogin() {
		dorrevik.openLoginDialog(this, new CallbackListener<LoginInfo>() {
			@Override
			public void callback(int status, LoginInfo data) {
				// Only status 2000 with non-null data counts; any other status or null data
				// produces no callback at all.
				if (status == 2000) {
					if (data != null) {
						String mid = data.getUmid();
						String token = data.getToken();
						// The id is stored before the subclass callback, so getMid already returns
						// it inside onGotAuthorizationCode.
						setMid(mid);
						onGotAuthorizationCode(token,"");
					}
				}

			}
		});
	}
	
	protected void enterUserCenter(){
		dorrevik.openMemberCenterDialog(this);
	}
	
	protected void showBar(){
		dorrevik.showDorrevikIconAfterLogined(true);
	}
	
	protected void recharge(int coins,String groupId,String payType,String amount, 
			String otherInfo,String app_groupname,String app_uname,String productName,
			String body,String app_uid,String productId,String sign,String orderNo,String extern_data){
		// Coins convert to money at 10 per unit, e.g. 400 coins become 40.0.
		float payMoney=coins/10f;
		// The caller's productName is overwritten by a label from payType; a null or unknown
		// payType takes the final else, and payType "00" with 400 coins yields "400金币".
		if("00".equals(payType))
	    {
			productName = coins + "金币";
	    }
	    else if("01".equals(payType))
	    {
	    	productName = "月卡";
	    }
	    else if("02".equals(payType))
	    {
	    	productName = "福袋";
	    }
	    else if("03".equals(payType))
	    {
	    	// For "03" only 400 and 840 coins pick a label; any other amount keeps the caller's
	    	// productName.
	    	if(coins==400){
	    		productName = "30天超级月卡";
	    	}else if(coins==840){
	    		productName = "90天超级月卡";
	    	}
	    	
	    }
	    else
	    {
	    	productName = "道具";
	    }
		// The result callback is empty, so the payment status is not passed on.
		dorrevik.openPaymentDialog(this, payMoney, "1", productName, body, orderNo, extern_data, groupId, app_groupname, app_uid, app_uname, sign, new CallbackListener<String>() {
			@Override
			public void callback(int status, String data) {
			
			}
		});
	}
	/**
	 * 登出
	 */
	protected void doLogout(){
		dorrevik.logout(this);
	}
	
	
	@Override
	public void doExit() {
		// Without an SDK handle, for example after onDestroy, the exit dialog is skipped and the
		// game keeps running.
		if(dorrevik == null){
			return;
		}
		dorrevik.openExitDialog(this, new CallbackListener<String>() {

			@Override
			public void callback(int status, String data) {
				// Only status 2000 leads to exitGame; any other status leaves the game running.
				if(2000 == status) {
					exitGame();
				}
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (dorrevik != null) {
			dorrevik.resume(this);
		} 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (dorrevik != null) {
			dorrevik.pause();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dorrevik != null) {
			dorrevik.destroy();
			// Clearing the handle makes later lifecycle calls and doExit skip the SDK.
			dorrevik = null;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dorrevik != null) {
			dorrevik.onConfigurationChanged(newConfig);
		}
	}

	public String getMid() {
		return mid;
	}


	public void setMid(String mid) {
		this.mid = mid;
	}

	@Override
	public void handleInfonFromLua(JSONObject obj) {
		// A missing "type" key leaves the index at 0, so it dispatches as the first enum constant.
		int    typeIndex=0;
		try{
		 typeIndex=Integer.valueOf(obj.getString("type"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		// The number is an ordinal into fanctionType, so reordering that enum changes which
		// handler each value reaches; an index outside its range throws
		// ArrayIndexOutOfBoundsException.
		InterfaceAndroid.fanctionType type=InterfaceAndroid.fanctionType.values()[typeIndex];
		// Only the three role-data types are handled; any other type does nothing.
		switch (type) {
		
		case K_ENTER_THEGAMEHALL:{
			enterTheGameHall(obj);
		}
			break;
			
		case K_CREATE_NEWROLE:{
			createNewRole(obj);
		}
			break;
			
		case K_ROLE_LEVEL:{
			roleLevelUp(obj);
		}
			break;
		default:
			break;
		}
	}

	protected void enterTheGameHall(JSONObject obj) {
		try {
			// These four keys are required: a missing one throws JSONException, which is printed
			// and skips the upload, while appUlevel defaults to an empty string.
			String appUid = obj.getString("appUid");
			String appUname = obj.getString("appUname");
			String groupId = obj.getString("groupId");
			String groupName = obj.getString("groupName");
			String appUlevel = obj.optString("appUlevel");
			// The int argument 1 distinguishes this call from createNewRole (2) and roleLevelUp
			// (3), which send the same fields and fixed long values.
			dorrevik.submitGameRoleData(groupId, groupName, appUid, appUname, 1480747870001L, 1480747870001L, appUlevel, 1, new ResultListener() {
				@Override
				public void onResult(Object result) {
					System.out.println("上传成功");
					System.out.println(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void createNewRole(JSONObject obj) {
		try {
			String appUid = obj.getString("appUid");
			String appUname = obj.getString("appUname");
			String groupId = obj.getString("groupId");
			String groupName = obj.getString("groupName");
			String appUlevel = obj.optString("appUlevel");
			// Same required keys and upload as enterTheGameHall, sent with type value 2.
			dorrevik.submitGameRoleData(groupId, groupName, appUid, appUname, 1480747870001L, 1480747870001L, appUlevel, 2, new ResultListener() {
				@Override
				public void onResult(Object result) {
					System.out.println("上传成功");
					System.out.println(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void roleLevelUp(JSONObject obj) {
		try {
			String appUid = obj.getString("appUid");
			String appUname = obj.getString("appUname");
			String groupId = obj.getString("groupId");
			String groupName = obj.getString("groupName");
			String appUlevel = obj.optString("appUlevel");
			// Same required keys and upload as enterTheGameHall, sent with type value 3.
			dorrevik.submitGameRoleData(groupId, groupName, appUid, appUname, 1480747870001L, 1480747870001L, appUlevel, 3, new ResultListener() {
				@Override
				public void onResult(Object result) {
					System.out.println("上传成功");
					System.out.println(result);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * accountLogin calls this with the login token as code and an empty string as data.
	 */
	@Override
	public abstract void onGotAuthorizationCode(String code, String data);

}
