/*
 * Shows the books in a grid with three tabs, each backed by one of the BibleProvider content Uris,
 * and serves as the hub from which the menu, swipes and stored shortcuts open other screens.
 * onCreate reads saved state from preferences and does launch bookkeeping such as run counting,
 * alarm scheduling and dialog prompts. It then calls selectTab to set currentTabUri before
 * starting loader 112, whose onCreateLoader queries that Uri and whose onLoadFinished swaps the
 * cursor into bookAdapter. Tab clicks and swipes go through selectTab and restartLoader, and
 * scrollToBook posts a delayed scroll toward the last book. Tapping a book stores its id and opens
 * ChaptersActivity, onResume replays an ExtraData shortcut once, and onDestroy releases the
 * adapter, dialogs and pending scroll.
 */
package jalrevio.suara;

import jalrevio.suara.kamiladikeh.BibleProvider;
import jalrevio.suara.kamiladikeh.SettingsActivity;
import jalrevio.suara.ui.ChaptersActivity;
import jalrevio.suara.ui.FavoritesActivity;
import jalrevio.suara.ui.HighlightsActivity;
import jalrevio.suara.ui.NotesActivity;
import jalrevio.suara.ui.RemoveAdsActivity;
import jalrevio.suara.ui.VerseActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import gesture.OnSwipeTouchListener;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * Acts as its own loader callback, and the single loader id 112 is used both for the first load
 * and for every tab change, so each restart replaces the book cursor.
 */
