/*
 * Receiver that posts the daily verse notification and keeps its alarm schedule running. On any
 * non-empty action it first refreshes the AppHelper schedule if none is set. Action "1" reads one
 * verse row from BibleDatabase, saves it in preferences as a pipe-separated record, and posts a
 * notification that opens VerseActivity, with collapsed and expanded layouts chosen by SDK level.
 * Action "2" refreshes the schedule. The channel id and the expanded view are fields that
 * onReceive fills before building the notification.
 */
package jalrevio.suara.cahayapangka;

import app.bible.BibleDatabase;

import jalrevio.suara.KetikaSeisi;
import jalrevio.suara.R;
import jalrevio.suara.kamiladikeh.MemunJawab;
import jalrevio.suara.kamiladikeh.AppHelper;
import jalrevio.suara.ui.VerseActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

public class KeempaKatanya extends BroadcastReceiver {
    public String channelId;
    private RemoteViews notificationViews;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The channel id is the first four characters of a string resource; substring throws if
        // that resource is shorter than four characters.
        channelId = context.getResources().getString(R.string.fberbaliKuutus);
        channelId = channelId.substring(0,4);
        String action = intent.getAction();
        // A null or empty action ends the call with no rescheduling and no notification.
        if (action != null && !action.equals("")) {
            AppHelper settings = AppHelper.INSTANCE;
            SharedPreferences prefs = settings.getPreferences(context);
            // "isUpgraded" defaults to false, so until it is stored as true, action "1" posts
            // nothing.
            boolean upgraded = prefs.getBoolean("isUpgraded", false);

            boolean scheduled = settings.isScheduled(context);
            if (!scheduled)
                settings.refreshSchedule(KetikaSeisi.getAppContext());
            // Action "1" posts the daily verse, but only once the database has its bless table
            // ("isUpgraded"); action "2" only reschedules.
            if (action.equals("1") && upgraded) {

                BibleDatabase bible = BibleDatabase.getInstance(context);
                bible.openDatabase();
                ArrayList<String> bibleData = bible.getBlessing();

                // Only an empty list is skipped; a non-empty list is read at indices 0 to 4
                // (verse, book id, chapter, book name, text), so it must hold at least five
                // entries.
                if (bibleData.size() > 0) {
                    String content = bibleData.get(4);
                    String bookName = bibleData.get(3);
                    int verseNo = Integer.parseInt(bibleData.get(0));
                    int chapterNo = Integer.parseInt(bibleData.get(2));
                    int bookId = Integer.parseInt(bibleData.get(1));
                    int chapters = bible.getChapterCount(bookId);

                    // For book "John", chapter 3 and verse 16 this gives: John 3:16 "verse text".
                    String bodyText = bookName + " " + chapterNo + ":" + verseNo + " \"" + content + "\"";

                    int imgBg = settings.getBackgroundId(context);

                    // Field order is book id, book number, chapter, verse, background id, chapter
                    // count, book name, text; the verse text goes last.
                    String dailyVerse = bookId
                            + "|" + bible.getBookNumber(bookId)
                            + "|" + chapterNo + "|" + verseNo
                            + "|" + imgBg + "|" + chapters
                            + "|" + bookName + "|" + content;

                    prefs.edit().putString("dailyVerse",dailyVerse).apply();

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent verseIntent = new Intent(context, VerseActivity.class);

                    verseIntent.putExtra("ChapQuant",chapters);
                    verseIntent.putExtra("v_text", content);
                    verseIntent.putExtra("b_name", bookName);
                    verseIntent.putExtra("v_number", verseNo);
                    verseIntent.putExtra("c_number", chapterNo);
                    verseIntent.putExtra("b_id", bookId);
                    verseIntent.putExtra("imgBg", imgBg);
                    verseIntent.putExtra("from","daily");
                    // A fresh action per broadcast keeps each PendingIntent distinct, because
                    // Intent equality in PendingIntent matching compares the action and ignores
                    // extras.
                    verseIntent.setAction(Long.toString(System.currentTimeMillis()));
                    Intent dailyIntent = new Intent(context, MemunJawab.class);
                    dailyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    dailyIntent.putExtra("Daily", 1);

                    PendingIntent notificationIntent;
                    // From API 31 a mutability flag is required, so FLAG_IMMUTABLE is added; the
                    // request code is the current time in milliseconds truncated to int.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        notificationIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                                verseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                                dailyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    }
                    else {
                        notificationIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                        PendingIntent.getActivity(context, (int) System.currentTimeMillis(), dailyIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                    }

                    NotificationManager notificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    // Icon and collapsed layout by SDK level: API 31 and up keep diingi_keben with
                    // pertama_menger; API 21 to 30 use ic_launcher with harapan_padakus; below 21
                    // ic_launcher with asyur_wgfcn.
                    int icon = R.drawable.diingi_keben;
                    int layoutId = R.layout.pertama_menger;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        icon = R.drawable.ic_launcher;
                        layoutId = R.layout.asyur_wgfcn;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            layoutId = R.layout.harapan_padakus;
                        }
                    }
                    // The expanded view is built only from API 21; below that the field is not
                    // assigned here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        notificationViews = new RemoteViews(context.getPackageName(),
                                R.layout.menjal_berja);

                        notificationViews.setTextViewText(R.id.qperaturDilul, "\"" + content + "\"");
                        notificationViews.setTextViewText(R.id.gmujizatPengan, bookName + " " + chapterNo + ":" + verseNo);
                        notificationViews.setImageViewBitmap(R.id.pkemahKedia, settings.processImage(settings.loadBackground(context, imgBg)));
                    }

