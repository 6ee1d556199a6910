/*
 * Drives startup as a last-in-first-out stack of wrapped Runnables, executed one at a time on a
 * single-thread executor. Each task either ends by calling executeNextTask to pop the next one, or
 * pushes and immediately runs a follow-up such as a sub-check, retry screen or error screen, or
 * stops with an error shown through BootStateListener. start picks either the full boot chain or a
 * short resume chain that only rechecks time. Both chains end with a completion task that shuts
 * the executor down. Tasks share the stack, the experiment flag read in start, and
 * restoredFromCloud, which applyCloudSave sets and the anticheat step reads.
 */
package com.torromex.digga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.torromex.common.ErrorCode;
import com.torromex.digga.model.core.CoreManager;
import com.torromex.digga.model.core.configuration.GameConfiguration;
import com.torromex.digga.model.core.configuration.loader.ConfigLoader;
import com.torromex.digga.model.core.configuration.loader.ConfigType;
import com.torromex.digga.model.core.saving.SaveManager;
import com.torromex.digga.model.core.saving.StateSynchronizer;
import com.torromex.digga.model.core.saving.saveservice.StateData;
import com.torromex.digga.model.localization.LocalizationManager;
import com.torromex.digga.model.network.ErrorData;
import com.torromex.platform.PlatformConnector;
import com.torromex.utils.delegates.DelegateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the game boot sequence as a stack of tasks executed one by one on a single-thread executor.
 */
public class BootManager
{
    /**
     * Minimal loading screen showing time, in seconds.
     */
    private static final float MINIMAL_LOAD_TIME = 3.0f;
    private static final String LOG_TAG = BootManager.class.getSimpleName();
    /**
     * Preferences file holding the experiment flag. The flag under CHANGE_SQBA_KEY is read in
     * start and again in checkExperiment, and a change between the two reads reruns the
     * configuration, core, save and model steps.
     */
    private static final String PREFS_NAME = "experiment_v16";
    private static final String CHANGE_SQBA_KEY = "change_sqba_v16";

    /**
     * Event names sent to the analytics service from the failure branches below.
     */
    private static final String NETWORK_ERROR_EVENT = "network_error";
    private static final String EMULATOR_ERROR_EVENT = "emulator";
    private static final String CHEATER_ERROR_EVENT = "cheater_error";
    private static final String BOOT_ERROR_EVENT = "boot_error";

    /**
     * Supplied callbacks: coreInitialization runs only in initializeCore and moduleInitialization
     * only in initializeModules.
     */
    private Runnable coreInitialization;
    private Runnable moduleInitialization;

    private BootStateListener stateListener;

    /**
     * Pending tasks, top first. prepareTasks pushes the chain in reverse, so the last push runs
     * first. Follow-ups pushed by callbacks sit on top and run before the rest of the chain.
     */
    private Stack<Runnable> tasks = new Stack<>();

    /**
     * Created in start after the chain is built and shut down by a completion task; being
     * single-threaded, it runs one task body at a time.
     */
    private ExecutorService executorService;

    private PlatformConnector platformConnector;
    /**
     * Milliseconds taken in start, used by onBootCompletion to enforce the minimum loading time.
     */
    private long startTime;
    private StateSynchronizer stateSynchronizer;
    /**
     * Set by applyCloudSave; lets the last anticheat callback continue instead of flagging the
     * save when local state came from the cloud.
     */
    private boolean restoredFromCloud;

    /**
     * Flag as read in start, false when the preference is absent; compared with a fresh read in
     * checkExperiment.
     */
    private boolean wasOnExperiment;

    /**
     * Passed to the anticheat time update; false on the resume path.
     */
    private boolean firstRun;

    public BootManager(PlatformConnector platformConnector, Runnable coreInitialization, Runnable moduleInitialization)
    {
        this.platformConnector = platformConnector;

        this.coreInitialization = coreInitialization;
        this.moduleInitialization = moduleInitialization;

        stateSynchronizer = new StateSynchronizer(platformConnector);
    }

