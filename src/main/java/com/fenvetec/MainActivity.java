/*
 * Hosts a single WebView screen that shows a splash image and then loads the portal page that
 * WebLauncher.loadPage builds from values kept in default SharedPreferences (DEVICEID,
 * DEVICE_TOKEN, p10 and the rate-us keys). The static webView field is shared with WebLauncher,
 * which loads URLs into it. The static active flag is set true in onCreate, onStart and onResume
 * and false in onPause, onStop and onDestroy, so network errors raise a dialog only while the
 * screen is in use. Each onResume re-registers the unlock receiver, rechecks the screen-lock state
 * and sends a connectivity GET; a success can lead to onNetworkAvailable, which starts token
 * registration and reloads the page. The device-code fetch and token registration report back
 * through the RegistrationListener and TokenCallback methods implemented here.
 */
package com.fenvetec;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.prirevex.secure.connection.DeviceCodeTask;
import com.prirevex.secure.connection.RegistrationListener;
import com.prirevex.secure.connection.TokenCallback;
import com.prirevex.secure.connection.TokenRegistrationTask;
import com.prirevex.secure.utils.AccessSource;
import com.prirevex.secure.utils.EncryptedIntentReader;
import com.prirevex.secure.utils.PhoneUnlockedReceiver;
import com.prirevex.secure.utils.WebLauncher;

import java.lang.reflect.Method;

import request.DeviceCodeRequest;
import web.bridge.JsBridge;

public class MainActivity extends AppCompatActivity implements RegistrationListener, TokenCallback, ProviderInstaller.ProviderInstallListener {

  /**
   * Channel ID passed to createNotificationChannel; on API 26+ a notification only lands in this
   * channel if it is posted with the same ID.
   */
  public static final String NOTIFICATION_CHANNEL_ID = "chanel";
  /**
   * Static so WebLauncher can load URLs into it; it is assigned in initWebView, and WebLauncher
   * skips loading while it is still null.
   */
  public static WebView webView;
  /**
   * Boxed, so it stays null until onCreate runs; onError checks for null before unboxing it.
   */
  public static Boolean active;
  /**
   * Single-Uri file-chooser callback, answered in onActivityResult on API 19 and below and then
   * cleared.
   */
  public static ValueCallback<Uri> uploadCallback;
  /**
   * Multi-Uri file-chooser callback, answered in onActivityResult on API 21 and above and then
   * cleared so it receives at most one value.
   */
  public static ValueCallback<Uri[]> filePathCallback;
  private ImageView splashView;
  /**
   * Request code for the Play Services error dialog shown by checkPlayServices.
   */
  private final Integer PLAY_SERVICES_REQUEST_CODE = 9000;
  private AccessSource accessSource;
  private String infinityId;
  private String titleTag;
  private String landingPage;
  private CustomChromeClient chromeClient;
  private CustomWebViewClient webViewClient;
  /**
   * Milliseconds the splash image stays up before loadWithSplash shows the WebView and loads the
   * page.
   */
  private final Integer splashDelayMillis = 1500;
  /**
   * Set by checkDeviceLockState only when a previous p10 value exists; onResume reloads the page
   * when it is true.
   */
  private boolean lockStateChanged = false;
  /**
   * Built once here and reused; onResume registers it and onPause unregisters it, so each
   * unregister follows a matching register.
   */
  private final PhoneUnlockedReceiver phoneUnlockedReceiver;
  /**
   * Created lazily in onResume, reused on later resumes and stopped in onDestroy.
   */
  private RequestQueue requestQueue;

  public MainActivity() {
    phoneUnlockedReceiver = new PhoneUnlockedReceiver();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // setting active to true
    active = true;

    // colouring the status bar
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(getResources().getColor(R.color.ColorPrimaryDark));
    }

    // rate us logic
    // no preferences stored yet means this is the first launch
    SharedPreferences prefManager = PreferenceManager.getDefaultSharedPreferences(this);
    // An empty preference store means first launch, because every later run finds at least the
    // keys written below.
    int count = prefManager.getAll().size();

    if (count <= 0) {
      // Seeds the rate-us flag and a zero launch count once; commit writes synchronously so both
      // values exist before any page load reads them.
      PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED", true).commit();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("LAUNCH_COUNT", 0).commit();
    }

