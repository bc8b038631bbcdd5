/*
 * Launches the game's activity from its launcher intent under Robolectric and checks what it sends
 * to the native game and to the channel SDK. Because the stubs log rather than act, the helpers
 * read those logs back: sent parses the JSON tables logged under AndroidNDKHelper for one message
 * name, and sdkCalls collects the Dorrevik calls. click presses a button on the latest AlertDialog
 * and idles the main looper. Every test begins signed out with an empty log.
 */
package com.platform.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<? extends Activity> controller;
	private MainActivity activity;

	/** Starts the app as Android does, from the launcher intent, with nobody signed in. */
	@Before
	public void launch() throws Exception {
		// Finds the activity class through the manifest's launcher entry instead of naming it;
		// setup takes the activity through create, start and resume.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.mivino.legendstd.dl");
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		activity = (MainActivity) controller.get();
		activity.logout(new JSONObject());
		ShadowLog.clear();
	}

	/** The tables sent to the game under that name. */
	private static List<JSONObject> sent(String name) throws Exception {
		List<JSONObject> tables = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
			// The stub logs the message name, one space, then the JSON, so that prefix is removed
			// before parsing.
			if (item.msg.startsWith(name + " ")) {
				tables.add(new JSONObject(item.msg.substring(name.length() + 1)));
			}
		}
		return tables;
	}

	/** The one table sent to the game under that name. */
	private static JSONObject sentOnce(String name) throws Exception {
		List<JSONObject> tables = sent(name);
		// Fails the test unless exactly one table was sent under that name.
		assertEquals(1, tables.size());
		return tables.get(0);
	}

	private static List<String> sdkCalls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Dorrevik")) {
			calls.add(item.msg);
		}
		return calls;
	}

	private static void click(int button) {
		getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper.
		shadowOf(getMainLooper()).idle();
	}

	private static String dialogMessage() {
		return shadowOf(getLatestAlertDialog()).getMessage().toString();
	}

	private void signIn(String account) {
		activity.login(new JSONObject());
		((EditText) shadowOf(getLatestAlertDialog()).getView()).setText(account);
		click(BUTTON_POSITIVE);
	}

	private static JSONObject player() throws Exception {
		return new JSONObject().put("groupId", "s1").put("groupName", "一区").put("appUid", "u1")
				.put("appUname", "赵云").put("appUlevel", "12");
	}

	@Test
	public void startShowsTheGameView() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void crashTableReachesTheGame() throws Exception {
		activity.getUserInfo("/sdcard/crash.dmp");
		JSONObject table = sentOnce("receiveCallBack");
		assertEquals("handleCrash", table.getString("functionName"));
		assertEquals("/sdcard/crash.dmp", table.getString("dumpPath"));
	}

	@Test
	public void loginErrorReachesTheGame() throws Exception {
		activity.onGotError(3);
		JSONObject reply = sentOnce("receiveLoginInfo");
		assertEquals("", reply.getString("sid"));
		assertEquals("1", reply.getString("state"));
	}

	@Test
	public void loginSendsTheTokenOfTheAccountSignedIn() throws Exception {
		// Cancelling and then signing in with an empty name both fail in the stub; the test then
		// expects an empty authorization code to show a toast and send the game no reply.
		activity.login(new JSONObject());
		click(BUTTON_NEGATIVE);
		signIn("");
		activity.onGotAuthorizationCode("", "");
		assertEquals("登陆失败(2-201)", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("receiveLoginInfo").isEmpty());

		// The stub hands back a random UUID as the token for a non-empty name, which is why the
		// test checks only that sid is not empty.
		signIn("player1");
		assertEquals("player1", MainActivity.getUserid());
		JSONObject reply = sentOnce("receiveLoginInfo");
		assertEquals("0", reply.getString("state"));
		assertFalse(reply.getString("sid").isEmpty());
	}

	@Test
	public void logoutTellsTheGameOnlyWhenSignedIn() throws Exception {
		// With nobody signed in, the stub reports a logout error, and the test expects nothing to
		// reach the game.
		activity.logout(new JSONObject());
		assertTrue(sent("receiveCallBack").isEmpty());
		signIn("player1");
		activity.logout(new JSONObject());
		assertEquals("logout", sentOnce("receiveCallBack").getString("functionName"));
	}

	@Test
	public void memberCentreNamesTheAccount() {
		// The stub's member-centre dialog prints the signed-in account, so this checks that
		// sign-in reached the stub.
		signIn("player2");
		activity.enterPlatform(new JSONObject());
		assertTrue(dialogMessage().contains("player2"));
	}

	@Test
	public void toolBarShowsAfterItsDelay() {
		// Expects the toolbar call to be posted with a delay, which 200 ms of looper time is
		// enough to run.
		MainActivity.showToolBar();
		assertTrue(sdkCalls().isEmpty());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(List.of("showDorrevikIconAfterLogined true"), sdkCalls());
	}

	@Test
	public void payAsksForTheAmountAndProductOfThePayType() throws Exception {
		// Each case gives coins, payType and the expected dialog start. The amount is coins over
		// ten, so "95" gives 9.5. The product comes from payType: "03" names a card only at 400 or
		// 840 coins and otherwise keeps the order's own name, while "09" or a missing type gives
		// 道具.
		String[][] cases = { { "95", "00", "9.5 95金币" }, { "300", "01", "30.0 月卡" }, { "60", "02", "6.0 福袋" },
				{ "400", "03", "40.0 30天超级月卡" }, { "840", "03", "84.0 90天超级月卡" }, { "500", "03", "50.0 礼包" },
				{ "10", "09", "1.0 道具" }, { "10", null, "1.0 道具" } };
		for (String[] c : cases) {
			JSONObject order = new JSONObject().put("coins", c[0]).put("groupId", "s1")
					.put("productName", "礼包").put("cpOrder", "o-7").put("payType", c[1]);
			activity.pay(order);
			assertEquals(c[2] + "\norder o-7", dialogMessage());
			click(BUTTON_POSITIVE);
		}
		// Closing the stub's payment dialog reports a failure, and the test expects nothing sent
		// to the game and the activity left running.
		assertTrue(ShadowLog.getLogsForTag("AndroidNDKHelper").isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitClosesOnlyWhenConfirmed() {
		activity.exit(new JSONObject());
		click(BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		activity.exit(new JSONObject());
		click(BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void roleDataIsSubmittedWithTheKindOfItsType() throws Exception {
		// Types "0", "1" and "2" are expected to give kinds 1, 2 and 3, and a missing type to give
		// 1.
		String[][] cases = { { "0", "1" }, { "1", "2" }, { "2", "3" }, { null, "1" } };
		for (String[] c : cases) {
			ShadowLog.clear();
			activity.handleInfonFromLua(player().put("type", c[0]));
			assertEquals(List.of("submitGameRoleData [s1, 一区, u1, 赵云, 1480747870001, 1480747870001, 12, "
					+ c[1] + "]"), sdkCalls());
		}
		// Removing any one of these four fields is expected to stop the submission, so no SDK call
		// is logged.
		for (String field : new String[] { "appUid", "appUname", "groupId", "groupName" }) {
			ShadowLog.clear();
			JSONObject role = player().put("type", "1");
			role.remove(field);
			activity.handleInfonFromLua(role);
			assertTrue(sdkCalls().isEmpty());
		}
	}

	@Test
	public void lifecycleReachesTheSdk() {
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The expected list has no extra pause or destroy around the configuration change, and
		// stop reaches the SDK as nothing at all.
		controller.pause().resume().configurationChange(landscape);
		controller.pause().stop().destroy();
		List<String> calls = new ArrayList<>();
		for (String call : sdkCalls()) {
			// Only the method name is kept, because the stub logs objects whose text varies from
			// run to run.
			calls.add(call.split(" ")[0]);
		}
		assertEquals(List.of("pause", "resume", "onConfigurationChanged", "pause", "destroy"), calls);
	}

	@Test
	public void customerServiceOpensThePageOfThePlayer() throws Exception {
		JSONObject player = player().put("appUvip", "3");
		activity.openCMGECustomerService(player);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri page = intent.getData();
		// userId is expected to be the player's appUid with "dangle" in front of it.
		assertEquals("dangleu1", page.getQueryParameter("userId"));
		assertEquals("s1", page.getQueryParameter("serverId"));
		assertEquals("一区", page.getQueryParameter("serverName"));
		assertEquals("赵云", page.getQueryParameter("roleName"));
		assertEquals("u1", page.getQueryParameter("roleId"));
		assertEquals("12", page.getQueryParameter("roleGrade"));
		assertEquals("3", page.getQueryParameter("vip"));
		player.remove("appUvip");
		activity.openCMGECustomerService(player);
		// Without appUvip, the page is expected to receive vip=0.
		assertEquals("0", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("vip"));
	}
}
