package com.soltetec.sonicauth;

import android.os.Handler;

import com.soltetec.sonicauth.commands.AudioManager;
import com.soltetec.sonicauth.commands.CmdCalibrate;
import com.soltetec.sonicauth.commands.CmdCloseSession;
import com.soltetec.sonicauth.commands.CmdConnect;
import com.soltetec.sonicauth.commands.CmdDisconnect;
import com.soltetec.sonicauth.commands.CmdGetPartyProperty;
import com.soltetec.sonicauth.commands.CmdGetSessionParties;
import com.soltetec.sonicauth.commands.CmdGetSessionProperty;
import com.soltetec.sonicauth.commands.CmdGetSessionStatus;
import com.soltetec.sonicauth.commands.CmdLockSession;
import com.soltetec.sonicauth.commands.CmdOpenNewSession;
import com.soltetec.sonicauth.commands.CmdPlayAndStopSound;
import com.soltetec.sonicauth.commands.CmdScanSound;
import com.soltetec.sonicauth.commands.CmdSetPartyProperty;
import com.soltetec.sonicauth.commands.CmdSetSessionProperty;
import com.soltetec.sonicauth.commands.CmdUnlockSession;
import com.soltetec.sonicauth.listeners.OnCalibrateFailListener;
import com.soltetec.sonicauth.listeners.OnCalibrateOkListener;
import com.soltetec.sonicauth.listeners.OnCloseSessionFailListener;
import com.soltetec.sonicauth.listeners.OnCloseSessionOkListener;
import com.soltetec.sonicauth.listeners.OnConnectFailListener;
import com.soltetec.sonicauth.listeners.OnConnectOkListener;
import com.soltetec.sonicauth.listeners.OnDisconnectFailListener;
import com.soltetec.sonicauth.listeners.OnDisconnectOkListener;
import com.soltetec.sonicauth.listeners.OnGetPartyPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnGetPartyPropertyOkListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPartiesFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPartiesOkListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionPropertyOkListener;
import com.soltetec.sonicauth.listeners.OnGetSessionStatusFailListener;
import com.soltetec.sonicauth.listeners.OnGetSessionStatusOkListener;
import com.soltetec.sonicauth.listeners.OnLockSessionFailListener;
import com.soltetec.sonicauth.listeners.OnLockSessionOkListener;
import com.soltetec.sonicauth.listeners.OnOpenNewSessionFailListener;
import com.soltetec.sonicauth.listeners.OnOpenNewSessionOkListener;
import com.soltetec.sonicauth.listeners.OnSessionFoundListener;
import com.soltetec.sonicauth.listeners.OnSessionNotFoundListener;
import com.soltetec.sonicauth.listeners.OnSetPartyPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnSetPartyPropertyOkListener;
import com.soltetec.sonicauth.listeners.OnSetSessionPropertyFailListener;
import com.soltetec.sonicauth.listeners.OnSetSessionPropertyOkListener;
import com.soltetec.sonicauth.listeners.OnStartPlaySoundFailListener;
import com.soltetec.sonicauth.listeners.OnStartPlaySoundOkListener;
import com.soltetec.sonicauth.listeners.OnUnlockSessionFailListener;
import com.soltetec.sonicauth.listeners.OnUnlockSessionOkListener;
import com.soltetec.sonicauth.network.NetRequest;

import java.net.URL;

/**
 * Session Manager
 */
public class SessionManager{
    /**
     * Lazily created by getInstance and never reset, so every caller shares one set of listeners
     * and one scan slot.
     */
    private static SessionManager instance;



    //region Listeners
    private OnSessionFoundListener sessionFoundListener;
    private OnSessionNotFoundListener sessionNotFoundListener;

    /**
     * For Play Sound and Calibrate
     */
    private OnStartPlaySoundOkListener startPlaySoundOkListener;
    private OnStartPlaySoundFailListener startPlaySoundFailListener;
    private OnCalibrateOkListener calibrateOkListener;
    private OnCalibrateFailListener calibrateFailListener;

    CmdScanSound scanSound;


    /**
     * For Open New Session
     */
    private OnOpenNewSessionOkListener openNewSessionOkListener;
    private OnOpenNewSessionFailListener openNewSessionFailListener;

    /**
     * For Close Sesion
     */
    private OnCloseSessionOkListener closeSessionOkListener;
    private OnCloseSessionFailListener closeSessionFailListener;

