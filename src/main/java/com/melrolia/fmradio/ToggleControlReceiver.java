/*
 * Forwards FM radio command broadcasts to FMRadioService by starting it with an explicit intent
 * whose action names the operation. The system UI toggle action reads the "cmd_fm" extra and
 * either switches FM on or off or asks for its status. The FQC action reads "fqc_fm_command" and
 * maps it to power on, power off, a seek in either direction, or a tune to a given frequency.
 * Commands that match no branch start nothing.
 */
package com.melrolia.fmradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ToggleControlReceiver extends BroadcastReceiver {

	public final String LOGTAG = "FMRadio";
	
	/**
	 * Action strings set on the service intents; FMRadioService tells the operations apart by
	 * these values, so both sides must agree on them.
	 */
	public static final String TURNONOFF_ACTION = "TunOnOFF_FM_Action";
	public static final String SEEK_ACTION = "Seek_FM_Action";
	public static final String SEEK_CMD = "Seek_cmd";
	public static final String TUNE_ACTION = "Tune_FM_Action";
	public static final String QUERY_FM_ACTION = "Query_FM_Action";
	
	/**
	 * Accepted values of the "cmd_fm" extra on the toggle broadcast.
	 */
	public static final String TC_TURNONOFF_FM = "toggleControl_turnOnOff_fm";
	public static final String TC_STATUSOF_FM = "toggleControl_statusOf_fm";
	
	public static final String FQC_TURNOFF_ACTION = "FQC_turnoff_FM_Action";
	public static final String FQC_TURNON_ACTION = "FQC_turnon_FM_Action";
	
	/**
	 * Accepted values of the "fqc_fm_command" extra on the FQC broadcast; each is compared
	 * case-sensitively.
	 */
	public static final String FQCFM_NEXT = "Next";
	public static final String FQCFM_FORWARD = "Forward";
	public static final String FQCFM_TUNE = "Tune";
	public static final String FQCFM_ON = "FQC_on";
    public static final String FQCFM_OFF = "FQC_off";
	public static final String FQC_FM_ACTION = "com.melrolia.fqc.mtk.fmradio";
    
    public void onReceive(Context context, Intent intent) {
    	
    	String intentAction = intent.getAction();
    	Log.i(LOGTAG,"intentAction = "+intentAction);
		// The toggle action is matched case-sensitively, while the FQC action below is matched
		// ignoring case.
		if(intentAction.equals("com.melrolia.systemui.action.toggle")){
			
			Log.i(LOGTAG, "com.mediatek.fmradio.toggleControl");
			String intentcmd = intent.getStringExtra("cmd_fm");
			if(intentcmd.equals(TC_TURNONOFF_FM)){
				Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
				Intent seekIntent = new Intent(context, FMRadioService.class);
				seekIntent.setAction(TURNONOFF_ACTION);
				context.startService(seekIntent);
			}else if (intentcmd.equalsIgnoreCase(TC_STATUSOF_FM)) {
				Log.i(LOGTAG, "TC_STATUSOF_FM");
				Intent seekIntent = new Intent(context, FMRadioService.class);
				seekIntent.setAction(QUERY_FM_ACTION);
				context.startService(seekIntent);
			}
		}else if(intentAction.equalsIgnoreCase(FQC_FM_ACTION)) {
			String FQCCmd = intent.getStringExtra("fqc_fm_command");
			if (FQCCmd.equals(FQCFM_ON)) {
				Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
				
				Intent seekIntent = new Intent(context, FMRadioService.class);				
				seekIntent.setAction(FQC_TURNON_ACTION);
				context.startService(seekIntent);
			} else if (FQCCmd.equals(FQCFM_OFF)) {
				Log.d(LOGTAG, "ToggleControlReceiver TC_TURNONOFF_FM");
				
				Intent seekIntent = new Intent(context, FMRadioService.class);
				seekIntent.setAction(FQC_TURNOFF_ACTION);
				context.startService(seekIntent);
			} else if (FQCCmd.equals(FQCFM_NEXT)) {
				Log.d(LOGTAG, "FQCFM FQCFM_NEXT");
				
				Intent seekIntent = new Intent(context, FMRadioService.class);
				seekIntent.setAction(SEEK_ACTION);
				// Seek direction travels as the SEEK_CMD boolean: "Next" sends true and "Forward"
				// sends false, both under the same seek action.
				seekIntent.putExtra(SEEK_CMD, true);
				context.startService(seekIntent);
			} else if (FQCCmd.equals(FQCFM_FORWARD)) {
				Log.d(LOGTAG, "FQCFM FQCFM_FORWARD");
				
				Intent seekIntent = new Intent(context, FMRadioService.class);
				seekIntent.setAction(SEEK_ACTION);
				seekIntent.putExtra(SEEK_CMD, false);
				context.startService(seekIntent);
			} else if (FQCCmd.equals(FQCFM_TUNE)) {
				// The frequency is passed on as the raw string under the same "Seek_num" key,
				// unparsed, so the service does any validation.
				String feq_from_fqc = intent.getStringExtra("Seek_num");
				Log.d(LOGTAG, "FQCFM  FQCFM_TUNE feq_from_fqc " + feq_from_fqc);

				Intent tuneIntent = new Intent(context, FMRadioService.class);
				tuneIntent.setAction(TUNE_ACTION);
				tuneIntent.putExtra("Seek_num", feq_from_fqc);
				context.startService(tuneIntent);
			}
		}
    }

}
