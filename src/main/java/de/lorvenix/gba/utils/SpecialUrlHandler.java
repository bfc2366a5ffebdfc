package de.lorvenix.gba.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.zxing.integration.android.IntentIntegrator;
import com.theartofdev.edmodo.cropper.CropImage;

import de.tellavio.component.member.ProfileActivationRequest;
import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.GbaDateFormatter;
import de.lorvenix.gba.activities.CameraOverlayPhotoActivity;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.activities.YouTubeVideoFullScreenActivity;
import de.lorvenix.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.gba.event.AudioServiceEvent;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.ListEntry;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.component.ComponentReference;
import de.lorvenix.portal.dto.component.ComponentType;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import pub.devrel.easypermissions.EasyPermissions;

public class SpecialUrlHandler
{
	public static String lastQRActivator;
	/**
	 * File that processCameraResult(Intent) post-processes, reads and sends to the page.
	 */
	private static File lastfile;
	private static WebView caller;
	private static String lastImageId;

	public static final int IMAGE_CHOOSER_RESULT = 6543;
	public static final int CAMERA_RESULT = 8112;

	public static boolean canHandle(String url)
	{
		if(StringUtils.isEmpty(url))
		{
			return false;
		}

		if(url.endsWith("pdf") || url.startsWith("pdf://"))
		{
			return true;
		}
		else if(url.startsWith("mailto:"))
		{
			return true;
		}
		else if(url.startsWith("tel:"))
		{
			return true;
		}
		else if(url.startsWith("intent://"))
		{
			return true;
		}
		else if(url.startsWith("youtube://"))
		{
			return true;
		}
		else if (url.startsWith("whatsapp://"))
		{
			return true;
		}
		else if (url.startsWith("zoomus://"))
		{
			return  true;
		}
		else if (url.startsWith("poi://"))
		{
			return true;
		}
		else if (url.startsWith("nav://"))
		{
			return true;
		}
		else if (url.startsWith("sms://"))
		{
			return true;
		}
		else if (url.startsWith("geo://"))
		{
			return true;
		}
		else if (url.startsWith("qractivate://"))
		{
			return true;
		}
		else if (url.startsWith("pinactivate://"))
		{
			return true;
		}
		else if (url.startsWith("silentactivate://"))
		{
			return true;
		}
		else if (url.startsWith("event://"))
		{
			return true;
		}
		else if (url.startsWith("ext://"))
		{
			return true;
		}
		else if (url.startsWith("imgselect://"))
		{
			return true;
		}
		else if (url.startsWith("codescanner://"))
		{
			return true;
		}
		else if (url.startsWith("cameraoverlay://"))
		{
			return true;
		}
		else if (url.startsWith("profile-activation://"))
		{
			return true;
		}
		else if (url.startsWith("directchat://"))
		{
			return true;
		}
		else if (url.startsWith("broadcast://"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 *
	 * @return returns true if we should handle the event with the default handler of the webview
	 */
	public static boolean handle(final String url, String title, Activity activity, WebView callingWebView)
	{
		GbaApplication app = (GbaApplication)activity.getApplicationContext();

		if(url.endsWith("pdf") && !url.startsWith("ext://") && !url.startsWith("pdf://"))
		{
			app.setActivityStarted(true);
			openInCromeTab(activity, Uri.parse(url));
			return false;
		}
		else if (url.startsWith("pdf://"))
		{
			app.setActivityStarted(true);
			openInCromeTab(activity, Uri.parse(StringUtils.removeStart(url, "pdf://")));
			return false;
		}
		else if(url.startsWith("ext://"))
		{
			app.setActivityStarted(true);
			String callurl = StringUtils.removeStart(url, "ext://");
			if(StringUtils.isEmpty(callurl))
			{
				return true;
			}
			else
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(callurl)));
			}
		}
		else if(url.startsWith("mailto:"))
		{
			app.setActivityStarted(true);
			// Only the recipient and subject are carried over; see newMailToIntent.
			MailTo mt = MailTo.parse(url);
			activity.startActivity(newMailToIntent(mt));
		}
		else if(url.startsWith("tel:"))
		{
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

			try
			{
				app.setActivityStarted(true);
				activity.startActivity(dialIntent);
			}
			catch (SecurityException e)
			{
				// The launch failed, so the flag set just before is cleared again and a toast is
				// shown.
				app.setActivityStarted(false);
				app.showToast(activity, "Notwendige Berechtigung fehlt!", Gravity.CENTER);
			}

			return false;
		}
		else if(url.startsWith("youtube://"))
		{
			// ermittle videoid
			String videoid = StringUtils.removeStart(url, "youtube://");

			if (YouTubeIntents.canResolvePlayVideoIntent(app))
			{
				Intent i = new Intent(activity, YouTubeVideoFullScreenActivity.class);
				i.putExtra(YouTubeVideoFullScreenActivity.VIDEO_ID, videoid);
				app.setActivityStarted(true);
				activity.startActivity(i);
			}
			else
			{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoid));
				app.setActivityStarted(true);
				activity.startActivity(i);
			}
		}
		else if(url.startsWith("intent://"))
		{
			app.setActivityStarted(true);

			// ermittle url
			String ardurl = StringUtils.removeStart(url, "intent://");

			// starte activity
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + ardurl));
			activity.startActivity(i);

		}
		else if (url.startsWith("whatsapp://"))
		{
			String message = StringUtils.removeStart(url, "whatsapp://send?text=");
		    Intent shareIntent = new Intent(Intent.ACTION_SEND);
		    shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		    shareIntent.setType("text/plain");

		    //Target Whatsapp:
		    shareIntent.setPackage("com.whatsapp");

		    //Start the activity
			try
			{
				activity.startActivity(shareIntent);
				// The flag is set only after startActivity returns, so when the target package is
				// missing (the launch throws) it stays unchanged and a toast is shown.
				app.setActivityStarted(true);
			}
			catch (Throwable t)
			{
				app.showToast(activity, "kein Whatsapp installiert", Gravity.CENTER);
			}
		}
		else if (url.startsWith("zoomus://"))
		{
			Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			try
			{
				activity.startActivity(shareIntent);
				app.setActivityStarted(true);
			}
			catch (Throwable t)
			{
				app.showToast(activity, "kein Zoom installiert", Gravity.CENTER);
			}
		}
		else if (url.startsWith("nav://"))
		{
			// Navigation stays inside the app, so the flag is cleared rather than set.
			app.setActivityStarted(false);

			// open page clicked

	    	// check if we got arguments
	    	String componentName = StringUtils.removeStart(url, "nav://");
	    	String componentArgs = null;

	    	if(componentName.contains("?"))
	    	{
	    		int argskey = componentName.indexOf("?");
	    		componentArgs = componentName.substring(argskey + 1);
	    		componentName = componentName.substring(0, argskey);
	    	}

	    	// nested lists
	    	if(activity instanceof ListDetailActivity)
	    	{
	    		// finish
	    		((ListDetailActivity)activity).finishAndSwitchToComponent(componentName);
	    	}
	    	else
	    	{
		    	// schicke switch to page an gba application
		    	SelectComponentEvent e = new SelectComponentEvent(componentName);
		    	// Only this path forwards the query part; inside ListDetailActivity the switch is
		    	// made by component name alone.
		    	e.args = componentArgs;
		    	app.getEventBus().post(e);
	    	}
		}
		else if (url.startsWith("geo://"))
		{
			app.setActivityStarted(true);

			// Create a Uri from an intent string. Use the result to create an Intent.
			Uri gmmIntentUri = Uri.parse("geo:" + StringUtils.removeStart(url, "geo://"));

			// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// Make the Intent explicit by setting the Google Maps package
			mapIntent.setPackage("com.google.android.apps.maps");

			activity.startActivity(mapIntent);
		}
		else if (url.startsWith("sms://"))
		{
			app.setActivityStarted(true);

			String data = StringUtils.removeStart(url, "sms://");
			String[] parts = data.split("/");

			Uri smsUriTo = Uri.parse("smsto:" + parts[0]);
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUriTo);
			if (parts.length > 1)
			{
				smsIntent.putExtra("sms_body", parts[1]);
			}
			activity.startActivity(smsIntent);
		}
		else if (url.startsWith("poi://"))
		{
			app.setActivityStarted(true);

			// component entries event
			String data = StringUtils.removeStart(url, "poi://");
			String component = data.split("/")[0];
			String slug = data.split("/")[1];
			app.getEventBus().post(new OpenListDetailEvent(component, slug));
		}
		else if (url.startsWith("pinactivate://"))
		{
			/**
			 * aktiviere via PIN Dialog
			 */
			final String key = StringUtils.removeStart(url, "pinactivate://");

			// No started flag is set because the dialog stays in this activity; the key is final
			// so the click listener can capture it, and the PIN is read only when the positive
			// button is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Get the layout inflater
			LayoutInflater inflater = activity.getLayoutInflater();

			final View dialogView = inflater.inflate(R.layout.pin_activation_dialog, null);

			builder.setView(dialogView);
			builder.setPositiveButton(activity.getText(R.string.activation_button_label), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String pin = ((EditText)dialogView.findViewById(R.id.activation_pin)).getText().toString();
					// The activation event carries the key plus two args in order: the type
					// TYPE_PIN, then the entered text, which may be empty.
					LoadComponentEvent e = new LoadComponentEvent(ComponentActivator.ComponentActivatorResponse.class, key);
					e.args.add(ComponentActivator.TYPE_PIN);
					e.args.add(pin);
					app.getEventBus().post(e);
				}
			});

			builder.show();
		}
		else if (url.startsWith("qractivate://"))
		{
			app.setActivityStarted(true);

			String key = StringUtils.removeStart(url, "qractivate://");
			IntentIntegrator qrIntegrator = new IntentIntegrator(activity);
			// Stored before the scan starts because the scan result arrives later through the
			// activity, not through this call.
			lastQRActivator = key;
			qrIntegrator.setDesiredBarcodeFormats("QR_CODE");
			qrIntegrator.setPrompt("");
			qrIntegrator.initiateScan();
		}
		else if (url.startsWith("codescanner://"))
		{
			IntentIntegrator qrIntegrator = new IntentIntegrator(activity);
			qrIntegrator.setDesiredBarcodeFormats("QR_CODE");
			qrIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
			qrIntegrator.setPrompt("");

			qrIntegrator.setBeepEnabled(true);

			// The marker "script" in place of a key marks this scan as a general code scan rather
			// than an activation.
			lastQRActivator = "script";
			qrIntegrator.initiateScan();
		}
		else if (url.startsWith("silentactivate://"))
		{
			String key = StringUtils.removeStart(url, "silentactivate://");
			// Activates at once with type TYPE_SILENT and no further argument, without any dialog
			// or scan.
			LoadComponentEvent e = new LoadComponentEvent(ComponentActivator.ComponentActivatorResponse.class, key);
			e.args.add(ComponentActivator.TYPE_SILENT);
			app.getEventBus().post(e);
		}
		else if(url.startsWith("event://"))
		{
			// lade aus der Url den base64 string
			String base64 = StringUtils.removeStart(url, "event://");

			// de-serialise data
			byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
			// The payload is Base64 of a JSON object, decoded with the platform default charset;
			// Gson fills a raw map whose values are strings, booleans, numbers or nested maps and
			// lists.
			String json = new String(decodedBytes);
			Gson gson = new GsonBuilder().create();
			HashMap<String, Object> data = gson.fromJson(json, HashMap.class);

			// create calendar event object
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setData(CalendarContract.Events.CONTENT_URI);
			// Objects.toString with a null default passes null for absent keys instead of the text
			// "null".
			intent.putExtra(CalendarContract.Events.TITLE, Objects.toString(data.get("title"), null));

			boolean allDay = false;
			// Accepts "true" in any letter case or a JSON boolean; any other value or type leaves
			// allDay false.
			if(data.containsKey("allDay"))
			{
				if(data.get("allDay") instanceof String)
				{
					allDay = Boolean.valueOf((String)data.get("allDay"));
				}
				else if(data.get("allDay") instanceof Boolean)
				{
					allDay = (Boolean)data.get("allDay");
				}
			}

			intent.putExtra(CalendarContract.Events.ALL_DAY, allDay);
			intent.putExtra(CalendarContract.Events.DESCRIPTION, Objects.toString(data.get("snippet"), null));
			intent.putExtra(CalendarContract.Events.EVENT_LOCATION, Objects.toString(data.get("address"), null));

			if(data.containsKey("rrule"))
			{
				intent.putExtra(CalendarContract.Events.RRULE, data.get("rrule").toString());
			}

			if(data.containsKey("start"))
			{
				// start and end are given to GbaDateFormatter.parseEventDate and passed as epoch
				// milliseconds.
				Date date = GbaDateFormatter.parseEventDate(data.get("start").toString());
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, date.getTime());
			}

			if(data.containsKey("end"))
			{
				Date date = GbaDateFormatter.parseEventDate(data.get("end").toString());
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, date.getTime());
			}

			app.setActivityStarted(true);
			activity.startActivity(intent);
		}
		else if (url.startsWith("profile-activation://"))
		{
			String code = StringUtils.removeStart(url, "profile-activation://");
			// The success string resource travels with the code so whoever handles the request can
			// show it.
			ProfileActivationRequest request = new ProfileActivationRequest(code, R.string.userprofile_qr_code_direct_activation_success);
			app.getEventBus().post(request);
		}
		else if (url.startsWith("directchat://"))
		{
			// Reads the project specification cached in the Paper book "global" under the class's
			// simple name; without one nothing is opened.
			ProjectSpecification spec = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);

			if(spec == null)
			{
				return false;
			}

			String targetUsername = StringUtils.removeStart(url, "directchat://");

			// Only the first component of type Chat is selected, with the target user passed
			// along; with no chat component the link does nothing.
			for(ComponentReference ref: spec.getComponents())
			{
				if(ref.getType().equals(ComponentType.Chat))
				{
					SelectComponentEvent e = new SelectComponentEvent(ref.getName(), targetUsername);
					app.getEventBus().post(e);
					break;
				}
			}

		}
		else if (url.startsWith("imgselect://"))
		{
			// Both are kept even when permissions are still missing, so a later result can reach
			// the right page and slot.
			caller = callingWebView;
			lastImageId = StringUtils.removeStart(url, "imgselect://");

			// Missing permissions only trigger the request; this call does not open the chooser
			// afterwards.
			if (!EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), MainActivity4.CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			else
			{
				app.setActivityStarted(true);

				// camera as additional option, if available
				final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is offered only when some app resolves ACTION_IMAGE_CAPTURE;
				// otherwise the chooser lists gallery sources alone.
				final Intent[] cameraIntents = captureIntent.resolveActivity(activity.getPackageManager()) != null
						? new Intent[]{captureIntent} : null;

				// image chooser
				final Intent galleryIntent = new Intent();
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");

				// Chooser of filesystem options.
				final Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
				chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);
				chooserIntent.putExtra(Intent.EXTRA_TITLE, "Bildquelle auswählen");
				// The chooser result returns to the activity under IMAGE_CHOOSER_RESULT, and its
				// data is what processSelectedImageResult expects.
				activity.startActivityForResult(chooserIntent, IMAGE_CHOOSER_RESULT);
			}
			return false;
		}
		else if (url.startsWith("cameraoverlay://"))
		{
			// With both permissions granted the overlay camera opens; otherwise only the
			// permission request is made.
			if (EasyPermissions.hasPermissions(activity, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				Intent i = new Intent(activity, CameraOverlayPhotoActivity.class);
				app.setActivityStarted(true);
				activity.startActivity(i);
				return false;
			}
			else
			{
				EasyPermissions.requestPermissions(activity, activity.getString(R.string.resourceuploadfragment_camera_rationale), MainActivity4.CAMERA_PERMISSION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		else if (url.startsWith("broadcast://"))
		{
			String action = StringUtils.removeStart(url, "broadcast://");
			String addParams = null;

			if(action.contains("?"))
			{
				int index = action.indexOf('?');
				addParams = action.substring(index);
				addParams = addParams.substring(5);
				action = action.substring(0, index);
			}

			AudioServiceEvent e = new AudioServiceEvent();
			e.setAction(action);

			if(addParams != null)
			{
				e.setUrl(addParams);
			}

			app.getEventBus().post(e);
		}
		else
		{
			// Any URL not matched above is opened as a content page in ListDetailActivity, titled
			// with the link title.
			app.setActivityStarted(true);

	    	// open list detail view
	    	openUrlInActivity(activity, url, title);
		}

		return false;
	}

	public static void processCameraResult(GbaApplication app, CropImage.ActivityResult result)
	{
		try
		{
			InputStream is = app.getContentResolver().openInputStream(result.getUri());
			byte[] data = IOUtils.toByteArray(is);
			String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
			// The Base64 text uses only letters, digits, "+", "/" and "=", so it can sit inside
			// the single-quoted literal; the id goes through escapeJsString.
			caller.loadUrl("javascript:onImageResult('" + escapeJsString(lastImageId) + "', '" + base64 + "')");
		}
		catch (Exception e)
		{
			Log.e(SpecialUrlHandler.class.getSimpleName(), "Error:", e);
		}
	}

	private static String escapeJsString(String value)
	{
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-')
			{
				sb.append(c);
			}
			else
			{
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public static void processCameraResult(Intent result)
	{
		try
		{
			// CameraHelper is called on lastfile first, and the file is read only after it
			// returns.
			CameraHelper.processCameraResult(lastfile, 900, 600, 90);

			// antworte dem aufrufenden controller
			byte[] data = FileUtils.readFileToByteArray(lastfile);
			String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
			// Unlike the crop path, this reply always uses the fixed id "bild1" instead of
			// lastImageId.
			caller.loadUrl("javascript:onImageResult('bild1', '" + base64 + "')");
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Handles three result shapes in turn: a ClipData selection, a single data Uri, or a camera
	 * thumbnail in the extras; each ends by starting the crop screen.
	 */
	public static void processSelectedImageResult(Activity activity, Intent data)
	{
		if (data.getClipData() != null)
		{
			ClipData clipData = data.getClipData();

			if (clipData.getItemCount() > 0)
			{
				// With several images picked, only the first is cropped; this path requests 500 by
				// 500, the others 1000 by 1000.
				CropImage.activity(clipData.getItemAt(0).getUri())
						.setRequestedSize(500, 500)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);
			}

			return;
		}
		else if (data.getClipData() == null && data.getDataString() != null)
		{
			if (data.getDataString() != null)
			{
				CropImage.activity(data.getData())
						.setRequestedSize(1000, 1000)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);
			}

			return;
		}
		else
		{
			// camera result
			try
			{
				// A capture without an output file returns a small Bitmap under the extra "data";
				// it is saved to the media store so the crop screen gets a content Uri.
				Bitmap myBitmap = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

				String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), myBitmap, "Title", null);

				CropImage.activity(Uri.parse(path))
						.setRequestedSize(1000, 1000)
						.setActivityTitle("Bild anpassen")
						.setAllowRotation(true)
						.start(activity);
			}
			catch(Throwable t)
			{
				Log.e("IMAGE", "error obtaining image data", t);
			}
		}
	}

	public static void openInCromeTab(Activity parent, Uri url)
	{
		// google chrome custom tabs
		CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

		// and launch the desired Url with CustomTabsIntent.launchUrl()
		customTabsIntent.launchUrl(parent, url);
	}

	/**
	 * The URL and title travel as a ListEntry in the extra "listEntry", and the activity is
	 * started for a result under ListDetailActivity.REQUEST_CODE.
	 */
	public static void openUrlInActivity(Activity parent, String url, String title)
	{
		Intent intent = new Intent(parent, ListDetailActivity.class);

		ListEntry e = new ListEntry();
		e.setTitle(title);
		e.setContentUrl(url);

		intent.putExtra("listEntry", e);

		parent.startActivityForResult(intent, ListDetailActivity.REQUEST_CODE);
	}

	/**
	 * Only the recipient and subject of the parsed mailto link are copied; any body or copy
	 * recipients are not carried over.
	 */
	public static Intent newMailToIntent(MailTo mt)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this

		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
		intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());

		return intent;
	}
}
