package com.quaretix.lightspeedbrowser.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import cz.msebera.android.httpclient.conn.util.InetAddressUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quaretix.lightspeedbrowser.R;
import com.quaretix.lightspeedbrowser.activity.BrowserApp;
import com.quaretix.lightspeedbrowser.download.DownloadHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BrowserUtils {

    private static Bitmap webpageIcon;
    private static Bitmap darkWebpageIcon;

    private BrowserUtils() {
    }

    public static int dpToPx(final int dp) {
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    public static Intent createEmailIntent(final Context context, final String mailto,
            final String subject, final String body, final String cc) {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {mailto});
        email.putExtra(Intent.EXTRA_TEXT, body);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_CC, new String[] {cc});
        email.setType("message/rfc822");
        return email;
    }

    public static Bitmap getWebpageIcon(final Resources resources, boolean isDarkModeSet) {
        if (isDarkModeSet) {
            if (darkWebpageIcon == null) {
                darkWebpageIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_webpage_dark);
            }
            return darkWebpageIcon;
        } else {
            if (webpageIcon == null) {
                webpageIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_webpage);
            }
            return webpageIcon;
        }
    }

    public static Bitmap addPadding(final Bitmap source) {
        final int pad = BrowserUtils.dpToPx(4);
        final Bitmap dest = Bitmap.createBitmap(source.getWidth() + pad, source.getHeight() + pad,
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dest);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        canvas.drawBitmap(source, pad / 2, pad / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    @SuppressLint("SimpleDateFormat")
    public static File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, /* prefix */
        ".jpg", /* suffix */
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        /* directory */
        );
    }

    public static String extractHost(String url) {
        boolean secure = url.startsWith("https://");

        final int firstSlash = url.indexOf('/', 8);
        if (firstSlash != -1) {
            url = url.substring(0, firstSlash);
        }

        String host = null;
        try {
            final URI uri = new URI(url);
            host = uri.getHost();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        if (host == null || host.isEmpty()) {
            host = url;
        } else if (secure) {
            host = "https://" + host;
        } else if (host.startsWith("www.")) {
            host = host.substring(4);
        }

        return host;
    }

    public static void downloadFile(final Activity activity, final String url, final String userAgent, final String contentDisposition,
            final boolean isPrivate) {
        String filename = URLUtil.guessFileName(url, null, null);
        DownloadHandler.onDownloadStart(activity, url, userAgent, contentDisposition, null, isPrivate);
        Log.i("Lightning", "Downloading" + filename);
    }

    public static void clearCache(final Context context) {
        try {
            final File dir = context.getCacheDir();
            if ((dir != null) && dir.isDirectory()) {
                BrowserUtils.deleteRecursive(dir);
            }
        } catch (Exception x) {
            // ignore
        }
    }

    public static void showToast(final Context context, final String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message).setCancelable(true).setPositiveButton(context.getResources().getString(R.string.action_ok),
                new NoOpClickListener());
        AlertDialog ad = alertDialog.create();
        ad.show();
    }

    public static void trackEvent(final String event, final Context cxt) {
    	trackEventWithBrowser(event, cxt, false);
    }
    public static void trackEventFull(final String event, final Context cxt, final String eventSource, final Map<String,String> map, final boolean includeBrowser) {
    	Log.d("debug","in track event");
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
        String uuid = sharedPreferences.getString("key_uuid", null);
        String statsUrl = sharedPreferences.getString("key_stats_url", "https://stats.example/appevent");

        String osApi = Integer.toString(Build.VERSION.SDK_INT); // API Level
        String device = Uri.encode(Build.DEVICE); // Device
        String model = Uri.encode(Build.MODEL); // Model
        String product = Uri.encode(Build.PRODUCT); // Product

        int screenHeight = cxt.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = cxt.getResources().getDisplayMetrics().widthPixels;

        String heightContent = Integer.toString(screenHeight);
        String widthContent = Integer.toString(screenWidth);

        if (uuid != null && !uuid.isEmpty()) {
        	Log.d("debug",uuid);
          String uuidUrl = statsUrl + "?uuid=" + uuid + "&event=" + Uri.encode(event) + "&src=LightningBrowser&appversion=2.0&OS_API_Level=" + osApi
        		  + "&Device=" + device + "&deviceModel=" + model + "&Product=" + product + "&screenWidth="  + widthContent + "&screenHeight=" + heightContent;
          if (includeBrowser) {
        	  final ResolveInfo info = BrowserResolver.getDefaultBrowser((BrowserApp)cxt.getApplicationContext());
              if (info != null) {
            	  String currentBrowser = String.valueOf(info.loadLabel(cxt.getPackageManager()));
            	  try {
					uuidUrl += "&currentbrowser=" + URLEncoder.encode(currentBrowser,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
              } else {
            	  uuidUrl += "&currentbrowser=none";
              }
          }
          if (eventSource != null) {
        	  uuidUrl += "&eventsource=" + Uri.encode(eventSource);
          }
          if (!(map == null || map.size() == 0)) {
        	  StringBuilder urlBuilder = new StringBuilder (uuidUrl);
              List<String> keys = new ArrayList<String>(map.keySet()); 
              for(int i=0; i < keys.size(); i++) {
            	  String key = keys.get(i);
            	  String value = map.get(key);
            	  try {
					urlBuilder.append("&").append(key).append("=").append(URLEncoder.encode(value,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
              }
              uuidUrl = urlBuilder.toString();
          }
          Log.d("trackevent", uuidUrl);
          AsyncHttpClient client = new AsyncHttpClient();
          client.setURLEncodingEnabled(false);
          client.get(uuidUrl, new RequestParams(), new TrackEventResponseHandler());
        } else {
        	final String randomUUID = UUID.randomUUID().toString().replaceAll("-", "");
        	Log.d("debug",randomUUID);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("key_uuid", randomUUID);
            editor.commit();
            String uuidUrl = statsUrl + "?uuid=" + randomUUID + "&event=" + Uri.encode(event) + "&src=LightningBrowser";
            Log.d("debug",uuidUrl);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setURLEncodingEnabled(false);
            client.get(uuidUrl, new RequestParams(), new NewUuidTrackResponseHandler());

        }

    }
    public static void trackEventWithSource(final String event, final Context cxt, final String eventSource, final boolean includeBrowser) {
    	trackEventFull(event, cxt, eventSource, null, includeBrowser);
    }
    public static void trackEventWithBrowser(final String event, final Context cxt, final boolean includeBrowser) {
    	trackEventWithSource(event, cxt, null, includeBrowser);
    }
	public static void trackSearch(final String searchTerms, final String autoSuggest, final Context cxt) {
		Log.d("debug", "in track search");
		 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cxt);
         String uuid = sharedPreferences.getString("key_uuid", null);
         String statsUrl = sharedPreferences.getString("key_stats_url", "https://stats.example/appevent");

         String searchTerm = searchTerms;
 		try {
 			searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
 		} catch (UnsupportedEncodingException e) {
 			e.printStackTrace();
 		}        
		
         String osApi = Integer.toString(Build.VERSION.SDK_INT); // API Level
         String device = Uri.encode(Build.DEVICE); // Device
         String model = Uri.encode(Build.MODEL); // Model
         String product = Uri.encode(Build.PRODUCT); // Product

         int screenHeight = cxt.getResources().getDisplayMetrics().heightPixels;
         int screenWidth = cxt.getResources().getDisplayMetrics().widthPixels;

         String heightContent = Integer.toString(screenHeight);
         String widthContent = Integer.toString(screenWidth);

         if (uuid != null && !uuid.isEmpty()) {
        	String uuidUrl = statsUrl + "?uuid=" + uuid + "&event=Search&remoteIp=" + getLocalIpAddress()
        			+ "&src=LightningBrowser&searchTerm="+searchTerm+"&appversion=2.0&OS_API_Level=" + osApi
        			+ "&Device=" + device + "&deviceModel=" + model + "&Product=" + product + "&screenWidth="  + widthContent
        			+ "&screenHeight=" + heightContent;
         if (autoSuggest != null) {
        	 uuidUrl += "&searchType=" + Uri.encode(autoSuggest);
         }
         Log.d("searchurltrack", uuidUrl); 
         AsyncHttpClient client = new AsyncHttpClient();
         client.setURLEncodingEnabled(false);
         client.get(uuidUrl, new RequestParams(), new SearchTrackResponseHandler());
         } else {
         	final String randomUUID = UUID.randomUUID().toString().replaceAll("-", "");
         	Log.d("debug",randomUUID);
             SharedPreferences.Editor editor = sharedPreferences.edit();
             editor.putString("key_uuid", randomUUID);
             editor.commit();
             String uuidUrl = statsUrl + "?uuid=" + randomUUID + "&event=Search&remoteIp=" + getLocalIpAddress()
        			+ "&src=LightningBrowser&searchTerm="+searchTerm+"&appversion=2.0&OS_API_Level=" + osApi
        			+ "&Device=" + device + "&deviceModel=" + model + "&Product=" + product + "&screenWidth="  + widthContent
        			+ "&screenHeight=" + heightContent;
        if (autoSuggest != null) {
        	 uuidUrl += "&searchType=" + Uri.encode(autoSuggest);
         }

             Log.d("debug",uuidUrl);
             AsyncHttpClient client = new AsyncHttpClient();
             client.setURLEncodingEnabled(false);
             client.get(uuidUrl, new RequestParams(), new SearchUuidTrackResponseHandler());

         }
	}

    public static boolean deleteRecursive(final File file) {
        boolean ret = false;
        if ((file != null) && file.isDirectory()) {
            for (final String name : file.list()) {
                // stop at the first child that cannot be deleted
                if (!BrowserUtils.deleteRecursive(new File(file, name))) {
                    return ret;
                }
            }
        }
        if ((file != null) && file.delete()) {
            ret = true;
        }
        return ret;
    }
    
    public static String getLocalIpAddress() {
        try {
          for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
              InetAddress inetAddress = enumIpAddr.nextElement();
              if (!inetAddress.isLoopbackAddress()) {
                String ipAddress = inetAddress.getHostAddress();
                if (InetAddressUtils.isIPv4Address(ipAddress)) {
                  return ipAddress;
                }
              }
            }
          }
        } catch (SocketException e) {
        }
        return "0.0.0.0";
      }
    
    // Returns the URL up to and including the "//" after the scheme
    public static String getSchemePrefix(String url) {
    	return url.substring(0, url.indexOf('/') + 2);    	    	
    }
    
    public static String[] splitSeparator(String urlToSplit) {
  		return urlToSplit.split("\\|\\$\\|SEPARATOR\\|\\$\\|");
  	}

}
