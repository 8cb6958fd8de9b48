package lafx.protocol.ftp;

import java.util.Vector;

/**
 * <p>Title:LFTPServiceEntity </p>
 * <p>Description: FTP 접속 정보(서버, 사용자, 재시도, 전송 모드, ASCII로 보낼 확장자)를 담는다. </p>
 */
public class LFTPServiceEntity {
	String serverIP;
	int ftpPort;
	String user;
	String password;
	int retryCount;
	int intervalTime;
	String mode;
	Vector asciiFile;

	/**
	 * @param serverIP FTP Server 주소
	 * @param ftpPort FTP Server 제어 포트
	 * @param user 사용자
	 * @param password 비밀번호
	 * @param retryCount 접속 시도 횟수
	 * @param intervalTime 재시도 간격(분)
	 * @param mode 데이터 연결 모드, "passive" 또는 "active"
	 * @param asciiFile ASCII(TYPE A)로 전송할 확장자들, 점을 포함한다 (예: ".txt")
	 */
	public LFTPServiceEntity(String serverIP, int ftpPort, String user, String password,
		int retryCount, int intervalTime, String mode, Vector asciiFile) {
		this.serverIP = serverIP;
		this.ftpPort = ftpPort;
		this.user = user;
		this.password = password;
		this.retryCount = retryCount;
		this.intervalTime = intervalTime;
		this.mode = mode;
		this.asciiFile = asciiFile;
	}

	public String getServerIP() {
		return serverIP;
	}

	public int getFTP_Port() {
		return ftpPort;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public String getMode() {
		return mode;
	}

	public Vector getAsciiFile() {
		return asciiFile;
	}
}
