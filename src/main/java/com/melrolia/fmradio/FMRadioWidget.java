/*
 * Drives a home-screen FM radio widget. onUpdate lays out the widget, wires its buttons to
 * FMRadioService and pushes the layout to the given instances. It then broadcasts a
 * "fmwidgetupdate" command so that a running receiver can refresh the displayed state. The service
 * later calls notifyChange with an event name. Each event fills a fresh RemoteViews with only the
 * parts it changes (frequency digits, icons, visibility, station text) and sends it as a partial
 * update to every placed instance. setFreNum and getFreNumResId show the frequency as up to five
 * digit images.
 */
package com.melrolia.fmradio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class FMRadioWidget extends AppWidgetProvider {
    static final String TAG = "FMRadioWidget";
    /**
     * Created lazily by getInstance. The method is synchronized so that concurrent first calls
     * share one object. It only ever returns the instance it built itself.
     */
    private static FMRadioWidget sInstance;
    public static final String CMDFMWIDGETUPDATE = "fmwidgetupdate";

    private static final int NONE = -1;
    private static final int TENTHOUSAND = 10000;
    private static final int THOUSAND = 1000;
    private static final int HUNDRED = 100;
    private static final int TEN = 10;
    /**
     * Scratch value for the last frequency digit. It is written and read only inside setFreNum and
     * is reset on every call.
     */
    private int mOneBit = 0;

    static synchronized FMRadioWidget getInstance() {
        if (sInstance == null) {
            sInstance = new FMRadioWidget();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DBLog.d(TAG, "+ onReceive");
        // The base class dispatches the broadcast to onUpdate and the other provider callbacks.
        // The log lines only bracket that call.
        super.onReceive(context, intent);
        DBLog.d(TAG, "- onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        DBLog.d(TAG, "+ onUpdate()");
        // The full layout with its click handlers goes out first, so the buttons work even if no
        // receiver answers the broadcast below.
        defaultAppWidget(context, appWidgetIds);
        Intent updateIntent = new Intent("com.melrolia.fmradio.fmservicecommand");
        updateIntent.putExtra("command", CMDFMWIDGETUPDATE);
        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                appWidgetIds);
        // This flag limits delivery to receivers registered at runtime. If none is registered, the
        // widget keeps the layout from defaultAppWidget.
        updateIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(updateIntent);
        DBLog.d(TAG, "- onUpdate()");
    }

    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.fm_widget);
        // Connect up various buttons and touch events
        linkButtons(context, views, false);
        // A full update replaces the whole stored view tree. This RemoteViews must therefore carry
        // the click handlers set just above, or the buttons would lose them.
        pushUpdate(context, appWidgetIds, views);
    }

    private void linkButtons(Context context, RemoteViews views,
            boolean playerActive) {
        // Connect up various buttons and touch events
        Log.d(TAG, "linkButtons");
        ComponentName serviceComponent = new ComponentName(context,
                FMRadioService.class);
        PendingIntent pendingIntent;

        // Power button
        Intent PowerIntent = new Intent("com.melrolia.fmradio.widget.turnonoff");
        PowerIntent.setComponent(serviceComponent);
        // All seven PendingIntents use request code 0 and flags 0. They still stay distinct
        // because their actions differ. Two buttons given the same action would share one
        // PendingIntent.
        pendingIntent = PendingIntent.getService(context, 0, PowerIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_power_bt, pendingIntent);

        // Next button
        Intent NextIntent = new Intent("com.melrolia.fmradio.widget.next");
        NextIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, NextIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_next_bt, pendingIntent);

        // Pre button
        Intent PreIntent = new Intent("com.melrolia.fmradio.widget.previous");
        PreIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, PreIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_pre_bt, pendingIntent);

        // Decrease button
        Intent DecreaseIntent = new Intent(
                "com.melrolia.fmradio.widget.decrease");
        DecreaseIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, DecreaseIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_decrease_bt, pendingIntent);

        // Add button
        Intent AddIntent = new Intent("com.melrolia.fmradio.widget.add");
        AddIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, AddIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_add_bt, pendingIntent);

        // Mute button
        Intent MuteIntent = new Intent("com.melrolia.fmradio.widget.mute");
        MuteIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, MuteIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_mute_bt, pendingIntent);

        // Speaker button
        Intent SpeakerIntent = new Intent(
                "com.melrolia.fmradio.widget.speaker");
        SpeakerIntent.setComponent(serviceComponent);
        pendingIntent = PendingIntent.getService(context, 0, SpeakerIntent, 0);
        views.setOnClickPendingIntent(R.id.widget_speaker_bt, pendingIntent);
    }

    private void pushUpdate(Context context, int[] appWidgetIds,
            RemoteViews views) {
        DBLog.d(TAG, "+ pushUpdate()");
        // Update specific list of appWidgetIds if given, otherwise default to
        // all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // notifyChange always passes null, so updates driven by the service reach every placed
        // instance of this provider. They are partial: only the views they set change, and the
        // buttons keep their click handlers.
        if (appWidgetIds != null) {
            // Full replacement of the stored views. onUpdate reaches this branch with the layout
            // built by defaultAppWidget.
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.partiallyUpdateAppWidget(gm.getAppWidgetIds(
                    new ComponentName(context, this.getClass())), views);
        }
        DBLog.d(TAG, "- pushUpdate()");
    }
        
        //For FMRadio Widget
        void notifyChange(FMRadioService service , String what) {
            DBLog.d(TAG, "+ notifyChange()");
            // Starts with no actions on each call. Only what the matching branch sets is applied,
            // and the rest of the widget stays as it was.
            final RemoteViews views = new RemoteViews(service.getPackageName(),
                    R.layout.fm_widget);
                DBLog.d(TAG,what);
            if("widget_OnOffChange".equals(what))   {
                    DBLog.d(TAG, "service.isFmOn() = " + service.isFmOn()); 
                if(service.isFmOn()){
                    views.setViewVisibility(R.id.widget_turnon_progress, View.GONE);
                    views.setViewVisibility(R.id.widget_second_line, View.VISIBLE);
                    // The order matters: updateWidgetWhenFMOn hides the leading digit, and
                    // setFreNum then shows it again when the value has five digits.
                    updateWidgetWhenFMOn(views);
                    // Unlike the widget_freChange branch, this value is passed to setFreNum
                    // without clamping to 8750–10800.
                    int frqNum = service.getTunedFrequency() / 10;
                    DBLog.d(TAG, "frqNum = " + frqNum); 
                    setFreNum(views, frqNum);
                    if(service.getSpeakerStatus()){
                        views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.speaker);
                    }else{
                        views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.headset);
                    }
                    
                    views.setImageViewResource(R.id.widget_power_bt,R.drawable.fm_button_power_selected);
                    pushUpdate(service, null, views);
                }else{
                    // A failed turn-on ends here too, so its progress is hidden again.
                    views.setViewVisibility(R.id.widget_turnon_progress, View.GONE);
                    views.setImageViewResource(R.id.widget_power_bt,R.drawable.fm_button_power);
                    updateWidgetWhenFMOff(views);
                    pushUpdate(service, null, views);
                }
            }else if("widget_freChange".equals(what)){
                int frqNum = service.getTunedFrequency() / 10;
                DBLog.d(TAG, "frqNum = " + frqNum); 
                // Any value above 10800 or below 8750 is shown as 8750. For example, 0 becomes
                // 8750 and appears as the digits 8, 7, 5, 0 with the leading place hidden.
                if((frqNum > 10800) ||(frqNum < 8750)){
                    frqNum = 8750;
                }
                setFreNum(views,frqNum);
                pushUpdate(service, null, views);
            }else if("widget_muteChange".equals(what)){
                // The mute button shows the stop image while muted and the play image otherwise.
                if(service.isMuted()){
                    Log.d(TAG, "WIDGET_MUTECHANGE mute");
                    views.setImageViewResource(R.id.widget_mute_bt,R.drawable.fm_widget_button_stop);
                    pushUpdate(service, null, views);
                }else{
                    Log.d(TAG, "WIDGET_MUTECHANGE unmute");
                    views.setImageViewResource(R.id.widget_mute_bt,R.drawable.fm_widget_button_play);
                    pushUpdate(service, null, views);
                }
            }else if("widget_rdsChange".equals(what)){
                updateRDS(views, service);
                pushUpdate(service, null, views);
            }else if("widget_start_turnOnfm".equals(what)){
                // Stays visible until the next widget_OnOffChange event. No other event hides it.
                views.setViewVisibility(R.id.widget_turnon_progress, View.VISIBLE);
                pushUpdate(service, null, views);
            }else if("widget_speakerChange".equals(what)){
                if(service.getSpeakerStatus()){
                    views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.speaker);
                    pushUpdate(service, null, views);
                }else{
                    views.setImageViewResource(R.id.widget_speaker_bt, R.drawable.headset);
                    pushUpdate(service, null, views);
                }
            }
            // An event name that matches no branch pushes nothing, so the widget is left
            // unchanged.
            DBLog.d(TAG, "- notifyChange()");
        }
        
        /**
         * Splits level into decimal places and shows one image per place. For example, 10170 gives
         * 1 (ten-thousands place, shown), 0, 1, 7 and a last digit of 0. 9875 hides the leading
         * place and shows 9, 8, 7, 5. 9873 shows 9, 8, 7, 0, because the last digit is rounded
         * down to 0 or 5.
         */
        public void setFreNum(RemoteViews views, int level) {
            DBLog.d(TAG, "+ setFreNum()");
            mOneBit = level % TEN;
     
            if (level / TENTHOUSAND == 0) {
                views.setViewVisibility(R.id.widget_frqNumFirest, View.GONE);
                DBLog.d(TAG, "no TENTHOUSAND");
            } else {
                views.setViewVisibility(R.id.widget_frqNumFirest, View.VISIBLE);
                views.setImageViewResource(R.id.widget_frqNumFirest, getFreNumResId(level / TENTHOUSAND));
                DBLog.d(TAG, "have TENTHOUSAND");
            }
            DBLog.d(TAG, "mOneBit = " + mOneBit);
            // Ones digits 5–9 become 5 and 0–4 become 0, so the last image shows only 0 or 5.
            if(mOneBit >= 5){
                mOneBit = 5;
            }else{
                mOneBit = 0;
            }
            // When FMRadioService.getFMExactMultiple() returns 10, the last image is always 0,
            // overriding the rounding above.
            if (FMRadioService.getFMExactMultiple() == 10) {
                mOneBit = 0;
            }
            views.setImageViewResource(R.id.widget_frqNumSec, getFreNumResId(level % TENTHOUSAND / THOUSAND));
            views.setImageViewResource(R.id.widget_frqNumTh  ,getFreNumResId(level % THOUSAND  / HUNDRED));
            views.setImageViewResource(R.id.widget_frqNumFour, getFreNumResId(level % HUNDRED    / TEN));
                DBLog.d(TAG, "setImageLevel(mOneBit) = "+ mOneBit); 
            views.setImageViewResource(R.id.widget_frqNumFive, getFreNumResId(mOneBit));
            DBLog.d(TAG, "- setFreNum()");

        }
        
        private void updateProgressBar(RemoteViews views){
            int max = 100;
            int progress = 50;
            // Sets a determinate bar with a fixed maximum of 100 and a fixed progress of 50.
            views.setProgressBar(R.id.progress, max, progress, false);
        }
        
        /**
         * Maps a single digit from 0 to 9 to its image. Any other value is logged and returns 0,
         * which is not a drawable id.
         */
        private int getFreNumResId(int level){
            int resId = 0 ;
            DBLog.d(TAG, "- getFreNumResId() level" + level);
            switch (level) {
            case 0:
                resId = R.drawable.fm_widget_frequency_0;
                break;
            case 1:
                resId = R.drawable.fm_widget_frequency_1;
                break;
            case 2:
                resId = R.drawable.fm_widget_frequency_2;
                break;
            case 3:
                resId = R.drawable.fm_widget_frequency_3;
                break;
            case 4:
                resId = R.drawable.fm_widget_frequency_4;
                break;
            case 5:
                resId = R.drawable.fm_widget_frequency_5;
                break;
            case 6:
                resId = R.drawable.fm_widget_frequency_6;
                break;
            case 7:
                resId = R.drawable.fm_widget_frequency_7;
                break;
            case 8:
                resId = R.drawable.fm_widget_frequency_8;
                break;
            case 9:
                resId = R.drawable.fm_widget_frequency_9;
                break;
            default:
                DBLog.d(TAG, "- getFreNumResId() the level not 0 to 9 ");
                break;
            }
            return resId;
        }
        
        private void updateWidgetWhenFMOn(RemoteViews views){
            views.setViewVisibility(R.id.widget_add_bt        , View.VISIBLE);
            views.setViewVisibility(R.id.widget_decrease_bt   , View.VISIBLE);
            views.setViewVisibility(R.id.widget_next_bt       , View.VISIBLE);
            views.setViewVisibility(R.id.widget_pre_bt        , View.VISIBLE);
            views.setViewVisibility(R.id.widget_speaker_bt    , View.VISIBLE);
            views.setViewVisibility(R.id.widget_mute_bt       , View.VISIBLE);
            views.setViewVisibility(R.id.widget_dot           , View.VISIBLE);
            // The leading digit starts hidden, and setFreNum decides whether to show it.
            views.setViewVisibility(R.id.widget_frqNumFirest  , View.GONE);
            views.setViewVisibility(R.id.widget_frqNumSec     , View.VISIBLE );
            views.setViewVisibility(R.id.widget_frqNumTh      , View.VISIBLE);
            views.setViewVisibility(R.id.widget_frqNumFour    , View.VISIBLE);
            views.setViewVisibility(R.id.widget_frqNumFive    , View.VISIBLE);
            views.setViewVisibility(R.id.progress             , View.VISIBLE);
            views.setViewVisibility(R.id.widget_rds_textview  , View.VISIBLE);
            
        }
        
        private void updateWidgetWhenFMOff(RemoteViews views){
            // INVISIBLE, unlike GONE, keeps each view's space, so the layout does not shift while
            // the radio is off. Every control, digit, the progress bar and the station text are
            // hidden.
            views.setViewVisibility(R.id.widget_add_bt        , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_decrease_bt   , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_next_bt       , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_pre_bt        , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_speaker_bt    , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_mute_bt       , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_dot           , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_frqNumFirest  , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_frqNumSec     , View.INVISIBLE );
            views.setViewVisibility(R.id.widget_frqNumTh      , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_frqNumFour    , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_frqNumFive    , View.INVISIBLE);
            views.setViewVisibility(R.id.progress             , View.INVISIBLE);
            views.setViewVisibility(R.id.widget_rds_textview  , View.INVISIBLE);
            
        }
        
        private void  updateRDS(RemoteViews views,FMRadioService service ){
            String PS = "";
            // With a null service nothing is set, and the update that notifyChange pushes leaves
            // the old text in place.
            if(service != null){
                final Resources res = service.getResources();
                PS = service.getProgramService();
                // An empty program service name falls back to the app name, so a reachable service
                // never leaves the text view blank.
                if (PS.equals("")) {
                    views.setTextViewText(R.id.widget_rds_textview, res.getText(R.string.app_name));
                } else {
                    views.setTextViewText(R.id.widget_rds_textview, PS);
                }
            }
            
        }
}
