// Part of the phone stand-in: one session of the start command on Robolectric. It starts the app,
// then reads one command a line from standard input and prints the screen
// after each one.
package phone;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneSession {
	public static void main(String[] args) {
		Result result = new JUnitCore().run(PhoneSession.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		Phone phone = new Phone();
		phone.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			boolean more;
			try {
				more = phone.command(line);
			} catch (RuntimeException e) {
				System.out.println("error: " + e);
				continue;
			}
			System.out.print(phone.screen());
			if (!more) {
				break;
			}
		}
		System.out.flush();
	}
}
