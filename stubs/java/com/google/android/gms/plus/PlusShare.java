// Stand-in for Google Play services' PlusShare (Google+ sharing), which no registry here serves.
// Only the members the app calls; getIntent gives a plain ACTION_SEND share Intent.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

	private PlusShare() {
	}

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);
		private String text = "";
		private Uri contentUrl;

		/**
		 * The activity is ignored here, while the real Builder uses it to set up its share intent.
		 */
		public Builder(Activity activity) {
		}

		public Builder setType(String type) {
			intent.setType(type);
			return this;
		}

		public Builder setText(CharSequence text) {
			this.text = text.toString();
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			contentUrl = uri;
			return this;
		}

		public Intent getIntent() {
			intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text : text + " " + contentUrl);
			return intent;
		}
	}
}