public class HomeActivity extends BibleActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds this activity for the LoaderManager calls and for the finishing check in
     * onBackPressed.
     */
    private AppCompatActivity activity;
    /**
     * Starts as "nulo", and onCreate falls back to "nulo" again when the "Ref" extra is missing or
     * empty, so the later equals calls never see null.
     */
    private String referrer = "nulo";
    /**
     * Night mode read from prefs in onCreate. The night menu item flips it, stores it and
     * recreates the activity, and onCreateOptionsMenu reads it to title that item.
     */
    private int modType;
    /**
     * Each dialog stays null until its trigger fires: the exit dialog comes from onBackPressed,
     * the rate dialog from run counts or the title click, and the tool dialog from run counts. The
     * fields are kept so onDestroy can dismiss whichever exist.
     */
    private Dialog exitDialog;
    private Dialog rateDialog;
    private Dialog toolDialog;
    private GridView bookGrid;
    private TextView selectedBookView;
    private SimpleCursorAdapter bookAdapter;
    /**
     * viewIds and columnNames pair by index: the cursor column "nombre" is bound into the TextView
     * R.id.hmengukiPengkh of each grid cell, and item clicks read the book name back from that
     * view.
     */
    private final int[] viewIds = new int[]{R.id.hmengukiPengkh};
    private final String[] columnNames = new String[]{"nombre"};
    private TextView titleView;
    private TextView tabOne;
    private TextView tabTwo;
    private TextView tabThree;
    private String extraData;
    /**
     * Editor on prefs that is shared by the tab and item listeners; each put is followed by apply,
     * so the choice persists right away.
     */
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set from a string resource in onCreate; selectTab compares lastBook with it and subtracts it
     * to place the scroll in the new-book list.
     */
    public static int pageSize;
    /**
     * Book id as read from prefs in onCreate. A tap writes the new id to prefs but not to this
     * field, so scroll targets keep using the value loaded at create.
     */
    private int lastBook;
    /**
     * Only the most recently posted scroll is kept here, and that one is removed in onPause and
     * onDestroy.
     */
    private Runnable scrollRunnable;
    /**
     * Digits placed after "1." to build the font scale in onResume.
     */
    private int fontSize;
    /**
     * Must hold one of the BibleProvider singleton Uri fields: onCreateLoader queries it, and
     * navigateTab compares it by reference.
     */
    private Uri currentTabUri;
    private SimpleCursorAdapter.ViewBinder cursorHolder;

    /**
     * Highlights the chosen tab, clears the other two, points currentTabUri at that tab's list and
     * schedules a scroll to the last book; any unknown key falls to the all-books case. It does
     * not restart the loader, so a tab change after onCreate must also call restartLoader.
     */
    public void selectTab(String selectedTab, GridView gView) {
        switch (selectedTab) {
            case "zkeselaBertam":
                tabThree.setBackgroundResource(R.drawable.demiki_mende);
                tabOne.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(getResources().getColor(R.color.jkeinginKaukata));
                tabTwo.setTextColor(Color.WHITE);

                // New-book list: lastBook is shifted down by pageSize. For example, with pageSize
                // 10 and lastBook 14 the target is 4, which scrollToBook selects as position 3; a
                // lastBook below pageSize goes to the top instead.
                currentTabUri = BibleProvider.getInstance().uriBooksNew;
                if (lastBook < pageSize) {
                    scrollToBook(gView, 0);
                } else {
                    scrollToBook(gView, lastBook - pageSize);
                }
                break;
            case "oseolahMadunya":
                tabTwo.setBackgroundResource(R.drawable.demiki_mende);
                tabThree.setBackgroundResource(0);
                tabOne.setBackgroundResource(0);

                tabOne.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                tabTwo.setTextColor(getResources().getColor(R.color.jkeinginKaukata));

                // Old-book list: a lastBook above pageSize scrolls to the top, and any other value
                // is used as is. For example, lastBook 5 selects position 4.
                currentTabUri = BibleProvider.getInstance().uriBooksOld;
                if (lastBook > pageSize) {
                    scrollToBook(gView, 0);
                } else {
                    scrollToBook(gView, lastBook);
                }
                break;
            case "bmenyusCqhob":
            default:
                tabOne.setBackgroundResource(R.drawable.demiki_mende);
                tabThree.setBackgroundResource(0);
                tabTwo.setBackgroundResource(0);

                tabTwo.setTextColor(Color.WHITE);
                tabThree.setTextColor(Color.WHITE);
                tabOne.setTextColor(getResources().getColor(R.color.jkeinginKaukata));

                // All-books list: lastBook is passed unchanged as a 1-based target.
                currentTabUri = BibleProvider.getInstance().uriBooks;
                scrollToBook(gView, lastBook);
                break;
        }
    }

    /**
     * Treats the target as 1-based: it selects target - 1, then smoothly scrolls over 120 ms so
     * that target - 2 sits at the top, leaving one earlier row in view. For example, 6 selects
     * position 5 and scrolls position 4 to the top. A target of zero or less posts a runnable that
     * does nothing, and a null grid posts nothing. The work runs 500 ms later on the grid's
     * message queue.
     */
    public void scrollToBook(final GridView bookGrid, final int lastBook) {
        if (bookGrid != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (lastBook > 0) {
                        bookGrid.setSelection(lastBook - 1);
                        bookGrid.smoothScrollToPositionFromTop(lastBook - 2, 0, 120);
                    }
                }
            };
            bookGrid.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Cycles the tabs in the order all, old, new, all. The Uri is compared by reference, so
     * currentTabUri must hold one of the BibleProvider singleton fields, or nothing happens.
     * performClick runs the whole tab listener, which saves lastTab and restarts the loader.
     */
    public void navigateTab(String order) {
        switch (order) {
            case "next":
                if (currentTabUri == BibleProvider.getInstance().uriBooks) {
                    tabTwo.performClick();
                } else if (currentTabUri == BibleProvider.getInstance().uriBooksOld) {
                    tabThree.performClick();
                } else if (currentTabUri == BibleProvider.getInstance().uriBooksNew) {
                    tabOne.performClick();
                }
                break;
            case "prev":
                if (currentTabUri == BibleProvider.getInstance().uriBooks) {
                    tabThree.performClick();
                } else if (currentTabUri == BibleProvider.getInstance().uriBooksOld) {
                    tabOne.performClick();
                } else if (currentTabUri == BibleProvider.getInstance().uriBooksNew) {
                    tabTwo.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored, so the grid keeps its current rows. swapCursor
        // returns the previous cursor and does not close it.
        if (cursor != null && !cursor.isClosed()) {
            bookAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor from the adapter and closes the one it held, so the grid stops
        // reading rows from it.
        if (bookAdapter != null) {
            final Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meran_kekura);
        activity = this;

        settings.applyWindowStyle(appContext, getWindow());

        tabOne = findViewById(R.id.bmenyusCqhob);
        tabTwo = findViewById(R.id.oseolahMadunya);
        tabThree = findViewById(R.id.zkeselaBertam);
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer.
        // The same value decides just below whether the divider layout is shown.
        pageSize = Integer.parseInt(appContext.getString(R.string.fkekuasKesud));
        LinearLayout divider = findViewById(R.id.fhilangPenjaga);
        if (pageSize < 30) {
            divider.setVisibility(View.GONE);
        }

        // Two stores are read: prefs from the base class for app state, and the default preference
        // store for verTime and the permission flags written below.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        KetikaSeisi.languageCode = prefs.getString("fmengikuSuaminy", "DEFAULT");
        fontSize = prefs.getInt("fontSize", 0);
        lastBook = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "bmenyusCqhob");
        int nRuns = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = defaultPrefs.getString("verTime", settings.getDefaultVerTime());
        extraData = prefs.getString("ExtraData", "");
        int rated = prefs.getInt("rateMeNow", 0);
        int rateTool = prefs.getInt("rateMeTool", 0);

        // The current permission states are copied into default preferences on every create.
        // Overlay permission counts as false below API 23, and the && short-circuit keeps
        // Settings.canDrawOverlays from being called there, since it exists only from M.
        boolean permLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean permState = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

        boolean canDrawOverlays = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(appContext);

        defaultPrefs.edit().putBoolean("pref_perm_location", permLocation).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", permState).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", canDrawOverlays).apply();

        // With readAgain false, setDefaultValues fills defaults from R.xml.pref only on its first
        // run and leaves values that are already set.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        prefsEditor = prefs.edit();

        AppCompatDelegate.setDefaultNightMode(modType);

        // getString returns null when "Ref" is absent, hence the null check after it.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            referrer = extras.getString("Ref");
        }
        if (referrer == null || referrer.isEmpty()) {
            referrer = "nulo";
        }

        settings.initServices(appContext.getApplicationContext());

        settings.loadAds(appContext.getApplicationContext());

        if (analytics != null) {
            analytics.logScreen(this, "Home");
        }

        // Launch bookkeeping runs only when arriving from the splash or intro screens, so coming
        // back from other activities does not count as a run.
        if ((referrer.equals("Splash") || referrer.equals("IntroActivity"))) {
            nRuns += 1;
            prefs.edit().putInt("numRun", nRuns).apply();

            // The alarm is scheduled at most once: isAlarm is set to 1 right after, and only when
            // the resource flag equals "1".
            if (isAlarm == 0 && getResources().getString(R.string.qgundikgAlkita)
                    .equals("1")) {
                // verTime is split at the colon with hour first. For example, "07:05" gives hour 7
                // and minute 5 and is passed on as "7:5", without leading zeros. A value without a
                // colon throws ArrayIndexOutOfBoundsException.
                String[] verseTime = verTime.split(":");
                int alarmMin = Integer.parseInt(verseTime[1]);
                int alarmHor = Integer.parseInt(verseTime[0]);
                settings.scheduleAlarm(1, alarmHor + ":" + alarmMin, appContext, "day", "cahayapangka.KeempaKatanya", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }

            // Shows the tool dialog on every even run from the second (runs 2, 4, 6 and so on) for
            // as long as rateMeTool stays 0.
            if (rateTool == 0 && nRuns >= 2 && nRuns % 2 == 0) {
                toolDialog = settings.createToolDialog(appContext, "tool");
            }

            // Shows the rate dialog only on these listed run counts and only while rateMeNow is 0,
            // so a run such as 9 never shows it.
            if (rated == 0 && (nRuns == 3 || nRuns == 5 || nRuns == 7 || nRuns == 11 || nRuns == 15 || nRuns == 19 || nRuns == 23 || nRuns == 27 || nRuns == 33 || nRuns == 39 || nRuns == 45)) {
                if (settings.shouldShowRateDialog(appContext) && referrer != null && analytics != null) {
                    rateDialog = settings.createRateDialog(appContext, this);
                }
            }
        }

        // The title is drawn by a custom view, and titleView is assigned only inside this block.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this)
                    .inflate(R.layout.ragur_gerbang, null);
            titleView = view.findViewById(R.id.lnasranPahlaw);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(R.string.kpelayJujur));
        }

        bookGrid = findViewById(R.id.sditumNeger);

        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // selectTab must run before initLoader because onCreateLoader reads currentTabUri. An
        // unknown stored tab key still ends on the all-books Uri.
        selectTab(lastTab, bookGrid);

        LoaderManager.getInstance(activity).initLoader(112, null, this);

        // The adapter starts with no cursor and registers a content observer on each cursor it
        // gets. Like any CursorAdapter it needs an _id column, which becomes the id passed to item
        // clicks.
        bookAdapter = new SimpleCursorAdapter(appContext, R.layout.hsygn_seorang, null, columnNames, viewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        bookGrid.setAdapter(bookAdapter);

        // Each tab listener follows the same order: reset the scroll, persist the tab key, update
        // the highlight and currentTabUri through selectTab, then restart the loader so
        // onCreateLoader queries the new Uri. Restarting before selectTab would reload the old
        // list.
        tabOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "bmenyusCqhob").apply();
                selectTab("bmenyusCqhob", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });
        tabTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "oseolahMadunya").apply();
                selectTab("oseolahMadunya", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });
        tabThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.resetScroll(bookGrid, 1000);
                prefsEditor.putString("lastTab", "zkeselaBertam").apply();
                selectTab("zkeselaBertam", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, HomeActivity.this);
            }
        });

        // id is the row's _id from the adapter's cursor. It is narrowed to int, stored as lastBook
        // for the next launch, and sent as "Book" along with the name shown in the cell.
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
                selectedBookView = view.findViewById(R.id.hmengukiPengkh);
                final String bookName = selectedBookView.getText().toString();

                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                view.setSelected(true);

                final Intent intent = new Intent(HomeActivity.this, ChaptersActivity.class);
                intent.putExtra("Book", (int) id);
                intent.putExtra("BookName", bookName);

                HomeActivity.this.startActivity(intent);


            }
        });

        // Opens the rate dialog only when analytics exists; otherwise a click does nothing.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (analytics != null) {
                    analytics.logEvent(appContext, "Home title", "Click", "Play");
                    rateDialog = settings.createRateDialog(appContext, HomeActivity.this);
                }
            }
        });

        // Swiping the grid cycles the tabs through navigateTab: a left swipe goes forward and a
        // right swipe goes back.
        bookGrid.setOnTouchListener(new OnSwipeTouchListener(HomeActivity.this) {
            @Override
            public void onSwipeLeft() {
                navigateTab("next");
            }

            @Override
            public void onSwipeRight() {
                navigateTab("prev");
            }
        });

        settings.configure(KetikaSeisi.getAppContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.tuangan_menolo, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items are hidden when their features are off, and the night item is
        // retitled while night mode is on.
        if (!settings.isFeatureEnabled(appContext, "str")) {
            storeItem.setVisible(false);
        }
        if (!settings.isFeatureEnabled(appContext, "vid")) {
            videoItem.setVisible(false);
        }
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.pabrahaMenghe));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.setInForeground(false, this);

        // Clears the pending shortcut both in memory and, at the end of this method, in the
        // "BiblePreferences" store, so it is not replayed on the next create.
        extraData = null;

        // Detaches the grid from its adapter and the adapter from its cursor before the activity
        // goes away.
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }
        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }
        if (cursorHolder != null) {
            cursorHolder = null;
        }
        // Each dialog may still be null if its trigger never fired.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (rateDialog != null) {
            rateDialog.dismiss();
            rateDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        // Cancels a scroll still waiting in the grid's queue so it does not run after destruction.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that open a screen set intent and fall through to the single startActivity at
        // the end; branches that act directly return early.
        int itemID = item.getItemId();
        Intent intent = null;
        if (itemID == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (itemID == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesActivity.class);
        } else if (itemID == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
        } else if (itemID == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Daily");
            }
            intent = new Intent(this, VerseActivity.class);
            // Parts are read by index: 0 goes to ChapQuant, 1 to v_text, 2 to the book id, 3 to
            // b_name, 4 to v_number, 5 to c_number and 7 to imgBg. An empty list opens
            // VerseActivity with no extras.
            ArrayList<String> verseParts = settings.getDailyVerseParts(appContext);
            if (verseParts.size() > 0) {
                int ChapQuant = Integer.parseInt(verseParts.get(0));
                String v_text = verseParts.get(1);
                int bookID = Integer.parseInt(verseParts.get(2));
                String b_name = verseParts.get(3);
                int v_number = Integer.parseInt(verseParts.get(4));
                int c_number = Integer.parseInt(verseParts.get(5));
                int imgBG = Integer.parseInt(verseParts.get(7));
                intent.putExtra("ChapQuant", ChapQuant);
                intent.putExtra("v_text", v_text);
                intent.putExtra("b_name", b_name);
                intent.putExtra("v_number", v_number);
                intent.putExtra("c_number", c_number);
                intent.putExtra("b_id", bookID);
                intent.putExtra("imgBg", imgBG);
                intent.putExtra("from", "daily");
            }

        } else if (itemID == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Chapter menu", "Click", "Random");
            }
            intent = new Intent(this, VerseActivity.class);
        } else if (itemID == R.id.menu_night) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Night");
            }
            // Any mode other than MODE_NIGHT_NO, such as MODE_NIGHT_FOLLOW_SYSTEM, switches to NO,
            // and only NO switches to YES. recreate then rebuilds the activity, so the new mode
            // and the night item's title take effect.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            prefs.edit().putInt("modType", modType).apply();
            this.recreate();
            return true;
        } else if (itemID == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Rate Us");
            }
            settings.openRateUs(appContext);
            return true;
        } else if (itemID == R.id.menu_more) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "More apps");
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getResources().getString(R.string.vbersalTinggi)));
        } else if (itemID == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Feedback");
            }
            // The message/rfc822 type asks the chooser for email apps, and the subject ends with
            // this package name.
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.xhujanMelanj)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.vdengarJawabn) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.oagaknyBertaha));
        } else if (itemID == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Settings");
            }
            intent = new Intent(this, SettingsActivity.class);
        } else if (itemID == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Remove ads");
            }
            // If either of the two string resources is empty, the item does nothing.
            if (getResources().getString(R.string.grzjbyFitsx).equals("")
                    || getResources().getString(R.string.ukesakiDkzhy).equals("")) {
                return true;
            }
            else {
                intent = new Intent(this, RemoveAdsActivity.class);
            }
        } else if (itemID == R.id.menu_share) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Share app");
            }
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.nbibirkuPerempu));
            // The share text ends with a Play Store link built from the package name.
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.qarahkaMemegah) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            intent.setType("text/plain");
            intent = Intent.createChooser(intent, getResources().getString(R.string.nunjukanHerod));
        } else if (itemID == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Store");
            }
            settings.openFeature(appContext, "str");
            return true;
        } else if (itemID == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(appContext, "Home menu", "Click", "Video");
            }
            settings.openFeature(appContext, "vid");
            return true;
        } else {
            // Unknown item ids are consumed without starting anything.
            return true;
        }

        // intent is set here: every branch that reaches this line assigned it.
        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes a scroll still waiting in the grid's queue so it cannot fire while the activity
        // is paused.
        if (bookGrid != null && scrollRunnable != null) {
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish does not end this method, so the font and shortcut steps below still run.
        if (settings.shouldExitApp(this)) {
            finish();
        }
        // Builds the scale from text. For example, fontSize 2 gives "1.2f", which parses to 1.2,
        // and fontSize 15 gives 1.15. Float.parseFloat accepts the trailing f, and fontSize must
        // be zero or more for the string to parse.
        String scale = "1." + fontSize + "f";
        settings.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));

        // Replays a shortcut key stored under ExtraData. A key that matches no case leaves intent
        // null, so the key stays set and nothing opens.
        if (extraData != null) {
            if (!extraData.equals("")) {
                Intent intent = null;
                switch (extraData) {
                    case "Favorites":
                        intent = new Intent(appContext, FavoritesActivity.class);
                        break;
                    case "Notes":
                        intent = new Intent(appContext, NotesActivity.class);
                        break;
                    case "Daily":
                        intent = new Intent(appContext, VerseActivity.class);
                        ArrayList<String> verseParts = settings.getDailyVerseParts(appContext);
                        if (verseParts.size() > 0) {
                            int ChapQuant = Integer.parseInt(verseParts.get(0));
                            String v_text = verseParts.get(1);
                            int bookID = Integer.parseInt(verseParts.get(2));
                            String b_name = verseParts.get(3);
                            int v_number = Integer.parseInt(verseParts.get(4));
                            int c_number = Integer.parseInt(verseParts.get(5));
                            Integer.parseInt(verseParts.get(6));
                            int imgBG = Integer.parseInt(verseParts.get(7));
                            intent.putExtra("ChapQuant", ChapQuant);
                            intent.putExtra("v_text", v_text);
                            intent.putExtra("b_name", b_name);
                            intent.putExtra("v_number", v_number);
                            intent.putExtra("c_number", c_number);
                            intent.putExtra("b_id", bookID);
                            intent.putExtra("imgBg", imgBG);
                            intent.putExtra("from", "daily");
                        }

                        break;
                    case "Random":
                        intent = new Intent(appContext, VerseActivity.class);
                        break;
                    case "Settings":
                        intent = new Intent(appContext, SettingsActivity.class);
                        break;
                }
                // Both the field and the stored value are cleared before launching, so a known
                // shortcut fires only once.
                if (intent != null) {
                    extraData = null;
                    prefs.edit().putString("ExtraData", "").apply();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same exit check as onResume, done each time the activity becomes visible.
        if (settings.shouldExitApp(this)) {
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A new dialog is built on every back press, and super.onBackPressed is not called, so
        // leaving depends on the dialog's buttons.
        exitDialog = new Dialog(this, R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.lihatla_sesudah, null);
        Button yes = dialogLayout.findViewById(R.id.yes);
        Button more = dialogLayout.findViewById(R.id.more);
        Button no = dialogLayout.findViewById(R.id.no);

        ImageView closeIcon = dialogLayout.findViewById(R.id.ycurahMencel);
        exitDialog.setContentView(dialogLayout);
        // Showing is skipped while the activity is finishing, because a dialog window on a
        // finishing activity can fail with a bad token error.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }
        // Yes and More both record the exit as not confirmed through settings and close every
        // activity of this task affinity with finishAffinity. More first opens the link from the
        // same resource as the menu's more-apps item.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                settings.setExitConfirmed(HomeActivity.this.getApplicationContext(), false);
                finishAffinity();
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (analytics != null) {
                    analytics.logEvent(appContext, "Exit menu", "Button", "More");
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.vbersalTinggi)));
                startActivity(intent);
                settings.setExitConfirmed(HomeActivity.this.getApplicationContext(), false);
                finishAffinity();
            }
        });

        // No and the close icon only dismiss the dialog, so the activity keeps running.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries whatever Uri the last selectTab chose, falling back to all books if none is set
        // yet. A null projection, selection and sort order ask the provider for every column in
        // its default order.
        if (currentTabUri == null) {
            currentTabUri = BibleProvider.getInstance().uriBooks;
        }
        return new CursorLoader(activity, currentTabUri, null, null, null, null);
    }
}