    public void setStateListener(BootStateListener stateListener)
    {
        this.stateListener = stateListener;
    }

    /**
     * Builds the task chain for a full boot or a resume, then creates the executor and submits the
     * first task. The chain must be built with non-immediate pushes before the executor exists,
     * because an immediate push would submit to a null executor.
     */
    public void start(boolean isFirstRun, Runnable completion)
    {
        this.firstRun = isFirstRun;
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);

        if(prefs.contains(CHANGE_SQBA_KEY))
        {
            wasOnExperiment = prefs.getBoolean(CHANGE_SQBA_KEY);
        }

        startTime = System.currentTimeMillis();

        // Thread name prefix for BootThreadFactory, which appends a counter starting at 1.
        String index;
        if(isFirstRun)
        {
            prepareTasks(completion);
            index = "Boot start executor, thread ";
        }
        else
        {
            prepareTasksForAnticheat(completion);
            index = "Boot resume executor, thread ";
        }

        executorService = Executors.newSingleThreadExecutor(new BootThreadFactory(index));
        executeNextTask();
    }

    /**
     * Pops the top task and submits it. Throws when the stack is empty. Once the executor has
     * terminated, after a completion task shut it down and finished, it shows the generic error
     * instead of submitting.
     */
    private void executeNextTask()
    {
        if(tasks.isEmpty())
        {
            throw new IllegalStateException("No more tasks to execute");
        }

        if(executorService.isTerminated())
        {
            stateListener.showError(LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"));

            return;
        }

        executorService.submit(tasks.pop());
    }

    private void addTask(Runnable task)
    {
        addTask(task, true);
    }

    /**
     * Pushes the task wrapped with error reporting. With immediate true, the task is popped and
     * submitted at once, so it runs before anything already on the stack.
     */
    private void addTask(Runnable task, boolean immediate)
    {
        tasks.push(wrapTask(task));

        if(immediate)
        {
            executeNextTask();
        }
    }

    /**
     * Any Exception from the task shows the generic error and sends a boot_error event. The event
     * carries the message and the player id, which is null unless the core and its managers are
     * initialized. The chain does not continue after such a failure.
     */
    private Runnable wrapTask( Runnable task)
    {
        return () ->
        {
            try
            {
                task.run();
            }
            catch(Exception e)
            {
                stateListener.showError(LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"));

                String playerID = null;

                if(CoreManager.isInitialized() && CoreManager.getInstance().isManagersInitialized())
                {
                    playerID = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();
                }

                Map<String, Object> object = new HashMap<>();
                object.put("player_id", playerID);
                object.put("message", e.getMessage());

                platformConnector.getYandexMetrica().sendEvent(BOOT_ERROR_EVENT, object);
            }
        };
    }

    /**
     * Last task of the resume chain: posts completion to the application thread, then shuts the
     * executor so no later task is submitted.
     */
    private Runnable onResumeCompletion(Runnable completion)
    {
        return () -> {
            Gdx.app.log(LOG_TAG, "Resume processed.");

            Gdx.app.postRunnable(() -> DelegateHelper.run(completion));

            executorService.shutdown();
        };
    }

    /**
     * Last task of the full chain. It sleeps so the loading screen stays at least
     * MINIMAL_LOAD_TIME, then hands onGameLoaded and completion to the listener's animation
     * runnable and shuts the executor down.
     */
    private Runnable onBootCompletion(Runnable completion)
    {
        return () ->
        {
            if((System.currentTimeMillis() - startTime) / 1000.0 < MINIMAL_LOAD_TIME)
            {
                Gdx.app.debug(LOG_TAG, String.format("Boot finished for %s.",
                        (System.currentTimeMillis() - startTime) / 1000.0));
                // Time left to fill, in milliseconds. For example, after 1200 ms elapsed the pause
                // is 3000 - 1200 = 1800 ms. The clock is read again here, so the pause can be a
                // little shorter than the logged time implies.
                long pause = 1000L * (long) MINIMAL_LOAD_TIME - (System.currentTimeMillis() - startTime);
                try
                {
                    Gdx.app.debug(LOG_TAG, String.format("Pausing for %s.", pause / 1000.0));
                    TimeUnit.MILLISECONDS.sleep(pause);
                }
                catch(InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            Gdx.app.log(LOG_TAG, "Boot completed.");

            stateListener.postAnimationRunnable(() ->
            {
                // onGameLoaded is posted to the application thread, while completion runs directly
                // inside the animation runnable.
                Gdx.app.postRunnable(() -> platformConnector.onGameLoaded());

                DelegateHelper.run(completion);
            });

            executorService.shutdown();
        };
    }

    /**
     * Continues the chain only when the GDPR manager invokes its callback, which returns null as
     * its result.
     */
    private Runnable checkGDPR()
    {
        return () ->
        {
            CoreManager.getInstance().getGdprManager().checkGdpr(() ->
            {
                executeNextTask();
                return null;
            });
        };
    }

    /**
     * Terminal error: shows the emulator message and reports the player id without calling
     * executeNextTask, so boot stops here. Needs an initialized core with managers.
     */
    private Runnable onDeviceEmulationDetected()
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Emulator detected");

            stateListener.showError(LocalizationManager.get("EMULATOR_ERROR"));

            assertion(CoreManager.isInitialized() && CoreManager.getInstance().isManagersInitialized());

            Map<String, Object> object = new HashMap<>();
            object.put("player_id", CoreManager.getInstance().getGeneralManager().getState().getPlayerId());

            platformConnector.getYandexMetrica().sendEvent(EMULATOR_ERROR_EVENT, object, null);
        };
    }

    /**
     * A positive emulator result pushes the emulator error task in place of popping the next step;
     * a negative one continues the chain.
     */
    private Runnable checkDeviceEmulation()
    {
        return () ->
        {
            platformConnector.checkEmulator(isEmulator ->
            {
                if(isEmulator)
                {
                    addTask(onDeviceEmulationDetected());
                }
                else
                {
                    Gdx.app.log(LOG_TAG, "Emulator check success");
                    executeNextTask();
                }
            });
        };
    }

    /**
     * Terminal error for a detected time cheat; the chain is not resumed.
     */
    private Runnable onTimeCheatingDetected()
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Detected time cheater");

            stateListener.showError(LocalizationManager.get("TIME_CHEATER_ERROR"));
        };
    }

    /**
     * Reports the network failure and shows the generic error. Its OK action pushes and runs a
     * fresh checkTimeCheating, retrying until the update takes another branch.
     */
    private Runnable onUpdateTimeFail(String error)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Update time failed " + error);

            Map<String,Object> object = new HashMap<>();
            object.put("error on update anticheat", error);

            platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, object, null);
            stateListener.showError(LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"),
                    () -> addTask(checkTimeCheating()));
        };
    }

    /**
     * Updates anticheat time and branches on one of four callbacks. Success continues, a network
     * error leads to the retry screen, and a time cheat ends the boot with an error.
     */
    private Runnable checkTimeCheating()
    {
        return () ->
        {
            assertion(CoreManager.isInitialized() && CoreManager.getInstance().isManagersInitialized());

            CoreManager.getInstance().getAntiCheatManager().updateTime(
                    firstRun,
                    () ->
                    {
                        Gdx.app.log(LOG_TAG, "Cheater check success");
                        executeNextTask();
                    },
                    error ->
                    {
                        Gdx.app.error(LOG_TAG, "Detected network error on update anticheat");
                        addTask(onUpdateTimeFail(error));
                    },
                    () ->
                    {
                        Gdx.app.error(LOG_TAG, "Detected time cheater");
                        addTask(onTimeCheatingDetected());
                    },
                    () ->
                    {
                        // Last callback: flags the save as spoofed unless a cloud save was applied
                        // during this boot, in which case the chain continues.
                        if(!restoredFromCloud)
                        {
                            Gdx.app.log(LOG_TAG, "Detected save cheater");
                            addTask(onSaveSpoofDetected( "old_save_after_migration"));
                        }
                        else
                        {
                            Gdx.app.log(LOG_TAG, "Found late migration. But restored from GPlay.");
                            executeNextTask();
                        }
                    });
        };
    }

    /**
     * On failure shows the generic error and returns without continuing; catching here means
     * wrapTask never reports this exception.
     */
    private Runnable initializeModules()
    {
        return () ->
        {
            try
            {
                moduleInitialization.run();
            }
            catch(Exception e)
            {
                e.printStackTrace();

                stateListener.showError(LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"));
                return;
            }

            executeNextTask();
        };
    }

    /**
     * Shows the internet error with the ErrorData id, and reruns checkUser when dismissed.
     */
    private Runnable onUserCreationError(ErrorData data)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "On user creation error " + data.toString());

            Map<String,Object> object = new HashMap<>();
            object.put("error on creating new player", data);

            platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, object, null);
            stateListener.showError(LocalizationManager.format("INTERNET_ERROR", data.id),
                    () -> addTask(checkUser()));
        };
    }

    /**
     * Creates a player when needed. Success continues the chain; a network error shows the retry
     * screen.
     */
    private Runnable checkUser()
    {
        return () ->
        {
            assertion(CoreManager.isInitialized() && CoreManager.getInstance().isManagersInitialized());

            CoreManager.getInstance().getGeneralManager().createPlayerIfNeeded(
                    () ->
                    {
                        Gdx.app.log(LOG_TAG, "User check passed");
                        executeNextTask();
                    },
                    error ->
                    {
                        Gdx.app.error(LOG_TAG, "Detected network error on user check");
                        addTask(onUserCreationError(error));
                    }
            );
        };
    }

    /**
     * The chain continues only through checkUser, which the postponed-initialization callback
     * pushes. An exception thrown synchronously shows internet error 101, is reported, and stops
     * the boot.
     */
    private Runnable initializeModel()
    {
        return () ->
        {
            try
            {
                CoreManager.getInstance().postponedInitialization(() -> addTask(checkUser()));
            }
            catch(Exception e)
            {
                e.printStackTrace();

                stateListener.showError(LocalizationManager.format("INTERNET_ERROR", 101));

                Map<String,Object> object = new HashMap<>();
                object.put("message", e.getMessage());
                platformConnector.getYandexMetrica().sendEvent("internet_error", object);
            }
        };
    }

    /**
     * Used when the signature is valid but loading failed. It pushes initializeCore without
     * running it, then runs a cloud check with no prompt. Any cloud save found is applied
     * silently, and the core is initialized again before the chain resumes.
     */
    private Runnable onSaveReadingFail()
    {
        return () ->
        {
            addTask(initializeCore(), false);
            addTask(checkCloudSave(false));
        };
    }

    /**
     * Terminal error: shows the save cheater message and reports the player id with the cause
     * string.
     */
    private Runnable onSaveSpoofDetected(String cause)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Detected save spoof.");

            stateListener.showError(LocalizationManager.get("SAVE_CHEATER_ERROR"));

            assertion(CoreManager.isInitialized() && CoreManager.getInstance().isManagersInitialized());

            String playerId = CoreManager.getInstance().getGeneralManager().getState().getPlayerId();

            HashMap<String, Object> object = new HashMap<String, Object>()
            {
                {
                    put("player_id", playerId);
                    put("reason", cause);
                }
            };

            platformConnector.getYandexMetrica().sendEvent(CHEATER_ERROR_EVENT, object, null);
        };
    }

    /**
     * An invalid signature counts as spoofing, and a valid save that failed to load goes to
     * onSaveReadingFail; otherwise the chain continues. Needs only CoreManager itself initialized.
     */
    private Runnable checkSaveSpoof()
    {
        return () ->
        {
            assertion(CoreManager.isInitialized());

            if(!CoreManager.getInstance().getSaveManager().isSaveValid())
            {
                addTask(onSaveSpoofDetected("invalid_signature"));
            }
            else
            {
                Gdx.app.log(LOG_TAG, "Save is valid");

                if(CoreManager.getInstance().getSaveManager().isSaveLoadFailed())
                {
                    addTask(onSaveReadingFail());
                }
                else
                {
                    executeNextTask();
                }
            }
        };
    }

    /**
     * Pushes the save check and runs it at once as its own wrapped task.
     */
    private Runnable processSave()
    {
        return () ->
        {
            addTask(checkSaveSpoof());
        };
    }

    /**
     * Exceptions from the core callback reach wrapTask, which reports them and halts the boot.
     */
    private Runnable initializeCore()
    {
        return () ->
        {
            this.coreInitialization.run();

            executeNextTask();
        };
    }

    /**
     * Both alert choices disconnect the game API and restart from preparePlatformServices; the
     * second also clears pending sync data first.
     */
    private Runnable onInvalidPlayerConnected(String playerNew)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "onInvalidPlayerConnected:");

            stateListener.showInvalidPlayerAlert(playerNew,
                    () ->
                    {
                        // Use old Google Play player
                        platformConnector.disconnectGameApi();
                        addTask(preparePlatformServices());
                    },
                    () ->
                    {
                        // Use local save: drop sync data and reconnect
                        stateSynchronizer.clearSyncs();
                        platformConnector.disconnectGameApi();

                        addTask(preparePlatformServices());
                    }
            );
        };
    }

    /**
     * With a local save the boot continues without sync. Without one, the user can retry the
     * prompting cloud check or skip it.
     */
    private Runnable onFailToCheckCloudSave(ErrorCode error)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Failed to check cloud save! Error: " + error);

            if(SaveManager.isHasSave())
            {
                // If there is a local save, then allow the player to play without sync with servers
                executeNextTask();
            }
            else
            {
                // Without a local save, let the player retry or continue
                stateListener.showServicesReconnectAlert(
                        () -> addTask(checkCloudSave()),
                        this::executeNextTask);
            }
        };
    }

    /**
     * With a local save the boot continues without services. Without one, the user can reconnect
     * or skip.
     */
    private Runnable onFailToConnectToPlatformServices(ErrorCode error)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Failed to connect to platform services! Error: " + error);

            if(SaveManager.isHasSave())
            {
                // If there is a local save, then allow the player to play without platform services
                Gdx.app.error(LOG_TAG, "Continuing without platform services.");

                executeNextTask();
            }
            else
            {
                // Without a local save, let the player retry or continue
                stateListener.showServicesReconnectAlert(
                        () -> addTask(preparePlatformServices()),
                        this::executeNextTask);
            }
        };
    }

    /**
     * Reached only with a local save: continues when cloud and local player ids match, otherwise
     * asks which player to keep.
     */
    private Runnable checkPlayersCorrect()
    {
        return () ->
        {
            if(stateSynchronizer.isPlayersIdCorrect())
            {
                Gdx.app.log(LOG_TAG, "Cloud save synchronized");
                executeNextTask();
            }
            else
            {
                Gdx.app.log(LOG_TAG, "Player id from cloud and local id are different");
                addTask(onInvalidPlayerConnected(stateSynchronizer.getSynchronizePlayerName()));
            }
        };
    }

    private Runnable checkCloudSave()
    {
        return checkCloudSave(true);
    }

    /**
     * Without a local save, fetches state from the server and passes any result to
     * onCloudSyncFinished; with one, it only verifies player ids. visiblyForUser decides whether
     * restoring asks first.
     */
    private Runnable checkCloudSave(boolean visiblyForUser)
    {
        return () ->
        {
            Gdx.app.log(LOG_TAG, "Checking cloud save state");

            if(!SaveManager.isHasSave())
            {
                stateSynchronizer.syncStateFromServer(new StateSynchronizer.SyncFromServerCallbacks()
                {
                    @Override
                    public void onFinishSyncWithState(StateData data)
                    {
                        onCloudSyncFinished(data, visiblyForUser);
                    }

                    @Override
                    public void onFinishSyncWithoutData()
                    {
                        executeNextTask();
                    }

                    @Override
                    public void onFailConnection()
                    {
                        addTask(onFailToCheckCloudSave(ErrorCode.SYNCHRONIZATION_FAILED));
                    }
                });
            }
            else
            {
                addTask(checkPlayersCorrect());
            }
        };
    }

    /**
     * Connects silently when isConnectingSilently holds. Success moves on to the cloud save check
     * instead of popping the next step directly.
     */
    private Runnable preparePlatformServices()
    {
        return () ->
        {
            Gdx.app.log(LOG_TAG, "Connecting to platform services");

            platformConnector.connectToGameApi(isConnectingSilently(),
                    () ->
                    {
                        Gdx.app.log(LOG_TAG, "Platform services connected");

                        addTask(checkCloudSave());
                    },
                    (error) ->
                    {
                        Gdx.app.error(LOG_TAG, "Preparing platform services got error: " + error.toString());

                        addTask(onFailToConnectToPlatformServices(error));
                    });
        };
    }

    /**
     * Silent only when a local save exists and the synchronizer has no local player data.
     */
    private boolean isConnectingSilently()
    {
        return SaveManager.isHasSave() && !stateSynchronizer.hasPlayerLocalData();
    }

    /**
     * Null or empty state continues at once. Otherwise it either asks the user, where yes applies
     * the save and no clears the pending sync, or applies directly; every branch ends by popping
     * the next task.
     */
    public void onCloudSyncFinished(StateData stateData, boolean visiblyForUser)
    {
        if(stateData == null || stateData.data == null || stateData.data.length() <= 0)
        {
            executeNextTask();
            return;
        }

        if(visiblyForUser)
        {
            stateListener.showSaveRestore(
                    stateData.description,
                    () ->
                    {
                        // yes
                        applyCloudSave();
                        executeNextTask();
                    },
                    () ->
                    {
                        // no
                        stateSynchronizer.clearSyncs();
                        executeNextTask();
                    });
        }
        else
        {
            applyCloudSave();
            executeNextTask();
        }
    }

    /**
     * Commits the pending sync, marks this boot as restored from cloud for the anticheat step, and
     * requests notification permission.
     */
    private void applyCloudSave()
    {
        stateSynchronizer.commitSync();

        restoredFromCloud = true;

        platformConnector.requestNotificationsPermission();
    }

    /**
     * Shows the generic error and reloads the configuration files when dismissed.
     */
    private Runnable failOnLoadConfiguration( Exception e)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Loading configuration got error: " + e.toString());

            stateListener.showError(LocalizationManager.get("SAVE_RESTORE_DESCRIPTION"),
                    () -> addTask(loadConfiguration()));
        };
    }

    /**
     * Reports the update error and reruns prepareConfiguration, including the update itself, when
     * dismissed.
     */
    private Runnable failOnPrepareConfiguration( com.torromex.sqba.common.ErrorCode e)
    {
        return () ->
        {
            Gdx.app.error(LOG_TAG, "Preparing configuration got error: " + e.toString());

            Map<String,Object> object = new HashMap<>();
            object.put("Error on update configuration", e.toString());
            platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, object, null);

            stateListener.showError(LocalizationManager.format("INTERNET_ERROR", e.code),
                    () -> addTask(prepareConfiguration()));
        };
    }

    /**
     * Terminal: reports the forced update, shows the new-version popup on the application thread,
     * and leaves an error on the loading screen.
     */
    private Runnable requestApplicationUpdate()
    {
        return () ->
        {
            Map<String,Object> event = new HashMap<>();
            event.put("Need force update!", null);
            platformConnector.getYandexMetrica().sendEvent(NETWORK_ERROR_EVENT, event, null);

            Gdx.app.postRunnable(() -> platformConnector.showNewVersionPopup());

            stateListener.showError(LocalizationManager.get("LOADING_SCREEN_NEW_VERSION"));
        };
    }

    /**
     * Initializes GameConfiguration from the game and offers files. Any exception, including a
     * read failure, goes to the retry screen.
     */
    private Runnable loadConfiguration()
    {
        return () ->
        {
            try
            {
                GameConfiguration.initialise(
                        ConfigLoader.getConfigFileHandle(ConfigType.Game).readString(),
                        ConfigLoader.getConfigFileHandle(ConfigType.Offers).readString()
                );
                executeNextTask();
            }
            catch (Exception e)
            {
                addTask(failOnLoadConfiguration(e));
            }
        };
    }

    /**
     * Valid configuration leads to loadConfiguration, an error to the retry screen, and an
     * outdated app to the forced-update screen. The chain continues only through
     * loadConfiguration.
     */
    private Runnable prepareConfiguration()
    {
        return () -> ConfigLoader.updateConfiguration(
                () ->
                {
                    Gdx.app.log(LOG_TAG, "Configuration valid");
                    addTask(loadConfiguration());
                },
                (e) -> addTask(failOnPrepareConfiguration(e)),
                () ->
                {
                    Gdx.app.log(LOG_TAG, "Outdated application version. Requesting update");
                    addTask(requestApplicationUpdate());
                });
    }

    /**
     * Pushes the chain in reverse, so it runs as prepareConfiguration, preparePlatformServices,
     * initializeCore, processSave, initializeModel, checkExperiment, checkTimeCheating,
     * initializeModules, checkDeviceEmulation, checkGDPR, then onBootCompletion.
     */
    private void prepareTasks(Runnable completion)
    {
        addTask(onBootCompletion(completion), false);
        addTask(checkGDPR(), false);
        addTask(checkDeviceEmulation(), false);
        addTask(initializeModules(), false);
        addTask(checkTimeCheating(), false);
        addTask(checkExperiment(), false);
        addTask(initializeModel(), false);
        addTask(processSave(), false);

        addTask(initializeCore(), false);
        addTask(preparePlatformServices(), false);
        addTask(prepareConfiguration(), false);
    }

    /**
     * If the flag differs from the start value, it pushes four steps that run as configuration,
     * core, save, then model before time checking. checkExperiment is not pushed again, so this
     * rerun happens at most once per boot.
     */
    private Runnable checkExperiment() {
        return () ->
        {
            Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
            boolean isOnExperiment = false;

            if (prefs.contains(CHANGE_SQBA_KEY)) {
                isOnExperiment = prefs.getBoolean(CHANGE_SQBA_KEY);
            }

            if (wasOnExperiment != isOnExperiment) {
                addTask(initializeModel(), false);
                addTask(processSave(), false);
                addTask(initializeCore(), false);
                addTask(prepareConfiguration(), false);
            }

            executeNextTask();
        };
    }

    /**
     * Resume chain: the time check followed by onResumeCompletion.
     */
    private void prepareTasksForAnticheat(Runnable completion)
    {
        addTask(onResumeCompletion(completion), false);
        addTask(checkTimeCheating(), false);
    }

    /**
     * Throws regardless of JVM assertion settings. AssertionError is not an Exception, so wrapTask
     * does not catch or report it, and since tasks go through submit it ends up in the discarded
     * Future.
     */
    private void assertion(boolean condition)
    {
        if(!condition)
        {
            throw new AssertionError();
        }
    }

    /**
     * Names boot threads with the prefix plus a counter from 1 and forces them non-daemon at
     * normal priority. The thread group comes from the security manager when one is installed.
     */
    static class BootThreadFactory implements ThreadFactory
    {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        BootThreadFactory(String namePrefix)
        {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();

            this.namePrefix = namePrefix;
        }

        public Thread newThread(Runnable r)
        {
            // A stack size of 0 tells Thread to ignore that parameter.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);

            if(t.isDaemon())
            {
                t.setDaemon(false);
            }

            if(t.getPriority() != Thread.NORM_PRIORITY)
            {
                t.setPriority(Thread.NORM_PRIORITY);
            }

            return t;
        }
    }
}
