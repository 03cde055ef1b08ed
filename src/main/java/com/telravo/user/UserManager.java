/*
 * Keeps the current user and login flag in a lazily created singleton. The user is stored as
 * encrypted JSON in PreferenceStore, along with the class name needed to rebuild it. setLoginState
 * updates the flag, saves or clears the stored user, then notifies each listener. getUserInfo
 * loads from storage whenever nothing is cached. Only the login flag is guarded by the lock. The
 * constructor reads the Application from AppContext, so AppContext.init must run before the first
 * getInstance call.
 */
package com.telravo.user;

import com.google.gson.Gson;
import com.telravo.base.AppContext;
import com.telravo.base.encode.CipherUtil;
import com.telravo.base.encode.KeyCodec;
import com.telravo.base.util.GsonProvider;
import com.telravo.base.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserManager {
    private static volatile UserManager instance;
    private User userInfo;
    private boolean loggedIn;
    private List<UserListener> listeners = new ArrayList();
    /**
     * Guards only loggedIn; userInfo and listeners are used without it.
     */
    private final Object lock = new Object();
    private String key = null;
    private PreferenceStore prefs;
    private Gson gson;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    private UserManager() {
        this.prefs = new PreferenceStore(AppContext.getInstance().getApplication());
        this.gson = GsonProvider.getInstance();
        // One key from KeyCodec.decode of a fixed encoded string serves both encrypt and decrypt.
        this.key = KeyCodec.decode("6b6978556a36426b7747473942634974");
    }

    /**
     * The cast to T is unchecked, so asking for the wrong subtype fails with ClassCastException
     * where the result is assigned. While storage is empty, each call tries loading again.
     */
    public <T extends User> T getUserInfo() {
        if (this.userInfo == null) {
            this.userInfo = this.loadUserInfo();
        }

        return (T) this.userInfo;
    }

    /**
     * Returns decrypted JSON rather than an object, or null when nothing is stored or decryption
     * fails.
     */
    public String getSavedUserInfo() {
        String encrypted = this.prefs.getString("userInfo", null);
        return encrypted != null ? this.decrypt(encrypted) : null;
    }

    /**
     * Resets only the flag. The cached user and the stored data stay, and listeners receive
     * onUserChanged with the cached user, which may be null.
     */
    public void logout() {
        synchronized (this.lock) {
            this.loggedIn = false;
        }

        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            UserListener listener = (UserListener) iterator.next();
            listener.onUserChanged(this.userInfo);
        }

    }

    /**
     * With loggedIn false the given userInfo is discarded, but listeners still receive it as
     * passed. With loggedIn true and failed encryption, the user is cached but nothing new is
     * written.
     */
    public <T extends User> void setLoginState(boolean loggedIn, T userInfo) {
        synchronized (this.lock) {
            this.loggedIn = loggedIn;
        }

        if (loggedIn) {
            this.userInfo = userInfo;
            this.saveUserInfo(userInfo);
        } else {
            this.userInfo = null;
            // Removes only the data entry and keeps the class name; loadUserInfo needs both, so
            // nothing loads afterwards.
            this.clearUserInfo();
        }

        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            UserListener listener = (UserListener) iterator.next();
            listener.onLoginStateChanged(loggedIn, userInfo);
        }

    }

    public boolean isLoggedIn() {
        synchronized (this.lock) {
            return this.loggedIn;
        }
    }

    public String getUserId() {
        User userInfo = this.getUserInfo();
        return userInfo == null ? null : userInfo.getUserId();
    }

    public String getUserType() {
        User userInfo = this.getUserInfo();
        return userInfo == null ? null : userInfo.getUserType();
    }

    private <T extends User> void saveUserInfo(T userInfo) {
        // The class name is written only after encryption succeeds. When encrypt returns null,
        // both stored entries keep their earlier values.
        String encrypted = this.encrypt(this.gson.toJson(userInfo));
        if (encrypted != null) {
            this.prefs.putString("userInfoClazz", userInfo.getClass().getName());
            this.prefs.putString("userInfo", encrypted);
        }

    }

    /**
     * Needs both entries. It decrypts, resolves the stored class name with Class.forName and has
     * Gson fill that runtime class. Undecryptable data or a parse error removes the data entry,
     * and a missing class removes the class name; every failure returns null.
     */
    private <T extends User> T loadUserInfo() {
        String encrypted = this.prefs.getString("userInfo", null);
        String clazzName = this.prefs.getString("userInfoClazz", null);
        if (encrypted != null && clazzName != null) {
            String json = this.decrypt(encrypted);
            if (json != null) {
                try {
                    Class clazz = Class.forName(clazzName);
                    return (T) this.gson.fromJson(json, clazz);
                } catch (ClassNotFoundException e) {
                    e.getException();
                    this.prefs.remove("userInfoClazz");
                } catch (Exception e) {
                    e.printStackTrace();
                    this.clearUserInfo();
                }
            } else {
                this.clearUserInfo();
            }
        }

        return null;
    }

    private void clearUserInfo() {
        this.prefs.remove("userInfo");
    }

    /**
     * Turns any cipher exception into null, which callers take as "nothing to store".
     */
    private String encrypt(String plainText) {
        try {
            return CipherUtil.encrypt(plainText, this.key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null on failure, so a wrong key or corrupt text looks like missing data to callers.
     */
    private String decrypt(String encryptedText) {
        try {
            return CipherUtil.decrypt(encryptedText, this.key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when the user type equals one of four fixed codes. Each comparison calls
     * getUserType again, and with no user the type is null, so the result is false.
     */
    public boolean isSpecialUser() {
        return "21".equals(getInstance().getUserType()) || "22".equals(getInstance().getUserType()) || "41".equals(getInstance().getUserType()) || "42".equals(getInstance().getUserType());
    }
}
