/*
 * Bridges the native game layer and the SDK wrapped by the base activity: native calls arrive as
 * JSON-taking methods such as login, pay and exit, which forward to base-class helpers. Results go
 * back to native through AndroidNDKHelper messages, with login outcomes sent as receiveLoginInfo
 * and logout as receiveCallBack. A static instance, set in onCreate, lets static entry points such
 * as showToolBar and getUserid reach the live activity. onCreate also registers this activity as
 * the native message receiver and initialises the CMGEInvoke singleton, which onDestroy shuts
 * down.
 */
package com.platform.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.platform.main.sdk.invoke.CMGEInvoke;
import com.platform.main.sdk.src.SdkBaseActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SdkBaseActivity {
	/**
	 * Assigned in onCreate; the static methods below dereference it, so calling them before
	 * onCreate throws NullPointerException.
	 */
	private static MainActivity instance = null;
	/**
	 * Created in the constructor, so it is bound to the looper of the thread that constructs the
	 * activity, which is where showToolBar runs showBar.
	 */
	private Handler mHandler;
	
	
	
	public MainActivity() {
		this.mHandler = new Handler();
	}
	
	
	public static void showToolBar(){
		// Posting through the handler runs showBar 200 ms later on the handler's thread instead of
		// on the caller's thread.
		instance.mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				instance .showBar();
			}
		}, 200);
	}
	
	public static String getPlatformName(){
		return "Android_dl";
	}

	public static boolean isLogin()
	{
		return false;
	}
	
	public void pause(JSONObject obj){
		Log.v("SampleSelector", "传过来的参数是 : ");
	}
	
	public static String getUserid(){
		// Returns the member id the base class stores on a successful login, so it is null until a
		// login succeeds.
		return instance.getMid();
	}
	
	@Override 
	  public void login(JSONObject obj){
		  super.accountLogin();
	  }
	
	  public void logout(JSONObject obj){
		  super.doLogout();
	  }
	  @Override 
	  public void logout(){
		  super.doLogout();
	  }
	  
	  @Override
	  public  void exit(JSONObject obj){
		  super.doExit();
	  }
	  
	  
	  @Override
	  public  void pay(JSONObject json) {
		  try { 
			  // coins and groupId are required: a missing key throws JSONException, which the
			  // catch below prints before returning without a payment; payType, amount and
			  // otherInfo stay null when absent.
			  int coins=Integer.parseInt(json.getString("coins"));
			  String groupId=json.getString("groupId");
			  String payType = null;
			  String amount=null;
			  String otherInfo =null;
			  if(json.has("payType"))
			     payType = json.getString("payType");
			  if(json.has("amount"))
			     amount = json.getString("amount");
			  if(json.has("otherInfo"))
			     otherInfo = json.getString("otherInfo");
			  
			  // optString falls back to an empty string for a missing key, unlike the null
			  // defaults above.
			  String app_uid=json.optString("roleId");
			  String app_uname=json.optString("appUname");
			  String app_groupname=json.optString("groupName");
			  String productName=json.optString("productName");
			  String body=json.optString("body");
			  String productId=json.optString("productId");
			  String sign=json.optString("cpSign");
			  String orderNo=json.optString("cpOrder");
			  String extern_data=json.optString("extInfo");
			  // The productName passed here is replaced inside recharge by a label chosen from
			  // payType.
			  super.recharge(coins, groupId, payType, amount, 
					  otherInfo, app_groupname, app_uname, productName, body, app_uid, productId, sign, orderNo,extern_data);
		
		  } catch (JSONException e) { 
			  e.printStackTrace(); 
		  }
		  
	  }
	  
	  public  void askPlayerInfo(JSONObject obj){
	  } 
	  public  void antiAddictionQuery(JSONObject obj){
	  } 
	  
	  protected MainActivity getInstance(){
		  return instance;
	  }

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        instance=this;
	        // Makes this activity the receiver for messages from the native side.
	        AndroidNDKHelper.SetNDKReciever(this);
			CMGEInvoke.getInstance().init(this, "<APP_KEY>", "<APP_ID>",
					"<GAME_CODE>", "当乐");
	    }
	 
	 @Override
    public void onDestroy() {
		 // The SDK singleton is shut down before super.onDestroy, which then destroys and clears
		 // the base class's own SDK handle.
		 CMGEInvoke.getInstance().onDestroy();
		super.onDestroy();
	}

	public Cocos2dxGLSurfaceView onCreateView() {
			Cocos2dxGLSurfaceView glSurfaceView =new Cocos2dxGLSurfaceView(this);
			// Requests RGB565 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
			// buffer.
			glSurfaceView.setEGLConfigChooser(5,6,5,0,16,8);
			return glSurfaceView;
		}

	@Override
	public void onGotAuthorizationCode(String code,String data) {
			// A null or empty token counts as a failed login: only a toast appears and nothing is
			// sent to native.
			if(TextUtils.isEmpty(code) ){
				Toast.makeText(MainActivity.this, "登陆失败(2-201)", Toast.LENGTH_LONG).show();	
			}else{
				// Success goes to native with the token as sid and state "0"; onGotError sends the
				// same message with an empty sid and state "1" and ignores its code.
				JSONObject loginInfo=new JSONObject();
				try {
					loginInfo.put("sid", code);
					loginInfo.put("state", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", loginInfo);
			}	
	}
	
	@Override
	public void onGotError(int code) {
		JSONObject loginInfo=new JSONObject();
		try {
			loginInfo.put("sid", "");
			loginInfo.put("state", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AndroidNDKHelper.SendMessageWithParameters("receiveLoginInfo", loginInfo);
	}
	
	@Override
	public void getUserInfo(String path) {
		
		// If a put fails, the partly filled object is still passed to handleCrash as a JSON
		// string.
		JSONObject messageTable = new JSONObject();
		try {
			messageTable.put("functionName", "handleCrash");
			messageTable.put("pl", "dangle");
			messageTable.put("os", "android");
			messageTable.put("gn", "sanguo");
			messageTable.put("dumpPath",path);
			
		} catch (Exception e) {
			Log.e("sanguo", "an error occured when collect crash info", e);
		}
		handleCrash(messageTable.toString());
	}
	
	@Override
	public void logoutCallBack(){
		JSONObject messageTable = new JSONObject();
		try {
			messageTable.put("functionName", "logout");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached from the base class's logout listener after a successful logout.
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", messageTable);
	}
	
	@Override
	public  void initialize(JSONObject obj) {
		super.initSDK(obj);
	}
	public void enterPlatform(JSONObject obj){
		super.enterUserCenter();
	}
	@Override
	public String getPlatform() {
		
		return "dangle";
	}
	
	public void openCMGECustomerService(JSONObject obj){
		System.out.println("openCMGECustomerService:"+obj.toString());
		String serverid = obj.optString("groupId");
		String server = obj.optString("groupName");
		String roleid = obj.optString("appUid");
		String rolename = obj.optString("appUname");
		String rolegrade = obj.optString("appUlevel");
		String vip = obj.optString("appUvip");
		// An empty VIP level becomes "0" before parsing; any other non-numeric value still throws.
		if (vip.equals("")) {
			vip="0";
		}
		// The first argument is roleid prefixed with "dangle", and the VIP level is parsed to an
		// int only here.
		CMGEInvoke.getInstance().show(
				"dangle" + roleid, "0", "", serverid,
				server, rolename, roleid, rolegrade, Integer.parseInt(vip));
	}
}
