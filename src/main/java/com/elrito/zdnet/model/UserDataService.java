package com.elrito.zdnet.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrito.zdnet.ZDNetApp;
import com.elrito.zdnet.fragments.setings.SettingsFragment;
import com.elrito.zdnet.model.VOs.AuthorVO;
import com.elrito.zdnet.model.VOs.TopicVO;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Single shared store of the user's choices and session. Edition, font size, starting page and
 * credentials live in the "zdnet_sharedprefs" preferences; the author and topic selections and the
 * session cookies are serialized to app-private files, read back once by startService.
 */
public class UserDataService {
    private static final String PREFS = "zdnet_sharedprefs";
    private static final String AUTHORS = "authors.data";
    private static final String TOPICS = "topics.data";
    private static final String SESSION = "session.data";
    private static final int DEFAULT_FONT_SIZE = 3;

    private static final UserDataService instance = new UserDataService();
    private boolean isStarted = false;
    private ArrayList<AuthorVO> authors = new ArrayList<AuthorVO>();
    private ArrayList<TopicVO> topics = new ArrayList<TopicVO>();
    /** Shared by every request, so its cookies (the login session, votes and flags) are sent back. */
    private final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

    public static UserDataService getInstance() {
        return instance;
    }

    /**
     * Runs only once. Loads the saved selections and session cookies; a missing or unreadable file
     * keeps the empty default.
     */
    @SuppressWarnings("unchecked")
    public void startService() {
        if (!isStarted) {
            Object obj = load(AUTHORS);
            if (obj instanceof ArrayList) authors = (ArrayList<AuthorVO>) obj;
            obj = load(TOPICS);
            if (obj instanceof ArrayList) topics = (ArrayList<TopicVO>) obj;
            obj = load(SESSION);
            if (obj instanceof CookieStore) client.setCookieStore((CookieStore) obj);
            isStarted = true;
        }
    }

    private SharedPreferences prefs() {
        return ZDNetApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private Object load(String file) {
        try {
            ObjectInputStream ois = new ObjectInputStream(ZDNetApp.getContext().openFileInput(file));
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Overwrites the whole file. A failure only prints a stack trace.
     */
    private void save(String file, Object obj) {
        try {
            FileOutputStream fStream = ZDNetApp.getContext().openFileOutput(file, Context.MODE_PRIVATE);
            ObjectOutputStream oStream = new ObjectOutputStream(fStream);
            oStream.writeObject(obj);
            oStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Edition code used in feed tracking; "en" until another is set. */
    public String getSelectedEdition() {
        return prefs().getString("kEdition", "en");
    }

    public void setSelectedEdition(String edition) {
        prefs().edit().putString("kEdition", edition).commit();
    }

    /** The selected authors, never null; the list itself is returned, not a copy. */
    public ArrayList<AuthorVO> getAuthors() {
        return authors;
    }

    public void setAuthors(ArrayList<AuthorVO> authors) {
        this.authors = authors != null ? authors : new ArrayList<AuthorVO>();
        save(AUTHORS, this.authors);
    }

    /** The selected topics, never null; the list itself is returned, not a copy. */
    public ArrayList<TopicVO> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<TopicVO> topics) {
        this.topics = topics != null ? topics : new ArrayList<TopicVO>();
        save(TOPICS, this.topics);
    }

    /** Empties and saves both selections. */
    public void resetAuthorAndTopic() {
        setAuthors(new ArrayList<AuthorVO>());
        setTopics(new ArrayList<TopicVO>());
    }

    /** Offset added to the pages' 13px base font; also the readability slider's position. */
    public int getFontSize() {
        return prefs().getInt("kFontSize", DEFAULT_FONT_SIZE);
    }

    public void setFontSize(int fontSize) {
        prefs().edit().putInt("kFontSize", fontSize).commit();
    }

    /** Title of the starting tab as chosen in settings; the first tab's title until one is chosen. */
    public String getSelectHomePage() {
        return prefs().getString("kHomePage",
                SettingsFragment.getPageTitle(0, ZDNetApp.getContext()).toString());
    }

    public void setSelectHomePage(String title) {
        prefs().edit().putString("kHomePage", title).commit();
    }

    /** Index of the starting page's title among the five list tabs, 0 when it matches none. */
    public int getSelectHomePageIndex() {
        String title = getSelectHomePage();
        for (int i = 0; i < 5; i++) {
            if (SettingsFragment.getPageTitle(i, ZDNetApp.getContext()).equals(title)) {
                return i;
            }
        }
        return 0;
    }

    public String getUsr() {
        return prefs().getString("kUsr", null);
    }

    public void setUsr(String usr) {
        prefs().edit().putString("kUsr", usr).commit();
    }

    public void setPsw(String psw) {
        prefs().edit().putString("kPsw", psw).commit();
    }

    /** True once a successful login has stored the user name, until doLogout. */
    public boolean isLogedIn() {
        return getUsr() != null;
    }

    /** Forgets the credentials and the session cookies. */
    public void doLogout() {
        prefs().edit().remove("kUsr").remove("kPsw").commit();
        client.getCookieStore().clear();
        saveSession();
    }

    /** Saves the shared client's cookies, so the session and the vote and flag marks outlive the app. */
    public void saveSession() {
        save(SESSION, client.getCookieStore());
    }

    public HttpClient getClient() {
        return client;
    }

    /** Forgets the tokens kept for sharing on social networks. */
    public void resetSocialSharing() {
        prefs().edit().remove("kTwitterToken").remove("kTwitterSecret")
                .remove("kLinkedInToken").remove("kLinkedInSecret").commit();
    }
}