                    // The collapsed view repeats the verse text with " (+)" after it and loads its
                    // own copy of the background bitmap.
                    RemoteViews messageView = new RemoteViews(context.getPackageName(), layoutId);
                    messageView.setTextViewText(R.id.qperaturDilul, "\"" + content + "\" (+)");
                    messageView.setTextViewText(R.id.gmujizatPengan, bookName + " " + chapterNo + ":" + verseNo);
                    messageView.setImageViewBitmap(R.id.pkemahKedia, settings.processImage(
                            settings.loadBackground(context, imgBg)));

                    NotificationCompat.Builder builder;
                    // setPriority takes effect below API 26; from API 26 the channel's
                    // IMPORTANCE_HIGH governs.
                    builder = new NotificationCompat.Builder(context,channelId).
                            setSmallIcon(icon).
                            setContentTitle(context.getResources().getString(R.string.kpelayJujur)).
                            setContentText(bodyText).
                            setAutoCancel(true).
                            setCustomContentView(messageView).
                            setPriority(Notification.PRIORITY_HIGH).
                            setSound(soundUri);
                    // From API 24 the expanded view goes through the builder; API 22 and 23 get it
                    // by setting bigContentView at the next check; API 21 gets neither, because
                    // that check needs an SDK strictly above 21.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        builder.setCustomBigContentView(notificationViews);
                    builder.setContentIntent(notificationIntent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Creating a channel that already exists does not change its importance;
                        // the channel is named after the package.
                        NotificationChannel channel = new NotificationChannel(channelId,
                                context.getPackageName(),
                                NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                        builder.setChannelId(channelId);
                    }
                    Notification notification = builder.build();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&  Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        notification.bigContentView = notificationViews;
                    }
                    if (notificationManager != null) {
                        // A fixed id of 3010 makes each new daily verse replace the one already
                        // shown.
                        notificationManager.notify(3010, notification);
                    }
                }
            } else if (action.equals("2")) {
                // Action "2" only refreshes the schedule, which may already have been refreshed
                // above if none was set.
                settings.refreshSchedule(KetikaSeisi.getAppContext());
            }
        }
    }
}