    /**
     * For Get Session Status
     */
    private OnGetSessionStatusOkListener getSessionStatusOkListener;
    private OnGetSessionStatusFailListener getSessionStatusFailListener;

    /**
     * For Get Session Property
     */
    private OnGetSessionPropertyOkListener getSessionPropertyOkListener;
    private OnGetSessionPropertyFailListener getSessionPropertyFailListener;

    /**
     * For Set Session Property
     */
    private OnSetSessionPropertyOkListener setSessionPropertyOkListener;
    private OnSetSessionPropertyFailListener setSessionPropertyFailListener;

    /**
     * For Get Party Property
     */
    private OnGetPartyPropertyOkListener getPartyPropertyOkListener;
    private OnGetPartyPropertyFailListener getPartyPropertyFailListener;

    /**
     * For Set Party Property
     */
    private OnSetPartyPropertyOkListener setPartyPropertyOkListener;
    private OnSetPartyPropertyFailListener setPartyPropertyFailListener;

    /**
     * For Get Session Parties
     */
    private OnGetSessionPartiesOkListener getSessionPartiesOkListener;
    private OnGetSessionPartiesFailListener getSessionPartiesFailListener;

    /**
     * For Connect
     */
    private OnConnectOkListener connectOkListener;
    private OnConnectFailListener connectFailListener;

    /**
     * For Disconnect
     */
    private OnDisconnectOkListener disconnectOkListener;
    private OnDisconnectFailListener disconnectFailListener;

    /**
     * For Lock Session
     */
    private OnLockSessionOkListener lockSessionOkListener;
    private OnLockSessionFailListener lockSessionFailListener;

    /**
     * For Unlock Session
     */
    private OnUnlockSessionOkListener unlockSessionOkListener;
    private OnUnlockSessionFailListener unlockSessionFailListener;

    //endregion

    private SessionManager(){ }

    /**
     * End point of communication
     * @return An instance of Session Manager
     */
    public static SessionManager getInstance(){
        // The check and the assignment are not synchronized, so two threads calling this together
        // for the first time can each build their own instance.
        if(instance == null){
            instance =  new SessionManager();
        }
        return instance;
    }

    /**
     * Set server url (host without scheme)
     * @param serverUrl Server URL String
     * @return Url Valid Result
     */
    public boolean setSonicAuthServerUrl(String serverUrl){
        // Stays false when URL parsing throws, so a malformed host yields false.
        boolean result = false;
        try{
            new URL("http://" + serverUrl);
            // Runs only when the parse above succeeded, so a rejected string leaves the previous
            // server URL in place.
            NetRequest.setServerURL(serverUrl);
            result = true;
        }
        catch (Exception ex){ }

        return result;
    }

    /**
     * Set Application Username
     * @param appUsername App Username Credential
     */
    public void setAppUsername(String appUsername){
        NetRequest.setAppUsername(appUsername);
    }

    /**
     * Set Application Key
     * @param appKey App Key Credential
     */
    public void setAppKey(String appKey){
        NetRequest.setAppKey(appKey);
    }


    //region OpenNewSession
    /**
     * Add Listener For Open New Session With Success result
     * @param listener Your CallBack For Successful Session Opening
     */
    public void setOnOpenNewSessionOkListener(OnOpenNewSessionOkListener listener) {
        openNewSessionOkListener = listener;
    }

    /**
     * Add Listener For Open New Session With Fail result
     * @param listener Your CallBack For Unsuccessful Session Opening
     */
    public void setOnOpenNewSessionFailListener(OnOpenNewSessionFailListener listener) {
        openNewSessionFailListener = listener;
    }

    /**
     * Opens a new Session
     * @param appName The application that owns the Session
     * @param maxCapacity Maximum parties that can be connected to the Session
     * @param loginAuth Session local credential
     * @param soundMode Sound frequency range that be used on scan and play sounds on
     *                  all session computers
     */
    public void openNewSession(String appName, int maxCapacity, String loginAuth,
                                             SoundMode soundMode){
        // A Handler made with no arguments binds to the calling thread's Looper, so this must be
        // called on a thread that has one, usually the UI thread, or construction throws.
        Handler ui = new Handler();
        final CmdOpenNewSession openNewSessionCommand = new CmdOpenNewSession(ui);
        openNewSessionCommand.setOnOpenNewSessionOkListener(openNewSessionOkListener);
        openNewSessionCommand.setOnOpenNewSessionFailListener(openNewSessionFailListener);
        // Executes on the calling thread and always uses the FILE token mode; the listeners
        // attached are the ones set at this moment, and later changes are not seen.
        openNewSessionCommand.execute(appName, maxCapacity, loginAuth, soundMode, CmdOpenNewSession.TokenMode.FILE);
    }


