/*
 * Both tests start from the launcher and check the activity that follows the splash: with no login
 * it is StartupActivity, and after registering and logging in it is MainActivity.
 */
package com.norvero;

import com.norvero.activity.MainActivity;
import com.norvero.activity.StartupActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** 任务 1：从清单的启动界面开始，闪屏 600 ms 后按登录状态进入 */
public class StartTest extends AppTestBase {
	@Test
	public void loggedOutReachesStartup() throws Exception {
		assertEquals(StartupActivity.class, startFromLauncher().getClass());
	}

	@Test
	public void loggedInReachesMain() throws Exception {
		String phone = newPhone();
		newUser(phone, "secret1", "小明", 1);
		logIn(phone, "secret1");
		assertEquals(MainActivity.class, startFromLauncher().getClass());
	}
}
