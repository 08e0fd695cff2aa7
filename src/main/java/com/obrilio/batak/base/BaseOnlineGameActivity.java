/*
 * Base activity for online games: subclasses supply the messages for moves, bids, trump, points
 * and room handling. On creation it registers with the shared event bus and holds a Wi-Fi lock and
 * a partial wake lock, and on destroy it releases both locks and unregisters. Calling finish
 * always runs the subclass's leaveRoom first. Local notifications are shown only while the
 * activity is marked paused, connected and not finishing.
 */
package com.obrilio.batak.base;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;

import com.obrilio.batak.BatakApplication;
import com.obrilio.batak.model.IskambilModel;
import com.obrilio.batak.notification.LocalPushNotification;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseOnlineGameActivity extends BaseActivity {

    protected BaseBatakGame batakGame;
    protected String firstCompName,secondCompName,thirdCompName;
    private String TAG = getClass().getSimpleName();
    private WifiManager.WifiLock lock;
    private PowerManager.WakeLock wakeLock;
    protected HashMap<Integer, String> playersNames = new HashMap<Integer, String>();
    protected boolean isConnected = true;
    protected boolean isAnyPausedUser = false;
    protected boolean isPause = false;
    protected boolean isAdShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so its subscriber methods get bus events; BusProvider.init must
        // already have run, or checkInit throws.
        BusProvider.register(this);
        
		WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// If either system service is missing, no lock is created, and onDestroy skips the
		// matching null lock.
		if (wm != null) {
			lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "LockTag");
			lock.acquire();
		}

		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

		if (powerManager != null) {
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
			// Acquired with no timeout, so the device stays awake until onDestroy releases the
			// lock.
			wakeLock.acquire();
		}
    }

    public abstract void setTrumpImage(int trumpType);
	
	public abstract void clearTrumpImage();

	public abstract void leaveRoom();
	
	public abstract void onSimulateMessageFinished();
	
	public abstract void sendNewMoveMessageToAganist(IskambilModel card, int turn, int winnerTurn);
	
	public abstract void sendTrumpCardTypeMessage(int trumpCardType, int turn);
	
	public abstract void sendTrumpCardTypeMessage(int trumpCardType, int turn, ArrayList<IskambilModel> droppedCards, ArrayList<IskambilModel> invisibleCards);
	
	public abstract void setPoint(int winnerTurn, int point);

	public abstract void setBid(int turn, int bid);

	public abstract void setRemaningTime(int seconds);

	public abstract void sendInfoMessage(int turn, String info);

	public abstract void sendBidMessage(int bid, int turn, boolean deferSend);
	
	public abstract void clearPointsAndBids();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lock != null)
			lock.release();
		if (wakeLock != null)
			wakeLock.release();
		// Wrapped because BusProvider's checkInit throws outside its own try when the bus was
		// never set up.
		try{BusProvider.unregister(this);} catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Always true here; subclasses can override it to hold messages back.
	 */
	public boolean canSendMessage() {
		return true;
	}
	
	public boolean isAdShown() {
		return isAdShown;
	}

	public void setIsAdShown(boolean isAdShown) {
		this.isAdShown = isAdShown;
	}

	/**
	 * Returns the activity's own map, so changes made by callers show up here.
	 */
	public HashMap<Integer, String> getPlayersName() {
		return playersNames;
	}

	public boolean isConnected() {
		return isConnected;
	}

	private boolean checkShouldSendNotification() {
		BatakApplication.infoLog("ONLINE BATAK", "isPause= " + isPause + " isConnected= " + isConnected());
		// isPause is not changed in this class; the check passes only once it has been set true
		// while still connected.
		return !isFinishing() && isPause && isConnected();
	}

	public void sendNotification(String message) {
		if(checkShouldSendNotification())
			LocalPushNotification.showNotificationMessage(this, "Batak", message);
	}
	
	@Override
	public void finish() {
		// Leaving the room comes before the activity closes, on every finish call.
		leaveRoom();
		super.finish();
	}
}
