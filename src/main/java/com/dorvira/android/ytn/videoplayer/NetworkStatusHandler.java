/*
 * Listens for connectivity broadcasts and reduces them to two listener calls, connected and
 * disconnected, each carrying the network's type name. register must come before unregister,
 * because unregister uses the context that register saved. isRegistered reports whether the last
 * of the two calls was register.
 */
package com.dorvira.android.ytn.videoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * 네트워크의 변화를 감지해주도록 한다.
 * 최초로 등록될 때 한번 Broadcast가 브로드캐스트된다. 이 때 최초 1회에 한해
 * onReceive에서 처리하지 않아야 하므로 isfirst 변수를 사용해서 본격적으로
 * 동작하지 않게 한다.
 * 
 * */
public class NetworkStatusHandler extends BroadcastReceiver{

	public interface Listener 
	{
		public void onConnect(String networkInfo);
		public void onDisconnect(String networkInfo);
	}
	
	private Listener listener = null;
	private Context context = null;
	//register가 불렸을때 최초 1회 Broadcast도 타임을 치르므로...
	private boolean isFirst = true;
	private boolean isRegistered = false;
	
	public NetworkStatusHandler(Listener listener)
	{
		this.listener = listener;
	}
	
	public void register(Context context)
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		
		context.registerReceiver(this, filter);
		
		this.context = context;
		// Reset on every register, so the first delivery after each registration is skipped, not
		// only the first one ever.
		isFirst = true;
		
		isRegistered = true;
	}
	
	public void unregister()
	{
		// Uses the context saved by register, so calling this before any register fails on a null
		// context.
		context.unregisterReceiver(this);
		isRegistered = false;
	}
	
	public boolean isRegistered()
	{
		return isRegistered;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception, including one thrown by the listener, is dropped without a trace.
		try
		{
			if(isFirst)
			{
				isFirst = false;
				return;
			}
			
			if(
				intent != null
				&& intent.getAction() != null
				&& listener != null
				&& intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
			)
			{
				Bundle extras = intent.getExtras();
				
				if(extras == null)
					return;
				
				NetworkInfo networkInfo = (NetworkInfo) extras.getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
				
				if(networkInfo == null)
					return;
				
				// States other than CONNECTED and DISCONNECTED, such as CONNECTING, reach no
				// listener and are only logged.
				if(networkInfo.getState() == NetworkInfo.State.CONNECTED)
				{
					listener.onConnect(networkInfo.getTypeName());
				}
				else if(networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
				{
					listener.onDisconnect(networkInfo.getTypeName());
				}
				Log.d("ytn", networkInfo.toString());
			}
		}
		catch(Exception ignore)
		{
			
		}
	}
}
