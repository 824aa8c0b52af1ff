/*
 * Reports one billing event to a TCP server from a background thread. Each sendLog call fills a
 * fresh instance, truncates the user, game and charge codes to their field widths or substitutes
 * "NULL", and starts a Thread on it. run then connects, packs a 32-byte record, XOR-masks it and
 * hands it to sendData. sendData adds a length prefix and a platform header through
 * androidMakeDataPacket and writes the result, and the socket is closed afterwards. Each instance
 * owns its socket, failures never reach the caller, and logs and toasts appear only in debug mode.
 */
package com.evvolia.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class BillLog  implements Runnable {
	public static final String BILLLOG_VERSION="2015.02.23";
	
	private Activity mAct;
	private String mUrl;
	private int mPort;
	private String mUserID;
	private String mGameID;
	private String mChargeCode;
	private int mMoney;						//결제 금액
	private int mPlatformId;
	private boolean mIsTest;				//Debug Mode
	/**
	 * SKT, KT, LGU and GOOGLE each get their own header in androidMakeDataPacket; EXTRA and any
	 * other value get "MX" followed by the id in decimal.
	 */
	public  static final int SKT=1;
	public  static final int KT=3;
	public  static final int LGU=4;
	public  static final int GOOGLE=5; 		//Google Play
	public  static final int EXTRA=6;
	
	private static final String BILL_HEADER_SKT = "MXS";
	private static final String BILL_HEADER_KT = "MXK";
	private static final String BILL_HEADER_LGU = "MXL";
	private static final String BILL_HEADER_GOOGLE = "MXG";
	private static final String BILL_HEADER_EXTRA = "MX";
	
	/**
	 * Width of both the big-endian length prefix written by sendData and the platform header
	 * written by androidMakeDataPacket.
	 */
	private static final int ANDROID_HEADER_SIZE = 4;
	
	private static final int SENDPACKET_BILLCODE_SIZE=12;
	private static final int SENDPACKET_BILLMONEY_SIZE=4;
	/**
	 * Record layout: user id 12 bytes at offset 0, game id 4 at 12, charge code 12 at 16, money 4
	 * at 28, summing to 32.
	 */
	private static final int SENDPACKET_SIZE=32;
	private static final int SENDPACKET_HEADER_SIZE=4;
	private static final int SENDPACKET_PHONE_SIZE=12;
	private static final int SENDPACKET_DATA_SIZE=4;
	private static final int SENDPACKET_GAMEKIND_SIZE=4;
	
	public static final String DEBUGTAG = "BillLog";
	private static final int TIMEOUT = 60000;

	private static final int SND_ONEPACKET_LEN=10240;
	
	private Socket socket = null;
	private BufferedInputStream bis = null;
	private BufferedOutputStream bos =  null;
	private InetAddress serverAddr = null;
	/**
	 * Set only by a successful connect and cleared by disconnect; sendData, readData and rcvData
	 * do nothing while it is false.
	 */
	private boolean bConnected;
	
	/**
	 * Truncation keeps the leading characters, so a 13-character user id "ABCDEFGHIJKLM" becomes
	 * "ABCDEFGHIJKL". The method returns immediately and the network work runs on the new thread.
	 */
	public static void sendLog(Activity _act, String _url, int _port, String _userID, String _gameID, String _chargeCode, int _money, int _platformId, boolean _bDebug)
	{
		BillLog billLog=new BillLog();
		billLog.mAct=_act;
	
		billLog.mUrl=_url;
		billLog.mPort=_port;
		
		if(_userID != null)
		{
			if(_userID.length()>SENDPACKET_PHONE_SIZE)
				billLog.mUserID = _userID.substring(0,SENDPACKET_PHONE_SIZE);
			else
				billLog.mUserID = _userID;
		}
		else
			billLog.mUserID = "NULL";
		
		if(_gameID != null)
		{
			if(_gameID.length()>SENDPACKET_GAMEKIND_SIZE)
				billLog.mGameID = _gameID.substring(0,SENDPACKET_GAMEKIND_SIZE);
			else
				billLog.mGameID = _gameID;
		}
		else
			billLog.mGameID = "NULL";
		
		if(_chargeCode != null)
		{
			if(_chargeCode.length()>SENDPACKET_BILLCODE_SIZE)
				billLog.mChargeCode = _chargeCode.substring(0, SENDPACKET_BILLCODE_SIZE);
			else
				billLog.mChargeCode = _chargeCode;
		}
		else
			billLog.mChargeCode = "NULL";
		
		billLog.mMoney=_money;
		billLog.mPlatformId = _platformId;
		billLog.mIsTest=_bDebug;
		
		billLog.bConnected=false;
		
		new Thread(billLog).start();
	}
	
	public static void sendLog(Activity _act, String _userID, String _gameID, String _chargeCode, int _money, int _platformId, boolean _bDebug)
	{
		BillLog billLog=new BillLog();
		billLog.mAct=_act;
		
		// The host comes from the billlog.host system property when set, and the debug flag also
		// selects the port.
		billLog.mUrl = System.getProperty("billlog.host", "203.0.113.10");
		if(_bDebug == true)	//테스트 서버로 전송
		{
			billLog.mPort = 34599;
		}
		else
		{
			billLog.mPort = 34500;
		}
		
		if(_userID != null)
		{
			if(_userID.length()>SENDPACKET_PHONE_SIZE)
				billLog.mUserID = _userID.substring(0,SENDPACKET_PHONE_SIZE);
			else
				billLog.mUserID = _userID;
		}
		else
			billLog.mUserID = "NULL";
		
		if(_gameID != null)
		{
			if(_gameID.length()>SENDPACKET_GAMEKIND_SIZE)
				billLog.mGameID = _gameID.substring(0,SENDPACKET_GAMEKIND_SIZE);
			else
				billLog.mGameID = _gameID;
		}
		else
			billLog.mGameID = "NULL";
		
		if(_chargeCode != null)
		{
			if(_chargeCode.length()>SENDPACKET_BILLCODE_SIZE)
				billLog.mChargeCode = _chargeCode.substring(0, SENDPACKET_BILLCODE_SIZE);
			else
				billLog.mChargeCode = _chargeCode;
		}
		else
			billLog.mChargeCode = "NULL";
		
		billLog.mMoney=_money;
		billLog.mPlatformId = _platformId;
		billLog.mIsTest=_bDebug;
		
		billLog.bConnected=false;
		
		new Thread(billLog).start();	
	}
	
	
	/**
	 * Both failure paths drop the original exception and throw a bare Exception, so the cause
	 * shows only in the debug log; a failed socket setup is closed through disconnect first.
	 */
	private void connect() throws Exception {
		try {
			serverAddr = InetAddress.getByName(mUrl);
		} catch (UnknownHostException e) {
			if (mIsTest)
				Log.d(DEBUGTAG, "UnknownHostException : " + e);
			if (mIsTest)
				ShowToast(mAct, "UnknownHostException");
			throw new Exception();
		}

		try {
			socket = new Socket(serverAddr, mPort);
			socket.setSoTimeout(TIMEOUT);

			bis = new BufferedInputStream(socket.getInputStream());
			bos = new BufferedOutputStream(socket.getOutputStream());
			bConnected		= true;
			if (mIsTest)
				Log.d(DEBUGTAG, "connect OK");
		} catch (Exception e) {
			disconnect();
			if (mIsTest)
				Log.d(DEBUGTAG, "connect ERROR : " + e);
			if (mIsTest)
				ShowToast(mAct, "연결에러");
			throw new Exception();
		}
	}
	
	/**
	 * Each close is null-checked and the references are nulled in finally, so a repeated call
	 * finds nothing to close; close errors are ignored.
	 */
	protected void disconnect() {
		bConnected		= false;
		
		try {
			if (bis != null) {
				bis.close();
			}
			if (bos != null) {
				bos.close();
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		} finally {
			bis = null;
			bos = null;
			socket = null;
			if (mIsTest)
				Log.d(DEBUGTAG, "disconnect");
		}
	}
	
	
	/**
	 * Returns len + 4 bytes: the 4-byte platform header, then data. Dedicated headers are three
	 * letters, which leaves the fourth byte zero. Otherwise the id's digits follow "MX", so id 7
	 * gives "MX7" plus a zero and id 12 fills all four bytes as "MX12".
	 */
	private byte[] androidMakeDataPacket(byte[] data,int len) throws Exception {
		final int TOTALLEN = len+ANDROID_HEADER_SIZE;
		byte [] result = new byte[TOTALLEN];			

		for (int i = 0; i < TOTALLEN; i++) {
			result[i] = 0;
		}
		
		try {
			if(mPlatformId==SKT){
				if (mIsTest)
					Log.d(DEBUGTAG, "MXS");
				System.arraycopy(BILL_HEADER_SKT.getBytes(), 0, result, 0, BILL_HEADER_SKT.length());
			}
			else if(mPlatformId==KT){
				if (mIsTest)
					Log.d(DEBUGTAG, "MXK");
				System.arraycopy(BILL_HEADER_KT.getBytes(), 0, result, 0, BILL_HEADER_KT.length());
			}
			else if(mPlatformId==LGU){
				if (mIsTest)
					Log.d(DEBUGTAG, "MXL");
				System.arraycopy(BILL_HEADER_LGU.getBytes(), 0, result, 0, BILL_HEADER_LGU.length());
			}
			else if(mPlatformId==GOOGLE){
				if (mIsTest)
					Log.d(DEBUGTAG, "MXG");
				System.arraycopy(BILL_HEADER_GOOGLE.getBytes(), 0, result, 0, BILL_HEADER_GOOGLE.length());
			}
			else
			{
				String strpid=String.valueOf(mPlatformId);
				
				if (mIsTest)
					Log.d(DEBUGTAG, "MX");
				System.arraycopy(BILL_HEADER_EXTRA.getBytes(), 0, result, 0, BILL_HEADER_EXTRA.length());
				//PlatformID도 추가
				System.arraycopy(strpid.getBytes(), 0, result, BILL_HEADER_EXTRA.length(), strpid.length());
			}
			
			
			System.arraycopy(data, 0, result, ANDROID_HEADER_SIZE, len);
	
			return result;
		} catch (Exception e) {
			throw new Exception();
		}
	}
	
	
	/**
	 * For the 32-byte record this builds 36 bytes, a big-endian length of 32 followed by the
	 * record, and androidMakeDataPacket adds the header in front, giving 40 bytes on the wire.
	 * When not connected, nothing is written and no exception is thrown.
	 */
	private void sendData(byte[] _data) throws Exception {
		byte [] bArray; 
		byte [] sendData;
		int lengthData; 
		lengthData= _data.length+ANDROID_HEADER_SIZE;
		sendData = new byte[lengthData];
		
		if (bConnected) {
			try {
				bArray = toByteArray(_data.length); 
				System.arraycopy(bArray, 0, sendData, 0, ANDROID_HEADER_SIZE);
				System.arraycopy(_data, 0, sendData, ANDROID_HEADER_SIZE, _data.length);
				sendData=androidMakeDataPacket(sendData, lengthData);
				
				int i=0;
				// Writes full 10240-byte slices while more than that remains, then the tail, and
				// flushes after each; the 40-byte frame goes out in one write.
				while(i<sendData.length)
				{
					if(i<sendData.length-SND_ONEPACKET_LEN)
					{
						bos.write(sendData,i,SND_ONEPACKET_LEN);
						i+=SND_ONEPACKET_LEN;
					}
					else
					{
						bos.write(sendData,i,sendData.length-i);
						i=sendData.length;
					}
					bos.flush();		
				}
				if (mIsTest)
					Log.d(DEBUGTAG, "sendData lenght : " + sendData.length + " OK");
			} catch (Exception e) {
				disconnect();
				if (mIsTest)
					Log.d(DEBUGTAG, "send ERROR : " + e);
				if (mIsTest)
					ShowToast(mAct, "전송에러");
				throw new Exception();
			}
		}		
	}
	
	
	/**
	 * Reads a 4-byte big-endian length, then exactly that many bytes, and returns only the body.
	 */
	private byte[] readData() throws Exception {
		byte[] result;
		
		if(!bConnected){
			return null;
		}

		/* SIZE */
		try
		{
			result = rcvData(ANDROID_HEADER_SIZE);   
			result = rcvData(makeInt(result));
		}
		catch (Exception e) {
			if (mIsTest)
				Log.d(DEBUGTAG, "read ERROR : " + e + "Don't Worry This Error is Expected !!"); 
			throw new Exception();
		}
		
		return result;
	}

	/**
	 * Loops because read may return fewer bytes than asked; end of stream (-1), a zero-length read
	 * or the socket timeout all surface as a bare Exception.
	 */
	private byte[] rcvData(int _size) throws Exception {
		final byte[] data = new byte[_size];
		
		if(!bConnected) {
			return null;
		}
		
		try
		{
			int rcvlen=0;
			int receivesize=0;
			while(rcvlen < _size)
			{
				receivesize = bis.read(data,rcvlen,_size-rcvlen);
				if (receivesize == 0){
					throw new Exception();
				}
				else if(receivesize==-1)
				{
					throw new Exception();
				}
				else
				{
					rcvlen += receivesize;
				}
			}
		}
		catch (Exception e)
		{
			throw new Exception();
		}
		
		return data;	
	}
	
	@Override
	public void run() {
		final byte[] data = new byte[SENDPACKET_SIZE];
		
		try {
			connect();
		
			// Fields shorter than their width leave zero bytes, so a 4-character charge code fills
			// offsets 16 to 19 and leaves 20 to 27 zero.
			System.arraycopy(mUserID.getBytes(),0,data,0,mUserID.getBytes().length);	// Telephone Number
			System.arraycopy(mGameID.getBytes(),0,data,SENDPACKET_PHONE_SIZE,SENDPACKET_GAMEKIND_SIZE);	//GID
			System.arraycopy(mChargeCode.getBytes(),0,data,SENDPACKET_PHONE_SIZE+SENDPACKET_GAMEKIND_SIZE,mChargeCode.getBytes().length);	//Bill Code
			System.arraycopy(toByteArray(mMoney),0,data,SENDPACKET_PHONE_SIZE+SENDPACKET_GAMEKIND_SIZE+SENDPACKET_BILLCODE_SIZE,SENDPACKET_BILLMONEY_SIZE);	//Money
			// Every byte is masked, padding included, so a zero padding byte goes out as 0x6D; the
			// length prefix and header added in sendData stay unmasked.
			for(int i=0; i<SENDPACKET_SIZE; i++)				// XOR-mask the packet
			{
				data[i] = (byte) (data[i] ^ 0x6D);
			}
			
			sendData(data);
			if (mIsTest)
				ShowToast(mAct, "Send Log Success!!");
			if (mIsTest)
				Log.d(DEBUGTAG, "Send LOG SUCCESS");
		} catch (Exception e) {
			if (mIsTest)
				ShowToast(mAct, "Send Log FAILED!!");
			if (mIsTest)
				Log.d(DEBUGTAG, "Send LOG ERROR : " + e);
		}
		finally {
			disconnect();
		}
		
		while (bConnected) {
			try {
				readData();
			} catch (Exception e) {
				// ignored
			} finally {
				disconnect();
			}
		}
	}
	
	/**
	 * Big-endian split: 1000 (0x3E8) becomes 00 00 03 E8.
	 */
	private static final byte[] toByteArray(int src) {
		return new byte[] { (byte) ((src & 0xFF000000) >>> 24),
				(byte) ((src & 0x00FF0000) >>> 16),
				(byte) ((src & 0x0000FF00) >>> 8), (byte) (src & 0x000000FF) };
	}
	
	private static final int makeInt(byte[] b) {
		return makeInt(b[0], b[1], b[2], b[3]);
	}

	/**
	 * Inverse of toByteArray; each & 0xff stops sign extension, so the byte 0xE8 (-24) contributes
	 * 232 instead of setting the high bits.
	 */
	private static final int makeInt(byte b3, byte b2, byte b1, byte b0) {
		return ((((int) b3 & 0xff) << 24) | (((int) b2 & 0xff) << 16)
				| (((int) b1 & 0xff) << 8) | ((int) b0 & 0xff));
	}
	
	/**
	 * run executes on a background thread and a Toast must be shown from the UI thread, so the
	 * call is posted through mAct.
	 */
	private void ShowToast(final Context context, final String msg)
	{
		mAct.runOnUiThread(new Runnable() {
            public void run() {
		        Toast.makeText(mAct, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
