package lafx.protocol.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import laf.core.log.LLogUtils;

/**
 * <p>Title:LFTPService </p>
 * <p>Description: FTP Server와의 제어 연결(RFC 959)을 맡는다. 명령을 보내고 응답(여러 줄 응답 포함)을
 * 읽으며, PASV/PORT 데이터 연결을 열고 데이터를 주고받는다. </p>
 */
public class LFTPService {
	LFTPServiceEntity serviceEntity;
	Socket controlSocket;
	BufferedReader reader;
	Writer writer;
	/** 마지막으로 읽은 응답. 여러 줄 응답은 줄바꿈으로 이어 붙인다. */
	String reply = "";
	/** 마지막으로 보낸 TYPE. "A"이면 데이터를 ASCII(줄 끝 CRLF)로 주고받는다. */
	String type = "A";

	public LFTPService(LFTPServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	}

	public LFTPServiceEntity getServiceEntity() {
		return serviceEntity;
	}

	/**
	 * 마지막으로 읽은 서버 응답을 반환한다.
	 */
	public String getReply() {
		return reply;
	}

	/**
	 * 제어 연결을 열고 서버의 인사 응답(220)을 읽는다.
	 * @return 연결되고 220을 받으면 true
	 */
	public boolean socketConnect(String ip, int port) {
		try {
			controlSocket = new Socket(ip, port);
			reader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
			writer = new OutputStreamWriter(controlSocket.getOutputStream());
			if (getRespond() && expectCode(reply, "220")) {
				return true;
			}
			controlSocket.close();
		}
		catch (IOException e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"socketConnect(String ip, int port)", "Cannot connect to " + ip + ":" + port + " :: " + e));
		}
		controlSocket = null;
		return false;
	}

	/**
	 * USER, 필요하면 PASS를 보낸다.
	 * @return 230을 받으면 true
	 */
	public boolean login() {
		if (!executeFtpCommand("USER " + serviceEntity.getUser())) {
			return false;
		}
		return expectCode(reply, "230") || (expectCode(reply, "331") &&
			executeFtpCommand("PASS " + serviceEntity.getPassword(), "230"));
	}

	/**
	 * 명령 한 줄을 제어 연결로 보낸다. 응답은 getRespond()로 읽는다.
	 * @return 보내기에 성공하면 true
	 */
	public boolean ftpCommand(String cmd) {
		try {
			writer.write(cmd + "\r\n");
			writer.flush();
			if (cmd.toUpperCase().startsWith("TYPE ")) {
				type = cmd.substring(5).trim().toUpperCase();
			}
			return true;
		}
		catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"ftpCommand(String cmd)", "Cannot send [ " + cmd + " ] :: " + e));
			return false;
		}
	}

	/**
	 * 응답 하나(xyz- 로 시작하는 여러 줄 응답은 xyz 로 시작하는 끝 줄까지)를 읽어 getReply()에 둔다.
	 * @return 응답이 1xx, 2xx, 3xx 이면 true, 4xx, 5xx 이거나 읽지 못하면 false
	 */
	public boolean getRespond() {
		try {
			String line = reader.readLine();
			if (line == null) {
				reply = "";
				return false;
			}
			StringBuffer sb = new StringBuffer(line);
			if (line.length() > 3 && line.charAt(3) == '-') {
				String end = line.substring(0, 3) + " ";
				while (!line.startsWith(end) && (line = reader.readLine()) != null) {
					sb.append("\n").append(line);
				}
			}
			reply = sb.toString();
			return reply.length() > 0 && "123".indexOf(reply.charAt(0)) >= 0;
		}
		catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"getRespond()", "Cannot read the reply :: " + e));
			reply = "";
			return false;
		}
	}

	/**
	 * 응답이 주어진 코드로 시작하는지 본다.
	 */
	public boolean expectCode(String reply, String code) {
		return reply != null && reply.startsWith(code);
	}

	/**
	 * 명령을 보내고 응답을 읽는다.
	 * @return 응답이 긍정(1xx, 2xx, 3xx)이면 true
	 */
	public boolean executeFtpCommand(String cmd) {
		return ftpCommand(cmd) && getRespond();
	}

	/**
	 * 명령을 보내고 응답을 읽는다.
	 * @return 응답이 code로 시작하면 true
	 */
	public boolean executeFtpCommand(String cmd, String code) {
		return executeFtpCommand(cmd) && expectCode(reply, code);
	}

	/**
	 * QUIT를 보내고 제어 연결을 닫는다.
	 * @return 221을 받으면 true, 연결이 없으면 false
	 */
	public boolean close() {
		if (controlSocket == null) {
			return false;
		}
		boolean ret = executeFtpCommand("QUIT", "221");
		try {
			controlSocket.close();
		}
		catch (IOException e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"close()", "Socket closing error :: " + e));
		}
		controlSocket = null;
		return ret;
	}

	/**
	 * PASV를 보내고 227 응답의 (h1,h2,h3,h4,p1,p2) 주소로 데이터 연결을 연다.
	 * @return 연결된 Socket, 실패 시 null
	 */
	public Socket getPasvSocket() {
		try {
			if (executeFtpCommand("PASV", "227")) {
				Matcher m = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)").matcher(reply);
				if (m.find()) {
					return new Socket(m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4),
						Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
				}
			}
		}
		catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"getPasvSocket()", "Cannot open the passive data connection :: " + e));
		}
		return null;
	}

	/**
	 * 제어 연결의 로컬 주소에 ServerSocket을 열고 PORT로 알린다. 서버는 전송 명령을 받은 뒤 여기에 접속한다.
	 * @return 대기 중인 ServerSocket, 실패 시 null
	 */
	public ServerSocket getActiveSocket() {
		ServerSocket ss = null;
		try {
			InetAddress local = controlSocket.getLocalAddress();
			ss = new ServerSocket(0, 1, local);
			int port = ss.getLocalPort();
			if (executeFtpCommand("PORT " + local.getHostAddress().replace('.', ',') + "," + (port / 256) +
				"," + (port % 256), "200")) {
				return ss;
			}
			ss.close();
		}
		catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm(getClass().getName(),
				"getActiveSocket()", "Cannot open the active data connection :: " + e));
			try {
				if (ss != null) {
					ss.close();
				}
			}
			catch (IOException ex) {
			}
		}
		return null;
	}

	/**
	 * 파일 내용을 데이터 연결로 보낸다. TYPE A 이면 줄 끝 LF를 CRLF로 바꾼다.
	 */
	public void writeData(BufferedOutputStream out, RandomAccessFile raf) throws IOException {
		byte[] buf = new byte[4096];
		byte[] conv = new byte[8192];
		int last = -1;
		int n;
		while ( (n = raf.read(buf)) != -1) {
			if (!type.startsWith("A")) {
				out.write(buf, 0, n);
				continue;
			}
			int k = 0;
			for (int i = 0; i < n; i++) {
				if (buf[i] == '\n' && last != '\r') {
					conv[k++] = '\r';
				}
				conv[k++] = buf[i];
				last = buf[i];
			}
			out.write(conv, 0, k);
		}
		out.flush();
	}

	/**
	 * 데이터 연결이 닫힐 때까지 읽어 파일에 쓰고, 파일을 쓴 길이로 자른다. TYPE A 이면 CRLF를 LF로 바꾼다.
	 */
	public void readData(BufferedInputStream in, RandomAccessFile raf) throws IOException {
		byte[] buf = new byte[4096];
		byte[] conv = new byte[4097];
		boolean cr = false;
		int n;
		while ( (n = in.read(buf)) != -1) {
			if (!type.startsWith("A")) {
				raf.write(buf, 0, n);
				continue;
			}
			int k = 0;
			for (int i = 0; i < n; i++) {
				if (cr && buf[i] != '\n') {
					conv[k++] = '\r';
				}
				cr = buf[i] == '\r';
				if (!cr) {
					conv[k++] = buf[i];
				}
			}
			raf.write(conv, 0, k);
		}
		if (cr) {
			raf.write('\r');
		}
		raf.setLength(raf.getFilePointer());
	}
}