    /**
     * Same as openNewSession, but the command runs on a new thread. The call returns at once, and
     * errors reach only the listeners.
     */
    public void openNewSessionAsync(final String appName, final int maxCapacity, final String loginAuth,
                        final SoundMode soundMode) {

        // The Handler is made here on the caller's thread, not inside the worker, because the
        // worker thread has no Looper. Callbacks are posted back to the caller's thread.
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener fields are read when the worker runs, not when this method is
                // called, so a listener replaced in between is the one used.
                final CmdOpenNewSession openNewSessionCommand = new CmdOpenNewSession(ui);
                openNewSessionCommand.setOnOpenNewSessionOkListener(sessionManager.openNewSessionOkListener);
                openNewSessionCommand.setOnOpenNewSessionFailListener(sessionManager.openNewSessionFailListener);
                openNewSessionCommand.execute(appName, maxCapacity, loginAuth, soundMode, CmdOpenNewSession.TokenMode.FILE);
            }
        }).start();
    }
    //endregion



    //region CloseSession
    /**
     * Add Listener For Close Session With Success result
     * @param listener Your CallBack For Successful Session Closing
     */
    public void setOnCloseSessionOkListener(OnCloseSessionOkListener listener) {
        closeSessionOkListener = listener;
    }

    /**
     * Add Listener For Close Session With Fail result
     * @param listener Your CallBack For Unsuccessful Session Closing
     */
    public void setOnCloseSessionFailListener(OnCloseSessionFailListener listener) {
        closeSessionFailListener = listener;
    }

    /**
     * Close an open Session
     * @param sessionId The unique identifier of the session
     * @param loginAuth Session local credential
     */
    public void closeSession(String sessionId, String loginAuth){
        Handler ui = new Handler();
        final CmdCloseSession closeSessionCommand = new CmdCloseSession(ui);
        closeSessionCommand.setOnCloseSessionOkListener(closeSessionOkListener);
        closeSessionCommand.setOnCloseSessionFailListener(closeSessionFailListener);
        closeSessionCommand.execute(sessionId, loginAuth);
    }


    public void closeSessionAsync(final String sessionId, final String loginAuth){
        // Built on the caller's thread so that results come back there; see openNewSessionAsync.
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                CmdCloseSession closeSessionCommand = new CmdCloseSession(ui);
                closeSessionCommand.setOnCloseSessionOkListener(sessionManager.closeSessionOkListener);
                closeSessionCommand.setOnCloseSessionFailListener(sessionManager.closeSessionFailListener);
                closeSessionCommand.execute(sessionId, loginAuth);
            }
        }).start();
    }

    //endregion




    //region GetSessionStatus
    /**
     * Add Listener For Get Session Status With Success result
     * @param listener Your CallBack For Successful getting status of session
     */
    public void setOnGetSessionStatusOkListener(OnGetSessionStatusOkListener listener) {
        getSessionStatusOkListener = listener;
    }

    /**
     * Add Listener For Get Session Status With Fail result
     * @param listener Your CallBack For Unsuccessful getting status of session
     */
    public void setOnGetSessionStatusFailListener(OnGetSessionStatusFailListener listener) {
        getSessionStatusFailListener = listener;
    }

    /**
     * Get the Status of a given Session
     * @param sessionId Unique Identifier of Session
     */
    public void getSessionStatus(String sessionId){
        Handler ui = new Handler();
        final CmdGetSessionStatus getSessionStatusCommand = new CmdGetSessionStatus(ui);
        getSessionStatusCommand.setOnGetSessionStatusOkListener(getSessionStatusOkListener);
        getSessionStatusCommand.setOnGetSessionStatusFailListener(getSessionStatusFailListener);
        getSessionStatusCommand.execute(sessionId);
    }

    public void getSessionStatusAsync(final String sessionId){

        // The Handler must come from a thread that has a Looper, so it is created before the
        // worker starts.
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdGetSessionStatus getSessionStatusCommand = new CmdGetSessionStatus(ui);
                getSessionStatusCommand.setOnGetSessionStatusOkListener(sessionManager.getSessionStatusOkListener);
                getSessionStatusCommand.setOnGetSessionStatusFailListener(sessionManager.getSessionStatusFailListener);
                getSessionStatusCommand.execute(sessionId);
            }
        }).start();
    }
    //endregion




    //region GetSessionProperty
    /**
     * Add Listener For Get Session Property With Success result
     * @param listener Your CallBack For Successful getting session property
     */
    public void setOnGetSessionPropertyOkListener(OnGetSessionPropertyOkListener listener) {
        getSessionPropertyOkListener = listener;
    }

    /**
     * Add Listener For Get Session Property With Fail result
     * @param listener Your CallBack For Unsuccessful getting session property
     */
    public void setOnGetSessionPropertyFailListener(OnGetSessionPropertyFailListener listener) {
        getSessionPropertyFailListener = listener;
    }

    /**
     * Get a Session property
     * @param sessionId Unique Identifier of Session
     * @param propertyName Property Name existing in session
     */
    public void getSessionProperty(String sessionId, String propertyName){
        Handler ui = new Handler();
        final CmdGetSessionProperty getSessionPropertyCommand = new CmdGetSessionProperty(ui);
        getSessionPropertyCommand.setOnGetSessionPropertyOkListener(getSessionPropertyOkListener);
        getSessionPropertyCommand.setOnGetSessionPropertyFailListener(getSessionPropertyFailListener);
        getSessionPropertyCommand.execute(sessionId, propertyName);
    }

    public void getSessionPropertyAsync(final String sessionId, final String propertyName){

        // Listener fields are read on the worker thread when it runs, so they must be set before
        // this call to take effect.
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdGetSessionProperty getSessionPropertyCommand = new CmdGetSessionProperty(ui);
                getSessionPropertyCommand.setOnGetSessionPropertyOkListener(sessionManager.getSessionPropertyOkListener);
                getSessionPropertyCommand.setOnGetSessionPropertyFailListener(sessionManager.getSessionPropertyFailListener);
                getSessionPropertyCommand.execute(sessionId, propertyName);
            }
        }).start();
    }
    //endregion




    //region SetSessionProperty
    /**
     *  Add Listener For Set Session Property With Success result
     * @param listener Your CallBack For Successful setting session property
     */
    public void setOnSetSessionPropertyOkListener(OnSetSessionPropertyOkListener listener) {
        setSessionPropertyOkListener = listener;
    }

    /**
     * Add Listener For Set Session Property With Fail result
     * @param listener Your CallBack For Unsuccessful setting session property
     */
    public void setOnSetSessionPropertyFailListener(OnSetSessionPropertyFailListener listener) {
        setSessionPropertyFailListener = listener;
    }

    /**
     * Set a Session property
     * @param sessionId Unique Identifier of Session
     * @param loginAuth Session local credential
     * @param propertyName Property Name existing in session
     * @param propertyValue Value of Property
     */
    public void setSessionProperty(String sessionId, String loginAuth, String propertyName,
                                             String propertyValue){
        Handler ui = new Handler();
        final CmdSetSessionProperty setSessionPropertyCommand = new CmdSetSessionProperty(ui);
        setSessionPropertyCommand.setOnSetSessionPropertyOkListener(setSessionPropertyOkListener);
        setSessionPropertyCommand.setOnSetSessionPropertyFailListener(setSessionPropertyFailListener);
        setSessionPropertyCommand.execute(sessionId, loginAuth, propertyName, propertyValue);
    }

    /**
     * Same as setSessionProperty, but on a new thread, with callbacks posted through the caller's
     * Handler.
     */
    public void setSessionPropertyAsync(final String sessionId, final String loginAuth, final String propertyName,
                               final String propertyValue) {

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdSetSessionProperty setSessionPropertyCommand = new CmdSetSessionProperty(ui);
                setSessionPropertyCommand.setOnSetSessionPropertyOkListener(sessionManager.setSessionPropertyOkListener);
                setSessionPropertyCommand.setOnSetSessionPropertyFailListener(sessionManager.setSessionPropertyFailListener);
                setSessionPropertyCommand.execute(sessionId, loginAuth, propertyName, propertyValue);
            }
        }).start();
    }
    //endregion




    //region GetPartyProperty
    /**
     * Add Listener For Get Party Property With Success result
     * @param listener Your CallBack For Successful Get Party Property
     */
    public void setOnGetPartyPropertyOkListener(OnGetPartyPropertyOkListener listener) {
        getPartyPropertyOkListener = listener;
    }

    /**
     * Add Listener For Get Party Property With Fail result
     * @param listener Your CallBack For Unsuccessful getting party property
     */
    public void setOnGetPartyPropertyFailListener(OnGetPartyPropertyFailListener listener) {
        getPartyPropertyFailListener = listener;
    }

    /**
     * Get a Property from a party of the session
     * @param sessionId Unique Identifier of Session
     * @param partyId Unique Identifier of party in session
     * @param propertyName Property Name existing in party
     */
    public void getPartyProperty(String sessionId, String partyId, String propertyName){
        Handler ui = new Handler();
        final CmdGetPartyProperty getPartyPropertyCommand = new CmdGetPartyProperty(ui);
        getPartyPropertyCommand.setOnGetPartyPropertyOkListener(getPartyPropertyOkListener);
        getPartyPropertyCommand.setOnGetPartyPropertyFailListener(getPartyPropertyFailListener);
        getPartyPropertyCommand.execute(sessionId, partyId, propertyName);
    }

    /**
     * Same as getPartyProperty, but on a new thread; the call returns before any result arrives.
     */
    public void getPartyPropertyAsync(final String sessionId, final String partyId, final String propertyName) {

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdGetPartyProperty getPartyPropertyCommand = new CmdGetPartyProperty(ui);
                getPartyPropertyCommand.setOnGetPartyPropertyOkListener(sessionManager.getPartyPropertyOkListener);
                getPartyPropertyCommand.setOnGetPartyPropertyFailListener(sessionManager.getPartyPropertyFailListener);
                getPartyPropertyCommand.execute(sessionId, partyId, propertyName);
            }
        }).start();

    }

    //endregion




    //region SetPartyProperty
    /**
     * Add Listener For Set Party Property With Success result
     * @param listener Your CallBack For Successful Set Party Property
     */
    public void setOnSetPartyPropertyOkListener(OnSetPartyPropertyOkListener listener) {
        setPartyPropertyOkListener = listener;
    }

    /**
     * Add Listener For Set Party Property With Fail result
     * @param listener Your CallBack For Unsuccessful Set Party Property
     */
    public void setOnSetPartyPropertyFailListener(OnSetPartyPropertyFailListener listener) {
        setPartyPropertyFailListener = listener;
    }

    /**
     * Set a Property for a party of the session
     * @param sessionId Unique Identifier of Session
     * @param partyId Unique Identifier of party in session
     * @param propertyName Property Name existing in party
     * @param propertyValue Value of Property
     */
    public void setPartyProperty(String sessionId, String partyId, String propertyName,
                                           String propertyValue){
        Handler ui = new Handler();
        final CmdSetPartyProperty setPartyPropertyCommand = new CmdSetPartyProperty(ui);
        setPartyPropertyCommand.setOnSetPartyPropertyOkListener(setPartyPropertyOkListener);
        setPartyPropertyCommand.setOnSetPartyPropertyFailListener(setPartyPropertyFailListener);
        setPartyPropertyCommand.execute(sessionId, partyId, propertyName, propertyValue);
    }

    /**
     * Same as setPartyProperty, but on a new thread, with callbacks posted through the caller's
     * Handler.
     */
    public void setPartyPropertyAsync(final String sessionId, final String partyId, final String propertyName,
                    final String propertyValue) {
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdSetPartyProperty setPartyPropertyCommand = new CmdSetPartyProperty(ui);
                setPartyPropertyCommand.setOnSetPartyPropertyOkListener(sessionManager.setPartyPropertyOkListener);
                setPartyPropertyCommand.setOnSetPartyPropertyFailListener(sessionManager.setPartyPropertyFailListener);
                setPartyPropertyCommand.execute(sessionId, partyId, propertyName, propertyValue);
            }
        }).start();
    }
    //endregion




    //region GetSessionParties
    /**
     * Add Listener For Get Session Parties With Success result
     * @param listener Your CallBack For Successful Get Session Parties
     */
    public void setOnGetSessionPartiesOkListener(OnGetSessionPartiesOkListener listener) {
        getSessionPartiesOkListener = listener;
    }

    /**
     * Add Listener For Get Session Parties With Fail result
     * @param listener Your CallBack For Unsuccessful getting session parties
     */
    public void setOnGetSessionPartiesFailListener(OnGetSessionPartiesFailListener listener) {
        getSessionPartiesFailListener = listener;
    }

    /**
     * Get the parties connected to a session
     * @param sessionId Unique identifier of session
     * @param loginAuth Session local credential
     */
    public void getSessionParties(String sessionId, String loginAuth){
        Handler ui = new Handler();
        final CmdGetSessionParties getSessionPartiesCommand = new CmdGetSessionParties(ui);
        getSessionPartiesCommand.setOnGetSessionPartiesOkListener(getSessionPartiesOkListener);
        getSessionPartiesCommand.setOnGetSessionPartiesFailListener(getSessionPartiesFailListener);
        getSessionPartiesCommand.execute(sessionId, loginAuth);
    }

    /**
     * Same as getSessionParties, but on a new thread, with callbacks posted through the caller's
     * Handler.
     */
    public void getSessionPartiesAsync(final String sessionId, final String loginAuth) {
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdGetSessionParties getSessionPartiesCommand = new CmdGetSessionParties(ui);
                getSessionPartiesCommand.setOnGetSessionPartiesOkListener(sessionManager.getSessionPartiesOkListener);
                getSessionPartiesCommand.setOnGetSessionPartiesFailListener(sessionManager.getSessionPartiesFailListener);
                getSessionPartiesCommand.execute(sessionId, loginAuth);
            }
        }).start();
    }
    //endregion




    //region Connect
    /**
     * Add Listener For Connect With Success result
     * @param listener Your CallBack For Successful Connect
     */
    public void setOnConnectOkListener(OnConnectOkListener listener) {
        connectOkListener = listener;
    }

    /**
     * Add Listener For Connect With Fail result
     * @param listener Your CallBack For Unsuccessful Connecting
     */
    public void setOnConnectFailListener(OnConnectFailListener listener) {
        connectFailListener = listener;
    }

    /**
     * Connect a party to a session
     * @param sessionId Unique identifier of session to join
     * @param initialPropertyName Property Name for your device (if necessary)
     * @param initialPropertyValue Value of specified property
     */
    public void connect(String sessionId, String initialPropertyName, String initialPropertyValue){
        Handler ui = new Handler();
        final CmdConnect connectCommand = new CmdConnect(ui);
        connectCommand.setOnConnectOkListener(connectOkListener);
        connectCommand.setOnConnectFailListener(connectFailListener);
        connectCommand.execute(sessionId, initialPropertyName, initialPropertyValue);
    }

    /**
     * Same as connect, but on a new thread; the initial property name and value are passed through
     * unchanged.
     */
    public void connectAsync(final String sessionId, final String initialPropertyName, final String initialPropertyValue) {

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdConnect connectCommand = new CmdConnect(ui);
                connectCommand.setOnConnectOkListener(sessionManager.connectOkListener);
                connectCommand.setOnConnectFailListener(sessionManager.connectFailListener);
                connectCommand.execute(sessionId, initialPropertyName, initialPropertyValue);
            }
        }).start();
    }
    //endregion




    //region Disconnect
    /**
     * Add Listener For Disconnect With Success result
     * @param listener Your CallBack For Successful Disconnect
     */
    public void setOnDisconnectOkListener(OnDisconnectOkListener listener) {
        disconnectOkListener = listener;
    }

    /**
     * Add Listener For Disconnect With Fail result
     * @param listener Your CallBack For Unsuccessful Disconnecting
     */
    public void setOnDisconnectFailListener(OnDisconnectFailListener listener) {
        disconnectFailListener = listener;
    }

    /**
     * Diconnect a party from a session
     * @param sessionId Unique identifier of session
     * @param partyId Party to remove from the session
     */
    public void disconnect(String sessionId, String partyId){
        Handler ui = new Handler();
        final CmdDisconnect disconnectCommand = new CmdDisconnect(ui);
        disconnectCommand.setOnDisconnectOkListener(disconnectOkListener);
        disconnectCommand.setOnDisconnectFailListener(disconnectFailListener);
        disconnectCommand.execute(sessionId, partyId);
    }

    /**
     * Same as disconnect, but on a new thread, with callbacks posted through the caller's Handler.
     */
    public void disconnectAsync(final String sessionId, final String partyId) {

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdDisconnect disconnectCommand = new CmdDisconnect(ui);
                disconnectCommand.setOnDisconnectOkListener(sessionManager.disconnectOkListener);
                disconnectCommand.setOnDisconnectFailListener(sessionManager.disconnectFailListener);
                disconnectCommand.execute(sessionId, partyId);
            }
        }).start();
    }
    //endregion




    //region LockSession
    /**
     * Add Listener For Lock Session With Success result
     * @param listener Your CallBack For Successful Locking a session
     */
    public void setOnLockSessionOkListener(OnLockSessionOkListener listener) {
        lockSessionOkListener = listener;
    }

    /**
     * Add Listener For Lock Session With Fail result
     * @param listener Your CallBack For Unsuccessful Locking a session
     */
    public void setOnLockSessionFailListener(OnLockSessionFailListener listener) {
        lockSessionFailListener = listener;
    }

    /**
     * Lock the Session
     * @param sessionId Unique identifier of session
     * @param loginAuth Session local credential
     */
    public void lockSession(String sessionId, String loginAuth){
        Handler ui = new Handler();
        final CmdLockSession lockSessionCommand = new CmdLockSession(ui);
        lockSessionCommand.setOnLockSessionOkListener(lockSessionOkListener);
        lockSessionCommand.setOnLockSessionFailListener(lockSessionFailListener);
        lockSessionCommand.execute(sessionId, loginAuth);
    }

    /**
     * Same as lockSession, but on a new thread, with callbacks posted through the caller's
     * Handler.
     */
    public void lockSessionAsync(final String sessionId, final String loginAuth){

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                CmdLockSession lockSessionCommand = new CmdLockSession(ui);
                lockSessionCommand.setOnLockSessionOkListener(sessionManager.lockSessionOkListener);
                lockSessionCommand.setOnLockSessionFailListener(sessionManager.lockSessionFailListener);
                lockSessionCommand.execute(sessionId, loginAuth);
            }
        }).start();

    }
    //endregion




    //region UnlockSession
    /**
     * Add Listener For Unlocking a session With Success result
     * @param listener Your CallBack For Successful Unlocking a session
     */
    public void setOnUnlockSessionOkListener(OnUnlockSessionOkListener listener) {
        unlockSessionOkListener = listener;
    }

    /**
     * Add Listener For Unlocking a session With Fail result
     * @param listener Your CallBack For Unsuccessful Unlocking a session
     */
    public void setOnUnlockSessionFailListener(OnUnlockSessionFailListener listener) {
        unlockSessionFailListener = listener;
    }

    /**
     * Unlock the Session
     * @param sessionId Unique identifier of session
     * @param loginAuth Session local credential
     */
    public void unlockSession(String sessionId, String loginAuth){
        Handler ui = new Handler();
        final CmdUnlockSession unlockSessionCommand = new CmdUnlockSession(ui);
        unlockSessionCommand.setOnUnlockSessionOkListener(unlockSessionOkListener);
        unlockSessionCommand.setOnUnlockSessionFailListener(unlockSessionFailListener);
        unlockSessionCommand.execute(sessionId, loginAuth);
    }

    /**
     * Same as unlockSession, but on a new thread, with callbacks posted through the caller's
     * Handler.
     */
    public void unlockSessionAsync(final String sessionId, final String loginAuth) {

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdUnlockSession unlockSessionCommand = new CmdUnlockSession(ui);
                unlockSessionCommand.setOnUnlockSessionOkListener(sessionManager.unlockSessionOkListener);
                unlockSessionCommand.setOnUnlockSessionFailListener(sessionManager.unlockSessionFailListener);
                unlockSessionCommand.execute(sessionId, loginAuth);
            }
        }).start();

    }
    //endregion




    //region ScanSession
    public void setOnSessionFoundListener(OnSessionFoundListener listener){
        sessionFoundListener = listener;
    }

    public void setOnSessionNotFoundListener(OnSessionNotFoundListener listener){
        sessionNotFoundListener = listener;
    }


    /**
     * Only one scan at a time: returns false without doing anything while a scan is held, and true
     * once a new one has started.
     */
    public boolean startScanSound(SoundMode soundMode, SonicPrecision sonicPrecision){
       boolean result = false;
        if(scanSound != null){
            return result;
        }

        Handler ui = new Handler();
        // Stored in the field so that stopScanSound can reach it and so that a second start is
        // refused until stop clears it.
        scanSound = new CmdScanSound(ui);
        scanSound.setOnSessionFoundListener(sessionFoundListener);
        scanSound.setOnSessionNotFoundListener(sessionNotFoundListener);

        scanSound.startLookingSession(soundMode, sonicPrecision);
        result = true;

        return result;
    }

    // Search for sessionId
    public boolean startScanSoundAsync(final SoundMode soundMode, final SonicPrecision sonicPrecision){
        boolean result = false;
        // The slot is checked and filled on the calling thread, so a second call is refused and a
        // stopScanSound made before the worker begins stops this scan.
        if(scanSound != null){
            return result;
        }

        final Handler ui = new Handler();
        final CmdScanSound scan = new CmdScanSound(ui);
        scanSound = scan;
        scan.setOnSessionFoundListener(sessionFoundListener);
        scan.setOnSessionNotFoundListener(sessionNotFoundListener);

        new Thread(new Runnable() {
            @Override
            public void run() {
                scan.startLookingSession(soundMode, sonicPrecision);
            }
        }).start();
        // True means a worker was started, not that scanning began.
        result = true;

        return result;
    }

    /**
     * Safe to call when no scan is held. Clearing the field lets the next start call create a
     * fresh scan.
     */
    public void stopScanSound(){
        if(scanSound != null) {
            scanSound.stopLookingForSession();
            scanSound = null;
        }
    }
    //endregion




    //region PlaySession
    public void setOnStartPlaySoundOkListener(OnStartPlaySoundOkListener listener) {
        startPlaySoundOkListener = listener;
    }

    public void setOnStartPlaySoundFailListener(OnStartPlaySoundFailListener listener) {
        startPlaySoundFailListener = listener;
    }

    /**
     * The third argument to execute is false here and true in the async version, so the two paths
     * run the command differently.
     */
    public void startPlaySound(String sessionId, String loginAuth){
        Handler ui = new Handler();
        final CmdPlayAndStopSound playSoundCommand = new CmdPlayAndStopSound(ui);
        playSoundCommand.setOnStartPlaySoundOkListener(startPlaySoundOkListener);
        playSoundCommand.setOnStartPlaySoundFailListener(startPlaySoundFailListener);
        playSoundCommand.execute(sessionId, loginAuth, false);
    }

    public void startPlaySoundAsync(final String sessionId, final String loginAuth){

        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdPlayAndStopSound playSoundCommand = new CmdPlayAndStopSound(ui);
                playSoundCommand.setOnStartPlaySoundOkListener(sessionManager.startPlaySoundOkListener);
                playSoundCommand.setOnStartPlaySoundFailListener(sessionManager.startPlaySoundFailListener);
                // Only this async path catches exceptions from execute and prints them; the
                // synchronous version lets them reach the caller.
                try {
                    playSoundCommand.execute(sessionId, loginAuth, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopPlaySound(){
        // Goes straight to the shared AudioManager instance, so it stops playback no matter which
        // command started it.
        AudioManager.getInstance().stopPlaySound();
    }
    //endregion




    //region Calibrate
    public void setOnCalibrateOkListener(OnCalibrateOkListener listener) {
        calibrateOkListener = listener;
    }

    public void setOnCalibrateFailListener(OnCalibrateFailListener listener) {
        calibrateFailListener = listener;
    }

    /**
     * No synchronous version exists; calibration always runs on a new thread, and results are
     * posted to the caller's Looper thread.
     */
    public void calibrateAsync() {
        final Handler ui = new Handler();
        final SessionManager sessionManager = this;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final CmdCalibrate calibrate = new CmdCalibrate(ui);
                calibrate.setOnCalibrateOkListener(sessionManager.calibrateOkListener);
                calibrate.setOnCalibrateFailListener(sessionManager.calibrateFailListener);
                calibrate.execute();
            }
        }).start();
    }
    //endregion
}
