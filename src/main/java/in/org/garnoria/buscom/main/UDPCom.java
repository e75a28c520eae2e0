/*
 * Broadcasts one DaliphyPkt as UDP on port 3000 and, when its flags say an answer is expected,
 * listens on the same socket for replies. run, started as a thread, converts the packet's ints to
 * bytes, sends them to the subnet broadcast address, then either listens or closes. A matching
 * reply's answer byte is written back into the DaliphyPkt passed to the constructor, so the caller
 * reads the result there.
 */
package in.org.garnoria.buscom.main;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import in.org.garnoria.slbusdsc.main.DaliphyPkt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UDPCom extends Thread {
	private static final int TIMEOUT_MS = 5000;
	private static final int DISCOVERY_PORT = 3000;
	private static final String TAG = "Discovery";

	private static final String REMOTE_KEY = "REMOTE_KEY_PLACEHOLDER";
	private static final String mChallenge="myvoice";
	
	private WifiManager mWifi;
	private DaliphyPkt daliphyPkt;

	DatagramSocket socket;
	public UDPCom(WifiManager mWifi,DaliphyPkt daliphyPkt) {
		this.mWifi = mWifi;
		this.daliphyPkt =daliphyPkt;
	}


	interface UDPReceiver {
		void addAnnouncedServers(InetAddress[] serverAdress, int[] serverPort);
	}

	public void run() {
		try {
			// Binding to the discovery port lets replies sent back to port 3000 reach this socket;
			// the finally block closes it on every exit.
			if (socket==null){
				socket = new DatagramSocket(DISCOVERY_PORT);
				socket.setBroadcast(true);
				socket.setSoTimeout(TIMEOUT_MS);
			}

				byte[] udpData = integersToBytes(daliphyPkt.getData());
				DatagramPacket udpDataPkt = new DatagramPacket(udpData, udpData.length,
						getBroadcastAddress(), DISCOVERY_PORT);
				this.sendUDPRequest(socket,udpDataPkt);			

				if (daliphyPkt.checkFlags_IsAnsExpected()){
					this.listenForUDPResponses(socket);
				}
				else
					socket.close();					

		} catch (IOException e) {
			Log.e(TAG, "Could not send discovery request", e);
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	/**
	 * Writes each int as four big-endian bytes, so convert reverses it; {258} becomes 00 00 01 02.
	 */
	private byte[] integersToBytes(int[] values)
	{
		ByteArrayOutputStream byte_arrayout = new ByteArrayOutputStream();        
		DataOutputStream data_out = new DataOutputStream(byte_arrayout);        
		for(int i=0; i < values.length; ++i)
		{
			try {
				data_out.writeInt(values[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}  
		return byte_arrayout.toByteArray();
	}
 

	/**
	 * @param packet UDP送信パケット
	 */
	private void sendUDPRequest(DatagramSocket socket, DatagramPacket packet) throws IOException {
		socket.send(packet);
		return;
	}

	private InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcp = mWifi.getDhcpInfo();
		if (dhcp == null) {
			Log.d(TAG, "Could not get dhcp info");
			return null;
		}

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		return InetAddress.getByAddress(quads);
	}

	private void listenForUDPResponses(DatagramSocket socket) throws IOException {
		// Replies longer than 20 bytes are cut to 20, and convert decodes the whole buffer into
		// five ints whatever the packet length.
		byte[] message = new byte[20];
		try {
			// Listening ends when a receive waits the full 5 s with nothing arriving; other
			// IOExceptions also end it and go on to run's catch.
			while(true){
				if (socket==null){
					System.out.println("Received response  ::: socket null ");
					continue;
				}
				DatagramPacket packet = new DatagramPacket(message, message.length);
				socket.receive(packet);

				Log.d(TAG, "Received response Len:" + packet.getLength());

				System.out.println("Received response  Len:" + packet.getLength());

				DaliphyPkt mdaliphyPkt =new DaliphyPkt();
				mdaliphyPkt.setData(convert(packet.getData()));

				// The answer is copied only from a reply flagged one-byte and answered with count
				// 1; a later such reply overwrites it.
				if (mdaliphyPkt.checkFlags_IsAns1Byte()){
					if (mdaliphyPkt.checkFlags_IsAnsReceived())
					{	
						if (mdaliphyPkt.getCnt()==1){
							daliphyPkt.setAns(mdaliphyPkt.getByte1()); 
							daliphyPkt.setFlags_AnsReceived();
						}
					}
				}

			}
		} catch (SocketTimeoutException e) {
			if (socket!=null)
				socket.close();
			Log.d(TAG, "Receive timed out");
			System.out.println("Received response  ::: timed out ");
			return;
		}
	}


	/**
	 * Bytes past the last multiple of four are ignored, so 6 bytes yield one int.
	 */
	public int[] convert(byte[] bytes)
	{
		int[] integers = new int[bytes.length / 4];

		int i = 0, k = 0;

		// big-endian: 4 bytes per integer
		while((i + 4) <= bytes.length) {
			integers[k] = (bytes[i + 3] & 0xff) | 
					((bytes[i + 2] & 0xff) << 8) | 
					((bytes[i + 1] & 0xff) << 16) | 
					((bytes[i + 0] & 0xff) << 24);

			i += 4;
			k++;
		}
		return integers;
	}   

	/**
	 * Hashes key then REMOTE_KEY with MD5 and writes each of the 16 bytes as two lowercase hex
	 * digits, padding values below 16 with a zero, so 0x0a becomes 0a.
	 */
	private String getSignature(String key)
	{
		byte[] hash = null;
		try{
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(key.getBytes());
			digester.update(REMOTE_KEY.getBytes());
			hash = digester.digest();
		}catch(NoSuchAlgorithmException nsalgoexcep){
			nsalgoexcep.printStackTrace();
		}

		StringBuffer  strBuffer = new StringBuffer();
		int i, len;
		len = hash.length;
		for (i=0; i<len; i++)
		{
			int iByteVal = hash[i]&0xFF; 
			String tmpstr = Integer.toHexString(iByteVal);
			if(tmpstr.length() == 1)
				strBuffer.append('0');
			strBuffer.append(tmpstr);
		}

		return strBuffer.toString();
	}
	public static void main(String[] args){
		UDPCom discoveryRequest = new UDPCom(null,null);
		discoveryRequest.start();
	}
	
	
}
