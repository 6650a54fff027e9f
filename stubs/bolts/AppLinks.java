// Stand-in for the Bolts library's AppLinks (app-link helper of the Facebook SDK, which can't be had here).
package bolts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Reads the target URL an app link put on the launching intent. */
public final class AppLinks {
	public static Uri getTargetUrlFromInboundIntent(Context context, Intent intent) {
		Bundle appLinkData = intent.getBundleExtra("al_applink_data");
		if (appLinkData == null) {
			return null;
		}
		String targetUrl = appLinkData.getString("target_url");
		return targetUrl != null ? Uri.parse(targetUrl) : null;
	}
}
