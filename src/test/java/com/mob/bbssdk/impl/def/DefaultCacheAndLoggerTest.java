/*
 * Checks DefaultCache and DefaultLogger under Robolectric. Values written through the shared
 * DefaultCache must be readable from a separately constructed instance. Long log messages must
 * reach android.util.Log in pieces. Debug mode must also print formatted messages to the stream
 * held in DefaultLogger's static systemPrintStream field.
 */
package com.mob.bbssdk.impl.def;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mob.bbssdk.InvalidUserException;
import com.mob.bbssdk.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DefaultCacheAndLoggerTest {

	@Test
	public void cacheKeepsValuesAcrossANewInstance() throws Exception {
		DefaultCache cache = DefaultCache.getInstance();
		// Before a user is stored, reading the buffered user throws InvalidUserException rather
		// than giving null.
		assertThrows(InvalidUserException.class, cache::getBufferedUser);
		cache.setAccessToken("t1");
		cache.setForumRealKey("key");
		cache.setCommonsDUID("duid");
		cache.setNewsOpenSettings(1);
		User user = new User();
		user.uid = 7;
		user.userName = "bob";
		cache.setBufferedUser(user);

		// This is a new instance, not the singleton, so the assertion below shows the values
		// outlive the object that wrote them.
		DefaultCache fresh = new DefaultCache();
		assertEquals(List.of("t1", "key", "duid", 1, 7L, "bob"), List.of(fresh.getAccessToken(), fresh.getForumRealKey(),
				fresh.getCommonsDUID(), fresh.getNewsOpenSettings(), fresh.getBufferedUser().uid, fresh.getBufferedUser().userName));
		// Changing the access token through the second instance makes the first one report no
		// buffered user. It gives null here, not an exception, so a stored user does not survive a
		// token change.
		fresh.setAccessToken("t2");
		assertNull(cache.getBufferedUser());
	}

	@Test
	public void loggerCutsLongMessagesIntoPieces() {
		DefaultLogger.prepare().d("x".repeat(899));
		DefaultLogger.prepare().w("y".repeat(1900));
		List<Integer> lengths = ShadowLog.getLogsForTag("BBSSDK").stream().map(item -> item.msg.length())
				.collect(Collectors.toList());
		// Pieces hold at most 900 characters: the 899-character message fits in one, while 1900
		// characters split into 900, 900 and the remaining 100.
		assertEquals(List.of(899, 900, 900, 100), lengths);
	}

	@Test
	public void debugModePrintsFormattedMessagesToTheConsole() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DefaultLogger.prepare();
		// The original stream is kept so the finally block can put it back. isDebug is reset there
		// too, so a failing call here does not leave later tests printing to the replaced stream.
		PrintStream console = ReflectionHelpers.getStaticField(DefaultLogger.class, "systemPrintStream");
		ReflectionHelpers.setStaticField(DefaultLogger.class, "systemPrintStream", new PrintStream(out, true));
		DefaultLogger.isDebug = true;
		try {
			DefaultLogger.prepare().d("a %s", "b");
			DefaultLogger.prepare().d(42);
		} finally {
			DefaultLogger.isDebug = false;
			ReflectionHelpers.setStaticField(DefaultLogger.class, "systemPrintStream", console);
		}
		// The first message is formatted with its args ("a %s" with "b" gives "a b"), the number
		// 42 is printed as its text, and each line ends with a newline.
		assertEquals("a b\n42\n", out.toString());
	}
}
