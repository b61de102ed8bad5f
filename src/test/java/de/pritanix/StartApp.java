/*
 * Runs the app's start under Robolectric and prints every screen the start leads to, so a person
 * can read the run; nothing is asserted. start may first store a login taken from system
 * properties. It then builds the launcher activity and follows the chain of started activities,
 * opening and printing each one until no screen starts another. The print methods walk the content
 * view depth first and print only visible views. rowText joins a row's texts into one line, and
 * the controller tests reuse it for their page checks.
 */
package de.pritanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.pritanix.controller.StartViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start with Robolectric as its host: mvn -B test -Dtest=StartApp [-Demail=... -Dpassword=...].
 * Launches StartViewController as the launcher does, follows each screen the app opens and prints it.
 */
public class StartApp extends PortalTestBase {

	@Test
	public void start() {
		// Without the email property no login is saved, so the run takes the logged-out path; a
		// missing password property becomes the empty string.
		String email = System.getProperty("email");
		if (email != null) {
			saveLogin(email, System.getProperty("password", ""));
		}
		Activity screen = Robolectric.buildActivity(StartViewController.class).setup().get();
		idle();
		print(screen);
		// Each pass asks only the screen opened last for its next started activity. If an earlier
		// screen started more than one activity, the later ones are never opened.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			screen = open(next);
			print(screen);
		}
	}

	static void print(Activity screen) {
		System.out.println("=== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
		// The tab line is printed only for support action bars that hold at least one tab.
		if (screen instanceof ActionBarActivity && ((ActionBarActivity) screen).getSupportActionBar().getTabCount() > 0) {
			ActionBar bar = ((ActionBarActivity) screen).getSupportActionBar();
			StringBuilder tabs = new StringBuilder("tabs:");
			for (int i = 0; i < bar.getTabCount(); i++) {
				tabs.append(" [").append(bar.getTabAt(i).getText()).append("]");
			}
			System.out.println(tabs);
		}
		// android.R.id.content is the root of the activity's own layout, so window decoration is
		// not printed.
		print(screen.findViewById(android.R.id.content), "  ");
	}

	static void print(View view, String indent) {
		// A view that is invisible or gone is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The order of checks matters: a ListView is also a ViewGroup and an EditText is also a
		// TextView. An empty EditText prints its hint in brackets, and an empty plain TextView
		// prints nothing.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			System.out.println(indent + "list of " + list.getAdapter().getCount() + ":");
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "  - " + rowText(row(list, i)));
			}
		} else if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
			System.out.println(indent + "[" + ((EditText) view).getHint() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	public static String rowText(View row) {
		// Any TextView, which includes buttons and edit fields, returns its text as is, even when
		// that text is empty.
		if (row instanceof TextView) {
			return ((TextView) row).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		// A view that is neither a TextView nor a ViewGroup, such as an image, yields "".
		// Visibility is checked on each child but never on the row passed in. For example,
		// children "A", "" and "B" give "A | B".
		for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
			String part = rowText(((ViewGroup) row).getChildAt(i));
			if (part.length() > 0 && ((ViewGroup) row).getChildAt(i).getVisibility() == View.VISIBLE) {
				text.append(text.length() > 0 ? " | " : "").append(part);
			}
		}
		return text.toString();
	}
}