    // for some old android devices
    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT_WATCH) {
      // Only below API 20; the result arrives in onProviderInstalled or onProviderInstallFailed,
      // both of which do nothing.
      ProviderInstaller.installIfNeededAsync(this, this);
    }

    fetchDeviceCode();
    // loadWithSplash, called inside initWebView, only schedules the page load, so readIntentExtras
    // on the next line still sets titleTag and landingPage well before the 1500 ms delay reads
    // them.
    initWebView();
    readIntentExtras();

    // Records p10 before the delayed first load so the URL already carries the current lock state.
    checkDeviceLockState(this);
    createNotificationChannel();

  }


  /***
   * Creates a notification channel
   */
  private void createNotificationChannel() {
    // Create the NotificationChannel, but only on API 26+ because
    // the NotificationChannel class is new and not in the support library
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = getString(R.string.channel_name);
      String description = getString(R.string.app_name);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
      channel.setDescription(description);
      // Register the channel with the system; you can't change the importance
      // or other notification behaviors after this
      NotificationManager notificationManager = getSystemService(NotificationManager.class);
      // Safe to call on every onCreate: creating a channel whose ID already exists does not add a
      // second channel.
      notificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Must run after both clients are constructed, which is why initWebView calls it last.
   */
  private void attachWebClients() {
    webView.setWebViewClient(webViewClient);
    webView.setWebChromeClient(chromeClient);
  }

  private void fetchDeviceCode() {
    DeviceCodeRequest deviceCodeRequest = new DeviceCodeRequest();
    // The portal.url system property, when set, replaces the default base URL.
    deviceCodeRequest.setUrl(System.getProperty("portal.url", "https://portal.example/mobile/") + "getdevicecode");
    deviceCodeRequest.setBody("");

    // DEVICEID is only written by onSuccess, so the device-code request is sent on every launch
    // until one response has been stored.
    if (!PreferenceManager.getDefaultSharedPreferences(this).contains("DEVICEID")) {
      DeviceCodeTask deviceCodeTask = new DeviceCodeTask(this, this);
      deviceCodeTask.setListener(this);
      deviceCodeTask.execute(deviceCodeRequest);
    } else {
      PreferenceManager.getDefaultSharedPreferences(this).getString("DEVICEID", "");
    }
  }

  /**
   * Turns the launch intent's extras into fields used by every loadPage call; accessSource stays
   * null when no source extra is present.
   */
  private void readIntentExtras() {
    // setting extra params
    if (getIntent().hasExtra("title_tag")) {
      this.titleTag = getIntent().getStringExtra("title_tag");
    } else {
      this.titleTag = "";
    }

    if (getIntent().hasExtra("landing_page")) {
      this.landingPage = getIntent().getStringExtra("landing_page");
    } else {
      this.landingPage = "";
    }

    // tells how the activity was opened, e.g. via a notification
    if (getIntent().hasExtra("activityAccesedVia")) {
      this.accessSource = (AccessSource) getIntent().getSerializableExtra("activityAccesedVia");
    }

    // if extras not found set it to empty
    if (this.titleTag == null) {
      this.titleTag = "";
    }
    if (this.landingPage == null) {
      this.landingPage = "";
    }
  }

  /**
   * Does nothing unless both views were found; otherwise hides the WebView behind the splash image
   * and loads the page after splashDelayMillis.
   */
  private void loadWithSplash() {

    if (splashView != null && webView != null) {


      splashView.setVisibility(View.VISIBLE);
      webView.setVisibility(View.GONE);

      final Handler splashHandler = new Handler();
      splashHandler.postDelayed(new Runnable() {
        @Override
        public void run() {

          webView.setVisibility(View.VISIBLE);
          String deviceToken = "";
          Boolean isAppOpenedViaNotification = false;
          // A stored DEVICE_TOKEN is the only thing that makes the notification flag true; without
          // one the token is empty and the flag false. infinityId is still null here unless
          // onNetworkAvailable has already run.
          if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).contains("DEVICE_TOKEN")) {
            deviceToken = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("DEVICE_TOKEN", "");
            isAppOpenedViaNotification = true;
            WebLauncher.loadPage(MainActivity.this, MainActivity.this, deviceToken, infinityId, isAppOpenedViaNotification, titleTag, landingPage, "");
          } else {
            deviceToken = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("DEVICE_TOKEN", "");
            isAppOpenedViaNotification = false;
            WebLauncher.loadPage(MainActivity.this, MainActivity.this, deviceToken, infinityId, isAppOpenedViaNotification, titleTag, landingPage, "");
          }
        }
      }, splashDelayMillis);
    }

  }


  /**
   * Finds the WebView, configures its settings and JavaScript bridge, starts the splash load,
   * installs the download handler and finally attaches both clients.
   */
  private void initWebView() {
    webView = findViewById(R.id.webview);
    webViewClient = new CustomWebViewClient(this, webView) {
      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
      }

      @Override
      public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      }
    };
    chromeClient = new CustomChromeClient(this, this);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setBuiltInZoomControls(false);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setDomStorageEnabled(true);

    // html to java bridge
    webView.addJavascriptInterface(new JsBridge(this), "Android");

    // Must be found before loadWithSplash, which returns without loading if splashView is null.
    splashView = findViewById(R.id.splashImgView);

    // shows the splash image, then loads the page after a delay
    loadWithSplash();

    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // A download starts only when storage permission is already held and the URL is http or
        // https; if permission is missing it is requested and this download is not queued.
        if (checkStoragePermission() && URLUtil.isNetworkUrl(url)) {
          DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

          request.allowScanningByMediaScanner();
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
          // Every download is saved as download.pdf in the public Downloads folder, whatever the
          // URL or mime type.
          request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download.pdf");
          DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
          dm.enqueue(request);
          Toast.makeText(MainActivity.this, getResources().getString(R.string.downloadingSpelling), Toast.LENGTH_SHORT).show();
        }
      }
    });

    attachWebClients();
  }

  /**
   * Stores whether a screen lock is set ("p10") and flags whether that state
   * changed since the last stored value.
   *
   * @param context
   */
  private void checkDeviceLockState(Context context) {
    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      if (keyguardManager.isDeviceSecure()) {
        // passcode or fingerprint or face unlock present
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("p10")) {
          if (PreferenceManager.getDefaultSharedPreferences(this).getString("p10", "").equalsIgnoreCase("Y")) {
            lockStateChanged = false;

          } else {
            lockStateChanged = true;
          }
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("p10", "Y").commit();
      } else {
        // pattern/PIN not set
        if (PreferenceManager.getDefaultSharedPreferences(this).contains("p10")) {
          if (PreferenceManager.getDefaultSharedPreferences(this).getString("p10", "").equalsIgnoreCase("N")) {
            lockStateChanged = false;

          } else {
            lockStateChanged = true;
          }
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("p10", "N").commit();
      }
    } else {
      // Below API 23 it asks the internal LockPatternUtils class by reflection for the password
      // quality; this branch writes p10 but never changes lockStateChanged.
      boolean result = false;
      Class lockPatternUtilsClass = null;
      Object lockPatternUtils = null;

      try {
        lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
        lockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class).newInstance(this);
        Method method = lockPatternUtilsClass.getMethod("getActivePasswordQuality");
        Object value = method.invoke(lockPatternUtils);
        int quality = ((Integer) value).intValue();
        // if return value is >= DPM.PASSWORD_QUALITY_SOMETHING
        // means pattern/pin/password is set
        result = (quality >= DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
        if (result) {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putString("p10", "Y").commit();
        } else {
          PreferenceManager.getDefaultSharedPreferences(this).edit().putString("p10", "N").commit();
        }
      } catch (Exception ex) {
        Log.e("reflectInternalUtils", "ex:" + ex.getMessage());
      }
    }
  }


  @Override
  public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {

  }

  /**
   * Reports network failures, including those from the connectivity request in onResume.
   */
  @Override
  public void onError(Exception e, String message) {
    // A certificate-path failure shows a dialog that cannot be dismissed and whose only button
    // finishes the activity and ends the process.
    if (e.getMessage().contains("CertPathValidatorException")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(false);
      builder.setMessage("Network Not Secure");
      builder.setTitle(getResources().getString(R.string.app_name));
      builder.setNeutralButton("EXIT",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  MainActivity.this.finish();
                  System.exit(0);
                }
              });

      builder.show();
    } else {
      // Other errors show the no-internet dialog only while active is true, so a failure that
      // arrives after onPause or onStop is only logged.
      if (active != null) {
        if (active) {

          NoInternetDialog noInternetDialog = new NoInternetDialog(this, getResources().getString(R.string.app_name), getResources().getString(R.string.noInternetErrorMsg),
                  getResources().getString(R.string.settingSpelling), getResources().getString(R.string.exitSpelling));
          noInternetDialog.show();

        } else {
          Log.d("MainActivity", "");
        }
      }
    }

  }

  /**
   * Stores the device code; apply updates the in-memory preferences at once, so fetchDeviceCode
   * skips the request on the next launch.
   */
  @Override
  public void onSuccess(String response) {
    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("DEVICEID", response).apply();
  }

  @Override
  public void onFailure(Exception e, String message) {

  }


  /**
   * Reached from the connectivity check when the WebView has no page or only shows a data:text
   * page.
   */
  @Override
  public void onNetworkAvailable(String response) {
    // Token registration runs only when Play Services is available; otherwise infinityId is not
    // read from the intent and stays as it was.
    if (checkPlayServices()) {
      // the infinity id may arrive encrypted in the intent extras

      EncryptedIntentReader encryptedIntentReader = new EncryptedIntentReader(this, this, getIntent());

      infinityId = encryptedIntentReader.getInfinityId();

      TokenRegistrationTask tokenRegistrationTask = new TokenRegistrationTask(MainActivity.this, MainActivity.this, infinityId);
      tokenRegistrationTask.setListener(new TokenResultListener(this, this));

      tokenRegistrationTask.execute();
    }
    String deviceToken = "";
    Boolean isAppOpenedViaNotification = false;

    // The page is reloaded only when a DEVICE_TOKEN is stored, and always with the notification
    // flag true.
    if (PreferenceManager.getDefaultSharedPreferences(this).contains("DEVICE_TOKEN")) {
      deviceToken = PreferenceManager.getDefaultSharedPreferences(this).getString("DEVICE_TOKEN", "");
      isAppOpenedViaNotification = true;

      WebLauncher.loadPage(this, this, deviceToken, infinityId, isAppOpenedViaNotification, titleTag, landingPage, "");
    }
  }

  /**
   * Check the device to make sure it has the Google Play Services APK. If
   * it doesn't, display a dialog that allows users to download the APK from
   * the Google Play Store or enable it in the device's system settings.
   */
  private boolean checkPlayServices() {
    // Any result other than SUCCESS returns false; for user-resolvable errors it also shows a
    // dialog and a notification and resets the rate-us launch count.
    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
    int result = googleAPI.isGooglePlayServicesAvailable(this);
    if (result != ConnectionResult.SUCCESS) {
      if (googleAPI.isUserResolvableError(result)) {
        googleAPI.getErrorDialog(this, result, PLAY_SERVICES_REQUEST_CODE).show();
        googleAPI.showErrorNotification(this, result);
        // resetting launch count
        WebLauncher.resetLaunchCount(this, this);
      }
      return false;
    }

    return true;
  }

  @Override
  public void onProviderInstalled() {

  }

  /**
   * Returns true when WRITE_EXTERNAL_STORAGE is granted or the API level is below 23; otherwise it
   * requests the permission with request code 1 and returns false at once, before the user
   * answers.
   */
  public boolean checkStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        Log.v("MainActivity", "Permission is granted");
        return true;
      } else {
        Log.v("MainActivity", "Permission is revoked");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
      }
    } else { //permission is automatically granted on sdk<23 upon installation
      Log.v("MainActivity", "Permission is granted");
      return true;
    }
  }

  /**
   * Empty, so granting the permission does not resume the download that asked for it.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
  }

  /**
   * Delivers a file-chooser result to whichever callback matches the API level.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Uri[] results = null;
      //Check if response is positive
      if (resultCode == RESULT_OK) {
        String dataString = intent != null ? intent.getDataString() : null;
        if (dataString != null) {
          results = new Uri[]{Uri.parse(dataString)};
        }
        if (filePathCallback != null) {
          filePathCallback.onReceiveValue(results);
        }
      }
      if (resultCode == RESULT_CANCELED) {
        if (filePathCallback != null) {
          filePathCallback.onReceiveValue(null);
        }
      }
    } else {
      // API 20 matches neither branch, so no callback is answered there, although both are still
      // cleared below.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
        if (resultCode == RESULT_OK) {
          String dataString = intent != null ? intent.getDataString() : null;
          Uri result = null;
          if (dataString != null) {
            result = Uri.parse(dataString);
          }
          if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
          }
        }
        if (resultCode == RESULT_CANCELED) {
          if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
          }
        }
      }
    }
    // Cleared for every result code, so a callback that was answered, or skipped for a code other
    // than OK or CANCELED, is never reused.
    uploadCallback = null;
    filePathCallback = null;
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onBackPressed() {
    // Back first walks the WebView history; only at its start does the activity's own back
    // handling apply.
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      // back press is blocked only when the rate us logic is enabled
      // and the launch count has reached 20
      if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RATE_US_LOGIC_SHOULD_BE_EXECUTED", false) &&
              PreferenceManager.getDefaultSharedPreferences(this).getInt("LAUNCH_COUNT", 0) >= 20) {
        // ignore back press
      } else {
        super.onBackPressed();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_exit: {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.app_name)).setMessage(getResources().getString(R.string.wantToExitSpelling))
                .setPositiveButton(getResources().getString(R.string.exitSpelling), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming exit ends the whole process rather than finishing the activity.
                    System.exit(0);
                  }
                })
                .setNegativeButton(getResources().getString(R.string.cancelSpelling), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                })
                .create();

        builder.show();

        return true;
      }
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Balances the registerReceiver call in onResume.
    unregisterReceiver(phoneUnlockedReceiver);
    active = false;
  }

  @Override
  protected void onResume() {
    super.onResume();

    // unlock and screen state actions
    IntentFilter keyguardFilter = new IntentFilter();
    keyguardFilter.addAction("android.intent.action.USER_PRESENT");
    keyguardFilter.addAction("android.intent.action.ACTION_SCREEN_ON");
    keyguardFilter.addAction("android.intent.action.ACTION_SCREEN_OFF");
    // Registered on every resume and removed on every pause.
    registerReceiver(phoneUnlockedReceiver, keyguardFilter);


    // If the lock state changed while the app was away and a token is stored, the page is reloaded
    // so its p10 parameter shows the new state.
    checkDeviceLockState(this);
    if (lockStateChanged) {
      String deviceToken = "";
      Boolean isAppOpenedViaNotification = true;

      if (PreferenceManager.getDefaultSharedPreferences(this).contains("DEVICE_TOKEN")) {
        deviceToken = PreferenceManager.getDefaultSharedPreferences(this).getString("DEVICE_TOKEN", "");

        WebLauncher.loadPage(this, this, deviceToken, infinityId, isAppOpenedViaNotification, titleTag, landingPage, "");
      }
    }

    // Set before the connectivity request so that a failure can show its dialog.
    active = true;

    // checking network connection

    if (requestQueue == null) {
      requestQueue = Volley.newRequestQueue(this);
    }
    // GET to the network.check.url system property or its default; only success or failure
    // matters, and the body is passed on to onNetworkAvailable.
    StringRequest stringRequest = new StringRequest(Request.Method.GET, System.getProperty("network.check.url", "https://www.google.com"),
            new Response.Listener<String>() {
              @Override
              public void onResponse(String response) {
                if (accessSource != null) {
                  webView.clearHistory();
                  // Opened via notification: reload with the flag true and clear accessSource so
                  // later resumes do not reload again; this path never reaches onNetworkAvailable.
                  // Without a stored token, accessSource stays set for the next resume.
                  switch (accessSource) {
                    case VIANOTIFICATION:
                      if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).contains("DEVICE_TOKEN")) {
                        String deviceToken = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("DEVICE_TOKEN", "");
                        WebLauncher.loadPage(MainActivity.this, MainActivity.this, deviceToken, infinityId, true, titleTag, landingPage, "");
                        accessSource = null;
                      }
                      return;
                    default: {
                      // Any other source continues only when the WebView has no URL or shows a
                      // data:text page, so a page already loaded is left alone.
                      if (webView.getUrl() != null && !webView.getUrl().contains("data:text")) {
                        return;
                      }
                    }
                  }
                } else {
                  if (webView.getUrl() != null && !webView.getUrl().contains("data:text")) {
                    return;
                  }
                }
                MainActivity.this.onNetworkAvailable(response);
              }
            }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // new Exception(error) takes error.toString() as its message, which onError searches for
        // the certificate failure text.
        MainActivity.this.onError(new Exception(error), error.toString());
      }
    });

    requestQueue.add(stringRequest);

    // initialising the access code marker
    if(!(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).contains("ACCESS_CODE_GENERATED"))){
      PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ACCESS_CODE_GENERATED", "*").commit();
    }else {
     String accessCode = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("ACCESS_CODE_GENERATED", "*");
     if(accessCode.equals("*")){
      // do nothing
     }else{
      PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ACCESS_CODE_GENERATED", "abcd").commit();
     }
    }

  }

  @Override
  protected void onStart() {
    super.onStart();

    active = true;
  }

  @Override
  protected void onStop() {
    super.onStop();
    active = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (requestQueue != null) {
      // Stopping the queue halts its dispatcher threads.
      requestQueue.stop();
    }

    active = false;
  }

}
