/*
 * Runs the MRGS service only after GDPR consent is known, and forwards the activity lifecycle to
 * it from then on. onCreate asks the process-wide consent object for the agreement status. Its
 * asynchronous callback either starts the service at once or marks consent as pending. A pending
 * prompt waits for reportGameStarted. Acceptance then arrives through gameGDPRAccepted or the
 * userHasAcceptedGDPR delegate callback. Either path leads to startWithGDPRAccepted, which sets
 * the flags, records the agreement and does the one-time service setup. The game polls waitGDPR,
 * needShowGameGDPR and isGDPRAccepted, which read the flags under m_gdpr_sync.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import app.gdpr.GdprHolder;

import com.GHL.Log;

import app.core.AppInfo;
import app.core.AppLifecycleListener;
import app.core.Prefs;
import app.core.ServiceConfig;
import app.core.UncaughtExceptionLogger;
import app.core.VersionClassNames;
import app.core.MessageHandler;
import app.core.SendBufferTask;
import app.core.StatsSender;
import app.core.UserManager;
import app.core.MessageCallback;
import app.core.LazyInstance;
import app.core.ActivityStartHandler;
import app.core.JsonUtils;
import app.core.MrgLog;
import app.core.ModuleNames;
import app.core.ModuleRegistry;
import app.core.Reflection;

import advertising.id.AdvertisingIdManager;
import advertising.id.AdvertisingIdProvider;
import advertising.id.google.GoogleAdvertisingIdProvider;
import advertising.id.huawei.HuaweiAdvertisingIdProvider;
import app.lifecycle.ActivityTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import ru.pelraro.mrgservice.MRGSBroadcastReceiver;
import ru.pelraro.mrgservice.MRGSGDPR;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSMyTracker;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.gdpr.MRGSGDPRImpl;

public abstract class MRGSActivity extends BaseActivity implements MRGSGDPR.Delegate
{
  private final String TAG = "MRGSActivity";

  /* MRG SDK */
  private MRGSGDPR mrgs_gdpr;
  /**
   * Consent state. has_status means the agreement check has answered, and accepted means the
   * service may run. wait_game_start defers the prompt until reportGameStarted.
   */
  private boolean m_game_GDPR_supported = false, m_GDPR_accepted = false, m_GDPR_has_status = false, m_gameStarted = false, m_GDPR_wait_game_start = false;

  /**
   * Monitor for the consent flags, so that the query methods see has_status and accepted change
   * together.
   */
  private Object m_gdpr_sync = new Object();

  /**
   * Subclasses supply the app id. It is used for the agreement check, for recording the agreement
   * and for service setup, and it must be non-empty for setup to proceed.
   */
  abstract public String get_MRGS_appId();

  /**
   * Must be non-empty, or startWithGDPRAccepted logs an error and skips the rest of the setup.
   */
  abstract public String get_MRGS_appSecret();

  public void onCreate(Bundle savedInstanceState)
  {
    /* Required to initialize the load of the native library */
    ensureLoadLibrary();

    // The consent object is created only on first use, so a recreated activity reuses the same
    // instance.
    if ( GdprHolder.instance == null )
      GdprHolder.instance = new MRGSGDPRImpl();

    mrgs_gdpr = GdprHolder.instance;

    // Each creation clears the already-accepted marker and turns on the country check before the
    // status request is sent.
    mrgs_gdpr.setWasAlreadyAccepted(false);
    mrgs_gdpr.setCheckCountry(true);

    // A new instance starts out waiting: waitGDPR returns true until the status callback has run.
    m_GDPR_has_status = false;
    m_GDPR_accepted = false;
    m_game_GDPR_supported = false;

    final String app_id = get_MRGS_appId().toString();

    Log.i(TAG, "onCreate " + mrgs_gdpr.getAcceptedVersion(this));

    // super.onCreate runs after the consent object is ready but before the asynchronous check,
    // whose callback may come after onStart has already skipped the service start.
    super.onCreate(savedInstanceState);

    mrgs_gdpr.checkAgreementStatus(this, app_id, true, new MRGSGDPR.AsyncStatusCallback()
     {
      @Override
      public void onAsyncStatus(boolean shouldShowGDPR)
      {
        Log.i("activity", "shouldShowGDPR: " + shouldShowGDPR);
        // true means consent must still be obtained, so startup waits. false starts at once with
        // userAccepted set to false, and starts the service session that onStart skipped.
        if (shouldShowGDPR)
          startWithoutGDPRAccepted();
        else
        {
          startWithGDPRAccepted(false);
          MRGService.getInstance().onStart();
        }
       }
     });
  }

  @Override
  public void onStart()
  {
    Log.i(TAG,"MRGSActivity onStart");
    super.onStart();

    // Before consent the service session is not started here. Each consent path calls MRGService
    // onStart itself.
    if ( m_GDPR_accepted )
    {
      Log.i(TAG,"MRGService onStart");
      MRGService.getInstance().onStart();
    }
    else
      Log.i(TAG,"MRGService onStart skip");
  }

  @Override
  public void onStop()
  {
    super.onStop();

    // Mirrors onStart, so a stop is sent only for a session that onStart would also have started.
    if ( m_GDPR_accepted )
      MRGService.getInstance().onStop();
  }

  public void addMetricMyStat(int id, int target, int clientId, int objectId)
  {
    try
    {
      // Exceptions from the metric call are logged rather than thrown to the caller.
      JsonUtils.addMetric(id, target, clientId, objectId);
      Log.d("mr", "id:" + id + " obj:" + objectId);
    }
    catch ( Exception e )
    {
      Log.e("mr ", e.toString());
    }
  }

  public void externalStatPurchase(String itemId, String packageName, String skuName)
  {
    JsonUtils.addPurchase(itemId, packageName, skuName);
  }

  public void flushMyStat()
  {
    try
    {
      MRGSMyTracker.getInstance().flush();
    }
    catch ( Exception e )
    {
      Log.e("mr", e.toString());
    }
  }

  public void gameGDPRAccepted()
  {
    Log.i(TAG, "gameGDPRAccepted");

    // Service setup creates Handlers bound to the current thread, so it goes through
    // syncRunOnUiThread rather than running on the calling thread.
    syncRunOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        startWithGDPRAccepted(true);
        MRGService.getInstance().onStart();
      }
    });
  }

  public boolean getCCPAStatus()
  {
    synchronized ( m_gdpr_sync )
    {
      // A stored value of 0 means accepted. setCCPAStatus writes 0 for accepted and 1 for
      // declined, so any other stored value reads as false.
      if ( mrgs_gdpr.getCCPAUserPreference(this) == 0 )
        return true;
      else
        return false;
    }
  }

  public boolean isGDPRAccepted()
  {
    synchronized ( m_gdpr_sync )
    {
      // True only after a status exists and it is acceptance. Both flags are false before the
      // check answers.
      return m_GDPR_has_status && m_GDPR_accepted;
    }
  }

  public void loginMyStatUser(String userId, boolean register)
  {
    try
    {
      // The user id is set before tracking. When register is true, registration is tracked before
      // login.
      UserManager.getInstance().setUserId(userId);
      if ( register )
      {
        MRGSMyTracker.getInstance().trackRegistrationEvent();
      }

      MRGSMyTracker.getInstance().trackLoginEvent();
    }
    catch ( Exception e )
    {
      Log.e("mr", e.toString());
    }
  }

  public boolean needShowCCPA()
  {
    synchronized ( m_gdpr_sync )
    {
      return mrgs_gdpr.isUnderCCPA(this);
    }
  }

  public boolean needShowGameGDPR()
  {
    synchronized ( m_gdpr_sync )
    {
      // True while consent is known to be pending: startWithoutGDPRAccepted has set the status but
      // nothing has accepted yet.
      return m_GDPR_has_status && !m_GDPR_accepted;
    }
  }

  public void setCCPAStatus(boolean accepted)
  {
    if ( accepted )
      mrgs_gdpr.setCCPAUserPreference(this, 0);
    else
      mrgs_gdpr.setCCPAUserPreference(this, 1);
  }

  public void setGameGDPRSupported()
  {
    Log.i(TAG, "setGameGDPRSupported");

    // Once set, showGDPR shows nothing, and the game must show its own dialog and report the
    // result through gameGDPRAccepted.
    m_game_GDPR_supported = true;
  }

  public void showGDPR()
  {
    Log.i(TAG, "showGDPR");

    // The delegate is registered only for the default agreement. Its result arrives in
    // userHasAcceptedGDPR or errorShowingAgreement.
    if ( !m_game_GDPR_supported )
    {
      Log.i(TAG, "show default GDPR");

      mrgs_gdpr.setDelegate(this);
      mrgs_gdpr.showDefaultAgreement(this, get_MRGS_appId());
    }
  }

  /**
   * Marks consent accepted, then initialises the service at most once per process. The static
   * MRGService.initCalled flag guards this. A repeated call only logs an error.
   */
  public void startWithGDPRAccepted(boolean userAccepted)
  {
    Log.i(TAG, "startWithGDPRAccepted");

    // The flags are set before setup, so isGDPRAccepted and onStart see acceptance even if later
    // setup fails or throws.
    synchronized ( m_gdpr_sync )
    {
      m_GDPR_has_status = true;
      m_GDPR_accepted = true;
    }
    // userAccepted is false when the check reported that no prompt was needed, and true after an
    // explicit acceptance.
    mrgs_gdpr.recordAgreement(this, false, userAccepted, get_MRGS_appId().toString());

    String appId = get_MRGS_appId();
    String appSecret = get_MRGS_appSecret();

    // A second call, such as one from a recreated activity, skips all setup.
    if ( MRGService.initCalled )
    {
      MrgLog.logError("Initialization method was called more than once!");
      LazyInstance.getInstance();
    }
    else
    {
      MRGService.initCalled = true;
      long startTime = System.currentTimeMillis();
      MrgLog.ensureInitialized();
      LazyInstance.getInstance();
      MrgLog.logDebug(String.format("MRGS Initialization (%s:%s)", "4.5.2", "11313"));
      // The application context, not the activity, is stored statically. The activity itself is
      // kept in the instance below.
      MRGService.setAppContext(getApplicationContext());
      MRGService.getInstance();

      // Setup continues only if getInstance produced an instance. Otherwise only the timing is
      // logged.
      if ( MRGService.instance != null )
      {
        // An empty id or secret stops setup with an error log, but initCalled stays true, so setup
        // is not retried.
        if ( appId != null && !appId.equals("") && appSecret != null && appSecret.length() != 0 )
        {
          MRGService.instance.activity = this;
          MRGService.delegate = null;
          AppInfo.getInstance().appId = appId;
          AppInfo.getInstance().appSecret = appSecret;

          MRGService service = MRGService.instance;
          service.trackingEnabled = false;
          service.config = new ServiceConfig();
          // A failed config load is only logged. getOptions is still used, and an empty options
          // bundle later leaves the advertising ID provider unset.
          if ( !MRGService.instance.config.load(MRGService.appContext) )
            MrgLog.logVerbose("MRGService.service can not read MRGService.xml!!!");

          MrgLog.logDebug("MRGService.service options bundle is empty. Got from settings file");
          Bundle options = MRGService.instance.config.getOptions();
          MrgLog.logDebug("MRGService.service sdkBundle bundle is empty. Got from settings file");

          Bundle sdkBundle = service.config.sdkBundle;
          service.applyOptions(options);

          MrgLog.ensureInitialized();

          // the provider is chosen by the "billing" option
          boolean canInitProvider;
          // Empty options, or options with no billing key, leave AdvertisingIdManager.INSTANCE
          // unassigned.
          if ( options.isEmpty() )
          {
            MrgLog.logVerbose(AdvertisingIdManager.TAG + " cannot init, cause options is empty");
            canInitProvider = false;
          }
          else if ( options.containsKey("billing") )
            canInitProvider = true;
          else
          {
            MrgLog.logVerbose(AdvertisingIdManager.TAG + " cannot init, cause billing type not found");
            canInitProvider = false;
          }

          if ( canInitProvider )
          {
            // Only the one literal billing value selects the first provider. Any other value,
            // including a non-string, selects the other.
            AdvertisingIdProvider provider = "huawei".equals(options.get("billing")) ? new HuaweiAdvertisingIdProvider()
                    : new GoogleAdvertisingIdProvider();
            AdvertisingIdManager.INSTANCE = new AdvertisingIdManager(provider);
          }

          // load and init the optional modules found in the class path
          ModuleRegistry registry = service.lifecycleListeners;
          // Modules are discovered only when the registry is empty, so a registry that is already
          // filled is kept as it is.
          if ( registry.modules.isEmpty() )
          {
            String[] moduleNames = ModuleNames.NAMES;
            ArrayList<AppLifecycleListener> modules = new ArrayList<>(moduleNames.length);
            for ( String moduleName : moduleNames )
            {
              // Each name is resolved under the service package. Absent classes and instantiations
              // that yield null are skipped without a log.
              String className = "ru.pelraro.mrgservice." + moduleName;
              if ( Reflection.classExists(className) )
              {
                Object module = Reflection.newInstance(className).value;
                if ( module != null )
                  modules.add((AppLifecycleListener)module);
              }
            }
            // The list is stored before init, so modules whose init returns false or throws stay
            // registered.
            registry.modules = modules;

            for ( AppLifecycleListener module : modules )
            {
              // A module that fails, by returning false or by throwing, is logged, and the
              // remaining modules are still initialised.
              try
              {
                if ( !module.init(service, options, sdkBundle) )
                {
                  MrgLog.logVerbose("Can not init module " + module.getName() + "!!!");
                  LazyInstance.getInstance();
                  continue;
                }
                MrgLog.logDebug(String.format("MRGS Initialization Module %s (%s)", module.getName(),
                        module.getVersionString()));
              }
              catch ( Throwable e )
              {
                MrgLog.logVerbose("Can not init module " + module.getName() + " : " + e.getMessage());
              }
            }
          }

          // This Handler binds to the current thread's looper, which is why setup must run on a
          // thread that has one.
          service.handler = new Handler(new MessageCallback(service));

          Thread currentThread = Thread.currentThread();
          Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
          // Only the current thread gets the logging handler, which wraps the default handler
          // captured on the line above.
          currentThread.setUncaughtExceptionHandler(new UncaughtExceptionLogger(defaultHandler));
          MrgLog.logVerbose("initialization MRGService!");

          // every installed dependency must have the same framework version
          boolean versionsMatch = true;
          // Example: a class absent from the classpath is skipped. One whose FRAMEWORK_VERSION is
          // null passes. One with any other string stops the loop and makes setup throw.
          for ( String className : VersionClassNames.versionClassNames )
          {
            if ( !Reflection.classExists(className) )
              continue;

            try
            {
              Object frameworkVersion;
              try
              {
                Field field = Reflection.Classes.forName(className).getField("FRAMEWORK_VERSION");
                frameworkVersion = field.get(null);
              }
              catch ( Exception e )
              {
                MrgLog.logErrorWithCause(String.format("[REFLECTION] Fail to get static field %s.%s via reflection",
                        className, "FRAMEWORK_VERSION"), e);
                // In strict mode the lookup failure is rethrown and caught by the outer catch,
                // which fails the check. Otherwise the version counts as null and passes.
                if ( Reflection.strict )
                  throw new RuntimeException(e);
                frameworkVersion = null;
              }

              // A non-string field value makes this cast throw, and the outer catch treats that as
              // a mismatch.
              String version = (String)frameworkVersion;
              MrgLog.logVerbose("MRGSDependenciesChecker checking " + className + " has version: " + version
                      + " Framework version: 4.5.2");
              if ( version != null && !version.equals("4.5.2") )
              {
                versionsMatch = false;
                break;
              }
            }
            catch ( Exception e )
            {
              MrgLog.logErrorWithCause("Error comparing MRGService version", e);
              versionsMatch = false;
              break;
            }
          }

          // The exception leaves this method after initCalled is set and before initialized is
          // set.
          if ( !versionsMatch )
            throw new RuntimeException("MRGService and MRGServiceDependencies have different version!!!");

          MRGService.initialized = true;

          synchronized ( StatsSender.class )
          {
            StatsSender.service = service;
            StatsSender.referrerChecked = Prefs.getBoolean("MRGSIsRefferChecked", false);
            // On a test device, the stored referrer-checked flag is ignored and treated as false.
            if ( MRGService.getInstance().testDevice )
              StatsSender.referrerChecked = false;

            // The worker is created once per process. Later setups only refresh the service and
            // the referrer flag.
            if ( StatsSender.worker == null )
            {
              StatsSender.handler = new Handler(new MessageHandler());
              StatsSender.worker = new Thread(new SendBufferTask(), "MRGSTransferManagerThread");
              // The lock and condition are created before start, so the worker has them from its
              // first run.
              StatsSender.lock = new ReentrantLock();
              StatsSender.sendCondition = StatsSender.lock.newCondition();
              // Sending yields to game threads.
              StatsSender.worker.setPriority(Thread.MIN_PRIORITY);
              StatsSender.worker.start();

              if ( MRGService.getInstance().crashReports )
              {
                StatsSender.worker.setUncaughtExceptionHandler(
                        new UncaughtExceptionLogger(Thread.getDefaultUncaughtExceptionHandler()));
              }
            }
          }

          // report the install source once
          // The install source is reported only while the "MRGSIsSourceSent" preference is false.
          // The service's own value is preferred. Otherwise it is a string resource named after
          // this package in the vendor package.
          if ( !Prefs.getBoolean("MRGSIsSourceSent", false) )
          {
            String source = null;
            if ( service.utmSource != null && service.utmSource.length() > 0 )
              source = service.utmSource;
            else
            {
              try
              {
                Context vendorContext = createPackageContext("com.my.games.vendorapp", Context.CONTEXT_RESTRICTED);
                String packageName = getPackageName();
                int identifier = vendorContext.getResources()
                        .getIdentifier(packageName, "string", vendorContext.getPackageName());
                // getIdentifier returns 0 when no such resource exists, which leaves source null.
                if ( identifier > 0 )
                  source = vendorContext.getResources().getString(identifier);
              }
              catch ( PackageManager.NameNotFoundException e )
              {
                MrgLog.logVerbose(String.format("Could not find source app %s", "com.my.games.vendorapp"));
              }
            }

            // A found source is sent immediately and cached. It is then replayed through the
            // receiver as an install-referrer intent marked as sent by the app.
            if ( source != null && source.length() > 0 )
            {
              MRGSMap map = new MRGSMap();
              map.put("GET", new MRGSMap("action", "Tracking"));
              map.put("POST", new MRGSMap("tracking", new MRGSMap("utm_source", source)));
              map.put("SENDING_PARAMS",
                      new MRGSMap("SEND_NOW", Boolean.TRUE).addObject("VENDOR", Boolean.TRUE));
              StatsSender.send(map);
              Prefs.putString("MRGSUtmSource", source);

              Intent intent = new Intent();
              intent.setAction("com.android.vending.INSTALL_REFERRER");
              intent.putExtra("referrer", "utm_source=" + source);
              MRGSBroadcastReceiver receiver = new MRGSBroadcastReceiver();
              receiver.sentByApp = true;
              receiver.onReceive(this, intent);
            }
          }

          // The activity listener is installed last, after the service and sender are set up.
          ActivityTracker.getInstance().setListener(new ActivityStartHandler(service));
          LazyInstance.getInstance();
          MrgLog.logVerbose("[TIMING] MRGS.service() took "
                  + (System.currentTimeMillis() - startTime) + " ms");
        }
        else
          MrgLog.logError("error initialization MRGService, invalide params");
      }
      else
      {
        MrgLog.logVerbose("error initialization MRGService!");
        MrgLog.logVerbose("[TIMING] MRGS.service() took "
                + (System.currentTimeMillis() - startTime) + " ms");
      }
    }

    Log.i(TAG, "MRGService initialized");
  }

  public void startWithoutGDPRAccepted()
  {
    Log.i(TAG, "startWithoutGDPRAccepted");

    // The status is known but not accepted, so needShowGameGDPR becomes true. The prompt waits for
    // reportGameStarted if the game has not started yet.
    synchronized ( m_gdpr_sync )
    {
      m_GDPR_has_status = true;

      if ( !m_gameStarted )
      {
        Log.i(TAG, "game not started, wait");
        m_GDPR_wait_game_start = true;
      }
      else
        showGDPR();
    }
  }

  public void userHasAcceptedGDPR(boolean wasAlreadyAccepted)
  {
    Log.i(TAG, "userHasAcceptedGDPR");

    // Delegate callback of the default agreement. It takes the same path as gameGDPRAccepted but
    // runs on the caller's thread.
    startWithGDPRAccepted(true);
    MRGService.getInstance().onStart();
  }

  public boolean waitGDPR()
  {
    synchronized ( m_gdpr_sync )
    {
      // True until either status path has run. The game can poll this before starting.
      return !m_GDPR_has_status;
    }
  }

  public void errorShowingAgreement()
  {
    // If the default agreement cannot be shown, the activity closes instead of running without
    // consent.
    finish();
  }

  public void reportGameStarted()
  {
    synchronized ( m_gdpr_sync )
    {
      // Whichever of this method and startWithoutGDPRAccepted runs second shows the prompt. Both
      // hold the same lock, so the prompt is shown once.
      m_gameStarted = true;
      
      if ( m_GDPR_wait_game_start )
      {
        m_GDPR_wait_game_start = false;
        showGDPR();
      }
    }
  }
}
